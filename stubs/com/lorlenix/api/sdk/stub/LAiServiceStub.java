/*
 * Stand-in for the remote LAi legal-analytics service (websocket, REST gateway and file store),
 * which cannot be had here. It speaks the protocol that LAiClient uses and does a plain analysis of
 * its own: a criterion's clauses are the paragraphs that name it, its dates the dd.mm.yyyy dates in
 * them, and a smart-search task's hits the matches of its pattern. It is not the real service.
 */
package com.lorlenix.api.sdk.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlenix.api.sdk.apigateway.websocket.LAiUpdateMessage;
import com.lorlenix.api.sdk.apigateway.websocket.LAiUpdateMessageType;
import com.lorlenix.api.sdk.client.LAiLanguage;
import com.lorlenix.api.sdk.model.AnalysisResults;
import com.lorlenix.api.sdk.model.Criterion;
import com.lorlenix.api.sdk.model.DataFormat;
import com.lorlenix.api.sdk.model.LAiError;
import com.lorlenix.api.sdk.model.LAiMetadata;
import com.lorlenix.api.sdk.model.LAiOption;
import com.lorlenix.api.sdk.model.LAiOptions;
import com.lorlenix.api.sdk.model.LAiResponse;
import com.lorlenix.api.sdk.model.LAiStage;
import com.lorlenix.api.sdk.model.SparseClause;
import com.lorlenix.api.sdk.model.TextSpan;
import com.lorlenix.api.sdk.model.metadata.CriterionMetadataKey;
import com.lorlenix.api.sdk.model.metadata.MetadataEntity;
import com.lorlenix.api.sdk.model.metadata.SparseDate;
import com.lorlenix.api.sdk.model.smartsearch.SmartSearchResult;
import com.lorlenix.api.sdk.model.smartsearch.SmartSearchTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpointConfig;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

public class LAiServiceStub implements AutoCloseable {

    private static final Pattern PARAGRAPH_BREAK = Pattern.compile("\\R\\s*\\R");
    private static final Pattern DATE = Pattern.compile("\\b(\\d{2})\\.(\\d{2})\\.(\\d{4})\\b");
    private static final String S3_PREFIX = "s3://lai-stub/";

    private final String apiKey;
    private final Server server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> responses = new ConcurrentHashMap<>();
    private volatile boolean holdConnectionIds;

    /**
     * Starts the stand-in on localhost; port 0 takes a free one. Only REST calls with the given
     * API key are served.
     */
    public LAiServiceStub(String apiKey, int port) throws Exception {
        this.apiKey = apiKey;
        server = new Server(new InetSocketAddress("localhost", port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new Gateway()), "/prod/*");
        context.addServlet(new ServletHolder(new FileStore()), "/files/*");
        server.setHandler(context);
        WebSocketServerContainerInitializer.configure(context, (servletContext, container) -> container.addEndpoint(
                ServerEndpointConfig.Builder.create(Socket.class, "/ws").configurator(new ServerEndpointConfig.Configurator() {
                    @Override
                    public <T> T getEndpointInstance(Class<T> endpointClass) {
                        return endpointClass.cast(new Socket());
                    }
                }).build()));
        server.start();
    }

    /**
     * Runs the stand-in until the process ends: {@code LAiServiceStub <api key> <port>}.
     */
    public static void main(String[] args) throws Exception {
        LAiServiceStub stub = new LAiServiceStub(args[0], Integer.parseInt(args[1]));
        System.out.println("LAi stand-in listening: " + stub.getWebsocketUri() + " " + stub.getGatewayUri());
        stub.server.join();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public String getWebsocketUri() {
        return "ws://localhost:" + getPort() + "/ws";
    }

    public String getGatewayUri() {
        return "http://localhost:" + getPort() + "/prod";
    }

    /**
     * Closes every websocket with an abnormal close code, as a dropped connection does.
     */
    public void dropConnections() throws IOException {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
            Session session = it.next();
            it.remove();
            session.close(new CloseReason(CloseReason.CloseCodes.GOING_AWAY, "dropped by the stand-in"));
        }
    }

    /**
     * From now on, connectionId requests are taken but not answered, as by a service that is slow
     * to answer them.
     */
    public void holdConnectionIds() {
        holdConnectionIds = true;
    }

    /** The open websockets that asked for a connection id. */
    public int connectionCount() {
        return sessions.size();
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }

    /** connectionId gets a new id for the session, unless ids are held; heartbeat is taken silently. */
    public class Socket extends Endpoint {
        @Override
        public void onOpen(Session session, EndpointConfig config) {
            session.addMessageHandler(new MessageHandler.Whole<String>() {
                @Override
                public void onMessage(String message) {
                    try {
                        if ("connectionId".equals(mapper.readTree(message).path("action").asText())) {
                            String id = UUID.randomUUID().toString();
                            sessions.put(id, session);
                            if (!holdConnectionIds)
                                session.getBasicRemote().sendText(mapper.writeValueAsString(
                                        new LAiUpdateMessage<>(LAiUpdateMessageType.DELIVER_CONNECTION_ID, id)));
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
    }

    private class Gateway extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String path = request.getPathInfo() == null ? "" : request.getPathInfo();
            response.setHeader("x-amzn-RequestId", UUID.randomUUID().toString());
            response.setContentType("application/json");
            if (!apiKey.equals(request.getHeader("x-api-key"))) {
                answer(response, 403, Map.of("message", "Forbidden"));
            } else if (request.getMethod().equals("POST") && path.equals("/api/analyze")) {
                analyze(mapper.readTree(request.getInputStream()));
                answer(response, 200, Map.of("message", "Accepted"));
            } else if (request.getMethod().equals("GET") && path.startsWith("/api/getuploadlink/")) {
                String file = UUID.randomUUID() + "-" + path.substring("/api/getuploadlink/".length());
                answer(response, 200, Map.of("uploadUrl", "http://localhost:" + getPort() + "/files/" + file,
                        "s3Link", S3_PREFIX + file));
            } else {
                answer(response, 404, Map.of("message", "Not Found"));
            }
        }
    }

    /** PUT stores a document under its name; GET hands out a stored analysis response. */
    private class FileStore extends HttpServlet {
        @Override
        protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
            files.put(request.getPathInfo().substring(1), request.getInputStream().readAllBytes());
        }

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            byte[] body = responses.get(request.getPathInfo().substring(1));
            if (body == null) {
                response.sendError(404);
            } else {
                response.setContentType("application/json");
                response.getOutputStream().write(body);
            }
        }
    }

    private void answer(HttpServletResponse response, int status, Object body) throws IOException {
        response.setStatus(status);
        response.getOutputStream().write(mapper.writeValueAsBytes(body));
    }

    private void analyze(JsonNode request) throws IOException {
        UUID promiseId = UUID.fromString(request.path("promiseId").asText());
        LAiLanguage language = LAiLanguage.valueOf(request.path("language").asText());
        LAiResponse.Builder builder = LAiResponse.builder();
        LAiUpdateMessageType type = LAiUpdateMessageType.ANALYSIS_SUCCESS;
        String text = null;
        try {
            text = documentText(request);
        } catch (IllegalArgumentException e) {
            type = LAiUpdateMessageType.ANALYSIS_ERROR;
            builder.error(new LAiError("Conversion Error", e.getMessage(), 0, LAiStage.CONVERSION));
        }
        if (text != null) {
            builder.text(text);
            for (Map.Entry<String, JsonNode> task : request.path("tasks").properties()) {
                Criterion criterion = Criterion.tryFindById(UUID.fromString(task.getKey()));
                LAiOptions options = mapper.treeToValue(task.getValue(), LAiOptions.class);
                builder.analysisResult(criterion.getId(), analyze(text, criterion, language, options.isEnabled(LAiOption.METADATA)));
            }
            for (JsonNode node : request.path("smartSearchTasks")) {
                SmartSearchTask task = mapper.treeToValue(node, SmartSearchTask.class);
                List<SmartSearchResult> hits = new ArrayList<>();
                Matcher matcher = Pattern.compile(task.getPattern()).matcher(text);
                while (matcher.find())
                    hits.add(new SmartSearchResult(new TextSpan(matcher.start(), matcher.end())));
                builder.smartSearchResults(Map.of(task.getId(), hits));
            }
        }
        String key = promiseId.toString();
        responses.put(key, mapper.writeValueAsBytes(builder.build(promiseId)));
        Session session = sessions.get(request.path("connectionId").asText());
        if (session != null)
            session.getBasicRemote().sendText(mapper.writeValueAsString(
                    new LAiUpdateMessage<>(type, "http://localhost:" + getPort() + "/files/" + key)));
    }

    /** RAW documents are UTF-8 text, PDFs the text PDFBox extracts; other formats are refused. */
    private String documentText(JsonNode request) throws IOException {
        byte[] data = request.hasNonNull("encodedData")
                ? Base64.getDecoder().decode(request.get("encodedData").asText())
                : files.get(request.path("s3Link").asText().substring(S3_PREFIX.length()));
        if (data == null)
            throw new IllegalArgumentException("No document at '" + request.path("s3Link").asText() + "'");
        DataFormat format = DataFormat.valueOf(request.path("dataFormat").asText());
        if (format == DataFormat.RAW)
            return new String(data, StandardCharsets.UTF_8);
        if (format == DataFormat.PDF) {
            try (PDDocument document = PDDocument.load(data)) {
                return new PDFTextStripper().getText(document);
            }
        }
        throw new IllegalArgumentException("The stand-in cannot convert " + format + " documents");
    }

    /** The clauses are the paragraphs naming the criterion, ignoring case. */
    private AnalysisResults analyze(String text, Criterion criterion, LAiLanguage language, boolean withMetadata) {
        String name = criterion.getName(language);
        List<SparseClause> clauses = new ArrayList<>();
        List<MetadataEntity<SparseDate>> dates = new ArrayList<>();
        Matcher breaks = PARAGRAPH_BREAK.matcher(text);
        int begin = 0;
        while (begin < text.length()) {
            int end = breaks.find() ? breaks.start() : text.length();
            String paragraph = text.substring(begin, end);
            if (paragraph.toLowerCase().contains(name.toLowerCase())) {
                clauses.add(new SparseClause(new TextSpan(begin, end), null, 1f));
                Matcher date = DATE.matcher(paragraph);
                while (date.find())
                    dates.add(new MetadataEntity<>(new SparseDate(Integer.valueOf(date.group(1)), Integer.valueOf(date.group(2)),
                            Integer.valueOf(date.group(3))), MetadataEntity.Type.DATE,
                            new TextSpan(begin + date.start(), begin + date.end()), null, 0));
            }
            begin = end == text.length() ? end : breaks.end();
        }
        Map<CriterionMetadataKey, LAiMetadata<?>> metadata = withMetadata
                ? Map.of(CriterionMetadataKey.DATES, new LAiMetadata<>("DATES", "Dates in the clauses", dates))
                : Map.of();
        return new AnalysisResults(criterion.getId(), clauses, metadata);
    }
}
