/*
 * Keeps the in-memory list of known devices, shared by the HTTP controller and the radiogram
 * listener threads. Lookups scan the list and compare by getId, and addDevice refuses a device
 * whose id is already present. accessResourceOfDevice answers from the cached reading. When that
 * reading is old it also broadcasts a renewal request, whose reply arrives later through the data
 * listener.
 */
package br.melvetro.labnet.driver.spot.api;

import br.melvetro.labnet.driver.interfaces.Device;
import br.melvetro.labnet.driver.interfaces.DeviceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SpotAPIDeviceManager implements DeviceManager {

    private List<Device> listDevices = new ArrayList<Device>();

    public SpotAPIDeviceManager() {
    }

    //implements Devicemanager
    public String accessResourceOfDevice(Device device, String pathResource) {

        SpotAPIDevice spotDevice = null;
        String respJSON = null;
        Device d;

        System.out.println("\n\n\nDENTRO DO SPOT MANAGER\n\n\n");  //TODO Trocar para log

        Iterator<Device> it;
        it = listDevices.iterator();
        while (it.hasNext()) {
            d = it.next();

            // There is no break, so if several entries share the id the last one wins.
            if (d.getId() == device.getId()) {
                spotDevice = (SpotAPIDevice) d;
            }
        }

        if (spotDevice != null) {

            // The age test uses DISCOVERY_PERIOD, 45000 ms. A reading stored at 10000 and read at
            // 60000 is 50000 ms old, so a request is sent, yet this call still returns the old
            // value.
            if (System.currentTimeMillis() - spotDevice.getTimestamp() >= SpotAPIConstants.DISCOVERY_PERIOD) {
                RenewSpotDataSingleton.getInstance().DataGramForwarder(spotDevice);
            }

            double temperature = spotDevice.getSensorData();
            Date timestamp = new Date(spotDevice.getTimestamp());

            // The timestamp is a Date's toString text, not the raw milliseconds.
            respJSON = "{" + "\"temperature\":\"" + temperature + "\","
                    + "\"scale\":\"celsius" + "\","
                    + "\"timestamp\":\"" + timestamp + "\"}";
        }
        if (respJSON == null) {    //spot não encontrado respJson vazio
            respJSON = "erro-503";
        }
        return respJSON;
    }

    public boolean addDevice(Device device) {
        Iterator<Device> it;
        it = listDevices.iterator();
        while (it.hasNext()) {
            Device d = it.next();

            if (d.getId() == device.getId()) {
                return false;
            }
        }
        listDevices.add(device);
        return true;
    }

    public Device getDevice(int id) {
        Iterator<Device> it;
        it = listDevices.iterator();
        Device spotDevice = null;
        while (it.hasNext()) {
            Device d = it.next();
            if (d.getId() == id) {
                spotDevice = d;
            }
        }
        return spotDevice;
    }

    public SpotAPIDevice getDeviceByAddress(String address) {
        Iterator<Device> it = listDevices.iterator();
        SpotAPIDevice device = null;
        while (it.hasNext()) {
            Device d = it.next();
            // Every element is cast to SpotAPIDevice, and the address match ignores case.
            if (((SpotAPIDevice) d).getAddress().equalsIgnoreCase(address)) {
                device = (SpotAPIDevice) d;
            }
        }
        return device;
    }

    public List<Device> getDevicesList() {
        return listDevices;
    }
}
