/*
 * Stand-in for the gateway web server's request: the method and the path after the application's
 * registered path.
 */
package com.sun.spot.wot.http;

public class HttpRequest {

    private final String method;
    private final String pathInfo;

    public HttpRequest(String method, String pathInfo) {
        this.method = method;
        this.pathInfo = pathInfo;
    }

    public String getMethod() {
        return method;
    }

    public String getPathInfo() {
        return pathInfo;
    }
}
