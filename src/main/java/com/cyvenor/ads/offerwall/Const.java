/*
 * Holds the string keys used for request parameters, settings, messages, stored preferences and
 * API responses, together with the SDK's run mode. The mode lives in a private static field that
 * only setMode writes, and setMode turns any unknown value into production, so isTestMode only
 * ever sees 0 or 1. getConfigCode calls a static getCode on a Config class through reflection and
 * caches the result. When the code differs from the cached one, it calls
 * SettingsLoader.setExpireTime(0L). getPreferences reads Factory.activity, so preferences can only
 * be reached once initialization has stored an activity.
 */
package com.cyvenor.ads.offerwall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 定数を管理する
 * Store all constants
 */
public final class Const {

    /**
     * パラメータ名
     * Param name
     */
    protected static final String localeParam = "lcl";
    protected static final String mediaPackageName = "media_pck_name";
    protected static final String mediaId = "mid";
    protected static final String googleAid = "google_aid";
    protected static final String googleAdTracking = "google_ad_tracking";
    protected static final String listView = "list_view";




    /**
     * settingsで取得した設定項目名
     * Config key from settings
     */
    protected static final String reportInstall = "report_install";
    protected static final String reportError = "report_error";
    protected static final String getReward = "get_reward";
    protected static final String sendNotifyTimeLimit = "send_notify_time_limit";
    /**
     * Public name under which JSController.start registers the bridge object on the WebView, so
     * page scripts call the bridge methods through this global name.
     */
    public static final String JSC_OBJECT_NAME = "CyvenorJs";
    protected static final String minimumExecutionMillisec = "minimum_execution_millisec";
    protected static final String bgConfirmingSleepMillisec = "bg_confirming_sleep_millisec";
    protected static final String webViewTimeOut = "web_view_time_out";
    protected static final String optionConfirm = "option_confirm";
    protected static final String optionRefresh = "option_refresh";
    protected static final String optionPrevious = "option_previous";
    protected static final String optionFinish = "option_finish";
    protected static final String timeOut = "time_out";
    protected static final String waitingMessage = "waiting_message";


    /**
     * 実行モード 本番 0
     * Mode 0: normal, 1: test
     */
    public static final int SDK_MODE_PRODUCTION = 0;
    /**
     * Only these two values are ever stored; setMode maps any other input to SDK_MODE_PRODUCTION.
     */
    public static final int SDK_MODE_TEST = 1;

    public static final String SDK_VERSION = "3.0.2";


    /**
     * Returns production until setMode has run, because modeValue starts at SDK_MODE_PRODUCTION.
     */
    protected static int getMode() {
        return Const.modeValue;
    }

    /**
     * Worked case: setMode(5) stores 0 (production), so only an exact 1 turns test mode on.
     */
    protected static void setMode(int mode) {
        if (mode == SDK_MODE_PRODUCTION) {
            Const.modeValue = SDK_MODE_PRODUCTION;
        } else if (SDK_MODE_TEST == mode) {
            Const.modeValue = SDK_MODE_TEST;
        } else {
            Const.modeValue = SDK_MODE_PRODUCTION;
        }
    }

    /**
     * The default branch cannot be reached, because modeValue is private and setMode writes only 0
     * or 1; result stays false if it ever were reached.
     */
    protected static boolean isTestMode() {
        boolean result = false;

        switch (modeValue) {
            case SDK_MODE_PRODUCTION:
                result = false;
                break;
            case SDK_MODE_TEST:
                result = true;
                break;
            default:
                assert false : "unreachable";
        }

        return result;
    }
    /**
     * エラーメッセージ等を取得するためのキー
     * Keys of error messages
     */
    protected static final String deviceInfoError = "device_info_error";
    protected static final String noNetworkError = "no_network_error";
    protected static final String serverConnectionError = "server_connection_error";
    protected static final String loadingMessage = "loading_message";

    /**
     * webviewエラーメッセージ
     */
    protected static final String webviewErrorTimeOut = "webview_error_time_out";
    protected static final String webviewErrorMaintenance = "webview_error_maintenance";
    /**
     * Text info
     */
    protected static final String okText = "OK";

    /**
     * Shared by getMode, setMode and isTestMode; Factory.processInitialize sets it before fetching
     * settings.
     */
    private static int modeValue = SDK_MODE_PRODUCTION;

    /**
     * 各種保存用キー
     * Store keys
     */
    protected static final String sdkPreferenceName = "CYVENOR_2_SDK_PREFERENCE";
    /**
     * Map keys in Factory.invalidsMap, one per check run by Factory.checkRunningProcesses, in the
     * order processes, PATH executables, files, installed packages.
     */
    protected static final String invalids1 = "invalids_1";
    protected static final String invalids2 = "invalids_2";
    protected static final String invalids3 = "invalids_3";
    protected static final String invalids4 = "invalids_4";
    protected static final String alreadyInstalled = "already_installed";
    protected static final String tapHistory = "cyvenor_tap_history";
    protected static final String tapErrors = "cyvenor_tap_errors";
    /**
     * Read by JSController.loadErrorRecords as newline-separated records whose columns are split
     * on tabs.
     */
    protected static final String resultErrors = "cyvenor_result_errors";
    /**
     * エンドユーザIDが指定されない場合に生成して保存するユーザーIDのキー
     * Key of the end user ID generated when none is given
     */
    protected static final String generatedEndUserId = "generated_end_user_id";
    protected static final String separator = ";";


    /**
     * テストモードのキー
     */
    protected static final String testMode = "cyvenorTestMode";


    /**
     * APIリクエスト時のパラメータKeys
     * API request params
     */
    protected static final String advertisingId = "aid";
    protected static final String campaign = "campaign";
    protected static final String endUserId = "cuid";
    protected static final String scenarioName = "scn";


    /**
     * 保存されたキーから値を得る時のキー
     * Getting data stored with the key
     */
    protected static final String result = "result";

    protected static final String message = "message";
    protected static final String expire = "expire";
    protected static final String primaryUid = "primary_uid";
    /**
     * API response
     */
    protected static final String urls = "urls";
    protected static final String settings = "settings";

    protected static final String checklist = "checklist";
    protected static final String processes = "processes";
    protected static final String executables = "executables";
    protected static final String files = "files";
    protected static final String packageNames = "package_names";

    /**
     * API Response
     */
    protected static final String latestVersion = "latest_version";

    protected static final String mode = "mode";
    protected static final String env = "env";
    protected static final String said = "said";

    /**
     * 最後に取得したconfigのcode
     */
    private static String cachedConfigCode = null;

    /**
     * Requires Factory.activity, which is null until Factory.processInitialize has stored the
     * caller's activity.
     */
    protected static SharedPreferences getPreferences() {
        return Factory.activity.getSharedPreferences(sdkPreferenceName, Context.MODE_PRIVATE);
    }

    protected static int getLibraryVersionCode() {
        return com.cyvenor.common.LibraryVersion.getVersionCode();
    }


    /**
     * Reflection runs only while configLookupFailed is false; once it fails, every later call
     * returns the last cached code without looking again.
     */
    protected static String getConfigCode() {
        String code = null;
        if (Const.configLookupFailed == false) {
            Class<?> configClass = null;
            try {
                // fetch the config code
                // only if the Config class is present in the project
                configClass = Class.forName("com.cyvenor.ads.Config");
                code = (String) configClass.getMethod("getCode", new Class[]{}).invoke(null, new Object[]{});
                // The three clauses together mean "code and cache differ, ignoring case": cache
                // "abc" and code "ABC" leave everything as is, while cache null and code "x" take
                // the branch.
                if ((code == null && Const.cachedConfigCode != null)
                        || (code != null && Const.cachedConfigCode == null)
                        || (code != null && !code.equalsIgnoreCase(Const.cachedConfigCode))) {
                    // The change is detected before the cache is overwritten, so the settings
                    // expiry is reset once per code change, not on every call.
                    SettingsLoader.setExpireTime(0L);

                    // save the current code
                    Const.cachedConfigCode = code;
                }

            } catch (RuntimeException e) {
                // Catches RuntimeException, including a ClassCastException when getCode returns a
                // non-String value; checked failures such as ClassNotFoundException land in the
                // next catch. Both catches set the same flag.
                Const.configLookupFailed = true;
            } catch (Exception e) {
                Const.configLookupFailed = true;
            }
        }

        // Returns the cached value, not the raw read; after a case-only difference the earlier
        // spelling is kept.
        return Const.cachedConfigCode;
    }

    /**
     * Config lookup error flag. Set on first failure and never reseted.
     */
    private static boolean configLookupFailed = false;

    protected static final String getSettingsUrl() {
        return com.cyvenor.ads.SdkInfo.settingsUrl();
    }

    /**
     * Test mode gets "history_list_test", so test and production histories stay under separate
     * names.
     */
    protected static String getHistoryListName() {
        return Const.isTestMode() ? Const.HISTORY_LIST_NAME + "_test" : Const.HISTORY_LIST_NAME;
    }

    protected static final String HISTORY_LIST_NAME = "history_list";

}
