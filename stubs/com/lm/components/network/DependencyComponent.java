// Stand-in for the network SDK's set of app callbacks handed to NetworkManager.init.
package com.lm.components.network;

public interface DependencyComponent {
    DataReport getDataReport();

    Device getDevice();

    LogDelegate getLogger();

    Monitor getMonitor();
}
