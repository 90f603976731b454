package com.lorlenix.api.sdk.model;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Supported format types for documents.
 */
public enum DataFormat {
    
    /**
     * Raw data
     */
    RAW(false, false),
    
    /**
     * Website Format (HTML)
     */
    HTML(false, false),
    
    /**
     * PDF Document
     */
    PDF(true, true),
    
    /**
     * Microsoft Doc Document
     */
    DOC(true, false),
    
    /**
     * Microsoft Word Document
     */
    DOCX(true, false);
    
    /**
     * Fixed per constant. PDF is the only format with OCR support.
     */
    private final boolean conversionSupport;
    private final boolean ocrSupport;
    
    
    DataFormat(boolean conversionSupport, boolean ocrSupport) {
        this.conversionSupport = conversionSupport;
        this.ocrSupport = ocrSupport;
    }

    /**
     * Informs if this data format has OCR support.
     * 
     * @return <code>true</code> if this data format has OCR support, else
     *         <code>false</code>.
     */
    public boolean hasOcrSupport() {
        return ocrSupport;
    }

    /**
     * Informs if this {@link DataFormat} supports conversion of binary data to
     * text.
     * 
     * @return <code>true</code> if this {@link DataFormat} supports byte to text
     *         conversion, else <code>false</code>.
     */
    public boolean hasConversionSupport() {
        return conversionSupport;
    }

    /**
     * Returns whether the given <code>byte</code> array does match the requirements
     * specified for this format or not.
     * <p></p>
     * 
     * Checks:<br>
     * - {@link #RAW Raw}: Always true because raw in general matches every
     * possible <code>byte</code> array.<br>
     * - {@link #HTML HTML}: Always true.<br>
     * - {@link #PDF PDF}: Checks if the passed
     * array either contains the string '%PDF-' at the beginning, which is standard
     * for PDF, or not.<br>
     * - {@link #DOC DOC}: Checks if the passed array matches the binary check magic
     * number in hexadecimal-format
     * '<code>D0 CF 11 E0 A1 B1 1A E1</code>' (=
     * '<code>208 207 17 224 161 177 26 225</code>').<br>
     * - {@link #DOCX DOCX}: Checks if the passed
     * array starts with the magic string '<code>50 4B</code>' (= '<code>P K</code>').
     * 
     * @param data the data as byte array - expected to match the data format.
     * @return <code>true</code> if the data matches this format, else
     *         <code>false</code>.
     */
    public boolean matches(byte[] data) throws NullPointerException {
        Objects.requireNonNull(data, "data is null");
        
        switch(this) {
            case RAW:
                return true;
            case HTML:
                return true;
            case PDF:
                return checkMagicNumber(data, "%PDF-");

            case DOCX:
                // Any data starting with "PK", such as any ZIP archive, passes as DOCX.
                return checkMagicNumber(data, "PK");

            case DOC:
                // This is the OLE compound file signature, and it must match all 8 leading bytes.
                return checkMagicNumber(data, new byte[] {
                        (byte) 0xD0, // -48
                        (byte) 0xCF, // -49
                        (byte) 0x11, //  17
                        (byte) 0xE0, // -32
                        (byte) 0xA1, // -95
                        (byte) 0xB1, // -79
                        (byte) 0x1A, //  26
                        (byte) 0xE1  // -31
                });
            default:
                return false;
        }
    }

    /**
     * Each char is cast to a byte and keeps only its low 8 bits, so this only holds for ASCII
     * magic strings. Data shorter than the magic never matches.
     */
    private static boolean checkMagicNumber(byte[] data, String magicNumber) {
        if(data.length < magicNumber.length()) {
            return false;
        }
        for(int i = 0; i < magicNumber.length(); ++i) {
            if(data[i] != (byte) magicNumber.charAt(i)) {
                return false;
            }
        }
        return true;
    }


    private static boolean checkMagicNumber(byte[] data, byte[] magicNumber) {
        if(data.length < magicNumber.length) {
            return false;
        }
        for(int i = 0; i < magicNumber.length; ++i) {
            if(data[i] != magicNumber[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ensures that the given data matches the requirements specified for this
     * format.
     * <p>
     * Internally calls {@link #matches(byte[])}.
     * 
     * @param data the data as byte array - expected to match the data format.
     * @throws NullPointerException     If a given parameter is <code>null</code>.
     * @throws IllegalArgumentException If the data does not match the requirements
     *                                  specified for this format.
     * @see #matches(byte[])
     */
    public void requireMatchingFormat(byte[] data) throws NullPointerException, IllegalArgumentException {
        if(!matches(data)) {
            throw new IllegalArgumentException("Data invalid. The given data does not match the required data format '" + name() + "'");
        }
    }
    
    /**
     * Tries to fetch the corresponding data format for the given string. This
     * method does its action on a per-file-extension basis, which means it takes
     * the stuff after the last dot in the string and works with this. The rest will
     * be ignored. It is case-insensitive, so it does not matter if the given string
     * uses uppercase or lowercase letters.
     * 
     * Supported extensions:
     * <p>
     * RAW: .raw, .txt<br>
     * HTML: .html, .htm<br>
     * PDF: .pdf<br>
     * DOC: .doc<br>
     * DOCX: .docx
     * 
     * @param fileName the name of the file including its extension.
     * @return the {@link DataFormat} the file belongs into or <code>null</code>
     *         if no relevant extension could be derived from the given string.
     * @throws NullPointerException if the given parameter is <code>null</code>.
     */
    public static DataFormat resolve(String fileName) throws NullPointerException {
        // Only the text after the last dot counts. Examples: "a.final.PdF" gives PDF, while
        // "name." (empty extension) and "name" (no dot) both give null.
        int idx = Objects.requireNonNull(fileName, "fileName parameter is null").lastIndexOf('.');
        if(idx >= 0 && idx < fileName.length()) {
            fileName = fileName.substring(idx + 1) //
                    .toUpperCase();
            
            switch(fileName) {
                case "HTML":
                case "HTM":
                    return HTML;

                case "PDF":
                    return PDF;

                case "DOC":
                    return DOC;

                case "DOCX":
                    return DOCX;

                case "RAW":
                case "TXT":
                    return RAW;

                default:
                    return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Tries to fetch the corresponding data format for the given byte array.
     * <p>
     * Resolving the data format by using the file extension is preferable; this
     * method should be the last resort.
     * 
     * @param data the data as byte array
     * @return the {@link DataFormat} the file belongs into or <code>null</code>
     *         if no {@link DataFormat} could be resolved.
     * @throws NullPointerException if the given parameter is <code>null</code>.
     */
    public static DataFormat resolve(byte[] data) throws NullPointerException {
        Objects.requireNonNull(data, "data parameter is null");

        // The binary signatures are checked before the text fallback. The order matters because
        // the text fallback accepts any bytes.
        if(checkMagicNumber(data, "%PDF-")) {
            return PDF;
        }

        if(checkMagicNumber(data, "PK")) {
            return DOCX;
        }

        if(checkMagicNumber(data, new byte[] {
                (byte) 0xD0,
                (byte) 0xCF,
                (byte) 0x11,
                (byte) 0xE0,
                (byte) 0xA1,
                (byte) 0xB1,
                (byte) 0x1A,
                (byte) 0xE1
        })) {
            return DOC;
        }

        try {
            // UTF_8.decode replaces malformed bytes instead of throwing, so in practice this
            // branch returns HTML or RAW. An empty array gives RAW.
            String str = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(data)).toString();
            // Only text that begins with "<html>" is detected, ignoring case and leading
            // whitespace. For example, "<!DOCTYPE html>..." resolves to RAW.
            if(str.trim().toLowerCase().startsWith("<html>")) {
                return HTML;
            } else {
                return RAW;
            }
        } catch(Throwable t) {
            return null;
        }
    }
}
