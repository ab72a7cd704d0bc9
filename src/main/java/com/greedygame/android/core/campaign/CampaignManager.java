package com.greedygame.android.core.campaign;

import android.content.Context;
import android.text.TextUtils;

import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.campaign.model.CampaignErrorCodes;
import com.greedygame.android.core.campaign.units.Style;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.reporting.signals.ISignalManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Asks the ad server for a campaign for the game's units, gets its units ready and tells the
 * listeners. Its units stay in use until a refresh makes a campaign available or unavailable.
 */
public class CampaignManager {
    private static final String TAG = "CampMgr";

    private static CampaignManager sInstance;

    private final SDKHelper mSDKHelper;
    private final VolleyMan mVolleyMan;
    private final AdOptions mAdOptions;
    private final AssetCache mAssetCache;
    private final Set<CampaignStateListener> mListeners = new CopyOnWriteArraySet<>();
    private TemplatesManager mTemplatesManager;

    /** Unit id to unit, of the available campaign; null when none is. */
    private volatile Map<String, Asset> mAssets;

    private CampaignManager(Builder builder) {
        mSDKHelper = builder.mSDKHelper;
        mVolleyMan = builder.mVolleyMan;
        mAdOptions = builder.mAdOptions;
        mAssetCache = new AssetCache(builder.mContext);
    }

    /**
     * The one built last.
     */
    public static CampaignManager getInstance() {
        return sInstance;
    }

    public AssetCache getAssetManager() {
        return mAssetCache;
    }

    public void setTemplatesManager(TemplatesManager templatesManager) {
        mTemplatesManager = templatesManager;
    }

    public void addCampaignStateListener(CampaignStateListener listener) {
        mListeners.add(listener);
    }

    public void removeCampaignStateListener(CampaignStateListener listener) {
        mListeners.remove(listener);
    }

    public boolean isCampaignAvailable() {
        return mAssets != null;
    }

    public Asset getAsset(String unitId) {
        Map<String, Asset> assets = mAssets;
        return assets == null ? null : assets.get(unitId);
    }

    public String getPath(String unitId) {
        Asset asset = getAsset(unitId);
        return asset == null ? null : asset.getPath();
    }

    public void fetchCampaign() {
        mVolleyMan.request(mSDKHelper.getServerUrl(RequestConstants.CAMPAIGN), mSDKHelper.getCampaignRequest(),
                new VolleyMan.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            onCampaign(new JSONObject(response));
                        } catch (JSONException e) {
                            onUnavailable(CampaignErrorCodes.UNKNOWN_CAMPAIGN_ERROR);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        onUnavailable(CampaignErrorCodes.UNKNOWN_CAMPAIGN_ERROR);
                    }
                });
    }

    /**
     * The server's answer: {"id", "fill": "s2s", "units": [{"id", "url", "opacity", "outside_close",
     * "impression": [tracker urls]}]}.
     */
    private void onCampaign(JSONObject campaign) throws JSONException {
        JSONArray units = campaign.optJSONArray("units");
        if (TextUtils.isEmpty(campaign.optString("id"))) {
            onUnavailable(CampaignErrorCodes.UNAVAILABLE_ID_INVALID);
            return;
        }
        if (units == null || units.length() == 0) {
            onUnavailable(CampaignErrorCodes.UNAVAILABLE_ASSET_COUNT_ZERO);
            return;
        }
        final Map<String, Asset> assets = new LinkedHashMap<>();
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            String url = unit.optString("url");
            if (TextUtils.isEmpty(url)) {
                onUnavailable(CampaignErrorCodes.UNAVAILABLE_ASSET_INVALID);
                return;
            }
            List<String> impressionTrackers = new ArrayList<>();
            JSONArray trackers = unit.optJSONArray("impression");
            for (int j = 0; trackers != null && j < trackers.length(); j++) {
                impressionTrackers.add(trackers.getString(j));
            }
            Style style = new Style((float) unit.optDouble("opacity", 0), unit.optBoolean("outside_close"));
            assets.put(unit.getString("id"), new Asset(unit.getString("id"), url, style, impressionTrackers));
        }
        if (!"s2s".equals(campaign.optString("fill"))) {
            onUnavailable(CampaignErrorCodes.UNAVAILABLE_INVALID_RESPONSE);
            return;
        }
        for (CampaignStateListener listener : mListeners) {
            listener.onFound();
        }
        mVolleyMan.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Asset asset : assets.values()) {
                        asset.setPath(mAssetCache.fetch(asset.getUrl()));
                    }
                    onAvailable(assets);
                } catch (IOException e) {
                    onUnavailable(CampaignErrorCodes.S2S_ASSET_CACHE_FAIL);
                }
            }
        });
    }

    /**
     * May be called on any thread; the listeners hear it on the main thread.
     */
    private void onAvailable(final Map<String, Asset> assets) {
        mVolleyMan.runOnMain(new Runnable() {
            @Override
            public void run() {
                mAssets = assets;
                for (CampaignStateListener listener : mListeners) {
                    listener.onAvailable();
                }
            }
        });
    }

    private void onUnavailable(final String error) {
        Logger.d(TAG, "Campaign unavailable: " + error);
        mVolleyMan.runOnMain(new Runnable() {
            @Override
            public void run() {
                mAssets = null;
                for (CampaignStateListener listener : mListeners) {
                    listener.onUnavailable(error);
                }
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private SDKHelper mSDKHelper;
        private VolleyMan mVolleyMan;
        private BeaconManager mBeaconManager;
        private ISignalManager mSignalManager;
        private AdOptions mAdOptions;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder sdkHelper(SDKHelper sdkHelper) {
            mSDKHelper = sdkHelper;
            return this;
        }

        public Builder volleyMan(VolleyMan volleyMan) {
            mVolleyMan = volleyMan;
            return this;
        }

        public Builder beaconManager(BeaconManager beaconManager) {
            mBeaconManager = beaconManager;
            return this;
        }

        public Builder signalManager(ISignalManager signalManager) {
            mSignalManager = signalManager;
            return this;
        }

        public Builder adOptions(AdOptions adOptions) {
            mAdOptions = adOptions;
            return this;
        }

        /**
         * The built manager is also the one getInstance returns.
         */
        public CampaignManager build() {
            sInstance = new CampaignManager(this);
            return sInstance;
        }
    }
}
