/*
 * Reports installs through HistoryStore while holding Factory.initLock. Initialization holds the
 * same lock, so a report started meanwhile waits for it, and the report is skipped with an error
 * message when Factory.initialized is false.
 */
package com.cyvenor.ads.offerwall;

import com.cyvenor.common.SdkLog;

final class InstallReportThread extends Thread
{
    InstallReportThread()
    {
        super();
    }

    @Override
    public final void run()
    {
        synchronized (Factory.initLock)
        {
            if (!Factory.initialized)
            {
                SdkLog
                        .printError("UninitializedException Call Factory.initialize(Activity activity, Receiver receiver, String clientId, String appId, String secret, int mode) before calling runInstallReport() !");
                return;
            }
            HistoryStore.reportInstalls();
        }
    }
}
