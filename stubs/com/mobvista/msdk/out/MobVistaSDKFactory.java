/*
 * Stand-in for the MobVista SDK factory (stubs/, no real SDK or ad server here). Its one SDK object
 * counts as initialised once init got a configuration with both an app id and an app key; the
 * handlers' loads fail before that. preload has nothing to fetch ahead, since every load is
 * answered from its own inputs.
 */
package com.mobvista.msdk.out;

import android.content.Context;

import com.mobvista.msdk.MobVistaSDK;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDKFactory {

    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";

    static volatile boolean initialised = false;

    private static final MobVistaSDK SDK = new MobVistaSDK() {
        @Override
        public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
            Map<String, String> configuration = new HashMap<>();
            configuration.put(APP_ID, appId);
            configuration.put(APP_KEY, appKey);
            return configuration;
        }

        @Override
        public void init(Map<String, String> configuration, Context context) {
            initialised = isSet(configuration.get(APP_ID)) && isSet(configuration.get(APP_KEY));
        }

        @Override
        public void preload(Map<String, Object> properties) {
        }
    };

    public static MobVistaSDK getMobVistaSDK() {
        return SDK;
    }

    static boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }
}
