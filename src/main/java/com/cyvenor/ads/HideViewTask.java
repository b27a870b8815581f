/*
 * Posted to the main looper by scheduleRefresh once a spot view is stopped; it hides the view by
 * setting it to GONE.
 */
package com.cyvenor.ads;

import android.view.View;

final class HideViewTask implements Runnable
{
    final BaseAdView view;
    
    HideViewTask(BaseAdView view)
    {
        this.view = view;
    }
    
    @Override
    public final void run()
    {
        this.view.setVisibility(View.GONE);
    }
}
