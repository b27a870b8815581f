/*
 * DialogAdSpotView installs this as its outside-click listener; any click dismisses that dialog
 * with cause 2, where Back uses cause 0.
 */
package com.cyvenor.ads;

import android.view.View;

import com.cyvenor.common.SdkLog;

final class OutsideClickListener implements View.OnClickListener
{
    final DialogAdSpotView dialog;
    
    OutsideClickListener(DialogAdSpotView dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        SdkLog.debug(this.dialog.getClass().toString(), "catch the out of dialog click event");
        this.dialog.dismiss(2);
    }
}
