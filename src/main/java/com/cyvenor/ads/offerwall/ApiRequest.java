/*
 * Builds form-encoded requests to the SDK's servers and returns only the response body. postForm
 * sends the pairs as a POST body, while postWithParams sends them as a GET query string built by
 * buildUrl. Either path can first call addCommonParams, which appends device, locale, identifier
 * and timestamp parameters to the caller's list in place. Each name and value is percent-encoded
 * by urlEncode, and every request from one instance goes through its single HttpClient.
 */
package com.cyvenor.ads.offerwall;

import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import com.cyvenor.common.HttpClient;
import com.cyvenor.common.SdkLog;
import com.cyvenor.common.StatusException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiRequest
{
    private final HttpClient httpClient = new HttpClient();
    
    protected ApiRequest()
    {
    }

    /**
     * URLEncoder produces "+" for a space, as form encoding does, and the replace turns it into
     * "%20", so "a b" becomes "a%20b" in both bodies and URLs. String.valueOf turns a null into
     * the text "null" instead of throwing.
     */
    private static String urlEncode(final String value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        }
        catch (final UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this branch is not expected to run;
            // wrapping the exception keeps the checked exception out of callers.
            throw new RuntimeException(e);
        }
    }

    private static void addListParam(List<NameValuePair> params, String parameterName)
    {
        // The list is looked up under the same key that is used as the parameter name; nothing is
        // added when the list is missing or empty.
        List<String> invalidList = Factory.getInvalidsMap().get(parameterName);

        if (invalidList != null && invalidList.isEmpty() == false)
        {
            // The entries are joined with commas into one value, e.g. ["a","b"] is sent as
            // invalids_1=a,b.
            String param = TextUtils.join(",", invalidList);
            params.add(new BasicNameValuePair(parameterName, param));
        }
    }

    /**
     * Returns eight fields, each followed by ";": release, incremental, SDK level, brand, device,
     * model, product and fingerprint. A null field still writes its ";", so every field keeps its
     * position. The release is appended straight after "Android", e.g. release "9" with SDK 28
     * starts "Android9;<incremental>;28;".
     */
    protected String getDeviceInfo()
    {
        final StringBuffer buf = new StringBuffer("Android");

        if (Build.VERSION.RELEASE == null)
        {
            buf.append(";"); // android version
        }
        else
        {
            buf.append(Build.VERSION.RELEASE).append(";"); // android version
        }

        if (Build.VERSION.INCREMENTAL == null)
        {
            buf.append(";"); // os version
        }
        else
        {
            buf.append(Build.VERSION.INCREMENTAL).append(";"); // os version
        }

        buf.append(Build.VERSION.SDK_INT).append(";"); // sdk version

        if (Build.BRAND == null)
        {
            buf.append(";"); // vendor
        }
        else
        {
            buf.append(Build.BRAND).append(";"); // vendor
        }

        if (Build.DEVICE == null)
        {
            buf.append(";"); // device
        }
        else
        {
            buf.append(Build.DEVICE).append(";"); // device
        }

        if (Build.MODEL == null)
        {
            buf.append(";"); // model
        }
        else
        {
            buf.append(Build.MODEL).append(";"); // model
        }

        if (Build.PRODUCT == null)
        {
            buf.append(";"); // product
        }
        else
        {
            buf.append(Build.PRODUCT).append(";"); // product
        }

        if (Build.FINGERPRINT == null)
        {
            buf.append(";"); // fingerprint
        }
        else
        {
            buf.append(Build.FINGERPRINT).append(";"); // fingerprint
        }

        return buf.toString();
    }

    /**
     * With addCommonParams true, the common pairs are added to the caller's list, so passing the
     * same list to a second call sends them twice.
     */
    protected String postForm(final String url, final List<NameValuePair> params, final boolean addCommonParams) throws StatusException
    {
        if (addCommonParams)
        {
            addCommonParams(params);
        }

        final StringBuilder body = new StringBuilder();
        for (final NameValuePair param : params)
        {
            // The separator goes before every pair except the first, giving "a=1&b=2".
            if (body.length() != 0)
            {
                body.append("&");
            }

            body.append(urlEncode(param.getName()));
            body.append("=");
            body.append(urlEncode(param.getValue()));
        }

        final String str = body.toString();
        if (str.length() > 0)
        {
            SdkLog.logDebug(ApiRequest.class.toString(), str);
        }
        SdkLog.logDebug(ApiRequest.class.toString(), "postUrl=" + url);

        // Only the body of the HTTP response is returned; HttpClient decides when a
        // StatusException is thrown.
        return httpClient.post(url, str, "application/x-www-form-urlencoded").body;
    }

    protected void addCommonParams(final List<NameValuePair> params)
    {
        // getDeviceInfo runs twice per call, once for this log line and once for the "os"
        // parameter.
        SdkLog.logDebug(ApiRequest.class.toString(), this.getDeviceInfo());

        params.add(new BasicNameValuePair("env", String.valueOf(Const.getLibraryVersionCode())));
        params.add(new BasicNameValuePair("said", Factory.getClientId()));
        params.add(new BasicNameValuePair("lcl", Locale.getDefault().toString()));
        
        // The Android ID is sent as "mid" only when there is no advertising ID or the server
        // settings did not choose it as the primary ID; it is loaded the first time it is needed.
        // google_aid is added in every case.
        if (Factory.getGoogleAdvertisingId()==null || Factory.getGoogleAdvertisingId().length()==0 || SettingsLoader.usesGoogleAid() == false)
        {
            if (Factory.getAndroidId() == null || Factory.getAndroidId().length() == 0)
            {
                Factory.loadAndroidId();
            }
            
            params.add(new BasicNameValuePair("mid", Factory.getAndroidId()));
        }
        params.add(new BasicNameValuePair("google_aid", Factory.getGoogleAdvertisingId()));
        // Limit-ad-tracking is sent as "1" when set and "0" otherwise.
        params.add(new BasicNameValuePair("google_ad_tracking", Factory.isLimitAdTracking() ? String.valueOf(1) : String.valueOf(0)));
        params.add(new BasicNameValuePair("net_op", Factory.getOperatorCode()));
        params.add(new BasicNameValuePair("net_op_name", Factory.getOperatorName()));
        params.add(new BasicNameValuePair("sim_op", Factory.getSimOperator()));
        params.add(new BasicNameValuePair("sim_op_name", Factory.getSimOperatorName()));
        params.add(new BasicNameValuePair("media_pck_name", Factory.getPackageName()));
        params.add(new BasicNameValuePair("os", this.getDeviceInfo()));
        params.add(new BasicNameValuePair("sdkv", "3.0.2"));
        // Unix time in whole seconds; integer division drops the milliseconds, e.g. 12345678 ms is
        // sent as 12345.
        params.add(new BasicNameValuePair("t", String.valueOf(System.currentTimeMillis() / 1000)));

        // The test flag is added only in test mode.
        if (Const.SDK_MODE_TEST == Const.getMode())
        {
            params.add(new BasicNameValuePair("cyvenorTestMode", String.valueOf(1)));
        }
        
        // Each of the four lists becomes a parameter only when it has entries.
        addListParam(params, "invalids_1");
        addListParam(params, "invalids_2");
        addListParam(params, "invalids_3");
        addListParam(params, "invalids_4");

        // The country code is left out when Const.getConfigCode returns null.
        String countryCode = Const.getConfigCode();
        if (countryCode != null)
        {
            params.add(new BasicNameValuePair("countryCode", countryCode));
        }
    }

    /**
     * Sends an HTTP GET; every parameter travels in the URL from buildUrl and no body is sent.
     */
    protected String postWithParams(final String postUrl, final List<NameValuePair> params, final boolean addCommonParams) throws StatusException
    {
        final String url = this.buildUrl(postUrl, params, addCommonParams);
        return httpClient.get(url, "application/x-www-form-urlencoded").body;
    }

    /**
     * Produces base?name=value&..., e.g. base "B" with pairs a=1 and b="c d" gives
     * "B?a=1&b=c%20d". With a null or empty list and no common parameters, the base URL is
     * returned unchanged.
     */
    protected String buildUrl(final String baseUrl, final List<NameValuePair> params, final boolean addCommonParams)
    {
        if (addCommonParams)
        {
            this.addCommonParams(params);
        }

        final StringBuffer buf = new StringBuffer(baseUrl);
        if (params != null && params.size() > 0)
        {
            buf.append("?");

            boolean first = true;
            for (final NameValuePair param : params)
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    buf.append("&");
                }
                buf.append(urlEncode(param.getName()));
                buf.append("=");
                buf.append(urlEncode(param.getValue()));
            }
        }

        return buf.toString();
    }

}
