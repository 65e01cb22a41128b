/*
 * Stand-in for the app's REST server, which can't be had here. It answers only the two calls the
 * app makes, from its own state: /group/requestToJoinGroupByQRCode makes the signed-in user a
 * member of a group it serves (errorCode 200) and refuses any other group (errorCode 404);
 * /group/get returns a served group, with memberStatus ACTIVE's code (1) once joined and none
 * before. JDK only. Alone: java stubs/RestServerStub.java <port> <groupId>...
 * In-process: new RestServerStub(0, 7L).start(), then getPort().
 */
package com.taltevo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RestServerStub {

    private static final byte MEMBER_STATUS_ACTIVE = 1;

    private final HttpServer server;
    private final Set<Long> groups = new HashSet<>();
    private final Set<Long> joined = Collections.synchronizedSet(new HashSet<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public RestServerStub(int port, Long... groupIds) throws IOException {
        Collections.addAll(groups, groupIds);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/group/requestToJoinGroupByQRCode", exchange -> {
            long groupId = groupId(exchange);
            if (!groups.contains(groupId)) {
                answer(exchange, "{\"errorCode\":404,\"errorDescription\":\"no such group\"}");
                return;
            }
            joined.add(groupId);
            answer(exchange, "{\"errorCode\":200,\"response\":\"OK\"}");
        });
        server.createContext("/group/get", exchange -> {
            long groupId = groupId(exchange);
            if (!groups.contains(groupId)) {
                answer(exchange, "{\"errorCode\":404,\"errorDescription\":\"no such group\"}");
                return;
            }
            String status = joined.contains(groupId) ? ",\"memberStatus\":" + MEMBER_STATUS_ACTIVE : "";
            answer(exchange, "{\"errorCode\":200,\"response\":{\"id\":" + groupId + status + "}}");
        });
    }

    public RestServerStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The paths asked for, in order, with their form bodies: "/group/get groupId=7". */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private long groupId(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestURI().getPath() + " " + body);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        try {
            return Long.parseLong(form.get("groupId"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Long[] groupIds = new Long[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            groupIds[i - 1] = Long.parseLong(args[i]);
        }
        RestServerStub stub = new RestServerStub(Integer.parseInt(args[0]), groupIds).start();
        System.out.println("REST server stand-in on http://localhost:" + stub.getPort() + " serving groups " + String.join(" ", List.of(args).subList(1, args.length)));
    }
}
