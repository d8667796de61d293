/*
 * Parameter 0x8053 holding a sequence number from 0 to 99 in a width-2 N field, built from an int
 * or parsed from a generic parameter.
 */
package br.com.alvonia.gpinpad;

import java.util.Objects;

public final class PP_PANSEQNO extends Parameter {
	static final Parameter.Factory FACTORY = PP_PANSEQNO::new;
    final int seqNo;
    public static final int ID = 0x8053;
    
    PP_PANSEQNO (Parameter inputParameter) {
        super (ID, inputParameter);
        AbecsBuffer buffer = getParamData();
        // The mark lets the finally block rewind, so parsing leaves the parameter data unread for
        // later readers.
        Buffer.State saved = buffer.mark();
        
        // Checked before the try because nothing has been read yet; any length but 2 throws.
        if (buffer.availableRead () != 2) {
        	throw new ProtocolException ("Invalid data length: %d (expected: 2)", buffer.availableRead ());
        }
            
        try {
        	seqNo = buffer.readN(2).intValue ();
        } finally {
        	buffer.reset (saved);
        }
    }
    
    PP_PANSEQNO (final int seqNo) {
        super (ID, 2);
            
        // The range fits the two-position field: 100 or -1 throws here, before anything is
        // written.
        if (seqNo < 0 || seqNo > 99) {
            throw new IllegalArgumentException (String.format("Invalid seqNo: %d (min: 0, max: 99)", seqNo));
        }
           
        // The buffer is written before the field is set, so a failing write leaves no half-built
        // object.
        getParamData().writeN (2, seqNo);
        this.seqNo = seqNo;
    }
    
    public int getSeqNo () {
        return seqNo;
    }
        
    @Override
    public String toString () {
        return Integer.toString(seqNo);
    }
    
    @Override
    public boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }
                
        if (obj == null || getClass () != obj.getClass ()) {
            return false;
        }
                
        PP_PANSEQNO panSeqNo = (PP_PANSEQNO)obj;
        return (this.seqNo == panSeqNo.seqNo);
    }
    
    @Override
    public int hashCode () {
        return Objects.hash (seqNo);
    }
}
