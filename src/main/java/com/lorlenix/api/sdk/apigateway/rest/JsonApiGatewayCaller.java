package com.lorlenix.api.sdk.apigateway.rest;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.AmazonHttpClient;
import com.amazonaws.http.ExecutionContext;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.http.HttpResponse;
import com.amazonaws.http.HttpResponseHandler;
import com.amazonaws.util.IOUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.URI;
import java.util.Objects;

/**
 * Calls the LAi Rest API (aka API Gateway) with JSON content. Every request carries the API key;
 * it is signed for the region only when an access and a secret key are given.
 */
public class JsonApiGatewayCaller {

    private static final String API_KEY_HEADER = "x-api-key";

    private final AmazonHttpClient client = new AmazonHttpClient(new ClientConfiguration());
    private final ObjectMapper mapper = new ObjectMapper();
    private final String apiKey;
    private final URI endpoint;
    private final AWS4Signer signer;
    private final AWSStaticCredentialsProvider credentials;

    public JsonApiGatewayCaller(String accessKey, String secretKey, String apiKey, String region, URI endpoint) {
        this.apiKey = Objects.requireNonNull(apiKey, "apiKey is null");
        this.endpoint = Objects.requireNonNull(endpoint, "endpoint is null");
        if (accessKey == null || accessKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            this.signer = null;
            this.credentials = null;
        } else {
            this.signer = new AWS4Signer();
            this.signer.setServiceName("execute-api");
            this.signer.setRegionName(region);
            this.credentials = new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey));
        }
    }

    /**
     * Sends the request to the endpoint joined with the resource path. A 2xx answer is returned,
     * any other answer throws LAiGatewayException with its status, request ID and message.
     */
    public LAiGatewayResponse execute(HttpMethodName method, String resourcePath, InputStream content) throws LAiGatewayException {
        DefaultRequest<Void> request = new DefaultRequest<>("execute-api");
        request.setHttpMethod(method);
        request.setEndpoint(endpoint);
        request.setResourcePath(resourcePath);
        request.addHeader(API_KEY_HEADER, apiKey);
        if (content != null) {
            request.addHeader("Content-Type", "application/json");
            request.setContent(content);
        }
        ExecutionContext context = new ExecutionContext(true);
        if (signer != null) {
            context.setSigner(signer);
            context.setCredentialsProvider(credentials);
        }
        return client.requestExecutionBuilder()
                .request(request)
                .executionContext(context)
                .errorResponseHandler(new ErrorHandler())
                .execute(new ResponseHandler())
                .getAwsResponse();
    }

    public void close() {
        client.shutdown();
    }

    private static class ResponseHandler implements HttpResponseHandler<LAiGatewayResponse> {
        @Override
        public LAiGatewayResponse handle(HttpResponse response) throws Exception {
            return new LAiGatewayResponse(response);
        }

        @Override
        public boolean needsConnectionLeftOpen() {
            return false;
        }
    }

    /**
     * The error text is the "message" of a JSON body, or else the body itself or the status text.
     */
    private class ErrorHandler implements HttpResponseHandler<AmazonServiceException> {
        @Override
        public AmazonServiceException handle(HttpResponse response) throws Exception {
            String body = response.getContent() == null ? null : IOUtils.toString(response.getContent());
            String message = (body == null || body.isBlank()) ? response.getStatusText() : body;
            try {
                JsonNode node = mapper.readTree(body).get("message");
                if (node != null)
                    message = node.asText();
            } catch (Exception e) {
                // not JSON: the body itself is the message
            }
            LAiGatewayException exception = new LAiGatewayException(message);
            exception.setStatusCode(response.getStatusCode());
            exception.setRequestId(response.getHeader(X_AMZN_REQUEST_ID_HEADER));
            return exception;
        }

        @Override
        public boolean needsConnectionLeftOpen() {
            return false;
        }
    }
}
