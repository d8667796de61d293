package br.com.alvonia.gpinpad;

import java.io.InputStream;
import java.io.OutputStream;

/** Opens a secure session with the stand-in pin-pad, runs a few commands and prints the replies. */
public class PinpadExample {

    public static void main(String[] args) throws Exception {
        try (PinpadStandIn pad = new PinpadStandIn();
             Connection con = new Connection() {
                 @Override
                 protected InputStream getInputStream() {
                     return pad.hostInput();
                 }

                 @Override
                 protected OutputStream getOutputStream() {
                     return pad.hostOutput();
                 }

                 @Override
                 public boolean isClosed() {
                     return false;
                 }

                 @Override
                 public void close() {
                 }
             }) {
            System.out.println(new OPN(true).send(con));
            System.out.println(new GIN(0).send(con));
            System.out.println(new DSP("PASSE O CARTAO").send(con));

            CEX cex = new CEX("010000").setTimeout(30);
            cex.send(con);
            pad.swipeCard(null, "4761739001010119=25121010000000000000");
            Response r;
            // readResponse returns null while no reply is complete; notification replies are
            // printed, and the loop keeps going until a reply with another id arrives.
            do {
                if ((r = cex.readResponse(con)) != null)
                    System.out.println(r);
            } while (r == null || r.getId().equals(Response.NOTIFICATION_ID));

            System.out.println(new CLO("OBRIGADO").send(con));
        }
    }
}
