package com.zennetra.Zennetra;

import com.zennetra.Zennetra.model.EtaModel;
import com.zennetra.Zennetra.model.ServiceAlert;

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



    public void setEtas(Map<String, EtaModel> etas) {
        app.setEtas(etas);
    }

    public void setServiceAlerts(List<ServiceAlert> alerts) {
        app.setServiceAlerts(alerts);
    }

}
