/*
 * String constants for campaign error messages, declared inside a source-retained annotation type
 * and grouped by server, processing, UI creation and partner stages. Fields of an annotation type
 * are implicitly public static final, so each is a compile-time constant referenced as
 * CampaignErrorCodes.NAME. Any code that uses one gets the text inlined. The text, not the
 * constant name, is the value that gets carried around.
 */
package com.greedygame.android.core.campaign.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotated interface with errors that may be generated while processing the campaign.
 * Kept them in a place, so that we don't repeat writing down the exact error message elsewhere.
 */

@Retention(RetentionPolicy.SOURCE)
public @interface CampaignErrorCodes {

    // Server Related
    String UNAVAILABLE_ID_INVALID = "campaign id invalid";
    /**
     * Values are plain text, not numbers. Two constants differ only in their wording, so a new
     * entry needs message text not already used by another constant if the messages are to stay
     * distinguishable.
     */
    String UNAVAILABLE_ASSET_COUNT_ZERO = "asset count zero";
    String UNAVAILABLE_ASSET_INVALID = "assets invalid";
    String UNAVAILABLE_MEDIATION_FAILED = "mediation failed";
    /**
     * The name says invalid response, but the text names the partner or fill type, and that text
     * is what appears wherever the value is used.
     */
    String UNAVAILABLE_INVALID_RESPONSE = "partner or fill type invalid";
    String UNAVAILABLE_PARTNER_CONFIG_INVALID = "partner config invalid";
    /**
     * Unlike the lowercase server messages above it, this text is capitalized, so exact string
     * comparisons must match its case.
     */
    String UNKNOWN_CAMPAIGN_ERROR = "Unknown Campaign error";

    // Processing Errors
    String TEMPLATE_DOWNLOAD_FAILED = "Template download failed";
    String TEMPLATE_ASSET_DOWNLOAD_FAILED = "Template Asset download failed";
    String TEMPLATE_MODEL_BECAME_NULL = "Template model became null";
    String TEMPLATE_JSON_PROCESSING_ERROR = "Template json processing error";
    String TEMPLATE_INVALID_EXCEPTION = "Template invalid exception";
    String TEMPLATE_NOT_AVAILABLE_FOR_A_UNIT = "Template not available for a unit";

    String ICON_NOT_AVAILABLE = "Icon not available";
    String CTA_ICON_NOT_AVAILABLE = "Cta icon not available";
    String FRAME_NOT_AVAILABLE = "Frame not available";
    String CTA_NOT_AVAILABLE = "Cta not available";
    String TITLE_NOT_AVAILABLE = "Title not available";
    String TEXT_NOT_AVAILABLE = "Text not available";


    // UI Creation Errors
    String FONT_NOT_AVAILABLE = "Font not available";
    String FONT_SIZE_SMALL_TO_RENDER = "Font size too small to render";
    String DEFAULT_INVALID_LAYER = "invalid default layer found";
    String INVALID_LAYER = "invalid layer found";
    /**
     * Unlike the UI entries above it, this message is not tied to one stage.
     */
    String PROCESSING_FAILED_WITH_EXCEPTION = "Processing failed with exception";                                             // Generic


    String ICON_NOT_CACHED = "Icon not cached";
    String ADUNIT_FILE_SAVE_ERROR = "Failed to save the Ad unit image";
    String CRASHED_WITH_OUT_OF_MEMORY = "Crashed with OutOfMemoryError";

    /**
     * Same topic as the asset-invalid and cache messages elsewhere, but with a distinct suffix, so
     * the two levels produce different text.
     */
    String S2S_ASSET_CACHE_FAIL = "Asset cache failed : s2s level";
    String S2S_ASSET_NOT_VALID = "Asset not valid : s2s level";
    // Partner Errors
    String PARTNER_NOT_ENABLED = "Partner not enabled for Monetization";
    /**
     * Three parallel groups follow, one entry per partner: SDK missing, ad load failed, and asset
     * cache failed.
     */
    String ADMOB_SDK_NOT_FOUND = "Admob sdk not found";
    String MOPUB_SDK_NOT_FOUND = "MoPub sdk not found";
    String FACEBOOK_SDK_NOT_FOUND = "Facebook sdk not found";

    String MOPUB_AD_LOAD_FAILED = "MoPub ad load failed";
    String FACEBOOK_AD_LOAD_FAILED = "Facebook ad load failed";
    String ADMOB_AD_LOAD_FAILED = "Admob ad load failed";

    String ADMOB_ASSET_CACHE_FAIL = "admob asset cache failed";
    String MOPUB_ASSET_CACHE_FAIL = "mopub asset cache failed";
    String FACEBOOK_ASSET_CACHE_FAIL = "Facebook asset cache failed";

    /**
     * Only one partner has per-field missing-asset messages (image, logo, cta).
     */
    String ADMOB_IMAGE_MISSING = "Admob image is missing";
    String ADMOB_LOGO_MISSING = "Admob logo is missing";
    String ADMOB_CTA_MISSING = "Admob cta is missing";

}
