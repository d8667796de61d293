/*
 * Shows a status screen. A background loop refreshes a connection indicator and its error text
 * about every 1.15 seconds, the last load time and a list of synchronization counts are filled
 * once, and a separate thread fetches statusSefaz. The polling, last-load text and list are
 * enabled only when pdvCad.db and pdvMov.db both exist and AppBootStrap reports the device as
 * configured. The volatile loop flag is shared between the UI thread and the polling thread, and
 * onDestroy clears it to end the loop.
 */
package daldanor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import daldanor.pdvmobile.R;

import br.com.daldanor.pdvmidware.AppBootStrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

public class ActivityDaldanorMonitor extends ActivityPadrao {

    /**
     * Written on the UI thread in onCreate and onDestroy and read by the polling thread; volatile
     * makes the cleared value visible there.
     */
    private volatile boolean loop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daldanor_monitor);

        File dbCad = getDatabasePath("pdvCad.db");
        File dbMov = getDatabasePath("pdvMov.db");

        // If either database file is missing, polling, the last-load text and the log list are all
        // disabled.
        boolean existeBanco = dbCad.exists() && dbMov.exists();

        ImageView imgStatusRede = (ImageView) findViewById(R.id.imgStatusRede);
        TextView lbstatusErro = (TextView) findViewById(R.id.lbstatusErro);
        if (imgStatusRede != null) {
            if (existeBanco && AppBootStrap.getInstance().isConfigurado()){
                loop = true;
                // onCreate already runs on the UI thread, so runOnUiThread executes the lambda at
                // once; the network checks run on the new thread, off the UI thread.
                runOnUiThread(() -> new Thread(() -> {
                    boolean validaConexaoServidor;
                    try {
                        while (loop) {
                            boolean redeAtiva = AppBootStrap.getInstance().isRedeAtiva();
                            String msgErro = null;
                            // With the network down, a fixed message is used and the server check
                            // is skipped, so validaConexaoServidor stays false.
                            if (!redeAtiva) {
                                msgErro = "Erro de conexão com o servidor, conferir se o servidor está ligado ou se o endereço do servidor está correto";
                            }
                            validaConexaoServidor = false;
                            if (redeAtiva) {
                                try {
                                    // If this throws, validaConexaoServidor stays false and the
                                    // message comes from the cause when the cause has a non-empty
                                    // message, otherwise from the exception itself.
                                    validaConexaoServidor = AppBootStrap.getInstance().isValidaConexaoServidor();
                                } catch (Exception e) {
                                    AppBootStrap.getInstance().logErro("Erro tela monitor ",e);
                                    if (e.getCause() != null && e.getCause().getMessage() != null && !e.getCause().getMessage().isEmpty()){
                                        msgErro = e.getCause().getMessage();
                                    } else {
                                        msgErro = e.getMessage();
                                    }
                                }
                                // A failed check always gets the validation prefix; e.g. a cause
                                // saying "timeout" gives "Erro ao validar os dados do dispositivo
                                // no servidor\ntimeout", while a plain false result or a null
                                // message gives the prefix alone.
                                if (!validaConexaoServidor) {
                                    if (msgErro == null || msgErro.isEmpty()){
                                        msgErro = "Erro ao validar os dados do dispositivo no servidor";
                                    } else {
                                        msgErro = "Erro ao validar os dados do dispositivo no servidor\n" + msgErro;
                                    }
                                }
                            }
                            // The posted lambdas need effectively final values, but the loop
                            // variables change on every pass, so they are copied here.
                            final boolean f_redeAtiva = redeAtiva;
                            final boolean f_validaConexaoServidor = validaConexaoServidor;
                            final String f_msgErro = msgErro;
                            // The views are changed only through post, which runs on the UI
                            // thread; the indicator shows online only when both the network and
                            // the server checks pass.
                            imgStatusRede.post(() -> imgStatusRede.setImageResource(f_redeAtiva && f_validaConexaoServidor? android.R.drawable.presence_online:android.R.drawable.presence_busy));
                            lbstatusErro.post(() -> {
                                lbstatusErro.setText(f_msgErro);
                                // On success msgErro is null and the label is hidden.
                                lbstatusErro.setVisibility(f_redeAtiva && f_validaConexaoServidor?View.GONE:View.VISIBLE);
                            });
                            // Pause between polls; an interrupt here jumps to the catch, which
                            // ends the loop.
                            Thread.sleep(1150);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        loop = false;
                    }
                }).start());
            } else {
                imgStatusRede.setImageResource(android.R.drawable.presence_busy);
                lbstatusErro.post(() -> {
                    lbstatusErro.setText("Pdv não configurado para conectar ao servidor");
                    lbstatusErro.setVisibility(View.VISIBLE);
                });
            }
        }
        TextView txtUltimaCarga = (TextView) findViewById(R.id.txtUltimaCarga);
        if (txtUltimaCarga != null){
            // Cleared first, so the label stays empty when the databases or the configuration are
            // missing.
            txtUltimaCarga.setText("");
            if (existeBanco && AppBootStrap.getInstance().isConfigurado()){
                txtUltimaCarga.setText(AppBootStrap.getInstance().ultimaCarga());
            }
        }
        
        ListView lstLogsMonitor = (ListView)findViewById(R.id.lstLogsMonitor);
        // Fetched even when the list will not be shown; each element is read as an object with
        // "tipo" and "qtde".
        JsonArray logs = AppBootStrap.getInstance().logSincronizacao();
        ArrayAdapter adapter = new ArrayAdapter<JsonElement>(AppBootStrap.getInstance().getActivityContext(), android.R.layout.simple_list_item_2, android.R.id.text1, logs.asList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Reads straight from logs by position; in simple_list_item_2, text1 shows tipo
                // and text2 shows qtde as an integer.
                JsonObject obj = ((JsonObject)logs.get(position));
                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                if (text1 != null) {
                    text1.setText(obj.get("tipo").getAsString());
                }
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                if (text2 != null) {
                    text2.setText(String.valueOf(obj.get("qtde").getAsInt()));
                }
                return view;
            }
        };
        View emptyView = findViewById(R.id.empty_list_view);
        // The empty view starts visible and is hidden only when the adapter is attached and logs
        // has entries; in every other case the list gets no adapter.
        emptyView.setVisibility(View.VISIBLE);
        if (lstLogsMonitor != null && existeBanco && AppBootStrap.getInstance().isConfigurado()) {
            emptyView.setVisibility(logs.isEmpty()?View.VISIBLE:View.GONE);
            lstLogsMonitor.setAdapter(adapter);
        }

        TextView lbStatusSefaz = (TextView) findViewById(R.id.lbStatusSefaz);
        if (lbStatusSefaz != null) {
            lbStatusSefaz.setText("Aguarde consultando serviço...");
            // statusSefaz runs on its own thread and its result is posted back to the label, so
            // the placeholder text shows until then; this thread does not check loop, so it
            // finishes even after onDestroy.
            runOnUiThread(() -> new Thread(() -> {
                String status = AppBootStrap.getInstance().statusSefaz();
                lbStatusSefaz.post(() -> lbStatusSefaz.setText(status));
            }).start());
        }
        Button btnFecharMonitor = (Button) findViewById(R.id.btnFecharMonitor);
        if (btnFecharMonitor != null){
            btnFecharMonitor.setOnClickListener(view -> {
                finish();
            });
        }

    }

    @Override
    protected void onDestroy() {
        // The polling thread is not interrupted; it leaves the loop at its next check, up to about
        // 1.15 s later.
        loop = false;
        super.onDestroy();
    }
}
