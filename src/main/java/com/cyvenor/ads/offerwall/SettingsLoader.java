/*
 * Caches configuration from the server in static fields: URLs, key/value settings, four check
 * lists, the latest version and whether the advertising ID is the primary ID. Every getter except
 * getMessage and usesGoogleAid first calls fetchSettings. fetchSettings returns at once until the
 * cache expires, then fetches the whole set with one GET. getUrl passes a fetch failure on to its
 * caller, while getSetting and the list getters ignore it and return what was cached before. The
 * maps and lists are filled into temporary collections and replace the live ones only after the
 * whole reply has parsed.
 */
package com.cyvenor.ads.offerwall;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.cyvenor.common.SdkLog;
import com.cyvenor.common.StatusException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsLoader
{
    // サーバーから取得したURL、設定値、チェックリストなどを保存する
    private static Map<String, String> urls = new HashMap<String, String>();
    /**
     * Values are kept as text; getLong and getInt parse them on every read.
     */
    private static Map<String, String> settings = new HashMap<String, String>();
    private static List<String> processes =new ArrayList<String>();
    private static List<String> executables= new ArrayList<String>();
    private static List<String> files = new ArrayList<String>();    
    private static List<String> packageNames = new ArrayList<String>();
    private static String latestVersion = null;

    /**
     * Absolute expiry in milliseconds since the epoch; 0 means nothing is cached or the last fetch
     * failed, and 0 always counts as expired.
     */
    private static long expireTime = 0L;

    /**
     * Holds the server's message from the last reply whose result was not "OK".
     */
    private static String errorMessage = "";

    // UI文言MAP. キーに対して、画面の表示文言が返ります。
    private static Map<String, String> messages = new MessageMap();

    /**
     * Starts false, so until a reply sets primary_uid to "google_aid", ApiRequest also sends the
     * Android ID.
     */
    private static boolean useGoogleAid;

    /**
     * Unlike the other getters, a failed fetch reaches the caller here; after a successful fetch
     * an unknown key returns null.
     */
    protected static String getUrl(final String key) throws StatusException
    {
        fetchSettings();
        return urls.get(key);
    }

    protected static List<String> getProcesses()
    {
    	try
    	{
    		fetchSettings();
    	}
    	catch(StatusException e)
    	{
    		// 取得失敗時は保持している値を返す
    	}
        return processes;
    }
    
    /**
     * Setting 0 makes the next getter fetch again.
     */
    protected static void setExpireTime(final long time)
    {
        expireTime = time;
    }

    /**
     * Appends in array order; the log reads back index i, which matches the added element because
     * each caller passes a fresh, empty list.
     */
    private static void loadList(JSONArray jsonArray, List<String> fileNames) throws JSONException
    {
        for (int i = 0; i < jsonArray.length(); i++)
        {
        	fileNames.add(jsonArray.getString(i));
          SdkLog.logDebug(SettingsLoader.class.toString(), "SettingsLoader" + i + " -> " + fileNames.get(i));
        }
    }

    /**
     * Every value is read with getString, so numbers and booleans are stored as text, e.g. 3000 is
     * stored as "3000".
     */
    private static void loadMap(JSONObject jsonObj, Map<String, String> map) throws JSONException
    {
        final Iterator<?> keys = jsonObj.keys();
        while (keys.hasNext())
        {
            final String key = (String) keys.next();
            map.put(key, jsonObj.getString(key));
            SdkLog.logDebug(SettingsLoader.class.toString(), "SettingsLoader " + key + " -> " + map.get(key));
        }
    }

    /**
     * A failed fetch is ignored, and the cached value or null is returned.
     */
    protected static String getSetting(final String key)
    {
        try
        {
            fetchSettings();
        }
        catch (final StatusException e)
        {
        }

        return settings.get(key);
    }

    protected static List<String> getExecutables()
    {
    	try
    	{
    		fetchSettings();
    	}
    	catch(StatusException e)
    	{
    		// 取得失敗時は保持している値を返す
    	}
    	
        return executables;
    }

    /**
     * A missing key gives null, which parseLong rejects, so missing and malformed values both read
     * as 0, e.g. "1500" gives 1500 and "abc" gives 0.
     */
    protected static long getLong(final String key)
    {
        long value = 0;
        try
        {
            value = Long.parseLong(getSetting(key));
        }
        catch (final NumberFormatException e)
        {
        }
        return value;
    }

    protected static List<String> getFiles()
    {
    	try
    	{
    		fetchSettings();
    	}
    	catch(StatusException e)
    	{
    		// 取得失敗時は保持している値を返す
    	}
    	
        return files;
    }

    /**
     * Same rule as getLong; a value outside the int range also reads as 0.
     */
    protected static int getInt(final String key)
    {
        int value = 0;
        try
        {
            value = Integer.parseInt(getSetting(key));
        }
        catch (final NumberFormatException e)
        {
        }
        return value;
    }

    protected static List<String> getPackageNames()
    {
    	try
    	{
    		fetchSettings();
    	}
    	catch(StatusException e)
    	{
    		// 取得失敗時は保持している値を返す
    	}
    	
        return packageNames;
    }
    
    /**
     * Reads only the built-in MessageMap texts and never fetches; an unknown code returns null.
     * Each lookup is also written to the debug log.
     */
    protected static String getMessage(String code)
    {
    	Log.d("AMO","Here is the message code " + code + " " + messages.get(code));
        return messages.get(code);
    }
    
    protected static boolean usesGoogleAid()
    {
        return useGoogleAid;
    }

    /**
     * The expiry is checked before the class lock is taken, so reads from an unexpired cache never
     * block.
     */
    protected static void fetchSettings() throws StatusException
    {
        if (!isExpired())
        {
            return;
        }
        
        SdkLog.logDebug(SettingsLoader.class.toString(), "Settings has expired");
        
        synchronized (SettingsLoader.class)
        {
            String jsonStr = "";

            try
            {
                // 構成ファイルを要求
                final ApiRequest request = new ApiRequest();

                final List<NameValuePair> params = new ArrayList<NameValuePair>();

                // Only mode, library version code, client ID, package name and locale are sent;
                // the false flag below keeps the common device parameters out.
                params.add(new BasicNameValuePair("mode", String.valueOf(Const.getMode())));
                params.add(new BasicNameValuePair("env", String.valueOf(Const.getLibraryVersionCode())));
                params.add(new BasicNameValuePair("said", Factory.getClientId()));
                params.add(new BasicNameValuePair("media_pck_name", Factory.getPackageName()));
                params.add(new BasicNameValuePair("lcl", Locale.getDefault().toString()));

                jsonStr = request.postWithParams(Const.getSettingsUrl(), params, false);
                SdkLog.logDebug(SettingsLoader.class.toString(), "SettingsLoader Result:" + jsonStr);
            }
            catch (final Exception e)
            {
                // Any failure of the request clears the expiry so the next call retries, and the
                // caller receives a fixed user-facing message.
                setExpireTime(0L);
                SdkLog.logError(SettingsLoader.class.toString(), e.getClass() + " " + e.getMessage());
                throw new StatusException("Failed to retrieve data. Please wait a few moments before retrying.");
            }

            // An empty or null body is not treated as an error; nothing is parsed and the expiry
            // stays in the past, so the next call fetches again.
            if (jsonStr != null && jsonStr.length() > 0)
            {
                try
                {
                    Map<String, String> tmpUrls = new HashMap<String, String>();
                    Map<String, String> tmpSettings = new HashMap<String, String>();
                    List<String> tmpProcess = new ArrayList<String>();
                    List<String> tmpExecutable = new ArrayList<String>();
                    List<String> tmpFile = new ArrayList<String>();
                    List<String> tmpPackage = new ArrayList<String>();

                    // Default lifetime of 60 seconds, used when "expire" is not a number.
                    long expireMilliSec = 60 * 1000;
                    try
                    {
                        final JSONObject json = new JSONObject(jsonStr);
                        // A missing "result" key throws JSONException and is handled below as a
                        // decode failure.
                        if (!json.getString("result").equalsIgnoreCase("OK"))
                        {
                            errorMessage = json.getString("message");
                            throw new StatusException("Can not get setting's list :" + errorMessage);
                        }

                        // "expire" must be present or JSONException follows; it is a duration in
                        // milliseconds added to the current time.
                        final String expire = json.getString("expire");
                        try
                        {
                            expireMilliSec = Long.parseLong(expire);
                        }
                        catch (NumberFormatException e)
                        {
                            SdkLog.logError(SettingsLoader.class.toString(), "SettingsLoader Error when parsing expire key " + Log.getStackTraceString(e));
                        }

                        expireTime = System.currentTimeMillis() + expireMilliSec;
                        // A negative duration would leave the cache already expired, so it is
                        // extended to one minute, e.g. expire "-5" gives now plus 60000.
                        if (isExpired())
                        {
                            SdkLog.logDebug(SettingsLoader.class.toString(), "Extension of expire time");
                            expireTime = System.currentTimeMillis() + 60 * 1000;
                            SdkLog.logDebug(SettingsLoader.class.toString(), "Expire time is extended to " + expireTime);
                        }
                        if (json.has("primary_uid"))
                        {
                            // Any other primary_uid value sets the flag to false, and an absent
                            // key keeps the previous value.
                            useGoogleAid = json.getString("primary_uid").equals("google_aid");
                        }
                        if (json.has("urls"))
                        {
                            loadMap(json.getJSONObject("urls"), tmpUrls);
                        }
                        if (json.has("settings"))
                        {
                            loadMap(json.getJSONObject("settings"), tmpSettings);
                        }

                        // A list missing from the checklist, or a missing checklist, ends up empty
                        // instead of keeping its old entries.
                        if (json.has("checklist"))
                        {
                            JSONObject checklist = json.getJSONObject("checklist");

                            if (checklist.has("processes"))
                            {
                                loadList(checklist.getJSONArray("processes"), tmpProcess);
                            }
                            if (checklist.has("executables"))
                            {
                                loadList(checklist.getJSONArray("executables"), tmpExecutable);
                            }
                            if (checklist.has("files"))
                            {
                                loadList(checklist.getJSONArray("files"), tmpFile);
                            }
                            if (checklist.has("package_names"))
                            {
                                loadList(checklist.getJSONArray("package_names"), tmpPackage);
                            }
                        }

                        if (json.has("latest_version"))
                        {
                            latestVersion = json.getString("latest_version");
                        }

                        // 最後に各メンバーにコピー
                        urls = tmpUrls;
                        settings = tmpSettings;
                        processes = tmpProcess;
                        executables = tmpExecutable;
                        files = tmpFile;
                        packageNames = tmpPackage;
                    }
                    catch (final JSONException e)
                    {
                        SdkLog.logError(SettingsLoader.class.toString(), "SettingsLoader Can not decode setting's list");
                        // Decode failures become StatusException so that the outer handler clears
                        // the expiry, which may already have been set above.
                        throw new StatusException("Can not decode setting's list");
                    }
                }
                catch (StatusException se)
                {
                    // Also reached for a result other than "OK"; the collections stay as they were
                    // and the exception is rethrown.
                    setExpireTime(0L);
                    SdkLog.logError(SettingsLoader.class.toString(), se.getClass() + " " + se.getMessage());
                    throw se;
                }
            }
        }

        // Runs after every fetch that did not throw, including one with an empty body, but not
        // when the cache was still valid.
        Factory.checkRunningProcesses();
    }

    private static boolean isExpired()
    {
        // For example, expireTime 1000 with the clock at 1001 is expired, while an expireTime
        // equal to the current time is still valid.
        return expireTime == 0L || expireTime < System.currentTimeMillis();
    }
}
