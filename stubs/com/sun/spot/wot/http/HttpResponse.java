/*
 * Stand-in for the gateway web server's response: the status, headers and body an application
 * sets, written back by NanoAppServer.
 */
package com.sun.spot.wot.http;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpResponse {

    private int status = 200;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private byte[] body = new byte[0];

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(byte[] data, int offset, int length) {
        body = Arrays.copyOfRange(data, offset, offset + length);
    }

    /** Writes this response to the exchange, with no body where none was set. */
    public void send(HttpExchange exchange) throws IOException {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
