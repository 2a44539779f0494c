package com.yq.adt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

/**
 * The Interface ADFactory.
 */
public interface ADFactory {

	/**
	 * Initializes the factory.
	 *
	 * @param context the context
	 * @param id the id
	 */
	void init(Context context, String... id);
	
	/**
	 * Creates the splash ad for gdt.
	 *
	 * @param activity the activity
	 * @param adContainer the ad container
	 * @param skipContainer the skip container
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createSplashForGDT(Activity activity, ViewGroup adContainer, TextView skipContainer, String appId, String posId);
	
	/**
	 * Creates the splash ad for bd.
	 *
	 * @param activity the activity
	 * @param adContainer the ad container
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createSplashForBD(Activity activity, ViewGroup adContainer, String appId, String posId);
	
	/**
	 * Creates the splash page for bd.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createSplashPageForBD(Activity activity, String appId, String posId);
	
	/**
	 * Creates the page for bd.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createPageForBD(Activity activity, String appId, String posId);
	
	/**
	 * Creates the chapter for bd.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createChapterForBD(Activity activity, String appId, String posId);
	
	/**
	 * Creates the chapter middle for bd.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createChapterMiddleForBD(Activity activity, String appId, String posId);
	
	/**
	 * Creates the book city for bd.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createBookCityForBD(Activity activity, String appId, String posId);
	
	/**
	 * Creates the banner for bd.
	 *
	 * @param activity the activity
	 * @param listView the list view
	 * @param appId the app id
	 * @param posId the pos id
	 * @param listeningDistance the listening distance
	 * @return the AD runnable
	 */
	ADRunnable createBannerForBD(Activity activity, ViewGroup listView, String appId, String posId,
			int listeningDistance);
	
	/**
	 * Creates the banner for TT.
	 *
	 * @param activity the activity
	 * @param listView the list view
	 * @param appId the app id
	 * @param posId the pos id
	 * @param listeningDistance the listening distance
	 * @return the AD runnable
	 */
	ADRunnable createBannerForTT(Activity activity, ViewGroup listView, String appId, String posId,
			int listeningDistance);
	
	/**
	 * Creates the banner for GDT.
	 *
	 * @param activity the activity
	 * @param listView the list view
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createBannerForGDT(Activity activity, ViewGroup listView, String appId, String posId);

	/**
	 * Creates the page for gdt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createPageForGDT(Activity activity, String appId, String posId);
	
	/**
	 * Creates the page for tt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createPageForTT(Activity activity, String appId, String posId);
	
	/**
	 * Creates the chapter for gdt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createChapterForGDT(Activity activity, String appId, String posId);
	
	/**
	 * Creates the chapter for tt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createChapterForTT(Activity activity, String appId, String posId);

	/**
	 * Creates the chapter middle for gdt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createChapterMiddleForGDT(Activity activity, String appId, String posId);
	
	/**
	 * Creates the chapter middle for tt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createChapterMiddleForTT(Activity activity, String appId, String posId);

	/**
	 * Creates the book city for gdt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createBookCityForGDT(Activity activity, String appId, String posId);

	/**
	 * Creates the splash page for gdt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createSplashPageForGDT(Activity activity, String appId, String posId);
	
	/**
	 * Creates the splash page for tt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createSplashPageForTT(Activity activity, String appId, String posId);

	/**
	 * Creates the splash for TT.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @param container the container
	 * @return the AD runnable
	 */
	ADRunnable createSplashForTT(Activity activity, String appId, String posId, ViewGroup container);

	/**
	 * Creates the video page for tt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createVideoPageForTT(Activity activity, String appId, String posId);

	/**
	 * Creates the video page C 2 C for TT.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createVideoPageC2CForTT(Activity activity, String appId, String posId);

	/**
	 * Creates the video page C 2 C for gdt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createVideoPageC2CForGDT(Activity activity, String appId, String posId);

	/**
	 * Creates the image page C 2 C for TT.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createImagePageC2CForTT(Activity activity, String appId, String posId);

	/**
	 * Creates the image page C 2 C for gdt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createImagePageC2CForGDT(Activity activity, String appId, String posId);

	/**
	 * Creates the TT reward video.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @param params the params
	 * @param imageCodeId the image code id
	 * @return the AD runnable
	 */
	ADRunnable createTTRewardVideo(Activity activity, String appId, String posId, Map<String, Object> params, String imageCodeId);
	
	/**
	 * Creates the sig reward video.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @param params the params
	 * @return the AD runnable
	 */
	ADRunnable createSigRewardVideo(Activity activity, String appId, String posId, Map<String, Object> params);

	/**
	 * Creates the banner for gdt reading.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createBannerForGDTReading(Activity activity, String appId, String posId);

	/**
	 * Creates the banner for bd reading.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createBannerForBDReading(Activity activity, String appId, String posId);

	/**
	 * Creates the banner for TT reading.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createBannerForTTReading(Activity activity, String appId, String posId);

	/**
	 * Creates the TT book cover.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createTTBookCover(Activity activity, String appId, String posId);
	
	/**
	 * Creates the banner for TT reading mode.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @param container the container
	 * @return the AD runnable
	 */
	ADRunnable createBannerForTTReadingMode(Activity activity, String appId, String posId, ViewGroup container);
	
	/**
	 * Creates the pub for gdt.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createPubForGdt(Activity activity, String appId, String posId);
	
	/**
	 * Creates the BD book cover.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createBDBookCover(Activity activity,String appId,String posId);
	
	/**
	 * Creates the TT full video.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
	ADRunnable createTTFullVideo(Activity activity,String appId,String posId);

	/**
	 * Creates the page for TT mode.
	 *
	 * @param activity the activity
	 * @param appId the app id
	 * @param posId the pos id
	 * @return the AD runnable
	 */
    ADRunnable createPageForTTMode(Activity activity, String appId, String posId);
}
