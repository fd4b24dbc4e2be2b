/*
 * Declares a device, which is identified by an integer id.
 */
package br.melvetro.labnet.driver.interfaces;

public interface Device {

    int getId();
}
