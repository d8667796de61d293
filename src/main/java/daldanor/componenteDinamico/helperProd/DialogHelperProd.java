/*
 * Builds the app's AlertDialogs, all titled with the application label. The message, form and
 * selection dialogs are posted through runOnUiThread, so worker threads can call them. The loading
 * dialog is built and shown directly and is handed back for the caller to dismiss. mostraDecisao
 * and the six-argument mostraFormulario delegate to the eight-argument form, which adds each
 * button only when its label is non-null.
 */
package daldanor.componenteDinamico.helperProd;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class DialogHelperProd {
    private final Activity contexto;
    private final String titulo;

    public DialogHelperProd(Activity contexto) {
        // The title is read once from the application label, so every dialog from this helper
        // shares it.
        this.titulo = contexto.getApplicationInfo().loadLabel(contexto.getPackageManager()).toString();
        this.contexto = contexto;
    }

    public void mostraMensagem(String msg) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, which lets
        // background work such as uploads report here.
        contexto.runOnUiThread(() -> new AlertDialog.Builder(contexto)
                .setTitle(titulo)
                .setMessage(msg)
                .setNegativeButton("OK", null)
                .show());
    }

    /**
     * Switches no thread, so it must be called on the UI thread; back and outside touches do not
     * close it, and it stays until the returned dialog is dismissed.
     */
    public AlertDialog mostraCarregando(String msg) {
        AlertDialog dialog = new AlertDialog.Builder(contexto)
                .setTitle(titulo)
                .setMessage(msg)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A decision is a form with no custom view and no neutral button; the positive and negative
     * labels and actions pass straight through.
     */
    public void mostraDecisao(String msg, String labelPositivo, Runnable acaoPositivo, String labelNegativo, Runnable acaoNegativo) {
        mostraFormulario(msg, null, labelPositivo, acaoPositivo, labelNegativo, acaoNegativo, null, null);
    }

    public void mostraFormulario(String msg, View customView, String labelPositivo, Runnable acaoPositivo, String labelNegativo, Runnable acaoNegativo) {
        mostraFormulario(msg, customView, labelPositivo, acaoPositivo, labelNegativo, acaoNegativo, null, null);
    }

    public void mostraFormulario(String msg, View customView, String labelPositivo, Runnable acaoPositivo, String labelNegativo, Runnable acaoNegativo, String labelNeutro, Runnable acaoNeutro) {
        contexto.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(contexto)
                    .setTitle(titulo)
                    .setMessage(msg);

            if (customView != null) builder.setView(customView);
            // A label with a null action still adds the button, and that button then only closes
            // the dialog.
            if (labelPositivo != null)
                builder.setPositiveButton(labelPositivo, (dialog, which) -> {
                    if (acaoPositivo != null) acaoPositivo.run();
                });
            if (labelNegativo != null)
                builder.setNegativeButton(labelNegativo, (dialog, which) -> {
                    if (acaoNegativo != null) acaoNegativo.run();
                });
            if (labelNeutro != null)
                builder.setNeutralButton(labelNeutro, (dialog, which) -> {
                    if (acaoNeutro != null) acaoNeutro.run();
                });

            // Not cancelable, so the user must leave through one of the buttons.
            builder.setCancelable(false);
            builder.show();
        });
    }

    public void mostraSelecao(String[] itensSelecao, DialogHelperProd.OnItemSelecionado onItemSelecionado, String labelPositivo, Runnable onPositivo, String labelNegativo, Runnable onNegativo, String labelNeutro, Runnable onNeutro) {
        contexto.runOnUiThread(() -> {
            // Items are shown as single-choice radio rows in the given order.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(contexto, android.R.layout.simple_list_item_single_choice, itensSelecao);
            AlertDialog.Builder builder = new AlertDialog.Builder(contexto)
                    .setTitle(titulo)
                    .setSingleChoiceItems(adapter, -1, (dialog, which) -> {
                        if (onItemSelecionado != null)
                            onItemSelecionado.itemSelecionado(adapter.getItem(which));
                    });

            if (labelNegativo != null)
                builder.setNegativeButton(labelNegativo, (dialog, which) -> {
                    if (onNegativo != null) onNegativo.run();
                });
            if (labelNeutro != null)
                builder.setNeutralButton(labelNeutro, (dialog, which) -> {
                    if (onNeutro != null) onNeutro.run();
                });
            // A null listener still creates the button, so it can be found and rewired once the
            // dialog is shown.
            builder.setPositiveButton(labelPositivo, null);

            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);

            // Click handled manually so the positive button does not close the dialog
            dialog.setOnShowListener(dialogInterface -> {
                // getButton only returns the button after the dialog has been shown, which is why
                // the lookup happens inside the show listener.
                Button buttonPositivo = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonPositivo.setOnClickListener(view -> {
                    if (onPositivo != null) onPositivo.run();
                });
            });

            dialog.show();
        });
    }

    /**
     * Receives the text of the tapped item in mostraSelecao.
     */
    public interface OnItemSelecionado {
        void itemSelecionado(String item);
    }
}
