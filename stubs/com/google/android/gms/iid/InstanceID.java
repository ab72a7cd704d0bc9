package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID (GCM registration), which no registry serves as a
 * usable jar and which can't reach Google here. The token is derived from the app, the sender id
 * and the scope it is asked for; an empty sender id fails, as with GCM.
 */
public class InstanceID {

    private final String packageName;

    private InstanceID(String packageName) {
        this.packageName = packageName;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getPackageName());
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return UUID.nameUUIDFromBytes((packageName + "|" + authorizedEntity + "|" + scope).getBytes()).toString();
    }
}
