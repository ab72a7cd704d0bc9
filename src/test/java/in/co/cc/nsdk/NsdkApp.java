/*
 * Drives the nsdk ad managers the way an app would. The constructor resets static state on the
 * listed classes so each test starts fresh. net(name) returns a Net record of deferred calls on
 * one manager: configure, init, ready checks and shows. callbacks(name) gives a dynamic proxy over
 * all fifteen listed callback interfaces that appends "network|Ad type|Action" to events, and
 * actions() filters that log. Tests configure each Net, then call mediation(), then init, then
 * advance the looper with run().
 */
package in.co.cc.nsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.admob.AdMobAdsCallback;
import in.co.cc.nsdk.ad.admob.AdMobBannerCallback;
import in.co.cc.nsdk.ad.admob.AdMobVideoCallback;
import in.co.cc.nsdk.ad.appnext.AppNextAdsCallback;
import in.co.cc.nsdk.ad.appnext.AppNextManager;
import in.co.cc.nsdk.ad.appnext.AppNextVideoCallback;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mobvista.MobVistaCallback;
import in.co.cc.nsdk.ad.mobvista.MobVistaManager;
import in.co.cc.nsdk.ad.mobvista.MobVistaVideoCallback;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.ad.startapp.StartAppAdsCallback;
import in.co.cc.nsdk.ad.startapp.StartAppAdsManager;
import in.co.cc.nsdk.ad.startapp.StartAppVideoCallback;
import in.co.cc.nsdk.ad.tellalin.TellalinAdsCallback;
import in.co.cc.nsdk.ad.tellalin.TellalinAdsManager;
import in.co.cc.nsdk.ad.tellalin.TellalinVideoCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprAdsCallback;
import in.co.cc.nsdk.ad.zapr.ZaprAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprVideoCallback;
import in.co.cc.nsdk.ad.zedo.ZedoCallback;
import in.co.cc.nsdk.ad.zedo.ZedoManager;
import in.co.cc.nsdk.model.appconfig.BannerParam;
import in.co.cc.nsdk.model.appconfig.Param;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * An app that uses the nsdk part as the part's callers do: it configures networks on their
 * managers, sets up mediation, initialises the networks with callbacks that record every event
 * as "network|Ad type|Action", and shows ads.
 */
public class NsdkApp {

    /**
     * The managers, the funnel, the SDK core and the stand-ins keep process-wide state, which
     * Robolectric keeps from one test to the next.
     */
    private static final String[] STATEFUL = {
            "in.co.cc.nsdk.ad.admob.AdMobAdsManager", "in.co.cc.nsdk.ad.appnext.AppNextManager",
            "in.co.cc.nsdk.ad.mobvista.MobVistaManager", "in.co.cc.nsdk.ad.startapp.StartAppAdsManager",
            "in.co.cc.nsdk.ad.tellalin.TellalinAdsManager", "in.co.cc.nsdk.ad.unity.UnityAdsManager",
            "in.co.cc.nsdk.ad.zapr.ZaprAdsManager", "in.co.cc.nsdk.ad.zedo.ZedoManager",
            "in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel", "in.co.cc.nsdk.ad.mediation.MediationManager",
            "in.co.cc.nsdk.NAZARASDK$Util", "in.co.cc.nsdk.NAZARASDK$Analytics",
            "com.google.android.gms.ads.MobileAds", "com.unity3d.ads.UnityAds",
            "com.zedo.watchandengagesdk.ZedoWatchAndEngage", "com.startapp.android.publish.adsCommon.StartAppSDK",
            "com.appnext.base.Appnext", "com.mobvista.msdk.out.MobVistaSDKFactory", "com.redbricklane.zaprSdkBase.Zapr"};

    /**
     * The activity passed to every manager's init and to the mediation manager.
     */
    public final Activity activity;
    /**
     * Copy-on-write, so callbacks can append while actions() streams over a snapshot of the list.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public NsdkApp(Activity activity) throws Exception {
        this.activity = activity;
        // For each listed class, mutable static fields are reset: booleans to false, ints to 0,
        // maps cleared in place, and other references to null. Static final fields are left as
        // they are.
        for (String name : STATEFUL) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                // Lets private fields be written.
                field.setAccessible(true);
                if (field.getType() == boolean.class) field.setBoolean(null, false);
                else if (field.getType() == int.class) field.setInt(null, 0);
                else if (field.get(null) instanceof Map) ((Map<?, ?>) field.get(null)).clear();
                else field.set(null, null);
            }
        }
    }

    /**
     * Advances Robolectric's paused main looper by simulated seconds, running posted tasks and
     * delayed ones that fall due, without waiting in real time.
     */
    public static void run(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Hands the sequential, video weightage, ads weightage and cache-from-top flags straight to
     * the singleton MediationManager along with the activity.
     */
    public void mediation(boolean sequential, boolean videoWeightage, boolean adsWeightage, boolean cacheFromTop) {
        MediationManager.getInstance().init(activity, sequential, videoWeightage, adsWeightage, cacheFromTop);
    }

    /**
     * One object for every callback interface of the part.
     */
    @SuppressWarnings("unchecked")
    public <T> T callbacks(String network) {
        // The handler reads args[0] as a Map and records its "Ad type" and "Action" values; a
        // missing key shows up as "null". It returns null, which works only for callback methods
        // with void or reference return types.
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
                AdMobVideoCallback.class, AdMobAdsCallback.class, AdMobBannerCallback.class, AppNextVideoCallback.class,
                AppNextAdsCallback.class, MobVistaVideoCallback.class, MobVistaCallback.class, StartAppVideoCallback.class,
                StartAppAdsCallback.class, TellalinVideoCallback.class, TellalinAdsCallback.class, UnityAdsCallback.class,
                ZaprVideoCallback.class, ZaprAdsCallback.class, ZedoCallback.class}, (proxy, method, args) -> {
            Map<?, ?> param = (Map<?, ?>) args[0];
            events.add(network + "|" + param.get("Ad type") + "|" + param.get("Action"));
            return null;
        });
    }

    /**
     * The actions one network reported for one ad type ("Video", "Interstitial", "Banner").
     */
    public List<String> actions(String network, String type) {
        // For network AdMob and type Video, "AdMob|Video|Loaded" gives "Loaded"; the recording
        // order is kept.
        String prefix = network + "|" + type + "|";
        return events.stream().filter(e -> e.startsWith(prefix)).map(e -> e.substring(prefix.length())).collect(Collectors.toList());
    }

    public interface Config {
        /**
         * Enables the network with the id for all its ad units (the empty id fills nothing) at
         * these priorities; -1 leaves that format off.
         */
        void set(String id, int videoPriority, int adsPriority);
    }

    /**
     * Each component is a deferred call on one manager singleton, so nothing happens until a test
     * invokes it.
     */
    public record Net(String name, Config config, BooleanSupplier init, BooleanSupplier videoReady, Runnable showVideo,
                      BooleanSupplier adReady, Runnable showAd) {
    }

    /**
     * Each config lambda passes the one id to every id slot its manager's enable takes, and turns
     * the interstitial on when a >= 0, so a = -1 gives false. An unknown name falls through to the
     * exception.
     */
    public Net net(String name) {
        switch (name) {
            case "AdMob": {
                AdMobAdsManager m = AdMobAdsManager.getInstance();
                return new Net(name, (id, v, a) -> {
                    BannerParam banner = new BannerParam();
                    // AdMob's enable takes a banner parameter; this one is built with
                    // bottom-centre alignment.
                    banner.align = "ALIGN_PARENT_BOTTOM|CENTER_HORIZONTAL";
                    m.enable(id, id, id, false, false, banner);
                    m.setPriorities(v, a, 0, a >= 0, false);
                }, () -> m.init(activity, callbacks(name), callbacks(name), callbacks(name)),
                        m::isVideoAvailable, m::showMIDVideo, m::isAdReady, m::showAd);
            }
            case "AppNext": {
                AppNextManager m = AppNextManager.getInstance();
                return new Net(name, (id, v, a) -> {
                    m.enable(null, null, a >= 0, false, id, id);
                    m.setPriorities(v, a, a >= 0);
                }, () -> m.init(activity, callbacks(name), callbacks(name)), m::isVideoAvailable, m::showVideo, m::isAdReady, m::showAd);
            }
            case "MobVista": {
                MobVistaManager m = MobVistaManager.getInstance();
                return new Net(name, (id, v, a) -> {
                    Param param = new Param();
                    // The one id fills the video, interstitial and reward zone fields.
                    param.zoneid_vid = param.zoneid_int = param.reward_vid = id;
                    m.enable(id, id, param, false, false);
                    m.setPriorities(v, a, a >= 0);
                }, () -> m.init(activity, callbacks(name), callbacks(name)), m::isVideoAvailable, m::showVideo, m::isAdReady, m::showAd);
            }
            case "StartApp": {
                StartAppAdsManager m = StartAppAdsManager.getInstance();
                return new Net(name, (id, v, a) -> {
                    m.enable(id, null, false, false);
                    m.setPriorities(v, a, a >= 0);
                }, () -> m.init(activity, callbacks(name), callbacks(name)), m::isVideoAvailable, m::showVideo, m::isAdReady, m::showAd);
            }
            case "Tellalin": {
                TellalinAdsManager m = TellalinAdsManager.getInstance();
                return new Net(name, (id, v, a) -> {
                    // Tellalin's enable takes a fixed key and the ads priority directly; its
                    // setPriorities takes only the video priority.
                    m.enable(id, "key-1", null, false, a, -1, a >= 0, false);
                    m.setPriorities(v);
                }, () -> m.init(activity, callbacks(name), callbacks(name)), m::isVideoAvailable, m::showVideo, m::isAdReady, m::showAd);
            }
            // Unity is wired for video only: adReady always returns false and showAd does nothing.
            case "Unity": {
                UnityAdsManager m = UnityAdsManager.getInstance();
                return new Net(name, (id, v, a) -> {
                    m.enable(id, false, false);
                    m.setPriorities(v, a);
                }, () -> m.init(activity, callbacks(name)), m::isVideoAvailable, m::showVideo, () -> false, () -> { });
            }
            case "Zapr": {
                ZaprAdsManager m = ZaprAdsManager.getInstance();
                return new Net(name, (id, v, a) -> {
                    m.enable(id, id, false, false, true);
                    m.setPriorities(v, a, a >= 0);
                }, () -> m.init(activity, callbacks(name), callbacks(name)), m::isVideoAvailable, m::showVideo, m::isAdReady, m::showAd);
            }
            // Zedo is wired for video only, as Unity is.
            case "Zedo": {
                ZedoManager m = ZedoManager.getInstance();
                return new Net(name, (id, v, a) -> {
                    m.enable(id, false, false);
                    m.setPriorities(v, a);
                }, () -> m.init(activity, callbacks(name)), m::isVideoAvailable, m::showVideo, () -> false, () -> { });
            }
        }
        // Reached only when no case matched, since every case returns.
        throw new IllegalArgumentException(name);
    }
}
