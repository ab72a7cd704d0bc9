package com.tellalin.sdk.listeners;

/**
 * Callback types used between the SDK's parts.
 */
public final class Callbacks {

    private Callbacks() {
    }

    public interface WithSuccessAndFailure<S, F> {
        void onSuccess(S result);

        void onFailure(F error);
    }
}
