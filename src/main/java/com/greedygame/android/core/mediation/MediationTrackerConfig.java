/*
 * Holds eight lists of tracker URLs, one for each partner ad event. The package-private
 * constructor fills them from the server's JSON, and the public one leaves them all empty. The
 * lists are created with the object and never replaced. The getters return the lists themselves,
 * so a caller that changes a returned list changes this config too.
 */
package com.greedygame.android.core.mediation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracker URLs of a partner fill, one list per event; each list may be empty.
 */
public class MediationTrackerConfig {
    private final List<String> mPreparedTrackers = new ArrayList<>();
    private final List<String> mFailedTrackers = new ArrayList<>();
    private final List<String> mImpressionTrackers = new ArrayList<>();
    private final List<String> mLoadedTrackers = new ArrayList<>();
    private final List<String> mClickedTrackers = new ArrayList<>();
    private final List<String> mClosedTrackers = new ArrayList<>();
    private final List<String> mAdleftAppTrackers = new ArrayList<>();
    private final List<String> mOpenedTrackers = new ArrayList<>();

    /**
     * Every list stays empty, so no event has trackers.
     */
    public MediationTrackerConfig() {
    }

    /**
     * From the server's {"prepared": [urls], "failed", "impression", "loaded", "clicked", "closed",
     * "left_app", "opened"}; missing events have no trackers.
     */
    MediationTrackerConfig(JSONObject trackers) throws JSONException {
        // A key whose value is not a JSON array is treated like a missing key, because
        // optJSONArray then returns null.
        add(trackers.optJSONArray("prepared"), mPreparedTrackers);
        add(trackers.optJSONArray("failed"), mFailedTrackers);
        add(trackers.optJSONArray("impression"), mImpressionTrackers);
        add(trackers.optJSONArray("loaded"), mLoadedTrackers);
        add(trackers.optJSONArray("clicked"), mClickedTrackers);
        add(trackers.optJSONArray("closed"), mClosedTrackers);
        add(trackers.optJSONArray("left_app"), mAdleftAppTrackers);
        add(trackers.optJSONArray("opened"), mOpenedTrackers);
    }

    private static void add(JSONArray urls, List<String> trackers) throws JSONException {
        // The null check sits in the loop condition, so a missing event adds nothing. URLs keep
        // their server order, and duplicates are kept.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            // A JSONException from any entry leaves the constructor, so no partly filled config is
            // returned.
            trackers.add(urls.getString(i));
        }
    }

    public List<String> getPreparedTrackers() {
        return mPreparedTrackers;
    }

    public List<String> getFailedTrackers() {
        return mFailedTrackers;
    }

    public List<String> getImpressionTrackers() {
        return mImpressionTrackers;
    }

    public List<String> getLoadedTrackers() {
        return mLoadedTrackers;
    }

    public List<String> getClickedTrackers() {
        return mClickedTrackers;
    }

    public List<String> getClosedTrackers() {
        return mClosedTrackers;
    }

    public List<String> getAdleftAppTrackers() {
        return mAdleftAppTrackers;
    }

    public List<String> getOpenedTrackers() {
        return mOpenedTrackers;
    }
}
