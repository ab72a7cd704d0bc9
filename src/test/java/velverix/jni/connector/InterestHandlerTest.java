package velverix.jni.connector;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs under Robolectric for Android's org.json, which the profile table relies on. */
@RunWith(RobolectricTestRunner.class)
public class InterestHandlerTest {

    private static List<String> labels(HashMap<String, Integer> usage, String... apps) {
        return new InterestHandler().ProcessUserInfo(new ArrayList<>(Arrays.asList(apps)), usage);
    }

    @Test
    public void installedAppsAndUsageGiveTheProfilesLabelsInTableOrder() {
        HashMap<String, Integer> usage = new HashMap<>();
        usage.put("com.imdb.mobile", 1500);
        // MovieBuff: three A apps give value min(1, 0.59 + 3*0.15) = 1. HealthConscious: only fooducate,
        // one match, so 0.49 < 0.5. Shopper: two A apps, 0.5 + 0.3 = 0.8, past 0.51 but not 0.85.
        // Foodie and Grocery: two A apps each, value 1.
        assertEquals(Arrays.asList("MovieBuff", "Shopper", "Foodie", "Grocery"),
                labels(usage, "com.imdb.mobile", "net.flixster.android", "com.netflix.mediaclient",
                        "com.bigbasket.mobileapp", "com.grofers.customerapp",
                        "com.fooducate.nutritionapp", "com.opentable"));
    }

    @Test
    public void usageTimeLiftsASingleMatchPastItsCutoff() {
        // One MovieBuff app alone scores its list value 0.59, under the 0.6 cutoff.
        assertEquals(Collections.emptyList(), labels(null, "com.imdb.mobile"));
        // Usage of that app adds a time pair with score 1 and a positive weight.
        HashMap<String, Integer> usage = new HashMap<>();
        usage.put("COM.IMDB.MOBILE", 1500);
        assertEquals(Collections.singletonList("MovieBuff"), labels(usage, "com.imdb.mobile"));
    }

    @Test
    public void appsMatchingNoProfileGiveNoLabel() {
        assertEquals(Collections.emptyList(), labels(new HashMap<>(), "org.example.nothing", "com.example.other"));
        assertEquals(Collections.emptyList(), labels(null));
    }
}
