/*
 * Runs the gateway driver end to end against one server, started once before all tests.
 * Registrations and readings go in as UDP datagrams through SpotStandIn.send. The device list, the
 * device pages and the temperature JSON are then read back over HTTP. Radio messages are handled
 * on other threads, so checks poll with awaitBody. The device registry lives across tests, so each
 * test uses its own address suffix (3001 to 3008), and counts are compared with a value read
 * earlier.
 */
package br.melvetro.labnet.driver.spot.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.spot.wot.NanoAppServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import spot.SpotStandIn;

/**
 * The jobs of the driver, started once as the README starts it: SpotAPIStartController.start on a
 * NanoAppServer, with UDP on loopback playing the SPOTs and HTTP the browser.
 */
public class SpotAPIJobsTest {

    /**
     * This is a fixed port, so the class fails at startup if another process already holds it.
     */
    private static final int HTTP_PORT = 18080;
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeClass
    public static void startGateway() throws Exception {
        // Nothing in this class stops the server afterwards, so every test sees the same
        // registered devices and bound ports.
        new SpotAPIStartController().start(new NanoAppServer(HTTP_PORT));
    }

    @Test
    public void startServesTheDeviceListAndAdvertises() throws Exception {
        HttpResponse<String> list = request("GET", "/spotApi");
        assertEquals(200, list.statusCode());
        // Needs the count followed by a space and the word Dispositivos inside an h3; deviceCount
        // parses the same prefix.
        assertTrue(list.body().matches(".*<h3>\\d+ Dispositivos .*"));
        try (DatagramSocket spots = spotSide(SpotAPIConstants.DISCOVERY_PORT)) {
            receive(spots);
        }
        // A second pair of listeners finds both ports taken, prints the error and ends.
        Thread readings = new SpotApiListenAsyncMessage(new SpotAPIController());
        Thread registrations = new SpotApiRegistrationMSG(new SpotAPIDeviceManager());
        readings.start();
        registrations.start();
        readings.join(2000);
        registrations.join(2000);
        // Each join waits at most 2 s, so a listener that kept running fails this assertion
        // instead of hanging the test.
        assertFalse(readings.isAlive() || registrations.isAlive());
    }

    @Test
    public void advertisesPrefixEveryInterval() throws Exception {
        try (DatagramSocket spots = spotSide(SpotAPIConstants.DISCOVERY_PORT)) {
            // The first beacon can arrive at any point in the cycle, so only the gap to the second
            // one is timed. Both receives time out after 3 s.
            assertEquals(SpotAPIConstants.SPOT_PREFIX, receive(spots));
            long first = System.currentTimeMillis();
            assertEquals(SpotAPIConstants.SPOT_PREFIX, receive(spots));
            // The check is only a loose lower bound of half an interval, yet it still fails if
            // beacons arrive back to back.
            assertTrue(System.currentTimeMillis() - first >= SpotAPIConstants.ADVERTISEMENT_INTERVAL / 2);
        }
    }

    @Test
    public void registrationAddsANewIdAndUpdatesAKnownOne() throws Exception {
        // The count is read before sending, so the assertions hold whatever earlier tests
        // registered.
        int before = deviceCount();
        long now = System.currentTimeMillis();
        SpotStandIn.send(SpotAPIConstants.DISCOVERY_PORT, "0014.4F01.0000.3001", "20.5", now);
        awaitBody("/spotApi", "spotApi-3001</a>");
        assertEquals(before + 1, deviceCount());

        // The same address is sent again with a new value and a later timestamp, so the device is
        // updated in place, not added a second time.
        SpotStandIn.send(SpotAPIConstants.DISCOVERY_PORT, "0014.4F01.0000.3001", "25.0", now + 1000);
        awaitBody("/spotApi/spotApi-3001/temp", "\"temperature\":\"25.0\"");
        assertEquals(before + 1, deviceCount());
    }

    @Test
    public void readingUpdatesTheDeviceUnlessMinus100OrLower() throws Exception {
        long now = System.currentTimeMillis();
        register("0014.4F01.0000.3002", "20.0", now);
        // Readings go to RadioGram_PORT, not the registration port, and the device is registered
        // first so that the reading has a device to update.
        SpotStandIn.send(SpotAPIConstants.RadioGram_PORT, "0014.4F01.0000.3002", "22.5", now + 1000);
        awaitBody("/spotApi/spotApi-3002/temp", "\"temperature\":\"22.5\"");

        SpotStandIn.send(SpotAPIConstants.RadioGram_PORT, "0014.4F01.0000.3002", "-100", now + 2000);
        // Waiting for the -100 reading's timestamp shows the reading was processed. The
        // temperature must still read 22.5, so only the value was rejected.
        String temp = awaitBody("/spotApi/spotApi-3002/temp", new Date(now + 2000).toString());
        assertTrue(temp.contains("\"temperature\":\"22.5\""));
    }

    @Test
    public void readingOfAnUnregisteredDeviceIsDroppedAndTheListenerGoesOn() throws Exception {
        long now = System.currentTimeMillis();
        register("0014.4F01.0000.3003", "20.0", now);
        // Address 3999 is never registered. Its reading goes first, so the later 3003 reading
        // showing up proves the listener kept running.
        SpotStandIn.send(SpotAPIConstants.RadioGram_PORT, "0014.4F01.0000.3999", "30.0", now);
        SpotStandIn.send(SpotAPIConstants.RadioGram_PORT, "0014.4F01.0000.3003", "21.0", now + 1000);
        awaitBody("/spotApi/spotApi-3003/temp", "\"temperature\":\"21.0\"");
        // The 404 confirms that the unregistered reading did not create a device.
        assertEquals(404, request("GET", "/spotApi/spotApi-3999").statusCode());
    }

    @Test
    public void deviceListAnswersOnEachIndexPathAndOnlyToGet() throws Exception {
        register("0014.4F01.0000.3004", "20.0", System.currentTimeMillis());
        String list = request("GET", "/spotApi").body();
        // The anchor is matched exactly, including the spaces inside the href.
        assertTrue(list.contains("<a href = \" ./spotApi/spotApi-3004 \" >spotApi-3004</a>"));
        assertTrue(list.endsWith("</body></html>"));
        // Bodies are compared whole, so no device may be registered between these requests.
        for (String path : new String[] {"/spotApi/", "/spotApi/spotApi.html", "/spotApi/spotApi.htm"}) {
            assertEquals(list, request("GET", path).body());
        }
        HttpResponse<String> post = request("POST", "/spotApi");
        assertEquals(405, post.statusCode());
        // The 405 answer carries an Allow header that names GET as the only accepted method.
        assertEquals("GET", post.headers().firstValue("Allow").get());
    }

    @Test
    public void devicePageLinksTempAndRefusesUnknownDevicesAndOtherMethods() throws Exception {
        register("0014.4F01.0000.3005", "20.0", System.currentTimeMillis());
        HttpResponse<String> page = request("GET", "/spotApi/spotApi-3005");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("<a href=\"./spotApi-3005/temp\" >temp</a>"));
        // An unknown device page gives 404, unlike the temp path of an unknown device, which gives
        // 405.
        assertEquals(404, request("GET", "/spotApi/spotApi-3998").statusCode());
        assertEquals(405, request("POST", "/spotApi/spotApi-3005").statusCode());
    }

    @Test
    public void temperatureIsJsonAndUnknownDevicesOrOtherMethodsGet405() throws Exception {
        long now = System.currentTimeMillis();
        register("0014.4F01.0000.3006", "21.5", now);
        HttpResponse<String> temp = request("GET", "/spotApi/spotApi-3006/temp");
        assertEquals(200, temp.statusCode());
        // The timestamp is the registered millisecond value rendered by Date.toString in the JVM's
        // default time zone, and scale is fixed to celsius.
        assertEquals("{\"temperature\":\"21.5\",\"scale\":\"celsius\",\"timestamp\":\"" + new Date(now) + "\"}", temp.body());
        assertEquals(405, request("GET", "/spotApi/spotApi-3998/temp").statusCode());
        assertEquals(405, request("POST", "/spotApi/spotApi-3006/temp").statusCode());
    }

    @Test
    public void readingAStaleTemperatureBroadcastsOneRenewalRequestPerRead() throws Exception {
        // Backdating by DISCOVERY_PERIOD plus 1 s makes the stored reading old enough that each
        // read asks the device for new data.
        register("0014.4F01.0000.3007", "20.0", System.currentTimeMillis() - SpotAPIConstants.DISCOVERY_PERIOD - 1000);
        String renewal = "{\"mac\":\"0014.4F01.0000.3007\",\"getData\":\"temperature\"}";
        // The socket is bound before the GETs because a UDP datagram sent to an unbound port is
        // lost.
        try (DatagramSocket spots = spotSide(SpotAPIConstants.RadioGram_PORT)) {
            request("GET", "/spotApi/spotApi-3007/temp");
            request("GET", "/spotApi/spotApi-3007/temp");
            assertEquals(renewal, receive(spots));
            assertEquals(renewal, receive(spots));
            // Waiting 500 ms and receiving nothing shows no third request was sent; fail runs only
            // if receive returns.
            spots.setSoTimeout(500);
            try {
                fail("unexpected request " + receive(spots));
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void otherPathsGet404WithNoBody() throws Exception {
        register("0014.4F01.0000.3008", "20.0", System.currentTimeMillis());
        // Covers an unknown name under the app, a path deeper than temp, and a path outside any
        // registered app.
        for (String path : new String[] {"/spotApi/nothing", "/spotApi/spotApi-3008/temp/x", "/elsewhere"}) {
            HttpResponse<String> response = request("GET", path);
            assertEquals(path, 404, response.statusCode());
            assertEquals(path, "", response.body());
        }
    }

    private static HttpResponse<String> request(String method, String path) throws Exception {
        // The method is passed through as given, so a POST with an empty body can check the 405
        // answers.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + HTTP_PORT + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** Polls path until its body holds expected, as radio messages are handled asynchronously. */
    private static String awaitBody(String path, String expected) throws Exception {
        // Gives asynchronous handling up to 5 s, polling every 50 ms. The failure message carries
        // the last body seen.
        long deadline = System.currentTimeMillis() + 5000;
        String body = "";
        while (System.currentTimeMillis() < deadline) {
            body = request("GET", path).body();
            if (body.contains(expected)) {
                return body;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(path + " never held " + expected + ", last: " + body);
    }

    private static void register(String address, String value, long timestamp) throws Exception {
        SpotStandIn.send(SpotAPIConstants.DISCOVERY_PORT, address, value, timestamp);
        // Waits for the link named after the address's last four characters; for example,
        // 0014.4F01.0000.3004 gives spotApi-3004</a>.
        awaitBody("/spotApi", "spotApi-" + address.substring(address.length() - 4) + "</a>");
    }

    private static int deviceCount() throws Exception {
        // Reads the first number that follows an h3 tag. If the heading is missing, find returns
        // false and the assertion fails.
        Matcher count = Pattern.compile("<h3>(\\d+) ").matcher(request("GET", "/spotApi").body());
        assertTrue(count.find());
        return Integer.parseInt(count.group(1));
    }

    /** Binds the SPOTs' side of a broadcast port, where the gateway's broadcasts arrive. */
    private static DatagramSocket spotSide(int port) throws Exception {
        // Port 11000 plus the given port is where the gateway's broadcasts land on loopback.
        // Binding it twice at once throws BindException, so callers close the socket with
        // try-with-resources.
        DatagramSocket socket = new DatagramSocket(11000 + port, InetAddress.getLoopbackAddress());
        // Without this timeout a missing datagram would block forever; with it, the test fails
        // with SocketTimeoutException.
        socket.setSoTimeout(3000);
        return socket;
    }

    private static String receive(DatagramSocket socket) throws Exception {
        // 1024 bytes matches the connection's maximum length; anything longer would be truncated.
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        socket.receive(packet);
        // The bytes are decoded with the platform charset and no length prefix, matching the
        // beacon, which is sent as raw getBytes output rather than writeUTF.
        return new String(packet.getData(), 0, packet.getLength());
    }
}
