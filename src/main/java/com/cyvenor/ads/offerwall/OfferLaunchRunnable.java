/*
 * Carries everything needed to start an offer. When run, it builds an Offer, records it in
 * HistoryStore and checks Offer.isNotified for its package. It then hands control to a
 * JumpRunnable on the UI thread, which reads this object's jumpUrl and activity. Synchronizing on
 * the activity serializes launches that share the same activity.
 */
package com.cyvenor.ads.offerwall;

import android.app.Activity;

import com.cyvenor.common.SdkLog;

final class OfferLaunchRunnable implements Runnable
{
	final Activity activity;
	final String appName;
	final String appId;
	final String campaignId;
	final String packageName;
	final String jumpUrl;
	final int sdkFlag;
	final boolean useReceiver;
	final String data;
	final String endUserId;
    final String scenario;
	
	OfferLaunchRunnable(final Activity activity, final String appName, final String appId, final String campaignId, final String packageName, final String jumpUrl,
			final int sdkFlag, final boolean useReceiver, final String data, final String endUserId, final String scenario)
	{
		this.activity = activity;
		this.appName = appName;
		this.appId = appId;
		this.campaignId = campaignId;
		this.packageName = packageName;
		this.jumpUrl = jumpUrl;
		this.sdkFlag = sdkFlag;
		this.useReceiver = useReceiver;
		this.data = data;
		this.endUserId = endUserId;
        this.scenario = scenario;
	}
	
	@Override
	public final void run()
	{
		synchronized (this.activity)
		{
			SdkLog.logDebug(Factory.class.toString(),
					"create campaign appName:" + this.appName + " appId:" + this.appId + " campaignId:" + this.campaignId + " packageName:" + this.packageName + " jumpUrl:"
							+ this.jumpUrl + " sdkFlag:" + this.sdkFlag + " useReceiver:" + this.useReceiver + " data:" + this.data);
			final Offer offer = new Offer(this.appName, this.appId, this.campaignId, this.packageName, this.sdkFlag, this.useReceiver, this.data, this.endUserId, this.scenario);
			HistoryStore.addOffer(offer);

			// The result is passed on as alreadyInstalled, which makes JumpRunnable add
			// already_installed=1 to the URL.
			final boolean already = Offer.isNotified(this.packageName);
			// From a background thread runOnUiThread only queues the jump, so it runs after this
			// block has released the activity lock.
			this.activity.runOnUiThread(new JumpRunnable(this, already));
		}
	}
}
