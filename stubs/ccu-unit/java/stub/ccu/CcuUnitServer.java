/*
 * Stand-in for the CCU logging unit, a device that is absent here: a small HTTP server on
 * 127.0.0.1:8080 that keeps the unit's configuration as the app reads and writes it.
 */
package stub.ccu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * POST /config/ with a "configurations" document stores its nodes, each under its configuration
 * name (a "record-line-node" under "record-line"), replacing what that name held.
 * GET /config/?name=NAME answers a "configurations" document with the nodes held under NAME, or
 * 404 when it holds none. At power-on the logging mode is select manual, mode hd, and there is no
 * record line.
 */
public class CcuUnitServer {
    public static final int PORT = 8080;

    private final Map<String, List<Map<String, String>>> config = new LinkedHashMap<>();
    private HttpServer server;

    public CcuUnitServer() {
        Map<String, String> mode = new LinkedHashMap<>();
        mode.put("NODE_NAME", "logging-mode");
        mode.put("select", "manual");
        mode.put("mode", "hd");
        config.put("logging-mode", new ArrayList<>(List.of(mode)));
    }

    public static void main(String[] args) throws IOException {
        new CcuUnitServer().start();
        System.out.println("CCU stand-in listening on 127.0.0.1:" + PORT);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/config/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The nodes held under a configuration name, each with its "NODE_NAME". */
    public synchronized List<Map<String, String>> nodes(String name) {
        return new ArrayList<>(config.getOrDefault(name, List.of()));
    }

    /** Stores the nodes of a "configurations" document, as a POST does. */
    public synchronized void store(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
        for (Element node : children(root)) {
            Map<String, String> values = new LinkedHashMap<>();
            values.put("NODE_NAME", node.getTagName());
            for (Element value : children(node)) {
                values.put(value.getTagName(), value.getTextContent());
            }
            String name = node.getTagName().replaceFirst("-node$", "");
            received.computeIfAbsent(name, k -> new ArrayList<>()).add(values);
        }
        config.putAll(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body = "";
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                store(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                String query = exchange.getRequestURI().getQuery();
                List<Map<String, String>> held = nodes(query == null ? "" : query.replaceFirst("^name=", ""));
                if (held.isEmpty()) {
                    status = 404;
                } else {
                    body = document(held);
                }
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String document(List<Map<String, String>> nodes) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("configurations");
        doc.appendChild(root);
        for (Map<String, String> values : nodes) {
            Element node = doc.createElement(values.get("NODE_NAME"));
            root.appendChild(node);
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (!"NODE_NAME".equals(entry.getKey())) {
                    Element value = doc.createElement(entry.getKey());
                    value.setTextContent(entry.getValue());
                    node.appendChild(value);
                }
            }
        }
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }
}
