// Stand-in for the network SDK's entry point, one instance under several names: init keeps the
// app's params and callbacks, builds the network settings and starts the network stack (the
// SDK's own NetworkInitializer); the sync client is reached through getService/getNetworkClient.
package com.lm.components.network;

import android.content.Context;

import com.lm.components.network.d.NetworkInitializer;
import com.lm.components.network.network.SyncNetworkClient;
import com.lm.components.network.network.SyncNetworkClientImpl;
import com.lm.components.network.settings.NetworkSettings;
import com.lm.components.network.settings.SettingsImpl;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    private final SyncNetworkClient client = new SyncNetworkClientImpl();
    private final NetworkSettings dataStore = new SettingsImpl();
    private Context context;
    private CommonParams commonParams;
    private LogDelegate log;
    private Device device;
    private DataReport dataReport;
    private Monitor monitor;
    private NetworkInitializer initializer;

    public static NetworkManager get() {
        return INSTANCE;
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public static NetworkManager instance() {
        return INSTANCE;
    }

    public static SyncNetworkClient getService() {
        return INSTANCE.client;
    }

    public static SyncNetworkClient getNetworkClient() {
        return INSTANCE.client;
    }

    /** Runs once; later calls keep the first setup. */
    public synchronized void init(Context context, CommonParams params, DependencyComponent dependencies) {
        if (initializer != null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.commonParams = params;
        this.log = dependencies.getLogger();
        this.device = dependencies.getDevice();
        this.dataReport = dependencies.getDataReport();
        this.monitor = dependencies.getMonitor();
        initializer = new NetworkInitializer(params.getCommonParamsJson() == null ? "" : params.getCommonParamsJson(), params.getCallback());
        initializer.start();
    }

    public Context getContext() {
        return context;
    }

    public CommonParams getCommonParams() {
        return commonParams;
    }

    public LogDelegate getLog() {
        return log;
    }

    public Device getDevice() {
        return device;
    }

    public DataReport getDataReport() {
        return dataReport;
    }

    public Monitor getMonitor() {
        return monitor;
    }

    public NetworkSettings getDataStore() {
        return dataStore;
    }
}
