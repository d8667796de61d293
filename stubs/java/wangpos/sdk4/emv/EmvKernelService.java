/*
 * The binder returned by onBind is the pool. Each code 1 query builds a fresh CapkRecord, while
 * codes 2 and 4 always give the same kernel and except-PAN binders. The kernel accepts a CA key
 * only when CapkRecord's flat-form parser reads it, and it stores copies of keys and applications.
 */
package wangpos.sdk4.emv;

// Stand-in for the EMV kernel service (a separate app on the terminal). Its binder pool hands out a
// new CA key record (code 1), the kernel (code 2) and the except-PAN list (code 4). The kernel keeps
// the CA keys and the applications it is given in capks, aids and aidsMC, so a run can read them back.

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.nio.ByteBuffer;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmvKernelService extends Service {

    public final List<byte[]> capks = new CopyOnWriteArrayList<>();
    public final List<byte[]> aids = new CopyOnWriteArrayList<>();
    // the MasterCard record given with an application, null when it came without one
    public final List<byte[]> aidsMC = new CopyOnWriteArrayList<>();

    private final IEmvCoreInterface.Stub kernel = new IEmvCoreInterface.Stub() {
        @Override
        public synchronized int addCAPK(byte[] capk) {
            if (new CapkRecord().parseByteArray(capk) != 0)
                return -1;
            capks.add(capk.clone());
            return 0;
        }

        @Override
        public synchronized int delAllCAPK() {
            capks.clear();
            return 0;
        }

        @Override
        public synchronized int addAID(byte[] aid) {
            return addAID_MC(aid, null);
        }

        @Override
        public synchronized int addAID_MC(byte[] aid, byte[] mc) {
            aids.add(aid.clone());
            aidsMC.add(mc == null ? null : mc.clone());
            return 0;
        }

        @Override
        public synchronized int delAllAID() {
            aids.clear();
            aidsMC.clear();
            return 0;
        }
    };

    private final IExceptPANInterface.Stub exceptPAN = new IExceptPANInterface.Stub() {
    };

    private final IBinderPool.Stub pool = new IBinderPool.Stub() {
        @Override
        public IBinder queryBinder(int binderCode) {
            switch (binderCode) {
                case 1:
                    return new CapkRecord();
                case 2:
                    return kernel;
                case 4:
                    return exceptPAN;
                default:
                    return null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return pool;
    }

    /**
     * One CA public key. Flat form, 284 bytes: RID 5, key index 1, hash algorithm 1, key algorithm 1,
     * modulus length 1 + modulus 248, exponent length 1 + exponent 3, expiry date 3, checksum 20;
     * fixed fields shorter than their slot are zero-padded on the right.
     */
    public static class CapkRecord extends ICAPKInterface.Stub {
        private static final int RID = 0, KEY_ID = 1, HASH = 2, ARITH = 3, MODUL = 4, EXPONENT = 5,
                EXP_DATE = 6, CHECKSUM = 7, SIZE = 284;
        private static final int[] SLOTS = {5, 1, 1, 1, 248, 3, 3, 20};
        private static final String[] NAMES = {"RID", "KeyID", "HashInd", "ArithInd", "Modul",
                "Exponent", "ExpDate", "CheckSum"};
        private static final HexFormat HEX = HexFormat.of().withUpperCase();

        private final byte[][] fields = new byte[SLOTS.length][0];

        private int set(int field, String hex) {
            byte[] value = HEX.parseHex(hex);
            if (value.length > SLOTS[field])
                return -1;
            fields[field] = value;
            return 0;
        }

        private static boolean counted(int field) {
            return field == MODUL || field == EXPONENT;
        }

        @Override public String getArithInd() { return HEX.formatHex(fields[ARITH]); }
        @Override public String getCheckSum() { return HEX.formatHex(fields[CHECKSUM]); }
        @Override public String getExpDate() { return HEX.formatHex(fields[EXP_DATE]); }
        @Override public String getExponent() { return HEX.formatHex(fields[EXPONENT]); }
        @Override public int getExponentLen() { return fields[EXPONENT].length; }
        @Override public String getHashInd() { return HEX.formatHex(fields[HASH]); }
        @Override public String getKeyID() { return HEX.formatHex(fields[KEY_ID]); }
        @Override public String getModul() { return HEX.formatHex(fields[MODUL]); }
        @Override public int getModulLen() { return fields[MODUL].length; }
        @Override public String getRID() { return HEX.formatHex(fields[RID]); }

        @Override public int setArithInd(String value) { return set(ARITH, value); }
        @Override public int setCheckSum(String checkSum) { return set(CHECKSUM, checkSum); }
        @Override public int setExpDate(String expDate) { return set(EXP_DATE, expDate); }
        @Override public int setExponent(String value) { return set(EXPONENT, value); }
        @Override public int setHashInd(String value) { return set(HASH, value); }
        @Override public int setKeyID(String value) { return set(KEY_ID, value); }
        @Override public int setModul(String value) { return set(MODUL, value); }
        @Override public int setRID(String value) { return set(RID, value); }

        @Override
        public int parseByteArray(byte[] data) {
            if (data == null || data.length != SIZE)
                return -1;
            ByteBuffer in = ByteBuffer.wrap(data);
            byte[][] parsed = new byte[SLOTS.length][];
            for (int i = 0; i < SLOTS.length; i++) {
                int length = counted(i) ? in.get() & 0xFF : SLOTS[i];
                if (length > SLOTS[i])
                    return -1;
                parsed[i] = new byte[length];
                in.get(parsed[i]);
                in.position(in.position() + SLOTS[i] - length);
            }
            System.arraycopy(parsed, 0, fields, 0, SLOTS.length);
            return 0;
        }

        @Override
        public byte[] toByteArray() {
            ByteBuffer out = ByteBuffer.allocate(SIZE);
            for (int i = 0; i < SLOTS.length; i++) {
                if (counted(i))
                    out.put((byte) fields[i].length);
                out.put(fields[i]);
                out.position(out.position() + SLOTS[i] - fields[i].length);
            }
            return out.array();
        }

        @Override
        public String print() {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < SLOTS.length; i++)
                text.append(NAMES[i]).append('=').append(HEX.formatHex(fields[i])).append('\n');
            return text.toString();
        }
    }
}
