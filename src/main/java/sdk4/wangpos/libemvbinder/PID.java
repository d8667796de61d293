/*
 * Holds one record of fourteen fixed-width byte fields and converts it to and from a flat 51-byte
 * array. mLengths gives each field's width in the order that both parseByteArray and toByteArray
 * use as they walk the fields with a running offset pStart. init sizes mDataArray to the sum of
 * those widths. The string getters and setters convert between each field and hex text, two digits
 * per byte, through bcd2String and string2BCD.
 */
package sdk4.wangpos.libemvbinder;

public class PID {
	
	/**
	 * Widths in bytes, summing to 51, so the offsets are running sums: mPaywaveTransLimit starts
	 * at 25, mPaywaveCVMLimit at 33, mPaywaveFloorLimit at 41, mTermQuali_byte2 at 49 and
	 * mCLNotAllowFlag at 50. Indices 0 to 13 are hard-coded in the constructor, parseByteArray,
	 * toByteArray and the limit setters, so a change here must be matched in all of them.
	 */
	public int[] mLengths = {17, 1, 1, 1, 1, 1, 1, 1, 1, 8, 8, 8, 1, 1};
	/**
	 * Output buffer of toByteArray, replaced by init on each call to that method.
	 */
	public byte[] mDataArray = null;
	
	public byte[] mProID = null;// 17
	public byte[] mProIDLen = null;//1
	public byte[] mEnableFlag = null;//1
	public byte[] mStatusCheckFlag = null;//1
	public byte[] mAmtZeroCheckFlag = null;//1
	public byte[] mAmtZeroCheckOption = null;//1
	public byte[] mRCTLCheckFlag = null;//1
	public byte[] mCVMlimitCheckFlag = null;//1
	public byte[] mFloorLimitCheckFlag = null;//1
	public byte[] mPaywaveTransLimit = null;//8
	public byte[] mPaywaveCVMLimit = null;//8
	public byte[] mPaywaveFloorLimit = null;//8
	public byte[] mTermQuali_byte2 = null;//1
	public byte[] mCLNotAllowFlag = null;//1

	public PID() {
		// Each field starts as an all-zero array of its slot width, so toByteArray on a new object
		// yields 51 zero bytes.
		mProID = new byte[mLengths[0]];// 17
		mProIDLen = new byte[mLengths[1]];//1
		mEnableFlag = new byte[mLengths[2]];//1
		mStatusCheckFlag = new byte[mLengths[3]];//1
		mAmtZeroCheckFlag = new byte[mLengths[4]];//1
		mAmtZeroCheckOption = new byte[mLengths[5]];//1
		mRCTLCheckFlag = new byte[mLengths[6]];//1
		mCVMlimitCheckFlag = new byte[mLengths[7]];//1
		mFloorLimitCheckFlag = new byte[mLengths[8]];//1
		mPaywaveTransLimit = new byte[mLengths[9]];//8
		mPaywaveCVMLimit = new byte[mLengths[10]];//8
		mPaywaveFloorLimit = new byte[mLengths[11]];//8
		mTermQuali_byte2 = new byte[mLengths[12]];//1
		mCLNotAllowFlag = new byte[mLengths[13]];//1
		
		init();
	}
	
    /**
     * 对象初始化
     */
	public void init() {
    	
		// For the current table this sums to 51; assigning a new array leaves any array already
		// returned by toByteArray untouched.
		int totalLen = 0;
		for (int i = 0; i < mLengths.length; i++) {
			totalLen += mLengths[i];
		}
		
		mDataArray = new byte[totalLen];
	}
	
    /**
     * 拼接数组,pStart从0开始
     * 
     * @param data 要拼接的字节数据
     * @param pStart 开始位置,从0开始
     * @return 0-成功
     */
	private int addByteArrayElement(byte[] data, int pStart) {
		// Copies data.length bytes rather than the slot width, so a field shorter than its slot
		// leaves the rest of that slot at the zeros init put there.
		for (int i = 0; i < data.length; i++) {
			mDataArray[pStart + i] = data[i];
		}
		return 0;
	}
	
    /**
     * 分解成对象
     * 
     * @param data 分解数据
     * @return 0-成功
     */
	public int parseByteArray(byte[] data) {
		// Needs at least 51 bytes; a shorter array throws ArrayIndexOutOfBoundsException in
		// parseByteArrayElement. Bytes past 51 are ignored, and each field is replaced by a new
		// array.
		int pStart = 0;
		mProID = parseByteArrayElement(data, pStart, mLengths[0]);
		pStart += mLengths[0];
		
		mProIDLen = parseByteArrayElement(data, pStart, mLengths[1]);
		pStart += mLengths[1];
		
		mEnableFlag = parseByteArrayElement(data, pStart, mLengths[2]);
		pStart += mLengths[2];
		
		mStatusCheckFlag = parseByteArrayElement(data, pStart, mLengths[3]);
		pStart += mLengths[3];
		
		mAmtZeroCheckFlag = parseByteArrayElement(data, pStart, mLengths[4]);
		pStart += mLengths[4];
		
		mAmtZeroCheckOption = parseByteArrayElement(data, pStart, mLengths[5]);
		pStart += mLengths[5];
		
		mRCTLCheckFlag = parseByteArrayElement(data, pStart, mLengths[6]);
		pStart += mLengths[6];
		
		mCVMlimitCheckFlag = parseByteArrayElement(data, pStart, mLengths[7]);
		pStart += mLengths[7];
		
		mFloorLimitCheckFlag = parseByteArrayElement(data, pStart, mLengths[8]);
		pStart += mLengths[8];
		
		mPaywaveTransLimit = parseByteArrayElement(data, pStart, mLengths[9]);
		pStart += mLengths[9];
		
		mPaywaveCVMLimit = parseByteArrayElement(data, pStart, mLengths[10]);
		pStart += mLengths[10];
		
		mPaywaveFloorLimit = parseByteArrayElement(data, pStart, mLengths[11]);
		pStart += mLengths[11];
		
		mTermQuali_byte2 = parseByteArrayElement(data, pStart, mLengths[12]);
		pStart += mLengths[12];
		
		mCLNotAllowFlag = parseByteArrayElement(data, pStart, mLengths[13]);
		
		return 0;
	}
	
    /**
     * 转换数据
     * 
     * @param pStart 开始位置,从0开始
     * @param length 转换字节长度
     * @return 转换后的字节
     */
	private byte[] parseByteArrayElement(byte[] data, int pStart, int length) {
		
		// Returns a copy, so later changes to data do not reach the parsed fields.
		byte[] ret = new byte[length];
		for (int j = 0; j < length; j++) {
			ret[j] = data[pStart + j];
		}

		return ret;
	}
	
    /**
     * 得到字节数组
     * 
     * @return 字节数组
     */
	public byte[] toByteArray() {
		
		// A fresh zeroed buffer is needed because addByteArrayElement only writes the bytes it
		// copies; reusing the old array would keep stale bytes in slots whose field got shorter.
		init();
		
		int pStart = 0;
		addByteArrayElement(mProID, pStart);// 17
		pStart += mLengths[0];
		
		addByteArrayElement(mProIDLen, pStart);//1
		pStart += mLengths[1];
		
		addByteArrayElement(mEnableFlag, pStart);//1
		pStart += mLengths[2];
		
		addByteArrayElement(mStatusCheckFlag, pStart);//1
		pStart += mLengths[3];
		
		addByteArrayElement(mAmtZeroCheckFlag, pStart);//1
		pStart += mLengths[4];
		
		addByteArrayElement(mAmtZeroCheckOption, pStart);//1
		pStart += mLengths[5];
		
		addByteArrayElement(mRCTLCheckFlag, pStart);//1
		pStart += mLengths[6];
		
		addByteArrayElement(mCVMlimitCheckFlag, pStart);//1
		pStart += mLengths[7];
		
		addByteArrayElement(mFloorLimitCheckFlag, pStart);//1
		pStart += mLengths[8];
		
		addByteArrayElement(mPaywaveTransLimit, pStart);//8
		pStart += mLengths[9];
		
		addByteArrayElement(mPaywaveCVMLimit, pStart);//8		
		pStart += mLengths[10];
		
		addByteArrayElement(mPaywaveFloorLimit, pStart);//8
		pStart += mLengths[11];
		
		addByteArrayElement(mTermQuali_byte2, pStart);//1
		pStart += mLengths[12];
		
		addByteArrayElement(mCLNotAllowFlag, pStart);//1
		
		// The caller gets the field itself; the next toByteArray allocates a new buffer instead of
		// changing this one.
		return mDataArray;
	}


	/**
	 * Each getter prints the field's current bytes as lowercase hex, two characters per byte; on a
	 * new object mProID gives 34 '0' characters and each one-byte field gives 2.
	 */
	public String getmProID() {return bcd2String(mProID, 0, mProID.length);}
	public String getmProIDLen() {return bcd2String(mProIDLen, 0, mProIDLen.length);}
	public String getmEnableFlag() {return bcd2String(mEnableFlag, 0, mEnableFlag.length);}
	public String getmStatusCheckFlag() {return bcd2String(mStatusCheckFlag, 0, mStatusCheckFlag.length);}
	public String getmAmtZeroCheckFlag() {return bcd2String(mAmtZeroCheckFlag, 0, mAmtZeroCheckFlag.length);}
	public String getmAmtZeroCheckOption() {return bcd2String(mAmtZeroCheckOption, 0, mAmtZeroCheckOption.length);}
	public String getmRCTLCheckFlag() {return bcd2String(mRCTLCheckFlag, 0, mRCTLCheckFlag.length);}
	public String getmCVMlimitCheckFlag() {return bcd2String(mCVMlimitCheckFlag, 0, mCVMlimitCheckFlag.length);}
	public String getmFloorLimitCheckFlag() {return bcd2String(mFloorLimitCheckFlag, 0, mFloorLimitCheckFlag.length);}
	public String getmPaywaveTransLimit() {return bcd2String(mPaywaveTransLimit, 0, mPaywaveTransLimit.length);}
	public String getmPaywaveCVMLimit() {return bcd2String(mPaywaveCVMLimit, 0, mPaywaveCVMLimit.length);}
	public String getmPaywaveFloorLimit() {return bcd2String(mPaywaveFloorLimit, 0, mPaywaveFloorLimit.length);}
	public String getmTermQuali_byte2() {return bcd2String(mTermQuali_byte2, 0, mTermQuali_byte2.length);}
	public String getmCLNotAllowFlag() {return bcd2String(mCLNotAllowFlag, 0, mCLNotAllowFlag.length);}
	
	/**
	 * The stored length is half the string length, rounded up, not the slot size. The three 8-byte
	 * limits are left-padded with '0' to 16 hex digits, so "1000" gives 8 bytes.
	 */
	public void setmProID(String mProID) {this.mProID = string2BCD(mProID);}
	public void setmProIDLen(String mProIDLen) {this.mProIDLen = string2BCD(mProIDLen);}
	public void setmEnableFlag(String mEnableFlag) {this.mEnableFlag = string2BCD(mEnableFlag);}
	public void setmStatusCheckFlag(String mStatusCheckFlag) {this.mStatusCheckFlag = string2BCD(mStatusCheckFlag);}
	public void setmAmtZeroCheckFlag(String mAmtZeroCheckFlag) {this.mAmtZeroCheckFlag = string2BCD(mAmtZeroCheckFlag);}
	public void setmAmtZeroCheckOption(String mAmtZeroCheckOption) {this.mAmtZeroCheckOption = string2BCD(mAmtZeroCheckOption);}
	public void setmRCTLCheckFlag(String mRCTLCheckFlag) {this.mRCTLCheckFlag = string2BCD(mRCTLCheckFlag);}
	public void setmCVMlimitCheckFlag(String mCVMlimitCheckFlag) {this.mCVMlimitCheckFlag = string2BCD(mCVMlimitCheckFlag);}
	public void setmFloorLimitCheckFlag(String mFloorLimitCheckFlag) {this.mFloorLimitCheckFlag = string2BCD(mFloorLimitCheckFlag);}
	/**
	 * The target length is the slot width times two hex digits, which is 16 for each limit.
	 */
	public void setmPaywaveTransLimit(String mPaywaveTransLimit) {this.mPaywaveTransLimit = string2BCD(mPaywaveTransLimit, mLengths[9] * 2);}
	public void setmPaywaveCVMLimit(String mPaywaveCVMLimit) {this.mPaywaveCVMLimit = string2BCD(mPaywaveCVMLimit, mLengths[10] * 2);}
	public void setmPaywaveFloorLimit(String mPaywaveFloorLimit) {this.mPaywaveFloorLimit = string2BCD(mPaywaveFloorLimit, mLengths[11] * 2);}
	public void setmTermQuali_byte2(String mTermQuali_byte2) {this.mTermQuali_byte2 = string2BCD(mTermQuali_byte2);}
	public void setmCLNotAllowFlag(String mCLNotAllowFlag) {this.mCLNotAllowFlag = string2BCD(mCLNotAllowFlag);}
	
	/**
	 * bcd码转字符串
	 * 
	 * @param pStart
	 *            开始位置,从0开始
	 * @param bcdLength
	 *            转换bcd码长度
	 * @return 转换后的字符串
	 */
	private String bcd2String(byte[] bcdID, int pStart, int bcdLength) {
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < bcdLength; i++) {
			// High nibble first; toHexString of a value 0 to 15 is one lowercase digit, so byte
			// 0x3A becomes "3a".
			id.append(Integer.toHexString((bcdID[pStart + i] & 0xf0) >> 4));
			id.append(Integer.toHexString(bcdID[pStart + i] & 0x0f));
		}

		return id.toString();
	}
	
	/**
	 * 字符串转bcd码
	 * 
	 * @param bcd
	 *            需要转换的字符串
	 * @param totalLen
	 *            字符串长度,奇数时左补0
	 * @return 转换后的bcd码
	 */
	private byte[] string2BCD(String bcd, int totalLen) {

		// An odd digit count is rounded up so the text splits into whole bytes, for example
		// totalLen 3 becomes 4.
		if (totalLen % 2 != 0) {
			totalLen++;
		}

		// Left padding keeps the value right-aligned: "123" with totalLen 4 becomes "0123" and
		// then bytes 0x01 0x23.
		while (bcd.length() < totalLen) {
			bcd = "0" + bcd;
		}

		byte[] ret = new byte[bcd.length() / 2];

		char[] arr = bcd.toCharArray();
		// Each pass turns two characters into one byte. The byte starts at 0 and the first digit
		// goes in as the high nibble. It is then shifted left 4 and the second digit is added. The
		// compound assignments narrow back to byte, so "FF" goes 15, then 240 narrowed to -16,
		// plus 15 gives -1, which is 0xFF.
		for (int i = 0, j = 0; i < arr.length; i += 2, j++) {
			ret[j] = 0;
			if (arr[i] >= '0' && arr[i] <= '9') {
				ret[j] <<= 4;
				ret[j] += (arr[i] - '0');
			} else if (arr[i] >= 'a' && arr[i] <= 'f') {
				ret[j] <<= 4;
				// Subtracting 0x20 turns lowercase a to f into the matching uppercase letter, so
				// both cases map to 10 to 15 through the same 'A' arithmetic.
				arr[i] -= 0x20;
				ret[j] += (arr[i] - 'A' + 10);
			} else {
				// Any other character is treated as uppercase A to F.
				ret[j] <<= 4;
				ret[j] += (arr[i] - 'A' + 10);
			}
			if (arr[i + 1] >= '0' && arr[i + 1] <= '9') {
				ret[j] <<= 4;
				ret[j] += (arr[i + 1] - '0');
			} else if (arr[i + 1] >= 'a' && arr[i + 1] <= 'f') {
				ret[j] <<= 4;
				arr[i + 1] -= 0x20;
				ret[j] += (arr[i + 1] - 'A' + 10);
			} else {
				ret[j] <<= 4;
				ret[j] += (arr[i + 1] - 'A' + 10);
			}
		}

		return ret;
	}
	
	/**
	 * 字符串转bcd码
	 * 
	 * @param bcd
	 *            需要转换的字符串
	 * @return 转换后的bcd码
	 */
	private byte[] string2BCD(String bcd) {
		// Using the string's own length means only odd-length input gets a leading '0'; "abc"
		// becomes bytes 0x0A 0xBC.
		return string2BCD(bcd, bcd.length());
	}
	
}
