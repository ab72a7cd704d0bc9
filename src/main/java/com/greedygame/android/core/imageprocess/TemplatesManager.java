package com.greedygame.android.core.imageprocess;

import android.content.Context;

import com.greedygame.android.core.campaign.AssetCache;
import com.greedygame.android.core.campaign.CampaignManager;

import java.util.concurrent.ExecutorService;

/**
 * Renders the units of a partner fill from their templates.
 */
public class TemplatesManager {
    private final Context mContext;
    private final AssetCache mAssetCache;
    private final CampaignManager mCampaignManager;
    private final ExecutorService mExecutorService;

    private TemplatesManager(Builder builder) {
        mContext = builder.mContext;
        mAssetCache = builder.mAssetCache;
        mCampaignManager = builder.mCampaignManager;
        mExecutorService = builder.mExecutorService;
    }

    public static class Builder {
        private Context mContext;
        private AssetCache mAssetCache;
        private CampaignManager mCampaignManager;
        private ExecutorService mExecutorService;

        public Builder context(Context context) {
            mContext = context;
            return this;
        }

        public Builder assetManager(AssetCache assetCache) {
            mAssetCache = assetCache;
            return this;
        }

        public Builder campaignManager(CampaignManager campaignManager) {
            mCampaignManager = campaignManager;
            return this;
        }

        public Builder executorService(ExecutorService executorService) {
            mExecutorService = executorService;
            return this;
        }

        public TemplatesManager build() {
            return new TemplatesManager(this);
        }
    }
}
