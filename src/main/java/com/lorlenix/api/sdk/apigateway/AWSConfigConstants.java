package com.lorlenix.api.sdk.apigateway;

/**
 * Constants for the AWS Cloud.
 *
 * These do NOT contain secrets, merely information about where AWS-hosted services can be reached.
 *
 */

public class AWSConfigConstants {

    /**
     * Region name kept alongside the endpoints; it does not appear in any of the URLs below.
     */
    public static final String AWS_REGION = "eu-central-1";

    /**
     * Stable and nightly endpoints differ only in the last path segment, prod versus dev.
     */
    public static final String AWS_API_GATEWAY_ENDPOINT_STABLE = "https://rest-gateway.example/prod";
    public static final String AWS_API_GATEWAY_ENDPOINT_NIGHTLY = "https://rest-gateway.example/dev";

    /**
     * Websocket counterparts of the REST endpoints, using the wss scheme with the same prod and
     * dev split.
     */
    public static final String AWS_WEBSOCKET_ENDPOINT_STABLE = "wss://websocket-gateway.example/prod";
    public static final String AWS_WEBSOCKET_ENDPOINT_NIGHTLY = "wss://websocket-gateway.example/dev";
}
