/*
 * Stand-in for the MobVista SDK's native-ad handler (stubs/, no real SDK or ad server here). A load
 * succeeds when the SDK was initialised and the properties name a unit id, answering onAdLoaded
 * with as many campaigns as "ad_num" asks for (one when unset) and template 0; otherwise it fails
 * through onAdLoadError. A click on a registered view reports onAdClick for its campaign. After
 * release nothing more is reported. Every callback is posted to the main looper, never run inside
 * the call.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {

    private static final String UNIT_ID = "unit_id";
    private static final String AD_NUM = "ad_num";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener adListener;
    private NativeListener.NativeTrackingListener trackingListener;
    private volatile boolean released = false;

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(UNIT_ID, unitId);
        return properties;
    }

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public void setAdListener(NativeListener.NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void setTrackingListener(NativeListener.NativeTrackingListener trackingListener) {
        this.trackingListener = trackingListener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || adListener == null) return;
                String unitId = (String) properties.get(UNIT_ID);
                if (!MobVistaSDKFactory.initialised) {
                    adListener.onAdLoadError("SDK is not initialised");
                } else if (!MobVistaSDKFactory.isSet(unitId)) {
                    adListener.onAdLoadError("Unit id is not set");
                } else {
                    Object adNum = properties.get(AD_NUM);
                    int count = adNum instanceof Integer ? (Integer) adNum : 1;
                    List<Campaign> campaigns = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        campaigns.add(new Campaign(unitId, i));
                    }
                    adListener.onAdLoaded(campaigns, 0);
                }
            }
        });
    }

    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && adListener != null) adListener.onAdClick(campaign);
                    }
                });
            }
        });
    }

    public void release() {
        released = true;
    }
}
