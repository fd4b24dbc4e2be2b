/*
 * Declares a driver controller: publish event data, start advertising and publishing, and expose
 * its devices.
 */
package br.melvetro.labnet.driver.interfaces;

public interface Controller {

    void publish(String eventData);

    void startAdvertiseService();

    void startPublish();

    DeviceManager getDeviceManager();
}
