/*
 * Stand-in for the gateway's web server, serving HTTP on loopback through the JDK's
 * com.sun.net.httpserver. Each request under a registered path goes to that application; any
 * other path gets 404 with no body.
 */
package com.sun.spot.wot;

import br.melvetro.labnet.driver.interfaces.StartController;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.spot.wot.http.HttpRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NanoAppServer {

    private final Map<String, WebApplication> apps = new ConcurrentHashMap<String, WebApplication>();

    /** Starts serving on the given loopback port. */
    public NanoAppServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void registerApp(String path, WebApplication app) {
        apps.put(path, app);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, WebApplication> app : apps.entrySet()) {
            String appPath = app.getKey();
            if (path.equals(appPath) || path.startsWith(appPath + "/")) {
                HttpRequest request = new HttpRequest(exchange.getRequestMethod(), path.substring(appPath.length()));
                app.getValue().processRequest(request).send(exchange);
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    /**
     * The host's part: java com.sun.spot.wot.NanoAppServer PORT [StartController class ...] serves
     * on PORT and starts each driver with this server.
     */
    public static void main(String[] args) throws Exception {
        NanoAppServer server = new NanoAppServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            ((StartController) Class.forName(args[i]).getDeclaredConstructor().newInstance()).start(server);
        }
        System.out.println("Serving on http://localhost:" + args[0] + "/");
    }
}
