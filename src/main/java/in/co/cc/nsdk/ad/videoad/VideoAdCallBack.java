/*
 * Callbacks a video ad component uses to report the ad lifecycle: downloads finished, playback
 * finished, user closed, or download failed.
 */
package in.co.cc.nsdk.ad.videoad;

public interface VideoAdCallBack {

    /*
        This method is called when all Downloading of Ads is completed
     */
    void onDownloadCompleted();

    /*
        This method is called When VideoAd play completed
     */
    void onAdFinished();

    /*
        This method is called When user pressed close button
     */
    void onClosed();

    /*
        This method is called when downloading of ads is failed
     */
    void onErrorReceived();
}
