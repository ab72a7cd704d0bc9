/*
 * Mutable holder for one mediated native ad: its text and image strings, a redirection URL, an
 * optional privacy URL and a tracker config. The constructor fills everything except the privacy
 * URL. Plain getters and setters read and replace each field afterwards, with no validation or
 * copying.
 */
package com.greedygame.android.core.campaign.model;

import com.greedygame.android.core.mediation.MediationTrackerConfig;

/**
 * Helper class for holding the mediated ad assets.
 */

public class NativeMediatedAsset {

    /**
     * Starts as a fresh default, so getTrackerConfig is non-null unless the constructor's default
     * is replaced through setTrackerConfig(null), which stores null as given.
     */
    private MediationTrackerConfig trackerConfig = new MediationTrackerConfig();
    private String redirectionUrl;

    private String cta;
    private String title;
    private String icon;
    private String image;
    private String description;
    /**
     * Not a constructor parameter, so it is null until setPrivacyIconUrl is called.
     */
    private String privacyUrl;

    /**
     * Parameters come in the order cta, title, icon, image, description, redirectionUrl, which
     * differs from the field order above. Since all are Strings, a swapped argument still
     * compiles.
     */
    public NativeMediatedAsset(String cta, String title, String icon, String image, String description, String redirectionUrl,
                               MediationTrackerConfig trackerConfig) {
        this.cta = cta;
        this.title = title;
        this.icon = icon;
        this.image = image;
        this.description = description;
        this.redirectionUrl = redirectionUrl;

        // A null argument keeps the default instance created at the field, rather than storing
        // null.
        if (trackerConfig != null) {
            this.trackerConfig = trackerConfig;
        }
    }

    public void setCTA(String cta) {
        this.cta = cta;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setRedirectionUrl(String redirectionUrl) {
        this.redirectionUrl = redirectionUrl;
    }

    public void setTrackerConfig(MediationTrackerConfig trackerConfig) {
        this.trackerConfig = trackerConfig;
    }

    /**
     * The setter name says icon URL, but it writes the privacyUrl field that getPrivacyIconUrl
     * returns.
     */
    public void setPrivacyIconUrl(String url) {
        this.privacyUrl = url;
    }

    public MediationTrackerConfig getTrackerConfig() {
        return this.trackerConfig;
    }

    public String getCTA() {
        return this.cta;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDesc() {
        return this.description;
    }

    public String getImage() {
        return this.image;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getRedirectionUrl() {
        return this.redirectionUrl;
    }

    public String getPrivacyIconUrl() {
        return this.privacyUrl;
    }
}
