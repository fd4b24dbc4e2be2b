/*
 * Radiogram port numbers, the URL and device name prefix, and timing values shared by the driver's
 * classes.
 */
package br.melvetro.labnet.driver.spot.api;

public class SpotAPIConstants {

    public static final int DISCOVERY_PORT = 201;
    public static final int RadioGram_PORT = 200;
    public static final String SPOT_PREFIX = "spotApi";
    /**
     * Compared against millisecond differences in SpotAPIDeviceManager to decide when a reading is
     * old.
     */
    public static final int DISCOVERY_PERIOD = 45000;
    public static final int RENEW_DATA = 3000;
    public static final int ADVERTISEMENT_INTERVAL = 1000;

}
