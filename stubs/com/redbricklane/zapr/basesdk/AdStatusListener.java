/*
 * Stand-in for the Zapr SDK's request-status listener (stubs/, no real SDK here): the stand-in ads
 * call adAlreadyLoaded, on the main looper, when a load is asked for while an ad waits to be shown.
 */
package com.redbricklane.zapr.basesdk;

public interface AdStatusListener {

    void adAlreadyLoaded();

    void adRequestBlocked(int reason);
}
