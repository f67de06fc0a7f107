/*
 * A minimal HTTP server that records the raw query of each request and replies with the status and
 * body the test last set in status and answer.
 */
package com.alvolio.infoteam.cloudmobile;

import com.alvolio.infoteam.cloudmobile.utility.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Answers the app's calls to the auth service on the loopback port that the pom points Config.URL_AUTH at. */
class FakeAuth {
    final List<String> queries = new ArrayList<>();
    String answer = "0";
    int status = 200;
    private final HttpServer server;

    FakeAuth() throws IOException {
        // Binds only the loopback address, on the port taken from Config.URL_AUTH; a URL without a
        // port gives -1, and the bind then fails.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Config.URL_AUTH).getPort()), 0);
        // The root context receives every path.
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        queries.add(exchange.getRequestURI().getRawQuery());
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    String lastQuery() {
        // Throws IndexOutOfBoundsException when no call has arrived yet.
        return queries.get(queries.size() - 1);
    }

    void stop() {
        server.stop(0);
    }
}
