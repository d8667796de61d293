package br.com.norlatia.satlib.device;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stands in for the SAT device at the far end of the USB cable (there is none here). The host
 * writes frames to its bulk OUT endpoint (six ASCII digits of length, then a command line) and
 * reads the framed reply from its bulk IN endpoint. The reply comes from the simulated SAT in the
 * native stand-in SAT_NORLATIA_SERIAL (stubs/native/sat/sat.c).
 */
public class SatUsbDevice {

    static {
        System.loadLibrary("SAT_NORLATIA_SERIAL");
    }

    private static native byte[] responder(byte[] comando);

    private byte[] entrada = new byte[0];
    private byte[] saida = new byte[0];

    /**
     * Bulk OUT: takes the bytes and answers every frame they complete.
     */
    public synchronized int receber(byte[] dados, int tamanho) {
        entrada = juntar(entrada, Arrays.copyOf(dados, tamanho));
        int n;
        while (entrada.length >= 6
                && entrada.length >= 6 + (n = Integer.parseInt(new String(entrada, 0, 6, StandardCharsets.US_ASCII)))) {
            byte[] resposta = responder(Arrays.copyOfRange(entrada, 6, 6 + n));
            saida = juntar(saida, juntar(String.format("%06d", resposta.length).getBytes(StandardCharsets.US_ASCII), resposta));
            entrada = Arrays.copyOfRange(entrada, 6 + n, entrada.length);
        }
        notifyAll();
        return tamanho;
    }

    /**
     * Bulk IN: up to tamanho bytes of the pending reply, waiting up to timeout ms (0: no limit);
     * -1 when nothing came, as a USB timeout.
     */
    public synchronized int enviar(byte[] destino, int tamanho, int timeout) throws InterruptedException {
        long fim = System.currentTimeMillis() + timeout;
        while (saida.length == 0) {
            long falta = fim - System.currentTimeMillis();
            if (timeout > 0 && falta <= 0) {
                return -1;
            }
            wait(timeout > 0 ? falta : 0);
        }
        int k = Math.min(tamanho, saida.length);
        System.arraycopy(saida, 0, destino, 0, k);
        saida = Arrays.copyOfRange(saida, k, saida.length);
        return k;
    }

    private static byte[] juntar(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
