/*
 * Turns integer status codes into typed exceptions and gives each exception a readable text.
 * Callers pass a returned code to throwByErrorCode, which either returns normally or throws an
 * exception type picked by the code. The base class stores the code and loads a resource bundle
 * whose entries are keyed by it. getDescription and toString read that stored code back, and fall
 * back to a generic text when the bundle has no matching entry.
 */
package br.com.alvonia.lorvaria;

import br.com.alvonia.lorvaria.exceptions.LorvaRiaAlreadyOpenException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCTLSSAppNautException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCTLSSAppNavException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCTLSSCommErrException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCTLSSInvalidatException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCTLSSMultipleException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCTLSSProblemsException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCancelException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardAppNautException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardAppNavException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardBlockedException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardErrStructException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardExpiredException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardInvDataException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardInvException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardInvalidatException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardNAuthException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardNotEffectException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCardProblemsException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCommErrException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaCommtOutException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaDataNotFoundException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaDumbCardException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaErrCardException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaErrException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaErrFallbackException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaErrMandatException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaErrMaxAidException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaErrPinException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaErrPktSecException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaExecErrorException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaIntErrException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaInvAmountException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaInvCallException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaInvModelException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaInvParamException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaJNIException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaLimitExcException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaMCDataErrException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaMFErrException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaMFErrFmtException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaMFNFoundException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaNoApplicException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaNoBalanceException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaNoCardException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaNoFuncException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaNoSamException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaNoSecException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaNotOpenException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaNotifyException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaPinBusyException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaProcessingException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaRspErrException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaRspOverflowException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaSamErrException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaSamInvException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaTabErrException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaTabExpException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaTimeoutException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaUnknownStatException;
import br.com.alvonia.lorvaria.exceptions.LorvaRiaVCInvCurrException;

import java.util.ResourceBundle;

/**
 * Checked base exception, since it extends Exception. Its state is just the code and the message
 * bundle; both are public and mutable, so callers can read them directly or through the getters.
 */
public class LorvaRiaException extends Exception implements IPPCompConstants
{
	/**
	 * Stays 0 when the no-argument constructor is used, so getDescription then looks up the key
	 * Error0.
	 */
	public int mErrorCode;
	/**
	 * Loaded again for each instance; repeated loads rely on ResourceBundle.getBundle's own
	 * caching.
	 */
	public ResourceBundle mMessages;
	
	public LorvaRiaException(){
		// getBundle throws MissingResourceException if the base name cannot be resolved, so in
		// that case construction itself fails, before getDescription is ever reached.
		mMessages = ResourceBundle.getBundle("br.com.alvonia.lorvaria.exceptions.ExceptionDescription");
	}
	
	public LorvaRiaException(int errorCode){
		// Chains to the no-argument constructor so the bundle is loaded before the code is stored.
		this();
		mErrorCode = errorCode;
	}
	
	/**
	 * Maps a status code to its typed exception. Codes 0, 4 to 8, 14 and 15 return normally, so
	 * callers can treat them as non-errors. Any code not listed, such as 23, 63, 103 or a negative
	 * value, throws a plain LorvaRiaException holding that code. Codes are matched by equality, so
	 * the position of 1000 and 8001 in the chain does not matter.
	 */
	public static void throwByErrorCode(int errorCode) throws LorvaRiaException {
		// The range 4 to 8 is inclusive, so 4 and 8 both count as success while 3 and 9 reach
		// their own branches below.
		if(errorCode == 0 || errorCode == 14 || errorCode == 15 ||
		   (errorCode >= 4 && errorCode <= 8)){
		   	
			/*nothing to be done here*/ 
		}
		else if(errorCode == 1){
			throw new LorvaRiaProcessingException();} 
		else if(errorCode == 2){
			// Built with an empty message string, while every other branch uses a no-argument
			// constructor.
			throw new LorvaRiaNotifyException("");}
		else if(errorCode == 3){
			throw new LorvaRiaNoSecException();}
		else if(errorCode == 1000){
			throw new LorvaRiaErrException();}
		else if(errorCode == 8001){
			throw new LorvaRiaJNIException();}
		else if(errorCode == 9){
			throw new LorvaRiaErrPktSecException();} 
		else if(errorCode == 10){
			throw new LorvaRiaInvCallException();}
		else if(errorCode == 11){
			throw new LorvaRiaInvParamException();}
		else if(errorCode == 12){
			throw new LorvaRiaTimeoutException();}
		else if(errorCode == 13){
			throw new LorvaRiaCancelException();}
		else if(errorCode == 14){
			throw new LorvaRiaAlreadyOpenException();}
		else if(errorCode == 15){
			throw new LorvaRiaNotOpenException();}
		else if(errorCode == 16){
			throw new LorvaRiaExecErrorException();}
		else if(errorCode == 17){
			throw new LorvaRiaInvModelException();}
		else if(errorCode == 18){
			throw new LorvaRiaNoFuncException();}
		else if(errorCode == 19){
			throw new LorvaRiaErrMandatException();}
		else if(errorCode == 20){
			throw new LorvaRiaTabExpException();}
		else if(errorCode == 21){
			throw new LorvaRiaTabErrException();}
		else if(errorCode == 22){
			throw new LorvaRiaNoApplicException();}
		else if(errorCode == 31){ 	
			throw new LorvaRiaCommErrException();} 
		else if(errorCode == 32){	
			throw new LorvaRiaUnknownStatException();} 
		else if(errorCode == 33){		
			throw new LorvaRiaRspErrException();} 
		else if(errorCode == 34){	
			throw new LorvaRiaCommtOutException();} 
		else if(errorCode == 35){ 
			throw new LorvaRiaDataNotFoundException();} 
		else if(errorCode == 40){		
			throw new LorvaRiaIntErrException();} 
		else if(errorCode == 41){	
			throw new LorvaRiaMCDataErrException();} 
		else if(errorCode == 42){		
			throw new LorvaRiaErrPinException();} 
		else if(errorCode == 43){		
			throw new LorvaRiaNoCardException();} 
		else if(errorCode == 44){	
			throw new LorvaRiaPinBusyException();} 
		else if(errorCode == 45){	
			throw new LorvaRiaRspOverflowException();} 
		else if(errorCode == 50){		
			throw new LorvaRiaSamErrException();} 
		else if(errorCode == 51){		
			throw new LorvaRiaNoSamException();} 
		else if(errorCode == 52){		
			throw new LorvaRiaSamInvException();} 
		else if(errorCode == 60){		
			throw new LorvaRiaDumbCardException();} 
		else if(errorCode == 61){		
			throw new LorvaRiaErrCardException();} 
		else if(errorCode == 62){		
			throw new LorvaRiaCardInvException();} 
		else if(errorCode == 64){		
			throw new LorvaRiaCardNAuthException();} 
		else if(errorCode == 65){		
			throw new LorvaRiaCardExpiredException();}
		else if(errorCode == 66){		
			throw new LorvaRiaCardErrStructException();}
		else if(errorCode == 67){
			throw new LorvaRiaCardInvalidatException();}
		else if(errorCode == 68){		
			throw new LorvaRiaCardProblemsException();}
		else if(errorCode == 69){		
			throw new LorvaRiaCardInvDataException();}
		else if(errorCode == 70){		
			throw new LorvaRiaCardAppNavException();}
		else if(errorCode == 71){		
			throw new LorvaRiaCardAppNautException();}
		else if(errorCode == 72){			
			throw new LorvaRiaNoBalanceException();}
		else if(errorCode == 73){			
			throw new LorvaRiaLimitExcException();}
		else if(errorCode == 74){		
			throw new LorvaRiaCardNotEffectException();}		
		else if(errorCode == 75){
			throw new LorvaRiaVCInvCurrException();}
		else if(errorCode == 76){
			throw new LorvaRiaErrFallbackException();}
		else if(errorCode == 77){
			throw new LorvaRiaInvAmountException();}
		else if(errorCode == 78){
			throw new LorvaRiaErrMaxAidException();}
		else if(errorCode == 79){
			throw new LorvaRiaCardBlockedException();}
		else if(errorCode == 80){
			throw new LorvaRiaCTLSSMultipleException();}
		else if(errorCode == 81){
			throw new LorvaRiaCTLSSCommErrException();}
		else if(errorCode == 82){
			throw new LorvaRiaCTLSSInvalidatException();}
		else if(errorCode == 83){
			throw new LorvaRiaCTLSSProblemsException();}
		else if(errorCode == 84){
			throw new LorvaRiaCTLSSAppNavException();}
		else if(errorCode == 85){
			throw new LorvaRiaCTLSSAppNautException();	
		}
		else if(errorCode == 100) {
			throw new LorvaRiaMFNFoundException();	
		}
		else if(errorCode == 101) {
			throw new LorvaRiaMFErrFmtException();	
		}
		else if(errorCode == 102) {
			throw new LorvaRiaMFErrException();	
		}
		else {
			// The thrown object is of the base class itself, so toString reports
			// LorvaRiaException; for example, 99 gives the text stored under Error99 if the bundle
			// has that key.
			throw new LorvaRiaException(errorCode);
		}
	}
	
	public String getDescription(){
		try{
			// The key is the word Error joined to the code with no space: code 42 looks up
			// Error42, and -1 looks up Error-1.
			return mMessages.getString("Error" + mErrorCode);
		}catch(Exception e){
			// Any failure, such as MissingResourceException for an absent key or a null bundle
			// field, falls back to text with a space, such as Error 42, so the caller always gets
			// a non-null string.
			return "Error " + mErrorCode;
		}
	}

	public int getErrorCode(){
		return mErrorCode;
	}
	
	/**
	 * Uses the runtime subclass name. For example, code 23 with no bundle entry prints
	 * "LorvaRiaException(23): Error 23".
	 */
	public String toString(){
		// getSimpleName reads the actual runtime class, so a thrown LorvaRiaTimeoutException
		// prints its own name rather than LorvaRiaException.
		String className = getClass().getSimpleName();
		return className + "(" + mErrorCode + ")" + ": " + getDescription();
	}	
}
