package com.greedygame.android.core.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.commons.SharedPrefHelper;
import com.greedygame.android.core.reporting.signals.ISignalManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's settings: its game id and the ad server's base URL come from the application's
 * manifest meta-data; the rest of a campaign request from the AdOptions.
 */
public class SDKHelper {
    public static final String SDK_VERSION = "1.0";
    public static final String GAME_ID_KEY = "greedygame_game_id";
    public static final String SERVER_URL_KEY = "greedygame_server_url";

    private final Context mContext;
    private final AdOptions mAdOptions;

    private SDKHelper(Builder builder) {
        mContext = builder.mContext;
        mAdOptions = builder.mAdOptions;
    }

    public String getGameId() {
        return getMetaData(mContext, GAME_ID_KEY);
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * The ad server's URL for the given path, e.g. "campaign" under the base URL "http://host/".
     */
    public static String getServerUrl(Context context, String path) {
        return getMetaData(context, SERVER_URL_KEY) + path;
    }

    public String getServerUrl(String path) {
        return getServerUrl(mContext, path);
    }

    private static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The partners whose ads may fill the game's units.
     */
    public List<String> getEnabledPartners() {
        List<String> partners = new ArrayList<>();
        if (mAdOptions.isAdmobEnabled) partners.add("admob");
        if (mAdOptions.isFacebookEnabled) partners.add("facebook");
        if (mAdOptions.isMopubEnabled) partners.add("mopub");
        return partners;
    }

    /**
     * The body of a campaign request: the game, the SDK, the engine, the units asked for and the
     * partners whose ads may fill them.
     */
    public JSONObject getCampaignRequest() {
        try {
            return new JSONObject()
                    .put("game_id", getGameId())
                    .put("sdk_version", SDK_VERSION)
                    .put("engine", mAdOptions.getGameEngine())
                    .put("engine_version", mAdOptions.getEngineVersion())
                    .put("units", new JSONArray(mAdOptions.getAdUnitList()))
                    .put("partners", new JSONArray(getEnabledPartners()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Context mContext;
        private SharedPrefHelper mSharedPrefHelper;
        private AdOptions mAdOptions;
        private ISignalManager mSignalManager;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder sharedPrefHelper(SharedPrefHelper sharedPrefHelper) {
            mSharedPrefHelper = sharedPrefHelper;
            return this;
        }

        public Builder adOptions(AdOptions adOptions) {
            mAdOptions = adOptions;
            return this;
        }

        public Builder signalManager(ISignalManager signalManager) {
            mSignalManager = signalManager;
            return this;
        }

        /**
         * Also hands the helper to the signal manager, which sends under its game id and server.
         */
        public SDKHelper build() {
            SDKHelper sdkHelper = new SDKHelper(this);
            mSignalManager.init(sdkHelper);
            return sdkHelper;
        }
    }
}
