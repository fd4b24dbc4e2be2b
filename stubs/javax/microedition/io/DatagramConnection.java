/*
 * Stand-in for a SPOT radiogram connection: a UDP socket on loopback (see Connector).
 */
package javax.microedition.io;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DatagramConnection {

    private static final int MAXIMUM_LENGTH = 1024;
    private final DatagramSocket socket;
    private final int sendPort;

    DatagramConnection(DatagramSocket socket, int sendPort) {
        this.socket = socket;
        this.sendPort = sendPort;
    }

    public int getMaximumLength() {
        return MAXIMUM_LENGTH;
    }

    public Datagram newDatagram(int size) {
        return new Datagram(size);
    }

    /** Sends the bytes written since the datagram's last reset. */
    public void send(Datagram dg) throws IOException {
        socket.send(new DatagramPacket(dg.getData(), dg.getLength(), InetAddress.getLoopbackAddress(), sendPort));
    }

    /** Blocks until a datagram arrives, then fills dg with exactly the bytes received. */
    public void receive(Datagram dg) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[MAXIMUM_LENGTH], MAXIMUM_LENGTH);
        socket.receive(packet);
        dg.setData(packet.getData(), packet.getLength());
    }
}
