/*
 * Wraps one string for a SignalData; SignalsManager sends a null string as JSON null.
 */
package com.greedygame.android.core.reporting.signals;

/**
 * A signal's value; it may be null.
 */
public class SignalValue {
    private final String mValue;

    private SignalValue(String value) {
        mValue = value;
    }

    public static SignalValue create(String value) {
        return new SignalValue(value);
    }

    public String getValue() {
        return mValue;
    }
}
