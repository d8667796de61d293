/*
 * Tests the lite serial transport over a pseudo-terminal pair. Opening must send CAN and wait for
 * EOT, frames are checked by an XOR byte and refused with NAK, and commands sent through
 * SerialConnectionThread get replies from SerialPinpadStandIn. Pair runs socat to link two pty
 * ends and lets the test act as the device on one of them. readPacket runs a blocking read on its
 * own thread, so the test can feed bytes meanwhile. await blocks on a Promise for up to 20 seconds
 * and fails with an AssertionError if it is rejected.
 */
package br.com.alvonia.gpinpad.api.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import jssc.SerialPort;

public class SerialLiteTest {

    /**
     * ASCII control codes used for framing.
     */
    private static final int STX = 2, ETX = 3, EOT = 4, NAK = 21, CAN = 24;

    @Test(timeout = 30000)
    public void openSendsCanUntilEot() throws Exception {
        try (Pair pair = new Pair()) {
            try {
                // When the device never answers, the constructor sends CAN three times, as read
                // below, and then fails with "EOT not received".
                new SerialPortConnection(pair.host());
                fail("opened without EOT");
            } catch (IOException e) {
                assertEquals("EOT not received", e.getMessage());
            }
            assertArrayEquals(new byte[] {CAN, CAN, CAN}, pair.device.readBytes(3, 1000));

            // Runs on its own thread because the constructor blocks until the EOT arrives; one CAN
            // answered by EOT is enough to open.
            CompletableFuture<byte[]> can = CompletableFuture.supplyAsync(() -> pair.answer(1, EOT));
            new SerialPortConnection(pair.host()).close();
            assertArrayEquals(new byte[] {CAN}, can.get(5, TimeUnit.SECONDS));
        }
    }

    @Test(timeout = 30000)
    public void badOrCutFramesAreAnsweredWithNak() throws Exception {
        try (Pair pair = new Pair()) {
            CompletableFuture.runAsync(() -> pair.answer(1, EOT));
            SerialPortConnection connection = new SerialPortConnection(pair.host());

            CompletableFuture<AbecsBuffer> read = readPacket(connection);
            // A wrong check byte is refused with NAK.
            pair.device.writeBytes(frame("MF010", 0x55));
            assertArrayEquals(new byte[] {NAK}, pair.device.readBytes(1, 5000));
            // A frame cut off before ETX and its check byte is refused as well.
            pair.device.writeBytes(new byte[] {STX, 'M', 'F', '0', '1'});
            assertArrayEquals(new byte[] {NAK}, pair.device.readBytes(1, 5000));
            pair.device.writeBytes(frame("MF010", 0));
            // The valid frame is accepted, and its buffer reads as "010".
            assertEquals("010", read.get(5, TimeUnit.SECONDS).toString());

            read = readPacket(connection);
            // After a third refused frame in a row the read gives up with an IOException instead
            // of waiting for more.
            for (int k = 0; k < 3; ++k) {
                pair.device.writeBytes(frame("MF010", 1));
                assertArrayEquals(new byte[] {NAK}, pair.device.readBytes(1, 5000));
            }
            try {
                read.get(5, TimeUnit.SECONDS);
                fail("a rejected packet was returned");
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof IOException);
            }
            connection.close();
        }
    }

    @Test(timeout = 60000)
    public void commandsGetTheirReplies() throws Exception {
        assertEquals("[MF01] { MF01_MSG: \"MF01\" }", new MF01().toString());
        assertEquals("[MF02] { MF02_MSG: \"MF0200070\" }", new MF02(7, "0").toString());
        try (SerialPinpadStandIn pinpad = new SerialPinpadStandIn()) {
            // Runnable::run runs listener callbacks on the calling thread rather than on a
            // separate executor.
            SerialConnectionThread thread = new SerialConnectionThread(Runnable::run, pinpad.getPortName());
            thread.start();
            for (Command command : new Command[] {new MF01(), new MF02(1, "0"),
                    new EX08(new byte[] {'0', '1'}, 3, "1", "0", 4, "ABCD", "1", 5, "SIGNA"),
                    new EX10("0", "1", "1", "010", "020", "1", "BR", "AB", "03", "1"),
                    new QRC("001", "0", 5, "Falha".getBytes(), 1, "pix".getBytes())}) {
                Response response = (Response) await(thread.sendCommand(command));
                // The reply id must begin with the command id minus its first two characters.
                assertEquals(command.getId().substring(2), response.getId().substring(0, 2));
                assertNotNull(response.getStatus());
            }
            await(thread.close());
            // The join has a limit so a thread that does not end cannot hang the test.
            thread.join(5000);
        }
    }

    @Test(timeout = 30000)
    public void closeReportsNoError() throws Exception {
        try (SerialPinpadStandIn pinpad = new SerialPinpadStandIn()) {
            SerialConnectionThread thread = new SerialConnectionThread(Runnable::run, pinpad.getPortName());
            List<Object> events = new ArrayList<>();
            thread.addListener(new ConnectionThread.Adapter() {
                @Override public void onClose(ConnectionThread connectionThread) { events.add("close"); }
                @Override public void onError(ConnectionThread connectionThread, Throwable cause) { events.add(cause); }
            });
            thread.start();
            // Closing resolves with the thread itself.
            assertEquals(thread, await(thread.close()));
            thread.join(5000);
            // Only onClose may fire; any error passed to onError would show up in this list.
            assertEquals(List.of("close"), events);
        }
    }

    private static Object await(Promise promise) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        promise.then(result::complete, reason -> result.completeExceptionally(new AssertionError(reason)));
        return result.get(20, TimeUnit.SECONDS);
    }

    private static CompletableFuture<AbecsBuffer> readPacket(Connection connection) {
        CompletableFuture<AbecsBuffer> result = new CompletableFuture<>();
        new Thread(() -> {
            try {
                result.complete(connection.readPacket());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        }).start();
        return result;
    }

    /** STX, data, ETX and the XOR check byte, spoiled by xor when it is not 0. */
    private static byte[] frame(String data, int xor) {
        // The trailing space only reserves room for the check byte; ISO-8859-1 gives one byte per
        // character.
        byte[] bytes = ("\2" + data + "\3 ").getBytes(StandardCharsets.ISO_8859_1);
        int cks = 0;
        for (int k = 0; k < bytes.length - 1; ++k) {
            cks ^= bytes[k];
        }
        // The check is the XOR of STX, the data and ETX; a nonzero xor corrupts it on purpose.
        bytes[bytes.length - 1] = (byte) (cks ^ xor);
        return bytes;
    }

    /** A pseudo-terminal pair made with socat; the test drives the device's end itself. */
    private static final class Pair implements AutoCloseable {
        final Path dir = Files.createTempDirectory("pty");
        /**
         * Raw mode with echo off passes bytes through unchanged and never echoes them back.
         */
        final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("host"),
                "pty,raw,echo=0,link=" + dir.resolve("device")).start();
        final SerialPort device;

        Pair() throws Exception {
            // socat creates the links after it starts, so the constructor polls every 20 ms until
            // both exist.
            while (!Files.exists(dir.resolve("host")) || !Files.exists(dir.resolve("device"))) {
                Thread.sleep(20);
            }
            device = new SerialPort(dir.resolve("device").toString());
            device.openPort();
        }

        String host() {
            return dir.resolve("host").toString();
        }

        /** Reads count bytes, then answers with reply. */
        byte[] answer(int count, int reply) {
            try {
                // Waits up to 5 seconds; a failure is rethrown unchecked so this can run inside
                // supplyAsync or runAsync.
                byte[] read = device.readBytes(count, 5000);
                device.writeInt(reply);
                return read;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void close() throws Exception {
            // The port is closed before socat is stopped; the links are deleted before the
            // directory, which must be empty to be removed.
            device.closePort();
            socat.destroy();
            socat.waitFor(5, TimeUnit.SECONDS);
            Files.deleteIfExists(dir.resolve("host"));
            Files.deleteIfExists(dir.resolve("device"));
            Files.deleteIfExists(dir);
        }
    }
}
