/*
 * Interface fields are implicitly public static final, so any implementing class can use these
 * codes unqualified.
 */
package br.com.alvonia.lorvaria;

/**
 * Status codes of the pin-pad component, one for each exception LorvaRiaException.throwByErrorCode
 * raises.
 */
public interface IPPCompConstants
{
	/**
	 * Values are sparse: 3 is followed by 9, 22 by 31 and 85 by 100, so a mapping from a code must
	 * use explicit cases, not an array index.
	 */
	int PP_PROCESSING = 1;
	/**
	 * Its exception class, LorvaRiaNotifyException, is the only one here that also stores a
	 * message text.
	 */
	int PP_NOTIFY = 2;
	int PP_NOSEC = 3;
	int PP_ERRPKTSEC = 9;
	int PP_INVCALL = 10;
	int PP_INVPARM = 11;
	int PP_TIMEOUT = 12;
	int PP_CANCEL = 13;
	int PP_ALREADYOPEN = 14;
	int PP_NOTOPEN = 15;
	int PP_EXECERR = 16;
	int PP_INVMODEL = 17;
	int PP_NOFUNC = 18;
	int PP_ERRMANDAT = 19;
	int PP_TABEXP = 20;
	int PP_TABERR = 21;
	int PP_NOAPPLIC = 22;
	int PP_COMMERR = 31;
	int PP_UNKNOWNSTAT = 32;
	int PP_RSPERR = 33;
	int PP_COMMTOUT = 34;
	int PP_DATANOTFOUND = 35;
	int PP_INTERR = 40;
	int PP_MCDATAERR = 41;
	int PP_ERRPIN = 42;
	int PP_NOCARD = 43;
	int PP_PINBUSY = 44;
	int PP_RSPOVRFL = 45;
	int PP_SAMERR = 50;
	int PP_NOSAM = 51;
	int PP_SAMINV = 52;
	int PP_DUMBCARD = 60;
	int PP_ERRCARD = 61;
	int PP_CARDINV = 62;
	int PP_CARDNAUTH = 64;
	int PP_CARDEXPIRED = 65;
	int PP_CARDERRSTRUCT = 66;
	int PP_CARDINVALIDAT = 67;
	int PP_CARDPROBLEMS = 68;
	int PP_CARDINVDATA = 69;
	int PP_CARDAPPNAV = 70;
	int PP_CARDAPPNAUT = 71;
	int PP_NOBALANCE = 72;
	int PP_LIMITEXC = 73;
	int PP_CARDNOTEFFECT = 74;
	int PP_VCINVCURR = 75;
	int PP_ERRFALLBACK = 76;
	int PP_INVAMOUNT = 77;
	int PP_ERRMAXAID = 78;
	int PP_CARDBLOCKED = 79;
	int PP_CTLSSMULTIPLE = 80;
	int PP_CTLSSCOMMERR = 81;
	int PP_CTLSSINVALIDAT = 82;
	int PP_CTLSSPROBLEMS = 83;
	int PP_CTLSSAPPNAV = 84;
	int PP_CTLSSAPPNAUT = 85;
	int PP_MFNFOUND = 100;
	int PP_MFERRFMT = 101;
	int PP_MFERR = 102;
	/**
	 * PP_ERR and PP_JNIERR sit far above the other ranges, at 1000 and 8001.
	 */
	int PP_ERR = 1000;
	int PP_JNIERR = 8001;
}
