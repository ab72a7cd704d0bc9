package in.co.cc.nsdk.model.appconfig;

/**
 * Per-network ids from the app configuration: the rewarded-video zone, the interstitial zone and
 * the reward id passed when a video is shown.
 */
public class Param {
    public String zoneid_vid;
    public String zoneid_int;
    public String reward_vid;
}
