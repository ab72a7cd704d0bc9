/*
 * Stand-in for the MobVista SDK's native-ad campaign (stubs/, no real SDK or ad server here): an
 * app name made from its unit and place in the load, and a campaign image that is one solid colour
 * taken from that name, handed over on the main looper. With no server there is no icon URL, so
 * getIconUrl answers null.
 */
package com.mobvista.msdk.out;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

public class Campaign {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appName;
    private final int index;

    Campaign(String unitId, int index) {
        this.appName = "App " + (index + 1) + " of unit " + unitId;
        this.index = index;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return null;
    }

    public void loadIconUrlAsyncWithBlock(final a_2 block) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                block.a(new ColorDrawable(0xFF000000 | (appName.hashCode() & 0xFFFFFF)), index);
            }
        });
    }
}
