/*
 * Receives the video ad callbacks registered by startTellalin and writes each one to
 * ExampleActivity's log. When caching completes for a screen, it asks for that screen's rewarded
 * video to be shown.
 */
package example;

import com.tellalin.TellalinAds;

/** The app's Tellalin video delegate: logs each callback and shows the video once it is cached. */
class TellalinDelegate implements TellalinAds.VideoAd.VideoAdDelegate {

    @Override
    public void videoAdCachingCompleted(String screenName, boolean isRewarded, double rewardQuantity) {
        ExampleActivity.log("tellalin", "video cached for " + screenName + ", reward " + rewardQuantity);
        // The video is shown under the same screen name that finished caching, here "level-end";
        // no other callback shows anything.
        TellalinAds.VideoAd.showRewarded(screenName);
    }

    @Override
    public void videoAdCachingFailed(String screenName, boolean isRewarded, String errorMessage) {
        // A failed cache is only logged, and nothing asks for the video again.
        ExampleActivity.log("tellalin", "video caching failed: " + errorMessage);
    }

    @Override
    public void videoAdDisplayed(String screenName, boolean isRewarded) {
        ExampleActivity.log("tellalin", "video displayed");
    }

    @Override
    public void videoAdFailedToShow(String screenName, boolean isRewarded, String errorMessage) {
        ExampleActivity.log("tellalin", "video failed to show: " + errorMessage);
    }

    @Override
    public void videoAdClosed(String screenName, boolean isRewarded) {
        ExampleActivity.log("tellalin", "video closed");
    }

    @Override
    public void videoAdSkipped(String screenName, boolean isRewarded) {
        ExampleActivity.log("tellalin", "video skipped");
    }

    @Override
    public void videoAdCompleted(String screenName, boolean isRewarded) {
        ExampleActivity.log("tellalin", "video completed");
    }

    @Override
    public void videoAdGratified(String screenName, boolean isRewarded, double rewardQuantity) {
        ExampleActivity.log("tellalin", "video gratified " + rewardQuantity);
    }

    @Override
    public void videoAdAvailabilityStatus(String screenName, boolean isRewarded, boolean isAdAvailable) {
        ExampleActivity.log("tellalin", "video available " + isAdAvailable);
    }
}
