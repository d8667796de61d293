/*
 * Text parameter 0x8004 of type A, at most MAX_LEN (20) characters; the string constructor passes
 * -1 to super, then checks the length itself.
 */
package br.com.alvonia.gpinpad;

public final class PP_MNNAME extends Parameter.StringParameter {
	static final Parameter.Factory FACTORY = PP_MNNAME::new;
    static final int MAX_LEN = 20;
    public static final int ID = 0x8004;
    
    PP_MNNAME (final String name) {
        super (ID, StringType.A, -1, name);
        checkValueLength(name, 0, MAX_LEN);
    }
      
    PP_MNNAME (final Parameter inputParameter) {
        super (inputParameter, ID, StringType.A, 0, MAX_LEN);
    }
   
}
