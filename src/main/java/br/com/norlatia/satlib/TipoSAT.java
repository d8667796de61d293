/*
 * Declares the command set shared by the Ethernet and serial SAT implementations. Each command
 * takes a session number, most also take an activation code, and each returns the device's answer
 * as a string. Java_DLLSAT holds one implementation and calls VerificarInterface before every
 * other method.
 */
package br.com.norlatia.satlib;

public interface TipoSAT
{
	/**
	 * Returns nothing, so Java_DLLSAT can only be stopped by an exception from it before a command
	 * runs.
	 */
	void VerificarInterface();
	
	String AtivarSAT(int numeroSessao, int tipoCertificado, String codigoAtivacao, String cnpj, int cUF);
	
	String ComunicarCertificadoICPBRASIL(int numeroSessao, String codigoAtivacao, String certificado);
	
	String CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveCancelamento, String dadosCancelamento);
	
	String ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroSessaoConsulta);
	
	String ConsultarUltimaSessaoFiscal(int numeroSessao, String codigoAtivacao);
	
	String ConfigurarInterfaceDeRede(int numeroSessao, String codigoAtivacao, String dadosConfiguracao);
	
	String AssociarAssinatura(int numeroSessao, String codigoAtivacao, String cnpj, String assinatura);
	
	String AtualizarSoftwareSAT(int numeroSessao, String codigoAtivacao);
	
	String ExtrairLogs(int numeroSessao, String codigoAtivacao);
	
	String BloquearSAT(int numeroSessao, String codigoAtivacao);
	
	String DesbloquearSAT(int numeroSessao, String codigoAtivacao);
	
	String TrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacao, int opcao, String novoCodigo, String codigoEmergencia);
	
	String EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda);
	
	/**
	 * The only command that takes no activation code.
	 */
	String ConsultarSAT(int numeroSessao);
	
	String TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda);
	
	String ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao);
}
