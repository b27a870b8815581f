/*
 * Runs one worker loop per spot type. The loop takes queued AdFetchTask objects in creation order
 * and runs each fetch on its own thread, so fetches for a type run one at a time. Views add work
 * through enqueue, and each task reads this handler's config, HTTP client, advertising-id source
 * and content resolver. Impressions are built here from the advertising id, or the Android ID when
 * there is none, and handed to the notification store on a separate thread.
 */
package com.cyvenor.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.cyvenor.common.AdvertisingIdHandler;
import com.cyvenor.common.HttpClient;
import com.cyvenor.common.RemoteConfig;
import com.cyvenor.common.SdkLog;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

final class AdSpotTypeHandler implements Runnable
{
    final RemoteConfig config;
    private final int spotType;
    private final BlockingQueue<AdFetchTask> queue;
    /**
     * The loop exits only when an interrupt arrives while this flag is true; an interrupt without
     * it is logged and the loop goes on taking tasks.
     */
    private volatile boolean quitRequested = false;    
    final HttpClient httpClient;
    
    final AdvertisingIdHandler advertisingIdHandler;
    final ContentResolver contentResolver;
    
    protected AdSpotTypeHandler(Context context, int spotType, RemoteConfig config)
    {
        this.spotType = spotType;
        this.config = config;
        this.queue = new PriorityBlockingQueue<AdFetchTask>();
        this.httpClient = new HttpClient();
               
        advertisingIdHandler =  AdvertisingIdHandler.getInstance(context);
        contentResolver = context.getContentResolver();
    }
    
    /**
     * The queue is unbounded, so adding never blocks; the worker picks tasks up in creation order.
     */
    protected final synchronized void enqueue(BaseAdView spotView, String prevAdType, String prevAdCode)
    {
        this.queue.add(new AdFetchTask(this, spotView, prevAdType, prevAdCode));
    }
    
    protected final void reportImpression( String impressionId,  String spotCode,  List<AdItem> ads)
    {       
        String advertisingId = advertisingIdHandler.getAdvertisingId();
        String androidId = null;
   
        // The Android ID is looked up only when the advertising id is null or empty, and otherwise
        // stays null.
        if (advertisingId == null || advertisingId.length() == 0)
        {
            androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        }
        
        final AdImpression request = AdImpression.create(androidId, AdSpot.getManager().packageName, advertisingId, ads, impressionId, spotCode);
        
        // A null from AdImpression.create means nothing is reported.
        if (request != null)
        {
            final AdSpotManager manager = AdSpot.getManager();
            
            // Sent on a new thread because AddNotificationThread waits on configLock.
            new AddNotificationThread(manager, request).start();
        }
    }
    
    @Override
    public final void run()
    {
        while (true)
        {
            try
            {
               // take blocks while the queue is empty. Each fetch finishes before the next is
               // taken, so one slow request delays every view of this type.
               final AdFetchTask op = this.queue.take();
               
               SdkLog.debug(AdSpotTypeHandler.class.toString(), "Handling call " + op.getClass().toString());
               op.fetch();
            }
            catch (InterruptedException ex)
            {               
               SdkLog.debug(AdSpotTypeHandler.class.toString(), "AdSpotTypeHandler has been interrupted");
               if (this.quitRequested)
               {                 
                    SdkLog.debug(AdSpotTypeHandler.class.toString(), "AdSpotTypeHandler is requested to quit");
                    break;
               }               
            }
        }
    }    
}
