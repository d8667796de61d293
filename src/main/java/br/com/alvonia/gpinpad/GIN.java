package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * The GIN command obtains ABECS and PINpad information.
 */
public final class GIN extends Command {

    private static final String ID = "GIN";

    private final int acqIdx;
    private final AbecsBuffer clrdata;

    /**
     * Creates a new {@code GIN} instance.
     *
     * @param acqIdx Indicates which information is being requested:
     *               <ul>
     *                   <li><b>0:</b> PINpad information</li>
     *                   <li><b>2:</b> EMV kernel information</li>
     *                   <li><b>3:</b> Contactless kernel information</li>
     *                   <li><b>other values up to 99:</b> Acquirer specific information</li>
     *               </ul>
     *
     * @throws IllegalArgumentException if {@code acqIdx} is out of range 0 to 99.
     */
    @Deprecated
    public GIN(int acqIdx) {
        super(ID, false);
        // The index is written as two digits below, so only 0 to 99 can be encoded.
        if (acqIdx < 0 || acqIdx > 99) {
            throw new IllegalArgumentException("Invalid acqIdx: " + acqIdx);
        }
        // The request is built once here and reused on every send.
        clrdata = new AbecsBuffer();
        clrdata.writeA(3, ID);
        // 2 is the length of the acqIdx field that follows.
        clrdata.writeN(3, 2);
        clrdata.writeN(2, acqIdx);
        this.acqIdx = acqIdx;
    }

    /**
     * Gets the acquirer index.
     *
     * @return The acquirer index.
     *
     * @see #GIN(int)
     */
    public int getAcqIdx() {
        return acqIdx;
    }

    @Override
    public Response send(Connection connection) throws IOException {
        return (Response) super.send(connection);
    }

    @Override
    protected Response readResponse(Connection connection) throws IOException {
        return new Response(super.readResponse(connection));
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { GIN_ACQIDX: %d }", super.toString(), getAcqIdx());
    }

    /**
     * This class models the response from {@link GIN}.
     */
    public static final class Response extends br.com.alvonia.gpinpad.Response {

        // index 0 data
        private String mMNAME;
        private String mMODEL;
        private String mCTLSSUP;
        private String mSOVER;
        private String mSPECVER;
        private String mMANVER;
        private String mSERNUM;

        // data for the other indexes
        private String mACQNAM;
        private String mKRNLVER;
        private String mAPPVERS;
        private String mRUF1;
        private Short mRUF2;

        // index 3 data
        private String mCTLSVER;
        private String mMCTLSVER;
        private String mVCTLSVER;
        private String mRUF3;
        private String mDUKPT;

        Response(br.com.alvonia.gpinpad.Response obj) {
            super(obj);
            // Any other ID or status leaves every field null, so all getters return null.
            if (!obj.getId().equals(GIN.ID) || getStatusCode() != Status.OK.getCode()) {
                return;
            }
            AbecsBuffer p = getPayloadData();
            Buffer.State mark = p.mark();
            // The layout depends on the index of the command that produced this reply, so
            // getCommand must return the originating GIN.
            int acqIdx = getCommand().acqIdx;
            try {
                int len = p.readN(3).intValue();
                // The expected lengths are the sums of the widths read below. Index 0 is
                // 20+19+1+20+4+16+20 = 100. Index 2 (8+12+13+4+3+2), index 3
                // (6+4+4+3+3+13+4+2+1+2) and the default (20+13+4+3+2) each come to 42.
                int expLen = acqIdx == 0 ? 100 : 42;
                if (len != expLen) {
                    // Thrown from the constructor, so no Response is built. The finally block
                    // still restores the buffer position.
                    throw new ProtocolException(
                            "GIN (GIN_ACQIDX == %02d): Invalid value for RSP_LEN: %d (expected: %d)",
                            acqIdx,
                            len,
                            expLen
                    );
                }
                // Each case must read exactly the length checked above, in reply order. A wrong
                // width shifts every later field.
                switch (acqIdx) {
                    case 0:
                        mMNAME = p.readA(20);
                        mMODEL = p.readA(19);
                        mCTLSSUP = p.readA(1);
                        mSOVER = p.readA(20);
                        mSPECVER = p.readA(4);
                        mMANVER = p.readA(16);
                        mSERNUM = p.readA(20);
                        break;
                    case 2:
                        mACQNAM = p.readA(8);
                        mKRNLVER = p.readA(12);
                        mAPPVERS = p.readA(13);
                        mSPECVER = p.readA(4);
                        mRUF1 = p.readA(3);
                        // RUF2 is a 2-digit number, so it always fits in a Short.
                        mRUF2 = p.readN(2).shortValue();
                        break;
                    // Index 3 reads RUF3 and DUKPT instead of RUF1, and its ACQNAM is only 6
                    // characters wide.
                    case 3:
                        mACQNAM = p.readA(6);
                        mKRNLVER = p.readA(4);
                        mCTLSVER = p.readA(4);
                        mMCTLSVER = p.readA(3);
                        mVCTLSVER = p.readA(3);
                        mAPPVERS = p.readA(13);
                        mSPECVER = p.readA(4);
                        mRUF3 = p.readA(2);
                        mDUKPT = p.readA(1);
                        mRUF2 = p.readN(2).shortValue();
                        break;
                    // Every index other than 0, 2 and 3 is parsed with this layout.
                    default:
                        mACQNAM = p.readA(20);
                        mAPPVERS = p.readA(13);
                        mSPECVER = p.readA(4);
                        mRUF1 = p.readA(3);
                        mRUF2 = p.readN(2).shortValue();
                }
            }
            finally {
                p.reset(mark);
            }
        }

        /**
         * Gets the GIN_ACQNAM response data.
         *
         * @return The GIN_ACQNAM response data or {@code null} if {@code GIN_ACQIDX == 0}.
         */
        public String getACQNAM() {
            return mACQNAM;
        }

        /**
         * Gets the GIN_APPVERS response data.
         *
         * @return The GIN_APPVERS response data.
         */
        public String getAPPVERS() {
            return mAPPVERS;
        }

        /**
         * Gets the GIN_CTLSSUP response data.
         *
         * @return The GIN_CTLSSUP response data or {@code null} if {@code GIN_ACQIDX != 0}.
         */
        public String getCTLSSUP() {
            return mCTLSSUP;
        }

        /**
         * Gets the GIN_CTLSVER response data.
         *
         * @return The GIN_CTLSVER response data or {@code null} if {@code GIN_ACQIDX != 3}.
         */
        public String getCTLSVER() {
            return mCTLSVER;
        }

        /**
         * Gets the GIN_DUKPT response data.
         *
         * @return The GIN_DUKPT response data or {@code null} if {@code GIN_ACQIDX != 3}.
         */
        public String getDUKPT() {
            return mDUKPT;
        }

        /**
         * Gets the GIN_KRNLVER response data.
         *
         * @return The GIN_KRNLVER response data or {@code null} if {@code GIN_ACQIDX != 2 && GIN_ACQIDX != 3}.
         */
        public String getKRNLVER() {
            return mKRNLVER;
        }

        /**
         * Gets the GIN_MANVER response data.
         *
         * @return The GIN_MANVER response data or {@code null} if {@code GIN_ACQIDX != 0}.
         */
        public String getMANVER() {
            return mMANVER;
        }

        /**
         * Gets the GIN_MCTLSVER response data.
         *
         * @return The GIN_MCTLSVER response data or {@code null} if {@code GIN_ACQIDX != 3}.
         */
        public String getMCTLSVER() {
            return mMCTLSVER;
        }

        /**
         * Gets the GIN_MNAME response data.
         *
         * @return The GIN_MNAME response data or {@code null} if {@code GIN_ACQIDX != 0}.
         */
        public String getMNAME() {
            return mMNAME;
        }

        /**
         * Gets the GIN_MODEL response data.
         *
         * @return The GIN_MODEL response data or {@code null} if {@code GIN_ACQIDX != 0}.
         */
        public String getMODEL() {
            return mMODEL;
        }

        /**
         * Gets the GIN_SERNUM response data.
         *
         * @return The GIN_SERNUM response data or {@code null} if {@code GIN_ACQIDX != 0}.
         */
        public String getSERNUM() {
            return mSERNUM;
        }

        /**
         * Gets the GIN_SOVER response data.
         *
         * @return The GIN_SOVER response data or {@code null} if {@code GIN_ACQIDX != 0}.
         */
        public String getSOVER() {
            return mSOVER;
        }

        /**
         * Gets the GIN_SPECVER response data.
         *
         * @return The GIN_SPECVER response data.
         */
        public String getSPECVER() {
            return mSPECVER;
        }

        /**
         * Gets the GIN_VCTLSVER response data.
         *
         * @return The GIN_VCTLSVER response data or {@code null} if {@code GIN_ACQIDX != 3}.
         */
        public String getVCTLSVER() {
            return mVCTLSVER;
        }

        /**
         * Gets the GIN_RUF1 response data.
         *
         * @return The GIN_RUF1 response data or {@code null} if {@code GIN_ACQIDX == 0 || GIN_ACQIDX == 3}.
         */
        public String getRUF1() {
            return mRUF1;
        }

        /**
         * Gets the GIN_RUF2 response data.
         *
         * @return The GIN_RUF2 response data.
         */
        public Short getRUF2() {
            return mRUF2;
        }

        /**
         * Gets the GIN_RUF3 response data.
         *
         * @return The GIN_RUF3 response data or {@code null} if {@code GIN_ACQIDX != 3}.
         */
        public String getRUF3() {
            return mRUF3;
        }

        @Override
        public GIN getCommand() {
            return (GIN) super.getCommand();
        }

        @Override
        public String toString() {
            // A failed reply shows only the base text, since no fields were parsed.
            if (getStatusCode() != 0) {
                return super.toString();
            }
            StringBuilder b = new StringBuilder();
            b.append(super.toString()).append(" { ");
            int acqIdx = getCommand().acqIdx;
            // This switch mirrors the parsing switch, so the two must change together.
            switch (acqIdx) {
                case 0:
                    b.append("GIN_MNAME: \"").append(mMNAME);
                    b.append("\", GIN_MODEL: \"").append(mMODEL);
                    b.append("\", GIN_CTLSSUP: \"").append(mCTLSSUP);
                    b.append("\", GIN_SOVER: \"").append(mSOVER);
                    b.append("\", GIN_SPECVER: \"").append(mSPECVER);
                    b.append("\", GIN_MANVER: \"").append(mMANVER);
                    b.append("\", GIN_SERNUM: \"").append(mSERNUM).append("\" }");
                    break;
                case 2:
                    b.append("GIN_ACQNAM: \"").append(mACQNAM);
                    b.append("\", GIN_KRNLVER: \"").append(mKRNLVER);
                    b.append("\", GIN_APPVERS: \"").append(mAPPVERS);
                    b.append("\", GIN_SPECVER: \"").append(mSPECVER);
                    b.append("\", GIN_RUF1: \"").append(mRUF1);
                    // RUF2 is a Short but is printed inside quotes like the string fields.
                    b.append("\", GIN_RUF2: \"").append(mRUF2).append("\" }");
                    break;
                case 3:
                    b.append("GIN_ACQNAM: \"").append(mACQNAM);
                    b.append("\", GIN_KRNLVER: \"").append(mKRNLVER);
                    b.append("\", GIN_CTLSVER: \"").append(mCTLSVER);
                    b.append("\", GIN_MCTLSVER: \"").append(mMCTLSVER);
                    b.append("\", GIN_VCTLSVER: \"").append(mVCTLSVER);
                    b.append("\", GIN_APPVERS: \"").append(mAPPVERS);
                    b.append("\", GIN_SPECVER: \"").append(mSPECVER);
                    b.append("\", GIN_RUF3: \"").append(mRUF3);
                    b.append("\", GIN_DUKPT: \"").append(mDUKPT);
                    b.append("\", GIN_RUF2: \"").append(mRUF2).append("\" }");
                    break;
                default:
                    b.append("GIN_ACQNAM: \"").append(mACQNAM);
                    b.append("\", GIN_APPVERS: \"").append(mAPPVERS);
                    b.append("\", GIN_SPECVER: \"").append(mSPECVER);
                    b.append("\", GIN_RUF1: \"").append(mRUF1);
                    b.append("\", GIN_RUF2: \"").append(mRUF2).append("\" }");
            }
            return b.toString();
        }
    }
}
