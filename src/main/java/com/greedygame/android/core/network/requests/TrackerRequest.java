package com.greedygame.android.core.network.requests;

import com.greedygame.android.core.network.VolleyMan;

/**
 * A GET of a tracker URL, sent in the background. The answer is not read.
 */
public class TrackerRequest {
    private final String mUrl;

    /**
     * The flag is false at every call site; nothing reads it yet.
     */
    public TrackerRequest(String url, boolean flag) {
        mUrl = url;
    }

    public void submit() {
        VolleyMan.getInstance().request(mUrl, null, null);
    }
}
