/*
 * Parses the server's JSON reply to a confirm request into plain fields. The key names are carried
 * by the Offer instead of being fixed here. A field is read only when its key is present and not
 * null, so absent keys leave the defaults of 0 or null. Malformed JSON, or a value of the wrong
 * type, is logged and leaves every field not yet read at its default.
 */
package com.cyvenor.ads.offerwall;

import android.util.Log;

import com.cyvenor.common.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfirmResponse
{
    int points;
    final Offer offer;
    int count;
    long expireTime;
    String status;
    String message;
    
    public ConfirmResponse(final Offer offer, final String data)
    {
        this.offer = offer;
        try
        {
            final JSONObject json = new JSONObject(data);
            if (json.has(this.offer.resultKey) && !json.isNull(this.offer.resultKey))
            {
                this.status = json.getString(this.offer.resultKey);
            }
            
            if (json.has(this.offer.messageKey) && !json.isNull(this.offer.messageKey))
            {
                this.message = json.getString(this.offer.messageKey);
            }
            if (json.has(this.offer.pointKey) && !json.isNull(this.offer.pointKey))
            {
                // getInt also accepts a numeric string such as "10"; any other value throws
                // JSONException and stops parsing at this point.
                this.points = json.getInt(this.offer.pointKey);
            }
            if (json.has(this.offer.currencyKey) && !json.isNull(this.offer.currencyKey))
            {
                this.count = json.getInt(this.offer.currencyKey);
            }
            if (json.has(this.offer.nextCallKey) && !json.isNull(this.offer.nextCallKey))
            {
                this.expireTime = json.getLong(this.offer.nextCallKey);
            }
        }
        catch (final JSONException e)
        {
            SdkLog.logError(Offer.class.toString(), "Failed to decode doConfirm response : " + Log.getStackTraceString(e));
        }
    }
}
