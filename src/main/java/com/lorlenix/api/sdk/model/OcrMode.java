/*
 * Lists three OCR modes, with no data or behavior attached.
 */
package com.lorlenix.api.sdk.model;

public enum OcrMode
{
    AUTOMATIC, FORCE, NEVER;
}
