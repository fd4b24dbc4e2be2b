/*
 * Sends a discovery beacon over the radio from a background thread at a fixed period. The
 * constructor opens the broadcast connection and allocates one datagram, and every round reuses
 * both. A round sleeps first, so the first beacon goes out one interval after start.
 */
package br.melvetro.labnet.driver.spot.api;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/**
 * Broadcasts SPOT_PREFIX on DISCOVERY_PORT every ADVERTISEMENT_INTERVAL ms, so that SPOTs find
 * the gateway. If opening the connection fails, the error is only printed.
 */
public class SpotAPIAdvertise extends Thread {

    private DatagramConnection conn;
    private Datagram dg;

    public SpotAPIAdvertise() {
        try {
            conn = (DatagramConnection) Connector.open("radiogram://broadcast:" + SpotAPIConstants.DISCOVERY_PORT);
            // The datagram is sized to the connection's maximum, so SPOT_PREFIX must fit in it or
            // every round's write fails.
            dg = conn.newDatagram(conn.getMaximumLength());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling this a second time throws IllegalThreadStateException, as it does for any Thread.
     */
    public void startAdvertiseService() {
        start();
    }

    @Override
    public void run() {
        // Nothing sets done to true, so the loop runs for the life of the thread. A failing round
        // is printed, and the next round follows after the sleep.
        boolean done = false;
        while (!done) {
            try {
                Thread.sleep(SpotAPIConstants.ADVERTISEMENT_INTERVAL);
                // Needed before each write because writes append to the datagram. Without it the
                // prefix would pile up round after round until the buffer overflowed.
                dg.reset();
                dg.write(SpotAPIConstants.SPOT_PREFIX.getBytes());
                conn.send(dg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
