package com.lorlenix.api.sdk.apigateway.websocket;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lorlenix.api.sdk.model.LAiSdk;

import java.io.IOException;
import java.net.URI;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

/**
 * Class for handling websocket connections.
 *
 */

@ClientEndpoint
public class WebsocketClientEndpoint implements AutoCloseable {

    /**
     * The websocket container invokes the annotated callbacks below. This instance tracks a single
     * session in userSession.
     */
    private final URI endpointUri;

    private final WebSocketContainer container;
    private Session userSession = null;
    private MessageHandler messageHandler;
    private DisconnectHandler disconnectHandler;

    /**
     * Create a new endpoint.
     *
     * @param endpointURI The URI of the endpoint (usually a wss:// protocol)
     */
    public WebsocketClientEndpoint(URI endpointURI) {
        try {
            this.endpointUri = endpointURI;

            // Uses the JSR 356 service lookup. Any failure is rethrown unchecked so that the
            // constructor declares no checked exceptions.
            container = ContainerProvider.getWebSocketContainer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Callback hook for Connection open events.
     *
     * @param userSession the userSession which is opened.
     */
    @OnOpen
    public void onOpen(Session userSession) {

        LAiSdk.log("Opening Websocket");

        // Runs during connect, which then assigns the same session again once connectToServer
        // returns.
        this.userSession = userSession;
    }

    @OnError
    public void onError(Throwable exception) {

        LAiSdk.log(exception);

    }

    /**
     * Callback hook for Connection close events.
     *
     * @param userSession the userSession which is getting closed.
     * @param reason      the reason for connection close
     */
    @OnClose
    public void onClose(Session userSession, CloseReason reason) throws IOException, DeploymentException {

        LAiSdk.log("Closing Websocket: Reason '" + reason.getReasonPhrase() + "' Code '" + reason.getCloseCode() + "'");

        // With a handler installed, userSession is left as it is. Clearing it or reconnecting is
        // up to the handler, which may throw IOException or DeploymentException.
        if (disconnectHandler != null) {
            disconnectHandler.handleDisconnect(userSession, reason);
        } else {
            this.userSession = null;
        }
    }

    /**
     * Callback hook for Message Events. This method will be invoked when a client send a message.
     */
    @OnMessage
    public void onMessage(String message) throws JsonProcessingException {

        // Messages that arrive before a handler is registered are dropped.
        if (this.messageHandler != null) {
            this.messageHandler.handleMessage(message);
        }
    }

    /**
     * Connect the endpoint to the server.
     *
     * @throws IOException
     * @throws DeploymentException
     */
    public void connect() throws IOException, DeploymentException {
        // connectToServer returns only after the handshake, and onOpen has already run by then.
        this.userSession = container.connectToServer(this, endpointUri);
    }

    /**
     * Disconnect from the server.
     *
     * @throws IOException
     */
    public void disconnect() throws IOException {

        // Needs an open session; the call throws NullPointerException if the endpoint never
        // connected or onClose already cleared the session.
        this.userSession.close();

        this.userSession = null;
    }

    /**
     * Register a message messageHandler that will be called when a message has been received.
     * This messageHandler will be setup in the onMessage callback.
     *
     * @param msgHandler
     */
    public void addMessageHandler(MessageHandler msgHandler) {
        // Replaces any earlier handler; despite the add prefix, only one handler is kept.
        this.messageHandler = msgHandler;
    }

    /**
     * Register a disconnect handler, which is called after the connection has been disconnected.
     *
     * @param handler
     */
    public void addDisconnectHandler(DisconnectHandler handler) {
        this.disconnectHandler = handler;
    }

    /**
     * Remove a disconnect handler.
     */
    public void removeDisconnectHandler() {
        this.disconnectHandler = null;
    }

    /**
     * Send a message.
     *
     * @param message
     */
    public void sendMessage(String message) {
        // Asynchronous send that returns before delivery, so failures are not reported to the
        // caller. It needs an open session.
        this.userSession.getAsyncRemote().sendText(message);
    }

    @Override
    public void close() throws Exception {
        // Delegates to disconnect, so it needs an open session as well.
        this.disconnect();
    }

    /**
     * Message handler called within {@link WebsocketClientEndpoint#onMessage(String)}.
     */
    public static interface MessageHandler {

        public void handleMessage(String message) throws JsonProcessingException;
    }

    /**
     * Disconnect handler called within the {@link WebsocketClientEndpoint#onClose(Session, CloseReason)} method.
     */
    public interface DisconnectHandler {
        public void handleDisconnect(Session userSession, CloseReason reason) throws IOException, DeploymentException;
    }
}
