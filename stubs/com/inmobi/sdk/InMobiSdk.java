// Stand-in for the InMobi ads SDK's entry point. Nothing is fetched: the network's side is a table of the
// placements each account has set up (addPlacement), and an ad request fills only for a placement of the
// account the SDK was initialised with.
package com.inmobi.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class InMobiSdk {

    public enum Gender {
        MALE, FEMALE
    }

    public enum LogLevel {
        NONE, DEBUG
    }

    private static final Map<String, Map<Long, Boolean>> sPlacements = new HashMap<>();
    private static String sAccountId;
    private static int sAge;
    private static Gender sGender;
    private static LogLevel sLogLevel = LogLevel.NONE;

    public static void init(Context context, String accountId) {
        sAccountId = accountId;
    }

    public static void setAge(int age) {
        sAge = age;
    }

    public static void setGender(Gender gender) {
        sGender = gender;
    }

    public static void setLogLevel(LogLevel logLevel) {
        sLogLevel = logLevel;
    }

    // Stand-in only: the age and gender last set, kept to be read back; no ad request uses them.
    public static int getAge() {
        return sAge;
    }

    public static Gender getGender() {
        return sGender;
    }

    // Stand-in only: a placement an account has set up on the network's side; a rewarded one pays a reward once
    // its ad has been watched.
    public static void addPlacement(String accountId, long placementId, boolean rewarded) {
        if (!sPlacements.containsKey(accountId)) {
            sPlacements.put(accountId, new HashMap<Long, Boolean>());
        }
        sPlacements.get(accountId).put(placementId, rewarded);
    }

    // Stand-in only: the network's answer to an ad request: null for no fill, else whether the ad is rewarded.
    public static Boolean requestAd(long placementId) {
        Map<Long, Boolean> placements = sPlacements.get(sAccountId);
        return placements == null ? null : placements.get(placementId);
    }
}
