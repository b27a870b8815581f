package com.cyvenor.ads.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cyvenor.common.ProgressIndicator;
import com.cyvenor.common.SdkLog;

/**
 * Builds the offer intent off the calling thread and starts it. The progress indicator is
 * dismissed however this ends.
 */
final class IntentLaunchThread extends Thread
{
    final Activity activity;
    final String clientId;
    final String appId;

    IntentLaunchThread(final Activity activity, final String clientId, final String appId)
    {
        super();
        this.activity = activity;
        this.clientId = clientId;
        this.appId = appId;
    }

    @Override
    public final void run()
    {
        try
        {
            final Intent itt = Factory.createIntent(this.activity, this.clientId, this.appId);
            // A null intent skips the launch.
            if (itt != null)
            {
                this.activity.startActivity(itt);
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
