/*
 * Declares a driver's entry point, which NanoAppServer.main calls with the running server.
 */
package br.melvetro.labnet.driver.interfaces;

import com.sun.spot.wot.NanoAppServer;

public interface StartController {

    void start(NanoAppServer nanoServer);
}
