/*
 * Turns one campaign request into a set of ready units and notifies the listeners. fetchCampaign
 * sends the request, and onCampaign checks the reply and builds one Asset per unit. For fill
 * "s2s", each image is downloaded through AssetCache inside a Runnable given to VolleyMan.execute;
 * for fill "sdk", the units go to a NativeAdAdapter that renders them from templates. Every path
 * ends in onAvailable or onUnavailable, which set mAssets and mAdapter through runOnMain before
 * calling each listener, so getPath sees a whole campaign or none.
 */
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
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.mediation.NativeAdAdapter;
import com.greedygame.android.core.mediation.PartnerConfig;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.reporting.signals.ISignalManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Asks the ad server for a campaign for the game's units, gets its units ready and tells the
 * listeners. Its units stay in use until a refresh makes a campaign available or unavailable.
 * In a partner fill, the partner's adapter loads the ad and the units are rendered from templates.
 */
public class CampaignManager implements MediatedCampaignPreparedListener {
    private static final String TAG = "CampMgr";

    /**
     * Builder.build sets this field, so building a second manager replaces it for every later
     * getInstance caller.
     */
    private static CampaignManager sInstance;

    private final Context mContext;
    private final SDKHelper mSDKHelper;
    private final VolleyMan mVolleyMan;
    private final AssetCache mAssetCache;
    /**
     * A copy-on-write set means each notification loop runs over a snapshot. A listener can
     * therefore add or remove listeners from inside its own callback.
     */
    private final Set<CampaignStateListener> mListeners = new CopyOnWriteArraySet<>();
    /**
     * This stays null until setTemplatesManager is called, and startMediation passes whatever it
     * holds to the adapter.
     */
    private TemplatesManager mTemplatesManager;

    /** Unit id to unit, of the available campaign; null when none is. */
    private volatile Map<String, Asset> mAssets;
    /** The partner's adapter of the available campaign; null unless it is a partner fill. */
    private volatile MediationBase mAdapter;
    /** The partner fill being prepared. */
    private Map<String, Asset> mPreparingAssets;
    /**
     * onMediatedCampaignAvailable publishes this adapter as mAdapter.
     */
    private MediationBase mPreparingAdapter;

    private CampaignManager(Builder builder) {
        mContext = builder.mContext;
        mSDKHelper = builder.mSDKHelper;
        mVolleyMan = builder.mVolleyMan;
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
        // This is true from an onAvailable until the next onUnavailable. Starting a new fetch does
        // not clear it.
        return mAssets != null;
    }

    public Asset getAsset(String unitId) {
        // The volatile field is read once, so the null check and the lookup use the same map even
        // if a refresh replaces it in between.
        Map<String, Asset> assets = mAssets;
        return assets == null ? null : assets.get(unitId);
    }

    public String getPath(String unitId) {
        Asset asset = getAsset(unitId);
        return asset == null ? null : asset.getPath();
    }

    public MediationBase getMediationAdapter() {
        return mAdapter;
    }

    /**
     * "name:fillType" of the available campaign's partner; null unless it is a partner fill.
     */
    public String getActivePartnerDetails() {
        // A local copy is taken so the null check and both reads use the same adapter even if a
        // refresh runs in between.
        MediationBase adapter = mAdapter;
        return adapter == null ? null
                : adapter.mPartnerConfig.getPartnerName() + ":" + adapter.mPartnerConfig.getFillType();
    }

    /**
     * The units of the partner fill being prepared, each with its template's URL.
     */
    public Collection<Asset> getPreparingAssets() {
        return mPreparingAssets.values();
    }

    public void fetchCampaign() {
        mVolleyMan.request(mSDKHelper.getServerUrl(RequestConstants.CAMPAIGN), mSDKHelper.getCampaignRequest(),
                new VolleyMan.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A JSONException thrown inside onCampaign also lands here, for
                            // example from a unit without "id" or a non-object entry in "units".
                            // It is reported as UNKNOWN_CAMPAIGN_ERROR, the same code as a
                            // transport error.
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
     * The server's answer: {"id", "fill", "units": [{"id", "url", "opacity", "outside_close",
     * "impression": [tracker urls]}]}. With the fill "s2s" a unit's url is its image; with "sdk"
     * (a partner fill, which also has a "partner", see PartnerConfig) it is the unit's template.
     */
    private void onCampaign(JSONObject campaign) throws JSONException {
        JSONArray units = campaign.optJSONArray("units");
        // The checks run in order: campaign id, then unit count, then each unit's url, and the
        // first failure decides the error code. A reply with neither an id nor units therefore
        // reports UNAVAILABLE_ID_INVALID.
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
            // A single unit without a url makes the whole campaign unavailable, even when the
            // other units are valid.
            if (TextUtils.isEmpty(url)) {
                onUnavailable(CampaignErrorCodes.UNAVAILABLE_ASSET_INVALID);
                return;
            }
            List<String> impressionTrackers = new ArrayList<>();
            JSONArray trackers = unit.optJSONArray("impression");
            // When the "impression" array is missing, the unit gets an empty tracker list instead
            // of null.
            for (int j = 0; trackers != null && j < trackers.length(); j++) {
                impressionTrackers.add(trackers.getString(j));
            }
            // When the fields are absent, opacity defaults to 0 and outside_close to false.
            Style style = new Style((float) unit.optDouble("opacity", 0), unit.optBoolean("outside_close"));
            // Units are keyed by id in reply order. A repeated id keeps its first position in the
            // map but takes the later unit's data.
            assets.put(unit.getString("id"), new Asset(unit.getString("id"), url, style, impressionTrackers));
        }
        // The fill is checked only after every unit has parsed, so a malformed unit is reported
        // even in a partner fill.
        if ("sdk".equals(campaign.optString("fill"))) {
            startMediation(campaign.optJSONObject("partner"), assets);
            return;
        }
        // Any other fill value, a missing one included, is reported as
        // UNAVAILABLE_INVALID_RESPONSE.
        if (!"s2s".equals(campaign.optString("fill"))) {
            onUnavailable(CampaignErrorCodes.UNAVAILABLE_INVALID_RESPONSE);
            return;
        }
        // onFound runs on the thread that handled the response, before any download starts.
        // onAvailable follows only once every file is cached.
        for (CampaignStateListener listener : mListeners) {
            listener.onFound();
        }
        mVolleyMan.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Files are downloaded one after another. The first IOException abandons the
                    // remaining units and reports S2S_ASSET_CACHE_FAIL for the whole campaign.
                    for (Asset asset : assets.values()) {
                        asset.setPath(mAssetCache.fetch(asset.getUrl()));
                    }
                    onAvailable(assets, null);
                } catch (IOException e) {
                    onUnavailable(CampaignErrorCodes.S2S_ASSET_CACHE_FAIL);
                }
            }
        });
    }

    private void startMediation(JSONObject partner, Map<String, Asset> assets) throws JSONException {
        if (partner == null) {
            onUnavailable(CampaignErrorCodes.UNAVAILABLE_PARTNER_CONFIG_INVALID);
            return;
        }
        PartnerConfig partnerConfig = new PartnerConfig(partner);
        // The partner's name must appear in the helper's enabled partners, and the comparison is
        // by exact string.
        if (!mSDKHelper.getEnabledPartners().contains(partnerConfig.getPartnerName())) {
            onUnavailable(CampaignErrorCodes.PARTNER_NOT_ENABLED);
            return;
        }
        // Each partner fill overwrites both preparing fields. A second "sdk" reply that arrives
        // before the first one finishes therefore decides which adapter
        // onMediatedCampaignAvailable publishes.
        mPreparingAssets = assets;
        mPreparingAdapter = new NativeAdAdapter(mContext, mTemplatesManager, partnerConfig, this);
        // initializeMediation runs before loadAd, and the adapter reports back through this
        // manager's MediatedCampaignPreparedListener methods.
        mPreparingAdapter.initializeMediation();
        mPreparingAdapter.loadAd();
    }

    @Override
    public void onMediatedCampaignFound() {
        for (CampaignStateListener listener : mListeners) {
            listener.onFound();
        }
    }

    @Override
    public void onMediatedCampaignAvailable(List<Asset> assets) {
        // The adapter's list is keyed by unit id in list order, and this new map replaces the
        // server's units instead of merging with mPreparingAssets.
        Map<String, Asset> units = new LinkedHashMap<>();
        for (Asset asset : assets) {
            units.put(asset.getUnitId(), asset);
        }
        // Publishing the prepared adapter makes getMediationAdapter and getActivePartnerDetails
        // non-null for this campaign.
        onAvailable(units, mPreparingAdapter);
    }

    @Override
    public void onMediatedCampaignUnavailable(String error) {
        onUnavailable(error);
    }

    /**
     * Not called: preparing a partner fill reports no progress.
     */
    @Override
    public void onMediatedCampaignProgress(int progress) {
    }

    /**
     * May be called on any thread; the listeners hear it on the main thread.
     */
    private void onAvailable(final Map<String, Asset> assets, final MediationBase adapter) {
        mVolleyMan.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Both fields are replaced before any listener runs, so a listener calling getPath
                // inside onAvailable already sees the new units.
                mAssets = assets;
                mAdapter = adapter;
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
                // Any earlier campaign is dropped: after a failed refresh, isCampaignAvailable is
                // false and getPath returns null.
                mAssets = null;
                mAdapter = null;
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
            // Each build creates a new manager with its own AssetCache and replaces the static
            // instance. Managers built earlier keep working, but getInstance no longer returns
            // them.
            sInstance = new CampaignManager(this);
            return sInstance;
        }
    }
}
