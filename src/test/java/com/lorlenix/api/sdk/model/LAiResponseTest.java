/*
 * Reads a response from hand-built JSON and checks clause texts, date metadata and smart-search
 * hits. A criterion absent from the results gives an empty clause list. Further tests check that
 * LAiMetadata equality ignores description, order and repeats. They also check that the PDF report
 * contains the file name, criterion names and clause texts, and that a response with errors or
 * without criterion results is refused.
 */
package com.lorlenix.api.sdk.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlenix.api.sdk.model.metadata.MetadataEntity;
import com.lorlenix.api.sdk.model.metadata.SparseDate;
import com.lorlenix.api.sdk.model.smartsearch.SmartSearchResult;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * LAiResponse as the client gets it: JSON read with a plain ObjectMapper.
 */
class LAiResponseTest {

    /**
     * The spans in read depend on this text: 0 to 30 is the first sentence, 31 to 73 the second,
     * and 19 to 29 the date.
     */
    private static final String TEXT = "Die Frist endet am 31.12.2027. Die Kündigung ist schriftlich zu erklären. Es gilt deutsches Recht.";
    private static final UUID PROMISE = UUID.randomUUID();
    private static final UUID TASK = UUID.randomUUID();

    /**
     * Builds one clause's JSON; the spans are end-exclusive, as the expected clause texts show.
     */
    private static String clause(int begin, int end) {
        return "{\"span\":{\"beginIndex\":" + begin + ",\"endIndex\":" + end + "},\"classification\":\"RELEVANT\",\"confidence\":1.0}";
    }

    /**
     * DEADLINES gets two clauses and one date in its DATES metadata, and FINES is present with no
     * clauses. FORCE_MAJEURE is left out of results, and the smart-search task has one hit on the
     * date.
     */
    private static LAiResponse read() throws Exception {
        String json = "{\"promiseId\":\"" + PROMISE + "\",\"documentText\":\"" + TEXT + "\",\"results\":{"
                + "\"" + Criterion.DEADLINES.getId() + "\":{\"criterionId\":\"" + Criterion.DEADLINES.getId() + "\",\"clauses\":["
                + clause(0, 30) + "," + clause(31, 73) + "],\"metadata\":{\"DATES\":{\"name\":\"DATES\",\"description\":\"\",\"values\":["
                + "{\"data\":{\"day\":31,\"month\":12,\"year\":2027},\"type\":\"DATE\",\"span\":{\"beginIndex\":19,\"endIndex\":29},\"offset\":0}]}}},"
                + "\"" + Criterion.FINES.getId() + "\":{\"criterionId\":\"" + Criterion.FINES.getId() + "\",\"clauses\":[],\"metadata\":{}}},"
                + "\"smartSearchResults\":{\"" + TASK + "\":[{\"textSpan\":{\"beginIndex\":19,\"endIndex\":29}}]},\"errors\":[]}";
        return new ObjectMapper().readValue(json, LAiResponse.class);
    }

    @Test
    void readsClausesMetadataAndHits() throws Exception {
        LAiResponse response = read();

        assertEquals(PROMISE, response.getPromiseId());
        assertFalse(response.hasErrors());
        assertEquals(List.of("Die Frist endet am 31.12.2027.", "Die Kündigung ist schriftlich zu erklären."),
                response.getClauses(Criterion.DEADLINES).stream().map(Clause::getClauseText).collect(Collectors.toList()));
        assertEquals(List.of(new SparseDate(31, 12, 2027)), response.getCriterionMetadata(Criterion.DEADLINES).getSparseDates()
                .stream().map(MetadataEntity::getData).collect(Collectors.toList()));
        List<SmartSearchResult> hits = response.getSmartSearchResults(TASK);
        assertEquals(1, hits.size());
        assertEquals(19, hits.get(0).getTextSpan().getBeginIndex());
        // A criterion missing from the results yields an empty list, not null or an exception.
        assertTrue(response.getClauses(Criterion.FORCE_MAJEURE).isEmpty());
    }

    @Test
    void equalMetadataHashAlike() {
        MetadataEntity<SparseDate> begin = new MetadataEntity<>(new SparseDate(1, 2, 2027), MetadataEntity.Type.DATE, new TextSpan(0, 10), null, 0);
        MetadataEntity<SparseDate> end = new MetadataEntity<>(new SparseDate(31, 1, 2029), MetadataEntity.Type.DATE, new TextSpan(20, 30), null, 0);
        LAiMetadata<SparseDate> dates = new LAiMetadata<>("DATES", "Dates", List.of(begin, end));
        LAiMetadata<SparseDate> again = new LAiMetadata<>("DATES", "Dates in the clauses", List.of(end, begin, begin));

        // The two are equal although the descriptions differ and the second list is reordered with
        // begin repeated. Equality and hash therefore compare the values as a set and leave the
        // description out.
        assertEquals(dates, again);
        assertEquals(dates.hashCode(), again.hashCode());
    }

    @Test
    void rendersPdfReport() throws Exception {
        // The report is rendered into a stream whose bytes PDFBox loads back so its text can be
        // extracted.
        byte[] pdf = read().createPdfFromResult("contract.txt").toByteArray();

        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            for (String expected : List.of("Analysergebnis", "contract.txt", Criterion.DEADLINES.getName(), Criterion.FINES.getName(),
                    "Die Frist endet am 31.12.2027.", "Die Kündigung ist schriftlich zu erklären."))
                assertTrue(text.contains(expected), () -> expected + " missing in " + text);
        }
    }

    @Test
    void reportRefusesErrorsAndEmptyResults() {
        LAiResponse failed = LAiResponse.builder().error(new LAiError("Failure", "failed", 1, LAiStage.API)).build(PROMISE);
        // A response carrying any error is refused with code 8064 instead of being rendered.
        assertEquals(8064, assertThrows(LAiError.class, () -> failed.createPdfFromResult("contract.txt")).getErrorCode());

        // Text and an empty hit list, but no criterion results, count as empty and are refused
        // with 8065.
        LAiResponse empty = LAiResponse.builder().text(TEXT).smartSearchResults(Map.of(TASK, List.of())).build(PROMISE);
        assertEquals(8065, assertThrows(LAiError.class, () -> empty.createPdfFromResult("contract.txt")).getErrorCode());
    }
}
