/*
 * Each setter encodes its value into a slot of app or mc and replaces any earlier value there. A
 * null hex string or array empties the slot, and the TLV writers skip empty slots. So a field
 * appears in the output only while it is set.
 */
package sdk4.wangpos.libemvbinder;

// Stand-in for the EMV kernel library's application (AID) record. toByteArray gives the terminal's
// application record, toMCByteArray the MasterCard (PayPass) part; each is a run of one-byte-tag TLVs
// (tag = the field's number below, in tag order) holding the fields that were set. Hex strings
// go in as their bytes, amounts as 6-byte BCD (n12), numbers as 4 bytes big-endian.

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HexFormat;

public class EmvAppList {
    // application record fields
    private static final int AID = 1, COUNTRY_CODE = 2, TRANS_CURR_CODE = 3, MERCH_NAME = 4,
            TERM_TRANS_QUALI = 5, CL_FLOOR_LIMIT = 6, CL_TRANS_LIMIT = 7, CL_CVM_LIMIT = 8, SEL_FLAG = 9,
            FLOOR_LIMIT_CHECK = 10, CL_B_FLOOR_LIMIT_CHECK = 11, CL_B_AMOUNT0_CHECK = 12,
            CL_B_AMOUNT0_OPTION = 13, CL_B_CVM_LIMIT_CHECK = 14, CL_B_TRANS_LIMIT_CHECK = 15,
            TERM_INFO_ENABLE_FLAG = 16, EX_TERM_CAPAB = 17, VERSION = 18, RISK_MAN_DATA = 19, TDOL = 20,
            DDOL = 21, TAC_DEFAULT = 22, TAC_DENIAL = 23, TAC_ONLINE = 24, TERMINAL_TYPE = 25,
            TERM_CAPAB = 26, SECURITY_CAP = 27;
    // MasterCard record fields
    private static final int CARD_DATA_INPUT_CAP = 1, CVM_CAP = 2, CVM_CAP_NO_CVM = 3, UDOL = 4,
            UDOL_LEN = 5, KERNEL_CONFIG = 6, MAG_AVN = 7, MAG_CVM_CAP_WITH_CVM = 8,
            MAG_CVM_CAP_NO_CVM = 9, TXN_LMT_NO_ON_DEVICE_FLG = 10, TXN_LMT_NO_ON_DEVICE = 11,
            TXN_LMT_ON_DEVICE_FLG = 12, TXN_LMT_ON_DEVICE = 13, PPASS_TAC_DEFAULT = 14,
            PPASS_TAC_DENIAL = 15, PPASS_TAC_ONLINE = 16, TERM_F_LMT_FLG = 17, CLSS_TXN_LMT_FLG = 18,
            CVM_LMT_FLG = 19, CLSS_F_LMT_FLG = 20, MAG_SUPPORT_FLG = 21;

    private final byte[][] app = new byte[28][];
    private final byte[][] mc = new byte[22][];

    public EmvAppList(Context context) {
    }

    private static byte[] hex(String value) {
        return value == null ? null : HexFormat.of().parseHex(value);
    }

    private static byte[] amount(long value) {
        byte[] bcd = new byte[6];
        for (int i = bcd.length - 1; i >= 0; i--, value /= 100)
            bcd[i] = (byte) ((value / 10 % 10) << 4 | value % 10);
        return bcd;
    }

    private static byte[] number(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    private static byte[] tlvs(byte[][] fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int tag = 1; tag < fields.length; tag++) {
            if (fields[tag] == null)
                continue;
            out.write(tag);
            out.write(fields[tag].length);
            out.write(fields[tag], 0, fields[tag].length);
        }
        return out.toByteArray();
    }

    public byte[] toByteArray() {
        return tlvs(app);
    }

    public byte[] toMCByteArray() {
        return tlvs(mc);
    }

    public void setAID(String value) { app[AID] = hex(value); }
    public void setCountryCode(String value) { app[COUNTRY_CODE] = hex(value); }
    public void setTransCurrCode(String value) { app[TRANS_CURR_CODE] = hex(value); }
    public void setMerchName(String value) { app[MERCH_NAME] = hex(value); }
    public void setTermTransQuali(String value) { app[TERM_TRANS_QUALI] = hex(value); }
    public void setCL_FloorLimit(long value) { app[CL_FLOOR_LIMIT] = amount(value); }
    public void setCL_TransLimit(long value) { app[CL_TRANS_LIMIT] = amount(value); }
    public void setCL_CVMLimit(long value) { app[CL_CVM_LIMIT] = amount(value); }
    public void setSelFlag(String value) { app[SEL_FLAG] = hex(value); }
    public void setFloorLimitCheck(int value) { app[FLOOR_LIMIT_CHECK] = number(value); }
    public void setCL_bFloorLimitCheck(String value) { app[CL_B_FLOOR_LIMIT_CHECK] = hex(value); }
    public void setCL_bAmount0Check(String value) { app[CL_B_AMOUNT0_CHECK] = hex(value); }
    public void setCL_bAmount0Option(String value) { app[CL_B_AMOUNT0_OPTION] = hex(value); }
    public void setCL_bCVMLimitCheck(String value) { app[CL_B_CVM_LIMIT_CHECK] = hex(value); }
    public void setCL_bTransLimitCheck(String value) { app[CL_B_TRANS_LIMIT_CHECK] = hex(value); }
    public void setTermInfoEnableFlag(int value) { app[TERM_INFO_ENABLE_FLAG] = number(value); }
    public void setExTermCapab(String value) { app[EX_TERM_CAPAB] = hex(value); }
    public void setVersion(String value) { app[VERSION] = hex(value); }
    public void setRiskManData(String value) { app[RISK_MAN_DATA] = hex(value); }
    public void setTDOL(String value) { app[TDOL] = hex(value); }
    public void setDDOL(String value) { app[DDOL] = hex(value); }
    public void setTACDefault(String value) { app[TAC_DEFAULT] = hex(value); }
    public void setTACDenial(String value) { app[TAC_DENIAL] = hex(value); }
    public void setTACOnline(String value) { app[TAC_ONLINE] = hex(value); }
    public void setTerminalType(int value) { app[TERMINAL_TYPE] = number(value); }
    public void setTermCapab(int value) { app[TERM_CAPAB] = number(value); }
    public void setSecurityCap(byte[] value) { app[SECURITY_CAP] = value; }

    public void setUcCardDataInputCap(byte[] value) { mc[CARD_DATA_INPUT_CAP] = value; }
    public void setUcCVMCap(byte[] value) { mc[CVM_CAP] = value; }
    public void setUcCVMCapNoCVM(byte[] value) { mc[CVM_CAP_NO_CVM] = value; }
    public void setUDOL(byte[] value) { mc[UDOL] = value; }
    public void setUDOLLen(byte[] value) { mc[UDOL_LEN] = value; }
    public void setUcKernelConfig(byte[] value) { mc[KERNEL_CONFIG] = value; }
    public void setMagAvn(byte[] value) { mc[MAG_AVN] = value; }
    public void setUcMagStrCVMCapWithCVM(byte[] value) { mc[MAG_CVM_CAP_WITH_CVM] = value; }
    public void setUcMagStrCVMCapNoCVM(byte[] value) { mc[MAG_CVM_CAP_NO_CVM] = value; }
    public void setPPassRdClssTxnLmtNoONdeviceFlg(String value) { mc[TXN_LMT_NO_ON_DEVICE_FLG] = hex(value); }
    public void setRdClssTxnLmtNoONdevice(long value) { mc[TXN_LMT_NO_ON_DEVICE] = amount(value); }
    public void setPPassRdClssTxnLmtONdeviceFlg(String value) { mc[TXN_LMT_ON_DEVICE_FLG] = hex(value); }
    public void setRdClssTxnLmtONdevice(long value) { mc[TXN_LMT_ON_DEVICE] = amount(value); }
    public void setPPassTACDefault(String value) { mc[PPASS_TAC_DEFAULT] = hex(value); }
    public void setPPassTACDenial(String value) { mc[PPASS_TAC_DENIAL] = hex(value); }
    public void setPPassTACOnline(String value) { mc[PPASS_TAC_ONLINE] = hex(value); }
    public void setPPassTermFLmtFlg(String value) { mc[TERM_F_LMT_FLG] = hex(value); }
    public void setPPassRdClssTxnLmtFlg(String value) { mc[CLSS_TXN_LMT_FLG] = hex(value); }
    public void setPPassRdCVMLmtFlg(String value) { mc[CVM_LMT_FLG] = hex(value); }
    public void setPPassRdClssFLmtFlg(String value) { mc[CLSS_F_LMT_FLG] = hex(value); }
    public void setUcMagSupportFlg(byte[] value) { mc[MAG_SUPPORT_FLG] = value; }
}
