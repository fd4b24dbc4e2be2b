/*
 * Declares device lookup by id, listing of all devices, and reading a device's resource by path.
 */
package br.melvetro.labnet.driver.interfaces;

import java.util.List;

public interface DeviceManager {

    String accessResourceOfDevice(Device device, String pathResource);

    Device getDevice(int id);

    List<Device> getDevicesList();
}
