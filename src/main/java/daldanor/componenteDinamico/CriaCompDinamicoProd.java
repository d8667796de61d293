/*
 * Injects a block of extra diagnostic fields and action buttons into an existing settings screen
 * and stacks them with vertical constraints. One shared instance comes from getInstance, and
 * setContexto must run first. It builds the view factory, the constraint helper and every action
 * object, all of which criaComponentesTela dereferences. criaComponentesTela loads current
 * AppBootStrap values into four cloned input fields and creates mandatory and condition-dependent
 * buttons whose listeners come from the action objects. It inserts them into the ConstraintLayout
 * holding btnConfgInstalacaoMonitor and chains them top to bottom, then re-anchors that button
 * below the last one. The getters expose the four inner edit texts afterwards.
 */
package daldanor.componenteDinamico;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import daldanor.componenteDinamico.actionListenerProd.ConexaoBluetoothProd;
import daldanor.componenteDinamico.actionListenerProd.EfetuarCargaPdvProd;
import daldanor.componenteDinamico.actionListenerProd.EnvioEmailTesteProd;
import daldanor.componenteDinamico.actionListenerProd.ExtrairLogSatProd;
import daldanor.componenteDinamico.actionListenerProd.ExtrairMovPdvProd;
import daldanor.componenteDinamico.actionListenerProd.ListarArqControleSitefProd;
import daldanor.componenteDinamico.actionListenerProd.ListarLibsSitefProd;
import daldanor.componenteDinamico.actionListenerProd.ListarUsbProd;
import daldanor.componenteDinamico.actionListenerProd.UploadDmpProd;
import daldanor.componenteDinamico.helperProd.ConstraintHelperProd;
import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import br.com.daldanor.pdvmidware.AppBootStrap;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

public class CriaCompDinamicoProd {
    private ComponenteFactoryProd factory;
    private ConstraintHelperProd constraintHelper;
    private ExtrairMovPdvProd extrairMovPdv;
    private ExtrairLogSatProd extrairLogSat;
    private UploadDmpProd extrairDmp;
    private EnvioEmailTesteProd envioEmailTeste;
    private EfetuarCargaPdvProd efetuarCarga;
    private ConexaoBluetoothProd bluetoothService;
    private ListarLibsSitefProd listarLibsTef;
    private ListarArqControleSitefProd listarArqControle;
    private ListarUsbProd listarUsb;
    private Activity contexto;

    /**
     * Created on the first getInstance call; the same instance keeps its Activity, helpers and
     * views until setContexto or criaComponentesTela replace them.
     */
    private static CriaCompDinamicoProd instance;

    /**
     * These four stay null until criaComponentesTela gets past its ConstraintLayout check; the
     * getters below dereference them.
     */
    private TextInputLayout textInputCoo;
    private TextInputLayout textInputNfce;
    private TextInputLayout textInputDebugger;
    private TextInputLayout textInputDebuggerDao;

    public static CriaCompDinamicoProd getInstance() {
        if (instance == null) {
            instance = new CriaCompDinamicoProd();
        }
        return instance;
    }

    /**
     * Rebuilds every helper for the given Activity, so later clones and dialogs use that Activity.
     * All action objects share one dialog helper.
     */
    public void setContexto(Activity contexto) {
        this.contexto = contexto;
        this.factory = new ComponenteFactoryProd(this.contexto);
        this.constraintHelper = new ConstraintHelperProd(this.contexto);
        final DialogHelperProd dialogHelper = new DialogHelperProd(this.contexto);
        this.extrairMovPdv = new ExtrairMovPdvProd(this.contexto, dialogHelper);
        this.bluetoothService = new ConexaoBluetoothProd(dialogHelper);
        this.extrairLogSat = new ExtrairLogSatProd(this.contexto, dialogHelper);
        this.envioEmailTeste = new EnvioEmailTesteProd(this.contexto, dialogHelper);
        this.extrairDmp = new UploadDmpProd(dialogHelper);
        this.efetuarCarga = new EfetuarCargaPdvProd(this.contexto, dialogHelper);
        this.listarLibsTef = new ListarLibsSitefProd(dialogHelper);
        this.listarArqControle = new ListarArqControleSitefProd(dialogHelper);
        this.listarUsb = new ListarUsbProd(dialogHelper);
    }

    public void criaComponentesTela() {
        // Both lookups throw IllegalArgumentException for unknown id names before the layout is
        // touched. The variable named btnMaisInfo holds the btnConfgInstalacaoMonitor view and
        // serves as both the insertion point and the bottom anchor.
        final View btnMaisInfo = findViewByName("btnConfgInstalacaoMonitor");
        final View textInputUltimoCoo = findViewByName("textInputLayout3");
        final ViewParent parent = btnMaisInfo.getParent();

        // Any other parent type returns without adding anything, leaving the input fields unset.
        if (!(parent instanceof ConstraintLayout)) return;
        final ConstraintLayout pai = (ConstraintLayout) parent;

        // Each field is a clone of textInputLayout3, prefilled with the value AppBootStrap holds
        // at this moment. The listeners below are likewise produced once, when the screen is
        // built.
        this.textInputDebugger = factory.criaTextInputComValor("Debugger", AppBootStrap.getInstance().getDebugger());
        this.textInputDebuggerDao = factory.criaTextInputComValor("Debugger Dao", AppBootStrap.getInstance().getDebuggerDao());
        this.textInputCoo = factory.criaTextInputComValor("Último COO", AppBootStrap.getInstance().getUltimoCoo());
        this.textInputNfce = factory.criaTextInputComValor("Número NF", AppBootStrap.getInstance().getNumeroNFCe());

        final Button btnExtrairMovimento = factory.criaBotaoComTexto("Extrair banco mov e enviar para servidor", extrairMovPdv.envioMovPdv());
        final Button btnSelecionarImpressoraBluetooth = factory.criaBotaoComTexto("Selecionar Impressora Bluetooth", bluetoothService.buscaDispositivosBluetooth());

        // listFiles returns null when satresponse is missing or not a directory, and then no Sat
        // log button is made. An existing but empty directory yields an empty array and still
        // shows the button.
        final File file = new File(AppBootStrap.getInstance().getAppContext().getFilesDir(), "satresponse");
        final File[] arquivos = file.listFiles();
        Button btnEnvioSatResponse = null;
        if (arquivos != null) {
            btnEnvioSatResponse = factory.criaBotaoComTexto("Extrair log Sat", extrairLogSat.dlgEnvioSatResponse());
        }

        final Button btnEnvioEmailTeste = factory.criaBotaoComTexto("Teste do Envio de email", envioEmailTeste.envioTeste());

        Button btnEnvioDmp = null;
        final boolean temServicoSitef = AppBootStrap.getInstance().temServicoSitef();

        if (temServicoSitef) {
            btnEnvioDmp = factory.criaBotaoComTexto("Enviar DMP(Sitef) servidor", extrairDmp.enviaArquivosDmp());
        }

        final Button btnForcarCarga = factory.criaBotaoComTexto("Efetuar Carga", efetuarCarga.forcarCarga());

        Button listaLibsSitef = null;
        // The Sitef libs button needs a configured app, the Sitef service, and a manufacturer
        // whose upper-cased name does not contain the checked string.
        if (AppBootStrap.getInstance().isConfigurado() && temServicoSitef) {
            if (!AppBootStrap.getInstance().getFabricanteDispositivo().toUpperCase().contains("CLOVER")) {
                listaLibsSitef = factory.criaBotaoComTexto("Lista de libs Sitef", listarLibsTef.listarLibsSitef());
            }
        }

        Button listaArqControle = null;
        final String fileSitef = AppBootStrap.getInstance().getFileDir() + File.separator + "tef";
        final File pathSitef = new File(fileSitef);
        // The order of the && matters: listFiles runs only once the tef path is known to exist,
        // and at least one entry is required.
        if (AppBootStrap.getInstance().isConfigurado() && pathSitef.exists() && Objects.requireNonNull(pathSitef.listFiles()).length > 0) {
            listaArqControle = factory.criaBotaoComTexto("Lista arq. controle tef", listarArqControle.listarArquivos(pathSitef));
        }
        Button btnListarLibsUsb = null;
        UsbManager usbManager = (UsbManager) contexto.getSystemService(Context.USB_SERVICE);
        // Devices are read once, when the screen is built, and the map fetched here is the one
        // handed to the listener.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (!deviceList.isEmpty()) {
            btnListarLibsUsb = factory.criaBotaoComTexto("Dispositivo USB/Serial", listarUsb.listarInfoUsbConectado(deviceList));
        }

        // Inserting at index pushes btnMaisInfo one slot down each time, so the new views end up
        // consecutively just before it. Example: with btnMaisInfo at child 5 and no optional
        // buttons, the eight new views take slots 5 to 12 and it moves to 13. Child order only
        // affects drawing; the position on screen comes from the constraints below.
        int index = pai.indexOfChild(btnMaisInfo);
        pai.addView(textInputCoo, index);
        pai.addView(textInputNfce, index + 1);
        pai.addView(textInputDebugger, index + 2);
        pai.addView(textInputDebuggerDao, index + 3);
        pai.addView(btnExtrairMovimento, index + 4);
        pai.addView(btnSelecionarImpressoraBluetooth, index + 5);
        index += 6;

        if (btnEnvioSatResponse != null) {
            pai.addView(btnEnvioSatResponse, index++);
        }

        pai.addView(btnEnvioEmailTeste, index++);

        if (btnEnvioDmp != null) {
            pai.addView(btnEnvioDmp, index++);
        }

        pai.addView(btnForcarCarga, index++);

        if (listaLibsSitef != null) {
            pai.addView(listaLibsSitef, index++);
        }
        if (listaArqControle != null) {
            pai.addView(listaArqControle, index++);
        }

        if (btnListarLibsUsb != null) {
            pai.addView(btnListarLibsUsb, index++);
        }

        // The same gap value is passed for every link in the vertical chain.
        final int paddingYdp = 8;

        // Vertical order differs from insertion order. textInputDebugger sits below the
        // textInputLayout3 template, followed by Debugger Dao, COO, NF, the movement button and
        // the Bluetooth button.
        constraintHelper.aplicaConstraintsVerticais(pai, textInputCoo, textInputDebuggerDao.getId(), paddingYdp);
        constraintHelper.aplicaConstraintsVerticais(pai, textInputNfce, textInputCoo.getId(), paddingYdp);
        constraintHelper.aplicaConstraintsVerticais(pai, textInputDebugger, textInputUltimoCoo.getId(), paddingYdp);
        constraintHelper.aplicaConstraintsVerticais(pai, textInputDebuggerDao, textInputDebugger.getId(), paddingYdp);
        constraintHelper.aplicaConstraintsVerticais(pai, btnExtrairMovimento, textInputNfce.getId(), paddingYdp);
        constraintHelper.aplicaConstraintsVerticais(pai, btnSelecionarImpressoraBluetooth, btnExtrairMovimento.getId(), paddingYdp);
        // anterior holds the id of the last view placed, so each optional button that exists hooks
        // below the previous one and skipped buttons leave no gap. Example: without Sat response
        // and DMP, the email button goes below Bluetooth and Efetuar Carga goes below email.
        int anterior = btnSelecionarImpressoraBluetooth.getId();

        if (btnEnvioSatResponse != null) {
            constraintHelper.aplicaConstraintsVerticais(pai, btnEnvioSatResponse, anterior, paddingYdp);
            anterior = btnEnvioSatResponse.getId();
        }

        constraintHelper.aplicaConstraintsVerticais(pai, btnEnvioEmailTeste, anterior, paddingYdp);
        anterior = btnEnvioEmailTeste.getId();

        if (btnEnvioDmp != null) {
            constraintHelper.aplicaConstraintsVerticais(pai, btnEnvioDmp, anterior, paddingYdp);
            anterior = btnEnvioDmp.getId();
        }

        constraintHelper.aplicaConstraintsVerticais(pai, btnForcarCarga, anterior, paddingYdp);
        anterior = btnForcarCarga.getId();

        if (listaLibsSitef != null) {
            constraintHelper.aplicaConstraintsVerticais(pai, listaLibsSitef, anterior, paddingYdp);
            anterior = listaLibsSitef.getId();
        }
        if (listaArqControle != null) {
            constraintHelper.aplicaConstraintsVerticais(pai, listaArqControle, anterior, paddingYdp);
            anterior = listaArqControle.getId();
        }
        if (btnListarLibsUsb != null) {
            constraintHelper.aplicaConstraintsVerticais(pai, btnListarLibsUsb, anterior, paddingYdp);
            anterior = btnListarLibsUsb.getId();
        }
        // Re-anchors the original button below whichever view ended the chain, using the same gap.
        constraintHelper.reAdicionaConstraintVertivais(pai, btnMaisInfo, anterior, paddingYdp);
    }


    /**
     * Same lookup as in ComponenteFactoryProd: unknown names throw, and known ids absent from the
     * layout give null.
     */
    public View findViewByName(String idName) {
        int resId = contexto.getResources().
                getIdentifier(idName, "id", contexto.getPackageName());
        if (resId == 0) {
            throw new IllegalArgumentException("ID não encontrado para: " + idName);
        }
        return contexto.findViewById(resId);
    }

    /**
     * Valid only after criaComponentesTela has created the fields; before that it throws
     * NullPointerException.
     */
    public EditText getEditTextDebugger() {
        return this.textInputDebugger.getEditText();
    }

    public EditText getEditTextDebuggerDao() {
        return this.textInputDebuggerDao.getEditText();
    }

    public EditText getEditTextCoo() {
        return this.textInputCoo.getEditText();
    }

    public EditText getEditTextNf() {
        return this.textInputNfce.getEditText();
    }

}
