/*
 * Lists the serial port names, opens a SerialConnectionThread on the port of a SerialPinpadStandIn
 * and sends each command in turn, waiting for its reply before sending the next. It then closes
 * the thread and waits for that, and try-with-resources closes the pinpad last.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Lists the serial ports, then sends MF01, MF02, EX08, EX10 and QR01 to the pin-pad stand-in. */
public class LiteExample {

    public static void main(String[] args) throws Exception {
        System.out.println("Ports: " + Arrays.toString(SerialPortConnection.getPortNames()));
        try (SerialPinpadStandIn pinpad = new SerialPinpadStandIn()) {
            SerialConnectionThread thread = new SerialConnectionThread(Runnable::run, pinpad.getPortName());
            thread.start();
            Command[] commands = {
                new MF01(),
                new MF02(1, "0"),
                new EX08(new byte[] {'0', '1'}, 3, "1", "0", 4, "ABCD", "1", 5, "SIGNA"),
                new EX10("1", "0", "0", "010", "020", null, null, null, null, null),
                new QRC("001", "0", 5, "Falha".getBytes(), 1, "https://example.com/pix".getBytes()),
            };
            for (Command command : commands) {
                CompletableFuture<Object> reply = new CompletableFuture<>();
                // Both the success and the failure path complete the future, so an error value is
                // printed like a reply; get throws TimeoutException after 20 seconds.
                thread.sendCommand(command).then(reply::complete, reply::complete);
                System.out.println(command + " -> " + reply.get(20, TimeUnit.SECONDS));
            }
            CompletableFuture<Object> closed = new CompletableFuture<>();
            thread.close().then(closed::complete, closed::complete);
            closed.get(20, TimeUnit.SECONDS);
        }
    }
}
