/*
 * Runs JsonApiGatewayCaller against a JDK HttpServer on a local port. The server records each
 * request as method, path, x-api-key header and body. It answers 200 with a JSON body when the key
 * is "key" and 403 with a message otherwise, and it always sets a request-id header. One test
 * checks that the path is appended to the base URI's path and that key and body arrive. The other
 * checks that a refusal throws LAiGatewayException carrying status, message and request id.
 */
package com.lorlenix.api.sdk.apigateway.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazonaws.http.HttpMethodName;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JsonApiGatewayCallerTest {

    private final List<String> received = new ArrayList<>();
    private HttpServer server;
    private JsonApiGatewayCaller caller;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system choose a free port, which caller(...) reads back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/prod", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("x-api-key") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean allowed = "key".equals(exchange.getRequestHeaders().getFirst("x-api-key"));
            byte[] body = (allowed ? "{\"ok\":true}" : "{\"message\":\"Forbidden\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("x-amzn-RequestId", "request-7");
            exchange.sendResponseHeaders(allowed ? 200 : 403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stop() {
        // Each test must create a caller through caller(...) first, because stop closes it
        // unconditionally.
        caller.close();
        server.stop(0);
    }

    private JsonApiGatewayCaller caller(String apiKey) {
        caller = new JsonApiGatewayCaller("", "", apiKey, "eu-central-1", URI.create("http://localhost:" + server.getAddress().getPort() + "/prod"));
        return caller;
    }

    @Test
    void postsToBasePathWithApiKey() {
        LAiGatewayResponse response = caller("key").execute(HttpMethodName.POST, "/api/analyze",
                new ByteArrayInputStream("{\"a\":1}".getBytes(StandardCharsets.UTF_8)));

        assertEquals("{\"ok\":true}", response.getBody());
        // The recorded path /prod/api/analyze shows the request path appended to the base URI's
        // /prod path.
        assertEquals(List.of("POST /prod/api/analyze key {\"a\":1}"), received);
    }

    @Test
    void refusalThrowsWithStatusMessageAndRequestId() {
        LAiGatewayException e = assertThrows(LAiGatewayException.class,
                () -> caller("wrong").execute(HttpMethodName.GET, "/api/getuploadlink/a.pdf", null));

        assertEquals(403, e.getStatusCode());
        assertEquals("Forbidden", e.getErrorMessage());
        assertEquals("request-7", e.getRequestId());
    }
}
