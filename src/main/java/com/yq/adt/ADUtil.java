package com.yq.adt;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

/**
 * The Class ADUtil.
 */
public class ADUtil {

    /**
     * One slot per ad network. Each stays null until its getter first runs, and stays null for
     * good after a failed load.
     */
    private static volatile ADFactory mFactory_gdt;
    private static volatile ADFactory mFactory_tt;
    private static volatile ADFactory mFactory_baidu;
    private static volatile ADFactory mFactory_sig;

    /**
     * Set once an attempt has been made, whether or not it succeeded. Nothing in this class resets
     * it, so loading is not retried.
     */
    private static volatile boolean inited_gdt;
    private static volatile boolean inited_tt;
    private static volatile boolean inited_baidu;
    private static volatile boolean inited_sig;

    /**
     * Creates the GDT factory lazily by reflection, in the same pattern as the TT, Baidu and Sig
     * getters. The first call tries to load the class, and every later call returns that result.
     * If loading failed, that result stays null for the life of the process.
     */
    public static ADFactory getFactoryByGDT() {
        // This check runs without the lock. Once inited_gdt is true the stored result, null
        // included, is final, so the class lookup is not retried.
        if (inited_gdt)
            return mFactory_gdt;
        // Double-checked locking. Both fields are volatile, so a thread that reads a non-null
        // mFactory_gdt outside the lock sees a fully built instance.
        if (null == mFactory_gdt) {
            // All four getters lock on ADUtil.class, so the first load of one network waits for a
            // load of another network that is already in progress.
            synchronized (ADUtil.class) {
                if (null == mFactory_gdt) {
                    try {
                        // The implementation is looked up by name rather than referenced, so a
                        // build without this class still compiles. ClassNotFoundException lands in
                        // the catch below.
                        Class<?> c = Class.forName("com.yq.adt.impl.ADFactoryImplByGDT");
                        // newInstance needs an accessible no-argument constructor. A class that
                        // does not implement ADFactory fails this cast with ClassCastException,
                        // and the same catch absorbs it.
                        mFactory_gdt = (ADFactory) c.newInstance();
                    } catch (Exception e) {
                        // The failure is only printed. Callers learn of it solely through a null
                        // factory, which makes every get* method for this network return null.
                        e.printStackTrace();
                    } finally {
                        // Set in finally so a failed attempt counts too: a missing class is looked
                        // up once, not on every ad request.
                        inited_gdt = true;
                    }
                }
            }
        }
        return mFactory_gdt;
    }

    public static ADFactory getFactoryByTT() {
        if (inited_tt)
            return mFactory_tt;
        if (null == mFactory_tt) {
            synchronized (ADUtil.class) {
                if (null == mFactory_tt) {
                    try {
                        // TT is the only network whose implementation class name carries no
                        // suffix.
                        Class<?> c = Class.forName("com.yq.adt.impl.ADFactoryImpl");
                        mFactory_tt = (ADFactory) c.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        inited_tt = true;
                    }
                }
            }
        }
        return mFactory_tt;
    }

    public static ADFactory getFactoryByBaidu() {
        if (inited_baidu)
            return mFactory_baidu;
        if (null == mFactory_baidu) {
            synchronized (ADUtil.class) {
                if (null == mFactory_baidu) {
                    try {
                        Class<?> c = Class.forName("com.yq.adt.impl.ADFactoryImplByBaidu");
                        mFactory_baidu = (ADFactory) c.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        inited_baidu = true;
                    }
                }
            }
        }
        return mFactory_baidu;
    }

    public static ADFactory getFactoryBySig() {
        if (inited_sig)
            return mFactory_sig;
        if (null == mFactory_sig) {
            synchronized (ADUtil.class) {
                if (null == mFactory_sig) {
                    try {
                        Class<?> c = Class.forName("com.yq.adt.impl.ADFactoryImplBySig");
                        mFactory_sig = (ADFactory) c.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        inited_sig = true;
                    }
                }
            }
        }
        return mFactory_sig;
    }

    /**
     * Text empty.
     *
     * @param text the text
     * @return true, if successful
     */
    public static boolean textEmpty(String text) {
        // Whitespace-only text counts as empty: "  " gives true, where TextUtils.isEmpty would
        // give false. Null gives true without trim being called.
        return null == text || text.trim().length() == 0;
    }

    /**
     * Gets the banner ad for bd.
     *
     * @param activity          the activity
     * @param appId             the app id
     * @param posId             the pos id
     * @param listView          the list view
     * @param adCallback        the ad callback
     * @param listeningDistance the listening distance
     * @return the banner ad for bd
     */
    public static ADRunnable getBannerADForBD(Activity activity, String appId, String posId, ViewGroup listView,
                                              ADCallback adCallback, int listeningDistance) {
        // Every get* method has this shape. A null factory returns null at once, and adCallback is
        // then never handed to ADProxy. Otherwise the created ad and the callback go to
        // ADProxy.bind, whose result is returned.
        ADFactory factory = getFactoryByBaidu();
        if (null == factory) {
            return null;
        }
        // The factory takes listView before the ids, the reverse of this method's order.
        // listeningDistance is passed unchanged.
        ADRunnable ad = factory.createBannerForBD(activity, listView, appId, posId, listeningDistance);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the banner ad for gdt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param listView   the list view
     * @param adCallback the ad callback
     * @return the banner ad for gdt
     */
    public static ADRunnable getBannerADForGDT(Activity activity, String appId, String posId, ViewGroup listView,
                                               ADCallback adCallback) {
        ADFactory factory = getFactoryByGDT();
        if (null == factory) {
            return null;
        }

        // The GDT banner takes no listening distance, unlike the Baidu and TT banners.
        ADRunnable ad = factory.createBannerForGDT(activity, listView, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the page ad for bd.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the page ad for bd
     */
    public static ADRunnable getPageADForBD(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByBaidu();
        if (null == factory) {
            return null;
        }

        ADRunnable ad = factory.createPageForBD(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the page ad for gdt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the page ad for gdt
     */
    public static ADRunnable getPageADForGDT(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByGDT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createPageForGDT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the page ad for tt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the page ad for tt
     */
    public static ADRunnable getPageADForTT(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createPageForTT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the page ad for tt mode.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the page ad for tt mode
     */
    public static ADRunnable getPageADForTTMode(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createPageForTTMode(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the chapter ad for bd.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the chapter ad for bd
     */
    public static ADRunnable getChapterADForBD(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByBaidu();
        if (null == factory) {
            return null;
        }

        ADRunnable ad = factory.createChapterForBD(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the chapter ad for gdt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the chapter ad for gdt
     */
    public static ADRunnable getChapterADForGDT(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByGDT();
        if (null == factory) {
            return null;
        }

        ADRunnable ad = factory.createChapterForGDT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the chapter ad for tt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the chapter ad for tt
     */
    public static ADRunnable getChapterADForTT(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createChapterForTT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the chapter middle ad for bd.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the chapter middle ad for bd
     */
    public static ADRunnable getChapterMiddleADForBD(Activity activity, String appId, String posId,
                                                     ADCallback adCallback) {
        ADFactory factory = getFactoryByBaidu();
        if (null == factory) {
            return null;
        }

        ADRunnable ad = factory.createChapterMiddleForBD(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the chapter middle ad for gdt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the chapter middle ad for gdt
     */
    public static ADRunnable getChapterMiddleADForGDT(Activity activity, String appId, String posId,
                                                      ADCallback adCallback) {
        ADFactory factory = getFactoryByGDT();
        if (null == factory) {
            return null;
        }

        ADRunnable ad = factory.createChapterMiddleForGDT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the chapter middle ad for tt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the chapter middle ad for tt
     */
    public static ADRunnable getChapterMiddleADForTT(Activity activity, String appId, String posId,
                                                     ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createChapterMiddleForTT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the book city fragment ad for bd.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the book city fragment ad for bd
     */
    public static ADRunnable getBookCityFragmentADForBD(Activity activity, String appId, String posId,
                                                        ADCallback adCallback) {
        ADFactory factory = getFactoryByBaidu();
        if (null == factory) {
            return null;
        }

        ADRunnable ad = factory.createBookCityForBD(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the book city fragment ad for gdt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the book city fragment ad for gdt
     */
    public static ADRunnable getBookCityFragmentADForGDT(Activity activity, String appId, String posId,
                                                         ADCallback adCallback) {
        ADFactory factory = getFactoryByGDT();
        if (null == factory) {
            return null;
        }

        ADRunnable ad = factory.createBookCityForGDT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the splash page ad for bd.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the splash page ad for bd
     */
    public static ADRunnable getSplashPageADForBD(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByBaidu();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createSplashPageForBD(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the splash page ad for gdt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the splash page ad for gdt
     */
    public static ADRunnable getSplashPageADForGDT(Activity activity, String appId, String posId,
                                                   ADCallback adCallback) {
        ADFactory factory = getFactoryByGDT();
        if (null == factory) {
            return null;
        }

        ADRunnable ad = factory.createSplashPageForGDT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the splash page ad for tt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the splash page ad for tt
     */
    public static ADRunnable getSplashPageADForTT(Activity activity, String appId, String posId,
                                                  ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }

        ADRunnable ad = factory.createSplashPageForTT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the splash ad for tt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param container  the container
     * @param adCallback the ad callback
     * @return the splash ad for tt
     */
    public static ADRunnable getSplashADForTT(Activity activity, String appId, String posId, ViewGroup container,
                                              ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createSplashForTT(activity, appId, posId, container);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the splash ad for gdt.
     *
     * @param activity      the activity
     * @param appId         the app id
     * @param posId         the pos id
     * @param container     the container
     * @param adCallback    the ad callback
     * @param skipContainer the skip container
     * @return the splash ad for gdt
     */
    public static ADRunnable getSplashADForGDT(Activity activity, String appId, String posId, ViewGroup container,
                                               ADCallback adCallback, TextView skipContainer) {
        ADFactory factory = getFactoryByGDT();
        if (null == factory) {
            return null;
        }
        // Arguments are reordered here. The factory expects both views before appId and posId,
        // while this method takes the ids first and skipContainer last.
        ADRunnable ad = factory.createSplashForGDT(activity, container, skipContainer, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the splash ad for bd.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param container  the container
     * @param adCallback the ad callback
     * @return the splash ad for bd
     */
    public static ADRunnable getSplashADForBD(Activity activity, String appId, String posId, ViewGroup container,
                                              ADCallback adCallback) {
        ADFactory factory = getFactoryByBaidu();
        if (null == factory) {
            return null;
        }
        // The Baidu splash also takes the container before the ids, while createSplashForTT takes
        // it last.
        ADRunnable ad = factory.createSplashForBD(activity, container, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the video page ad for tt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the video page ad for tt
     */
    public static ADRunnable getVideoPageADForTT(Activity activity, String appId, String posId,
                                                 ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createVideoPageForTT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);

    }

    /**
     * Gets the video page ad C 2 C for tt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the video page ad C 2 C for tt
     */
    public static ADRunnable getVideoPageADC2CForTT(Activity activity, String appId, String posId,
                                                    ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createVideoPageC2CForTT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the video page ad C 2 C for gdt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the video page ad C 2 C for gdt
     */
    public static ADRunnable getVideoPageADC2CForGDT(Activity activity, String appId, String posId,
                                                     ADCallback adCallback) {
        ADFactory factory = getFactoryByGDT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createVideoPageC2CForGDT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the image page ad C 2 C for tt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the image page ad C 2 C for tt
     */
    public static ADRunnable getImagePageADC2CForTT(Activity activity, String appId, String posId,
                                                    ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createImagePageC2CForTT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the image page ad C 2 C for gdt.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the image page ad C 2 C for gdt
     */
    public static ADRunnable getImagePageADC2CForGDT(Activity activity, String appId, String posId,
                                                     ADCallback adCallback) {
        ADFactory factory = getFactoryByGDT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createImagePageC2CForGDT(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the TT reward video.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param params     the params
     * @param adCallback the ad callback
     * @param imageCodeId the image code id
     * @return the TT reward video
     */
    public static ADRunnable getTTRewardVideo(Activity activity, String appId, String posId,
                                              Map<String, Object> params, ADCallback adCallback, String imageCodeId) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        // params and imageCodeId go to the factory unchanged, and neither is checked for null
        // here.
        ADRunnable ad = factory.createTTRewardVideo(activity, appId, posId, params, imageCodeId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the sig reward video.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param params     the params
     * @param adCallback the ad callback
     * @return the sig reward video
     */
    public static ADRunnable getSigRewardVideo(Activity activity, String appId, String posId,
                                               Map<String, Object> params, ADCallback adCallback) {
        // Within this class the Sig factory is used only for reward video.
        ADFactory factory = getFactoryBySig();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createSigRewardVideo(activity, appId, posId, params);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the TT book cover.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the TT book cover
     */
    public static ADRunnable getTTBookCover(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createTTBookCover(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the GDT book cover.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the GDT book cover
     */
    public static ADRunnable getGDTBookCover(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByGDT();
        if (null == factory) {
            return null;
        }
        // The factory has no GDT book-cover method, so the GDT book cover is built by
        // createPubForGdt.
        ADRunnable ad = factory.createPubForGdt(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the BD book cover.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the BD book cover
     */
    public static ADRunnable getBDBookCover(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByBaidu();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createBDBookCover(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

    /**
     * Gets the TT full screen video.
     *
     * @param activity   the activity
     * @param appId      the app id
     * @param posId      the pos id
     * @param adCallback the ad callback
     * @return the TT full screen video
     */
    public static ADRunnable getTTFullScreenVideo(Activity activity, String appId, String posId, ADCallback adCallback) {
        ADFactory factory = getFactoryByTT();
        if (null == factory) {
            return null;
        }
        ADRunnable ad = factory.createTTFullVideo(activity, appId, posId);
        return ADProxy.getInstance().bind(ad, adCallback);
    }

}
