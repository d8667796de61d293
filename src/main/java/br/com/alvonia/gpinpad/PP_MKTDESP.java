/*
 * Parameter 0x8032 as a key-map value, built from a key-lengths string or from a generic parameter
 * read earlier.
 */
package br.com.alvonia.gpinpad;

public final class PP_MKTDESP extends Parameter.KeyMapParameter {

	static final Parameter.Factory FACTORY = PP_MKTDESP::new;

	public static final int ID = 0x8032;
      
    PP_MKTDESP(final String keyLengths) {
        super(ID, keyLengths);
    }
    
    PP_MKTDESP (final Parameter inputParameter) {
        super (ID, inputParameter);
    }
}
