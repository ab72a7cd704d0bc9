/*
 * Pairs one key with a SignalValue; SignalsManager writes each pair into the data object of the
 * signal it posts.
 */
package com.greedygame.android.core.reporting.signals;

/**
 * One key and value of a signal.
 */
public class SignalData {
    private final String mKey;
    private final SignalValue mValue;

    public SignalData(String key, SignalValue value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public SignalValue getValue() {
        return mValue;
    }
}
