package com.pelverix.adt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import ad.model.AdConfig;
import ad.model.AdPosition;
import ad.model.AdPositionList;

import android.app.Activity;
import android.os.Looper;

import app.stat.PageKey;

import com.pelverix.util.UserManager;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.yq.adt.ADStyle;
import com.yq.adt.Adv_Type;
import com.yq.adt.VideoADCallback;
import com.yq.adt.impl.ClickModel;
import com.yq.adt.impl.DismissModel;
import com.yq.adt.impl.FailModel;
import com.yq.adt.impl.PresentModel;
import com.yq.adt.impl.ProxyWindRewardedVideoAdListener;
import com.yq.adt.impl.ShowParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The welfare reward video over a TT slot and a Sigmob slot (the SDK stand-ins fill nothing; the
 * Sigmob SDK's own callbacks are played by the test where it must fill).
 */
@RunWith(RobolectricTestRunner.class)
public class AdvProxyByRewardVideoTest {
    private final List<String> events = new ArrayList<>();
    private AdvProxyByRewardVideo proxy;

    @Before
    public void setUp() {
        AdPositionList slot = new AdPositionList();
        slot.addAdvPos(new AdPosition(1, "tt_app", "tt_slot", Adv_Type.tt.name(), 2));
        slot.addAdvPos(new AdPosition(1, "sig_app", "sig_slot", Adv_Type.sig_mob.name(), 1));
        AdConfig config = new AdConfig();
        config.setWelfareVideo(slot);
        UserManager.saveAdConfig(config);
        UserManager.saveAdvShowFlag(true); // the server's ad switch (AdvStateTask); off, no config is read

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        proxy = new AdvProxyByRewardVideoByWelfare(activity, "激励视频（福利中心）", PageKey.fu_li_zhong_xin, new HashMap<String, Object>());
        proxy.setCallback(new VideoADCallback() {
            public void onPreLoad() { events.add("load"); }
            public void onVideoStartPlay(PresentModel m) { events.add("play"); }
            public void onVideoPlayComplete(PresentModel m) { events.add("complete"); }
            public void onRewardVerify(boolean verify, PresentModel m) { events.add("reward:" + verify); }
            public void onAdPresent(PresentModel m) { events.add("filled:" + m.getAdId()); }
            public void onAdFailed(FailModel m) { events.add("failed:" + m.getAdId()); }
            public void onAdClick(ClickModel m) { }
            public void onAdDismissed(DismissModel m) { events.add("closed"); }
        });
    }

    @Test
    public void aFailedSlotFallsBackToTheNextAndOnlyTheLastFailureIsReported() {
        proxy.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("load", "load", "failed:sig_slot"), events);
        assertEquals(Adv_Type.none, proxy.getAdvType());
    }

    @Test
    public void theRewardComesOnlyWithAVideoWatchedThrough() throws Exception {
        proxy.load();
        shadowOf(Looper.getMainLooper()).runOneTask(); // TT answers no fill: the Sigmob slot loads
        ProxyWindRewardedVideoAdListener sdk = ProxyWindRewardedVideoAdListener.getInstance();
        sdk.onVideoAdLoadSuccess("sig_slot");
        ShowParam show = new ShowParam(1);
        proxy.show(null, show);
        assertEquals(1, show.getStatus());
        sdk.onVideoAdPlayStart("sig_slot");
        sdk.onVideoAdClosed(rewardInfo(false), "sig_slot");
        assertEquals(Arrays.asList("load", "load", "filled:sig_slot", "play", "reward:false", "closed"), events);

        events.clear();
        sdk.onVideoAdPlayStart("sig_slot");
        sdk.onVideoAdPlayEnd("sig_slot");
        sdk.onVideoAdClosed(rewardInfo(true), "sig_slot");
        assertEquals(Arrays.asList("play", "complete", "reward:true", "closed"), events);
    }

    /** The reader's page ads: of its horizontal and vertical proxies, the scheduler hands out the one loading the top priority of the server's page positions. */
    @Test
    public void theSchedulerHandsOutThePageProxyLoadingTheTopPriority() {
        AdvProxyByChapterPageV2[] ads = pageProxiesLoading(position("tt_hor", 2, ADStyle.READER_PAGE_HORIZONTAL),
                position("tt_ver", 1, ADStyle.READER_PAGE_VERTICAL));
        assertSame(ads[0], new AdvProxyScheduler(ads[0], ads[1]).getAdvProxyByChapterPageV2());
    }

    /** With page positions for the horizontal reader alone, its top group filling none, the vertical proxy has loaded nothing: the horizontal one is handed out. */
    @Test
    public void theSchedulerPassesOverAPageProxyThatLoadedNothing() {
        AdvProxyByChapterPageV2[] ads = pageProxiesLoading(position("tt_first", 2, ADStyle.READER_PAGE_HORIZONTAL),
                position("tt_second", 1, ADStyle.READER_PAGE_HORIZONTAL));
        shadowOf(Looper.getMainLooper()).idle(); // the first group fills none: the second loads
        assertSame(ads[0], new AdvProxyScheduler(ads[0], ads[1]).getAdvProxyByChapterPageV2());
    }

    private static AdPosition position(String id, int pri, int adStyle) {
        AdPosition position = new AdPosition(1, "tt_app", id, Adv_Type.tt.name(), pri);
        position.setAdStyle(adStyle);
        return position;
    }

    /** The server's page positions saved, and the reader's horizontal and vertical page proxies loading them, in that order. */
    private static AdvProxyByChapterPageV2[] pageProxiesLoading(AdPosition... positions) {
        AdPositionList page = new AdPositionList();
        for (AdPosition position : positions) {
            page.addAdvPos(position);
        }
        AdConfig config = new AdConfig();
        config.setPage(page);
        UserManager.saveAdConfig(config);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdvProxyByChapterPageV2 adHor = new AdvProxyByChapterPageV2(activity, "阅读页", PageKey.yu_du, ADStyle.READER_PAGE_HORIZONTAL);
        AdvProxyByChapterPageV2 adVer = new AdvProxyByChapterPageVer(activity, "阅读页", PageKey.yu_du, ADStyle.READER_PAGE_VERTICAL);
        adHor.initAd("test");
        adHor.load();
        adVer.initAd("test");
        adVer.load();
        return new AdvProxyByChapterPageV2[] {adHor, adVer};
    }

    private static WindRewardInfo rewardInfo(boolean complete) throws Exception {
        Constructor<WindRewardInfo> c = WindRewardInfo.class.getDeclaredConstructor(boolean.class);
        c.setAccessible(true);
        return c.newInstance(complete);
    }
}
