package com.greedygame.android.core.campaign.uii;

import android.app.Activity;
import android.os.Bundle;

import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.reporting.signals.SignalData;
import com.greedygame.android.core.reporting.signals.SignalsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of the SDK. Opening it sends the open signal, finishing it through finishActivity the
 * close signal; subclasses add their entries to either.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isRestarted(savedInstanceState)) {
            List<SignalData> signalDatas = new ArrayList<>();
            populateOpenSignalData(signalDatas);
            sendSignal(RequestConstants.Signals.UII_OPEN, signalDatas);
        }
    }

    /**
     * True when the system rebuilds the screen from saved state. The campaign it showed lives in
     * memory only, so it cannot be shown again.
     */
    protected boolean isRestarted(Bundle savedInstanceState) {
        return savedInstanceState != null;
    }

    /**
     * Sends the close signal and finishes the screen; unlike Activity.finishActivity(int), which
     * finishes a screen started for a result.
     */
    public void finishActivity() {
        List<SignalData> signalDatas = new ArrayList<>();
        populateCloseSignalData(signalDatas);
        sendSignal(RequestConstants.Signals.UII_CLOSE, signalDatas);
        finish();
    }

    public void populateOpenSignalData(List<SignalData> signalDatas) {
    }

    public void populateCloseSignalData(List<SignalData> signalDatas) {
    }

    private void sendSignal(RequestConstants.Signals signal, List<SignalData> signalDatas) {
        SignalsManager.getInstance().onSignal(signal, signalDatas.toArray(new SignalData[0]));
    }
}
