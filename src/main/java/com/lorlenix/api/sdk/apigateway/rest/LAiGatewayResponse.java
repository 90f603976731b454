/*
 * Wraps an AWS SDK HttpResponse and reads its content stream into a string once, at construction,
 * so that getBody can return the same text on every call.
 */
package com.lorlenix.api.sdk.apigateway.rest;

import com.amazonaws.http.HttpResponse;
import com.amazonaws.util.IOUtils;

import java.io.IOException;
import java.util.Objects;

/**
 * Representing a standard response of the LAi Rest API (aka API Gateway)
 *
 */
public class LAiGatewayResponse {

    private final HttpResponse httpResponse;

    private final String body;

    public LAiGatewayResponse(HttpResponse httpResponse) throws IOException, NullPointerException {
        // A null response fails here with NullPointerException, before any content is read.
        this.httpResponse = Objects.requireNonNull(httpResponse, "httpResponse is null");

        // With no content stream the body stays null rather than empty. Otherwise the stream has
        // been read to its end here, so callers should use getBody instead of reading the stream
        // again.
        if (httpResponse.getContent() != null)
            this.body = IOUtils.toString(httpResponse.getContent());
        else {
            body = null;
        }
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public String getBody() {
        return body;
    }
}
