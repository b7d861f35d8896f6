package com.zennetra.Zennetra;

import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.EtaModel;
import com.zennetra.Zennetra.model.ServiceAlert;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.model.TogglesModel;

import java.util.List;
import java.util.Map;

/**
 * The slice of App's shared state that repositories read and write (App.getAppState()); every
 * call hands on to the App that holds the state.
 */
public class AppState {

    private final App app;

    AppState(App app) {
        this.app = app;
    }

    public Address getCurrentAddress() {
        return app.getCurrentAddress();
    }

    public List<Store> getAllStores() {
        return app.getAllStores();
    }

    public void setEtas(Map<String, EtaModel> etas) {
        app.setEtas(etas);
    }

    public void setServiceAlerts(List<ServiceAlert> alerts) {
        app.setServiceAlerts(alerts);
    }

    public TogglesModel getConfig() {
        return app.getConfig();
    }
}
