/*
 * Stand-in for a SPOT, the device. It sends one message as a SPOT does, written with writeUTF, to
 * the gateway's registration port (201) or data port (200), or prints each broadcast that the
 * gateway sends on a port (see javax.microedition.io.Connector for the loopback UDP ports).
 *
 *   java -cp target/classes spot.SpotStandIn send PORT ADDRESS VALUE
 *   java -cp target/classes spot.SpotStandIn listen PORT
 */
package spot;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SpotStandIn {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[1]);
        if (args[0].equals("send")) {
            send(port, args[2], args[3], System.currentTimeMillis());
        } else {
            DatagramSocket socket = new DatagramSocket(11000 + port, InetAddress.getLoopbackAddress());
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            while (true) {
                socket.receive(packet);
                System.out.println(new String(packet.getData(), 0, packet.getLength()));
            }
        }
    }

    /** Sends one temperature message, as the gateway's listener on port reads it. */
    public static void send(int port, String address, String value, long timestamp) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF("{\"mac\":\"" + address + "\",\"type\":\"temperature\",\"value\":\""
                + value + "\",\"timestamp\":\"" + timestamp + "\"}");
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), InetAddress.getLoopbackAddress(), 10000 + port));
        }
    }
}
