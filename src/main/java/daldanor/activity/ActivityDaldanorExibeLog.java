/*
 * Shows the text file whose path arrives in the "arquivo" intent extra, scrolled to its end, with
 * a button that closes the screen.
 */
package daldanor.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import daldanor.pdvmobile.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ActivityDaldanorExibeLog extends ActivityPadrao {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daldanor_exibe_log);
        String path = getIntent().getStringExtra("arquivo");
        // A missing or empty path leaves the label with its layout text, but the scroll and the
        // close button are still set up.
        if (path != null && !path.isEmpty()) {
            TextView lbExibirLog = findViewById(R.id.lbExibirLog);
            if (lbExibirLog != null){
                lbExibirLog.setText(read(path));
            }
        }
        ScrollView scrollView = findViewById(R.id.scrlExibirLog);
        // post defers the scroll until the view has been laid out with the new text; scrolling at
        // once would use the old content height.
        scrollView.post(() -> {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN); //To move the scrollView to the bottom
        });
        Button btnFecharLog = findViewById(R.id.btnFecharLog);
        if (btnFecharLog != null){
            btnFecharLog.setOnClickListener(view -> {
                finish();
            });
        }
    }
    /**
     * Reads the whole file line by line and ends every line with \n, including the last, so lines
     * "a" and "b" yield "a\nb\n". readLine strips \r\n as well, so line endings come out uniform.
     * Any IOException, such as a missing file, returns a fixed error message instead of throwing.
     */
    public static String read(String fileName) {
        StringBuilder content = new StringBuilder();
        // try-with-resources closes the reader on both the success and the error path.
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "Não foi possível ler os arquivos";
        }
        return content.toString();
    }
}
