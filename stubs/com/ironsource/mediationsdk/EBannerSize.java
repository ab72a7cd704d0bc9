// Stand-in for the IronSource mediation SDK's banner sizes.
package com.ironsource.mediationsdk;

public enum EBannerSize {
    BANNER, LARGE, RECTANGLE, TABLET, SMART
}
