/*
 * Static helpers for the SDK version text, dip-to-pixel conversion, and checks on whether the
 * screen and the host app are in front.
 */
package com.cyvenor.common;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.List;

public final class CommonUtils {

    private static final String SDK_VERSION = "3.0.2";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static int dipToPixels(Context context, int dip) {
        // Scales by display density and rounds to the nearest pixel: 10 dip at density 2.75 gives
        // 27.5, which rounds to 28.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /**
     * False while the screen is off or behind the lock screen.
     */
    public static boolean isScreenVisible(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return power.isInteractive() && !keyguard.isKeyguardLocked();
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not in the foreground.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly like the package matches, and the first match
                // decides. Processes of the app with another name are skipped.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
