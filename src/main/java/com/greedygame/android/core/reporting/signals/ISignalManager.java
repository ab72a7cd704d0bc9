package com.greedygame.android.core.reporting.signals;

import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.RequestConstants;

public interface ISignalManager {
    /**
     * Takes the game id and the server from the helper.
     */
    void init(SDKHelper sdkHelper);

    void onSignal(RequestConstants.Signals signal, SignalData... signalData);
}
