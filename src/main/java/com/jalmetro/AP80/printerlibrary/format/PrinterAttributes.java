/*
 * Holds one mutable set of print formatting settings: text layout, margins, paper width, barcode
 * and QR options, reverse and double-strike flags, code table and font type. Every instance starts
 * from the DEF_ values. Callers can then change it through setters, through a string-keyed map, or
 * by layering a second instance with merge. The fields cross process boundaries through Parcel.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order, and a
 * new field must be added to setDefaultAttributes, clone, applyHashMapValues, merge, both parcel
 * methods and toString.
 */
package com.jalmetro.AP80.printerlibrary.format;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Plain mutable holder with no synchronization. All 25 instance fields are primitives, so copying
 * values field by field yields an instance that shares no state with its source.
 */
public class PrinterAttributes implements Parcelable {

    public static final int ABOVE = 1;
    public static final int BELOW = 2;

    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    /**
     * Map keys read by applyHashMapValues. A caller's map must use these exact string literals, so
     * changing a literal silently stops that setting from being applied.
     */
    public static final String KEY_ALIGN = "key_attributes_align";
    public static final String KEY_TEXTSIZE = "key_attributes_textsize";
    public static final String KEY_TYPEFACE = "key_attributes_typeface";
    public static final String KEY_MARGINLEFT = "key_attributes_marginleft";
    public static final String KEY_MARGINRIGHT = "key_attributes_marginright";
    public static final String KEY_MARGINTOP = "key_attributes_margintop";
    public static final String KEY_MARGINBOTTOM = "key_attributes_marginbottom";
    public static final String KEY_LINESPACE = "key_attributes_linespace";
    public static final String KEY_WEIGHT = "key_attributes_weight";
    public static final String KEY_PAPERWIDTH = "key_attributes_paperwidth";
    public static final String KEY_UNDERLINE = "key_attributes_underline";
    public static final String KEY_TEXTSCALEX = "key_attributes_textscalex";
    public static final String KEY_LETTERSPACING = "key_attributes_letterspacing";
    public static final String KEY_BARALIGN = "key_attributes_baraligh";
    public static final String KEY_BARWIDTH = "key_attributes_barwidth";
    public static final String KEY_BARHEIGHT = "key_attributes_barheight";
    public static final String KEY_BARHRIPOS = "key_attributes_barhripos";
    public static final String KEY_BARFORMAT = "key_attributes_barformat";
    public static final String KEY_QRSIZE = "key_attributes_qrsize";
    public static final String KEY_QRERROR = "key_attributes_qrerror";
    public static final String KEY_QRSAVE = "key_attributes_qrsave";
    public static final String KEY_REVERSE = "key_attributes_reverse";
    public static final String KEY_DOUBLESTRIKE = "key_attributes_doublestrike";
    public static final String KEY_CODETABLE = "key_attributes_codetable";
    /**
     * Read in applyHashMapValues like the others, despite the different literal pattern.
     */
    public static final String KEY_FONT_TYPE = "key_font_type";

    /**
     * The DEF_ values do two jobs. setDefaultAttributes uses them as starting values, and merge
     * uses them as the "not set" marker. Changing a default therefore also changes which values
     * merge copies over.
     */
    private static final int DEF_PRINTER_ATTRIBUTES_ALIGN = 0 ;
    /**
     * Public, unlike most defaults, so callers can compare against or reuse it.
     */
    public static final int DEF_PRINTER_ATTRIBUTES_TEXTSIZE = 24 ;
    public static final int DEF_PRINTER_ATTRIBUTES_TYPEFACE = 0 ;
    private static final int DEF_PRINTER_ATTRIBUTES_MARGINLEFT = 0 ;
    private static final int DEF_PRINTER_ATTRIBUTES_MARGINRIGHT = 0 ;
    private static final int DEF_PRINTER_ATTRIBUTES_MARGINTOP = 0 ;
    private static final int DEF_PRINTER_ATTRIBUTES_MARGINBOTTOM = 0 ;
    private static final int DEF_PRINTER_ATTRIBUTES_LINESPACE = 4 ;
    private static final int DEF_PRINTER_ATTRIBUTES_WEIGHT = 1 ;
    private static final int DEF_PRINTER_ATTRIBUTES_PAPERWIDTH = 576 ;
    private static final int DEF_PRINTER_ATTRIBUTES_UNDERLINE = 0 ;
    private static final float DEF_PRINTER_ATTRIBUTES_TEXTSCALEX = 1.0f ;
    private static final float DEF_PRINTER_ATTRIBUTES_LETTERSPACING = 0.0f ;
    private static final int DEF_PRINTER_ATTRIBUTES_BARCODE_ALIGN = 0 ;
    private static final int DEF_PRINTER_ATTRIBUTES_BARCODE_WIDTH = 2 ;
    private static final int DEF_PRINTER_ATTRIBUTES_BARCODE_HEIGHT = 162 ;
    private static final int DEF_PRINTER_ATTRIBUTES_BARCODE_HRIPOS = 0 ;
    private static final int DEF_PRINTER_ATTRIBUTES_BARCODE_FORMAT = 8 ;
    /**
     * Default for mCodeType, which is filled from KEY_CODETABLE. merge copies the merger's value
     * only when it is not 3.
     */
    private static final int DEF_PRINTER_ATTRIBUTES_CODE_TYPE = 3 ;
    private static final int DEF_PRINTER_ATTRIBUTES_FONT_TYPE = 0 ;


    /**
     * The QR defaults are public. merge compares mQRCodeSize, mQRCodeError and mQRCodeSave against
     * them.
     */
    public static final int DEF_PRINTER_ATTRIBUTES_QRCODE_SIZE = 4 ;
    public static final int DEF_PRINTER_ATTRIBUTES_QRCODE_ERROR = 0 ;
    public static final int DEF_PRINTER_ATTRIBUTES_QRCODE_SAVE = 0 ;

    /**
     * Stored as booleans here, but exchanged as ints in both the input map and the Parcel, where
     * only 1 means true.
     */
    private boolean mReverse;
    private boolean mDStrike;
    private int mCodeType;
    private int mFontType;


    private int mAlign;
    private int mTextSize;
    private int mTypeface;
    private int mMarginLeft;
    private int mMarginRight;
    private int mMarginTop;
    private int mMarginBottom;
    private int mLinespace;
    private int mWeight;
    private int mPaperwidth;
    private int mUnderline;
    private float mTextScaleX;
    private float mLetterSpacing;


    private int mBarcodeAlign ;
    private int mBarcodeWidth ;
    private int mBarcodeHeight ;
    private int mBarcodeHRIPOS ;
    private int mBarcodeFormat ;

    private int mQRCodeSize;
    private int mQRCodeError;
    private int mQRCodeSave;

    /**
     * Every instance begins fully defaulted. clone and createFromParcel rely on this, because they
     * start from new PrinterAttributes() and then overwrite fields.
     */
    public PrinterAttributes() {

        setDefaultAttributes();

    }

    /**
     * Resets every instance field, including reverse and double strike back to false. It is
     * public, so a caller can reuse one instance for a new job; values set earlier are lost.
     */
    public void setDefaultAttributes() {
        mTextSize = DEF_PRINTER_ATTRIBUTES_TEXTSIZE;
        mAlign = DEF_PRINTER_ATTRIBUTES_ALIGN ;
        mTypeface = DEF_PRINTER_ATTRIBUTES_TYPEFACE ;
        mMarginLeft = DEF_PRINTER_ATTRIBUTES_MARGINLEFT ;
        mMarginRight = DEF_PRINTER_ATTRIBUTES_MARGINRIGHT ;
        mMarginTop = DEF_PRINTER_ATTRIBUTES_MARGINTOP ;
        mMarginBottom = DEF_PRINTER_ATTRIBUTES_MARGINBOTTOM ;
        mLinespace = DEF_PRINTER_ATTRIBUTES_LINESPACE ;
        mWeight = DEF_PRINTER_ATTRIBUTES_WEIGHT ;
        mPaperwidth = DEF_PRINTER_ATTRIBUTES_PAPERWIDTH ;

        mUnderline = DEF_PRINTER_ATTRIBUTES_UNDERLINE ;
        mTextScaleX = DEF_PRINTER_ATTRIBUTES_TEXTSCALEX ;
        mLetterSpacing = DEF_PRINTER_ATTRIBUTES_LETTERSPACING ;

        mBarcodeAlign = DEF_PRINTER_ATTRIBUTES_BARCODE_ALIGN ;
        mBarcodeWidth = DEF_PRINTER_ATTRIBUTES_BARCODE_WIDTH ;
        mBarcodeHeight = DEF_PRINTER_ATTRIBUTES_BARCODE_HEIGHT ;
        mBarcodeHRIPOS = DEF_PRINTER_ATTRIBUTES_BARCODE_HRIPOS ;
        mBarcodeFormat = DEF_PRINTER_ATTRIBUTES_BARCODE_FORMAT ;

        mQRCodeSize = DEF_PRINTER_ATTRIBUTES_QRCODE_SIZE ;
        mQRCodeError = DEF_PRINTER_ATTRIBUTES_QRCODE_ERROR ;
        mQRCodeSave = DEF_PRINTER_ATTRIBUTES_QRCODE_SAVE ;

        mReverse = false ;
        mDStrike = false ;
        mCodeType = DEF_PRINTER_ATTRIBUTES_CODE_TYPE ;
        mFontType = DEF_PRINTER_ATTRIBUTES_FONT_TYPE ;
    }

    /**
     * Returns a new instance; the argument is never modified. A null argument yields a
     * defaults-only instance instead of null. Each value is copied through the getter/setter pair,
     * so any side effect added to a setter also runs here.
     */
    public static PrinterAttributes clone(PrinterAttributes attributes) {
        PrinterAttributes filledAttributes = new PrinterAttributes();


        // Skipping the copy on null leaves the defaults from the constructor in place.
        if (null != attributes) {
            filledAttributes.setTextSize(attributes.getTextSize());
            filledAttributes.setAlign(attributes.getAlign());
            filledAttributes.setTypeface(attributes.getTypeface());
            filledAttributes.setMarginLeft(attributes.getMarginLeft());
            filledAttributes.setMarginRight(attributes.getMarginRight());
            filledAttributes.setMarginTop(attributes.getMarginTop());
            filledAttributes.setMarginBottom(attributes.getMarginBottom());
            filledAttributes.setLinespace(attributes.getLinespace());
            filledAttributes.setWeight(attributes.getWeight());
            filledAttributes.setPaperwidth(attributes.getPaperwidth());

            filledAttributes.setUnderline(attributes.getUnderline());
            filledAttributes.setTextScaleX(attributes.getTextScaleX());
            filledAttributes.setLetterSpacing(attributes.getLetterSpacing());

            filledAttributes.setBarcodeAlign(attributes.getBarcodeAlign());
            filledAttributes.setBarcodeWidth(attributes.getBarcodeWidth());
            filledAttributes.setBarcodeHeight(attributes.getBarcodeHeight());
            filledAttributes.setBarcodeHRIPOS(attributes.getBarcodeHRIPOS());
            filledAttributes.setBarcodeFormat(attributes.getBarcodeFormat());

            filledAttributes.setQRCodeSize(attributes.getQRCodeSize());
            filledAttributes.setQRCodeError(attributes.getQRCodeError());
            filledAttributes.setQRCodeSave(attributes.getQRCodeSave());

            filledAttributes.setPrinterReverse(attributes.getPrinterReverse());
            filledAttributes.setPrinterDoubleStrike(attributes.getPrinterDoubleStrike());
            filledAttributes.setPrinterCodeType(attributes.getPrinterCodeType());
            filledAttributes.setPrinterFontType(attributes.getPrinterFontType());
        }

        return filledAttributes;
    }

    /**
     * Overwrites only the fields whose keys are present; a null map, or a missing key, leaves the
     * current values alone. The casts need boxed values of the exact type: Integer for int fields,
     * Float for float fields. A Long, a Double, a String or a null value throws inside the single
     * try block. Everything assigned before the failing key stays assigned, and every later key is
     * skipped. Example: {TEXTSIZE=30, MARGINLEFT="8", WEIGHT=2} sets text size to 30, fails on
     * margin left, and never applies weight.
     */
    public void applyHashMapValues(Map<String, Object> value) {

        if (null != value) {
            try {
                // Order of these checks matters because of the shared try: a bad entry cuts off
                // all checks below it, regardless of the map's own iteration order.
                if (value.containsKey(KEY_ALIGN)) {
                    mAlign = (int) value.get(KEY_ALIGN) ;
                }
                if (value.containsKey(KEY_TEXTSIZE)) {
                    mTextSize = (int) value.get(KEY_TEXTSIZE) ;
                }
                if (value.containsKey(KEY_TYPEFACE)) {
                    mTypeface = (int) value.get(KEY_TYPEFACE) ;
                }
                if (value.containsKey(KEY_MARGINLEFT)) {
                    mMarginLeft = (int) value.get(KEY_MARGINLEFT) ;
                }
                if (value.containsKey(KEY_MARGINRIGHT)) {
                    mMarginRight = (int) value.get(KEY_MARGINRIGHT) ;
                }
                if (value.containsKey(KEY_MARGINTOP)) {
                    mMarginTop = (int) value.get(KEY_MARGINTOP) ;
                }
                if (value.containsKey(KEY_MARGINBOTTOM)) {
                    mMarginBottom = (int) value.get(KEY_MARGINBOTTOM) ;
                }
                if (value.containsKey(KEY_LINESPACE)) {
                    mLinespace = (int) value.get(KEY_LINESPACE) ;
                }
                if (value.containsKey(KEY_WEIGHT)) {
                    mWeight = (int) value.get(KEY_WEIGHT) ;
                }
                if (value.containsKey(KEY_PAPERWIDTH)) {
                    mPaperwidth = (int) value.get(KEY_PAPERWIDTH) ;
                }
                if (value.containsKey(KEY_UNDERLINE)) {
                    mUnderline = (int) value.get(KEY_UNDERLINE) ;
                }
                if (value.containsKey(KEY_TEXTSCALEX)) {
                    // Casting an Object to float unboxes a Float. A Double such as 1.5 written
                    // without an f suffix throws and ends processing here.
                    mTextScaleX = (float) value.get(KEY_TEXTSCALEX) ;
                }
                if (value.containsKey(KEY_LETTERSPACING)) {
                    mLetterSpacing = (float) value.get(KEY_LETTERSPACING) ;
                }
                if (value.containsKey(KEY_BARALIGN)) {
                    mBarcodeAlign = (int) value.get(KEY_BARALIGN) ;
                }
                if (value.containsKey(KEY_BARWIDTH)) {
                    mBarcodeWidth = (int) value.get(KEY_BARWIDTH) ;
                }
                if (value.containsKey(KEY_BARHEIGHT)) {
                    mBarcodeHeight = (int) value.get(KEY_BARHEIGHT) ;
                }
                if (value.containsKey(KEY_BARHRIPOS)) {
                    mBarcodeHRIPOS = (int) value.get(KEY_BARHRIPOS) ;
                }
                if (value.containsKey(KEY_BARFORMAT)) {
                    mBarcodeFormat = (int) value.get(KEY_BARFORMAT) ;
                }
                if (value.containsKey(KEY_QRSIZE)) {
                    mQRCodeSize = (int) value.get(KEY_QRSIZE) ;
                }
                if (value.containsKey(KEY_QRERROR)) {
                    mQRCodeError = (int) value.get(KEY_QRERROR) ;
                }
                if (value.containsKey(KEY_QRSAVE)) {
                    mQRCodeSave = (int) value.get(KEY_QRSAVE) ;
                }
                if (value.containsKey(KEY_REVERSE)) {
                    // Only exactly 1 turns the flag on. 0, 2 or -1 all give false, matching how
                    // createFromParcel decodes the same field.
                    int num = (int) value.get(KEY_REVERSE) ;
                    mReverse = num == 1 ? true : false ;
                }
                if (value.containsKey(KEY_DOUBLESTRIKE)) {
                    // Same 1-only rule as KEY_REVERSE.
                    int num = (int) value.get(KEY_DOUBLESTRIKE) ;
                    mDStrike = num == 1 ? true : false ;
                }
                // The map key and the field differ in name, code table versus code type; the
                // accessors for this field are get/setPrinterCodeType.
                if (value.containsKey(KEY_CODETABLE)) {
                    mCodeType = (int) value.get(KEY_CODETABLE) ;
                }
                if (value.containsKey(KEY_FONT_TYPE)) {
                    mFontType = (int) value.get(KEY_FONT_TYPE) ;
                }
            }
            catch (Exception ex) {
                // values of an unexpected type are ignored
            }

        }
    }


    /**
     * None of the setters or getters below validate ranges. Negative margins, zero paper width and
     * similar values are stored as given, and are later copied, merged and parceled unchanged.
     */
    public int getAlign() {
        return mAlign;
    }

    public void setAlign(int align) {
        this.mAlign = align;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textsize) {
        this.mTextSize = textsize;
    }

    public int getTypeface() {
        return mTypeface;
    }

    public void setTypeface(int typeface) {
        this.mTypeface = typeface;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }

    public void setMarginLeft(int left) {
        this.mMarginLeft = left;
    }

    public int getMarginRight() {
        return mMarginRight;
    }

    public void setMarginRight(int right) {
        this.mMarginRight = right;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public void setMarginTop(int top) {
        this.mMarginTop = top;
    }

    public int getMarginBottom() {
        return mMarginBottom;
    }

    public void setMarginBottom(int bottom) {
        this.mMarginBottom = bottom;
    }

    public int getLinespace() {
        return mLinespace;
    }

    public void setLinespace(int linespace) {
        this.mLinespace = linespace;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        this.mWeight = weight;
    }

    public int getPaperwidth() {
        return mPaperwidth;
    }

    public void setPaperwidth(int width) {
        this.mPaperwidth = width;
    }

    public int getUnderline() {
        return mUnderline;
    }

    public void setUnderline(int underline) {
        mUnderline = underline;
    }

    /**
     * The float fields are compared with exact != in merge, so a computed value that is only close
     * to 1.0f still counts as set.
     */
    public float getTextScaleX() {
        return mTextScaleX;
    }

    public void setTextScaleX(float mTextScaleX) {
        this.mTextScaleX = mTextScaleX;
    }

    public float getLetterSpacing() {
        return mLetterSpacing;
    }

    public void setLetterSpacing(float mLetterSpacing) {
        this.mLetterSpacing = mLetterSpacing;
    }

    public int getBarcodeAlign() {
        return mBarcodeAlign;
    }

    public void setBarcodeAlign(int mBarcodeAlign) {
        this.mBarcodeAlign = mBarcodeAlign;
    }

    public int getBarcodeWidth() {
        return mBarcodeWidth;
    }

    public void setBarcodeWidth(int mBarcodeWidth) {
        this.mBarcodeWidth = mBarcodeWidth;
    }

    public int getBarcodeHeight() {
        return mBarcodeHeight;
    }

    public void setBarcodeHeight(int mBarcodeHeight) {
        this.mBarcodeHeight = mBarcodeHeight;
    }

    public int getBarcodeHRIPOS() {
        return mBarcodeHRIPOS;
    }

    public void setBarcodeHRIPOS(int mBarcodeHRIPOS) {
        this.mBarcodeHRIPOS = mBarcodeHRIPOS;
    }

    public int getBarcodeFormat() {
        return mBarcodeFormat;
    }

    public void setBarcodeFormat(int mBarcodeFormat) {
        this.mBarcodeFormat = mBarcodeFormat;
    }

    public int getQRCodeSize() {
        return mQRCodeSize;
    }

    public void setQRCodeSize(int mQRCodeSize) {
        this.mQRCodeSize = mQRCodeSize;
    }

    public int getQRCodeError() {
        return mQRCodeError;
    }

    public void setQRCodeError(int mQRCodeError) {
        this.mQRCodeError = mQRCodeError;
    }

    public int getQRCodeSave() {
        return mQRCodeSave;
    }

    public void setQRCodeSave(int mQRCodeSave) {
        this.mQRCodeSave = mQRCodeSave;
    }


    /**
     * The boolean setters for reverse and double strike are named with a Printer prefix, unlike
     * the other setters; clone and createFromParcel call them by these names.
     */
    public void setPrinterReverse(boolean reverse) {
        mReverse = reverse ;
    }

    public boolean getPrinterReverse() {
        return mReverse ;
    }

    public void setPrinterDoubleStrike(boolean doublestrike) {
        mDStrike = doublestrike ;
    }

    public boolean getPrinterDoubleStrike() {
        return mDStrike ;
    }

    /**
     * Holds the value read from KEY_CODETABLE in applyHashMapValues.
     */
    public void setPrinterCodeType(int codetype) {
        mCodeType = codetype ;
    }

    public int getPrinterCodeType() {
        return mCodeType ;
    }

    public void setPrinterFontType(int fontType) {
        mFontType = fontType ;
    }

    public int getPrinterFontType() {
        return mFontType ;
    }

    /**
     * Parcelable interfaces
     */
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Writes 23 ints and 2 floats in a fixed order, with flags ignored. createFromParcel reads
     * them back purely by position, so reordering, adding or removing a write without the matching
     * read shifts every later field. For example, a missing mAlign write would load the typeface
     * into align.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(mTextSize);
        out.writeInt(mAlign);
        out.writeInt(mTypeface);
        out.writeInt(mMarginLeft);
        out.writeInt(mMarginRight);
        out.writeInt(mMarginTop);
        out.writeInt(mMarginBottom);
        out.writeInt(mLinespace);
        out.writeInt(mWeight);
        out.writeInt(mPaperwidth);

        out.writeInt(mUnderline);
        // The two floats sit between mUnderline and mBarcodeAlign. The reader must call readFloat
        // at exactly these two positions.
        out.writeFloat(mTextScaleX);
        out.writeFloat(mLetterSpacing);

        out.writeInt(mBarcodeAlign);
        out.writeInt(mBarcodeWidth);
        out.writeInt(mBarcodeHeight);
        out.writeInt(mBarcodeHRIPOS);
        out.writeInt(mBarcodeFormat);

        out.writeInt(mQRCodeSize);
        out.writeInt(mQRCodeError) ;
        out.writeInt(mQRCodeSave);

        // The booleans are encoded as 1 or 0, because the reader decodes them with a "== 1" test.
        out.writeInt(mReverse ? 1 : 0);
        out.writeInt(mDStrike ? 1 : 0);
        out.writeInt(mCodeType);
        out.writeInt(mFontType);
    }

    /**
     * Android locates this factory by the exact field name CREATOR, so it must stay public, static
     * and final.
     */
    public static final Parcelable.Creator<PrinterAttributes> CREATOR = new Parcelable.Creator<PrinterAttributes>() {
        public PrinterAttributes[] newArray(int size) {
            return new PrinterAttributes[size];
        }

        // Starts from a defaulted instance and then overwrites all 25 fields, in the same sequence
        // writeToParcel uses. The defaults therefore never survive a round trip.
        public PrinterAttributes createFromParcel(Parcel in) {
            PrinterAttributes attribute = new PrinterAttributes();
            attribute.setTextSize(in.readInt());
            attribute.setAlign(in.readInt());
            attribute.setTypeface(in.readInt());
            attribute.setMarginLeft(in.readInt());
            attribute.setMarginRight(in.readInt());
            attribute.setMarginTop(in.readInt());
            attribute.setMarginBottom(in.readInt());
            attribute.setLinespace(in.readInt());
            attribute.setWeight(in.readInt());
            attribute.setPaperwidth(in.readInt());

            attribute.setUnderline(in.readInt());
            attribute.setTextScaleX(in.readFloat());
            attribute.setLetterSpacing(in.readFloat());
            attribute.setBarcodeAlign(in.readInt());
            attribute.setBarcodeWidth(in.readInt());
            attribute.setBarcodeHeight(in.readInt());
            attribute.setBarcodeHRIPOS(in.readInt());
            attribute.setBarcodeFormat(in.readInt());

            attribute.setQRCodeSize(in.readInt());
            attribute.setQRCodeError(in.readInt());
            attribute.setQRCodeSave(in.readInt());

            // Any int other than 1 decodes as false, so the 1/0 encoding in writeToParcel
            // round-trips exactly.
            attribute.setPrinterReverse(in.readInt()==1?true:false);
            attribute.setPrinterDoubleStrike(in.readInt()==1?true:false);
            attribute.setPrinterCodeType(in.readInt());
            attribute.setPrinterFontType(in.readInt());
            return attribute;
        }
    };


    /**
     * Changes and returns the first argument; it does not create a copy, so callers holding that
     * reference see the changes. A merger value replaces the target's value only when it differs
     * from its DEF_ value, so a merger can never set a field back to its default. Example: target
     * text size 30 with merger 24 stays 30, while merger 32 gives 32. A null merger returns the
     * target untouched. The target must be non-null whenever the merger has any non-default value.
     */
    public static PrinterAttributes merge(PrinterAttributes attribute, PrinterAttributes merger) {

        if (null != merger) {

            // Copy over every value of the merger that differs from the default.
            if (merger.getTextSize() != DEF_PRINTER_ATTRIBUTES_TEXTSIZE) {
                attribute.setTextSize(merger.getTextSize());
            }
            if (merger.getAlign() != DEF_PRINTER_ATTRIBUTES_ALIGN) {
                attribute.setAlign(merger.getAlign());
            }
            if (merger.getTypeface() != DEF_PRINTER_ATTRIBUTES_TYPEFACE) {
                attribute.setTypeface(merger.getTypeface());
            }
            if (merger.getMarginLeft() != DEF_PRINTER_ATTRIBUTES_MARGINLEFT) {
                attribute.setMarginLeft(merger.getMarginLeft());
            }
            if (merger.getMarginRight() != DEF_PRINTER_ATTRIBUTES_MARGINRIGHT) {
                attribute.setMarginRight(merger.getMarginRight());
            }
            if (merger.getMarginTop() != DEF_PRINTER_ATTRIBUTES_MARGINTOP) {
                attribute.setMarginTop(merger.getMarginTop());
            }
            if (merger.getMarginBottom() != DEF_PRINTER_ATTRIBUTES_MARGINBOTTOM) {
                attribute.setMarginBottom(merger.getMarginBottom());
            }
            if (merger.getLinespace() != DEF_PRINTER_ATTRIBUTES_LINESPACE) {
                attribute.setLinespace(merger.getLinespace());
            }
            if (merger.getWeight() != DEF_PRINTER_ATTRIBUTES_WEIGHT) {
                attribute.setWeight(merger.getWeight());
            }
            if (merger.getPaperwidth() != DEF_PRINTER_ATTRIBUTES_PAPERWIDTH) {
                attribute.setPaperwidth(merger.getPaperwidth());
            }

            if (merger.getUnderline() != DEF_PRINTER_ATTRIBUTES_UNDERLINE) {
                attribute.setUnderline(merger.getUnderline());
            }
            // Exact float comparison. 1.0f is skipped, while 1.0001f is copied.
            if (merger.getTextScaleX() != DEF_PRINTER_ATTRIBUTES_TEXTSCALEX) {
                attribute.setTextScaleX(merger.getTextScaleX());
            }
            if (merger.getLetterSpacing() != DEF_PRINTER_ATTRIBUTES_LETTERSPACING) {
                attribute.setLetterSpacing(merger.getLetterSpacing());
            }
            if (merger.getBarcodeAlign() != DEF_PRINTER_ATTRIBUTES_BARCODE_ALIGN) {
                attribute.setBarcodeAlign(merger.getBarcodeAlign());
            }
            if (merger.getBarcodeWidth() != DEF_PRINTER_ATTRIBUTES_BARCODE_WIDTH) {
                attribute.setBarcodeWidth(merger.getBarcodeWidth());
            }
            if (merger.getBarcodeHeight() != DEF_PRINTER_ATTRIBUTES_BARCODE_HEIGHT) {
                attribute.setBarcodeHeight(merger.getBarcodeHeight());
            }
            if (merger.getBarcodeHRIPOS() != DEF_PRINTER_ATTRIBUTES_BARCODE_HRIPOS) {
                attribute.setBarcodeHRIPOS(merger.getBarcodeHRIPOS());
            }
            if (merger.getBarcodeFormat() != DEF_PRINTER_ATTRIBUTES_BARCODE_FORMAT) {
                attribute.setBarcodeFormat(merger.getBarcodeFormat());
            }

            if (merger.getQRCodeSize() != DEF_PRINTER_ATTRIBUTES_QRCODE_SIZE) {
                attribute.setQRCodeSize(merger.getQRCodeSize());
            }
            if (merger.getQRCodeError() != DEF_PRINTER_ATTRIBUTES_QRCODE_ERROR) {
                attribute.setQRCodeError(merger.getQRCodeError());
            }
            if (merger.getQRCodeSave() != DEF_PRINTER_ATTRIBUTES_QRCODE_SAVE) {
                attribute.setQRCodeSave(merger.getQRCodeSave());
            }

            // Only true is carried over. A merger with false cannot clear a true flag on the
            // target, which matches the "default means not set" rule because false is the default.
            if (merger.getPrinterReverse()) {
                attribute.setPrinterReverse(merger.getPrinterReverse());
            }
            if (merger.getPrinterDoubleStrike()) {
                attribute.setPrinterDoubleStrike(merger.getPrinterDoubleStrike());
            }
            // Compared against the default of 3, so a merger code type of 3 leaves the target's
            // code type unchanged, even if the target holds something else.
            if (merger.getPrinterCodeType() != DEF_PRINTER_ATTRIBUTES_CODE_TYPE) {
                attribute.setPrinterCodeType(merger.getPrinterCodeType());
            }
            if (merger.getPrinterFontType() != DEF_PRINTER_ATTRIBUTES_FONT_TYPE) {
                attribute.setPrinterFontType(merger.getPrinterFontType());
            }
        }
        return attribute;
    }

    @Override
    public String toString() {
        StringBuffer values = new StringBuffer() ;
        values.append("PrinterAttributes:") ;
        values.append("mTextSize="+mTextSize+";");
        values.append("mAlign="+mAlign+";");
        values.append("mTypeface="+mTypeface+";");
        values.append("mMarginLeft="+mMarginLeft+";");
        values.append("mMarginRight="+mMarginRight+";");
        values.append("mMarginTop="+mMarginTop+";");
        values.append("mMarginBottom="+mMarginBottom+";");
        values.append("mLinespace="+mLinespace+";");
        values.append("mWeight="+mWeight+";");
        values.append("mPaperwidth="+mPaperwidth+";");

        values.append("mUnderline="+mUnderline+";");
        values.append("mTextScaleX="+mTextScaleX+";");
        values.append("mLetterSpacing="+mLetterSpacing+";");
        values.append("mBarcodeAlign="+mBarcodeAlign+";");
        values.append("mBarcodeWidth="+mBarcodeWidth+";");
        values.append("mBarcodeHeight="+mBarcodeHeight+";");
        values.append("mBarcodeHRIPOS="+mBarcodeHRIPOS+";");
        values.append("mBarcodeFormat="+mBarcodeFormat+";");

        values.append("mQRCodeSize="+mQRCodeSize+";");
        values.append("mQRCodeError="+mQRCodeError+";");
        values.append("mQRCodeSave="+mQRCodeSave+";");

        // Booleans print as true or false here, not as the 1/0 used in maps and the Parcel.
        values.append("mReverse="+mReverse+";");
        values.append("mDStrike="+mDStrike+";");
        values.append("mCodeType="+mCodeType+";");
        values.append("mFontType="+mFontType+";");
        return values.toString() ;
    }

}
