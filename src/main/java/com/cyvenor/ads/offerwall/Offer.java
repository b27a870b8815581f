/*
 * Holds the state of one offer and moves it through a numeric status machine. doNotify takes an
 * offer from 11 or 12 to 21 or 22. doConfirm moves 21 or 22 to 31, doRetrieve moves 31 or 32 to
 * 101, and an offer can also land in error status 201 or 202, after which finalizeOnError can tell
 * the receiver. The do* methods post form requests and set retryEnabled and waitTime, which
 * checkStatus and isSendOfferStatus then read to schedule the next attempt. toJson and
 * loadFromJson persist the offer between runs. All instances share a list of notified package
 * names in SharedPreferences, guarded by a static lock.
 */
package com.cyvenor.ads.offerwall;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvenor.common.SdkLog;
import com.cyvenor.common.StatusException;

/**
 * オファー情報およびAPIコール処理
 */
public class Offer implements Comparable<Offer> {

    /**
     * Status codes group by stage: 1x waits for install notification, 2x waits for confirmation
     * (on device, or by the advertiser when sdkFlag is non-zero), 3x waits for the receiver
     * callback, 101 means every stage finished, and 2xx are terminal install conflicts.
     */
    public static final int STATUS_BEFORE_INSTALLING       	= 11;
    public static final int STATUS_BEFORE_INSTALLING_RETRY 	= 12;
    public static final int STATUS_BEFORE_CONFIRMATION_ON_DEVICE           	    = 21;
    public static final int STATUS_BEFORE_APROVAL_BY_ADVERTISER 		        = 22;
    public static final int STATUS_BEFORE_RETRIEVE         	= 31;
    public static final int STATUS_BEFORE_RETRIEVE_WITH_EXCEPTION = 32;
    public static final int STATUS_ALL_PASSED              	= 101;
    public static final int STATUS_ERROR_INSTALLED_BY_ANOTHER_APP = 201;
    public static final int STATUS_ERROR_INSTALLED_DUPLICATED     = 202;

    /**
     * Server result codes, compared case-insensitively against trimmed response text: the first
     * only in doConfirm, the second only in doNotify, the third in both.
     */
    public static final String STATUS_CODE_ERROR_INSTALLED_BY_ANOTHER_APP_CONFIRM = "e011-01-005";
	public static final String STATUS_CODE_ERROR_INSTALLED_BY_ANOTHER_APP_NOTIFY = "e012-01-007";
	public static final String STATUS_CODE_INSTALLED_IN_THIS_MEDIA              = "e012-01-006";

    /**
     * Prefix on every log line this class writes, so notify-flow output can be filtered together.
     */
    protected static final String notifyTag = "_Notify";

    // 通知済みパッケージ一覧の排他用
    private static Object lock = new Object();

    public static final int NOCHANGE_STATUS_WAIT_COUNT = 3;

    // Notify待機時間（分）
    public static final long NOCHANGE_STATUS_WAIT_MINITUS = 2;

    // 待機そ時間をバックオフ計算
    private static long backoffMinutes(int retryCount) {
    	// Clamping caps the backoff at 64 minutes; any count above 6 waits the same as 6.
    	if (retryCount>6) retryCount=6;
    	
    	long wait = NOCHANGE_STATUS_WAIT_MINITUS;
    	// Doubles the 2-minute base retryCount-1 times: count 1 gives 2, 2 gives 4, 3 gives 8, 6
    	// or more gives 64; zero or negative counts skip the loop and give 2.
    	for (int i=0;i<retryCount-1;i++) {
    		wait = wait*2;
    	}
    	return wait;
    }

    // API response key
    String resultKey     = "result";
    String pointKey      = "point";
    String currencyKey   = "ucur";
    String messageKey    = "message";
    String nextCallKey   = "next_call";

    private String appId;
    private String campaignId;                         /** キャンペーンID */
    private String appName;                            /** 名称 */
    private String packageName;                        /** パッケージ */
    private int    sdkFlag                   = -1;     /** SDKフラグ */
    private String endUserId                 = null;   /** ユーザ識別子 */
    private String scenario                  = null;   /** 広告箇所 */
    private long   createTime;                         /** 生成(発行)日時 */
    private long   installConfirmationTime   = 0;      /** インストール確認日時 */
    private int    rewardForMedia            = 0;      /** メディア報酬 */
    int            rewardForUser             = 0;      /** ユーザ報酬 */
    private boolean useReceiver;
    private String  data;
    private boolean alreadyInstalled         = false;
    /**
     * Current stage, one of the STATUS_* ints; the do* methods each refuse to run unless it holds
     * the values they expect.
     */
    int             status                   = Offer.STATUS_BEFORE_INSTALLING;
    /**
     * The initializer runs for both constructors, but the JSON constructor then overwrites it,
     * falling back to an empty string, which isTapOnThisApp treats as a match for any client.
     */
    private String  sourceAppId              = Factory.getClientId(); /** インストールしたクライアントのメディアID */
    private int     orderNumber              = 0;      /** インストールした順番 */
    private String  lastResponse             = "";     /** 最後のレスポンス */
    private int     noChangeStatusCount      = 0;      /** リトライ回数 */
    /**
     * Epoch milliseconds before which isSendOfferStatus reports false; 0 means the offer is due at
     * once.
     */
    private long    waitTime;
    /**
     * Set false by the do* methods when a request or wait fails; checkStatus then extends waitTime
     * instead of clearing the retry count.
     */
    boolean         retryEnabled = true;
    /**
     * Cleared before the retrieve task is posted and read after the wait, so only a success
     * recorded during that run counts.
     */
    boolean         callbackSucceeded = false;         /** コールバックの成功フラグ */
    boolean         finalizeSucceeded = false;

    /**
     * コンストラクタ
     * 
     * @param appName
     * @param appId
     * @param campaignId
     * @param packageName
     * @param sdkFlag
     * @param useReceiver
     * @param data
     * @param endUserId
     * @param scenario
     */
    protected Offer(String appName, String appId, String campaignId, String packageName, int sdkFlag, boolean useReceiver, String data, String endUserId, String scenario) {
        this.appName         = appName;
        this.appId           = appId;
        this.campaignId      = campaignId;
        this.packageName     = packageName;
        this.sdkFlag         = sdkFlag;
        this.useReceiver     = useReceiver;
        this.data            = data;
        this.endUserId       = endUserId;
        this.rewardForUser   = 0;
        this.scenario        = scenario;
        this.status          = Offer.STATUS_BEFORE_INSTALLING;
        this.createTime      = System.currentTimeMillis();
        // Marks an offer whose package was already in the notified list when it was built;
        // buildParams then adds already_installed=1 to every request.
        this.alreadyInstalled = isNotified(packageName);
    }

    /**
     * parse json to offer
     * 
     * @param json
     * @throws JSONException
     */
    protected Offer(JSONObject json) throws JSONException {
        // Field initializers run before this, so any field that loadFromJson does not assign keeps
        // its declared default.
        loadFromJson(json);
    }

    /**
     * ステータスを出力
     * 
     * @param tag
     * @param message
     */
    final void logEvent(String tag, String message) {
        // Produces "Offer.<tag>" followed by the offer's identifying fields and the message, all
        // in one line behind the notify prefix.
        StringBuffer log = new StringBuffer("Offer.").append(tag);
        StringBuffer detail = new StringBuffer("app=[").append(appId).append(":")
                    .append(appName)
                    .append("],campaign=[")
                    .append(campaignId)
                    .append("],cuid=[")
                    .append(endUserId)
                    .append("],rewardUser=[")
                    .append(rewardForUser)
                    .append("],scenario=[")
                    .append(scenario)
                    .append("] status=[")
                    .append(status)
                    .append("] package=[")
                    .append(packageName)
                    .append("] ")
                    .append(message);
        SdkLog.log(Offer.class.toString(), notifyTag + log.toString() + detail.toString());
    }

    /** インストール状態 */
    protected void resetStatus() {
        // Puts the offer back to the first stage so doNotify will accept it again; no other field
        // is touched.
        this.status = Offer.STATUS_BEFORE_INSTALLING;
    }

    /**
     * accessor
     * 
     * @param sdkFlag
     */
    protected void setSdkFlag(int sdkFlag) {
        this.sdkFlag = sdkFlag;
    }

    /**
     * accessor
     * 
     * @param appId
     */
    protected void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Exceptionやエラーが発生した場合の通知
     * 
     * @param tag
     * @param message
     */
    protected void reportError(String tag, String message) {
        // Logs locally first, so the details are kept even if the network report below fails.
        logEvent(tag, new StringBuffer("last_status=[")
                .append(status)
                .append("] last_response=[")
                .append(lastResponse)
                .append("] tag=[")
                .append(tag)
                .append("] message=[")
                .append(message)
                .append("]")
                .toString());
        // Adds the status, last response, tag and message to the usual offer parameters; every
        // exception is swallowed, so reporting never throws to the caller.
        try {
            String url = SettingsLoader.getUrl("report_error");
            List<NameValuePair> params = buildParams();
            params.add(new BasicNameValuePair("last_status", String.valueOf(status)));
            params.add(new BasicNameValuePair("last_response", String.valueOf(lastResponse)));
            params.add(new BasicNameValuePair("tag", String.valueOf(tag)));
            params.add(new BasicNameValuePair("message", String.valueOf(message)));
            new ApiRequest().postForm(url, params, true);
        }
        catch (RuntimeException e) {
        }
        catch (Exception e) {
        }
    }

    /**
     * parse json to offer
     * 
     * @param json
     * @throws JSONException
     */
    protected void loadFromJson(JSONObject json)  throws JSONException {
        // appId, packageName, scenario and createTime have no fallback, so a JSONException for any
        // of them propagates out of the constructor.
        this.appId                  = json.getString("appId");
        try {
        	this.campaignId         = json.getString("campaign");
        } catch (Exception ignore) { campaignId = ""; }
        this.packageName            = json.getString("packageName");
        this.scenario               = json.getString("scenario");
        this.createTime             = json.getLong("createTime");
        try {
        this.noChangeStatusCount = json.getInt("noChangeStatusCount");
        } catch (Exception ignore) { this.noChangeStatusCount = 0; }
        try {
            this.waitTime           = json.getLong("waitTime");
        } catch (Exception ignore) { this.waitTime = 0; }
        try {
            this.appName            = json.getString("appName");
        } catch (Exception ignore) { appName = ""; }
        try {
            // When endUserId is absent the field is left alone, which is null for an offer built
            // from JSON.
            this.endUserId          = json.getString("endUserId");
        } catch (Exception ignore) { }

        try {
        	// Falls back to the currencyAmount key; if both keys are missing, the JSONException
        	// from the fallback escapes the catch block and aborts the load.
        	this.rewardForUser          = json.getInt("rewardEndUser");
        } catch (Exception ignore) { this.rewardForUser  = json.getInt("currencyAmount"); }
        try {
            this.orderNumber        = json.getInt("orderNumber");
        } catch (Exception ignore) { this.orderNumber = 0; }
        try {
            this.sdkFlag           = json.getInt("sdkFlag");
        } catch (Exception ignore) { this.sdkFlag = 0; }
        try {
            this.useReceiver       = json.getBoolean("useReceiver");
        } catch (Exception ignore) { this.useReceiver = false; }
        try {
            this.data              = json.getString("data");
        } catch (Exception ignore) { this.data = ""; }
        try {
            this.installConfirmationTime = json.getLong("installConfirmationTime");
        } catch (Exception ignore) { this.installConfirmationTime = 0; }
        try {
            // A missing sourceAppId becomes an empty string, which lets isTapOnThisApp accept the
            // offer on any client.
            this.sourceAppId = json.getString("sourceAppId");
        } catch (Exception ignore) { this.sourceAppId = ""; }
        try {
            // The stored status comes from the key "offerStatus", the same key toJson writes; a
            // missing key restarts the offer at the first stage.
            this.status = json.getInt("offerStatus");
        } catch (Exception ignore) { this.status = STATUS_BEFORE_INSTALLING; }
        try {
            this.lastResponse = json.getString("lastResponse");
        } catch (Exception ignore) { this.lastResponse = ""; }
        try {
            this.rewardForMedia = json.getInt("rewardDeveloper");
        } catch (Exception ignore) {
            this.rewardForMedia = 0;
        }
        try {
            this.alreadyInstalled = json.getBoolean("alreadyInstalled");
        } catch (Exception ignore) {
            this.alreadyInstalled = false;
        }
    }

    /**
     * accessor
     * 
     * @return
     */
    protected String getSourceAppId() {
    	return sourceAppId;
    }

    /**
     * accessor
     * 
     * @param rewardForMedia
     */
    protected void setRewardForMedia(int rewardForMedia) {
        this.rewardForMedia = rewardForMedia;
    }

    /**
     * accessor
     * 
     * @param campaignId
     */
    protected void setCampaignId(String campaignId) {
    	this.campaignId = campaignId;
    }

    /**
     * accessor
     * 
     * @return
     */
    protected long getCreateTime() {
        return this.createTime;
    }

    /**
     * accessor
     * 
     * @param rewardForUser
     */
    protected void setRewardForUser(int rewardForUser) {
        this.rewardForUser = rewardForUser;
    }

    /**
     * 
     * @param sourceAppId
     */
    protected void setSourceAppId(String sourceAppId) {
       this.sourceAppId = sourceAppId;
    }

    /**
     * checkStatus
     */
    public void checkStatus() {
        // Called after an attempt to schedule the next one from retryEnabled: a clean attempt
        // resets the count and leaves waitTime unchanged.
        SdkLog.log(Offer.class.toString(), notifyTag + " Retry count: " + appName + ":" + noChangeStatusCount);
        if (this.retryEnabled == true) {
            this.noChangeStatusCount = 0;
        } else {
            // After a failure the count grows and waitTime moves forward; for example, a first
            // failure gives count 1, backoff 2 minutes, and waitTime now + 120000 ms, and a third
            // consecutive failure waits 8 minutes.
            this.noChangeStatusCount++;
            this.waitTime = System.currentTimeMillis() + (60 * 1000L) * backoffMinutes(noChangeStatusCount);
            SdkLog.log(Offer.class.toString(), notifyTag + " Extended time: " + backoffMinutes(noChangeStatusCount)  + " minutes");
        }
    }

    /**
     * comparator
     */
    @Override
    public int compareTo(Offer offer) {
        // Sorts offers by ascending orderNumber, so a sorted list is processed in install order.
        return this.getOrderNumber() - offer.getOrderNumber();
    }

    /**
     * serialize to json
     * 
     * @return
     * @throws JSONException
     */
    protected JSONObject toJson() throws JSONException {
        // Keys mirror those read by loadFromJson (status under "offerStatus", user reward under
        // "rewardEndUser"), so an offer survives a save and reload with its stage and retry state.
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        json.put("campaign", campaignId);
        json.put("appName", appName);
        json.put("packageName", packageName);
        json.put("endUserId", endUserId);
        json.put("scenario", scenario);
        json.put("createTime", createTime);
        json.put("waitTime", waitTime);
        json.put("rewardEndUser", rewardForUser);
        json.put("orderNumber", orderNumber);
        json.put("sdkFlag", sdkFlag);
        json.put("useReceiver", useReceiver);
        json.put("data", data);
        json.put("installConfirmationTime", installConfirmationTime);
        json.put("sourceAppId", sourceAppId);
        json.put("offerStatus", status);
        json.put("noChangeStatusCount", noChangeStatusCount);
        json.put("lastResponse", lastResponse);
        json.put("rewardDeveloper", rewardForMedia);
        json.put("alreadyInstalled", alreadyInstalled);
        return json;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getCampaignId() {
        return campaignId;
    }


    /**
     * accessor
     * 
     * @return
     */
    public String getErrorCode() {
    	// Returns the last server response text, which the error branches keep and the success
    	// branches clear or set to the server message.
    	return lastResponse;
    }

    /**
     * accessor
     * 
     * @return
     */
    public String getPackageName() {
        return packageName;
    }


    /**
     * accessor
     * 
     * @return
     */
    public int getRewardForMedia() {
        return rewardForMedia;
    }

    /**
     * accessor
     * 
     * @return
     */
    public int getRewardForUser() {
        return rewardForUser;
    }

    /**
     * accessor
     * 
     * @param scenario
     */
    protected void setScenario(String scenario) {
        this.scenario = scenario;
    }

    /**
     * accessor
     * 
     * @return
     */
    public String getScenario() {
        return scenario;
    }

    /**
     * accessor
     * 
     * @return
     */
    public int getStatus() {
        return status;
    }

    /**
     * インストールの事前通知
     * 
     * @return
     */
    protected boolean doNotify() throws StatusException {

        // The result tells the caller whether to move on to the next stage now; false means stay
        // in this stage or stop.
        boolean nextCall = false;

        // このアプリ用のオファーか確認
    	if (!isTapOnThisApp()) return nextCall;

        // content: notify or notify retry
        if (Offer.STATUS_BEFORE_INSTALLING != status && Offer.STATUS_BEFORE_INSTALLING_RETRY != status) {
            // Any other stage means this step already ran; returning true lets the caller go
            // straight on to the next step.
            logEvent("doNotify", "Return false with invalid process call. retry later.");
            nextCall = true;
            return nextCall;
        }

        // インストールされているか確認
        if (!Factory.isAppInstalled(packageName)) {
            // No request is made until the package is present; the status stays unchanged, so a
            // later run tries again.
            logEvent("doNotify", "Return false with this package is not installed.");
            return nextCall;
        }

        // 初回のみリクエストされたタイミングをセットする
        if (0 == installConfirmationTime) {
            // Recorded once and persisted, so repeated notify attempts keep the time the install
            // was first seen.
            installConfirmationTime = System.currentTimeMillis();
        }

        // sdkFlagが1(advertiser側の承認待ちがある)場合、承認待ちへ遷移し、apiはコールしない。
        if(sdkFlag == 1){
        	// With sdkFlag 1 no install report is sent and the package is not saved here;
        	// doConfirm saves it once the reward request succeeds.
        	SdkLog.log(Offer.class.toString(), "Offer App is now installed and sdkFlag = 1 so we wait for advertiser approval");
            this.status = Offer.STATUS_BEFORE_APROVAL_BY_ADVERTISER;
            this.lastResponse = "";
            nextCall = true;
            return nextCall;
        } else {

            // The package goes into the shared notified list before the request, so it stays there
            // even if the report fails, and later offers for it are built with alreadyInstalled
            // set.
            saveNotified(packageName);
            // Assumes success; the exception branches below clear this for checkStatus.
            this.retryEnabled = true;

            // report install
            ApiRequest request = new ApiRequest();
            List<NameValuePair> params = buildParams();
            try {
                String url = SettingsLoader.getUrl("report_install");
                // A null response is treated as no answer and handled below as a retry.
                String res = request.postForm(url, params, true);
                logEvent("doNotify", new StringBuffer("response=[").append(res).append("]").toString());

                // レスポンス内容で状態を遷移
                if (null == res) {
                    // No answer leaves the offer in the retry stage with nextCall false.
                    this.status = Offer.STATUS_BEFORE_INSTALLING_RETRY;
                    this.lastResponse = "";
                } else if ("OK".equalsIgnoreCase(res)) {
                    // Resetting createTime restarts the isTimeLimitExceeded window from the moment
                    // the report is accepted.
                    this.createTime = System.currentTimeMillis();
                    if(this.sdkFlag ==0){
                    	this.status = Offer.STATUS_BEFORE_CONFIRMATION_ON_DEVICE;
                    } else {
                    	this.status = Offer.STATUS_BEFORE_APROVAL_BY_ADVERTISER;
                    }
                    this.lastResponse = "";
                    nextCall = true;
                } else if (Offer.STATUS_CODE_INSTALLED_IN_THIS_MEDIA.equalsIgnoreCase(res.trim())) {
                    // Already counted for this media is handled exactly like OK, so the offer
                    // still goes on to confirmation.
                    this.createTime = System.currentTimeMillis();
                    if(this.sdkFlag ==0){
                    	this.status = Offer.STATUS_BEFORE_CONFIRMATION_ON_DEVICE;
                    } else {
                    	this.status = Offer.STATUS_BEFORE_APROVAL_BY_ADVERTISER;
                    }
                    this.lastResponse = "";
                    nextCall = true;
                } else if (Offer.STATUS_CODE_ERROR_INSTALLED_BY_ANOTHER_APP_NOTIFY.equalsIgnoreCase(res.trim())) {
                    // テストモード以外は他アプリでインストール済みとして処理
                	if (Const.isTestMode()) {
                    	// In test mode the conflict is ignored and the offer moves on, but
                    	// nextCall stays false, so the next stage runs on a later pass.
                    	if(this.sdkFlag == 0){
                    		this.status = Offer.STATUS_BEFORE_CONFIRMATION_ON_DEVICE;
                        	} else {
                        		this.status = Offer.STATUS_BEFORE_APROVAL_BY_ADVERTISER;
                        	}
                	} else {
                		// Outside test mode the conflict is terminal.
                		this.status = Offer.STATUS_ERROR_INSTALLED_BY_ANOTHER_APP;
                	}
                    // The code is kept so getErrorCode can show why the offer stopped.
                    this.lastResponse = res.trim();
                } else {
                    // Any other response is treated as a transient failure and kept for diagnosis.
                    this.status = Offer.STATUS_BEFORE_INSTALLING_RETRY;
                    this.lastResponse = res.trim();
                }
            } catch (StatusException e) {
                // Status is left unchanged and the exception reaches the caller; checkStatus will
                // back off because retryEnabled is false.
                this.retryEnabled = false;
                throw e;
            } catch (Exception e) {
                // Other failures drop the offer into the retry stage and return false instead of
                // throwing.
                this.retryEnabled = false;
                this.status = Offer.STATUS_BEFORE_INSTALLING_RETRY;
                logEvent("doNotify", new StringBuffer("Exception=[").append(e.getMessage()).append("]").toString());
            }
        }

        return nextCall;
    }

    /**
     * 成果報酬のリクエスト <br/>
     * 
     * 
     * @return
     */
    protected boolean doConfirm() throws StatusException {

        // Returns true only when the offer reaches stage 31 in this call.
        boolean nextCall = false;

        // このアプリ用のオファーか確認
        if (!Const.isTestMode() && !isTapOnThisApp()) {
            // Outside test mode an offer tapped in another media app is marked terminal here,
            // unlike doNotify, which only returns.
            status = Offer.STATUS_ERROR_INSTALLED_BY_ANOTHER_APP;
            logEvent("doConfirm", "Return false with installed by another media app.");
            return nextCall;
        }

        // status: STATUS_BEFORE_CONFIRMATION_ON_DEVICE or STATUS_BEFORE_APROVAL_BY_ADVERTISER
        if (Offer.STATUS_BEFORE_CONFIRMATION_ON_DEVICE != status && Offer.STATUS_BEFORE_APROVAL_BY_ADVERTISER != status) {
            // Unlike doNotify, a wrong stage returns false here.
            logEvent("doConfirm", "Return false with invalid process call. retry later.");
            return nextCall;
        // receiver is not used, so the confirm process is finished
        } else if (useReceiver || sdkFlag != 0) {
        } else {
            // The device check is skipped and no request is sent when useReceiver is false and
            // sdkFlag is 0.
            this.status = Offer.STATUS_BEFORE_RETRIEVE;
            logEvent("doConfirm", "Return true. Do not use Receiver.");
            nextCall = true;
            return nextCall;
        }

        // Assumed true until an exception below clears it.
        this.retryEnabled = true;

        // request reward
        ApiRequest request = new ApiRequest();
        List<NameValuePair> params = buildParams();
        try {
            String url = SettingsLoader.getUrl("get_reward");
            logEvent("doConfirm", new StringBuffer("url=[").append(url).append("]").toString());
            // The reward request carries the same offer parameters as the install report.
            String res = request.postForm(url, params, true);
            logEvent("doConfirm", new StringBuffer("response=[").append(res).append("]").toString());

            if (null == res) {
                // With no answer the stage is kept and nextCall stays false, so the request is
                // repeated later.
                this.lastResponse = "";
            } else {
                // The raw text is parsed into status, points, count, message and expireTime, which
                // the branches below read.
                ConfirmResponse c = new ConfirmResponse(this, res);

            	// A response without a status is handled like no response.
            	if (null == c.status) {
                	this.lastResponse = "";
                } else if ("OK".equalsIgnoreCase(c.status) || "ADDED".equalsIgnoreCase(c.status)) {
                    // The server's figures replace the local rewards: points becomes the media
                    // reward and count the user reward.
                    this.rewardForMedia = c.points;
                    this.rewardForUser = c.count;
                    this.status = Offer.STATUS_BEFORE_RETRIEVE;
                    this.lastResponse = c.message;
                    nextCall = true;
                    // Offers that waited for advertiser approval are recorded as notified only
                    // now, because doNotify skipped that step for them.
                    if(this.sdkFlag ==1){
                    	saveNotified(packageName);
                    }
                    return nextCall;
                } else if (Offer.STATUS_CODE_INSTALLED_IN_THIS_MEDIA.equalsIgnoreCase(c.status)) {
                    // Both known conflict codes are terminal and keep the server message.
                    this.status = Offer.STATUS_ERROR_INSTALLED_DUPLICATED;
                    this.lastResponse = c.message;
                } else if (Offer.STATUS_CODE_ERROR_INSTALLED_BY_ANOTHER_APP_CONFIRM.equalsIgnoreCase(c.status)) {
                    this.status = Offer.STATUS_ERROR_INSTALLED_BY_ANOTHER_APP;
                    this.lastResponse = c.message;
                } else {
                    // Any other status keeps the stage and delays the next attempt: with
                    // expireTime 60000 the offer is not due again for one minute.
                    this.lastResponse = c.message;
                    // 次回実行までの時間補正
                    long timing = System.currentTimeMillis();
                    this.waitTime = timing + c.expireTime;
                }
                SdkLog.log(Offer.class.toString(), notifyTag + " (SEQ ): " + this.retryEnabled);
            }
        } catch (StatusException e) {
            // Status is left unchanged and the exception reaches the caller; retryEnabled false
            // makes checkStatus back off.
            this.retryEnabled = false;
            throw e;
        } catch (Exception e) {
            // Other failures are logged and return false with the stage unchanged.
            this.retryEnabled = false;
            logEvent("doConfirm", new StringBuffer("Exception=[").append(e.getMessage()).append("]").toString());
        }

        return nextCall;
    }

    /**
     * 
     * @return
     */
    public boolean isSendOfferStatus() {
        // An offer is due once its waitTime is not in the future, so the default 0 is always due.
        SdkLog.log(Offer.class.toString(), notifyTag + "Time   : " + appName + ":" + (waitTime <= System.currentTimeMillis()));
        SdkLog.log(Offer.class.toString(), notifyTag + "Time   : " + appName + ":" + status + ":" + waitTime + " : " + System.currentTimeMillis());
        return (waitTime <= System.currentTimeMillis());
    }



    /**
     * セットされたコールバックに通知し、処理が終わったらフラグを立てる <br/>
     * 
     * 正常に処理が完了したらTrueを返す。 <br/>
     * 再試行する必要がない場合は問答無用でtrue。 <br/>
     * 
     * @return boolean
     */
    protected boolean doRetrieve() {

        // Returns true only when the offer reaches STATUS_ALL_PASSED in this call.
        boolean nextCall = false;

        // このアプリ用のオファーか確認
    	if (!Const.isTestMode() && !isTapOnThisApp()) {
            // As in doConfirm, outside test mode an offer from another media app is made terminal.
            status = Offer.STATUS_ERROR_INSTALLED_BY_ANOTHER_APP;
    		logEvent("doRetrieve", "Return false with installed by another media app.");
    		return nextCall;
    	}

        // status: STATUS_BEFORE_RETRIEVE or STATUS_BEFORE_RETRIEVE_WITH_EXCEPTION
        if (Offer.STATUS_BEFORE_RETRIEVE != status && Offer.STATUS_BEFORE_RETRIEVE_WITH_EXCEPTION != status) {
            // A wrong stage returns false and leaves the status as it is.
            logEvent("doRetrieve", "Return false with invalid process call. retry later.");
            return nextCall;
            // receiver is not set, so the retrieve process is finished
        } else if (Factory.getReceiver() != null) {
        } else {
            // With no receiver registered there is nothing to call back, so the offer is completed
            // at once.
            this.status = Offer.STATUS_ALL_PASSED;
            logEvent("doRetrieve", "Return true. Receiver is not work because null.");
            nextCall = true;
            return nextCall;
        }

        // start retrieve processes
        try {
            // Cleared first so that only a success recorded during this call counts.
            this.callbackSucceeded = false;
            RetrieveRunnable task = new RetrieveRunnable(this);
            // The task runs on the activity's UI thread while this thread blocks in wait() until
            // the task's monitor is notified; holding the monitor while posting means a notify
            // made under that monitor cannot arrive before wait() releases it.
            synchronized (task) {
                Factory.activity.runOnUiThread(task);
                task.wait();
            }
            // success retrieve with callback
            if (this.callbackSucceeded) {
                // Only a callback that reported success finishes the offer.
                this.status = Offer.STATUS_ALL_PASSED;
                logEvent("doRetrieve", "All process passed. callback is success.");
                nextCall = true;
            } else {
                // A failed callback keeps the current stage, so the next pass calls the receiver
                // again.
                logEvent("doRetrieve", "Fail to callback.");
            }
        } catch (InterruptedException e) {
            // Interruption moves the offer to the retry-after-exception stage, which this method
            // still accepts.
            this.retryEnabled = false;
            this.status = Offer.STATUS_BEFORE_RETRIEVE_WITH_EXCEPTION;
            logEvent("doRetrieve", new StringBuffer("Exception=[").append(e.getMessage()).append("]").toString());
        }

        return nextCall;
    }

    /**
     * Receiverへエラーが発生した旨の通知 <br/>
     * 
     * @return
     */
    protected boolean finalizeOnError() {

        // Returns true only when the receiver's error handler reported success, or when there is
        // no receiver to tell.
        boolean nextCall = false;

        // このアプリ用のオファーか確認
    	if (!isTapOnThisApp()) return nextCall;

        try {
            AdSpotOfferwallReceiver receiver = Factory.getReceiver();
            this.finalizeSucceeded = false;

            // Without a receiver there is nothing to tell, so finishing counts as success and only
            // the server report is sent.
            if (null == receiver) {
                this.finalizeSucceeded = true;
                reportError("finalizeOnError", "End with error, Receiver is not found.");
            } else {
                // Uses the same post-and-wait handoff as doRetrieve; finalizeSucceeded is cleared
                // above and read after the wait.
                FinalizeRunnable task = new FinalizeRunnable(this);
                synchronized (task) {
                    Factory.activity.runOnUiThread(task);
                    task.wait();
                }
                if (this.finalizeSucceeded) {
                    reportError("finalizeOnError", "End with error, Receiver.finalizeOnError is success.");
                } else {
                    reportError("finalizeOnError", "End with error, Receiver.finalizeOnError is failure. retry later.");
                }
            }
            // On interruption this line is skipped, so the method returns false and a later pass
            // retries.
            nextCall = this.finalizeSucceeded;

        } catch (InterruptedException e) {
            reportError("finalizeOnError", "End with error, Receiver.finalizeOnError throw exception. retry later. " + e.getMessage());
        }

        return nextCall;
    }

    // 一致するかを確認
    private boolean isTapOnThisApp() {
        // A null id on either side is treated as an empty string.
        String sourceId = (null == sourceAppId  ? "" : sourceAppId);
        String clientId = (null == Factory.getClientId()  ? "" : Factory.getClientId());
        // An empty source id matches every client; otherwise the two ids must be equal, ignoring
        // case.
        if ("".equalsIgnoreCase(sourceId) || sourceId.equalsIgnoreCase(clientId)) {
            logEvent("isTapOnThisApp", new StringBuffer("OK Source app=[").append(sourceId).append("] This app=[").append(clientId).append("]").toString());
        	return true;
        }
        logEvent("isTapOnThisApp", new StringBuffer("NG Source app=[").append(sourceId).append("] This app=[").append(clientId).append("]").toString());
    	return false;
    }

    // params
    private List<NameValuePair> buildParams() {
    	// Six fields are always sent, in this order; callers may add more, as reportError does.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();

    	params.add(new BasicNameValuePair("cuid", endUserId));
        params.add(new BasicNameValuePair("scn", scenario));
        params.add(new BasicNameValuePair("aid", appId));
        params.add(new BasicNameValuePair("campaign", campaignId));
        params.add(new BasicNameValuePair("packageName", packageName));
        params.add(new BasicNameValuePair("data", data));

        // alreadyInstalled が true の時だけ追加
        if (alreadyInstalled) {
            // Sent only for offers whose package was already in the notified list when they were
            // built.
            params.add(new BasicNameValuePair("already_installed", String.valueOf(1)));
        }

    	return params;
    }


    // アプリインストール状況
    protected static boolean isNotified(String packageName) {
        // A null or empty name returns false without reading preferences.
        boolean exists = false;
        if (null != packageName && packageName.length() > 0) {
            synchronized (lock) {
                exists = loadNotifiedPackages().contains(packageName);
            }
        }
        return exists;
    }

    // アプリインストール状況
    private static void saveNotified(String packageName) {
        // The read, append and write all happen under one lock, so two saves in this process
        // cannot lose each other's entry; re-entering the lock inside loadNotifiedPackages is
        // allowed because Java monitors are reentrant.
        synchronized (lock) {
            ArrayList<String> array = loadNotifiedPackages();
            // No duplicate check: saving the same package twice stores it twice, which the
            // contains() lookup in isNotified tolerates.
            array.add(packageName);
            SharedPreferences preferences = Const.getPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(Const.getHistoryListName(), TextUtils.join(";", array.toArray()));
            // commit() writes synchronously, so the entry is on disk before the caller sends its
            // report.
            editor.commit();
        }
    }

    // アプリインストール状況
    private static ArrayList<String> loadNotifiedPackages () {
        // The list is stored as one string of names joined by ";" under the history key and split
        // back on each read; a new list is returned each time, so callers can change it freely.
        synchronized (lock) {
            SharedPreferences preferences = Const.getPreferences();
            String json = preferences.getString(Const.getHistoryListName(), "");
            ArrayList<String> array = new ArrayList<String>(Arrays.asList(TextUtils.split(json, ";")));
            return array;
        }
    }

    /**
     * The value compareTo sorts by; 0 unless loaded from JSON or set.
     */
    protected int getOrderNumber() {
        return this.orderNumber;
    }

    protected void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * 
     * @param packageName
     */
    protected void setPackageName(String packageName) {

        this.packageName = packageName;
    }

    /**
     * 
     * @return
     */
    protected long getWaitTime() {
        return this.waitTime;
    }

    /**
     * 
     * @return
     */
    protected boolean isTimeLimitExceeded() {
        // The window runs from createTime, which doNotify resets on acceptance; for example, with
        // a limit of 3600000 ms an offer created more than an hour ago is over the limit.
        long validTime = SettingsLoader.getLong("send_notify_time_limit");
        return ((System.currentTimeMillis() - this.getCreateTime()) > validTime);
    }

    /**
     * accessor
     * 
     * @return
     */
    protected int getSdkFlag() {
        return sdkFlag;
    }

	public void setStatus(int status) {
		// Public and unchecked: any int is stored, including values no do* method accepts.
		this.status = status;

	}
}
