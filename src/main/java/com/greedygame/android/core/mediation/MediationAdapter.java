package com.greedygame.android.core.mediation;

/**
 * This interface needs to be implemented by all Mediation Adapters.
 */
public interface MediationAdapter {
    /**
     * This method should include all operations that initialize the SDK. Like, if the SDK requires you to pass the App Id, or pass/update some User related information, etc then this would be the place to do it.
     */
    void initializeMediation();

    /**
     * This method must include the calls to load an ad using the Mediation SDK wrapper.
     */
    void loadAd();

    /**
     * This method returns the {@link GGAdView} object, which is used by the GG Mediation SDK to display content.
     *
     * @return Returns the {@link GGAdView} which is used by this Mediation SDK for rendering Layout.
     */
    GGAdView getAdView();

    /**
     * MediationBase's signal handlers call getAdView().getAdType(), so they need a non-null view
     * whenever they fire.
     */
    void destroyAd();

}
