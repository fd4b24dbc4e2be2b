/*
 * Serves HTTP pages for devices that have no web server of their own. processRequest sends the
 * root path and the spotApi.html or .htm pages to a device list. Other paths go, by their number
 * of segments, to a device's resource list or to one resource reading, all drawn from the
 * SpotAPIDeviceManager held here. The same object acts as the driver's Controller, starting the
 * advertising service and the two radiogram listener threads that fill that manager.
 */
package br.melvetro.labnet.driver.spot.api;

import br.melvetro.labnet.driver.interfaces.Controller;
import br.melvetro.labnet.driver.interfaces.Device;
import br.melvetro.labnet.driver.interfaces.DeviceManager;
import br.melvetro.labnet.driver.interfaces.Publish;

import com.sun.spot.wot.WebApplication;
import com.sun.spot.wot.http.HttpRequest;
import com.sun.spot.wot.http.HttpResponse;

import java.io.IOException;

public class SpotAPIController extends WebApplication implements Controller {

    private String typeDevices = SpotAPIConstants.SPOT_PREFIX;
    /**
     * Shared with the listener threads through getDeviceManager, so devices they register show up
     * in these pages.
     */
    private DeviceManager spotManager = new SpotAPIDeviceManager();

    public SpotAPIController() {
    }

    public SpotAPIController(String txt) {
        super(txt);
    }

    @Override
    public void init() {
        System.out.println("SpotAPIController: Método não utilizado, @Override WebApplication.");
    }

    @Override
    public HttpResponse processRequest(HttpRequest request) throws IOException {
        HttpResponse response = new HttpResponse();

        String path = request.getPathInfo();
        // Any HTTP method reaches the list handler here; listDevices itself answers 405 for
        // methods other than GET.
        if (path.equalsIgnoreCase("/") || path.equalsIgnoreCase("") || path.equalsIgnoreCase("/spotApi.html") || path.equalsIgnoreCase("/spotApi.htm")) {
            listDevices(request, response);
        } else {
            accessDeviceResource(request, response);
        }
        return response;
    }

    public void accessDeviceResource(HttpRequest request, HttpResponse response) {

        String path = request.getPathInfo();
        // split keeps the leading empty string and drops trailing ones. "/spotApi-12" and
        // "/spotApi-12/" give two parts and go to the resource list, "/spotApi-12/temp" gives
        // three and reads the resource, and deeper paths get 404.
        if (path.contains("/")) {
            String[] resources = path.split("/");
            switch (resources.length) {
                case 2:
                    listDeviceResource(request, response);
                    break;
                case 3:
                    getResource(request, response);
                    break;
                default:
                    erroResponse(request, response);
            }
        } else {
            erroResponse(request, response);
        }
    }

    public void getResource(HttpRequest request, HttpResponse response) {
        if (request.getMethod().equalsIgnoreCase("GET")) {
            Device d = getDeviceByPath(request.getPathInfo());
            if (d != null) {
                // Index 2 is the resource name, "temp" in "/spotApi-12/temp", passed on to the
                // manager.
                String reqResourcePath = request.getPathInfo().split("/")[2];
                String resp = spotManager.accessResourceOfDevice(d, reqResourcePath);
                // The manager returns "erro-503" when it finds no device with this id, and that
                // becomes a 503 with no body.
                if (resp.equalsIgnoreCase("erro-503")) {
                    response.setStatus(503);
                    return;
                } else {
                    response.setStatus(200);
                    response.setHeader("Content-Type", "text/html");
                    response.setBody(resp.getBytes(), 0, resp.length());
                    return;
                }
            }
        }
        // A non-GET request and an id with no matching device both end here with 405.
        response.setStatus(405);
        response.setHeader("Allow", "GET");
    }

    public String getTypeDevices() {
        return typeDevices;
    }

    public void listDeviceResource(HttpRequest request, HttpResponse response) {
        if (request.getMethod().equalsIgnoreCase("GET")) {
            String path = request.getPathInfo();
            Device d = getDeviceByPath(path);
            if (d != null) {
                String respHTML = "<html><head><title>SPOT API</title></head><body>";
                // Leading and trailing slashes are removed so the link uses the bare segment:
                // "/spotApi-12/" becomes "spotApi-12" and the link points to ./spotApi-12/temp.
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                if (path.contains("/")) {
                    path = path.substring(0, path.length() - 1);
                }

                // Only the temp link is offered, the single sub-resource the listener threads add
                // to each device.
                respHTML = respHTML + "<br/>" + "<a href=\"./" + path + "/temp\" >temp</a>";
                respHTML = respHTML + "</body></html>";

                response.setStatus(200);
                response.setHeader("Content-Type", "text/html");
                response.setBody(respHTML.getBytes(), 0, respHTML.length());
                return;
            }
            // An unknown or unparsable device id gives 404 here, while getResource answers 405 for
            // the same case.
            erroResponse(request, response);
            return;
        }
        response.setStatus(405);
        response.setHeader("Allow", "GET");
    }

    /**
     * The id is the number after the hyphen in the first segment, so "/spotApi-12/temp" gives
     * device 12. Without a hyphen, or with no number after it, this returns null.
     */
    public Device getDeviceByPath(String path) {
        Device d = null;
        String spotID = path.split("/")[1];
        if (spotID.contains("-")) {
            try {
                spotID = spotID.split("-")[1];
                d = spotManager.getDevice(Integer.parseInt(spotID));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                d = null;
            }
        }
        return d;
    }

    public void listDevices(HttpRequest request, HttpResponse response) {
        if (request.getMethod().equalsIgnoreCase("GET")) {
            String respHTML = "<html><head><title>Utilizando API do Dispositivo</title></head><body><h3>"
                    + spotManager.getDevicesList().size() + " Dispositivos sem servidor HTTP estão conectados ao Gateway</h3></br>";
            for (Device d : spotManager.getDevicesList()) {
                // Each device appears as the prefix, a hyphen and its getId value, e.g.
                // spotApi-12, the form getDeviceByPath parses back.
                respHTML = respHTML + "<a href = \" ./" + typeDevices + "/" + typeDevices + "-" + d.getId() + " \" >" + typeDevices + "-" + d.getId() + "</a><br/>";                           //Erro html quebrado 
            }
            respHTML = respHTML + "</body>" + "</html>";
            response.setStatus(200);
            response.setHeader("Content-Type", "text/html");
            response.setBody(respHTML.getBytes(), 0, respHTML.getBytes().length);
            return;
        }
        response.setStatus(405);
        response.setHeader("Allow", "GET");
    }

    public void erroResponse(HttpRequest request, HttpResponse response) {
        response.setStatus(404);
    }

//Implements Controller
    public void publish(String eventData) {
        // Every call throws, including the one SpotApiListenAsyncMessage makes after each message;
        // its catch prints the exception.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void startAdvertiseService() {
        new SpotAPIAdvertise().startAdvertiseService();
    }

    /**
     * Each call starts two new threads: one on DISCOVERY_PORT registers devices and one on
     * RadioGram_PORT updates their readings.
     */
    public void startPublish() {
        Publish spotApiPublish = new SpotApiPublish(this);
        spotApiPublish.listenRegisterMessage();
        spotApiPublish.listenAsyncMessage();
    }

    public DeviceManager getDeviceManager() {
        return spotManager;
    }
}
