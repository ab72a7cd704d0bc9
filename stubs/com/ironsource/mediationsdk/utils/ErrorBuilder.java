// Stand-in for the IronSource mediation SDK's error factory: builds the errors an adapter reports to the host.
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ErrorBuilder {

    public static IronSourceError buildInitFailedError(String message, String adUnit) {
        return new IronSourceError(508, adUnit + " init failed - " + message);
    }

    public static IronSourceError buildNoAdsToShowError(String adUnit) {
        return new IronSourceError(509, adUnit + " show failed - no ads to show");
    }

    public static IronSourceError buildLoadFailedError(String message) {
        return new IronSourceError(510, "Load failed - " + message);
    }
}
