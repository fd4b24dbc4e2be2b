/*
 * Wires the driver into a NanoAppServer. It registers a new SpotAPIController under /spotApi, then
 * starts its advertising service and the registration and data listener threads.
 */
package br.melvetro.labnet.driver.spot.api;

import br.melvetro.labnet.driver.interfaces.Controller;
import br.melvetro.labnet.driver.interfaces.StartController;

import com.sun.spot.wot.NanoAppServer;

public class SpotAPIStartController implements StartController {

    private Controller controlador;
    public void start(NanoAppServer nanoServer) {
        SpotAPIController spotController = new SpotAPIController("n=lista recursos não http-enable");
        nanoServer.registerApp("/spotApi", spotController);
        spotController.startAdvertiseService();
        spotController.startPublish();
    }
}
