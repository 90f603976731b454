package com.lorlenix.api.sdk.client;

import com.amazonaws.http.HttpMethodName;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlenix.api.sdk.apigateway.AWSConfigConstants;
import com.lorlenix.api.sdk.apigateway.rest.JsonApiGatewayCaller;
import com.lorlenix.api.sdk.apigateway.rest.LAiGatewayException;
import com.lorlenix.api.sdk.apigateway.rest.LAiGatewayResponse;
import com.lorlenix.api.sdk.apigateway.websocket.ConnectionIdRequest;
import com.lorlenix.api.sdk.apigateway.websocket.HeartbeatRequest;
import com.lorlenix.api.sdk.apigateway.websocket.LAiUpdateMessage;
import com.lorlenix.api.sdk.apigateway.websocket.LAiUpdateMessageType;
import com.lorlenix.api.sdk.apigateway.websocket.WebsocketClientEndpoint;
import com.lorlenix.api.sdk.apigateway.websocket.WebsocketConnectionState;
import com.lorlenix.api.sdk.model.LAiEndpoint;
import com.lorlenix.api.sdk.model.LAiError;
import com.lorlenix.api.sdk.model.LAiRequest;
import com.lorlenix.api.sdk.model.LAiResponse;
import com.lorlenix.api.sdk.model.LAiSdk;
import com.lorlenix.api.sdk.model.LAiStage;
import com.lorlenix.api.sdk.model.UploadLinkResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;
import javax.websocket.Session;

/**
 * Websocket client for the LAi API
 *
 */
public class LAiClient implements AutoCloseable {

    /**
     * Error codes put on the LAiError instances that this client raises or reports.
     */
    static final int EC_URI_BUG                     = 0x5D0A0000;


    static final int EC_IO_CONNECTION_ERROR         = 0x5D0A0001;
    static final int EC_SDK_INTERN_ERROR            = 0x5D0A0002;
    static final int EC_DEPLOYMENT_CONNECTION_ERROR = 0x5D0A0003;

    private static final int EC_CONVERTER_ERROR     = 0x5D0A0004;

    private static final String API_ANALYZE         = "/api/analyze";

    private final WebsocketClientEndpoint websocketClient;
    private final ObjectMapper            mapper;
    private final JsonApiGatewayCaller    apiCaller;
    private final LAiClock                clock;
    /**
     * Pending requests keyed by promise ID. An entry is removed when its response arrives or when
     * the connection drops or the client closes.
     */
    private final Map<UUID,CompletableFuture<LAiResponse>> responses;
    /**
     * Used only to download analysis results from the URL that a websocket message delivers.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().version(HttpClient.Version.HTTP_2).build();
    private volatile WebsocketConnectionState connectionState;
    private volatile CompletableFuture<String> connectionId;
    private final ExecutorService exService   = Executors.newCachedThreadPool();
    /**
     * Documents longer than this many bytes go through a pre-signed upload. Exactly 4,000,000
     * bytes are still sent inline.
     */
    private static final long     MAX_DOC_SIZE= 4000000; //Files <= 4MB can be uploaded directly

    /**
     * Keyed by API key alone. Once a key is cached, the endpoint passed in later calls has no
     * effect.
     */
    static final Map<String,LAiClient> instances = new HashMap<>();
    /**
     * Creates a new client to connect to the LAi API with the given key using the
     * {@link LAiEndpoint#STABLE stable API endpoint}.
     * @param apiKey API Key
     */
    LAiClient(String apiKey) throws DeploymentException, URISyntaxException, IOException
    {
        this(apiKey, LAiEndpoint.STABLE);
    }
    /**
     * A null endpoint falls back to STABLE, and any other endpoint uses the dev URIs. The
     * constructor connects immediately, so a failure surfaces here.
     */
    LAiClient(String apiKey, LAiEndpoint endpoint) throws URISyntaxException, IOException, DeploymentException
    {
        if(endpoint==null)
            endpoint = LAiEndpoint.STABLE;
        // The system properties lai.websocket.uri and lai.gateway.uri replace the URIs, e.g. to reach a local stand-in.
        String wsUri = System.getProperty("lai.websocket.uri", (endpoint==LAiEndpoint.STABLE)?("wss://websocket.api.example/prod"):("wss://websocket.api.example/dev"));
        String gwUri = System.getProperty("lai.gateway.uri", (endpoint==LAiEndpoint.STABLE)?("https://gateway.api.example/prod"):("https://gateway.api.example/dev"));
        responses = Collections.synchronizedMap(new LinkedHashMap<>());
        connectionId = new CompletableFuture<>();
        mapper = new ObjectMapper();
        apiCaller = new JsonApiGatewayCaller("", "", apiKey, AWSConfigConstants.AWS_REGION, new URI(gwUri));
        websocketClient = new WebsocketClientEndpoint(new URI(wsUri));
        // The heartbeat runs every 3 minutes, and only after the connection ID has arrived.
        clock = new WebsocketConnectionClock(3, TimeUnit.MINUTES);
        connect();
    }

    /**
     * Retrieves the LAi SDK instance for the given API key and the given
     * endpoint, either by creating a new one or from the instances cache. Calling this method twice
     * with the same key will only return a single new instance the first time and then
     * return the same instance in all following calls.
     * @param apiKey the API Key to authenticate with
     * @param endpoint the endpoint to connect to; the stable endpoint is used if {@code null}
     * @return the client to connect to the API with the given authentication key
     * @throws LAiError if a new client cannot be created.
     * @throws IOException if connecting a new client to the API fails.
     */
    public static synchronized LAiClient getInstance(String apiKey, LAiEndpoint endpoint) throws LAiError, IOException
    {
        LAiClient client = instances.get(apiKey);
        if(client==null)
        {
            try {
                client = new LAiClient(apiKey, endpoint);
            }catch (DeploymentException e) {
                throw new LAiError("SDK Deployment Error", e.getMessage(), EC_DEPLOYMENT_CONNECTION_ERROR, LAiStage.UNKNOWN);
            } catch (URISyntaxException e) {
                throw new LAiError("URI Syntax Bug", e.getMessage(), EC_URI_BUG, LAiStage.CLIENT_SIDE);
            }
            instances.put(apiKey, client);
        }
        return client;
    }
    /**
     * Retrieves the LAi SDK instance for the given API key and the default
     * endpoint, either by creating a new one or from the instances cache. Calling this method twice
     * with the same key will only return a single new instance the first time and then
     * return the same instance in all following calls.
     * @param apiKey the API Key to authenticate with
     * @return the client to connect to the API with the given authentication key
     * @throws LAiError if a new client cannot be created.
     * @throws IOException if connecting a new client to the API fails.
     */
    public static synchronized LAiClient getInstance(String apiKey) throws LAiError, IOException
    {
        return getInstance(apiKey, LAiEndpoint.STABLE);
    }
    /**
     * The heartbeat and both handlers are registered before connecting, so the connection-ID reply
     * can't arrive without a handler. Heartbeat failures are only printed, which keeps them out of
     * the clock.
     */
    private void connect() throws IOException, DeploymentException
    {
        clock.register(()-> {
                try {
                    LAiSdk.log("Sending Heartbeat");
                    websocketClient.sendMessage(mapper.writeValueAsString(new HeartbeatRequest()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        websocketClient.addDisconnectHandler(this::handleDisconnect);

        websocketClient.addMessageHandler(this::handleWebsocketMessage);
        connectToSocketAndGetConnectionId();
    }
    /**
     * When the client is neither connected nor connecting, nothing is sent and the future
     * completes with null. While connecting, the request waits for the connection ID. The promise
     * is registered before sending so that the response can find it.
     */
    public CompletableFuture<LAiResponse> analyzeAsync(LAiRequest.Builder requestBuilder) throws NullPointerException, IllegalStateException, LAiError
    {
        UUID promiseId = createUniquePromiseId();
        if(connectionState!= WebsocketConnectionState.CONNECTED)
        {
            if(connectionState!= WebsocketConnectionState.CONNECTING)
            {
                return CompletableFuture.completedFuture(null);
            }
        }
        CompletableFuture<LAiResponse> cf = new CompletableFuture<>();
        responses.put(promiseId,cf);
        return connectionId.thenCompose((id)-> {
                try {
                    // The builder is first used inside the try, so a null builder ends as an error
                    // response rather than a thrown exception.
                    if(requestBuilder.getData().length > MAX_DOC_SIZE) { //Upload to S3 for files larger than 4MB
                        // The upload file name is "<promise id>.<data format in lower case>".
                        UploadLinkResponse uploadLink = getUploadLink(promiseId.toString()+"."+requestBuilder.getDataFormat().toString().toLowerCase());
                        uploadWithPresignedUrl(new URL(uploadLink.getUploadUrl()), requestBuilder.getData());
                        requestBuilder.setS3Link(uploadLink.getS3Link());
                    }
                    callRestApiWithRequest(Objects.requireNonNull(requestBuilder,"requestBuilder is null")
                            .connectionId(id)
                            .build(promiseId));
                } catch (Exception e) {
                    createApiResponseFromInternalError(e,promiseId);
                }
                return cf;
        });
    }
    /**
     * Makes two attempts and throws if both IDs are already pending.
     */
    private UUID createUniquePromiseId() throws LAiError
    {
        UUID id = UUID.randomUUID();
        if(responses.containsKey(id))
        {
            id = UUID.randomUUID();
            if(responses.containsKey(id))
            {
                throw new LAiError("Out of Entropy", "Cannot create unique Promise ID beacuse the system ran out of entropy.", -1342177265, LAiStage.CLIENT_SIDE);
            }
        }
        return id;
    }
    /**
     * Sends the raw bytes with PUT. Any status other than 200, including other 2xx codes, counts
     * as a failure.
     */
    private void uploadWithPresignedUrl(URL preSignedUrl,byte[] data) throws IOException, LAiError {
        HttpURLConnection connection = (HttpURLConnection)preSignedUrl.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("PUT");
        try(OutputStream out = connection.getOutputStream())
        {
            out.write(data);
        }
        if(connection.getResponseCode()!= HttpURLConnection.HTTP_OK)
        {
            throw new LAiError("Upload failed", "Upload to S3 Bucket failed", -1342177268, LAiStage.UNKNOWN);
        }
    }
    /**
     * Blocks until the response arrives, and returns null when the client isn't connected or
     * connecting.
     */
    public LAiResponse analyzeSync(LAiRequest.Builder requestBuilder) throws NullPointerException, IllegalStateException, LAiError, InterruptedException, ExecutionException
    {
        return analyzeAsync(requestBuilder).get();
    }
    /**
     * The state is set to CONNECTING first so that requests made meanwhile queue on the connection
     * ID. It becomes CONNECTED only when the ID is delivered.
     */
    private void connectToSocketAndGetConnectionId() throws IOException, DeploymentException
    {
        this.connectionState = WebsocketConnectionState.CONNECTING;
        websocketClient.connect();
        websocketClient.sendMessage(mapper.writeValueAsString(new ConnectionIdRequest()));

    }
    /**
     * Blank or null messages are ignored. Response futures are completed on the executor so that
     * callers' continuations don't run on the websocket thread.
     */
    private void handleWebsocketMessage(final String message) throws JsonProcessingException
    {
        if(message==null||message.isEmpty()||message.isBlank())
            return;
        LAiUpdateMessage<?> updateMessage = mapper.readValue(message, LAiUpdateMessage.class);
        switch(updateMessage.getType())
        {
            case ANALYSIS_SUCCESS:
            case ANALYSIS_WARNING:
            case ANALYSIS_ERROR:
                LAiResponse apiResponse;
                try {
                    // The message object is first treated as a URL to the full response. If the
                    // download or parse fails, it is converted as an inline response instead. If
                    // both fail, the message is logged and dropped, and the promise stays pending.
                    byte[] downloaded = downloadFromS3((String) updateMessage.getMessageObject());
                    apiResponse = mapper.readValue(downloaded, LAiResponse.class);
                } catch (Throwable e)
                {
                    LAiSdk.warning("Received response cannot be downloaded", e);
                    try{
                        apiResponse = mapper.convertValue(updateMessage.getMessageObject(), LAiResponse.class);
                    } catch(Throwable e2)
                    {
                        LAiSdk.error("Received '"+updateMessage.getType()+"' with unknown content: '"+updateMessage.getMessageObject()+"'");
                        return;
                    }
                }
                LAiResponse res = apiResponse;
                UUID promiseId = apiResponse.getPromiseId();
                exService.submit(()->{
                    CompletableFuture<LAiResponse> cf = responses.remove(promiseId);
                    if(cf!=null)
                        cf.complete(res);
                    else
                        LAiSdk.error("Received unexpected response for promise '"+promiseId+"'");
                });
                break;
            case DELIVER_CONNECTION_ID:
                String id = (String)updateMessage.getMessageObject();

                // The state and heartbeat are set before the ID future completes, so released
                // requests already see CONNECTED.
                this.connectionState = WebsocketConnectionState.CONNECTED;
                clock.start();
                exService.submit(()->{connectionId.complete(id);});


                break;
            case CONVERT_ERROR:
                String error = updateMessage.getDescription();
                createApiResponseFromConvertError(error, updateMessage.getType(), UUID.fromString("00000000-0000-0000-0000-000000000000"));
                break;
            default:
                LAiSdk.error("Received invalid message '"+updateMessage.getType()+"' with content: '"+updateMessage.getMessageObject()+"'");
        }

    }
    /**
     * A null URL throws NullPointerException, and any status other than 200 throws LAiError. The
     * caller then falls back to the inline content.
     */
    private byte[] downloadFromS3(String s3Url) throws IOException, URISyntaxException, InterruptedException, LAiError {
        URL url = new URL(Objects.requireNonNull(s3Url, "s3Url is null"));
        HttpRequest request = HttpRequest.newBuilder().GET().uri(url.toURI()).build();
        HttpResponse<byte[]> response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
        if(response.statusCode()!=HttpURLConnection.HTTP_OK)
        {
            throw new LAiError("Downloading file from S3 failed.","Cannot download file from '"+s3Url+"' (HTTP Status Code: "+response.statusCode()+").",-1342177266, LAiStage.CLIENT_SIDE);
        }
        return response.body();
    }
    /**
     * Gateway errors complete the request's future with an error response. Serialization errors
     * are only logged and do not complete it.
     */
    void callRestApiWithRequest(LAiRequest request)
    {
        try {
            apiCaller.execute(HttpMethodName.POST, API_ANALYZE, new ByteArrayInputStream(mapper.writeValueAsString(request).getBytes()));
        } catch (JsonProcessingException e) {
            LAiSdk.log(e);
        } catch (LAiGatewayException e) {
            createApiResponseFromError(e,request.getPromiseId());
        }
    }

    /**
     * Errors are reported and rethrown, so analyzeAsync turns them into an error response for its
     * own promise.
     */
    UploadLinkResponse getUploadLink(String filename) throws JsonProcessingException {
        try {
            LAiGatewayResponse response = apiCaller.execute(HttpMethodName.GET, "/api/getuploadlink/" + filename, null);
            return mapper.readValue(response.getBody(),UploadLinkResponse.class);
        }catch(JsonProcessingException e) {
            LAiSdk.log(e);
            throw e;
        }catch (LAiGatewayException e) {
            createApiResponseFromError(e, UUID.fromString("00000000-0000-0000-0000-000000000000"));
            throw e;
        }
    }
    /**
     * The gateway's request ID, message and HTTP status become the error. A promise that is no
     * longer pending is only logged.
     */
    private void createApiResponseFromError(LAiGatewayException exception, UUID promiseId)
    {
        LAiResponse apiResponse = LAiResponse.builder()
                .text(null)
                .errors(List.of(new LAiError(exception.getRequestId(), exception.getErrorMessage(), exception.getStatusCode(), LAiStage.UNKNOWN)))
                .build(promiseId);
        exService.submit(()->{
            CompletableFuture<LAiResponse> cf = responses.remove(promiseId);
            if(cf!=null)
                cf.complete(apiResponse);
            else
                LAiSdk.error("Received unexpected response with promise ID '"+promiseId+"'");
        });
    }
    /**
     * A promise that is no longer pending is only logged.
     */
    private void createApiResponseFromInternalError(Exception exception, UUID promiseId)
    {
        LAiResponse apiResponse = LAiResponse.builder()
                .text(null)
                .errors(List.of(new LAiError(exception.getMessage(), exception.getLocalizedMessage(), EC_SDK_INTERN_ERROR,LAiStage.UNKNOWN)))
                .build(promiseId);
        exService.submit(()->{
            CompletableFuture<LAiResponse> cf = responses.remove(promiseId);
            if(cf!=null)
                cf.complete(apiResponse);
            else
                LAiSdk.error("Received unexpected response with promise ID '"+promiseId+"'");
        });
    }
    private void createApiResponseFromConvertError(String message, LAiUpdateMessageType type, UUID promiseId)
    {
        LAiResponse apiResponse = LAiResponse.builder()
                .text(null)
                .errors(List.of(new LAiError(type.getDefaultDescription(), message, EC_CONVERTER_ERROR, LAiStage.CONVERSION)))
                .build(promiseId);
        exService.submit(()->{
            CompletableFuture<LAiResponse> cf = responses.remove(promiseId);
            if(cf!=null)
                cf.complete(apiResponse);
            else
                LAiSdk.error("Received unexpected response with promise ID '"+promiseId+"'");
        });
    }
    /**
     * Every pending future and the old connection-ID future are cancelled, and a fresh
     * connection-ID future makes later requests wait for the next ID. A reconnect is attempted only
     * when the close was abnormal; if it fails, the client is left DISCONNECTED.
     */
    private void handleDisconnect(Session session, CloseReason reason) throws IOException, DeploymentException
    {
        // iterate over a copy, since entries are removed while looping
        for(UUID promiseId : new ArrayList<>(responses.keySet())) {
            CompletableFuture<LAiResponse> future = responses.remove(promiseId);
            if(future!=null)
                if(!future.isCancelled() && !future.isDone())
                    future.cancel(true);
        }
        this.connectionId.cancel(true);
        this.connectionId = new CompletableFuture<>();
        clock.stop();
        this.connectionState = WebsocketConnectionState.DISCONNECTED;
        if(reason.getCloseCode() != CloseReason.CloseCodes.NORMAL_CLOSURE)
        {
            try {
                connectToSocketAndGetConnectionId();
            } catch (IOException | DeploymentException e) {
                this.connectionState = WebsocketConnectionState.DISCONNECTED;
                this.connectionId.completeExceptionally(e);
                throw e;
            }
        }

    }
    /**
     * Each step is guarded so that one failure doesn't skip the rest. The executor goes last,
     * dropping queued completions. The client leaves the instances cache, so that getInstance
     * creates a new one.
     */
    @Override
    public void close() throws IOException {
        this.connectionState = WebsocketConnectionState.DISCONNECTING;
        synchronized (LAiClient.class) { instances.values().remove(this); }
        // iterate over a copy, since entries are removed while looping
        for(UUID promiseId : new ArrayList<>(responses.keySet())) {
            try {
                CompletableFuture<LAiResponse> future = responses.remove(promiseId);
                if (future != null)
                    if (!future.isCancelled() && !future.isDone())
                        future.cancel(true);
            }catch (Throwable e){}
        }
        try{websocketClient.close();}catch (Throwable e){}
        try{apiCaller.close();}catch (Throwable e){}
        clock.stop();
        try{connectionId.cancel(true);}catch (Throwable e){}
        try{exService.shutdownNow();}catch (Throwable e){}



    }

}
