/*
 * Holds the ad subsystem's shared state: a fixed pool of five threads, one handler per spot type,
 * the package manager, and the remote config and notification store. The constructor starts
 * InitThread, which takes configLock before counting down the latch. So when the constructor
 * returns, that thread holds the lock while it builds config and notifStore. createSpotView and
 * getConfig pass through an empty synchronized block on configLock to wait for that work and see
 * both fields set.
 */
package com.cyvenor.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.cyvenor.analytics.AnalyticsManager;
import com.cyvenor.common.NotificationQueue;
import com.cyvenor.common.RemoteConfig;
import com.cyvenor.common.SdkLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class AdSpotManager
{
    NotificationQueue notifStore;
    private final ExecutorService executor;
    private final SparseArray<AdSpotTypeHandler> handlers;
    private final PackageManager packageManager;     
    final String packageName;
    /**
     * Held by InitThread while config and notifStore are built; code that enters it afterwards
     * sees both fields assigned.
     */
    Object configLock = new Object();     
    RemoteConfig config;
    
    protected AdSpotManager(Context context)
    {        
        // Each handler loop occupies one pool thread for as long as it runs. Spot types 1 to 5 fit
        // exactly, and a handler for any further type would wait for a free thread.
        this.executor = Executors.newFixedThreadPool(5);
        this.handlers = new SparseArray<AdSpotTypeHandler>();
        this.packageManager = context.getPackageManager();
        this.packageName = context.getPackageName();
        
        CountDownLatch latch = new CountDownLatch(1);
        InitThread thd = new InitThread(this, latch, context);
        thd.start();
        try
        {
          latch.await();
        }
        catch (InterruptedException ex)
        {
            SdkLog.debug(AnalyticsManager.class.toString(), "separateInit process failed", ex);
        }             
    }
    
    protected final BaseAdView createSpotView(Context context, String spotCode, int spotType, AdSpotListener listener, IconOptions adOptions, boolean skipCheck)
    {
        // waits until the init thread has released the lock
        synchronized (this.configLock)
        {
        }
        AdSpotTypeHandler handler;
        synchronized (this.handlers)
        {
            handler = this.handlers.get(spotType);
            // Handlers are created lazily, one per spot type, and started on the pool on first
            // use; later views of the same type share its queue and worker.
            if (handler == null)
            {
                  handler = new AdSpotTypeHandler(context, spotType, config);
                this.handlers.put(spotType, handler);
                this.executor.execute(handler);
            }
        }
        
        BaseAdView adSpotView = null;
        // Types 3, 4 and 5 share the banner view and pass the type on; for any other type null is
        // returned, although the handler has already been created and started.
        switch (spotType)
        {
            case 1:
                adSpotView = new TableAdView(context, spotCode, handler, adOptions, skipCheck);
                break;
            case 2:
                adSpotView = new DialogAdSpotView(context, spotCode, handler, listener);
                break;
            case 3:
            case 4:
            case 5:
                adSpotView = new BannerAdView(context, spotCode, handler, adOptions, skipCheck, spotType);
                break;
            default:
                break;
        }
        
        return adSpotView;
    }

    protected final RemoteConfig getConfig()
    {
        synchronized (this.configLock)
        {
        }
        return this.config;
    }
       
    /**
     * Asks for the package's application info; NameNotFoundException means the package is not
     * installed.
     */
    protected final boolean isPackageInstalled(String packageName)
    {
        try
        {
            this.packageManager.getApplicationInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return false;
    }
}
