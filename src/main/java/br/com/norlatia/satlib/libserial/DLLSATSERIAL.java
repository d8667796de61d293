/*
 * Java side of the native serial SAT library. Loading the class loads the native library, and the
 * constructor runs the native `libInitAndroid` after storing the `DetectarSAT` helper. The native
 * methods carry the SAT commands and return their replies as strings. The plain public methods
 * hand raw reads, writes and close to that helper. `VerificarInterface` and
 * `avisarErroComunicacao` share the `FalhaDeComunicacao` flag: an error report makes the next
 * check run `Init_DLL` again.
 */
package br.com.norlatia.satlib.libserial;

import br.com.norlatia.satlib.DetectarSAT;
import br.com.norlatia.satlib.TipoSAT;

public class DLLSATSERIAL implements TipoSAT
{
    /***************************************************************

     * Funções para troca de informações entre Aplicaçao  e DLL
     */
    static
	{
	System.loadLibrary("SAT_NORLATIA_SERIAL");
	}
    String TAG = "01.01.02";
    /**
     * Holds the last `Init_DLL` result, and is -1 before any attempt or after an interrupted one.
     * `openserial` returns it unchanged.
     */
    private int status_open = -1;
    /**
     * Starts true so that the first `VerificarInterface` performs initialization.
     */
    private boolean FalhaDeComunicacao = true; 
    
    DetectarSAT comSAT;
    public DLLSATSERIAL(DetectarSAT obrs)
	{
        comSAT = obrs;
        libInitAndroid();
        System.out.println(TAG);
        
	}


    @Override
    public void VerificarInterface()
    {
        try{
            if(FalhaDeComunicacao){
                // Only a result of 1 clears the failure flag. Any other value leaves it set, so
                // the next call retries.
                if((status_open = comSAT.Init_DLL()) == 1){
                    FalhaDeComunicacao = false;
                }
            }
        } catch(InterruptedException ex){
                    status_open = -1;
            }
    }
    
        public int readserial(byte[] dados, int len){

            return comSAT.ReadtoPrinter(dados, len);
	}

	public int writeserial(byte[] dados){
            return comSAT.WritetoPrinter(dados);
	}
	
	public int openserial(){
            return status_open;
	}

	/**
	 * Stops the helper's I/O manager and reports 1 without checking anything.
	 */
	public int closeserial(){
            comSAT.stopIoManager();
            return 1;
	}

        /**
         * Marks the link as failed, so the next `VerificarInterface` re-runs `Init_DLL`. It always
         * returns 1.
         */
        public int avisarErroComunicacao()
        {
            FalhaDeComunicacao = true;
            return 1;
            
        }

	private native void libInitAndroid();
	public native String AssociarAssinatura(int nCFe, String AssinaturaQRCODE, String codigo, String ent);
    public native String AtivarSAT(int nCFe, int subComando, String CNPJ, String bcodigo, int cUF);
    public native String AtualizarSoftwareSAT(int nCFe, String pathArquivo);
    public native String BloquearSAT(int nCFe, String codigo);
    public native String CancelarUltimaVenda(int nCFe, String ent, String chave, String codigo);
    public native String ComunicarCertificadoICPBRASIL(int nCFe, String cert, String codigo);
    public native String ConfigurarInterfaceDeRede(int nCFe, String utpt, String byt);
    public native String ConsultarNumeroSessao(int nCFe, String cpfs, int cnts);
    public native String ConsultarSAT(int nCFe);
    public native String ConsultarStatusOperacional(int nCFe, String sat);
    public native String ConsultarUltimaSessaoFiscal(int nCFe, String usp);
    public native String DesbloquearSAT(int nCFe, String acess);
    public native String EnviarDadosVenda(int nCFe, String usb, String consumo);
    public native String ExtrairLogs(int nCFe, String log);
    public native String TesteFimAFim(int nCFe, String cpfs, String cnts);
    public native String TrocarCodigoDeAtivacao(int nCFe, String codigoAtivacao, int opcao, String novoCodigoAtivacao, String confNovoCodigoAtivacao);
}
