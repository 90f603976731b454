/*
 * Drives LAiClient end to end against an in-process LAiServiceStub. connect starts a stub under
 * one key, points the client at the stub's websocket and gateway URIs through system properties,
 * and obtains a client under a possibly different key. stop closes both after each test. The tests
 * cover a full analysis with clauses, date metadata and a smart-search hit, a document of over
 * four million characters, errors returned as responses, reconnection after dropped connections,
 * and the null answers of a client that has lost its service or been closed.
 */
package com.lorlenix.api.sdk.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlenix.api.sdk.model.Clause;
import com.lorlenix.api.sdk.model.Criterion;
import com.lorlenix.api.sdk.model.DataFormat;
import com.lorlenix.api.sdk.model.LAiOption;
import com.lorlenix.api.sdk.model.LAiOptions;
import com.lorlenix.api.sdk.model.LAiRequest;
import com.lorlenix.api.sdk.model.LAiResponse;
import com.lorlenix.api.sdk.model.metadata.MetadataEntity;
import com.lorlenix.api.sdk.model.metadata.SparseDate;
import com.lorlenix.api.sdk.model.smartsearch.SmartSearchTask;
import com.lorlenix.api.sdk.stub.LAiServiceStub;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * LAiClient as a caller uses it, against the stand-in of the service started in-process.
 */
class LAiClientTest {

    /**
     * The asserted clause texts and the match position depend on this exact text. The deadlines
     * clause is the second paragraph, and "800 EUR" is its only amount.
     */
    private static final String CONTRACT = "Mietvertrag\n\n"
            + "§ 1 Fristen\nDer Vertrag beginnt am 01.02.2027 und endet am 31.01.2029.\n\n"
            + "§ 2 Miete\nDie Miete beträgt 800 EUR im Monat.";

    private LAiServiceStub stub;
    private LAiClient client;

    private LAiClient connect(String stubKey, String clientKey) throws Exception {
        stub = new LAiServiceStub(stubKey, 0);
        // These are set before getInstance so the client built there can pick up this stub's URIs.
        // Each test overwrites them with its own stub's.
        System.setProperty("lai.websocket.uri", stub.getWebsocketUri());
        System.setProperty("lai.gateway.uri", stub.getGatewayUri());
        client = LAiClient.getInstance(clientKey);
        return client;
    }

    @AfterEach
    void stop() throws Exception {
        // Relies on connect having run in every test. In closedClientAnswersNull this closes the
        // second client obtained there.
        client.close();
        stub.close();
    }

    /**
     * Every request asks for DEADLINES with the METADATA option and FORCE_MAJEURE with default
     * options, and sends the text as raw UTF-8 bytes.
     */
    private static LAiRequest.Builder request(String text) {
        return LAiRequest.builder()
                .criterion(Criterion.DEADLINES, new LAiOptions(LAiOption.METADATA))
                .criterion(Criterion.FORCE_MAJEURE)
                .fileData(text.getBytes(StandardCharsets.UTF_8), DataFormat.RAW);
    }

    private static List<String> clauseTexts(LAiResponse response, Criterion criterion) {
        return response.getClauses(criterion).stream().map(Clause::getClauseText).collect(Collectors.toList());
    }

    @Test
    void analyzesDocumentThroughTheService() throws Exception {
        connect("key-analyze", "key-analyze");
        SmartSearchTask money = new SmartSearchTask("money", "\\d+ EUR");

        // The timeout on get keeps a lost answer from hanging the test.
        LAiResponse response = client.analyzeAsync(request(CONTRACT).smartSearch(money)).get(30, TimeUnit.SECONDS);

        assertFalse(response.hasErrors(), () -> response.getErrors().toString());
        assertNotNull(response.getPromiseId());
        assertEquals(List.of("§ 1 Fristen\nDer Vertrag beginnt am 01.02.2027 und endet am 31.01.2029."),
                clauseTexts(response, Criterion.DEADLINES));
        assertEquals(List.of(), clauseTexts(response, Criterion.FORCE_MAJEURE));
        assertEquals(List.of(new SparseDate(1, 2, 2027), new SparseDate(31, 1, 2029)),
                response.getCriterionMetadata(Criterion.DEADLINES).getSparseDates().stream()
                        .map(MetadataEntity::getData).collect(Collectors.toList()));
        var hits = response.getSmartSearchResults(money.getId());
        assertEquals(1, hits.size());
        // The span's begin and end index straight into CONTRACT, end exclusive as substring takes
        // it.
        assertEquals("800 EUR", CONTRACT.substring(hits.get(0).getTextSpan().getBeginIndex(), hits.get(0).getTextSpan().getEndIndex()));
    }

    @Test
    void largeDocumentGoesThroughUploadLink() throws Exception {
        connect("key-upload", "key-upload");
        // Over four million characters. The assertions check that the whole text comes back and
        // that the first paragraph is still found as a deadlines clause.
        String text = "Fristen bis 01.02.2027.\n\n" + "x".repeat(4_000_001);

        LAiResponse response = client.analyzeAsync(request(text)).get(60, TimeUnit.SECONDS);

        assertFalse(response.hasErrors(), () -> response.getErrors().toString());
        assertEquals(text.length(), response.getDocumentText().length());
        assertEquals(List.of("Fristen bis 01.02.2027."), clauseTexts(response, Criterion.DEADLINES));
    }

    @Test
    void errorsComeBackAsResponses() throws Exception {
        // The stub accepts one key while the client sends another. The refusal arrives as a 403
        // error inside a normal response, not as a failed future.
        connect("key-accepted", "key-refused");

        LAiResponse refused = client.analyzeAsync(request(CONTRACT)).get(30, TimeUnit.SECONDS);
        assertEquals(1, refused.getErrors().size());
        assertEquals(403, refused.getErrors().get(0).getErrorCode());
        assertEquals("Forbidden", refused.getErrors().get(0).getDescription());

        // a request without criteria fails inside the client
        LAiResponse failed = client.analyzeAsync(LAiRequest.builder().fileData(CONTRACT.getBytes(StandardCharsets.UTF_8), DataFormat.RAW))
                .get(30, TimeUnit.SECONDS);
        // Even this failure completes the future normally, with EC_SDK_INTERN_ERROR as the first
        // error's code.
        assertEquals(LAiClient.EC_SDK_INTERN_ERROR, failed.getErrors().get(0).getErrorCode());
    }

    @Test
    void reconnectsAfterDroppedConnection() throws Exception {
        connect("key-reconnect", "key-reconnect");
        assertFalse(client.analyzeAsync(request(CONTRACT)).get(30, TimeUnit.SECONDS).hasErrors());

        // Ends the client's connections from the stub side, so the client has to reconnect.
        stub.dropConnections();

        // A request sent while the drop is still under way is cancelled; the next one must succeed.
        LAiResponse response = null;
        // Up to 20 tries, 50 ms apart, until one request returns. Only a cancellation counts as
        // retryable; any other failure is rethrown and ends the test.
        for (int attempt = 0; attempt < 20 && response == null; attempt++) {
            try {
                response = client.analyzeAsync(request(CONTRACT)).get(30, TimeUnit.SECONDS);
                // A null answer would mean the client had given up on connecting, so it fails the
                // test here.
                assertNotNull(response, "client is neither connected nor connecting");
            } catch (ExecutionException e) {
                if (!(e.getCause() instanceof CancellationException))
                    throw e; // else sent before the client saw the drop
                Thread.sleep(50);
            }
        }
        assertEquals(1, response.getClauses(Criterion.DEADLINES).size());
    }

    @Test
    void requestWaitingForConnectionIdEndsWhenConnectionDrops() throws Exception {
        connect("key-queued", "key-queued");
        assertFalse(client.analyzeAsync(request(CONTRACT)).get(30, TimeUnit.SECONDS).hasErrors());
        // While ids are held, a reconnected client gets a connection but no connection id, so a
        // new request has to wait for one.
        stub.holdConnectionIds();
        stub.dropConnections();
        // Waits until the stub sees the client's reconnect. The loop has no limit of its own.
        while (stub.connectionCount() == 0)
            Thread.sleep(20); // the client has reconnected and waits for its id

        CompletableFuture<LAiResponse> queued = client.analyzeAsync(request(CONTRACT));
        // Dropping the connection while the request still waits for its id must cancel the waiting
        // future.
        stub.dropConnections();

        // The ten-second limit tells a cancelled future apart from one left waiting, which would
        // end in TimeoutException instead.
        ExecutionException e = assertThrows(ExecutionException.class, () -> queued.get(10, TimeUnit.SECONDS));
        assertInstanceOf(CancellationException.class, e.getCause());
    }

    @Test
    void failedReconnectLeavesClientDisconnected() throws Exception {
        connect("key-gone", "key-gone");
        assertFalse(client.analyzeAsync(request(CONTRACT)).get(30, TimeUnit.SECONDS).hasErrors());
        // With the stub closed, the client has nothing to reconnect to.
        stub.close();

        // Requests sent before the client saw the close fail inside the client, and those sent
        // while it tries to reconnect end with the connection error; once the reconnect has
        // failed, they are answered with null and don't wait for an id.
        boolean answeredNull = false;
        // Up to 20 tries, 50 ms apart, until one answer is null. Failed futures in between are
        // expected and ignored.
        for (int attempt = 0; attempt < 20 && !answeredNull; attempt++) {
            try {
                answeredNull = client.analyzeAsync(request(CONTRACT)).get(30, TimeUnit.SECONDS) == null;
            } catch (ExecutionException e) {
                // sent while the reconnect was tried
            }
            if (!answeredNull)
                Thread.sleep(50);
        }
        assertTrue(answeredNull);
    }

    @Test
    void closedClientAnswersNull() throws Exception {
        connect("key-close", "key-close");
        assertFalse(client.analyzeAsync(request(CONTRACT)).get(30, TimeUnit.SECONDS).hasErrors());
        client.close();

        // A closed client completes the future with null instead of sending.
        assertNull(client.analyzeAsync(request(CONTRACT)).get(5, TimeUnit.SECONDS));
        // getInstance after close must hand out a working client rather than the closed one.
        client = LAiClient.getInstance("key-close");
        LAiResponse response = client.analyzeAsync(request(CONTRACT)).get(30, TimeUnit.SECONDS);
        assertNotNull(response, "the closed client was handed out again");
        assertFalse(response.hasErrors());
    }
}
