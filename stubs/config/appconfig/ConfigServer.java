// Stand-in for the app's config server (a realtime database that can't be had here), run by the
// tests and the start on 127.0.0.1:443. It holds a tree of values loaded from a JSON file, answers
// the client's listens with the value at the path and pushes each change to the listeners of
// that path, over the client's WebSocket protocol, with TLS from the key store that the
// javax.net.ssl.trustStore settings name.
package appconfig;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class ConfigServer extends WebSocketServer {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final ObjectNode tree;
    private final Map<WebSocket, Set<String>> listens = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    private ConfigServer(File data) throws Exception {
        super(new InetSocketAddress("127.0.0.1", 443));
        tree = (ObjectNode) JSON.readTree(data);
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        setReuseAddr(true);
    }

    /** Serves the tree in the given JSON file, once the port is bound. */
    public static ConfigServer start(File data) throws Exception {
        ConfigServer server = new ConfigServer(data);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS) || server.failure != null) {
            server.stop();
            throw new IllegalStateException("config server did not start", server.failure);
        }
        return server;
    }

    /** Sets the value at the path (null removes it) and pushes it to the path's listeners. */
    public synchronized void set(String path, Object value) {
        String[] keys = path.substring(1).split("/");
        ObjectNode node = tree;
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.get(keys[i]) instanceof ObjectNode ? (ObjectNode) node.get(keys[i]) : node.putObject(keys[i]);
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], JSON.valueToTree(value));
        }
        listens.forEach((conn, paths) -> {
            if (paths.contains(path)) {
                sendData(conn, path);
            }
        });
    }

    private synchronized JsonNode valueAt(String path) {
        JsonNode node = tree;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node.path(key);
            }
        }
        return node.isMissingNode() ? null : node;
    }

    private void send(WebSocket conn, Object message) {
        try {
            conn.send(JSON.writeValueAsString(message));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendData(WebSocket conn, String path) {
        send(conn, Map.of("t", "d", "d", Map.of("a", "d", "b", JSON.createObjectNode().put("p", path).set("d", valueAt(path)))));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        listens.put(conn, ConcurrentHashMap.newKeySet());
        Map<String, Object> hello = Map.of("ts", System.currentTimeMillis(), "h", handshake.getFieldValue("Host"),
                "s", UUID.randomUUID().toString());
        send(conn, Map.of("t", "c", "d", Map.of("t", "h", "d", hello)));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (message.length() <= 6 && message.matches("\\d+")) {
            return; // a frame count, or the keep-alive "0"
        }
        JsonNode request;
        try {
            request = JSON.readTree(message).path("d");
        } catch (Exception e) {
            throw new IllegalArgumentException(message, e);
        }
        String action = request.path("a").asText();
        String path = request.path("b").path("p").asText();
        if (action.equals("q")) {
            listens.get(conn).add(path);
            sendData(conn, path);
        } else if (action.equals("n")) {
            listens.get(conn).remove(path);
        } else {
            return; // stats and the like need no reply
        }
        send(conn, Map.of("t", "d", "d", Map.of("r", request.path("r"), "b", Map.of("s", "ok", "d", Map.of()))));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        listens.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
