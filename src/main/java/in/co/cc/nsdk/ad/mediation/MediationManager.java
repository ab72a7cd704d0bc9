package in.co.cc.nsdk.ad.mediation;

import android.content.Context;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.appnext.AppNextManager;
import in.co.cc.nsdk.ad.mobvista.MobVistaManager;
import in.co.cc.nsdk.ad.nazara_adfunnel.AdsFunnel;
import in.co.cc.nsdk.ad.startapp.StartAppAdsManager;
import in.co.cc.nsdk.ad.tellalin.TellalinAdsManager;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprAdsManager;
import in.co.cc.nsdk.ad.zedo.ZedoManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

/**
 * The waterfall over the network managers. The app configures each network on its manager
 * (enable, setPriorities, setTimeOut, setWeightageCount), then calls init here, then each
 * manager's init with its callbacks; managers read the mode set here when they init. In parallel
 * mode every network caches itself; in sequential mode the app starts a waterfall with
 * cacheVideo(0), cacheAds(0) or cacheBanner(0), and the managers hand on to priority + 1 on
 * failure or time-out.
 */
public class MediationManager {

    /**
     * A request past the last priority starts again from 0 at most this many times, until a
     * network loads (resetRetryVideo, resetRetryInterstitial).
     */
    private static final int MAX_RETRY = 3;

    private static MediationManager sInstance;

    public Context mContext;
    /**
     * Enabled networks with a video priority, the count AdsFunnel waits for before it logs
     * "firstRequest".
     */
    public int activeVideoNetwork = 0;

    private boolean initialised = false;
    private boolean sequential = false;
    private boolean videoCacheOnWeightage = false;
    private boolean adsCacheOnWeightage = false;
    private boolean cacheFromTop = false;

    /**
     * The names are the ones AdsFunnel asks readiness by.
     */
    private final Waterfall video = new Waterfall(Arrays.asList(
            slot("admob", AdMobAdsManager::getInstance, AdMobAdsManager::isEnabled, AdMobAdsManager::getVideoPriority, AdMobAdsManager::cacheVideo, AdMobAdsManager::resetVideoWeightageCount),
            slot("appnext", AppNextManager::getInstance, AppNextManager::isEnabled, AppNextManager::getVideoPriority, AppNextManager::cacheVideo, AppNextManager::resetVideoWeightageCount),
            slot("mobvista", MobVistaManager::getInstance, MobVistaManager::isEnabled, MobVistaManager::getVideoPriority, MobVistaManager::cacheVideo, MobVistaManager::resetVideoWeightageCount),
            slot("startapp", StartAppAdsManager::getInstance, StartAppAdsManager::isEnabled, StartAppAdsManager::getVideoPriority, StartAppAdsManager::cacheVideo, StartAppAdsManager::resetVideoWeightageCount),
            slot("tellalin", TellalinAdsManager::getInstance, TellalinAdsManager::isEnabled, TellalinAdsManager::getVideoPriority, TellalinAdsManager::cacheVideo, TellalinAdsManager::resetVideoWeightageCount),
            slot("unityads", UnityAdsManager::getInstance, UnityAdsManager::isEnabled, UnityAdsManager::getVideoPriority, UnityAdsManager::cacheVideo, UnityAdsManager::resetVideoWeightageCount),
            slot("zaprads", ZaprAdsManager::getInstance, ZaprAdsManager::isEnabled, ZaprAdsManager::getVideoPriority, ZaprAdsManager::cacheVideo, ZaprAdsManager::resetVideoWeightageCount),
            slot("zedo", ZedoManager::getInstance, ZedoManager::isEnabled, ZedoManager::getVideoPriority, ZedoManager::cacheVideo, ZedoManager::resetVideoWeightageCount)));

    private final Waterfall ads = new Waterfall(Arrays.asList(
            slot("admob", AdMobAdsManager::getInstance, m -> m.isEnabled() && m.isAdsEnable(), AdMobAdsManager::getAdsPriority, AdMobAdsManager::cacheAds, AdMobAdsManager::resetAdsWeightageCount),
            slot("appnext", AppNextManager::getInstance, m -> m.isEnabled() && m.isAdsEnable(), AppNextManager::getAdsPriority, AppNextManager::cacheAds, AppNextManager::resetAdsWeightageCount),
            slot("mobvista", MobVistaManager::getInstance, m -> m.isEnabled() && m.isAdsEnable(), MobVistaManager::getAdsPriority, MobVistaManager::cacheAds, MobVistaManager::resetAdsWeightageCount),
            slot("startapp", StartAppAdsManager::getInstance, m -> m.isEnabled() && m.isAdsEnable(), StartAppAdsManager::getAdsPriority, StartAppAdsManager::cacheAds, StartAppAdsManager::resetAdsWeightageCount),
            slot("tellalin", TellalinAdsManager::getInstance, m -> m.isEnabled() && m.isAdsEnable(), TellalinAdsManager::getAdsPriority, TellalinAdsManager::cacheAds, TellalinAdsManager::resetAdsWeightageCount),
            slot("zaprads", ZaprAdsManager::getInstance, m -> m.isEnabled() && m.isAdsEnable(), ZaprAdsManager::getAdsPriority, ZaprAdsManager::cacheAds, ZaprAdsManager::resetAdsWeightageCount)));

    /**
     * AdMob is the one network with a banner; it keeps no weightage for it.
     */
    private final Waterfall banner = new Waterfall(Arrays.asList(
            slot("admob", AdMobAdsManager::getInstance, m -> m.isEnabled() && m.isBannerEnable(), AdMobAdsManager::getBannerPriority, AdMobAdsManager::cacheBanner, m -> { })));

    public static synchronized MediationManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediationManager();
        }
        return sInstance;
    }

    /**
     * Starts a session and registers the enabled networks with AdsFunnel under their priorities.
     * Runs after the networks' enable and setPriorities and before their init.
     */
    public void init(Context context, boolean sequential, boolean videoCacheOnWeightage, boolean adsCacheOnWeightage, boolean cacheFromTop) {
        mContext = context.getApplicationContext();
        this.sequential = sequential;
        this.videoCacheOnWeightage = videoCacheOnWeightage;
        this.adsCacheOnWeightage = adsCacheOnWeightage;
        this.cacheFromTop = cacheFromTop;
        NAZARASDK.Util.startSession(mContext);
        activeVideoNetwork = 0;
        for (Slot<?> slot : video.slots) {
            if (slot.active()) {
                activeVideoNetwork++;
                AdsFunnel.getInstance().setActiveVideoNetwork(slot.priority(), slot.name);
            }
        }
        for (Slot<?> slot : ads.slots) {
            if (slot.active()) AdsFunnel.getInstance().setActiveInterstitialNetwork(slot.priority(), slot.name);
        }
        for (Slot<?> slot : banner.slots) {
            if (slot.active()) AdsFunnel.getInstance().setActiveBannerNetwork(slot.priority(), slot.name);
        }
        initialised = true;
    }

    public boolean checkMediationInit() {
        return initialised;
    }

    public boolean isSequential() {
        return sequential;
    }

    public boolean isVideoCacheOnWeightage() {
        return videoCacheOnWeightage;
    }

    public boolean isAdsCacheOnWeightage() {
        return adsCacheOnWeightage;
    }

    public boolean isCacheFromTop() {
        return cacheFromTop;
    }

    public synchronized void cacheVideo(int priority) {
        Slot<?> slot = video.next(priority, videoCacheOnWeightage);
        if (slot != null) {
            AdsFunnel.getInstance().checkForFirstRequestSend(slot.name, slot.priority());
            slot.cache();
        }
    }

    public synchronized void cacheAds(int priority) {
        Slot<?> slot = ads.next(priority, adsCacheOnWeightage);
        if (slot != null) slot.cache();
    }

    public synchronized void cacheBanner(int priority) {
        Slot<?> slot = banner.next(priority, false);
        if (slot != null) slot.cache();
    }

    public void resetRetryVideo() {
        video.retry = 0;
    }

    public void resetRetryInterstitial() {
        ads.retry = 0;
    }

    private static <M> Slot<M> slot(String name, Supplier<M> manager, Predicate<M> active, ToIntFunction<M> priority, Consumer<M> cache, Consumer<M> resetWeightage) {
        return new Slot<>(name, manager, active, priority, cache, resetWeightage);
    }

    /**
     * One format's networks, asked through their managers at each call, so enable and disable
     * take effect at once.
     */
    private static final class Waterfall {
        final List<Slot<?>> slots;
        int retry = 0;
        int current = -1;

        Waterfall(List<Slot<?>> slots) {
            this.slots = slots;
        }

        /**
         * The enabled network at the priority, or at the next one that has a network; past the
         * last it starts again from 0 while retries are left. Example: networks at 0 and 2,
         * next(1) gives the one at 2 and next(3) the one at 0. In weightage mode a network that
         * the waterfall moves to gets its full weightage again.
         */
        Slot<?> next(int priority, boolean weightage) {
            int last = -1;
            for (Slot<?> slot : slots) {
                if (slot.active()) last = Math.max(last, slot.priority());
            }
            for (int p = Math.max(priority, 0); ; p++) {
                if (p > last) {
                    if (last < 0 || retry >= MAX_RETRY) return null;
                    retry++;
                    p = 0;
                }
                for (Slot<?> slot : slots) {
                    if (slot.active() && slot.priority() == p) {
                        if (weightage && p != current) slot.resetWeightage();
                        current = p;
                        return slot;
                    }
                }
            }
        }
    }

    private static final class Slot<M> {
        final String name;
        private final Supplier<M> manager;
        private final Predicate<M> active;
        private final ToIntFunction<M> priority;
        private final Consumer<M> cache;
        private final Consumer<M> resetWeightage;

        Slot(String name, Supplier<M> manager, Predicate<M> active, ToIntFunction<M> priority, Consumer<M> cache, Consumer<M> resetWeightage) {
            this.name = name;
            this.manager = manager;
            this.active = active;
            this.priority = priority;
            this.cache = cache;
            this.resetWeightage = resetWeightage;
        }

        boolean active() {
            return active.test(manager.get()) && priority() >= 0;
        }

        int priority() {
            return priority.applyAsInt(manager.get());
        }

        void cache() {
            cache.accept(manager.get());
        }

        void resetWeightage() {
            resetWeightage.accept(manager.get());
        }
    }
}
