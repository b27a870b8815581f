/*
 * Forwards each JavaScript console message from the offerwall WebView to the SDK debug log, tagged
 * with its line number; the source ID is not logged.
 */
package com.cyvenor.ads.offerwall;

import android.webkit.WebChromeClient;

import com.cyvenor.common.SdkLog;

final class ConsoleLogClient extends WebChromeClient
{
    final WallActivity activity;
    
    ConsoleLogClient(final WallActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onConsoleMessage(final String message, final int lineNumber, final String sourceID)
    {
    	SdkLog.logDebug(WallActivity.class.toString(), "JS console : [" + message + "] at line " + lineNumber);
    }
}
