/*
 * Declares the two listening jobs: asynchronous messages and registration messages.
 */
package br.melvetro.labnet.driver.interfaces;

public interface Publish {

    void listenAsyncMessage();

    void listenRegisterMessage();
}
