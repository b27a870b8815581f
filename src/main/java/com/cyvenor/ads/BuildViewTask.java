package com.cyvenor.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import java.util.concurrent.CountDownLatch;

/**
 * Posted by the BaseAdView constructor. The view starts invisible until its ad is rendered, over
 * a background of backgroundColor with the alpha dimension.
 */
final class BuildViewTask implements Runnable
{
    final BaseAdView view;
    final CountDownLatch latch;
    
    BuildViewTask(BaseAdView view, CountDownLatch latch)
    {
        this.view = view;
        this.latch = latch;
    }
    
    @Override
    public final void run()
    {
        int color = this.view.backgroundColor;
        this.view.setBackgroundColor(Color.argb(this.view.dimension, Color.red(color), Color.green(color), Color.blue(color)));
        this.view.setVisibility(View.INVISIBLE);
        // A view in a layout is never shown through show, so dismiss needs its activity.
        if (this.view.getContext() instanceof Activity)
        {
            this.view.activity = (Activity) this.view.getContext();
        }
        this.latch.countDown();
    }
}
