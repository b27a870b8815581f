/*
 * Background loop that sleeps, then asks the shared HistoryStore.reporter to check processes and
 * confirm everything pending, for as long as the static HistoryStore.running flag is true. The
 * first sleep length comes from the "bg_confirming_sleep_millisec" setting and each later one from
 * HistoryStore.nextSleepTime. The progress text returned by each pass labels the next log line.
 */
package com.cyvenor.ads.offerwall;

import com.cyvenor.common.SdkLog;

final class ConfirmLoopRunnable implements Runnable
{
    final HistoryStore reporter;
    final String label;
    
    ConfirmLoopRunnable(final HistoryStore reporter, final String label)
    {
        this.reporter = reporter;
        this.label = label;
    }
    
    @Override
    public final void run()
    {
        try
        {
            // getLong returns 0 when the setting is missing or not a number, which makes the first
            // sleep zero.
            long time = SettingsLoader.getLong("bg_confirming_sleep_millisec");
            String progress = this.label;
            
            // The flag is tested once per pass, so clearing it ends the loop only after the
            // current sleep and check finish.
            while (HistoryStore.running)
            {
                final StringBuffer buf = new StringBuffer(progress).append(" : sleep time = ").append(time).append("ms");
                
                SdkLog.logDebug(HistoryStore.class.toString(), "_NotifyReporter.checkProcessAndConfirmAll() " + buf.toString());
                Thread.sleep(time);
                SdkLog.logDebug(HistoryStore.class.toString(), "_Notify Reporter.checkProcessAndConfirmAll() : Thread for Reporter.postProcess finished to sleep " + time + " ms");
                
                progress = HistoryStore.reporter.checkProcessAndConfirmAll(time);
                time = HistoryStore.nextSleepTime(time);
            }
            
            SdkLog.logDebug(HistoryStore.class.toString(), "_Notify Reporter.checkProcessAndConfirmAll() stop background process. ");
        }
        catch (final InterruptedException e)
        {
            // Interrupting the thread ends the loop, and the interruption is only logged.
            SdkLog.logError(HistoryStore.class.toString(), "_Notify Reporter.checkProcessAndConfirmAll() " + e.getClass() + " " + e.getMessage());
        }
    }
}
