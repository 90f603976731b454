/*
 * Checks that LAiConvertRequest and OcrConvertRequest survive a JSON round trip through a plain
 * ObjectMapper. The convert request keeps its criteria and their options, while the OCR request
 * holds its tasks keyed by criterion id. It also checks that OcrConvertRequest's UUID-keyed
 * constructor throws NoSuchElementException for an id matching no criterion.
 */
package com.lorlenix.api.sdk.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ConvertRequestTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void convertRequestsSurviveJson() throws Exception {
        Map<Criterion, LAiOptions> tasks = Map.of(Criterion.DEADLINES, new LAiOptions(LAiOption.METADATA));

        LAiConvertRequest convert = mapper.readValue(mapper.writeValueAsString(
                new LAiConvertRequest(tasks, "prod", "connection-1", "s3://bucket/a.pdf", OcrMode.FORCE, DataFormat.PDF)), LAiConvertRequest.class);
        assertEquals(Set.of(Criterion.DEADLINES), convert.getCriteria());
        assertEquals(new LAiOptions(LAiOption.METADATA), convert.getOptions(Criterion.DEADLINES));

        OcrConvertRequest ocr = mapper.readValue(mapper.writeValueAsString(
                new OcrConvertRequest(tasks, "prod", "connection-1", "s3://bucket/a.pdf", DataFormat.PDF)), OcrConvertRequest.class);
        // Criterion keys become their UUIDs, so the same options come back under DEADLINES's id.
        assertEquals(Map.of(Criterion.DEADLINES.getId(), new LAiOptions(LAiOption.METADATA)), ocr.getTasks());

        assertThrows(NoSuchElementException.class, () -> new OcrConvertRequest(Map.of(UUID.randomUUID(), new LAiOptions()),
                "prod", "connection-1", DataFormat.PDF, "s3://bucket/a.pdf"));
    }
}
