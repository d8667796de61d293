/*
 * Drives the pin-pad protocol commands against PinpadStandIn, either directly with a command's
 * send on a Connection or through a ConnectionThread that returns Promises. The Connection made by
 * over wraps the pad's host streams and records each byte into the sent or received list, so tests
 * can check framing such as DC2 in secure packets and NAK retries. settle turns a Promise into a
 * blocking result with a 30-second limit. tearDown settles the close of any started thread before
 * it shuts down the notifier and the pad, so the thread is not left reading from closed streams.
 */
package br.com.alvonia.gpinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import br.com.alvonia.gpinpad.Response.Status;

/** The pin-pad protocol jobs against the stand-in pin-pad. */
public class PinpadProtocolTest {

    /**
     * A limit for each whole test, on top of the 30-second waits in settle.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PinpadStandIn pad = new PinpadStandIn();
    /**
     * Synchronized because bytes can be recorded from a ConnectionThread while the test thread
     * reads or clears the lists.
     */
    private final List<Integer> sent = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> received = Collections.synchronizedList(new ArrayList<>());
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh pad and connection.
     */
    private final Connection con = over(pad.hostInput(), pad.hostOutput());
    private final ExecutorService notifier = Executors.newSingleThreadExecutor();
    private ConnectionThread thread;

    @After
    public void tearDown() throws Exception {
        if (thread != null)
            settle(thread.close());
        notifier.shutdownNow();
        pad.close();
    }

    private Connection over(InputStream in, OutputStream out) {
        // Masking with 0xFF stores unsigned values from 0 to 255, so they compare directly with
        // ABECS_DC2 and ABECS_NAK.
        return new Connection((b, fromDevice) -> (fromDevice ? received : sent).add(b & 0xFF)) {
            // close only sets this flag and leaves the streams open; the pad itself is closed in
            // tearDown.
            boolean closed;

            @Override
            protected InputStream getInputStream() {
                return in;
            }

            @Override
            protected OutputStream getOutputStream() {
                return out;
            }

            @Override
            public boolean isClosed() {
                return closed;
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    private ConnectionThread startThread() {
        // The thread uses the shared con, so tests can still inspect its lock and security state.
        thread = new ConnectionThread(notifier) {
            @Override
            protected Connection getConnectionInstance() {
                return con;
            }
        };
        thread.start();
        return thread;
    }

    private static Object settle(Promise promise) throws Exception {
        CompletableFuture<Object> f = new CompletableFuture<>();
        // The rejection reason, which may be null, is wrapped in Rejected so a test can read it
        // from the ExecutionException cause.
        promise.then(v -> f.complete(v), r -> f.completeExceptionally(new Rejected(r)));
        return f.get(30, TimeUnit.SECONDS);
    }

    private static final class Rejected extends Exception {
        final Object reason;

        Rejected(Object reason) {
            this.reason = reason;
        }
    }

    private static Response finalResponse(Command cmd, Connection con) throws IOException {
        Response r;
        // readResponse can return null, and notifications can come before the final reply, so the
        // loop skips both and spins until a real reply arrives.
        while ((r = cmd.readResponse(con)) == null || r.getId().equals(Response.NOTIFICATION_ID))
            ;
        return r;
    }

    @Test
    public void plainSessionOpensAndCloses() throws Exception {
        OPN.Response opn = new OPN(false).send(con);
        assertEquals(Status.OK, opn.getStatus());
        // OPN(false) opens the session without security.
        assertFalse(opn.wasSecured());
        assertFalse(con.isSecure());

        assertEquals(Status.OK, new CLO("ATE LOGO").send(con).getStatus());
        assertEquals("ATE LOGO", pad.getDisplay());
    }

    @Test
    public void secureSessionEncryptsEveryPacketUntilClosed() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        // Passing an RSA key pair makes OPN set up a secure session.
        OPN.Response opn = new OPN(rsa.generateKeyPair()).send(con);
        assertTrue(opn.wasSecured());
        assertTrue(con.isSecure());

        // Cleared so the indices below count only this command's bytes.
        sent.clear();
        received.clear();
        assertEquals(Status.OK, new DSP("SESSAO SEGURA").send(con).getStatus());
        assertEquals("SESSAO SEGURA", pad.getDisplay());
        // While the session is secure, the packet's second byte is DC2; after CLO the same DSP
        // carries its plain 'D' there instead.
        assertEquals(Connection.ABECS_DC2, (int) sent.get(1));
        assertEquals(Connection.ABECS_DC2, (int) received.get(2)); // after ACK and SYN

        new CLO("FIM").send(con);
        assertFalse(con.isSecure());
        sent.clear();
        assertEquals(Status.OK, new DSP("ABERTO").send(con).getStatus());
        assertEquals('D', (int) sent.get(1));
    }

    @Test
    public void deviceInfoIsRead() throws Exception {
        GIN.Response gin = new GIN(0).send(con);
        assertEquals(PinpadStandIn.MANUFACTURER, gin.getMNAME());
        assertEquals(PinpadStandIn.MODEL, gin.getMODEL());
        assertEquals(PinpadStandIn.SERIAL, gin.getSERNUM());
    }

    @Test
    public void keyPromptNotifiesThenAnswersThroughConnectionThread() throws Exception {
        ConnectionThread ct = startThread();
        settle(ct.sendCommand(new DSP("APERTE F1")));
        List<Response> seen = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch notified = new CountDownLatch(1);
        // The adapter sees every response, including notifications; the latch opens on the first
        // notification.
        Promise key = ct.sendCommand(new GKY(), new ConnectionThread.CommandAdapter() {
            @Override
            public void onResponseRead(ConnectionThread sender, Response response) {
                seen.add(response);
                if (response instanceof Response.Notification)
                    notified.countDown();
            }
        });

        // The prompt shown by the earlier DSP arrives as a notification before any key is pressed.
        assertTrue(notified.await(20, TimeUnit.SECONDS));
        assertEquals("APERTE F1", ((Response.Notification) seen.get(0)).getMessage());
        // Key code 4 is what makes GKY finish with Status.F1.
        pad.pressKey(4);
        assertEquals(Status.F1, ((Response) settle(key)).getStatus());
        // The connection must not stay locked once the command has ended.
        assertFalse(con.isLocked());
    }

    @Test
    public void swipedCardIsReadMasked() throws Exception {
        // setPanMask(6, 4) keeps the first six and last four PAN digits, so 4761739001010119
        // becomes 476173******0119.
        CEX cex = new CEX("010000").setTimeout(30).setPanMask(6, 4);
        // send gives null here because CEX waits for a card event; the reply is read afterwards
        // with finalResponse.
        assertNull(cex.send(con));
        pad.swipeCard("B4761739001010119^TESTE/CARTAO^25121010000000000000",
                "4761739001010119=25121010000000000000");

        // As asserted below, both tracks come back cut after 2512101, and the rest of the data is
        // dropped.
        CEX.Response r = (CEX.Response) finalResponse(cex, con);
        assertEquals(PP_EVENT.Type.MAGSTRIPE, r.getEvent());
        assertEquals("B476173******0119^TESTE/CARTAO^2512101", r.getTrk1Inc());
        assertEquals("476173******0119=2512101", r.getTrk2Inc());
        assertFalse(con.isLocked());
    }

    @Test
    public void bufferIsEncryptedUnderTheWorkingKey() throws Exception {
        byte[] master = Utils.Hex.fromHex("0123456789ABCDEFFEDCBA9876543210");
        byte[] working = Utils.Hex.fromHex("1111111111111111AAAAAAAAAAAAAAAA");
        byte[] iv = Utils.Hex.fromHex("0102030405060708");
        byte[] data = "DADOS DO CARTAO!".getBytes("US-ASCII");
        // The pad holds the master key at index 3; getWkEnc gives the working key encrypted under
        // it.
        pad.setDataKey(3, master);

        EBX ebx = new EBX(data, SPE_MTHDDAT.Method.MK_WK_TDES_DAT_CBC, 3)
                .setWkEnc(SPE_WKENC.getWkEnc(working, master)).setIV(iv);
        EBX.Response r = ebx.send(con);

        assertEquals(Status.OK, r.getStatus());
        // The expected result is computed locally as TDES CBC under the plain working key with the
        // same IV.
        assertArrayEquals(new Utils.DESede.Key(working).encryptCBC(data, iv), r.getData());
    }

    @Test
    public void replyWithErrorStatusCarriesNoData() throws Exception {
        // No key was set at index 7, so the pad answers ERRKEY and the reply has no data.
        EBX.Response r = new EBX(new byte[8], SPE_MTHDDAT.Method.MK_WK_DES_DAT_ECB, 7)
                .setWkEnc(new byte[8]).send(con);
        assertEquals(Status.ERRKEY, r.getStatus());
        assertNull(r.getData());
    }

    @Test
    public void encryptedPanAndKsnParametersParseUnderTheirIds() {
        // The total length is 40: three parameters, each with a two-byte id and a two-byte length
        // (12 bytes), plus values of 8, 10 and 10 bytes.
        AbecsBuffer b = new AbecsBuffer().writeN(3, 3 * 4 + 8 + 10 + 10);
        b.writeX(2, 0x804A).writeX(2, 8).writeB(new byte[8]);
        b.writeX(2, 0x804B).writeX(2, 10).writeB(new byte[10]);
        b.writeX(2, 0x804C).writeX(2, 10).writeB(new byte[10]);
        Map<Integer, List<Parameter>> p = Parameter.readParameters(b, false, false);
        assertTrue(p.get(0x804A).get(0) instanceof PP_ENCPAN);
        assertTrue(p.get(0x804B).get(0) instanceof PP_ENCPANKSN);
        assertTrue(p.get(0x804C).get(0) instanceof PP_KSN);
    }

    @Test
    public void tablesLoadAndReportTheirVersion() throws Exception {
        // TLI starts a load for table 1 with its version, TLR sends a record and TLE ends the
        // load; GTS then reports the stored version.
        assertEquals(Status.OK, new TLI(1, "0000000123").send(con).getStatus());
        assertEquals(Status.OK, new TLR("022" + "1" + "01" + "01" + "A0000000041010").send(con).getStatus());
        assertEquals(Status.OK, new TLE().send(con).getStatus());

        assertEquals("0000000123", new GTS(1).send(con).getTabVer());
    }

    @Test
    public void loadedFileIsListed() throws Exception {
        File logo = tmp.newFile("logo.png");
        byte[] content = new byte[3000];
        for (int i = 0; i < content.length; i++)
            content[i] = (byte) (i * 7);
        Files.write(logo.toPath(), content);

        // sendFile loads the file through MLI; the last reply is MLE.
        Response end = MLI.sendFile(con, logo, "LOGO");
        assertEquals("MLE", end.getId());
        assertEquals(Status.OK, end.getStatus());

        assertEquals(Collections.singleton("LOGO"), new LMF().send(con).getFileSet());
    }

    @Test
    public void cancelEndsABlockedCommand() throws Exception {
        ConnectionThread ct = startThread();
        // With no card event, CEX stays blocked until CAN ends it.
        Promise card = ct.sendCommand(new CEX("010000"));
        settle(ct.sendCAN());
        try {
            settle(card);
            fail("a cancelled command must not resolve");
        } catch (ExecutionException e) {
            // A cancelled command is rejected with a null reason.
            assertNull(((Rejected) e.getCause()).reason);
        }
        assertFalse(con.isLocked());

        // This card event comes after the cancel and must not be taken for GIN's reply.
        pad.swipeCard(null, "4761739001010119=2512101");
        GIN.Response gin = (GIN.Response) settle(ct.sendCommand(new GIN(0)));
        assertEquals(PinpadStandIn.SERIAL, gin.getSERNUM());
    }

    @Test
    public void corruptedPacketsAreRefusedWithNakAndSentAgain() throws Exception {
        // Flips the low bit of the second byte written, which is inside the first packet; the pad
        // refuses it with NAK and the resent packet goes through unchanged.
        OutputStream flipFirstCommandByte = new FilterOutputStream(pad.hostOutput()) {
            int count;

            @Override
            public void write(int b) throws IOException {
                out.write(count++ == 1 ? b ^ 0x01 : b);
            }
        };
        // Flips the fourth byte read from the pad, so the host sends one NAK and the pad sends the
        // reply again.
        InputStream flipFirstReplyByte = new FilterInputStream(pad.hostInput()) {
            int count;

            @Override
            public int read() throws IOException {
                int b = in.read();
                return count++ == 3 ? b ^ 0x01 : b;
            }
        };
        Connection noisy = over(flipFirstReplyByte, flipFirstCommandByte);

        assertEquals(PinpadStandIn.SERIAL, new GIN(0).send(noisy).getSERNUM());
        // Exactly one NAK in each direction shows that each side retried only once.
        assertEquals(1, Collections.frequency(received, Connection.ABECS_NAK));
        assertEquals(1, Collections.frequency(sent, Connection.ABECS_NAK));
    }
}
