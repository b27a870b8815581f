package com.cyvenor.ads.offerwall;

import android.app.Activity;

import com.cyvenor.common.SdkLog;

/**
 * Records the offer in the history store, then posts the jump to the offer URL onto the UI thread.
 */
final class OfferLaunchRunnable implements Runnable
{
	final Activity activity;
	final String appName;
	final String clientId;
	final String appId;
	final String packageName;
	final String jumpUrl;
	final int sdkFlag;
	final boolean useReceiver;
	final String data;
	final String trackingData;
    final String sessionData;
	
	OfferLaunchRunnable(final Activity activity, final String appName, final String clientId, final String appId, final String packageName, final String jumpUrl,
			final int sdkFlag, final boolean useReceiver, final String data, final String trackingData, final String sessionData)
	{
		this.activity = activity;
		this.appName = appName;
		this.clientId = clientId;
		this.appId = appId;
		this.packageName = packageName;
		this.jumpUrl = jumpUrl;
		this.sdkFlag = sdkFlag;
		this.useReceiver = useReceiver;
		this.data = data;
		this.trackingData = trackingData;
        this.sessionData = sessionData;
	}
	
	@Override
	public final void run()
	{
		// Serializes launches that share the same activity.
		synchronized (this.activity)
		{
			SdkLog.logDebug(Factory.class.toString(),
					"create campaign appName:" + this.appName + " appId:" + this.clientId + " campaignId:" + this.appId + " packageName:" + this.packageName + " jumpUrl:"
							+ this.jumpUrl + " sdkFlag:" + this.sdkFlag + " useReceiver:" + this.useReceiver + " data:" + this.data);
			final Offer offer = new Offer(this.appName, this.clientId, this.appId, this.packageName, this.sdkFlag, this.useReceiver, this.data, this.trackingData, this.sessionData);
			// The offer is stored before isNotified is checked and before the user leaves the app.
			HistoryStore.addOffer(offer);

			final boolean already = Offer.isNotified(this.packageName);
			this.activity.runOnUiThread(new JumpRunnable(this, already));
		}
	}
}
