/*
 * Builds and runs one ad-list request for one spot view. A handler queues these tasks and its
 * worker thread calls fetch, which fills in the configured list URL with app, spot and device
 * query parameters and sends it through the handler's HTTP client. It then applies any settings in
 * the reply to the view. Finally it either hands the html and filtered ads to onAdsReceived, or
 * sets a retry interval and calls finishShow with an error code. Tasks compare by a creation
 * number, so the handler's priority queue serves them first in, first out.
 */
package com.cyvenor.ads;

import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.cyvenor.common.CommonUtils;
import com.cyvenor.common.Cyvenor;
import com.cyvenor.common.HttpClient.HttpResponse;
import com.cyvenor.common.SdkLog;
import com.cyvenor.common.StatusException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pending fetch for one spot view; the previous ad's type and code go out as prev_ad_type and
 * prev_ad_code, but only when both are non-null.
 */
final class AdFetchTask implements Comparable<Object>
{
    // shared so that tasks keep their creation order in the priority queue
    private static final AtomicLong counter = new AtomicLong(0);
    final AdSpotTypeHandler handler;
    protected final BaseAdView spotView;
    private final String prevAdType;   
    private final String prevAdCode;
    /**
     * Taken from the shared counter, so a task created later always has a larger value; the first
     * task gets 1 because incrementAndGet runs before the read.
     */
    private final long order;
    
    protected AdFetchTask(AdSpotTypeHandler handler, BaseAdView spotView, String prevAdType,  String prevAdCode)
    {
        this.handler = handler;
        this.spotView = spotView;
        this.prevAdType = prevAdType;      
        this.prevAdCode = prevAdCode;
        this.order = counter.incrementAndGet();
    }
    
    /**
     * Returns the reply's html string, or null when the key is missing or getString throws; fetch
     * treats a null result as no fill.
     */
    private static String parseHtml(JSONObject json)
    {
        String html = null;
        if (json.has("html"))
        {
            try
            {
                html = json.getString("html");
            }
            catch (JSONException e)
            {
                SdkLog.error("Failed to decode html - message:" + e.getMessage());
            }
        }
        return html;
    }
    
    /**
     * Builds at most numAds ads from the reply's ads array in two passes. The first pass keeps an
     * ad only if its install condition holds: conversion action 2 needs the detect-value package
     * to be absent, action 1 needs it installed, and any other action is dropped. Only if that
     * pass keeps nothing does a second pass take the ads flagged as default. Example: with numAds
     * 2 and entries A (action 2, absent), B (action 1, absent), C (action 2, absent), the result
     * is A and C.
     */
    private static List<AdItem> parseAds(JSONObject json, int numAds)
    {
        List<AdItem> ads = new ArrayList<AdItem>();

        if (json.has("ads"))
        {
            try
            {
                // creative_type is read before the array, so a reply that has ads but no
                // creative_type throws, is logged, and returns an empty list; an exception later
                // in either loop returns the ads gathered so far.
                int templateId = json.getInt("creative_type");
                JSONArray jsonAds = json.getJSONArray("ads");
                int i;
                AdItem ad;
                
                for (i = 0; i < jsonAds.length() && ads.size() < numAds; i++)
                {
                    ad = AdItem.fromJson(jsonAds.getJSONObject(i));

                    if (ad != null )
                    {
                        if ( ((ad.getConversionAction() == 2 && !AdSpot.getManager().isPackageInstalled(ad.getDetectValue())) ||
                                (ad.getConversionAction() == 1 && AdSpot.getManager().isPackageInstalled(ad.getDetectValue()))))
                        {
                            SdkLog.debug(AdSpotTypeHandler.class.toString(), ad.getDetectValue() + " can be displayed");
                            
                            // The reply-level creative type is copied onto each ad kept in the
                            // first pass.
                            ad.setCreativeType(templateId);
                            ads.add(ad);
                        }
                    }
                }

                if (ads.size() == 0)
                {                 
                    // The second pass parses each entry again with fromJson rather than reusing
                    // first-pass objects, and it also stops at numAds.
                    for (i = 0; i < jsonAds.length() && ads.size() < numAds; i++)
                    {
                        ad = AdItem.fromJson(jsonAds.getJSONObject(i));
                        
                        if (ad != null && ad.isDefaultAd())
                        {
                            SdkLog.debug(AdSpotTypeHandler.class.toString(), ad.getDetectValue() + " is used as default value");
                            
                            ad.markFillEmpty();
                            ads.add(ad);
                        }
                    }                  
                }
            }
            catch (JSONException e)
            {
                SdkLog.error("Failed to decode ads - message:" + e.getMessage());
            }
        }
        return ads;
    }
    
    /**
     * Runs on the handler's worker thread and blocks on the HTTP call. It ends either by returning
     * right after onAdsReceived, or through the retry-interval and finishShow pair at the bottom.
     */
    protected final void fetch()
    {        
        // A missing or empty list URL skips the request entirely and leaves errorCode at 0 for
        // finishShow.
        String listUrl = handler.config.getString("list");
        
        if (listUrl != null && listUrl.length() > 0)
        {
            // {app_key} and {spot_code} are replaced as plain text, every occurrence, before the
            // string is parsed as a URI.
            listUrl = listUrl.replace("{app_key}", Cyvenor.getApplicationId()).replace("{spot_code}", String.valueOf(this.spotView.getSpotCode()));
                                                                         
            String deviceId = handler.advertisingIdHandler.getAdvertisingId();
            
            String idType = "google_aid";
            // Without an advertising id, the Android ID is sent instead and device_id_type changes
            // to match.
            if (deviceId == null || deviceId.length() == 0)
            {
                Log.e("AnalyticsSDK", "Failed to get Google Advertising Id");
                
                deviceId = Settings.Secure.getString(handler.contentResolver, Settings.Secure.ANDROID_ID);
                idType = "android_id";
            }
                        
            // appendQueryParameter encodes each value. The ads_count sent here is the same count
            // that later caps parseAds.
            Uri.Builder uri = Uri.parse(listUrl).buildUpon().
                appendQueryParameter("device_id", deviceId).
                appendQueryParameter("device_id_type", idType).
                appendQueryParameter("device_model", Build.MODEL).
                appendQueryParameter("os_ver", Build.VERSION.RELEASE).
                appendQueryParameter("os_name", "Android").
                appendQueryParameter("pkg_id", AdSpot.getManager().packageName).
                appendQueryParameter("ads_count", String.valueOf(this.spotView.getAdCount())).
                appendQueryParameter("locale", Locale.getDefault().toString()).
                appendQueryParameter("sdk", CommonUtils.getSdkVersion()).
                appendQueryParameter("limit_ad_tracking", ((handler.advertisingIdHandler.isLimitAdTrackingEnabled()) ? "true" : "false"));
            
            // requestNextAd sets both values from the first ad of the current view, and leaves
            // both null when there is none.
            if (prevAdCode != null && prevAdType != null)
            {
                uri.appendQueryParameter("prev_ad_code", prevAdCode).
                    appendQueryParameter("prev_ad_type", prevAdType);
            }
            listUrl = uri.build().toString();
        }
        // Stays 0 when no request was made or the request failed at the HTTP or status level; it
        // becomes 2 when a valid reply had no html or no usable ads.
        int errorCode = 0;
        
        if (listUrl != null && listUrl.length() > 0)
        {
            String html;
            List<AdItem> ads;
            try
            {                        
                HttpResponse resp = handler.httpClient.request(listUrl, "application/x-www-form-urlencoded");                
                // A reply counts only if the HTTP code is 200, its status string is also "200",
                // and the body parsed as JSON.
                if (resp.httpCode == 200 && resp.status.equals(String.valueOf(200)) && resp.json != null)
                {
                    try
                    {
                        // Settings are applied before the ads are checked, so a new refresh_rate
                        // or a stop takes effect even when the reply has no ad. Example:
                        // refresh_rate 30 makes scheduleRefresh fire every 30000 ms.
                        if (resp.json.has("settings"))
                        {
                          JSONObject settings = resp.json.getJSONObject("settings");
                          if (settings.has("refresh_rate"))
                          {
                            this.spotView.setRefreshInterval(settings.getLong("refresh_rate"));
                          }
                          if (settings.has("stop"))
                          {
                            // Only the value 1 stops the view; the next scheduleRefresh then hides
                            // it instead of starting a timer.
                            if (settings.getInt("stop") == 1)
                            {
                              this.spotView.stop();
                            }
                          }
                        }
                    }
                    catch (JSONException e)
                    {
                        SdkLog.error("Failed to get settings - message:" + e.getMessage());
                    }
                    html = parseHtml(resp.json);
                    ads = parseAds(resp.json, this.spotView.getAdCount());
                    // Both parts are needed, since the ads fill the html's slots; if either is
                    // missing the result is treated as no fill, code 2.
                    if (html != null && !ads.isEmpty())
                    {              
                        this.spotView.onAdsReceived(html, ads);
                        return;
                    }
                    else
                    {
                        errorCode = 2;
                    }
                }
                else
                {
                    SdkLog.error("Failed to get ads - code:" + resp.httpCode + " no retry? " + resp.noRetry);                             
                    SdkLog.error(AdSpotTypeHandler.class.toString(), "Error while getting ads : " + resp.httpCode + " - " + resp.message);
                    
                    // A failure flagged as not retryable stops the view, so finishShow below hides
                    // it instead of scheduling another attempt.
                    if (resp.noRetry)
                    {
                      spotView.stop();
                    }
                }
            }
            catch (StatusException e)
            {
                SdkLog.error("Failed to get ads - message:" + e.getMessage());                
                SdkLog.debug(AdSpotTypeHandler.class.toString(), "Failed to get ad", e);
            }
        }
        
        // The configured retry delay is in seconds, since scheduleRefresh multiplies by 1000. It
        // applies only if no interval was set earlier, for example by refresh_rate above.
        this.spotView.setRefreshIntervalIfUnset(handler.config.getNumber("ads.api.retry"));
        this.spotView.finishShow(errorCode);
    }       
       
    /**
     * Orders by creation number, so the earlier task sorts first; the argument must be an
     * AdFetchTask or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object o)
    {        
        AdFetchTask t = (AdFetchTask) o;
        
        return Long.compare(this.order, t.order);
    }
}
