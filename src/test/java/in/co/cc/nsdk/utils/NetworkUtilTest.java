/*
 * Checks NetworkUtil.isConnected against Robolectric's ConnectivityManager. It is true by default,
 * false once the active network is disconnected, and false for a null context.
 */
package in.co.cc.nsdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void onlineOnlyWhileTheActiveNetworkIsConnected() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's default active network is connected.
        assertTrue(NetworkUtil.isConnected(context));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Swaps in a Wi-Fi network marked available but in DISCONNECTED state, so availability
        // alone does not count as online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtil.isConnected(context));
        assertFalse(NetworkUtil.isConnected(null));
    }
}
