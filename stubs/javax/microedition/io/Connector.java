/*
 * Stand-in for the SPOT radio's connection factory, over UDP on loopback. "radiogram://:P" is a
 * server connection that receives what is sent to loopback UDP port 10000+P. "radiogram://broadcast:P"
 * sends to loopback UDP port 11000+P, where the SPOTs listen, so the gateway never hears itself.
 */
package javax.microedition.io;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Connector {

    public static DatagramConnection open(String name) throws IOException {
        if (name.startsWith("radiogram://broadcast:")) {
            int port = Integer.parseInt(name.substring("radiogram://broadcast:".length()));
            return new DatagramConnection(new DatagramSocket(), 11000 + port);
        }
        if (name.startsWith("radiogram://:")) {
            int port = Integer.parseInt(name.substring("radiogram://:".length()));
            return new DatagramConnection(new DatagramSocket(10000 + port, InetAddress.getLoopbackAddress()), -1);
        }
        // This stub throws a plain IOException, whereas the Java ME Connector throws
        // ConnectionNotFoundException, a subclass of IOException.
        throw new IOException("Unsupported connection: " + name);
    }
}
