package com.greedygame.android.core.campaign;

/**
 * Deprecated: the agent accepts it but never calls it.
 */
@Deprecated
public interface CampaignProgressListener {
    void onProgress(int progress);
}
