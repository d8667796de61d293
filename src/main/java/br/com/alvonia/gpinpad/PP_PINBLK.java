/*
 * Raw-data parameter 0x8057 of exactly 8 bytes (DATA_SIZE passed as both bounds), built from
 * bytes, a hex string or a generic parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_PINBLK extends Parameter.RawDataParameter {

	static final int DATA_SIZE = 8;

	static final Parameter.Factory FACTORY = PP_PINBLK::new;

	public static final int ID = 0x8057;

	PP_PINBLK(byte[] value) {
		super(ID, value, DATA_SIZE, DATA_SIZE);
	}

	PP_PINBLK(String hexValue) {
		super(ID, hexValue, DATA_SIZE, DATA_SIZE);
	} 
	
	PP_PINBLK(Parameter inputParameter) {
		super(ID, inputParameter, DATA_SIZE, DATA_SIZE);
	}

}
