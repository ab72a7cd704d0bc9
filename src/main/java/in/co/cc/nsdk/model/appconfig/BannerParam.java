package in.co.cc.nsdk.model.appconfig;

/**
 * Banner settings from the app configuration. ad_size names a banner size such as "BANNER" or
 * "SMART_BANNER"; align lists RelativeLayout rule names joined by "|", for example
 * "ALIGN_PARENT_BOTTOM|CENTER_HORIZONTAL".
 */
public class BannerParam {
    public String ad_size;
    public String align;
}
