package daldanor.componenteDinamico.actionListenerProd;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import br.com.daldanor.pdvmidware.AppBootStrap;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Uploads files from the "satresponse" folder whose names carry a date within a period the user
 * picks.
 */
public class ExtrairLogSatProd {
    private DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy");

    private EditText dataFim;
    private EditText dataInicio;
    private final Activity contexto;
    private final DialogHelperProd dialogHelper;

    public ExtrairLogSatProd(Activity contexto, DialogHelperProd dialogHelper) {
        this.contexto = contexto;
        this.dialogHelper = dialogHelper;
    }

    public View.OnClickListener dlgEnvioSatResponse() {
        return evento -> {
            // New builders are created on every click, so results from earlier sends do not pile
            // up in the message.
            StringBuilder erros = new StringBuilder();
            StringBuilder sucessos = new StringBuilder();
            ArrayList<String> nomesArquivos = new ArrayList<>();

            // This must run before the send action executes, because it assigns the dataInicio and
            // dataFim fields that the action reads.
            LinearLayout layout = criaLayoutDataInicioFim();
            dialogHelper.mostraFormulario("Selecione o período para realizar o upload", layout,
                    "Enviar", enviarSatResponse(nomesArquivos, erros, sucessos),
                    "Cancelar", null);
        };
    }

    private Runnable enviarSatResponse(List<String> nomesArquivos, StringBuilder erros, StringBuilder sucessos) {
        return () -> {
            AlertDialog dialog = dialogHelper.mostraCarregando("Enviando arquivos para o servidor...");
            // The picker puts an error on dataInicio when the period is invalid, so no error means
            // the last check passed.
            if (dataInicio.getError() == null) {
                File pastaDados = new File(AppBootStrap.getInstance().getAppContext().getFilesDir(), "satresponse");
                File[] files = pastaDados.listFiles((pasta, nomeArquivo) -> {
                    // File names must be at least 20 characters long, with ddMMyyyy at positions
                    // 12 to 19. For example, "17102022" there is read as 17/10/2022. A shorter
                    // name throws inside the filter.
                    Date data = formatter.parseLocalDate(nomeArquivo.substring(12, 14) + "/" + nomeArquivo.substring(14, 16) + "/" + nomeArquivo.substring(16, 20)).toDate();
                    // The period is parsed again for every file, from the current field text.
                    Date inicio = formatter.parseLocalDate(dataInicio.getText().toString()).toDate();
                    Date fim = formatter.parseLocalDate(dataFim.getText().toString()).toDate();
                    nomesArquivos.add(nomeArquivo);
                    // Both bounds are inclusive, so a file dated exactly on the start or end day
                    // is accepted.
                    return isPeriodEffective(data, inicio, fim);
                });
                if (files != null && files.length > 0) {
                    new Thread(() -> {
                        // Only the files that passed the date filter reach this loop.
                        for (File file : Objects.requireNonNull(files)) {
                            if (nomesArquivos.contains(file.getName())) {
                                boolean upload = AppBootStrap.getInstance().uploadSatResponse(file, file.getName());
                                if (!upload) {
                                    erros.append(file.getName());
                                    erros.append("\n");
                                } else {
                                    sucessos.append(file.getName());
                                    sucessos.append("\n");
                                }
                            }
                        }
                        dialog.dismiss();
                        // If any upload failed, only the failed names are listed and the successes
                        // are not reported.
                        String mensagem = erros.length() > 0 ? "Erro ao enviar o(s) arquivo(s):\n" + erros : "Arquivos enviados com sucesso:\n" + sucessos;
                        dialogHelper.mostraMensagem(mensagem);
                    }).start();
                } else {
                    dialog.dismiss();
                    dialogHelper.mostraMensagem("Nenhum arquivo encontrado no período selecionado.");
                }
            } else {
                dialog.dismiss();
                dialogHelper.mostraMensagem("Período selecionado inválido.");
            }
        };
    }

    private LinearLayout criaLayoutDataInicioFim() {
        LinearLayout layoutPrincipal = new LinearLayout(contexto);
        layoutPrincipal.setOrientation(LinearLayout.HORIZONTAL);
        layoutPrincipal.setPadding(50, 0, 50, 0);

        LinearLayout.LayoutParams paramsColuna = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        // Coluna para a data de início
        LinearLayout layoutDataInicio = new LinearLayout(contexto);
        layoutDataInicio.setOrientation(LinearLayout.VERTICAL);
        TextView textDataInicio = new TextView(contexto);
        textDataInicio.setText("Início");
        dataInicio = new EditText(contexto);
        dataInicio.setHint("Data de Início");
        // The fields are not focusable, so no keyboard opens and only the date picker fills them.
        // This keeps the text in dd/MM/yyyy for parsing.
        dataInicio.setFocusable(false);
        dataInicio.setClickable(true);
        // Both fields start at today, which is a valid one-day period.
        dataInicio.setText(getDataAtual());
        layoutDataInicio.addView(textDataInicio);
        layoutDataInicio.addView(dataInicio);
        layoutDataInicio.setLayoutParams(paramsColuna);

        // Coluna para a data de fim
        LinearLayout layoutDataFim = new LinearLayout(contexto);
        layoutDataFim.setOrientation(LinearLayout.VERTICAL);
        TextView textDataFim = new TextView(contexto);
        textDataFim.setText("Fim");
        dataFim = new EditText(contexto);
        dataFim.setHint("Data de Fim");
        dataFim.setFocusable(false);
        dataFim.setClickable(true);
        dataFim.setText(getDataAtual());
        layoutDataFim.addView(textDataFim);
        layoutDataFim.addView(dataFim);
        layoutDataFim.setLayoutParams(paramsColuna);

        layoutPrincipal.addView(layoutDataInicio);
        layoutPrincipal.addView(layoutDataFim);

        dataInicio.setOnClickListener(v -> showDatePickerDialog(dataInicio));
        dataFim.setOnClickListener(v -> showDatePickerDialog(dataFim));

        return layoutPrincipal;
    }

    private void showDatePickerDialog(EditText editText) {
        Calendar c = Calendar.getInstance();
        // The picker always opens on today's date, not on the date already in the field.
        DatePickerDialog datePickerDialog = new DatePickerDialog(contexto,
                (view, year, monthOfYear, dayOfMonth) -> {
                    // The picker month is zero-based, so 1 is added. Day 5 of month index 0 in
                    // 2024 becomes "05/01/2024".
                    editText.setText(String.format(Locale.getDefault(), "%02d/%02d/%04d", dayOfMonth, monthOfYear + 1, year));
                    // The start date itself is tested, so the check is whether the start is not after the end.
                    // Otherwise the error is set on dataInicio, whichever field changed.
                    Date inicio = formatter.parseLocalDate(dataInicio.getText().toString()).toDate();
                    if (!isPeriodEffective(inicio, inicio, formatter.parseLocalDate(dataFim.getText().toString()).toDate()))
                        dataInicio.setError("Período inválido");
                    else dataInicio.setError(null);
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Verifica se uma data esta dentro de um periodo, ou entre o inicio e fim de validade.
     * Se dt nulo, sera usado 'hoje'
     * Se dt_inicio nulo, sera usado um dias antes de dt
     * Se dt_fim nulo, sera usado um dia depois de dt
     * <p>
     * dt dt_inicio dt_fim,retorno
     * 17/10/22 null null true
     * 17/10/22 14/10/22 20/10/22 true
     * 17/10/22 10/10/22 null true
     * 17/10/22 18/10/22 20/10/22 false
     * 17/10/22 17/10/22 17/10/22 true
     * 16/10/22 17/10/22 17/10/22 false
     *
     * @param data       Data a ser verificada, que devera estar no periodo, que devem estar entre as datas inicio e fim
     * @param vigenciaIn Inicio do periodo, ou null para um dia antes da data em teste
     * @param vigenciaFi fim do periodo, ou null para proximo dia da data em teste
     * @return true se o periodo fornecido for valido, com base no parametro dt
     */
    public boolean isPeriodEffective(Date data, Date vigenciaIn, Date vigenciaFi) {
        Date dt = data == null ? trunc(today()) : trunc(data);
        Date dtin = vigenciaIn == null ? addDays(dt, -1) : trunc(vigenciaIn);
        // Default bounds are one day either side of dt, which is why a null start and null end
        // always return true.
        Date dtfi = vigenciaFi == null ? addDays(dt, +1) : trunc(vigenciaFi);

        return dt.compareTo(dtin) >= 0 && dt.compareTo(dtfi) <= 0;
    }

    //Retorna a data atual sem horario, para que possa ser incrementado ou decrementado dias
    private Date today() {
        return trunc(new Date());
    }

    private Date trunc(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public Date addDays(Date date, long qt) {
        // 86400000 ms is 24 hours. For example, qt = -1 moves the date back 86,400,000 ms.
        return new Date(date.getTime() + (qt * 86400000L));
    }

    //Funcao que pega a data atual e retorna no formato especificado
    private static String getDataAtual() {
        Calendar calendar = Calendar.getInstance();
        // Uses the default locale, unlike the picker, which passes it explicitly.
        return String.format("%02d/%02d/%04d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }
}
