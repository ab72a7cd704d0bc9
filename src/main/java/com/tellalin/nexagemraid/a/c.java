package com.tellalin.nexagemraid.a;

import android.content.Context;

import java.util.List;

/**
 * The native features a creative may use.
 */
public class c {

    private final List<String> features;

    public c(Context context, List<String> features) {
        this.features = features;
    }
}
