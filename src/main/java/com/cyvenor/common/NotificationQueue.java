/*
 * Stores pending notifications as one JSON array string in SharedPreferences and posts them over
 * HTTP. add appends to and saves the list, then starts a NotificationWorker on this queue unless
 * one is alive; resume starts one only when stored entries exist. sendPending drops expired
 * entries, posts ready ones and saves back only the failures. stateLock guards list edits and
 * worker start; prefsLock guards each read and write of the stored string.
 */
package com.cyvenor.common;

import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationQueue {

    private SharedPreferences prefs = null;
    private String prefsKey = null;

    private Thread worker = null;
    Object stateLock = new Object();
    private Object prefsLock = new Object();
    
    /**
     * Each stored JSON object is offered to every class here through its static
     * buildFromJSON(JSONObject) method.
     */
    private List<Class<?>> notificationTypes = null;
    private HttpClient httpClient = null;

    long sleepMillis;

	public NotificationQueue(List<Class<?>> notificationTypes, SharedPreferences prefs, String prefsKey, long sleepMillis) {
		this.notificationTypes = notificationTypes;
		this.httpClient = new HttpClient();
		this.prefs = prefs;
		this.prefsKey = prefsKey;
		this.sleepMillis = sleepMillis;
	}

    /**
     * Any reflection failure or exception thrown by buildFromJSON is logged and yields null, so
     * load skips that type for that object.
     */
    private static Notification instantiate(Class<?> type, JSONObject json) {
    	Notification n = null;
    	try {
			Method m = type.getMethod("buildFromJSON", JSONObject.class);
			m.setAccessible(true);
			n = (Notification)m.invoke(null, json);
		} catch (Exception e) {
			SdkLog.log(NotificationQueue.class.toString(), "Error when instantiate from JSON", e);
		}
    	return n;
    }
    
    private void save(List<Notification> notifications) {
    	synchronized (prefsLock) {
			JSONArray jsons = new JSONArray();
			if (notifications != null) {
				for (Notification a: notifications) {
					jsons.put(a.toJSON());
				}
			}
			SharedPreferences.Editor e = prefs.edit();
			e.putString(prefsKey, jsons.toString());
			e.commit();
		}
    }
    
    final boolean hasPending() {
    	synchronized (stateLock) {
    		return !load().isEmpty();
    	}
    }

    /**
     * Returns true only on success; otherwise it records on the notification whether a retry is
     * pointless. A StatusException from the client counts as a failure that may be retried.
     */
    final boolean sendNotification(Notification notification) {
    	boolean done = false;
    	final String b = notification.getBody();
    	try {
	    	HttpClient.HttpResponse r = httpClient.request(notification.getUrl(), b, "application/json", "POST");
	    	// Success needs HTTP 200 and a status of "200". The response JSON is loaded back
	    	// into the notification, which may change isReady.
	    	if (r.httpCode == 200 && r.status.equals(String.valueOf(200))) {
	    		done = true;
	        	notification.loadFromJSON(r.json);
	    	} else {
	    		SdkLog.warn(NotificationQueue.class.toString(), "Notification failed - no retry ? " + r.noRetry);
	    		notification.setNoRetry(r.noRetry);
	    	}
    	} catch (StatusException he) {
        	notification.setNoRetry(false);
    		SdkLog.log(NotificationQueue.class.toString(), "Notification failed", he);
    	}
    	return done;
    }
    
    private void startWorker() {
    	if (worker == null || !worker.isAlive()) {
        	worker = new NotificationWorker(this);
        	worker.start();
    	}
    }

    // Sends every stored notification that is still valid and keeps only the failed ones.
    static void sendPending(NotificationQueue queue) {
    	List<Notification> pending = queue.load();
    	List<Notification> failed = new ArrayList<Notification>();
    	if (pending != null && !pending.isEmpty()) {
    		SdkLog.log(NotificationQueue.class.toString(), "********* There are " + pending.size() + " notifications to send *********");
    		for (Notification notification : pending) {
    			SdkLog.log(NotificationQueue.class.toString(), "---> Try to notify : " + notification.getName());
    			long validity = notification.getValiditySeconds();
    			boolean expired = false;
    			if (validity > 0L) {
    				long now = System.currentTimeMillis() / 1000L;
    				long timestamp = notification.getTimestamp();
    				// The timestamp is compared as epoch seconds: with validity 3600, timestamp
    				// 1000 and now 4700, 3600 - 3700 = -100, so the entry is expired and dropped
    				// without being saved. A validity of zero or less never expires.
    				if (validity - (now - timestamp) <= 0L) {
    					SdkLog.log(NotificationQueue.class.toString(), "This notification " + notification.getName() + " is too old");
    					expired = true;
    				}
    			}
    			if (!expired) {
    				// Sends repeatedly while the notification stays ready and each send succeeds;
    				// a successful reply may change isReady through loadFromJSON, and a failed
    				// send ends the loop.
    				for (boolean sent = true; sent && notification.isReady(pending); sent = queue.sendNotification(notification)) {
    				}
    				if (notification.isFailed()) {
    					failed.add(notification);
    					SdkLog.log(NotificationQueue.class.toString(), "-x- Notification failed : " + notification.getName());
    					continue;
    				}
    				SdkLog.log(NotificationQueue.class.toString(), "-o- Notification succeed : " + notification.getName());
    			}
    		}
    		// The stored list is replaced with only the failed entries, which removes sent and
    		// expired ones; nothing is saved when the stored list is empty.
    		queue.save(failed);
    	}
    }
    
    final List<Notification> load() {
    	synchronized (prefsLock) {
	    	final List<Notification> list = new ArrayList<Notification>();
	    	String jsonStr = prefs.getString(prefsKey, "");
	    	if (jsonStr.length() > 0) {
	        	try {
	        		JSONArray jsons = new JSONArray(jsonStr);
					for (int i = 0; i < jsons.length(); i++) {
						// One JSON object yields an entry for each type that builds it; on a JSON
						// error the entries decoded so far are returned, and an empty stored
						// string gives an empty list.
						for (Class<?> type: notificationTypes) {
							Notification b = instantiate(type, jsons.getJSONObject(i));
							if (b != null) {
								list.add(b);
							}
						}
					}
				} catch (JSONException e) {
					SdkLog.log(NotificationQueue.class.toString(), "Failed to decode stored JSON Object", e);
				}
	    	}
	    	return list;
    	}
    }

    public final synchronized void resume() {
        synchronized (stateLock) {
        	if ((worker == null || !worker.isAlive()) && hasPending()) {
				startWorker();
            }
        }
    }

    public final void add(Notification notification) {
        synchronized (stateLock) {
        	List<Notification> list = load();
        	SdkLog.log(NotificationQueue.class.toString(), "Add this notification to the list " + notification.getName());
			list.add(notification);
			save(list);
			startWorker();
        }
    }
}
