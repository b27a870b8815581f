/*
 * Full-screen dialog spot of type 2. It fills its parent and is ready from construction, so show
 * fails at once while no ad view exists. A click outside dismisses it with cause 2, and its
 * content width comes from the smaller screen side.
 */
package com.cyvenor.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;

import com.cyvenor.common.SdkLog;

final class DialogAdSpotView extends BaseAdView
{
    protected DialogAdSpotView(Context context, String spotCode, AdSpotTypeHandler adSpotTypeHandler, AdSpotListener listener)
    {
        super(context, spotCode, adSpotTypeHandler, 2, listener, null);
    }
    
    @Override
    protected final void initDefaults()
    {
        layoutHeight = LayoutParams.MATCH_PARENT;
        layoutWidth = LayoutParams.MATCH_PARENT;
        dimension = 200;
        ready = true;
        outsideClickListener = new OutsideClickListener(this);
    }
    
    @Override
    protected final boolean shouldSkipShow()
    {
        // When skipCheck is set, the dialog is always skipped, whatever the base checks say.
        return super.shouldSkipShow() || skipCheck;
    }

    /**
     * Takes the smaller of the height below the status bar and the screen width, then 95% of it
     * with integer division. Example: 1080x1920 with a 63 px status bar gives min(1857, 1080) =
     * 1080, then 1026. The context must be an Activity or the cast throws.
     */
    @Override
    protected final int getContentWidth()
    {
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        
        Rect rect = new Rect();
        Window window = ( (Activity) this.getContext()).getWindow();
        
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        
        int width = Math.min( metrics.heightPixels - statusBarHeight, metrics.widthPixels );
        width = width * 95 / 100;
        if ( width == 0 )
        {
            SdkLog.error(getClass().toString(), "Error when computing the webview size. parentActivity.getResources().getDisplayMetrics() returned metrics.widthPixels : " + metrics.widthPixels + " and metrics.heightPixels " + metrics.heightPixels);
        }
        return width;    
    }
}
