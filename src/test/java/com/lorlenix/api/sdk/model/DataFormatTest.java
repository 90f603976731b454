/*
 * Checks that DataFormat resolves PDF from a file name and from bytes starting with %PDF, and RAW
 * from plain UTF-8 text. requireMatchingFormat throws IllegalArgumentException for bytes of
 * another format.
 */
package com.lorlenix.api.sdk.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DataFormatTest {

    @Test
    void resolvesFormatsAndRefusesForeignBytes() {
        byte[] pdf = "%PDF-1.7\n...".getBytes(StandardCharsets.US_ASCII);
        byte[] text = "Der Mieter zahlt monatlich.".getBytes(StandardCharsets.UTF_8);

        assertEquals(DataFormat.PDF, DataFormat.resolve("contract.pdf"));
        assertEquals(DataFormat.PDF, DataFormat.resolve(pdf));
        assertEquals(DataFormat.RAW, DataFormat.resolve(text));
        DataFormat.PDF.requireMatchingFormat(pdf);
        assertThrows(IllegalArgumentException.class, () -> DataFormat.PDF.requireMatchingFormat(text));
    }
}
