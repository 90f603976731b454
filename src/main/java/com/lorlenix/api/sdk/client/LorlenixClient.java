package com.lorlenix.api.sdk.client;

import com.amazonaws.http.HttpMethodName;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlenix.api.sdk.apigateway.AWSConfigConstants;
import com.lorlenix.api.sdk.apigateway.rest.ApiGatewayException;
import com.lorlenix.api.sdk.apigateway.rest.JsonApiGatewayCaller;
import com.lorlenix.api.sdk.apigateway.websocket.ConnectionIdRequest;
import com.lorlenix.api.sdk.apigateway.websocket.HeartbeatRequest;
import com.lorlenix.api.sdk.apigateway.websocket.UpdateMessage;
import com.lorlenix.api.sdk.apigateway.websocket.WebsocketClientEndpoint;
import com.lorlenix.api.sdk.apigateway.websocket.WebsocketConnectionState;
import com.lorlenix.api.sdk.model.ApiEndpoint;
import com.lorlenix.api.sdk.model.ApiError;
import com.lorlenix.api.sdk.model.ApiOptions;
import com.lorlenix.api.sdk.model.ApiRequest;
import com.lorlenix.api.sdk.model.ApiResponse;
import com.lorlenix.api.sdk.model.ApiStage;
import com.lorlenix.api.sdk.model.Criterion;
import com.lorlenix.api.sdk.model.DataFormat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;
import javax.websocket.Session;

/**
 * A client for communicating with the Analysis API.
 */
public class LorlenixClient implements AutoCloseable {

    // <editor-fold desc=">>>>FIELDS<<<<">
    private static final int EC_URI_BUG = 0x5D0A0000;
    private static final int EC_IO_CONNECTION_ERROR = 0x5D0A0001;
    private static final int EC_SDK_INTERN_ERROR = 0x5D0A0002;
    /**
     * Only getInstance and close read or write this map, and they do so while synchronized on the
     * class.
     */
    private static final Map<String, LorlenixClient> instances = new HashMap<>();
    private final WebsocketClientEndpoint websocketClient;
    private final static int EC_DEPLOYMENT_CONNECTION_ERROR= 0x5D0A0002;
    private final ObjectMapper mapper;
    private final JsonApiGatewayCaller apiCaller;
    private final Clock clock;
    /**
     * This future is shared by all requests in flight and replaced after each completion. See
     * handleWebsocketMessage.
     */
    private volatile CompletableFuture<ApiResponse> response;
    /**
     * This future is completed by DELIVER_CONNECTION_ID and replaced on every disconnect.
     */
    private volatile CompletableFuture<String> connectionId;
    private volatile WebsocketConnectionState connectionState;
    // </editor-fold>

    // <editor-fold desc=">>>>CONSTRUCTORS<<<<">
    private LorlenixClient(String apiKey) throws DeploymentException, URISyntaxException, IOException {
        this(apiKey, ApiEndpoint.STABLE);
    }
    private LorlenixClient(String apiKey, ApiEndpoint endpoint) throws URISyntaxException, IOException, DeploymentException {
        // A null endpoint is treated as STABLE. Any endpoint other than STABLE selects the dev
        // URIs below.
        if(endpoint==null) endpoint=ApiEndpoint.STABLE;
        String wsUri = endpoint==ApiEndpoint.STABLE ? "wss://ws.analysis-service.example/prod" :
                    "wss://ws.analysis-service.example/dev";
        String gwUri = endpoint==ApiEndpoint.STABLE ? "https://gateway.analysis-service.example/prod" :
                    "https://gateway.analysis-service.example/dev";
        response = new CompletableFuture<>();
        connectionId = new CompletableFuture<>();
        mapper = new ObjectMapper();
        // AWS_REGION is passed to the caller as the region, and gwUri is its base URI.
        apiCaller = new JsonApiGatewayCaller("", "", apiKey, AWSConfigConstants.AWS_REGION, new URI(gwUri));
        websocketClient = new WebsocketClientEndpoint(new URI(wsUri));
        // The heartbeat task registered in connect() runs on this clock, which is built with a
        // three-minute setting. It is started only after a connection id arrives and stopped on
        // every disconnect.
        clock = new WebsocketConnectionClock(3L, TimeUnit.MINUTES);
        // connect() runs last because the handlers and the heartbeat task it registers use mapper,
        // clock and the futures, so all of them must be assigned first.
        connect();
    }
    //</editor-fold>

    // <editor-fold desc=">>>>CONSTRUCTOR Facade<<<<">

    /**
     * Returns the instance with endpoint={@link ApiEndpoint}.STABLE for the api key.
     * @implNote To free resources/close the connection, call {@link com.lorlenix.api.sdk.client.LorlenixClient#close()}.
     * @param apiKey the API key with is needed to connect
     * @return a WebSocket client for the Analysis API
     * @throws ApiError if any error occurs
     * @see {@link com.lorlenix.api.sdk.model.ApiError}
     */
    public static synchronized LorlenixClient getInstance(String apiKey) throws ApiError {
        // This overload always uses STABLE. If the key is already cached, the existing client is
        // returned whatever endpoint it was built with.
        return getInstance(apiKey,ApiEndpoint.STABLE);
    }

    /**
     * Returns the instance with endpoint={@link ApiEndpoint} for the api key.
     * @implNote To free resources/close the connection, call {@link com.lorlenix.api.sdk.client.LorlenixClient#close()}.
     * @param apiKey the API key with is needed to connect
     * @param endpoint specifies to which version of the API the client connects
     * @return a WebSocket client for the Analysis API
     * @throws ApiError if any error occurs
     * @see {@link com.lorlenix.api.sdk.model.ApiError}
     */
    public static synchronized LorlenixClient getInstance(String apiKey, ApiEndpoint endpoint) throws ApiError {
        // Clients are cached by API key alone. A later call with the same key returns the existing
        // client even when a different endpoint is passed. A construction that throws is not
        // cached, so the next call tries again.
        LorlenixClient client = instances.get(apiKey);
        if(client==null) {
            try {
                client = new LorlenixClient(apiKey, endpoint);
            } catch (IOException e) {
                // I/O failures while connecting map to EC_IO_CONNECTION_ERROR, and deployment
                // failures map to EC_SDK_INTERN_ERROR. Both use stage UNKNOWN.
                throw new ApiError("SDK I/O Error", e.getMessage(), EC_IO_CONNECTION_ERROR, ApiStage.UNKNOWN);
            } catch (DeploymentException e) {
                throw new ApiError("SDK Deployment Error", e.getMessage(), EC_SDK_INTERN_ERROR, ApiStage.UNKNOWN);
            } catch (URISyntaxException e) {
                // The URIs are built from the fixed strings in the constructor, so this error is
                // reported with stage CLIENT_SIDE.
                throw new ApiError("URI Syntax Bug", e.getMessage(), EC_URI_BUG, ApiStage.CLIENT_SIDE);
            }
            instances.put(apiKey, client);
        }
        return client;
    }
    //</editor-fold>

    // <editor-fold desc=">>>>CONNECTION HELPERS<<<<">
    /**
     * Connects the {@link com.lorlenix.api.sdk.client.LorlenixClient} to the API
     * and sets up resources like handlers, clock etc.
     * @throws DeploymentException if connecting failed
     * @throws IOException if connecting failed
     */
    private void connect() throws IOException, DeploymentException {
        // Exceptions from a heartbeat send are printed and swallowed, so a failed heartbeat never
        // propagates out of the clock task.
        clock.register(()->{
            try {
                websocketClient.sendMessage(mapper.writeValueAsString(new HeartbeatRequest()));
                System.out.println("Sent heartbeat");
            } catch(Exception e){
                System.out.println(e.getMessage());
            }
        });
        // Both handlers are registered before the socket connects. Otherwise the reply to the
        // ConnectionIdRequest, or an early close, could arrive with no handler to receive it.
        websocketClient.addDisconnectHandler(this::handleDisconnect);
        websocketClient.addMessageHandler(this::handleWebsocketMessage);
        connectToSocketAndGetConnectionId();
    }
    //</editor-fold>

    // <editor-fold desc=">>>>ANALYZE WITH CRITERIA AND ALL TIP-OPTIONS<<<<">

    /**
     * Sends a request to the AnalysisAPI and returns a CompletableFuture of the response.
     * This function uses the available tips for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param base64EncodedData the data to be analyzed encoded using Base64
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @param language if specified it will try to respond using the chosen language
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, String base64EncodedData,
                                          Collection<Criterion> criteria, Language language) throws ApiError {
        // Only CONNECTED and CONNECTING let a request through. For DISCONNECTED, DISCONNECTING or
        // a state that was never set, the caller gets an already completed future holding null,
        // and no ApiError is thrown.
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        // The field is read when analyzeAsync is called, so a request made while the state is
        // CONNECTING waits here until DELIVER_CONNECTION_ID completes the future. The response
        // field is read once the lambda runs, before sending, so the caller gets the future that
        // is current at that moment, even when a fast reply or an error swaps the field.
        return connectionId.thenCompose(id -> {
           CompletableFuture<ApiResponse> pending = response;
           try {
               ApiRequest request = new ApiRequest(criteria, dataFormat, base64EncodedData, id, language);
               callRestApiWithRequest(request);
           } catch (Exception exception) {
               // A failure while building or sending the request is turned into an error
               // ApiResponse carrying EC_SDK_INTERN_ERROR, which completes the shared future.
               createApiResponseFromInternError(exception);
           }
           // The POST reply itself is not used. The analysis result comes back as an ANALYSIS_*
           // websocket message, which completes this future. That is why the request carries the
           // connection id.
           return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a CompletableFuture of the response.
     * This function uses the given tips for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param base64EncodedData the data to be analyzed encoded using Base64
     * @param tasks a map of {@link Criterion} and {@link ApiOptions}.
     *              This {@link ApiOptions} specify (additional) detail.
     * @param language if specified it will try to respond using the chosen language
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, String base64EncodedData,
                                          Map<Criterion, ApiOptions> tasks, Language language) throws ApiError {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(tasks, dataFormat, base64EncodedData, id, language);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given defaultOptions for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param base64EncodedData the data to be analyzed encoded using Base64
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @param defaultOptions {@link ApiOptions} to be used for every {@link Criterion}
     * @param language if specified it will try to respond using the chosen language
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, String base64EncodedData,
                                          Collection<Criterion> criteria,
                                          ApiOptions defaultOptions, Language language) throws ApiError {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(criteria, defaultOptions, dataFormat, base64EncodedData, id, language);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the available tips for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param file a {@link File} whose content will be analyzed
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @param language if specified it will try to respond using the chosen language
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     * @throws IOException if the processing of {@code file} fails
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, File file,
                                          Collection<Criterion> criteria, Language language) throws FileNotFoundException, IOException, ApiError {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        // The whole file is read into memory and the stream is closed before returning. The lambda
        // captures only the byte array, so the request can run after the stream is gone.
        try(FileInputStream inputStream = new FileInputStream(file)) {
            // Like the byte[] overloads, the File overloads pass the raw file bytes.
            byte[] data = inputStream.readAllBytes();
            return connectionId.thenCompose(id -> {
                CompletableFuture<ApiResponse> pending = response;
                try {
                    ApiRequest request = new ApiRequest(criteria, dataFormat, data, id, language);
                    callRestApiWithRequest(request);
                } catch (Exception exception) {
                    createApiResponseFromInternError(exception);
                }
                return pending;
            });
        }
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given defaultOptions for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param file a {@link File} that will be Base64 encoded and analyzed
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @param defaultOptions {@link ApiOptions} to be used for every {@link Criterion}
     * @param language if specified it will try to respond using the chosen language
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     * @throws IOException if the processing of {@code file} fails
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, File file,
                                          Collection<Criterion> criteria, ApiOptions defaultOptions, Language language)
            throws FileNotFoundException, IOException, ApiError {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        try(FileInputStream inputStream = new FileInputStream(file)) {
            byte[] data = inputStream.readAllBytes();
            return connectionId.thenCompose(id -> {
                CompletableFuture<ApiResponse> pending = response;
                try {
                    ApiRequest request = new ApiRequest(criteria, defaultOptions, dataFormat, data, id, language);
                    callRestApiWithRequest(request);
                } catch (Exception exception) {
                    createApiResponseFromInternError(exception);
                }
                return pending;
            });
        }
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given tips for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param file a {@link File} that will be Base64 encoded and analyzed
     * @param tasks a list of which {@link Criterion} and {@link ApiOptions} that should be checked by the API
     * @param language if specified it will try to respond using the chosen language
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     * @throws IOException if the processing of {@code file} fails
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, File file,
                                          Map<Criterion, ApiOptions> tasks, Language language)
            throws FileNotFoundException, IOException, ApiError {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        try(FileInputStream inputStream = new FileInputStream(file)) {
            byte[] data = inputStream.readAllBytes();
            return connectionId.thenCompose(id -> {
                CompletableFuture<ApiResponse> pending = response;
                try {
                    ApiRequest request = new ApiRequest(tasks, dataFormat, data, id, language);
                    callRestApiWithRequest(request);
                } catch (Exception exception) {
                    createApiResponseFromInternError(exception);
                }
                return pending;
            });
        }
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the available tips for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param binaryFileData the file data as byte[]
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @param language if specified it will try to respond using the chosen language
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, byte[] binaryFileData,
                                          Collection<Criterion> criteria, Language language) throws ApiError {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(criteria, dataFormat, binaryFileData, id, language);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given defaultOptions for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param binaryFileData the file data as byte[]
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @param defaultOptions {@link ApiOptions} to be used for every {@link Criterion}
     * @param language if specified it will try to respond using the chosen language
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat,
                                          byte[] binaryFileData,
                                          Collection<Criterion> criteria, ApiOptions defaultOptions, Language language) throws ApiError {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(criteria, defaultOptions, dataFormat, binaryFileData, id, language);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given tips for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param binaryFileData the file data as byte[]
     * @param tasks a list of which {@link Criterion} and {@link ApiOptions} that should be checked by the API
     * @param language if specified it will try to respond using the chosen language
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, byte[] binaryFileData,
                                          Map<Criterion, ApiOptions> tasks, Language language) throws ApiError {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(tasks, dataFormat, binaryFileData, id, language);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the available tips for the {@link Criterion}.
     * The returned response message will be of default language.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param base64EncodedData the data to be analyzed encoded using Base64
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, String base64EncodedData,
                                          Collection<Criterion> criteria) {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(criteria, dataFormat, base64EncodedData, id);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given tips for the {@link Criterion}.
     * The returned response message will be of default language.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param base64EncodedData the data to be analyzed encoded using Base64
     * @param tasks a list of which {@link Criterion} and {@link ApiOptions} should be checked by the API
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, String base64EncodedData,
                                          Map<Criterion, ApiOptions> tasks) {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(tasks, dataFormat, base64EncodedData, id);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given defaultOptions for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param base64EncodedData the data to be analyzed encoded using Base64
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @param defaultOptions {@link ApiOptions} to be used for every {@link Criterion}
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, String base64EncodedData,
                                          Collection<Criterion> criteria,
                                          ApiOptions defaultOptions) {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(criteria, defaultOptions, dataFormat, base64EncodedData, id);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the available tips for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param file a {@link File} whose content will be analyzed
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     * @throws IOException if the processing of {@code file} fails
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, File file,
                                          Collection<Criterion> criteria) throws FileNotFoundException, IOException {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        try(FileInputStream inputStream = new FileInputStream(file)) {
            byte[] data = inputStream.readAllBytes();
            return connectionId.thenCompose(id -> {
                CompletableFuture<ApiResponse> pending = response;
                try {
                    ApiRequest request = new ApiRequest(criteria, dataFormat, data, id);
                    callRestApiWithRequest(request);
                } catch (Exception exception) {
                    createApiResponseFromInternError(exception);
                }
                return pending;
            });
        }
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given defaultOptions for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param file a {@link File} that will be Base64 encoded and analyzed
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @param defaultOptions {@link ApiOptions} to be used for every {@link Criterion}
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     * @throws IOException if the processing of {@code file} fails
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, File file,
                                          Collection<Criterion> criteria,
                                          ApiOptions defaultOptions)
                                throws FileNotFoundException, IOException {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        try(FileInputStream inputStream = new FileInputStream(file)) {
            byte[] data = inputStream.readAllBytes();
            return connectionId.thenCompose(id -> {
                CompletableFuture<ApiResponse> pending = response;
                try {
                    ApiRequest request = new ApiRequest(criteria, defaultOptions, dataFormat, data, id);
                    callRestApiWithRequest(request);
                } catch (Exception exception) {
                    createApiResponseFromInternError(exception);
                }
                return pending;
            });
        }
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given tips for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param file a {@link File} that will be Base64 encoded and analyzed
     * @param tasks a list of which {@link Criterion} and {@link ApiOptions} that should be checked by the API
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     * @throws IOException if the processing of {@code file} fails
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, File file,
                                          Map<Criterion, ApiOptions> tasks)
            throws FileNotFoundException, IOException {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        try(FileInputStream inputStream = new FileInputStream(file)) {
            byte[] data = inputStream.readAllBytes();
            return connectionId.thenCompose(id -> {
                CompletableFuture<ApiResponse> pending = response;
                try {
                    ApiRequest request = new ApiRequest(tasks, dataFormat, data, id);
                    callRestApiWithRequest(request);
                } catch (Exception exception) {
                    createApiResponseFromInternError(exception);
                }
                return pending;
            });
        }
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the available tips for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param binaryFileData the file data as byte[]
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, byte[] binaryFileData,
                                          Collection<Criterion> criteria) {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(criteria, dataFormat, binaryFileData, id);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given defaultOptions for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param binaryFileData the file data as byte[]
     * @param criteria a list of which {@link Criterion} should be checked by the API
     * @param defaultOptions {@link ApiOptions} to be used for every {@link Criterion}
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat,
                                          byte[] binaryFileData, Collection<Criterion> criteria,
                                          ApiOptions defaultOptions) {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(criteria, defaultOptions, dataFormat, binaryFileData, id);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }

    /**
     * Sends a request to the AnalysisAPI and returns a {@link CompletableFuture} of the response.
     * This function uses the given tips for the {@link Criterion}.
     * @param dataFormat the {@link DataFormat} of the provided {@link com.lorlenix.api.sdk.model.DataResource#getEncodedData()}
     * @param binaryFileData the file data as byte[]
     * @param tasks a list of which {@link Criterion} and {@link ApiOptions} that should be checked by the API
     * @return a {@link CompletableFuture} over {@link ApiResponse} or null if no connection could be established
     */
    public CompletableFuture<ApiResponse> analyzeAsync(DataFormat dataFormat, byte[] binaryFileData,
                                          Map<Criterion, ApiOptions> tasks) {
        if(connectionState!=WebsocketConnectionState.CONNECTED && connectionState!=WebsocketConnectionState.CONNECTING)
            return CompletableFuture.completedFuture(null);
        return connectionId.thenCompose(id -> {
            CompletableFuture<ApiResponse> pending = response;
            try {
                ApiRequest request = new ApiRequest(tasks, dataFormat, binaryFileData, id);
                callRestApiWithRequest(request);
            } catch (Exception exception) {
                createApiResponseFromInternError(exception);
            }
            return pending;
        });
    }
    //</editor-fold>

    // <editor-fold desc=">>>>CALL REST API HELPERS<<<<">
    /**
     * Makes a WebSocket connection and gets the connectionId
     * @throws IOException if connecting fails
     * @throws DeploymentException if connecting fails
     */
    private void connectToSocketAndGetConnectionId() throws IOException, DeploymentException {
        // The state is set before connecting so that analyzeAsync calls made during the handshake
        // are accepted and wait for the id.
        connectionState=WebsocketConnectionState.CONNECTING;
        websocketClient.connect();
        // This method returns before the id arrives. The reply is handled asynchronously in
        // handleWebsocketMessage as DELIVER_CONNECTION_ID.
        websocketClient.sendMessage(mapper.writeValueAsString(new ConnectionIdRequest()));
    }

    /**
     * Is called, if the websocket connection received a message from the API.
     * @param message the message from the Analysis API
     * @throws JsonProcessingException if the string-conversion to a {@link com.lorlenix.api.sdk.apigateway.websocket.UpdateMessage}
     * fails or the serialization to a {@link ApiResponse} fails
     */
    private void handleWebsocketMessage(String message) throws JsonProcessingException {
        // Blank or empty messages are skipped before parsing, so they never reach the
        // ObjectMapper.
        if(!message.isEmpty() && !message.isBlank()) {
            UpdateMessage<?> updateMessage = mapper.readValue(message, UpdateMessage.class);
            switch (updateMessage.getType()) {
                case CONVERT_ERROR -> {
                    String errorMessage = updateMessage.getDescription();
                    createApiResponseFromConvertError(errorMessage, updateMessage.getType().toString());
                }
                case DELIVER_CONNECTION_ID -> {
                    // For this message type the message object must be a String. Any other type
                    // fails this cast with a ClassCastException.
                    String id = (String) updateMessage.getMessageObject();
                    // The state becomes CONNECTED and the heartbeat clock starts only once the id
                    // arrives. Until then the state stays CONNECTING and no heartbeat is sent.
                    connectionState = WebsocketConnectionState.CONNECTED;
                    clock.start();
                    // Completing on a pool thread means stages chained on connectionId, including
                    // the queued analyze requests, run there and not on the thread delivering
                    // websocket messages.
                    Executors.newCachedThreadPool().submit(() -> connectionId.complete(id));
                }
                case ANALYSIS_SUCCESS, ANALYSIS_WARNING, ANALYSIS_ERROR -> {
                    // UpdateMessage is read as a raw class, so Jackson leaves the message object
                    // untyped, for example as a map. convertValue then maps it onto ApiResponse.
                    // Success, warning and error results all complete the same future.
                    ApiResponse apiResponse = mapper.convertValue(updateMessage.getMessageObject(), ApiResponse.class);
                    Executors.newCachedThreadPool().submit(() -> {
                        response.complete(apiResponse);
                        // The swap runs only after completion, so every caller holding the old
                        // future receives this result and requests issued afterwards receive a
                        // fresh future. Each analyzeAsync call returns whichever future is current
                        // when its connection id becomes available, so requests sent before a
                        // result arrives all share one future.
                        response = new CompletableFuture<>();
                    });
                }
                // All other update types are ignored without any effect on the futures or the
                // state.
                default -> {
                }
            }
        }
    }

    /**
     * Converts {@link ApiRequest} to a JSON string and calls the Analysis API by POST <code>{server}/api/analyze</code>
     * @param request the request object that will be converted and send to the API
     */
    void callRestApiWithRequest(ApiRequest request) {
        try {
            // The request is serialized to JSON and posted to "/api/analyze" relative to the
            // gateway URI given to apiCaller.
            apiCaller.execute(HttpMethodName.POST, "/api/analyze",
                    new ByteArrayInputStream(mapper.writeValueAsString(request).getBytes()));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (ApiGatewayException e) {
            // A gateway failure becomes an error ApiResponse with the gateway's request id,
            // message and status code, so the caller's future still completes.
            createApiResponseFromError(e);
        }
    }

    /**
     * Converts an API error to an {@link ApiResponse} and completes the corresponding {@link CompletableFuture}
     * @param exception the thrown {@link ApiGatewayException}
     */
    private void createApiResponseFromError(ApiGatewayException exception) {
        ApiResponse apiResponse = new ApiResponse("Error", Map.of(),
                List.of(new ApiError(exception.getRequestId(), exception.getErrorMessage(),exception.getStatusCode(), ApiStage.UNKNOWN)));
        // Completion and the swap to a fresh future run together on a pool thread, the same way as
        // for websocket results.
        Executors.newCachedThreadPool().submit(() -> {
            response.complete(apiResponse);
            response = new CompletableFuture<>();
        });
    }

    /**
     * Converts an SDK error to an {@link ApiResponse} and completes the corresponding {@link CompletableFuture}
     * @param exception the thrown {@link Exception}
     */
    private void createApiResponseFromInternError(Exception exception) {
        // The exception message is used as the error name and the localized message as the
        // description, with stage UNKNOWN.
        ApiResponse apiResponse = new ApiResponse("Error", Map.of(),
                List.of(new ApiError(exception.getMessage(), exception.getLocalizedMessage(), EC_SDK_INTERN_ERROR, ApiStage.UNKNOWN)));
        Executors.newCachedThreadPool().submit(() -> {
            response.complete(apiResponse);
            response = new CompletableFuture<>();
        });
    }

    /**
     * Converts an Analysis API conversion error to an {@link ApiResponse} and completes the corresponding {@link CompletableFuture}
     * @param message the description of the conversion error
     * @param name the name of the error
     */
    private void createApiResponseFromConvertError(String message, String name) {
        // Conversion errors always carry the fixed code 42 and stage CONVERSION. The update type's
        // name is used as the error name.
        ApiResponse apiResponse = new ApiResponse("Error", Map.of(),
                List.of(new ApiError(name, message, 42, ApiStage.CONVERSION)));
        Executors.newCachedThreadPool().submit(() -> {
            response.complete(apiResponse);
            response = new CompletableFuture<>();
        });
    }
    //</editor-fold>

    // <editor-fold desc=">>>>DISCONNECT HELPERS<<<<">

    /**
     * Handles the websocket connection {@link javax.websocket.Session} close event.
     * Stops the {@link Clock} and if the close reason isn't {@code NORMAL_CLOSURE}
     * it will try to reconnect and retrieve a connectionId.
     * @param session the client socket session
     * @param reason the reason for connection close
     */
    private void handleDisconnect(Session session, CloseReason reason) throws IOException, DeploymentException {
        // A fresh future is installed before reconnecting, so requests made after the disconnect
        // wait for the new id. Requests chained on the old, already completed future have already
        // run with the old id; those still waiting for an id are cancelled.
        connectionId.cancel(true);
        connectionId = new CompletableFuture<>();
        clock.stop();
        connectionState = WebsocketConnectionState.DISCONNECTED;
        // Only an abnormal close triggers a reconnect. A NORMAL_CLOSURE, including one following
        // close(), or a failed reconnect leaves the client DISCONNECTED, and every analyzeAsync
        // call then returns a future completed with null.
        if(reason.getCloseCode()!= CloseReason.CloseCodes.NORMAL_CLOSURE) {
            try {
                connectToSocketAndGetConnectionId();
            } catch (IOException | DeploymentException e) {
                connectionState = WebsocketConnectionState.DISCONNECTED;
                connectionId.completeExceptionally(e);
                throw e;
            }
        }
    }

    /**
     * Closes the websocket connection and therefore the LorlenixClient
     * @throws IOException if connection close fails
     */
    @Override
    public void close() throws IOException {
        // DISCONNECTING is set before disconnecting, so analyze calls made from this point return
        // a null-completed future at once. getInstance then creates a new client.
        connectionState = WebsocketConnectionState.DISCONNECTING;
        synchronized (LorlenixClient.class) { instances.values().remove(this); }
        websocketClient.disconnect();
    }
    //</editor-fold>
}
