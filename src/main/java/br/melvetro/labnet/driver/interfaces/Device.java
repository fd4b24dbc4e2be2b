package br.melvetro.labnet.driver.interfaces;

import java.util.List;

public interface Device {

    int getId();

    List<String> getSubResources();
}
