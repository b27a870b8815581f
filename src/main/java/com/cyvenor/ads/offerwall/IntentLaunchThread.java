/*
 * Builds the offerwall Intent for an end user and scenario on a background thread and starts it
 * from the given activity. A null Intent starts nothing, and an UninitializedException is printed
 * as an error. The progress indicator is dismissed in finally, so it closes whether the launch
 * succeeds, gets a null Intent or fails.
 */
package com.cyvenor.ads.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cyvenor.common.ProgressIndicator;
import com.cyvenor.common.SdkLog;

final class IntentLaunchThread extends Thread
{
    final Activity activity;
    final String endUserId;
    final String scenario;

    IntentLaunchThread(final Activity activity, final String endUserId, final String scenario)
    {
        super();
        this.activity = activity;
        this.endUserId = endUserId;
        this.scenario = scenario;
    }

    @Override
    public final void run()
    {
        try
        {
            final Intent intent = Factory.createIntent(this.activity, this.endUserId, this.scenario);
            if (intent != null)
            {
                this.activity.startActivity(intent);
            }
        }
        catch (final UninitializedException e)
        {
            SdkLog.printError("UninitializedException " + Log.getStackTraceString(e));
        }
        finally
        {
            ProgressIndicator.dismissProgress();
        }
    }
}
