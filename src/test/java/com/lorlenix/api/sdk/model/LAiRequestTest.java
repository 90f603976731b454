/*
 * Checks LAiRequest.Builder and the request it builds. build throws IllegalStateException without
 * criteria or smart searches, without data, with empty data, or with an OCR mode on raw data. It
 * throws a CLIENT_SIDE LAiError for a criterion unavailable in the chosen language. Other tests
 * cover smart-search tasks keyed by name, the JSON form and its round trip, LAiOptions defaults
 * and change reports, and per-criterion copies of options.
 */
package com.lorlenix.api.sdk.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.lorlenix.api.sdk.client.LAiLanguage;
import com.lorlenix.api.sdk.model.smartsearch.SmartSearchTask;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LAiRequestTest {

    private static final byte[] TEXT = "Die Kündigungsfrist beträgt drei Monate.".getBytes(StandardCharsets.UTF_8);

    @Test
    void builderRefusesIncompleteRequests() throws Exception {
        UUID promiseId = UUID.randomUUID();
        // Neither a criterion nor a smart-search task is set, so there is nothing to analyze.
        assertThrows(IllegalStateException.class,
                () -> LAiRequest.builder().fileData(TEXT, DataFormat.RAW).connectionId("c").build(promiseId));
        assertThrows(IllegalStateException.class,
                () -> LAiRequest.builder().criterion(Criterion.DEADLINES).connectionId("c").build(promiseId));
        assertThrows(IllegalStateException.class,
                () -> LAiRequest.builder().criterion(Criterion.DEADLINES).fileData(new byte[0], DataFormat.RAW).connectionId("c").build(promiseId));
        // Setting an OCR mode together with RAW data is refused.
        assertThrows(IllegalStateException.class,
                () -> LAiRequest.builder().criterion(Criterion.DEADLINES).fileData(TEXT, DataFormat.RAW).ocrMode(OcrMode.FORCE).connectionId("c").build(promiseId));

        // A criterion read from JSON with a random id whose only language is german, so asking for
        // it in english must fail.
        Criterion germanOnly = new ObjectMapper().readValue("{\"id\":\"" + UUID.randomUUID() + "\",\"categoryId\":\"" + Category.FRAME.getId()
                + "\",\"name\":{\"german\":\"Nur Deutsch\"},\"description\":{},\"available\":true,\"criterionLanguages\":[\"german\"]}", Criterion.class);
        LAiError error = assertThrows(LAiError.class, () -> LAiRequest.builder().language(LAiLanguage.english)
                .criterion(germanOnly).fileData(TEXT, DataFormat.RAW).connectionId("c").build(promiseId));
        // The language check reports through LAiError tagged as a client-side failure, not through
        // IllegalStateException.
        assertEquals(LAiStage.CLIENT_SIDE, error.getSource());
    }

    @Test
    void smartSearchTasksAreKeyedByName() throws Exception {
        LAiRequest.Builder builder = LAiRequest.builder().smartSearch(new SmartSearchTask("amount", "\\d+ EUR"))
                .fileData(TEXT, DataFormat.RAW).connectionId("c");
        // A request with a smart-search task but no criteria still builds, with no enabled
        // criteria.
        assertTrue(builder.build(UUID.randomUUID()).getEnabledCriteria().isEmpty());
        // A second task named "amount" is refused although its id and pattern differ, which shows
        // tasks are keyed by name.
        assertThrows(IllegalStateException.class, () -> builder.smartSearch(new SmartSearchTask("amount", "EUR")));
    }

    @Test
    void requestJsonCarriesTasksOptionsAndData() throws Exception {
        SmartSearchTask task = new SmartSearchTask("amount", "\\d+ EUR");
        LAiRequest request = LAiRequest.builder()
                .criterion(Criterion.DEADLINES, new LAiOptions(LAiOption.METADATA))
                .smartSearch(task)
                .fileData(TEXT, DataFormat.RAW)
                .connectionId("connection-1")
                .build(UUID.randomUUID());

        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = mapper.valueToTree(request);

        // Tasks are keyed by criterion id, and the enabled options are listed by name.
        assertEquals("METADATA", json.at("/tasks/" + Criterion.DEADLINES.getId() + "/enabledOptions/0").asText());
        assertEquals("amount", json.at("/smartSearchTasks/" + task.getId() + "/name").asText());
        assertEquals("\\d+ EUR", json.at("/smartSearchTasks/" + task.getId() + "/pattern").asText());
        // The file bytes travel Base64-encoded under encodedData.
        assertEquals(Base64.getEncoder().encodeToString(TEXT), json.get("encodedData").asText());
        assertEquals("connection-1", json.get("connectionId").asText());
        assertEquals(request.getPromiseId().toString(), json.get("promiseId").asText());
        // a serialized request reads back in, smart-search tasks keyed by id included; criterion
        // keys are read as a reader of stored requests would, by id
        mapper.registerModule(new SimpleModule().addKeyDeserializer(Criterion.class, new KeyDeserializer() {
            @Override
            public Object deserializeKey(String key, DeserializationContext context) {
                // Criterion keys in the JSON are ids, so this maps each one back through findById.
                return Criterion.findById(UUID.fromString(key));
            }
        }));
        // Comparing trees rather than requests checks that writing the read request gives back the
        // same JSON.
        assertEquals(json, mapper.valueToTree(mapper.treeToValue(json, LAiRequest.class)));
    }

    @Test
    void optionsFollowDefaultsAndReportChanges() throws Exception {
        LAiOptions options = new LAiOptions();
        for (LAiOption option : LAiOption.values())
            assertEquals(option.isEnabledByDefault(), options.isEnabled(option));
        // enable and disable return true only when the option's state actually changes.
        assertTrue(options.enable(LAiOption.METADATA));
        assertFalse(options.enable(LAiOption.METADATA));
        assertTrue(options.disable(LAiOption.METADATA));
        assertFalse(options.disable(LAiOption.METADATA));

        // criteria added with the default options don't share them in the request
        LAiRequest request = LAiRequest.builder().criteria(Criterion.DEADLINES, Criterion.FINES)
                .fileData(TEXT, DataFormat.RAW).connectionId("c").build(UUID.randomUUID());
        // Enabling METADATA on DEADLINES changes only that criterion's options. FINES would show
        // it too if both held one shared LAiOptions.
        assertTrue(request.enableOption(Criterion.DEADLINES, LAiOption.METADATA));
        assertFalse(request.getApiOptions(Criterion.FINES).isEnabled(LAiOption.METADATA));

        // buildTasks refuses a criterion listed twice, here DEADLINES.
        assertThrows(IllegalArgumentException.class,
                () -> LAiRequest.buildTasks(List.of(Criterion.DEADLINES, Criterion.FINES, Criterion.DEADLINES), options));
    }
}
