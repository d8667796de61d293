// Stand-in for the device's base service: a Binder answering the transactions of IBaseService's
// proxy. LAYOUTS gives, per transaction code, the result kind (i int, s String, v void) and then
// the arguments in the interface's parameter order (B byte, I int, F float, Z boolean, S String,
// A byte[], P Bitmap, M Map, L callback binder; o and n: capacity of an out byte[] or int[]).
// The service answers from what it is sent: each out byte[] gets the bytes of this call's arrays
// and strings (or, if it sent none, those of the last call that did), cut or zero-padded to its
// capacity; each out int[] gets the number of bytes sent, then the int arguments in order; an int
// result is the sum of the int arguments plus the bytes sent (a bitmap counts its pixel bytes, a
// map its entries); a String result is the last string sent. Callback binders are kept.
package gedi;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseServiceBinder extends Binder {
  static final String DESCRIPTOR = "wangpos.sdk4.base.IBaseService";

  private static final String[] LAYOUTS = {
      "1:i", "2:i", "3:iBIIonS", "4:iIAIon", "5:ion", "6:iII", "7:iIIIonS", "8:ion", "19:iIIIon", "22:in",
      "23:i", "24:iI", "25:i", "26:iSIIZZ", "27:iSIFFIIIZZZ", "28:iSIFFIIZZZ", "29:iPII", "30:iPIIII",
      "31:iSIZ", "32:iSIIII", "33:iS", "34:io", "35:iA", "36:ion", "37:io", "38:ion", "39:ion", "40:ion",
      "41:ion", "42:i", "43:iAI", "44:iIAI", "45:i", "46:iI", "47:iIIIII", "48:iISIIIIAIAL", "49:i", "50:iAI",
      "51:iAIon", "52:iAIon", "53:iIo", "54:iIISIIAIAIon", "55:iBIIIIAIAIon", "56:iSIAIAIon", "57:iSIIAIAIon",
      "60:iIIIAIAon", "61:iIon", "62:iIIAon", "63:iIIIIon", "64:iSIIAIAIon", "65:iIISIIAIAIon",
      "66:iISIIIIAIAL", "67:iBIIonIII", "68:iIIIIIAIAIon", "69:iIIIAIAIon", "70:iII", "71:ion",
      "72:iSSFIIIZZZ", "73:iSIFFFIIIZZZ", "74:i", "75:iIIon", "76:iAIIAon", "77:iIIIIIII", "78:iIIno",
      "79:iIon", "80:iIA", "81:iIII", "82:i", "83:i", "84:iSSII", "85:iSIII", "86:i", "87:iI", "88:iIIInon",
      "89:iAIon", "90:iIL", "91:iA", "92:iAI", "93:ion", "94:iIIon", "95:s", "96:iAon", "97:iIo",
      "98:iIIIAIAo", "99:ion", "100:iII", "101:iIIIA", "102:iIAon", "103:iIAon", "104:iIIon", "105:iIIIIon",
      "106:iIIIIAon", "107:iIIIAon", "108:iIIIAAon", "109:iIIIAAAAIon", "110:iIIIAAAon", "111:iIon",
      "112:iIIAon", "113:iAon", "115:vA", "116:s", "118:vS", "120:iIAIon", "121:iL", "122:i", "123:iI",
      "124:iI", "125:iI", "126:iI", "127:i", "128:iI", "129:io", "130:iIA", "131:ionon", "132:ionon", "133:s",
      "134:iAIon", "135:iIon", "136:i", "137:iSL", "138:i", "141:iM", "142:iSIIII", "143:iAI", "148:ion",
      "149:iIIIAIAIIInonono", "150:iIIAon", "151:iIIIIon", "152:s", "153:ion", "154:iBIIonS"
  };

  private static final Map<Integer, String> LAYOUT = new HashMap<>();

  static {
    for (String l : LAYOUTS) {
      int colon = l.indexOf(':');
      LAYOUT.put(Integer.parseInt(l.substring(0, colon)), l.substring(colon + 1));
    }
  }

  private final List<IBinder> callbacks = new ArrayList<>();
  private byte[] lastBytes = new byte[0];
  private String lastString;

  public synchronized List<IBinder> getCallbacks() {
    return new ArrayList<>(callbacks);
  }

  @Override
  protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
    String layout = LAYOUT.get(code);
    if (layout == null) {
      return false;
    }
    data.enforceInterface(DESCRIPTOR);
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    List<Integer> ints = new ArrayList<>();
    List<Character> outKinds = new ArrayList<>();
    List<Integer> outSizes = new ArrayList<>();
    long sum = 0;
    for (char c : layout.substring(1).toCharArray()) {
      switch (c) {
        case 'B': ints.add((int) data.readByte()); break;
        case 'I': case 'Z': ints.add(data.readInt()); break;
        case 'F': data.readFloat(); break;
        case 'S':
          String s = data.readString();
          if (s != null) {
            lastString = s;
            sent.writeBytes(s.getBytes(StandardCharsets.UTF_8));
          }
          break;
        case 'A':
          byte[] a = data.createByteArray();
          if (a != null) {
            sent.writeBytes(a);
          }
          break;
        case 'P':
          if (data.readInt() != 0) {
            sum += Bitmap.CREATOR.createFromParcel(data).getByteCount();
          }
          break;
        case 'M': sum += data.readHashMap(getClass().getClassLoader()).size(); break;
        case 'L':
          IBinder b = data.readStrongBinder();
          if (b != null) {
            callbacks.add(b);
          }
          break;
        default:
          outKinds.add(c);
          outSizes.add(data.readInt());
      }
    }
    for (int i : ints) {
      sum += i;
    }
    byte[] bytes = sent.toByteArray();
    sum += bytes.length;
    if (bytes.length > 0) {
      lastBytes = bytes;
    }
    reply.writeNoException();
    if (layout.charAt(0) == 'i') {
      reply.writeInt((int) sum);
    } else if (layout.charAt(0) == 's') {
      reply.writeString(lastString);
    }
    for (int i = 0; i < outKinds.size(); i++) {
      int size = outSizes.get(i);
      if (outKinds.get(i) == 'o') {
        reply.writeByteArray(size < 0 ? null : Arrays.copyOf(lastBytes, size));
      } else if (size < 0) {
        reply.writeIntArray(null);
      } else {
        int[] status = new int[size];
        for (int j = 0; j < size && j <= ints.size(); j++) {
          status[j] = j == 0 ? bytes.length : ints.get(j - 1);
        }
        reply.writeIntArray(status);
      }
    }
    return true;
  }
}
