package com.cyvenor.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cyvenor.common.EventDispatcher;
import com.cyvenor.common.RemoteConfig;

/**
 * The SDK's entry for ad spots. Cyvenor.initialize creates the instance. Icon and banner tasks run
 * one at a time on a shared dispatcher; each interstitial has its own.
 */
public final class AdSpot {
	public static AdSpot instance;
	static final EventDispatcher dispatcher = new EventDispatcher();
	final AdSpotManager viewFactory;

	static {
		dispatcher.start();
	}

	public AdSpot(Context context) {
		viewFactory = new AdSpotManager(context);
	}

	static AdSpot getInstance() {
		return instance;
	}

	static AdSpotManager getManager() {
		return instance.viewFactory;
	}

	final RemoteConfig getConfig() {
		return viewFactory.getConfig();
	}

	/**
	 * A full-screen ad. load() builds the spot and fetches its ad, show() displays it once loaded,
	 * close() dismisses it and ends its dispatcher.
	 */
	public static final class Interstitial {
		final Context context;
		final String spotCode;
		final AdSpotListener listener;
		final EventDispatcher loadThread = new EventDispatcher();
		BaseAdView spot;
		boolean shown;

		public Interstitial(Activity activity, String spotCode, AdSpotListener listener) {
			this.context = activity;
			this.spotCode = spotCode;
			this.listener = listener;
			loadThread.start();
		}

		/** True once show() can act: the ad page is placed, or the fetch ended without an ad. */
		public final boolean isLoaded() {
			return spot != null && spot.isHandled();
		}

		static void markShowCalled(Interstitial interstitial) {
			interstitial.shown = true;
		}

		public final void load() {
			loadThread.enqueue(new InterstitialBuildTask(this));
		}

		public final void show(Activity activity) {
			loadThread.enqueue(new InterstitialShowTask(this, activity));
		}

		public final void close() {
			loadThread.enqueue(new InterstitialCloseTask(this));
		}
	}

	/**
	 * A table of icon ads shown over the activity.
	 */
	public static final class Icon {
		final Context context;
		final String spotCode;
		final IconOptions options = new IconOptions();
		BaseAdView spot;

		public Icon(Context context, String spotCode) {
			this.context = context;
			this.spotCode = spotCode;
		}

		public final void show(Activity activity) {
			dispatcher.enqueue(new IconShowTask(this, activity));
		}

		public final void hide() {
			dispatcher.enqueue(new IconHideTask(this));
		}
	}

	/**
	 * A banner placed in a layout. Its attributes "code" and "type" (normal, big or rectangle) are
	 * read in the SDK's namespace.
	 */
	public static final class BannerBase extends AdSpotView {
		public BannerBase(Context context, AttributeSet attrs) {
			super(context, attrs, 3);
		}

		public final void hide() {
			dispatcher.enqueue(new BannerHideTask(this));
		}
	}
}
