package br.com.norlatia.satlib.libethernet;

import br.com.norlatia.satlib.TipoSAT;

/**
 * Ethernet variant of TipoSAT. Every SAT operation is a native method in the library loaded below,
 * and each one returns the library's response as a String.
 */
public class DLLSATEthernet implements TipoSAT
{
    /***************************************************************
     * Funções para troca de informações entre Aplicaçao  e DLL
     */
    static
	{
	// Runs once, when the class is initialized. If the library cannot be found,
	// UnsatisfiedLinkError is thrown at that point and the class stays unusable afterwards.
	System.loadLibrary("SAT_NORLATIA_ETHERNET");
	}
   
    /**
     * Nothing to set up here. Unlike the serial variant, no native init call is made.
     */
    public DLLSATEthernet() {}

    /**
     * Left empty because this variant keeps no connection-failure state that would need
     * re-checking.
     */
    @Override
    public void VerificarInterface(){}

    /*
      Essa função permite associar um certificado digital e o CNPJ do contribuinte ao número de série do equipamento SAT.
    */
    public native String AssociarAssinatura(int numeroSessao, String codigoAtivacao,String CNPJContribuinte, String assinatura);
    
    /*Essa função deve ser utilizada para a realização da ativação do equipamento SAT.*/
    public native String AtivarSAT(int numeroSessao, int subComando, String codigoAtivacao, String CNPJContribuinte, int cUF);
    
    /* Essa função tem como objetivo realizar a atualização da versão do software básico do equipamento SAT.*/
    public native String AtualizarSoftwareSAT(int numeroSessao, String caminhoArquivo);

    /*Função usada para bloquear o funcionamento do equipamento SAT.*/
    public native String BloquearSAT(int numeroSessao, String codigoAtivacao);

    /*Caso o equipamento SAT tenha sido acionado por engano a função CancelarUltimaVenda pode ser acionada, desde que
     * seja antes da emissão do comprovante de pagamento da venda.
     */
    public native String CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveConsulta, String dadosCancelamento);

    /*Essa função tem por finalidade a comunicação de um certificado de ICP-Brasil ao equipamento SAT*/
    public native String ComunicarCertificadoICPBRASIL(int numeroSessao, String codigoAtivacao, String certificado);

    /*Essa função permite configurar o equipamento SAT para uso em redes que possuam requisito de segurança de conexão, 
     feito através de um Proxy.*/
    public native String ConfigurarInterfaceDeRede(int numeroSessao, String codigoAtivacao, String docXML);

    /*Essa função deve ser utilizada para a realização da consulta por um número de sessão*/
    public native String ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int cNumeroDeSessao);

    /*  Pode ser utilizada para consultar o status operacional, número de série, a versão do software básico instalado,
     * versão do layout/leiaute de retorno da função e data/hora atuais do equipamento SAT.
     */
    public native String ConsultarSAT(int numeroSessao);

    /*Essa função permite consultar e recuperar o status operacional do equipamento SAT*/
    public native String ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao);

    /*Essa função tem por finalidade consultar a última sessão fiscal do equipamento SAT*/
    public native String ConsultarUltimaSessaoFiscal(int numeroSessao, String codigoAtivacao);

    /*Função usada para desbloquear o funcionamento do equipamento SAT.*/
    public native String DesbloquearSAT(int numeroSessao, String codigoAtivacao);

    /*Essa função tem por finalidade realizar o envio de uma venda ao equipamento SAT. 
     * Neste processo de envio, o equipamento SAT é responsável por assinar digitalmente a venda e
     * validar o resultado do processamento.*/
    public native String EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda);

    /*Essa função deve ser utilizada para extrair o arquivo de logs do equipamento SAT.*/
    public native String ExtrairLogs(int numeroSessao, String codigoAtivacao);

    /*Permite testar a comunicação entre a unidade descentralizada de emissão de CF-e-SAT e a SEFAZ*/
    public native String TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda);

    /*Essa função permite a alteração do código de ativação utilizado na ativação do equipamento SAT.*/
    public native String TrocarCodigoDeAtivacao(int numeroSessao, String umCodigoDeAtivacao, int opcao, 
                                              String umNovoCodigoDeAtivacao, String confNovo);
    
}
