// Stand-in for the IronSource mediation SDK's logger: only the tag the adapter logs under.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {

    public enum IronSourceTag {
        INTERNAL
    }
}
