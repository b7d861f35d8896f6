// Stand-in for com.forter.mobile.fortersdk.ForterSDK (Forter fraud SDK, private repository; not
// served here). Keeps the account id and queues the tracked actions; sends nothing.
package com.forter.mobile.fortersdk;

import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ForterSDK {
    private static final ForterSDK INSTANCE = new ForterSDK();
    private ForterAccountIDType accountIdType;
    private String accountUid;
    private final List<String> actions = new ArrayList<>();

    private ForterSDK() {}

    public static ForterSDK getInstance() {
        return INSTANCE;
    }

    public void setAccountUID(ForterAccountIDType type, String accountUid) {
        this.accountIdType = type;
        this.accountUid = accountUid;
    }

    public boolean trackAction(TrackType type, String value) {
        synchronized (actions) { actions.add(type + ":" + value); }
        return true;
    }

    public boolean trackAction(TrackType type, JSONObject data) {
        return trackAction(type, data == null ? null : data.toString());
    }
}
