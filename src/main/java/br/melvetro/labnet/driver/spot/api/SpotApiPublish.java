/*
 * Adapts a Controller to the Publish interface. Each listen method starts a new thread with its
 * own radiogram port: the data listener gets the controller, the registration listener its device
 * manager.
 */
package br.melvetro.labnet.driver.spot.api;

import br.melvetro.labnet.driver.interfaces.Controller;
import br.melvetro.labnet.driver.interfaces.Publish;

public class SpotApiPublish implements Publish{
    private Controller controller;
    
    public SpotApiPublish(Controller SpotApicontroller){
        controller = SpotApicontroller;
    }

    @Override
    public void listenAsyncMessage() {
        new SpotApiListenAsyncMessage(controller).start();
    }

    @Override
    public void listenRegisterMessage() {
        new SpotApiRegistrationMSG(controller.getDeviceManager()).start();
    }
    
}
