/*
 * Stand-in for a SPOT radiogram: a buffer of bounded size. Writes append at the write position,
 * reset() sets its length back to zero, and a write past the size throws IOException. getData()
 * returns the whole buffer, as a radiogram's does; the length counts the bytes written or received.
 */
package javax.microedition.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class Datagram {

    private final byte[] buffer;
    private int length;

    Datagram(int size) {
        buffer = new byte[size];
    }

    public void write(byte[] data) throws IOException {
        if (length + data.length > buffer.length) {
            throw new IOException("Datagram full");
        }
        System.arraycopy(data, 0, buffer, length, data.length);
        length += data.length;
    }

    public void reset() {
        length = 0;
    }

    public byte[] getData() {
        return buffer;
    }

    int getLength() {
        return length;
    }

    /** Reads a string written with writeUTF from the start of the datagram. */
    public String readUTF() throws IOException {
        // This stub always reads from offset zero, so a second call repeats the string, whereas
        // Java ME datagram reads advance a read pointer.
        return new DataInputStream(new ByteArrayInputStream(buffer, 0, length)).readUTF();
    }

    void setData(byte[] data, int dataLength) {
        System.arraycopy(data, 0, buffer, 0, dataLength);
        length = dataLength;
    }
}
