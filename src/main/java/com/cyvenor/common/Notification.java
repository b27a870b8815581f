package com.cyvenor.common;

import java.util.List;

import org.json.JSONObject;

/**
 * A generic interface to all Notifications.
 * Implementations must provide toJSON and loadFromJSON so that
 * pending notifications can be saved to and restored from preferences.
 */
public interface Notification {

    public long getTimestamp();
    public String getName();
    public String getBody();
    public String getUrl();
    public JSONObject toJSON();
    public long getValiditySeconds();
    public boolean isFailed();
    public void setNoRetry(boolean noRetry);
    /**
     * Readiness may depend on other pending notifications. The queue keeps sending while this
     * returns true.
     */
    public boolean isReady(List<Notification> allPending);
    public void loadFromJSON(JSONObject json);
    
}
