package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * Get EMV Data Command.
 * <p>
 * Requests the PIN-pad to return the values of a list of EMV tags, available through
 * {@link Response#getEmvData()}.
 */
public final class GED extends Command
{
    static final String ID = "GED";
    
    /**
     * Always set by a constructor and never changed afterwards.
     */
    final SPE_TAGLIST tagList;
    
    /**
     * Creates a <code>GED</code> command passing a byte array as a list of tags.
     * 
     * @param tagList a sequence of bytes representing the card Tags requested by POS
     */
    public GED( byte[] tagList )
    {
        super(ID, false);
        this.tagList = new SPE_TAGLIST(tagList);
    }
    
    /**
     * Gets the list of tags requested by this GED command.
     * @return the tag list data
     */
    public byte[] getTagList()
    {
        return tagList.getData();
    }
    
    /**
     * Creates a GED command passing a string containing the list of tags in HEX format.
     * 
     * @param tagList a String with tags listed in HEX format
     */
    public GED( String tagList )
    {
        super(ID, false);
        this.tagList = new SPE_TAGLIST(tagList);
    }
    
    @Override
    protected AbecsBuffer getCLRDATA()
    {
        // Rebuilt on every call instead of cached as in GCX. The result stays the same because
        // tagList is final.
        return new AbecsBuilder(ID).addParameter(tagList).build();
    }
    
    @Override
    protected Response readResponse(Connection conn) throws IOException
    {
        br.com.alvonia.gpinpad.Response resp = super.readResponse(conn);
        // A null from the base read passes through unchanged instead of being wrapped.
        return (resp == null) ? null : new Response(resp);
    }
    
    @Override
    public Response send(Connection conn) throws IOException
    {
        return (Response) super.send(conn);
    }
    
    @Override
    public String toString()
    {
        return String.format("%s { SPE_TAGLIST: %s }", super.toString(), tagList.toString());
    }
    
    public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse
    {
        Response( br.com.alvonia.gpinpad.Response other )
        {
            super(other);
        }
        
        /**
         * Gets the EMV Data returned in <b>this response</b>.
         * @return the EMV Data, or <code>null</code> when it was not informed
         */
        public byte[] getEmvData()
        {
            // Only the first PP_EMVDATA parameter is returned. This uses the same parameter ID as
            // GCX.Response.getEmvData().
            PP_EMVDATA param = (PP_EMVDATA) this.getFirstParameter(32852);
            return (param == null) ? null : param.getData();
        }
        
        @Override
        public GED getCommand()
        {
            return (GED) super.getCommand();
        }
        
        @Override
        public String toString()
        {
            // Only an OK GED response lists PP_EMVDATA. Every other response falls back to the
            // base text.
            if ( this.getId().equals(GED.ID) && br.com.alvonia.gpinpad.Response.Status.OK.equals(getStatus()) ) {
                // this is a valid GED response
                PP_EMVDATA param = (PP_EMVDATA) this.getFirstParameter(32852);
                return String.format("%s { PP_EMVDATA: %s }", super.toString(),
                        (param == null) ? "(UNDEFINED)" : param.toString());
            } else
                return super.toString();
        }
    }
}
