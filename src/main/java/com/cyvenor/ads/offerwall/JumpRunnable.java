/*
 * Runs on the UI thread once an offer has been recorded: it hides the progress indicator and opens
 * the parent's jump URL with an ACTION_VIEW intent. Any failure, such as no app being able to
 * handle the URL, is printed and not rethrown.
 */
package com.cyvenor.ads.offerwall;

import android.content.Intent;
import android.net.Uri;

import com.cyvenor.common.ProgressIndicator;
import com.cyvenor.common.SdkLog;

final class JumpRunnable implements Runnable
{
    final OfferLaunchRunnable parent;
    final boolean alreadyInstalled;
    
    JumpRunnable(final OfferLaunchRunnable parent, final boolean alreadyInstalled)
    {
        this.parent = parent;
        this.alreadyInstalled = alreadyInstalled;
    }
    
    @Override
    public final void run()
    {
        try
        {
            // The indicator is hidden before anything else, so it closes even when the URL is null
            // or the launch fails.
            ProgressIndicator.dismissProgress();
            
            String strJumpUrl = this.parent.jumpUrl;
            if (strJumpUrl != null)
            {
                if (this.alreadyInstalled)
                {
                    // The flag is joined with "&", e.g. "...?id=5" becomes
                    // "...?id=5&already_installed=1".
                    strJumpUrl = strJumpUrl + "&already_installed=1";
                }
                
                SdkLog.logDebug(Factory.class.toString(), "User will jump to " + strJumpUrl);
                
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strJumpUrl));
                // FLAG_ACTIVITY_NEW_TASK lets the viewer start in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.parent.activity.startActivity(intent);
            }
        }
        catch (final Exception e)
        {
            SdkLog.printError(e.getClass() + " " + e.toString());
        }
    }
}
