/*
 * Stand-in for the gateway web server's application type: NanoAppServer hands each request under
 * an application's path to processRequest.
 */
package com.sun.spot.wot;

import com.sun.spot.wot.http.HttpRequest;
import com.sun.spot.wot.http.HttpResponse;

import java.io.IOException;

public abstract class WebApplication {

    public WebApplication() {
    }

    public WebApplication(String description) {
    }

    public abstract void init();

    public abstract HttpResponse processRequest(HttpRequest request) throws IOException;
}
