/*
 * Runs a thread that receives registration messages on DISCOVERY_PORT and turns each one into a
 * device in the shared SpotAPIDeviceManager. A message for an id already listed updates that
 * entry's reading and time instead of adding a second device. Errors in one message are printed,
 * and the loop goes on to the next.
 */
package br.melvetro.labnet.driver.spot.api;

import br.melvetro.labnet.driver.interfaces.DeviceManager;

import com.sun.spot.wot.NanoAppServer;

import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public class SpotApiRegistrationMSG extends Thread {

    DatagramConnection conn = null;
    NanoAppServer nas = null;
    private SpotAPIDeviceManager spotManager = null;
    int maxlen = 0;
    int port = 0;

    /**
     * Throws an IOException on every call.
     */
    public String requestDataInDevice(int id, String subresource) throws IOException {
        throw new IOException("Esse método não está implementado, ver comentario");
    }

    /**
     * The manager must be a SpotAPIDeviceManager, or this cast throws ClassCastException. If the
     * port cannot be opened, the error is printed and run returns at once.
     */
    public SpotApiRegistrationMSG(DeviceManager manager) {
        spotManager = (SpotAPIDeviceManager) manager;
        try {
            conn = (DatagramConnection) Connector.open("radiogram://:" + SpotAPIConstants.DISCOVERY_PORT);
            maxlen = conn.getMaximumLength();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Datagram dg = null;
        boolean done = false;
        byte[] respBytes = null;
        SpotAPIDevice sensorInfo = null;
               
        Date d = new Date();
        System.out.println(d.toString() + ": Starting RadioGram handler on port " + port + "...");
        // Nothing in run changes done or conn, so once the connection is open the loop does not
        // end.
        while (!done && conn != null) {
           
            try {
                sensorInfo = null;
                dg = conn.newDatagram(maxlen);
                dg.reset();
                try {
                    // receive blocks until a datagram arrives; the fresh datagram from newDatagram
                    // holds at most maxlen bytes.
                    conn.receive(dg);
                    d.setTime(System.currentTimeMillis());
                    respBytes = dg.getData();
                    
                    sensorInfo = this.parse(respBytes);
                    System.out.println("SENSORINFO address:"+sensorInfo.getAddress()+" data:"+sensorInfo.getSensorData()+" timestamp:"+sensorInfo.getTimestamp());
                    System.out.println("new message arrived, SensorInfo = " + sensorInfo.getAddress());

                } catch (Exception ex) {
                    // Parse failures land here, such as a message with fewer than four
                    // comma-separated fields; the loop then waits for the next message.
                    d.setTime(System.currentTimeMillis());
                    System.err.println(d.toString() + ": Caught " + ex + " in SpotPropertieAPIHandle");
                    ex.printStackTrace();
                    sensorInfo = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public SpotAPIDevice parse(byte[] data) {

        // The datagram's buffer is longer than the message; its trailing zero bytes are trimmed.
        String json = new String(data, 0, data.length).trim();
        
        System.out.println("Mensagens de REGISTRO:"+json);

        String macAddress;
        String tipo;
        String valor;
        String timestamp;

        // For a message such as {"mac":"0014.4F01.0000.1234","t":"temp","v":"23.5","ts":"5000"},
        // the four fields are taken by position. The keys are ignored, and values may contain
        // neither commas nor colons.
        String[] msg = json.split(",");

        macAddress = msg[0].split(":")[1];   //<---- MAC ADRESS DA MENSAGEM

        // substring drops the surrounding quotes, giving 0014.4F01.0000.1234, whose fourth group
        // makes id 1234.
        macAddress = macAddress.substring(1, macAddress.length() - 1);
        
        
        tipo = msg[1].split(":")[1];   //<<--- TIPO DA MENSAGEM

        tipo = tipo.substring(1, tipo.length() - 1);

        valor = msg[2].split(":")[1];    //<---- DADO DA MENSAGEM

        valor = valor.substring(1, valor.length() - 1);

        timestamp = msg[3].split(":")[1];    //<---- TIMESTAMP DA MENSAGEM

        // The last field ends with a quote and the closing brace, so two characters are cut:
        // "5000"} gives 5000.
        timestamp = timestamp.substring(1, timestamp.length() - 2);

        SpotAPIDevice spotDevice;
        spotDevice = new SpotAPIDevice(macAddress, valor, timestamp);
        
        spotDevice.addSubResource("temp");

        // A device whose id is already listed is not added; the lookup below then returns the
        // stored one, so repeated registrations update it.
        spotManager.addDevice(spotDevice);

        SpotAPIDevice updateSpot = (SpotAPIDevice) spotManager.getDevice(spotDevice.getId());

        // Sets the exact time, replacing the value 30000 ms earlier that the SpotAPIDevice
        // constructor stored.
        updateSpot.setTimestamp(Long.parseLong(timestamp));

        double sensorData = Double.parseDouble(valor);

        // Readings at or below -100 are not stored; the time set above is kept either way.
        if (sensorData > -100) {
            updateSpot.setSensorData(sensorData);
        }

        System.out.println("SpotAPIHandle - atualizando dado de temperatura do spot " + updateSpot.getAddress());

        return updateSpot;
    }
}
