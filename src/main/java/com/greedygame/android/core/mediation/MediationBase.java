/*
 * Turns a mediation partner's ad events into tracking and reporting. Each event callback fires its
 * tracker URLs from the partner's mediated asset and sends a signal with status and partner name
 * with fill type. A prepared ad also has its empty native fields reported, tells the listener a
 * campaign was found, and hands the asset to the templates manager. The template result comes back
 * through the template callbacks and goes on to the same listener. Subclasses supply
 * initializeMediation, loadAd, getAdView and destroyAd.
 */
package com.greedygame.android.core.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.model.NativeMediatedAsset;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.TrackerRequest;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalValue;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MediationBase implements MediationCallback,
        TemplatesManager.TemplateListener,
        MediationAdapter {

    public static final String NATIVE_PATH = "native" + File.separator;

    private static final String TAG = "MedBase";

    public static final String STATUS = "status";
    public static final String PARTNER = "partner";

    public static final String MISSING = "missing";

    public static final String ICON = "icon";
    public static final String IMAGE = "image";
    public static final String TITLE = "title";
    public static final String CTA = "cta";
    public static final String DESC = "desc";

    TemplatesManager mTemplatesManager;
    public Context mContext;
    /**
     * Source of every tracker list and of the native fields; getPartnerDetails allows null, but
     * each tracker-firing callback reads it without a check, so it must be set.
     */
    public PartnerConfig mPartnerConfig;
    MediatedCampaignPreparedListener mMediatedCampaignPreparedListener;

    public MediationBase(Context context,
                         TemplatesManager templatesManager,
                         PartnerConfig partnerConfig,
                         MediatedCampaignPreparedListener mediatedCampaignPreparedListener) {
        mContext = context;
        mPartnerConfig = partnerConfig;
        mMediatedCampaignPreparedListener = mediatedCampaignPreparedListener;
        mTemplatesManager = templatesManager;
    }

    /**
     * The GG_PREPARED signal goes out first, then onMediatedCampaignFound, then template
     * preparation starts; so the listener hears of the campaign before the template callbacks can
     * report it available or unavailable.
     */
    @Override
    public void onGGMediationAdPrepared(PartnerConfig config) {
        SignalData statusData = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_PREPARED.toString()));
        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));

        // Empty native fields are collected in a fixed order; with empty icon and desc the value
        // becomes "icon,desc", and with none missing it stays an empty string.
        String missingValues = "";
        // The missing-field check reads mPartnerConfig, while prepareTemplates below uses the
        // config argument; they name the same asset only if the caller passes the stored config.
        NativeMediatedAsset nativeMediatedAsset = mPartnerConfig.getMediatedAsset();

        if(TextUtils.isEmpty(nativeMediatedAsset.getIcon())){
            missingValues = addMissingValue(missingValues, ICON);
        }
        if(TextUtils.isEmpty(nativeMediatedAsset.getImage())){
            missingValues = addMissingValue(missingValues, IMAGE);
        }
        if(TextUtils.isEmpty(nativeMediatedAsset.getTitle())){
            missingValues = addMissingValue(missingValues, TITLE);
        }
        if(TextUtils.isEmpty(nativeMediatedAsset.getCTA())){
            missingValues = addMissingValue(missingValues, CTA);
        }
        if(TextUtils.isEmpty(nativeMediatedAsset.getDesc())){
            missingValues = addMissingValue(missingValues, DESC);
        }

        SignalData missingValuesSignal = new SignalData(MISSING, SignalValue.create(missingValues));
        // getAdView must return a view here, since its ad type is read for the signal.
        SignalData adTypeData = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));
        Logger.d(TAG, "Missing values: " + missingValues);
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_PREPARED, statusData, partnerData, missingValuesSignal, adTypeData);
        mMediatedCampaignPreparedListener.onMediatedCampaignFound();
        mTemplatesManager.prepareTemplates(config.getMediatedAsset(), this);

        // Each prepared-tracker URL is submitted as its own TrackerRequest; an empty list sends
        // nothing.
        for(String url: mPartnerConfig.getMediatedAsset().getTrackerConfig().getPreparedTrackers()){
            TrackerRequest trackerRequest = new TrackerRequest(url, false);
            trackerRequest.submit();
        }
    }

    /**
     * Joins with a comma and no space; an empty or null accumulator makes newValue the whole
     * result, so "" plus "title" gives "title", then plus "cta" gives "title,cta".
     */
    private String addMissingValue(String missingValues, String newValue) {
        String output;
        if(TextUtils.isEmpty(missingValues)){
            output = newValue;
        } else {
            output = missingValues + "," + newValue;
        }
        Logger.d(TAG, "Adding value: " + newValue + " output: " + output);
        return output;
    }

    /**
     * Trackers and the GG_FAILED signal, with the code under key "error", go out before the
     * listener is told the campaign is unavailable with the same code.
     */
    @Override
    public void onGGMediationFailed(String errorCode) {
        Logger.d(TAG, "Failed: " + getPartnerDetails());
        SignalData statusData = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_FAILED.toString()));
        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));
        SignalData errorCodeData = new SignalData("error", SignalValue.create(errorCode));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_FAILED, statusData, partnerData, errorCodeData);

        for(String url: mPartnerConfig.getMediatedAsset().getTrackerConfig().getFailedTrackers()){
            TrackerRequest trackerRequest = new TrackerRequest(url, false);
            trackerRequest.submit();
        }
        mMediatedCampaignPreparedListener.onMediatedCampaignUnavailable(errorCode);
    }

    /**
     * Unlike onGGMediationAdPrepared, the trackers fire here before the signal is sent.
     */
    @Override
    public void onGGAdImpression() {
        Logger.d(TAG, "Impression: " + getPartnerDetails());
        for(String url: mPartnerConfig.getMediatedAsset().getTrackerConfig().getImpressionTrackers()){
            TrackerRequest trackerRequest = new TrackerRequest(url, false);
            trackerRequest.submit();
        }

        SignalData statusData = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_IMPRESSION.toString()));
        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));
        SignalData adTypeData = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_IMPRESSION, statusData, partnerData, adTypeData);
    }

    /**
     * The loaded signal carries the ad's own fields plus status and partner, but no ad type entry,
     * unlike the other event callbacks.
     */
    @Override
    public void onGGAdLoaded() {
        Logger.d(TAG, "AdLoaded: " + getPartnerDetails());
        HashMap<String, String> adValuesMap = new HashMap<>();
        populateAdResponse(adValuesMap);
        List<SignalData> signalDatas = new ArrayList<>();
        // HashMap iteration order is unspecified, so the field entries come in no fixed order;
        // status and partner are always added last.
        for(String key: adValuesMap.keySet()){
            SignalData signalData = new SignalData(key, SignalValue.create(adValuesMap.get(key)));
            signalDatas.add(signalData);
        }
        for(String url: mPartnerConfig.getMediatedAsset().getTrackerConfig().getLoadedTrackers()){
            TrackerRequest trackerRequest = new TrackerRequest(url, false);
            trackerRequest.submit();
        }

        SignalData statusData = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_LOADED.toString()));
        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));
        signalDatas.add(statusData);
        signalDatas.add(partnerData);
        // With the seven field entries from populateAdResponse plus status and partner, the signal
        // carries nine values.
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_LOADED, signalDatas.toArray(new SignalData[signalDatas.size()]));
    }

    /**
     * Public, so subclasses can override it or add partner-specific entries; the keys here are
     * "description" and "redirection_url", not the DESC constant, and null field values are stored
     * as nulls.
     */
    public void populateAdResponse(HashMap<String, String> adResponse){
        NativeMediatedAsset nativeMediatedAsset = mPartnerConfig.getMediatedAsset();
        adResponse.put("cta", nativeMediatedAsset.getCTA());
        adResponse.put("title", nativeMediatedAsset.getTitle());
        adResponse.put("icon", nativeMediatedAsset.getIcon());
        adResponse.put("image", nativeMediatedAsset.getImage());
        adResponse.put("description", nativeMediatedAsset.getDesc());
        adResponse.put("redirection_url", nativeMediatedAsset.getRedirectionUrl());
        adResponse.put("privacy_url", nativeMediatedAsset.getPrivacyIconUrl());
    }

    /**
     * The click, close, left-app and open callbacks share one shape: fire that event's tracker
     * list, then send a signal with status, partner and ad type.
     */
    @Override
    public void onGGAdClicked() {
        Logger.d(TAG, "AdClicked: " + getPartnerDetails());
        for(String url: mPartnerConfig.getMediatedAsset().getTrackerConfig().getClickedTrackers()){
            TrackerRequest trackerRequest = new TrackerRequest(url, false);
            trackerRequest.submit();
        }
        SignalData statusData = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_CLICK.toString()));
        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));
        SignalData adTypeData = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_CLICK, statusData, partnerData, adTypeData);
    }

    @Override
    public void onGGAdClosed() {
        Logger.d(TAG, "AdClosed: " + getPartnerDetails());
        for(String url: mPartnerConfig.getMediatedAsset().getTrackerConfig().getClosedTrackers()){
            TrackerRequest trackerRequest = new TrackerRequest(url, false);
            trackerRequest.submit();
        }
        SignalData statusData = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_CLOSED.toString()));
        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));
        SignalData adTypeData = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_CLOSED, statusData, partnerData, adTypeData);
    }

    @Override
    public void onGGAdLeftApp() {
        Logger.d(TAG, "AdLeftApp: " + getPartnerDetails());
        for(String url: mPartnerConfig.getMediatedAsset().getTrackerConfig().getAdleftAppTrackers()){
            TrackerRequest trackerRequest = new TrackerRequest(url, false);
            trackerRequest.submit();
        }
        SignalData statusData = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_LEFTAPP.toString()));
        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));
        SignalData adTypeData = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_LEFTAPP, statusData, partnerData, adTypeData);
    }

    @Override
    public void onGGAdOpened() {
        Logger.d(TAG, "AdOpened: " + getPartnerDetails());
        for(String url: mPartnerConfig.getMediatedAsset().getTrackerConfig().getOpenedTrackers()){
            TrackerRequest trackerRequest = new TrackerRequest(url, false);
            trackerRequest.submit();
        }
        SignalData statusData = new SignalData(STATUS, SignalValue.create(RequestConstants.Signals.GG_OPENED.toString()));
        SignalData partnerData = new SignalData(PARTNER, SignalValue.create(getPartnerDetails()));
        SignalData adTypeData = new SignalData(RequestConstants.Signals.AD_TYPE_KEY.toString(), SignalValue.create(getAdView().getAdType().toString()));
        SignalsManager.getInstance().onSignal(RequestConstants.Signals.GG_OPENED, statusData, partnerData, adTypeData);
    }

    /**
     * Forwards the prepared assets unchanged; this is the success path of the prepareTemplates
     * call made in onGGMediationAdPrepared.
     */
    @Override
    public void onTemplatePreparationSuccess(List<Asset> assets) {
        Logger.d(TAG, "Template preparation success: " + getPartnerDetails());
        mMediatedCampaignPreparedListener.onMediatedCampaignAvailable(assets);
    }

    /**
     * A template failure reaches the listener through the same onMediatedCampaignUnavailable as a
     * mediation failure, but sends no signal and fires no trackers.
     */
    @Override
    public void onTemplatePreparationFailed(String error) {
        Logger.d(TAG, "Template preparation failed: " + getPartnerDetails());
        mMediatedCampaignPreparedListener.onMediatedCampaignUnavailable(error);
    }

    /**
     * Returns "name:filltype"; with a null config the result is an empty string, and a null name
     * or fill type throws, since toString is called on each.
     */
    private String getPartnerDetails() {

        String partnerDetails = "";
        if (mPartnerConfig != null) {
            partnerDetails += mPartnerConfig.getPartnerName().toString();
            partnerDetails += ":";
            partnerDetails += mPartnerConfig.getFillType().toString();
        }
        return partnerDetails;
    }
}
