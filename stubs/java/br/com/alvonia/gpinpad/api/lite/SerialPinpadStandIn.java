/*
 * Stand-in for the pin-pad on the serial port that this package talks to. It makes a
 * pseudo-terminal pair with socat, hands one end to the caller (getPortName()) and serves on the
 * other: a frame is STX, the data, ETX and a check byte (the XOR of STX, the data and ETX); a good
 * frame is answered with ACK and then a reply frame, a bad check byte with NAK; a NAK from the host
 * repeats the last reply; CAN is answered with EOT and drops a partial frame. A command is answered
 * with its 4-character id and a status code worked out from what it carries. Written from the
 * callers here.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortTimeoutException;

public final class SerialPinpadStandIn implements AutoCloseable {

    private static final int STX = 2, ETX = 3, EOT = 4, ACK = 6, NAK = 21, CAN = 24;
    private static final Pattern MF02 = Pattern.compile("(\\d{4}).", Pattern.DOTALL);
    private static final Pattern EX08 = Pattern.compile("\\d{3}..(\\d{3})", Pattern.DOTALL);
    private static final Pattern EX10 = Pattern.compile("(.)(.)(.)\\d{6}", Pattern.DOTALL);
    private static final Pattern QR01 = Pattern.compile("\\d{3}\\d(\\d{2})\\d{4}", Pattern.DOTALL);

    private final Path dir;
    private final Process socat;
    private final SerialPort port;
    private final Thread thread;
    private volatile boolean running = true;
    private byte[] lastReply;
    /** Next MF02 packet number of the file load opened by MF01; 0 when none is open. */
    private int nextPacket;

    public SerialPinpadStandIn() throws IOException {
        dir = Files.createTempDirectory("pinpad");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("host"),
                "pty,raw,echo=0,link=" + dir.resolve("pinpad")).redirectErrorStream(true).start();
        try {
            for (int k = 0; !Files.exists(dir.resolve("host")) || !Files.exists(dir.resolve("pinpad")); ++k) {
                if (k == 250 || !socat.isAlive()) {
                    throw new IOException("socat made no pseudo-terminal pair");
                }
                Thread.sleep(20);
            }
            port = new SerialPort(dir.resolve("pinpad").toString());
            port.openPort();
            port.setParams(19200, 8, 1, 0);
        } catch (InterruptedException | SerialPortException | IOException e) {
            close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        thread = new Thread(this::serve, "pinpad-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** The host's end of the pair, to open with {@link SerialPortConnection}. */
    public String getPortName() {
        return dir.resolve("host").toString();
    }

    private void serve() {
        try {
            while (running) {
                int b = read(200);
                if (b == CAN) {
                    port.writeInt(EOT);
                } else if (b == NAK && lastReply != null) {
                    port.writeBytes(lastReply);
                } else if (b == STX) {
                    readFrame();
                }
            }
        } catch (SerialPortException e) {
            // The pair is gone (closed, or socat ended with the host's end).
        }
    }

    private void readFrame() throws SerialPortException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int cks = STX;
        for (int b = read(2000); b != ETX; b = read(2000)) {
            if (b < 0) {
                return;
            }
            if (b == CAN) {
                port.writeInt(EOT);
                return;
            }
            data.write(b);
            cks ^= b;
        }
        if (read(2000) != (cks ^ ETX)) {
            port.writeInt(NAK);
            return;
        }
        port.writeInt(ACK);
        String text = new String(data.toByteArray(), StandardCharsets.ISO_8859_1);
        String id = text.length() < 4 ? text : text.substring(0, 4);
        byte[] reply = (id + answer(id, text.substring(id.length()))).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(STX);
        frame.write(reply, 0, reply.length);
        frame.write(ETX);
        cks = STX ^ ETX;
        for (byte r : reply) {
            cks ^= r & 0xFF;
        }
        frame.write(cks);
        lastReply = frame.toByteArray();
        port.writeBytes(lastReply);
    }

    /** The status code for a command: "0" done, "P" bad parameters, "S" unknown command. */
    private String answer(String id, String params) {
        switch (id) {
            case "MF01":
                // Opens a file load; its packets follow in MF02, numbered from 1.
                if (!params.isEmpty()) {
                    return "P";
                }
                nextPacket = 1;
                return "0";
            case "MF02": {
                Matcher m = MF02.matcher(params);
                if (nextPacket == 0 || !m.matches() || Integer.parseInt(m.group(1)) != nextPacket) {
                    return "P";
                }
                ++nextPacket;
                return "0";
            }
            case "EX08":
                // KY (raw), N3, TMK, DUKPT, N3 count of TWK, TWK, MAC, N3 length of SIGNATURE, SIGNATURE
                for (int k = 0; k < params.length(); ++k) {
                    Matcher m = EX08.matcher(params).region(k, params.length());
                    if (!m.lookingAt()) {
                        continue;
                    }
                    int sig = m.end() + Integer.parseInt(m.group(1)) + 1;
                    if (sig + 3 <= params.length() && params.substring(sig, sig + 3).matches("\\d{3}")
                            && params.length() == sig + 3 + Integer.parseInt(params.substring(sig, sig + 3))) {
                        return "0";
                    }
                }
                return "P";
            case "EX10": {
                // Options X, Y, Z (shown unless "0"), display position, then 16 bytes after X "2"
                // or 80 after X "0". The operator presses the first shown option's key, or
                // cancels when none is shown.
                Matcher m = EX10.matcher(params);
                if (!m.lookingAt() || params.length() != 9
                        + ("2".equals(m.group(1)) ? 16 : "0".equals(m.group(1)) ? 80 : 0)) {
                    return "P";
                }
                for (int k = 1; k <= 3; ++k) {
                    if (!"0".equals(m.group(k))) {
                        return "00" + k;
                    }
                }
                return "U";
            }
            case "QR01": {
                // Code, error code, N2 message length, command, the message, then the QR payload.
                Matcher m = QR01.matcher(params);
                if (!m.lookingAt()) {
                    return "P";
                }
                int payload = m.end() + Integer.parseInt(m.group(1));
                if (payload > params.length()) {
                    return "F";
                }
                return payload == params.length() ? "N" : "0";
            }
            default:
                return "S";
        }
    }

    private int read(int timeout) throws SerialPortException {
        try {
            return port.readBytes(1, timeout)[0] & 0xFF;
        } catch (SerialPortTimeoutException e) {
            return -1;
        }
    }

    @Override
    public void close() {
        running = false;
        try {
            if (thread != null) {
                thread.join(1000);
            }
            if (port != null && port.isOpened()) {
                port.closePort();
            }
        } catch (InterruptedException | SerialPortException e) {
            // Closing anyway
        }
        socat.destroy();
        dir.resolve("host").toFile().delete();
        dir.resolve("pinpad").toFile().delete();
        dir.toFile().delete();
    }
}
