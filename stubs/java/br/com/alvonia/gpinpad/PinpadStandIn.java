/*
 * Stand-in for the pin-pad device at the other end of this package's protocol. It speaks the packet
 * framing that Connection implements (SYN ... ETB + CRC-16, DC3 escapes, ACK/NAK, CAN/EOT, the
 * AES session after a secure OPN) over a pair of in-memory streams, and answers each command from
 * what it is sent and from its own state: display, keyboard and card reader (driven by the caller
 * as the user), data master keys, table versions and flash files. Written from the callers here.
 */
package br.com.alvonia.gpinpad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PinpadStandIn implements AutoCloseable {

    private static final int SYN = 0x16, ETB = 0x17, ACK = 0x06, NAK = 0x15, CAN = 0x18, EOT = 0x04,
            DC2 = 0x12, DC3 = 0x13;
    // RSP_STAT codes
    private static final int OK = 0, ERRPKTSEC = 9, INVCALL = 10, INVPARM = 11, TIMEOUT = 12, MANDAT = 19,
            TABERR = 21, ERRKEY = 42, MFERR = 102;

    /**
     * GIN always answers with these fixed identity strings and fixed version fields, not with
     * anything read from a device.
     */
    public static final String MANUFACTURER = "STAND-IN", MODEL = "PP-1", SERIAL = "0000000001";

    private final Pipe toDevice = new Pipe(), toHost = new Pipe();
    private final BlockingQueue<Event> events = new LinkedBlockingQueue<>();
    private final Map<Integer, byte[]> dataKeys = new HashMap<>();
    private final Map<Integer, String> tableVersions = new HashMap<>();
    private final Map<String, byte[]> files = new TreeMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Thread reader = new Thread(this::readLoop, "pinpad-stand-in");
    private String display = "";
    private byte[] sessionKey;
    private byte[] lastPacket;
    private Thread waiter;
    private Integer loadAcq;
    private String loadVer;
    private String loadName;
    private int loadLen, loadCrc;
    private ByteArrayOutputStream loadData;

    public PinpadStandIn() {
        reader.setDaemon(true);
        reader.start();
    }

    /** Bytes from the pin-pad to the host. */
    public InputStream hostInput() {
        return toHost.in;
    }

    /** Bytes from the host to the pin-pad. */
    public OutputStream hostOutput() {
        return toDevice.out;
    }

    /** What the pin-pad shows. */
    public synchronized String getDisplay() {
        return display;
    }

    /** Injects a data master key (8 bytes DES, 16 bytes TDES) at an index. */
    public synchronized void setDataKey(int index, byte[] key) {
        dataKeys.put(index, key.clone());
    }

    /** The user presses a key; codes as PP_EVENT (00 enter, 04-07 F1-F4, 08 clear, 13 cancel). */
    public void pressKey(int code) {
        events.add(new Event(code, null, null));
    }

    /** The user swipes a magnetic card. */
    public void swipeCard(String track1, String track2) {
        events.add(new Event(-1, track1, track2));
    }

    @Override
    public void close() {
        toDevice.close();
        toHost.close();
        synchronized (this) {
            if (waiter != null)
                waiter.interrupt();
        }
    }

    // ---------------------------------------------------------------- framing

    private void readLoop() {
        try {
            InputStream in = toDevice.in;
            for (int b; (b = in.read()) != -1; ) {
                if (b == SYN)
                    receivePacket(in);
                else if (b == CAN)
                    cancel();
                else if (b == NAK)
                    resend();
            }
        } catch (IOException | RuntimeException e) {
            // stream closed: the device is off
        }
    }

    private void receivePacket(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != ETB; ) {
            if (b < 0)
                return;
            data.write(b == DC3 ? in.read() - 0x20 : b);
        }
        int crc = (in.read() << 8) | in.read();
        byte[] pkt = data.toByteArray();
        if (crc != crc16(pkt, true)) {
            writeRaw(NAK);
            return;
        }
        writeRaw(ACK);
        byte[] clear = pkt.length > 0 && pkt[0] == DC2 ? decrypt(pkt) : pkt;
        if (clear == null)
            reply("ERR", ERRPKTSEC, new byte[0]);
        else
            handle(new Req(clear));
    }

    private synchronized void writeRaw(int b) throws IOException {
        toHost.out.write(b);
    }

    private synchronized void resend() throws IOException {
        if (lastPacket != null)
            toHost.out.write(lastPacket);
    }

    private synchronized void reply(String id, int status, byte[] payload) throws IOException {
        ByteArrayOutputStream clear = new ByteArrayOutputStream();
        clear.write(String.format("%s%03d", id, status).getBytes(StandardCharsets.ISO_8859_1));
        clear.write(payload);
        byte[] pkt = sessionKey == null ? clear.toByteArray() : encrypt(clear.toByteArray());
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(SYN);
        for (byte v : pkt) {
            int c = v & 0xFF;
            if (c == DC3 || c == SYN || c == ETB) {
                f.write(DC3);
                c += 0x20;
            }
            f.write(c);
        }
        f.write(ETB);
        int crc = crc16(pkt, true);
        f.write(crc >> 8);
        f.write(crc);
        lastPacket = f.toByteArray();
        toHost.out.write(lastPacket);
    }

    /** CRC-16, polynomial 0x1021, initial value 0, over the data and (for packets) the closing ETB. */
    static int crc16(byte[] data, boolean etb) {
        int crc = 0;
        for (int i = 0; i < data.length + (etb ? 1 : 0); i++) {
            crc ^= (i < data.length ? data[i] & 0xFF : ETB) << 8;
            for (int k = 0; k < 8; k++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    /** DC2 + AES-CBC(zero IV) of DATALEN(2) DATACRC(2) DATA padded with zeros to the block size. */
    private byte[] encrypt(byte[] data) throws IOException {
        byte[] block = new byte[(data.length + 4 + 15) / 16 * 16];
        int crc = crc16(data, false);
        block[0] = (byte) (data.length >> 8);
        block[1] = (byte) data.length;
        block[2] = (byte) (crc >> 8);
        block[3] = (byte) crc;
        System.arraycopy(data, 0, block, 4, data.length);
        byte[] enc = aes(Cipher.ENCRYPT_MODE, block, 0);
        byte[] pkt = new byte[enc.length + 1];
        pkt[0] = DC2;
        System.arraycopy(enc, 0, pkt, 1, enc.length);
        return pkt;
    }

    /** @return the clear data, or null when the packet does not decrypt to a valid DATACRC */
    private synchronized byte[] decrypt(byte[] pkt) throws IOException {
        if (sessionKey == null || (pkt.length - 1) % 16 != 0)
            return null;
        byte[] block = aes(Cipher.DECRYPT_MODE, pkt, 1);
        int len = ((block[0] & 0xFF) << 8) | (block[1] & 0xFF);
        if (len > block.length - 4)
            return null;
        byte[] data = Arrays.copyOfRange(block, 4, 4 + len);
        int crc = ((block[2] & 0xFF) << 8) | (block[3] & 0xFF);
        return crc == crc16(data, false) ? data : null;
    }

    private byte[] aes(int mode, byte[] in, int off) throws IOException {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(mode, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(in, off, in.length - off);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- commands

    private void handle(Req r) throws IOException {
        String id = r.a(3);
        switch (id) {
            case "OPN": open(r); break;
            case "CLO":
                r.n(3);
                synchronized (this) {
                    display = r.a(32).trim();
                    reply(id, OK, new byte[0]);
                    sessionKey = null;
                }
                break;
            case "GIN":
                r.n(3);
                if (r.n(2) != 0)
                    reply(id, INVPARM, new byte[0]);
                else
                    reply(id, OK, ascii(String.format("100%-20s%-19s%s%-20s%-4s%-16s%-20s",
                            MANUFACTURER, MODEL, "N", "STAND-IN OS 1.0", "2.12", "1.0", SERIAL)));
                break;
            case "DSP":
                r.n(3);
                synchronized (this) {
                    // The display is only kept as a string, the first 32 characters with spaces
                    // trimmed, and nothing is drawn; getDisplay is the only way to see it.
                    display = r.a(32).trim();
                }
                reply(id, OK, new byte[0]);
                break;
            case "GKY": block(id, true, false, 0, 0, 0); break;
            case "CEX": {
                Map<Integer, byte[]> p = r.params();
                String opt = p.containsKey(0x06) ? str(p.get(0x06)) : "000000";
                byte[] mask = p.get(0x23);
                block(id, opt.charAt(0) != '0', opt.charAt(1) != '0', p.containsKey(0x0C) ? p.get(0x0C)[0] & 0xFF : 0,
                        mask == null ? 6 : Integer.parseInt(str(mask).substring(0, 2)),
                        mask == null ? 4 : Integer.parseInt(str(mask).substring(2, 4)));
                break;
            }
            case "EBX": encryptBuffer(r.params()); break;
            case "TLI":
                r.n(3);
                loadAcq = r.n(2);
                loadVer = r.a(10);
                reply(id, OK, new byte[0]);
                break;
            case "TLR": loadRecords(r); break;
            case "TLE":
                if (loadVer == null) {
                    reply(id, INVCALL, new byte[0]);
                } else {
                    tableVersions.put(loadAcq, loadVer);
                    loadVer = null;
                    reply(id, OK, new byte[0]);
                }
                break;
            case "GTS":
                r.n(3);
                reply(id, OK, ascii("010" + tableVersions.getOrDefault(r.n(2), "0000000000")));
                break;
            case "MLI": {
                Map<Integer, byte[]> p = r.params();
                if (!p.containsKey(0x1E) || !p.containsKey(0x1F)) {
                    reply(id, MANDAT, new byte[0]);
                    break;
                }
                byte[] info = p.get(0x1F);
                loadName = str(p.get(0x1E)).trim().toUpperCase();
                loadLen = new BigInteger(1, Arrays.copyOfRange(info, 0, 4)).intValue();
                loadCrc = ((info[4] & 0xFF) << 8) | (info[5] & 0xFF);
                loadData = new ByteArrayOutputStream();
                reply(id, OK, new byte[0]);
                break;
            }
            case "MLR":
                if (loadName == null) {
                    reply(id, INVCALL, new byte[0]);
                } else {
                    byte[] d = r.params().get(0x0F);
                    loadData.write(d == null ? new byte[0] : d);
                    reply(id, OK, new byte[0]);
                }
                break;
            case "MLE":
                if (loadName == null) {
                    reply(id, INVCALL, new byte[0]);
                } else {
                    byte[] d = loadData.toByteArray();
                    boolean good = d.length == loadLen && crc16(d, false) == loadCrc;
                    if (good)
                        files.put(loadName, d);
                    loadName = null;
                    reply(id, good ? OK : MFERR, new byte[0]);
                }
                break;
            case "LMF": {
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                for (String name : files.keySet())
                    param(p, 0x805E, ascii(String.format("%-8s", name)));
                reply(id, OK, p.size() == 0 ? new byte[0] : group(p.toByteArray()));
                break;
            }
            default:
                reply("ERR", INVCALL, new byte[0]);
        }
    }

    /** OPN: plain, or with the host's RSA public key, answered with a fresh AES key under it. */
    private void open(Req r) throws IOException {
        if (r.left() == 0) {
            synchronized (this) {
                sessionKey = null;
                reply("OPN", OK, new byte[0]);
            }
            return;
        }
        r.n(3);
        r.n(1);
        int modLen = r.n(3);
        BigInteger mod = new BigInteger(1, r.h(modLen));
        BigInteger exp = new BigInteger(1, r.h(r.n(1)));
        byte[] key = new byte[16];
        random.nextBytes(key);
        byte[] enc;
        try {
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(mod, exp));
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, pub);
            enc = c.doFinal(key);
        } catch (GeneralSecurityException e) {
            reply("OPN", INVPARM, new byte[0]);
            return;
        }
        synchronized (this) {
            reply("OPN", OK, ascii(String.format("%03d%03d%s", 3 + enc.length * 2, enc.length, hex(enc))));
            sessionKey = key;
        }
    }

    /** A blocking command: notifies what is displayed, then waits for the user (or CAN). */
    private synchronized void block(String id, boolean keys, boolean cards, int timeoutSec, int lead, int tail)
            throws IOException {
        String msg = display;
        reply("NTM", OK, ascii(String.format("%03d%s", msg.length(), msg)));
        waiter = new Thread(() -> {
            try {
                Event e;
                do {
                    e = timeoutSec > 0 ? events.poll(timeoutSec, TimeUnit.SECONDS) : events.take();
                } while (e != null && !(e.key >= 0 ? keys : cards));
                synchronized (this) {
                    if (waiter != Thread.currentThread())
                        return;
                    waiter = null;
                    if (e == null)
                        reply(id, TIMEOUT, new byte[0]);
                    else if (id.equals("GKY"))
                        reply(id, e.key, new byte[0]);
                    else if (e.key >= 0)
                        reply(id, OK, group(param(new ByteArrayOutputStream(), 0x8040,
                                ascii(String.format("%02d", e.key))).toByteArray()));
                    else {
                        ByteArrayOutputStream p = param(new ByteArrayOutputStream(), 0x8040, ascii("90"));
                        if (e.track1 != null)
                            param(p, 0x8041, ascii(mask(e.track1, '^', lead, tail)));
                        if (e.track2 != null)
                            param(p, 0x8042, ascii(mask(e.track2, '=', lead, tail)));
                        reply(id, OK, group(p.toByteArray()));
                    }
                }
            } catch (InterruptedException | IOException ex) {
                // cancelled or switched off
            }
        }, "pinpad-stand-in-" + id);
        waiter.setDaemon(true);
        waiter.start();
    }

    private void cancel() throws IOException {
        synchronized (this) {
            if (waiter != null)
                waiter.interrupt();
            waiter = null;
        }
        writeRaw(EOT);
    }

    /** EBX with an MK/WK method: the working key is decrypted under the data master key. */
    private void encryptBuffer(Map<Integer, byte[]> p) throws IOException {
        byte[] data = p.get(0x0F), method = p.get(0x03), idx = p.get(0x09);
        if (data == null || method == null || idx == null) {
            reply("EBX", MANDAT, new byte[0]);
            return;
        }
        int m = Integer.parseInt(str(method));
        byte[] mk;
        synchronized (this) {
            mk = dataKeys.get(Integer.parseInt(str(idx)));
        }
        int keyLen = m == 10 || m == 11 ? 8 : m == 16 || m == 17 ? 16 : 0;
        byte[] wk = p.get(0x0A);
        if (mk == null || keyLen == 0 || mk.length != keyLen || wk == null || wk.length != keyLen) {
            reply("EBX", ERRKEY, new byte[0]);
            return;
        }
        if (data.length % 8 != 0) {
            reply("EBX", INVPARM, new byte[0]);
            return;
        }
        byte[] iv = m == 11 || m == 17 ? p.getOrDefault(0x1D, new byte[8]) : null;
        try {
            byte[] out = des(Cipher.ENCRYPT_MODE, data, des(Cipher.DECRYPT_MODE, wk, mk, null), iv);
            reply("EBX", OK, group(param(new ByteArrayOutputStream(), 0x804E, out).toByteArray()));
        } catch (GeneralSecurityException e) {
            reply("EBX", ERRKEY, new byte[0]);
        }
    }

    private static byte[] des(int mode, byte[] in, byte[] key, byte[] iv) throws GeneralSecurityException {
        String alg = key.length == 8 ? "DES" : "DESede";
        byte[] k = key.length == 16 ? Arrays.copyOf(key, 24) : key;
        if (key.length == 16)
            System.arraycopy(key, 0, k, 16, 8);
        Cipher c = Cipher.getInstance(alg + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
        if (iv == null)
            c.init(mode, new SecretKeySpec(k, alg));
        else
            c.init(mode, new SecretKeySpec(k, alg), new IvParameterSpec(iv));
        return c.doFinal(in);
    }

    /** TLR: records of TAB_LEN(3) TAB_ID(1) TAB_ACQ(2) TAB_RECIDX(2) data, for the acquirer of TLI. */
    private void loadRecords(Req r) throws IOException {
        if (loadVer == null) {
            reply("TLR", INVCALL, new byte[0]);
            return;
        }
        r.n(3);
        for (int i = r.n(2); i > 0; i--) {
            int len = r.n(3);
            r.n(1);
            int acq = r.n(2);
            r.a(2);
            // The record data are read and dropped: only each record's acquirer is checked against
            // TLI, so TLE stores just the version and no table content is kept.
            r.b(len - 8);
            if (loadAcq != 0 && acq != loadAcq) {
                reply("TLR", TABERR, new byte[0]);
                return;
            }
        }
        reply("TLR", OK, new byte[0]);
    }

    /**
     * The track as reported before it is read in full: the PAN keeps its first lead and last tail
     * digits, and the discretionary data after the expiry date and service code is left out.
     */
    private static String mask(String track, char separator, int lead, int tail) {
        int start = track.startsWith("B") ? 1 : 0, end = track.indexOf(separator), last = track.lastIndexOf(separator);
        end = end < 0 ? track.length() : end;
        StringBuilder b = new StringBuilder(last < 0 ? track : track.substring(0, Math.min(track.length(), last + 8)));
        for (int i = start + lead; i < end - tail; i++)
            b.setCharAt(i, '*');
        return b.toString();
    }

    private static ByteArrayOutputStream param(ByteArrayOutputStream out, int id, byte[] data) {
        out.write(id >> 8);
        out.write(id);
        out.write(data.length >> 8);
        out.write(data.length);
        out.write(data, 0, data.length);
        return out;
    }

    /** A parameter group: its length in 3 digits, then the parameters. */
    private static byte[] group(byte[] params) {
        byte[] len = ascii(String.format("%03d", params.length));
        byte[] out = Arrays.copyOf(len, 3 + params.length);
        System.arraycopy(params, 0, out, 3, params.length);
        return out;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String str(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte v : b)
            s.append(String.format("%02X", v));
        return s.toString();
    }

    /** A received command being read field by field. */
    private static final class Req {
        private final byte[] d;
        private int pos;

        Req(byte[] d) {
            this.d = d;
        }

        int left() {
            return d.length - pos;
        }

        byte[] b(int n) {
            byte[] r = Arrays.copyOfRange(d, pos, pos + n);
            pos += n;
            return r;
        }

        String a(int n) {
            return str(b(n));
        }

        int n(int n) {
            return Integer.parseInt(a(n));
        }

        byte[] h(int bytes) {
            String s = a(bytes * 2);
            byte[] r = new byte[bytes];
            for (int i = 0; i < bytes; i++)
                r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
            return r;
        }

        /** Parameter groups; a repeated parameter (MLR sends several SPE_DATAIN) is joined. */
        Map<Integer, byte[]> params() {
            Map<Integer, byte[]> p = new LinkedHashMap<>();
            while (left() > 0) {
                int end = n(3) + pos;
                while (pos < end) {
                    int id = ((d[pos] & 0xFF) << 8) | (d[pos + 1] & 0xFF);
                    int len = ((d[pos + 2] & 0xFF) << 8) | (d[pos + 3] & 0xFF);
                    pos += 4;
                    byte[] v = b(len), old = p.get(id);
                    if (old != null) {
                        byte[] joined = Arrays.copyOf(old, old.length + len);
                        System.arraycopy(v, 0, joined, old.length, len);
                        v = joined;
                    }
                    p.put(id, v);
                }
            }
            return p;
        }
    }

    private static final class Event {
        final int key;
        final String track1, track2;

        Event(int key, String track1, String track2) {
            this.key = key;
            this.track1 = track1;
            this.track2 = track2;
        }
    }

    /** One direction of the link: a byte queue with a blocking reader. */
    private static final class Pipe {
        private final BlockingQueue<Integer> q = new LinkedBlockingQueue<>();
        private volatile boolean closed;

        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    Integer b;
                    while ((b = q.poll(50, TimeUnit.MILLISECONDS)) == null)
                        if (closed)
                            return -1;
                    return b;
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }

            @Override
            public int available() {
                return q.size();
            }

            @Override
            public void close() {
                Pipe.this.close();
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                if (closed)
                    throw new IOException("Link closed");
                q.add(b & 0xFF);
            }

            @Override
            public void close() {
                Pipe.this.close();
            }
        };

        void close() {
            closed = true;
        }
    }
}
