/*
 * Defines integer error codes, each built from a category mask in the high bits plus a small
 * offset in the low bits.
 */
package com.lorlenix.api.sdk.model;

public final class LorlenixSdk {

    /**
     * The private constructor blocks instantiation, since the class only carries static constants.
     */
    private LorlenixSdk() {

    }

    //Error MASKS
    public static final int ERROR_MASK_AI = 0xa1000000;
    /**
     * These hex literals exceed Integer.MAX_VALUE, so as Java ints they are negative.
     */
    public static final int ERROR_MASK_SDK = 0xb0000000;
    public static final int ERROR_MASK_CONVERT = 0xc0000000;
    public static final int ERROR_MASK_API = 0xd0000000;
    //Error Codes BASE
    public static final int ERROR_APIRESPONSE_UNKNOWN_CRITERIA = ERROR_MASK_SDK + 1;
    /**
     * The offset adds into the low bits: 0xa1000000 + 2 gives 0xa1000002.
     */
    public static final int ERROR_APIREQUEST_NULLPOINTER = ERROR_MASK_AI + 2;
    public static final int ERROR_APIREQUEST_CRITERIA_NULLPOINTER = ERROR_MASK_AI + 3;
    public static final int ERROR_AI_UNKNOWN_ERROR = ERROR_MASK_AI + 4;
    public static final int ERROR_AI_TASKS_NULLPOINTER = ERROR_MASK_AI + 5;
    public static final int ERROR_AI_UNKNOWN_CRITERION = ERROR_MASK_AI + 6;

    //Errors from client
    public static final int ERROR_CLIENT_JSON_PROCESSING = ERROR_MASK_SDK + 7;
    /**
     * The offsets 1 to 8 are all distinct, even across different masks.
     */
    public static final int ERROR_CLIENT_UNKNOWN_MESSAGE_TYPE = ERROR_MASK_SDK + 8;

}
