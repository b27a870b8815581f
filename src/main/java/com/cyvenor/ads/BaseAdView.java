/*
 * Base for ad spot views. It requests ads through its type's handler and turns received html and
 * ads into an ad web view on the main thread. It can show itself as a WindowManager overlay over
 * an activity, and it reports show, failure, dismissal, impressions and clicks. The constructor
 * lets subclasses set layout fields through initDefaults, builds the view on the main thread,
 * waits for it, then queues the first fetch. Each fetch ends in onAdsReceived or finishShow; both
 * call scheduleRefresh, which starts a repeating RefreshTimerTask, or hides the view once it is
 * stopped.
 */
package com.cyvenor.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.cyvenor.common.CommonUtils;
import com.cyvenor.common.SdkLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

abstract class BaseAdView extends FrameLayout
{
    /**
     * Set by show and cleared by dismiss; removeFromWindow and shouldSkipShow treat null as not
     * shown.
     */
    protected Activity activity;
    /**
     * When true and no ad view exists yet, show reports failure at once with pendingCause;
     * DialogAdSpotView sets it in initDefaults.
     */
    protected boolean ready;
    protected boolean skipCheck;
    final AdSpotListener listener;
    final AdSpotTypeHandler handler;
    final String spotCode;
    protected final int spotType;
    protected final IconOptions adOptions;
    private boolean handled;
    private Object stateLock = new Object();
    AdWebView adView = null;
    /**
     * Set from the fetch thread by stop; once set, the next scheduleRefresh hides the view instead
     * of starting a timer.
     */
    boolean stopped;
    
    protected int backgroundColor = Color.BLACK;
    protected int dimension = 0;
    protected boolean overlay = true;
    protected boolean dialogMode = false;
    protected int layoutHeight = LayoutParams.WRAP_CONTENT;    
    protected int layoutWidth = LayoutParams.WRAP_CONTENT;
    protected int contentHeight = LayoutParams.WRAP_CONTENT;    
    protected int contentWidth = LayoutParams.WRAP_CONTENT;
    protected int gravity = Gravity.CENTER;
    private long refreshInterval;
    protected OnClickListener outsideClickListener = null;
    
    Timer refreshTimer = null;       

    private Object timerLock = new Object();
    private final Handler mainHandler;
    /**
     * Cause that show reports when it cannot display. It is 3 until a fetch finishes, then
     * whatever errorCode finishShow received, for example 2 for a reply with no usable ads.
     */
    private int pendingCause = 3;    
    
    protected BaseAdView(Context context, String spotCode, AdSpotTypeHandler handler, int spotType, AdSpotListener listener, IconOptions adOptions)
    {
        super(context);
        
        this.spotCode = spotCode;
        this.spotType = spotType;
        this.handler = handler;
        this.listener = listener;
        this.adOptions = adOptions;
        
        mainHandler = new Handler(Looper.getMainLooper());
        
        // Overrides run before the subclass's own field initialisers, so they should set only
        // fields declared in this class.
        initDefaults();
        
        CountDownLatch latch = new CountDownLatch(1);
        
        mainHandler.post(new BuildViewTask(this, latch));
        try
        {
            // Blocks until the latch handed to BuildViewTask is counted down. That task is posted
            // to the main looper, so this wait cannot finish if the constructor itself runs on the
            // main thread.
            latch.await();
        }
        catch (InterruptedException ex)
        {
            SdkLog.debug(BaseAdView.class.toString(), "Failed to wait for view build", ex);
        }   
        
        requestNextAd();     
    }
    
    /**
     * Removes the old ad web view from this layout and makes the new one visible. If the window is
     * not gone, an impression is sent at once. Locking on the view makes this check exclusive with
     * onAttachedToWindow and dismiss, which hold the same monitor.
     */
    static void replaceAdView(BaseAdView view, AdWebView adView)
    {
        if (view.adView != null)
        {
            view.removeView(view.adView);
        }
        view.adView = adView;
        if (view.adView != null)
        {
            view.adView.setVisibility(View.VISIBLE);
        }
        synchronized (view)
        {
            if (view.isWindowVisible() && view.adView != null)
            {
                view.adView.sendImpression();
            }
        }
    }
    
    /**
     * Does nothing for non-overlay views. Overlays are added to the activity's window manager with
     * createLayoutParams; a RuntimeException there is logged and leaves the overlay off screen.
     */
    static void addToWindow(BaseAdView view)
    {
        if (view.overlay)
        {
            SdkLog.debug(view.getClass().toString(), "Overlay is added to the WindowManager");
            try
            {
                ((WindowManager) view.activity.getSystemService(Context.WINDOW_SERVICE)).addView(view, view.createLayoutParams());
            }
            catch (RuntimeException ex)
            {
                SdkLog.debug(BaseAdView.class.toString(), "Failed to show the overlay", ex);
            }
        }
    }
    
    /**
     * Without a listener nothing is posted and the cause is dropped.
     */
    private void notifyShowFailed(final int cause)
    {
        SdkLog.debug(BaseAdView.class.toString(), "onShowNotPossible() is called");
        
        if (listener != null)
        {          
            mainHandler.post(new NotifyShowNotPossibleTask(this, cause));
        }
    }
    
    private void notifyAdsLoaded(String html, List<AdItem> ads)
    {
        mainHandler.post(new AddAdViewTask(this, html, ads));
    }
    
    /**
     * The ad view is ready to display and replaces the current one, and the spot is handled. Null
     * keeps the current one.
     */
    final void notifyAdViewReady(AdWebView adView)
    {
        if (adView != null)
        {
            synchronized (adView)
            {
                adView.ready = true;
            }
            replaceAdView(this, adView);
            // Marking the spot handled here, as well as in finishShow, makes isHandled turn true
            // as soon as an ad is in place.
            markHandled();
        }
    }
    
    /**
     * Called by the ad page through CyvenorAdsJS when an ad is clicked. The ad goes to the
     * notification store once, however often it is tapped, and the store reports its install once
     * its package is detected.
     */
    @JavascriptInterface
    public final void onAdClick(String code)
    {
        AdWebView current = this.adView;
        if (current != null)
        {
            // Every ad whose code matches is sent, each at most once.
            for (AdItem ad : current.ads)
            {
                if (ad.getCode().equals(code) && !ad.clicked)
                {
                    ad.clicked = true;
                    new AddNotificationThread(AdSpot.getManager(), ad).start();
                }
            }
        }
    }
    
    /**
     * Skipped when show never set an activity or dismiss has already cleared it; removeView on a
     * view that is not attached throws, and that is logged.
     */
    static void removeFromWindow(BaseAdView view)
    {
        if (view.overlay && view.activity != null)
        {
            SdkLog.debug(view.getClass().toString(), "Overlay is removed from the WindowManager");
            try
            {
                ((WindowManager) view.activity.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
            }
            catch (RuntimeException ex)
            {
                SdkLog.debug(BaseAdView.class.toString(), "Failed to remove the overlay", ex);
            }
        }
    }
    
    static Timer clearRefreshTimer(BaseAdView view)
    {
        view.refreshTimer = null;
        return null;
    }
    
    /**
     * Uses the first ad of the current web view as the previous ad. With no view or an empty list,
     * both values stay null and fetch leaves them out. Example: an ad of type 3 is sent as
     * prev_ad_type=3.
     */
    final void requestNextAd()
    {
        String prevAdType = null;
        String prevAdCode = null;
        if ((adView != null) && (adView.ads.size() > 0))
        {
            AdItem ad = this.adView.ads.get(0);          
            prevAdType = String.valueOf(ad.getAdType());
            prevAdCode = ad.getCode();
        }
        
        this.handler.enqueue(this, prevAdType, prevAdCode);
    }
    
    private void markHandled()
    {
        synchronized (this.stateLock)
        {
            this.handled = true;
        }
    }
    
    protected void initDefaults()
    {
    }
    
    /**
     * With a positive interval in seconds, a new Timer first runs one interval from now and then
     * every interval. Example: 45 gives a 45000 ms delay and period. An interval of 0 or less
     * starts no timer.
     */
    private void scheduleRefresh()
    {
        if (this.stopped)
        {
          mainHandler.post(new HideViewTask(this));
        }
        else
        {
            if (this.refreshInterval > 0L)
            {
                synchronized (this.timerLock)
                {
                    this.refreshTimer = new Timer();        
                    TimerTask task = new RefreshTimerTask(this);                
                    long period = this.refreshInterval * 1000L;
                    this.refreshTimer.scheduleAtFixedRate(task, period, period);
                }
            }
        }
    }
    
    /**
     * Dialog mode makes the window non-focusable and attaches it as a dialog; other modes keep the
     * default type. In every mode, touches outside pass through to windows below, outside touches
     * are still reported, and layout-in-screen is cleared.
     */
    final WindowManager.LayoutParams createLayoutParams()
    {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = this.layoutHeight;
        layoutParams.width = this.layoutWidth;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = this.gravity;
        layoutParams.verticalMargin = 0;
        layoutParams.horizontalMargin = 0;
        if (this.dialogMode)
        {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        }
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        
        return layoutParams;
    }
    
    /**
     * Placeholders are numbered from 1. Each ad's slot gets the ad's code, its image URL and an
     * empty style; slots after the last ad, up to getAdCount, get display: none. Example:
     * getAdCount 3 with 2 ads fills slots 1 and 2 and sets {style_ad_3} to display: none.
     */
    protected String fillTemplate( String template,  List<AdItem> ads)
    {      
        for (int i = 0; i < ads.size(); i++)
        {
            template = template.replace(String.format("{code_ad_%d}", i + 1), ads.get(i).getCode());
            template = template.replace(String.format("{url_ad_%d}", i + 1), ads.get(i).getImageUrl());            
            template = template.replace(String.format("{style_ad_%d}", i + 1), "");
        }
        
        for (int i = ads.size(); i < getAdCount(); i++)
        {
            template = template.replace(String.format("{style_ad_%d}", i + 1), "display: none;");
        }
        
        return template;
    }
    
    /**
     * The whole step runs under the view's monitor, including the wait for DismissViewTask, and
     * only a live, non-finishing activity is dismissed. The listener is notified asynchronously.
     * activity is cleared last, so a later dismiss or removeFromWindow finds nothing to remove.
     * Causes in this code are 0 from Back and 2 from an outside click.
     */
    protected final void dismiss(final int cause)
    {
        synchronized (this)
        {
          SdkLog.debug(getClass().toString(), "dismiss for cause " + cause);
          if ((this.activity != null) && (!this.activity.isFinishing()))
          {
            CountDownLatch latch = new CountDownLatch(1);          
            this.activity.runOnUiThread(new DismissViewTask(this, latch));          
            try
            {
              latch.await();
            }
            catch (InterruptedException ex)
            {
              SdkLog.debug(BaseAdView.class.toString(), "Failed to wait for dismiss process", ex);
            }
          }
          this.outsideClickListener = null;
          if (this.listener != null)
          {
            this.mainHandler.post(new NotifyDismissTask(this, cause));
          }
          this.activity = null;
        }
    }
    
    protected final void setRefreshInterval(long refreshInterval)
    {
        this.refreshInterval = refreshInterval;
    }
    
    /**
     * With ready set and no ad view yet, show fails at once with pendingCause. A non-overlay view
     * also needs a live activity, or it fails with cause 1. Otherwise this thread waits for
     * ShowViewTask on the main thread, then posts onShow to the listener.
     */
    protected final void show(Activity parentActivity)
    {
        SdkLog.debug(BaseAdView.class.toString(), "AdSpotView.show() is called");
        
        this.activity = parentActivity;
        
        if ((this.adView == null) && (this.ready))
        {
          notifyShowFailed(this.pendingCause);
          return;
        }
        
        boolean canShow = true;

        if (!(this.overlay))
        {
          if ((this.activity == null) || (this.activity.isFinishing()))
          {
            SdkLog.debug("Cannot show because activity is no more displayed");                            
            canShow = false;
          }
        }

        if (canShow)
        {
            CountDownLatch latch = new CountDownLatch(1);

            mainHandler.post(new ShowViewTask(this, latch));
            try
            {
                latch.await();
            }
            catch (InterruptedException ex)
            {
                SdkLog.debug(BaseAdView.class.toString(), "Failed to wait for view show", ex);
            }
            
            SdkLog.debug(BaseAdView.class.toString(), "onShow() is called");       
            if (this.listener != null)
            {
                this.mainHandler.post(new NotifyShowTask(this));
            }
        }
        else
        {
            notifyShowFailed(1);
        }
    }
    
    protected int getAdCount()
    {
        return 1;
    }
    
    /**
     * Ends a fetch that brought no new ads. It records the cause for show, posts AddAdViewTask
     * with null html and ads if the current ad view is ready, schedules the refresh and marks the
     * spot handled.
     */
    protected final void finishShow(int errorCode)
    {
        this.pendingCause = errorCode;
        if ((this.adView != null) && (this.adView.isReady()))
        {
            notifyAdsLoaded(null, null);
        }
        scheduleRefresh();
        markHandled();
    }
    
    protected final void setRefreshIntervalIfUnset(long refreshInterval)
    {
        if (this.refreshInterval <= 0L)
        {
            this.refreshInterval = refreshInterval;
        }
    }
    
    /**
     * Unlike finishShow, this does not mark the spot handled; notifyAdViewReady does that once the
     * new ad view is ready.
     */
    protected final void onAdsReceived( String html,  List<AdItem> ads)
    {
        notifyAdsLoaded(html, ads);
        scheduleRefresh();
    }
    
    /**
     * True when the window is gone, or when an overlay's activity is missing or finishing;
     * subclasses may add conditions, as DialogAdSpotView does with skipCheck.
     */
    protected boolean shouldSkipShow()
    {
        if (!(isWindowVisible()))
        {
            return true;
        }
        if ((this.overlay) && ((this.activity == null) || (this.activity.isFinishing())))
        {
            return true;
        }
        return false;
    }
    
    protected int getContentWidth()
    {
        return this.contentWidth;
    }
    
    /**
     * Outside dialog mode, only the first press-down of Back is consumed, and it dismisses with
     * cause 0; repeats, key-ups and other keys go through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean eaten = false;
        if (event.getRepeatCount() == 0)
        {
            if ((!(this.dialogMode)) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
            {
              SdkLog.debug(BaseAdView.class.toString(), "Back button click event");
              dismiss(0);
              eaten = true;
            }
        }
        if (!(eaten))
        {
          eaten = super.dispatchKeyEvent(event);
        }
        return eaten;
    }
    
    protected final String getSpotCode()
    {
        return this.spotCode;
    }
    
    protected final void stop()
    {
        this.stopped = true;
    }
    
    protected final boolean isHandled()
    {
        synchronized (this.stateLock)
        {
          return this.handled;
        }
    }
    
    /**
     * A ready ad view counts as visible without any check. Otherwise the screen must be on and
     * unlocked, and the app must be in the foreground.
     */
    protected final boolean isAppVisible()
    {
        if (this.adView != null && this.adView.ready)
        {
            return true;
        }
        
        if (!CommonUtils.isScreenVisible(getContext()))
        {
            SdkLog.debug(BaseAdView.class.toString(), "Application is not visible (screen off or behind screen lock)");
            return false;
        }
        if (!CommonUtils.isAppInForeground(getContext()))
        {
            SdkLog.debug(BaseAdView.class.toString(), "Application is not in foreground");        
            return false;
        }
        return true;
    }
    
    /**
     * Any window visibility other than GONE counts, so an INVISIBLE window still counts as
     * visible.
     */
    protected final boolean isWindowVisible()
    {
        return (getWindowVisibility() != View.GONE);
    }
    
    /**
     * For an overlay, the superclass method is not called. An impression is sent if an ad view
     * exists, and the layout is reapplied through the activity's window manager; failures there
     * are logged. Non-overlay views take the normal attach path.
     */
    @Override
    public void onAttachedToWindow()
    {
        if (this.overlay)
        {
            synchronized (this)
            {
              if ((isWindowVisible()) && (this.adView != null))
              {
                this.adView.sendImpression();
              }
            }
            try
            {
              ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, createLayoutParams());
            }
            catch (RuntimeException ex)
            {
              SdkLog.debug(getClass().toString(), "Error when updating view layout", ex);
            }
            return;
        }
        super.onAttachedToWindow();
    }
}
