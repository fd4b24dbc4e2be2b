/*
 * Declares a lookup of a device's subresource data by device id, which may fail with IOException.
 */
package br.melvetro.labnet.driver.interfaces;

import java.io.IOException;

public interface DeviceAccess {

    String requestDataInDevice(int id, String subresource) throws IOException;
}
