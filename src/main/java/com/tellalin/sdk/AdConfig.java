package com.tellalin.sdk;

import android.support.annotation.Keep;

import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.enums.OutStreamVideoType;

import java.io.Serializable;

/**
 * App can define the specification which ad type to show with this class
 * Use the static constructor AdConfig.createWith() to create instance of this class
 */
@Keep
public class AdConfig implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    public AdFormat adFormat;
    public String screenName;
    public boolean isRewarded;
    public int sWidth;
    public int sHeight;

    public int igaType = 0;
    public OutStreamVideoType outStreamVideoType = OutStreamVideoType.NONE;

    /**
     * Leaves sWidth, sHeight and igaType at 0 and outStreamVideoType at NONE. Callers set those
     * fields afterwards.
     */
    public static AdConfig createWith(String screen, boolean rewarded, AdFormat adType) {
        AdConfig config = new AdConfig();
        config.screenName = screen;
        config.isRewarded = rewarded;
        config.adFormat = adType;
        return config;
    }

    @Override
    public AdConfig clone() throws CloneNotSupportedException {
        // super.clone() already copies every field. The assignments below repeat that shallow
        // copy, so both objects share the same screenName and adFormat references.
        AdConfig ac = (AdConfig) super.clone();
        ac.adFormat = this.adFormat;
        ac.screenName = this.screenName;
        ac.isRewarded = this.isRewarded;
        ac.sWidth = this.sWidth;
        ac.sHeight = this.sHeight;

        ac.igaType = this.igaType;
        ac.outStreamVideoType = this.outStreamVideoType;

        return ac;
    }

    /**
     * Builds a fresh instance without the checked CloneNotSupportedException. Field values are
     * shared references, as in clone().
     */
    public AdConfig cloneConfig() {
        AdConfig ac = new AdConfig();
        ac.adFormat = this.adFormat;
        ac.screenName = this.screenName;
        ac.isRewarded = this.isRewarded;
        ac.sWidth = this.sWidth;
        ac.sHeight = this.sHeight;
        ac.igaType = this.igaType;
        ac.outStreamVideoType = this.outStreamVideoType;
        return ac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdConfig that = (AdConfig) o;

        // Requires a non-null screenName. sWidth and sHeight are never compared, so configs that
        // differ only in size match here.
        if (screenName.equals(that.screenName)
                && isRewarded == that.isRewarded
                && adFormat == that.adFormat
                && igaType == that.igaType
                && outStreamVideoType == that.outStreamVideoType) {
            return true;
        }

        // configs with equal hash codes are treated as equal too
        if (this.hashCode() == that.hashCode()) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Requires non-null screenName, adFormat and outStreamVideoType. sWidth and sHeight do
        // not affect the result. A rewarded config adds 1 to the sum before it is multiplied by
        // 31; igaType is added after.
        int hashCode = screenName.hashCode() + (isRewarded ? 1 : 0) + adFormat.hashCode() + outStreamVideoType.hashCode();
        return 31 * hashCode + igaType;
    }

    public String toStringForLog() {
        return (isRewarded ? " " : "non") + "rewarded ad, ad-format: " + adFormat + ", screen-name: " + screenName;
    }
}
