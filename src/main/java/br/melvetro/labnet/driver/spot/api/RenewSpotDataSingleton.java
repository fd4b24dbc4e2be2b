/*
 * Sends temperature renewal requests to the devices by radio broadcast. One lazily created
 * instance opens a broadcast radiogram connection on RadioGram_PORT. It keeps one datagram sized
 * to the connection's maximum, which DataGramForwarder clears and refills for each request.
 */
package br.melvetro.labnet.driver.spot.api;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public class RenewSpotDataSingleton {
    private DatagramConnection rCon = null;
    private Datagram dg = null;
    private static RenewSpotDataSingleton renewData;

    /**
     * If opening fails, the error is printed and both fields stay null, so later sends throw
     * inside DataGramForwarder and are printed there.
     */
    private RenewSpotDataSingleton() {
        try {
            rCon = (DatagramConnection) Connector.open("radiogram://broadcast:" + SpotAPIConstants.RadioGram_PORT);
            dg = rCon.newDatagram(rCon.getMaximumLength());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RenewSpotDataSingleton getInstance() {
        if (renewData == null) {
            renewData = new RenewSpotDataSingleton();
        }
        return renewData;
    }

    public void DataGramForwarder(final SpotAPIDevice sensorInfo) {
        String jsonData = "{"
                + "\"mac\":\"" + sensorInfo.getAddress() + "\","
                + "\"getData\":\"temperature\"}";
        try {
            dg.reset();
            dg.write(jsonData.getBytes());
            rCon.send(dg);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("exception spotsmanager.class linha 34");
        }
    }
}
