/*
 * Gives one client per API key that sends contract analysis requests to a REST gateway and
 * receives the results over a WebSocket. Construction registers a heartbeat and message handlers,
 * opens the socket and asks for a connection id. The DELIVER_CONNECTION_ID reply completes
 * connectionId, marks the client CONNECTED and starts the heartbeat clock. analyzeAsync waits for
 * that id, first uploads documents that are too large, posts the request and returns the shared
 * response future. The next analysis result or error completes that future and replaces it. An
 * abnormal close cancels the pending id and reconnects.
 */
package com.lorlenix.api.sdk.client;

import com.amazonaws.http.HttpMethodName;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlenix.api.sdk.apigateway.AWSConfigConstants;
import com.lorlenix.api.sdk.apigateway.rest.ApiGatewayException;
import com.lorlenix.api.sdk.apigateway.rest.ApiGatewayResponse;
import com.lorlenix.api.sdk.apigateway.rest.JsonApiGatewayCaller;
import com.lorlenix.api.sdk.apigateway.websocket.ConnectionIdRequest;
import com.lorlenix.api.sdk.apigateway.websocket.HeartbeatRequest;
import com.lorlenix.api.sdk.apigateway.websocket.UpdateMessage;
import com.lorlenix.api.sdk.apigateway.websocket.WebsocketClientEndpoint;
import com.lorlenix.api.sdk.apigateway.websocket.WebsocketConnectionState;
import com.lorlenix.api.sdk.model.ApiEndpoint;
import com.lorlenix.api.sdk.model.ApiError;
import com.lorlenix.api.sdk.model.ApiRequest;
import com.lorlenix.api.sdk.model.ApiResponse;
import com.lorlenix.api.sdk.model.ApiStage;
import com.lorlenix.api.sdk.model.LegalAnalyticsSdk;
import com.lorlenix.api.sdk.model.UploadLinkResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;
import javax.websocket.Session;

public class LegalAnalyticsClient implements AutoCloseable {
    /* error codes */
    static final int EC_URI_BUG = 0x5d0a0000;
    static final int EC_IO_CONNECTION_ERROR = 0x5d0a0001;
    static final int EC_SDK_INTERN_ERROR = 0x5d0a0002;
    static final int EC_DEPLOYMENT_CONNECTION_ERROR = 0x5d0a0003;
    /**
     * Private because only CONVERT_ERROR messages produce it, through
     * createApiResponseFromConvertError.
     */
    private static final int EC_CONVERTER_ERROR = 0x5d0a0004;

    /**
     * The check in analyzeAsync is strictly greater than. A 4,000,000-byte document is still sent
     * inline, while 4,000,001 bytes goes through an upload link.
     */
    private static final long MAX_DOC_SIZE = 4_000_000;

    /**
     * Keyed by apiKey alone and guarded by synchronizing on the class, as getInstance and close do.
     */
    static final Map<String, LegalAnalyticsClient> instances = new HashMap<>();

    private final WebsocketClientEndpoint websocketClient;
    private final ObjectMapper mapper;
    private final JsonApiGatewayCaller apiCaller;
    private final Clock clock;

    /**
     * A single future shared by all callers. Whatever analysis result or error arrives next
     * completes it, and the code that completes it then assigns a fresh future. A caller therefore
     * gets the next response to arrive, which need not be the response to its own request.
     */
    private volatile CompletableFuture<ApiResponse> response;
    /**
     * Completed once per connection with the id from DELIVER_CONNECTION_ID. handleDisconnect
     * replaces it, so calls made after a reconnect wait for the new id.
     */
    private volatile CompletableFuture<String> connectionId;

    private volatile WebsocketConnectionState connectionState;

    LegalAnalyticsClient(String apiKey) throws DeploymentException, URISyntaxException, IOException {
        this(apiKey, ApiEndpoint.STABLE);
    }

    /**
     * A null endpoint falls back to STABLE, and any other value selects the dev URIs. connect runs
     * last because the heartbeat, the handlers and the futures it relies on must already exist.
     */
    LegalAnalyticsClient(String apiKey, ApiEndpoint endpoint)
            throws URISyntaxException, IOException, DeploymentException {
        if (endpoint == null)
            endpoint = ApiEndpoint.STABLE;

        String wsUri = endpoint == ApiEndpoint.STABLE
                ? "wss://websocket-api.example/prod"
                : "wss://websocket-api.example/dev";
        String gwUri = endpoint == ApiEndpoint.STABLE
                ? "https://gateway-api.example/prod"
                : "https://gateway-api.example/dev";

        response = new CompletableFuture<>();
        connectionId = new CompletableFuture<>();
        mapper = new ObjectMapper();
        apiCaller = new JsonApiGatewayCaller("", "", apiKey, AWSConfigConstants.AWS_REGION, new URI(gwUri));

        websocketClient = new WebsocketClientEndpoint(new URI(wsUri));
        // The clock is built here but is started only when a connection id arrives and is stopped
        // on disconnect.
        clock = new WebsocketConnectionClock(3L, TimeUnit.MINUTES);
        connect();
    }

    /**
     * This function returns the clients instance to communicate with the legal analytics server
     *
     * @param apiKey api key to authenticate
     * @param endpoint api endpoint to target
     * @return client to communicate with server
     */
    public static synchronized LegalAnalyticsClient getInstance(String apiKey, ApiEndpoint endpoint) throws ApiError {
        // The cache key is the API key alone. A later call with a different endpoint returns the
        // client built for the first endpoint.
        LegalAnalyticsClient client;
        client = instances.get(apiKey);
        if (client == null) {
            try {
                client = new LegalAnalyticsClient(apiKey, endpoint);
            } catch (IOException e) {
                throw new ApiError("SDK I/O Error", e.getMessage(), EC_IO_CONNECTION_ERROR, ApiStage.UNKNOWN);
            } catch (DeploymentException e) {
                throw new ApiError("SDK Deployment Error", e.getMessage(), EC_DEPLOYMENT_CONNECTION_ERROR, ApiStage.UNKNOWN);
            } catch (URISyntaxException e) {
                throw new ApiError("URI Syntax Bug", e.getMessage(), EC_URI_BUG, ApiStage.CLIENT_SIDE);
            }
            // Cached only after construction succeeds. A failed attempt leaves no entry, so the
            // next call tries again.
            instances.put(apiKey, client);
        }
        return client;
    }


    /**
     * Reentrant, since the delegate synchronizes on the same class lock.
     */
    public static synchronized LegalAnalyticsClient getInstance(String apiKey) throws ApiError {
        return getInstance(apiKey, ApiEndpoint.STABLE);
    }

    /**
     * Connects client.
     *
     * @throws IOException on I/O errors occurring on connecting WebSocket
     * @see WebsocketClientEndpoint#connect()
     */
    private void connect() throws IOException, DeploymentException {
        // Every heartbeat failure is caught and logged, so the listener never throws back into the
        // clock.
        clock.register(() -> {
            try {
                websocketClient.sendMessage(mapper.writeValueAsString(new HeartbeatRequest()));
                LegalAnalyticsSdk.log("Sent heartbeat");
            } catch (Exception e) {
                LegalAnalyticsSdk.log(e.getMessage());
            }
        });

        // Registered before connectToSocketAndGetConnectionId sends the ConnectionIdRequest, so
        // the reply reaches handleWebsocketMessage.
        websocketClient.addDisconnectHandler(this::handleDisconnect);
        websocketClient.addMessageHandler(this::handleWebsocketMessage);

        connectToSocketAndGetConnectionId();
    }

    public CompletableFuture<ApiResponse> analyzeAsync(ApiRequest.Builder requestBuilder) throws NullPointerException, IllegalStateException, ApiError {
        // CONNECTING is accepted so that calls made during connect or reconnect queue on
        // connectionId. In DISCONNECTED or DISCONNECTING the returned future is completed with
        // null and nothing is sent.
        if (connectionState != WebsocketConnectionState.CONNECTED && connectionState != WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        // If handleDisconnect cancels connectionId first, the returned future completes
        // exceptionally with the cancellation instead of the shared response.
        return connectionId.thenCompose(id -> {
            // Read before sending, as a fast reply or an error swaps the field for a fresh future.
            CompletableFuture<ApiResponse> pending = response;
            try {
                if (requestBuilder.getData().length > MAX_DOC_SIZE) {
                    // The file name is a random UUID followed by the lowercased data format as its
                    // extension, so names never collide between uploads.
                    UploadLinkResponse uploadLink = getUploadLink(UUID.randomUUID().toString() + "." + requestBuilder.getDataFormat().toString().toLowerCase());
                    uploadWithPresignedUrl(new URL(uploadLink.getUploadUrl()), requestBuilder.getData());
                    requestBuilder.setS3Link(uploadLink.getS3Link());
                }
                callRestApiWithRequest(Objects.requireNonNull(requestBuilder, "requestBuilder is null").connectionId(id).build());
                return pending;
            } catch (Exception e) {
                // Failures are reported as an error ApiResponse through the shared future, not as
                // an exceptional completion. getUploadLink has already reported a gateway error.
                if (!(e instanceof ApiGatewayException))
                    createApiResponseFromInternError(e);
                return pending;
            }
        });
    }

    /**
     * Sends the raw bytes with PUT to the presigned URL. The stream is closed before
     * getResponseCode is read, and any status other than 200 raises an ApiError with code 1.
     */
    private void uploadWithPresignedUrl(URL url, byte[] file) throws IOException, ApiError {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("PUT");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(file);
        }

        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new ApiError("Upload failed", "Upload to S3 Bucket failed", 1, ApiStage.UNKNOWN);
    }

    /**
     * Blocks until the shared future completes. It returns null when the client is not connected,
     * and it throws ExecutionException if a disconnect cancelled the wait for an id.
     */
    public ApiResponse analyzeSync(ApiRequest.Builder requestBuilder) throws NullPointerException, IllegalStateException, ApiError, InterruptedException, ExecutionException {
        return analyzeAsync(requestBuilder).get();
    }

    private void connectToSocketAndGetConnectionId() throws IOException, DeploymentException {
        // Set before connecting so analyzeAsync accepts calls while the id is pending.
        connectionState = WebsocketConnectionState.CONNECTING;
        websocketClient.connect();
        websocketClient.sendMessage(mapper.writeValueAsString(new ConnectionIdRequest()));
    }

    /**
     * Parses and handles update message according to its update method
     */
    private void handleWebsocketMessage(String message) throws JsonProcessingException {
        if (!message.isEmpty() && !message.isBlank()) {
            // The generic type is left raw, so Jackson gives a String for a string payload and a
            // map for an object payload. The cast and convertValue below rely on this.
            UpdateMessage<?> updateMessage = mapper.readValue(message, UpdateMessage.class);

            // Any type not listed here is parsed and then ignored.
            switch (updateMessage.getType()) {
                case DELIVER_CONNECTION_ID:
                    String id = (String) updateMessage.getMessageObject();
                    connectionState = WebsocketConnectionState.CONNECTED;
                    clock.start();
                    // Completing on a pool thread means the dependent thenCompose stages in
                    // analyzeAsync, which make the REST call, run there rather than on the
                    // WebSocket message thread.
                    Executors.newCachedThreadPool().submit(() -> {
                        connectionId.complete(id);
                    });
                    break;
                case ANALYSIS_SUCCESS:
                case ANALYSIS_WARNING:
                case ANALYSIS_ERROR:
                    var apiResponse = mapper.convertValue(updateMessage.getMessageObject(), ApiResponse.class);
                    Executors.newCachedThreadPool().submit(() -> {
                        response.complete(apiResponse);
                        // The swap happens after completion, so callers that read the field
                        // earlier receive this result.
                        response = new CompletableFuture<ApiResponse>();
                    });
                    break;
                case CONVERT_ERROR:
                    String errorMessage = updateMessage.getDescription();
                    // The error title is the constant name CONVERT_ERROR and the text is the
                    // message's own description.
                    createApiResponseFromConvertError(errorMessage, updateMessage.getType().toString());
                    break;
            }
        }
    }

    /**
     * Posts the serialized request as the body to /api/analyze. A gateway failure is turned into
     * an error response on the shared future.
     */
    void callRestApiWithRequest(ApiRequest request) {
        try {
            apiCaller.execute(HttpMethodName.POST, "/api/analyze", new ByteArrayInputStream(mapper.writeValueAsString(request).getBytes()));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (ApiGatewayException e) {
            createApiResponseFromError(e);
        }
    }

    /**
     * Asks the gateway for an upload link for the given file name and maps the reply body to an
     * UploadLinkResponse.
     */
    UploadLinkResponse getUploadLink(String filename) throws JsonProcessingException {
        try {
            ApiGatewayResponse response = apiCaller.execute(HttpMethodName.GET, "/api/getuploadlink/" + filename, null);
            return mapper.readValue(response.getBody(), UploadLinkResponse.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            throw e;
        } catch (ApiGatewayException e) {
            // Completes the shared future before the rethrow, so analyzeAsync doesn't report it
            // again.
            createApiResponseFromError(e);
            throw e;
        }
    }

    /**
     * Copies the request id, error message and status code of the gateway exception into a single
     * ApiError inside an ApiResponse whose text is Error.
     */
    private void createApiResponseFromError(ApiGatewayException exception) {
        ApiResponse apiResponse = ApiResponse.builder()
                .text("Error")
                .errors(List.of(new ApiError(exception.getRequestId(), exception.getErrorMessage(), exception.getStatusCode(), ApiStage.UNKNOWN)))
                .build();

        Executors.newCachedThreadPool().submit(() -> {
            response.complete(apiResponse);
            response = new CompletableFuture<ApiResponse>();
        });
    }


    /**
     * The exception message appears both as title and as text, with the code EC_SDK_INTERN_ERROR.
     */
    private void createApiResponseFromInternError(Exception exception) {

        ApiResponse apiResponse = ApiResponse.builder()
                .text("Error")
                .errors(List.of(new ApiError(exception.getMessage(), exception.getLocalizedMessage(), EC_SDK_INTERN_ERROR, ApiStage.UNKNOWN)))
                .build();

        Executors.newCachedThreadPool().submit(() -> {
            response.complete(apiResponse);
            response = new CompletableFuture<ApiResponse>();
        });
    }

    /**
     * The only error path that marks its stage as CONVERSION instead of UNKNOWN.
     */
    private void createApiResponseFromConvertError(String message, String name) {

        ApiResponse apiResponse = ApiResponse.builder().text("Error").errors(List.of(new ApiError(name, message, EC_CONVERTER_ERROR, ApiStage.CONVERSION))).build();

        Executors.newCachedThreadPool().submit(() -> {
            response.complete(apiResponse);
            response = new CompletableFuture<ApiResponse>();
        });
    }

    /**
     * Called when client shuts down or server closes down.
     *
     * @param session current session
     * @param reason  close reason
     * @throws IOException on I/O errors during reconnect attempt
     */
    private void handleDisconnect(Session session, CloseReason reason) throws IOException, DeploymentException {
        // Calls still waiting for an id are cancelled; calls made during reconnect wait on this
        // new future for the next id.
        connectionId.cancel(true);
        connectionId = new CompletableFuture<>();
        // The heartbeat stops until a new DELIVER_CONNECTION_ID restarts it.
        clock.stop();
        connectionState = WebsocketConnectionState.DISCONNECTED;
        // Only abnormal closes trigger a reconnect. If it fails, the client stays DISCONNECTED.
        if (reason.getCloseCode() != CloseReason.CloseCodes.NORMAL_CLOSURE) {
            try {
                connectToSocketAndGetConnectionId();
            } catch (IOException | DeploymentException e) {
                // Reset because connectToSocketAndGetConnectionId had already set CONNECTING.
                // completeExceptionally then fails every call queued during the reconnect attempt
                // before the error is rethrown.
                connectionState = WebsocketConnectionState.DISCONNECTED;
                connectionId.completeExceptionally(e);
                throw e;
            }
        }
    }

    @Override
    public void close() throws IOException {
        // From here on, analyzeAsync returns the null-completed future, and getInstance creates a
        // new client.
        connectionState = WebsocketConnectionState.DISCONNECTING;
        // Removes the entry whose value is this client, under the same class lock that getInstance
        // uses.
        synchronized (LegalAnalyticsClient.class) { instances.values().remove(this); }
        websocketClient.disconnect();
    }
}
