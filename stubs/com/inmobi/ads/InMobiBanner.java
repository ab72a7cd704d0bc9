// Stand-in for the InMobi ads SDK's banner view. It shows nothing real: load asks InMobiSdk.requestAd for a fill
// and reports the result later, on the main looper; a tap on a filled banner reports the interaction, then that
// the user left the app, later too.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends RelativeLayout {

    public interface BannerAdListener {

        void onAdLoadSucceeded(InMobiBanner ad);

        void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner ad);

        void onAdDismissed(InMobiBanner ad);

        void onAdInteraction(InMobiBanner ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner ad);

        void onAdRewardActionCompleted(InMobiBanner ad, Map<Object, Object> rewards);
    }

    private final long mPlacementId;
    private Map<String, String> mExtras;
    private BannerAdListener mListener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        mPlacementId = placementId;
    }

    public void setExtras(Map<String, String> extras) {
        mExtras = extras;
    }

    public void setListener(BannerAdListener listener) {
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (InMobiSdk.requestAd(mPlacementId) == null) {
                mListener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill for placement " + mPlacementId));
            } else {
                setOnClickListener(v -> new Handler(Looper.getMainLooper()).post(() -> {
                    mListener.onAdInteraction(this, new HashMap<Object, Object>());
                    mListener.onUserLeftApplication(this);
                }));
                mListener.onAdLoadSucceeded(this);
            }
        });
    }
}
