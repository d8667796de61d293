/*
 * Gives callers one entry point to the SAT commands and forwards each command to a TipoSAT
 * implementation, Ethernet or serial, chosen when the object is built. The Context constructor
 * chooses by running USB detection; the no-argument constructor and the two factories fix the
 * choice without checking. Every public command first calls VerificarInterface on the chosen
 * implementation and then returns that implementation's string unchanged.
 */
package br.com.norlatia.satlib;

import android.content.Context;

import br.com.norlatia.satlib.libethernet.DLLSATEthernet;
import br.com.norlatia.satlib.libserial.DLLSATSERIAL;

public class Java_DLLSAT
{
	/**
	 * Refers to the TipoSAT interface in this package, not the DetectarSAT.TipoSAT enum, which
	 * this file always writes qualified.
	 */
	TipoSAT sat;
	
	public Java_DLLSAT(Context context)
	{	
		initLib(context);
	}
	
	public Java_DLLSAT()
	{
		sat = new DLLSATEthernet();		
	}

	/**
	 * Private, so outside code can inject an implementation directly only through the factories.
	 */
	private Java_DLLSAT(TipoSAT s)
	{
		sat = s;
	}
	
	public static Java_DLLSAT FactoryDLLSATEthernet()
	{
		return new Java_DLLSAT(new DLLSATEthernet());
	}

	public static Java_DLLSAT FactoryDLLSATSerial(Context context)
	{
		// Builds the serial implementation even when detection found no serial device or failed.
		// Detection still runs, and it can block for several seconds.
		return new Java_DLLSAT(new DLLSATSERIAL(new DetectarSAT(context)));
	}
	
	private void initLib(Context context)
	{
		DetectarSAT sys = new DetectarSAT(context);	
									   
		// Only a successfully opened serial port selects the serial implementation. Nenhum, Falha
		// and Ethernet all lead to Ethernet, and so does a failed permission wait.
		if(sys.tipoSAT == DetectarSAT.TipoSAT.Serial)
			sat = new DLLSATSERIAL(sys);		
		else
			sat = new DLLSATEthernet(); 	
	}
		
	private void PreComando()
	{
		// Runs before every command, so whatever check the implementation performs is repeated on
		// each call rather than done once.
		sat.VerificarInterface();
	}
		
	public String AtivarSAT(int numeroSessao, int tipoCertificado, String codigoAtivacao, String cnpj, int cUF)
	{
		PreComando();
		return sat.AtivarSAT(numeroSessao, tipoCertificado, codigoAtivacao, cnpj, cUF);
	}
	
	public String ComunicarCertificadoICPBRASIL(int numeroSessao, String codigoAtivacao, String certificado)
	{
		PreComando();
		return sat.ComunicarCertificadoICPBRASIL(numeroSessao, codigoAtivacao, certificado);
	}
	
	public String CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveCancelamento, String dadosCancelamento)
	{
		PreComando();
		return sat.CancelarUltimaVenda(numeroSessao, codigoAtivacao, chaveCancelamento, dadosCancelamento);
	}
	
	public String ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroSessaoConsulta)
	{
		PreComando();
		return sat.ConsultarNumeroSessao(numeroSessao, codigoAtivacao, numeroSessaoConsulta);
	}
	
	public String ConsultarUltimaSessaoFiscal(int numeroSessao, String codigoAtivacao)
	{
		PreComando();
		return sat.ConsultarUltimaSessaoFiscal(numeroSessao, codigoAtivacao);
	}
	
	public String ConfigurarInterfaceDeRede(int numeroSessao, String codigoAtivacao, String dadosConfiguracao)
	{
		PreComando();
		return sat.ConfigurarInterfaceDeRede(numeroSessao, codigoAtivacao, dadosConfiguracao);
	}
	
	public String AssociarAssinatura(int numeroSessao, String codigoAtivacao, String cnpj, String assinatura)
	{
		PreComando();
		return sat.AssociarAssinatura(numeroSessao, codigoAtivacao, cnpj, assinatura);
	}
	
	public String AtualizarSoftwareSAT(int numeroSessao, String codigoAtivacao)
	{
		PreComando();
		return sat.AtualizarSoftwareSAT(numeroSessao, codigoAtivacao);
	}
	
	public String ExtrairLogs(int numeroSessao, String codigoAtivacao)
	{
		PreComando();
		return sat.ExtrairLogs(numeroSessao, codigoAtivacao);
	}
	
	public String BloquearSAT(int numeroSessao, String codigoAtivacao)
	{
		PreComando();
		return sat.BloquearSAT(numeroSessao, codigoAtivacao);
	}
	
	public String DesbloquearSAT(int numeroSessao, String codigoAtivacao)
	{
		PreComando();
		return sat.DesbloquearSAT(numeroSessao, codigoAtivacao);
	}
	
	public String TrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacao, int opcao, String novoCodigo, String codigoEmergencia)
	{
		PreComando();
		return sat.TrocarCodigoDeAtivacao(numeroSessao, codigoAtivacao, opcao, novoCodigo, codigoEmergencia);
	}
	
	public String EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda)
	{
		PreComando();
		return sat.EnviarDadosVenda(numeroSessao, codigoAtivacao, dadosVenda);
	}
	
	public String ConsultarSAT(int numeroSessao)
	{
		PreComando();
		return sat.ConsultarSAT(numeroSessao);
	}
	
	public String TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda)
	{
		PreComando();
		return sat.TesteFimAFim(numeroSessao, codigoAtivacao, dadosVenda);
	}
	
	public String ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao)
	{
		PreComando();
		return sat.ConsultarStatusOperacional(numeroSessao, codigoAtivacao);
	}
}
