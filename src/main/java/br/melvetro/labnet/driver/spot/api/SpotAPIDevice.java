/*
 * Holds one remote device's address, its latest reading and time, and a list of named
 * sub-resources without duplicates. The numeric id used by every manager lookup and URL is derived
 * from the address by getId.
 */
package br.melvetro.labnet.driver.spot.api;

import br.melvetro.labnet.driver.interfaces.Device;

import java.util.ArrayList;
import java.util.List;

public class SpotAPIDevice implements Device {

    private String address;
    private double sensorData;
    private long timestamp;
    /**
     * Names compare without regard to case, so "temp" and "TEMP" count as one entry.
     */
    private List<String> listResources = new ArrayList<String>();

    public SpotAPIDevice(String address, String tempData, String timestamp) {
        this.address = address;
        this.sensorData = Double.parseDouble(tempData);
        // The stored time is 30000 ms before the given one; the registration parser then
        // overwrites it with the exact value.
        this.timestamp = Long.parseLong(timestamp) - 30000L;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getSensorData() {
        return sensorData;
    }

    public void setSensorData(double tempData) {
        this.sensorData = tempData;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A linear scan rejects a name already present in any letter case, so the first spelling added
     * is kept.
     */
    public void addSubResource(String subResource) {
        for (String resource : listResources) {
            if (resource.equalsIgnoreCase(subResource)) {
                return;
            }
        }
        listResources.add(subResource);
    }

    /**
     * The id is the fourth group of the address, split at colons or dots, else the last four
     * characters. Examples: "0014.4F01.0000.1234" gives 1234, "abc12345" gives 2345. It must parse
     * as a decimal int or NumberFormatException is thrown.
     */
    public int getId() {
        String id;
        String groups = address.replace(".", ":");
        if (groups.contains(":")) {
            String vet[] = groups.split(":");
            id = vet[3];
        } else {
            if (address.length() > 4) {
                id = address.substring(address.length() - 4);
            } else {
                id = address;
            }
        }
        return Integer.parseInt(id);
    }

    /**
     * Picks the same part of the address as getId but returns it unparsed, so an id such as "ABCD"
     * comes back without a NumberFormatException.
     */
    public String getIdString() {
        String id;
        String groups = address.replace(".", ":");
        if (groups.contains(":")) {
            String vet[] = groups.split(":");
            id = vet[3];
        } else {
            if (address.length() > 4) {
                id = address.substring(address.length() - 4);
            } else {
                id = address;
            }
        }
        return id;
    }

    /**
     * Returns the field itself, so changes a caller makes to the list show up in this device.
     */
    public List<String> getSubResources() {
        return listResources;
    }

    public boolean isThereSubResource(String subResource) {
        for (String resource : listResources) {
            if (resource.equalsIgnoreCase(subResource)) {
                return true;
            }
        }
        return false;
    }

}
