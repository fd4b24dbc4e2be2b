/*
 * Declares a device accessor that can run as a thread, but its only method, requestDataInDevice,
 * throws an IOException on every call, so reads through it always fail.
 */
package br.melvetro.labnet.driver.spot.api;

import br.melvetro.labnet.driver.interfaces.DeviceAccess;

import com.sun.spot.wot.NanoAppServer;

import java.io.IOException;

import javax.microedition.io.DatagramConnection;

public class SpotAPIDeviceAccess extends Thread implements DeviceAccess {

    DatagramConnection conn = null;
    NanoAppServer nas = null;
    private SpotAPIDeviceManager spotManager = null;
    int maxlen = 0;
    int port = 0;

    public String requestDataInDevice(int id, String subresource) throws IOException {
        throw new IOException("Esse método não está implementado, ver comentario");
    }
}
