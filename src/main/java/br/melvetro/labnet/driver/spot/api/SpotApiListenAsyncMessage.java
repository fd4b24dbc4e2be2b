/*
 * Copies temperature and time from incoming data messages into devices the controller's manager
 * already holds, on a thread started by SpotApiPublish. Each message is logged, parsed from the
 * raw datagram bytes and then handed to the controller's publish.
 */
package br.melvetro.labnet.driver.spot.api;

import br.melvetro.labnet.driver.interfaces.Controller;

import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/**
 * Receives data messages on radiogram port RadioGram_PORT. It updates readings of devices
 * already registered.
 */
public class SpotApiListenAsyncMessage extends Thread {

    private Controller controller;
    private DatagramConnection conn;
    private int maxlen;

    public SpotApiListenAsyncMessage(Controller controller) {
        this.controller = controller;
        try {
            // An opening failure is printed and leaves conn null, so run returns at once.
            conn = (DatagramConnection) Connector.open("radiogram://:" + SpotAPIConstants.RadioGram_PORT);
            maxlen = conn.getMaximumLength();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Datagram dg = null;
        boolean done = false;
        String resp = null;
        byte[] respBytes = null;

        Date d = new Date();
        while (!done && conn != null) {// Listen for asynchronous messages
            
            try {
                dg = conn.newDatagram(maxlen);
                dg.reset();
                conn.receive(dg);
                d.setTime(System.currentTimeMillis());
                resp = dg.readUTF();
                System.out.println("Mensagem assínicrona:"+resp);
                respBytes = dg.getData();
                this.parse(respBytes);
                
                // Any exception from parse or publish is printed by the catch below and the loop
                // waits for the next message; nothing in run sets done.
                this.controller.publish(resp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void parse(byte[] data) {
        String macAddress;
        String tipo;
        String valor;
        String timestamp;

        // The datagram's buffer is longer than the message; its trailing zero bytes are trimmed.
        String json = new String(data, 0, data.length).trim();
        String[] msg = json.split(",");

        // Fields are taken by position after splitting on commas and then colons, so values must
        // contain neither; the keys are ignored.
        macAddress = msg[0].split(":")[1];   //<---- MAC ADRESS DA MENSAGEM

        macAddress = macAddress.substring(1, macAddress.length() - 1);
        
        tipo = msg[1].split(":")[1];   //<<--- TIPO DA MENSAGEM

        tipo = tipo.substring(1, tipo.length() - 1);

        valor = msg[2].split(":")[1];    //<---- DADO DA MENSAGEM

        valor = valor.substring(1, valor.length() - 1);

        timestamp = msg[3].split(":")[1];    //<---- TIMESTAMP DA MENSAGEM

        // The last field still ends with its quote and the closing brace, so two characters are
        // cut: "5000"} gives 5000.
        timestamp = timestamp.substring(1, timestamp.length() - 2);

        SpotAPIDevice spotDevice;
        spotDevice = new SpotAPIDevice(macAddress, valor, timestamp);
        spotDevice.addSubResource("temp");


        // The device is looked up by id, not added; an unregistered id gives null, and the next
        // line throws.
        SpotAPIDevice updateSpot = (SpotAPIDevice) controller.getDeviceManager().getDevice(spotDevice.getId());

        updateSpot.setTimestamp(Long.parseLong(timestamp));

        double sensorData = Double.parseDouble(valor);

        // Readings at or below -100 are not stored, though the timestamp has already been updated.
        if (sensorData > -100) {
            updateSpot.setSensorData(sensorData);
        }
    }
}
