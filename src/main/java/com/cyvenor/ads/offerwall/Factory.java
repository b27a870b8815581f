/*
 * Initializes the offer wall SDK and launches its screens, holding all state in static fields.
 * initialize starts an InitializerThread and waits on a one-count latch. processInitialize, under
 * initLock, checks the INTERNET permission and emulator mode, stores the activity, receiver and
 * client ID, and fetches settings. It then reads the advertising ID and telephony operator data,
 * sets initialized under initFinishLock and calls HistoryStore.init. createIntent and
 * resetHistoryStatusAll take the same initLock and refuse to run until initialized is true.
 * checkRunningProcesses fills invalidsMap with the 1-based indexes of configured entries found on
 * the device, and most getters return "" in place of null.
 */
package com.cyvenor.ads.offerwall;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyvenor.common.AdvertisingIdHandler;
import com.cyvenor.common.ProgressIndicator;
import com.cyvenor.common.SdkLog;
import com.cyvenor.common.StatusException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * 初期化、スポットオファーウォールの表示
 * Initialize Offer Wall & start
 */
public final class Factory  {

    /**
     * 表示しているActivityを取得するためのもの
     * Currently visible Activity
     */
    protected static Activity activity = null;

    /**
     * initLock serializes initialization with createIntent, resetHistoryStatusAll and
     * isInitialized; initFinishLock guards only the initialized flag, so isInitializationFinished
     * can answer without waiting for a running initialization.
     */
    static Object initLock = new Object();
    static Object initFinishLock = new Object();
    /**
     * Keeps concurrent resolveEndUserId calls from each generating and storing a different UUID.
     */
    private static Object endUserIdLock = new Object();

    static AdSpotOfferwallReceiver receiver = null;

    static String clientId = null;

    static String advertisingId = null;

    static boolean limitAdTracking = false;

    private static String androidId = null;

    static String operatorCode = null;
    static String operatorName = null;
    static String simOperator = null;
    static String simOperatorName = null;


    /**
     * Set to true only after settings, the advertising ID and operator data have been loaded; an
     * early return in processInitialize leaves it false.
     */
    static boolean initialized = false;

    static String packageName = null;


    /**
     * Maps Const.invalids1 to invalids4 onto lists of 1-based index strings; each check replaces
     * its own entry wholesale.
     */
    private static Map<String, List<String>> invalidsMap = new HashMap<>();


    /**
     * @param context
     * @param endUserId
     * @param scenario
     * @return
     * @throws UninitializedException
     */
    protected static Intent createIntent(final Context context, String endUserId, String scenario) throws UninitializedException {
        // Holding initLock means a call made during initialization waits for it to finish instead
        // of failing straight away.
        synchronized (initLock) {

            if (initialized == false) {
                throw new UninitializedException("Call Factory.initialize(Activity activity, Receiver receiver, String clientId, String appId, String secret, int mode) before !");
            }

            //end userIDを確定させる
            endUserId = Factory.resolveEndUserId(endUserId);

            // The extras are keyed by Const.endUserId and Const.scenarioName; the end user ID is
            // never empty here, because resolveEndUserId fills it in.
            Intent intent = new Intent(context, WallActivity.class);
            intent.putExtra(Const.endUserId, endUserId);
            intent.putExtra(Const.scenarioName, scenario);

            return intent;
        }
    }

    /**
     * 履歴を全て再び未インストールの状態に再び戻すメソッド
     */
    @SneakyThrows
    protected static void resetHistoryStatusAll() {
        // @SneakyThrows lets the checked UninitializedException escape without a throws clause;
        // JSController.resetAllHistoryStatus catches it as a plain Exception.
        synchronized (initLock) {
            if (initialized == false) {
                throw new UninitializedException("Call Factory.initialize(Activity activity, Receiver receiver, String clientId, String appId, String secret, int mode) before resetHistoryStatusAll!");
            }

            HistoryStore.resetAllStatus();
        }
    }

    /**
     * 初期化処理本体。設定の検証、設定の取得、端末情報の取得を行う
     */
    static void processInitialize(Activity activity, AdSpotOfferwallReceiver receiver, String clientId, int mode) {
        SdkLog.debug(Factory.class.toString(), "processInitialize is called");
        synchronized (initLock) {
            SdkLog.debug(Factory.class.toString(), "processInitialize is unlocked");
            if (activity != null) {
                try {
                    activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    // ignore
                }
                try {
                    if (activity.getPackageManager().checkPermission("android.permission.INTERNET", activity.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                        throw new InvalidSettingException("android.permission.INTERNET is needed in AndroidManifest.xml");
                    }
                    // Build.MODEL "sdk" is treated as an emulator, and only test mode may proceed
                    // there.
                    if (Build.MODEL.equals("sdk") && mode != Const.SDK_MODE_TEST) {
                        throw new InvalidSettingException("You can only use SDK in test mode when running in an emulator");
                    }
                } catch (InvalidSettingException e) {
                    SdkLog.error("InvalidSettingException " + Log.getStackTraceString(e));
                    return;
                }
                // The mode and activity are stored before fetchSettings because Const.isTestMode
                // and Const.getPreferences read them.
                Const.setMode(mode);
                Factory.activity = activity;
                Factory.receiver = receiver;
                Factory.clientId = clientId;
                packageName = activity.getPackageName();
                try {
                    SettingsLoader.fetchSettings();
                } catch (StatusException e) {
                    SdkLog.error("StatusException " + Log.getStackTraceString(e));
                    return;
                }
                // A missing advertising ID is only logged and initialization continues;
                // getGoogleAdvertisingId then returns "" for null.
                advertisingId = AdvertisingIdHandler.getInstance(activity).getAdvertisingId();
                if (advertisingId == null || advertisingId.length() == 0) {
                    SdkLog.error("Cyvenor Failed to fetch Google Advertising ID.");
                }
                limitAdTracking = AdvertisingIdHandler.getInstance(activity).isLimitAdTrackingEnabled();
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                operatorCode = telephonyManager.getNetworkOperator();
                operatorName = telephonyManager.getNetworkOperatorName();
                simOperator = telephonyManager.getSimOperator();
                simOperatorName = telephonyManager.getSimOperatorName();
                // The flag is written under initFinishLock while initLock is still held, so
                // isInitializationFinished sees it without taking initLock.
                synchronized (initFinishLock) {
                    initialized = true;
                }
                // Runs after the flag is set but still inside initLock, so callers blocked in
                // createIntent or resetHistoryStatusAll proceed only after it returns.
                HistoryStore.init();
                SdkLog.debug(Factory.class.toString(), "processInitialize finished called");
            }
        }
    }

    /**
     * Blocks the caller on a one-count latch handed to the InitializerThread; an interrupt is only
     * logged and the method returns without further waiting.
     */
    public static final void initialize(final Activity activity, AdSpotOfferwallReceiver receiver, String clientId, int mode) {
        CountDownLatch latch = new CountDownLatch(1);
        InitializerThread thread = new InitializerThread(latch, activity, receiver, clientId, mode);
        thread.start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            SdkLog.warn(Factory.class.toString(), "CountDownLatch has been interrupted while waiting initialize process to start");
        }
    }


    /**
     * Each package name the PackageManager resolves adds its 1-based position: for a list [a, b,
     * c] with only c installed, the entry is ["3"].
     */
    private static void checkInstalledPackages(Activity activity, String key) {
        List<String> packageNames = SettingsLoader.getPackageNames();
        List<String> invalids_4 = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        for (int i = 0; i < packageNames.size(); i++) {
            String packageName = packageNames.get(i);
            try {
                packageManager.getApplicationInfo(packageName, 0);
                invalids_4.add(String.valueOf(i + 1));
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        invalidsMap.put(key, invalids_4);
    }


    /**
     * どのアプリからストアアプリを起動させるのかを選択
     *
     * @param activity
     * @param appName
     * @param campaignId
     * @param appId
     */

    protected static final void launchMarket(Activity activity, String appName, String campaignId, String appId, String packageName, String url, int sdkFlag, String endUserId, String scenario, boolean useReceiver, String data) {
        // Without a network only a toast appears; otherwise a loading indicator is shown and
        // OfferLaunchRunnable runs on a new thread, so the caller returns at once.
        boolean network = checkNetworkAvailable(activity);
        if (network) {
            ProgressIndicator.show(activity, SettingsLoader.getMessage(Const.loadingMessage));
            Runnable runnable = new OfferLaunchRunnable(activity, appName, appId, campaignId, packageName, url, sdkFlag, useReceiver, data, endUserId, scenario);
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }


    /**
     * ネットワークがある場合にはtrue 無い場合にはfalseを返し、Activityも終了させる
     *
     * @param context
     * @return
     */
    protected static boolean checkNetworkAvailable(Context context) {
        // The toast goes through the static Factory.activity, not through context, so before
        // initialization no toast is shown; context is finished only when it is a WallActivity.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {//ネットワークあり
            return true;
        }
        String message = SettingsLoader.getMessage(Const.noNetworkError);
        // A missing or empty message from the settings falls back to a fixed English text.
        if (message == null || message.length() == 0) {
            message = "Can not be used without network";
        }
        if (activity != null) {
            activity.runOnUiThread(new ToastRunnable(message));
        }
        if (context instanceof WallActivity) {
            ((Activity) context).finish();
        }

        return false;
    }

    /**
     * アプリがインストールされているか否か Check the app is installed
     *
     * @return
     */
    protected static boolean isAppInstalled(String packageName) {
        // Answers false before initialization whether or not the package is installed, because
        // activity may not be set yet.
        boolean installed = false;

        if (initialized == false) {
            return false;
        }

        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        return installed;
    }

    protected static AdSpotOfferwallReceiver getReceiver() {
        return receiver;
    }

    /**
     * end user IDを解決する。 endUserIdが渡されなかったら保存されたIDを返す。 無ければ生成してそれを保存する。
     */
    private static  String resolveEndUserId(String endUserId) {
        // A non-empty ID is returned unchanged. An empty or null one is replaced by the stored
        // generated ID, or by a new random UUID that commit() writes before the lock is released,
        // so the next caller finds it.
        synchronized (endUserIdLock) {
            if (endUserId == null || endUserId.length() == 0) {
                // エンドユーザID不明のため、生成された(過去にインストール済みの)エンドユーザID確認

                SdkLog.debug(Factory.class.toString(), "endUserId is null or empty so we check in Preferences if we have one");
                endUserId = Const.getPreferences().getString(Const.generatedEndUserId, null);

                if (endUserId == null || endUserId.length() == 0) {
                    // End user ID is not stored
                    endUserId = UUID.randomUUID().toString();

                    SdkLog.debug(Factory.class.toString(), "No endUserId in Preferences so we create one " + endUserId);

                    // store in prefs
                    SharedPreferences.Editor editor = Const.getPreferences().edit();
                    editor.putString(Const.generatedEndUserId, endUserId);
                    editor.commit();
                } else {
                    // end user id is already saved
                    SdkLog.debug(Factory.class.toString(), "endUserId found in Preferences " + endUserId);
                }
            }
            return endUserId;
        }
    }

    protected static String getClientId() {
        if (clientId == null) {
            return "";
        }

        return clientId;
    }

    /**
     * PATH is split on ":" and each executable is looked up in every directory, adding its 1-based
     * index at most once because of the break. Worked case: PATH "/a:/b", executables [p, q] with
     * only /b/q present gives ["2"]; an unset PATH stores an empty list.
     */
    private static void checkPathExecutables(String key) {
        List<String> executables = SettingsLoader.getExecutables();
        List<String> invalids_2 = new ArrayList<>();
        String pathEnv = System.getenv("PATH");
        if (pathEnv != null) {
            for (int i = 0; i < executables.size(); i++) {
                String executable = executables.get(i);
                String[] paths = pathEnv.split(":");
                for (String path : paths) {
                    if (new File(path + "/" + executable).exists()) {
                        invalids_2.add(String.valueOf(i + 1));
                        break;
                    }
                }
            }
        }
        invalidsMap.put(key, invalids_2);
    }

    protected static String getGoogleAdvertisingId() {
        if (advertisingId == null) {
            return "";
        }

        return advertisingId;
    }

    /**
     * Each configured path is tested as given, and a hit adds its 1-based position, for example
     * ["1", "3"] when the first and third exist.
     */
    private static void checkFileExistence(String key) {
        List<String> files = SettingsLoader.getFiles();
        List<String> invalids_3 = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            String filePath = files.get(i);
            if (new File(filePath).exists()) {
                invalids_3.add(String.valueOf(i + 1));
            }
        }
        invalidsMap.put(key, invalids_3);
    }

    protected static boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    protected static String getAndroidId() {
        if (androidId == null) {
            return "";
        }

        return androidId;
    }


    /**
     * getAndroidId returns "" until this has run; it needs activity, so it can only be called
     * after initialization.
     */
    protected static void loadAndroidId() {
        androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the live map, so callers see later checks replace its entries.
     */
    protected static Map<String, List<String>> getInvalidsMap() {
        return invalidsMap;
    }

    protected static String getOperatorCode() {
        if (operatorCode == null) {
            return "";
        }

        return operatorCode;
    }

    protected static String getOperatorName() {
        if (operatorName == null) {
            return "";
        }

        return operatorName;
    }


    protected static String getSimOperator() {
        if (simOperator == null) {
            return "";
        }

        return simOperator;
    }

    protected static String getSimOperatorName() {
        if (simOperatorName == null) {
            return "";
        }

        return simOperatorName;
    }


    /**
     * 初期化が完了しているか否か
     *
     * @return
     */
    public static boolean isInitializationFinished() {
        // Uses initFinishLock, so polling here does not block while processInitialize holds
        // initLock.
        synchronized (initFinishLock) {
            return Factory.initialized;
        }
    }

    /**
     * 表示させるためのメソッド
     * called by app developer to start the offer wall.
     *
     * @param activity
     */
    public static void launchOfferWall(Activity activity, String endUserId, String scenario) {
        // The loading indicator is shown only on the main thread while initialization is
        // unfinished; IntentLaunchThread does the rest off the caller's thread.
        boolean networkAvailable = checkNetworkAvailable(activity);
        if (networkAvailable) {
            if (isInitializationFinished() == false && Looper.myLooper() == Looper.getMainLooper()) {
                // メインスレッドで初期化の完了を待つ場合、ここでローディング表示を開始
                ProgressIndicator.show(activity, "Now Loading...");
            }
            new IntentLaunchThread(activity, endUserId, scenario).start();
        }
    }


    protected static String getPackageName() {
        if (packageName == null) {
            return "";
        }

        return packageName;
    }

    /**
     * 実行中のプロセス、PATH上の実行ファイル、ファイル、インストール済みアプリを確認する
     */
    protected static void checkRunningProcesses() {

        // Skipped entirely in test mode, leaving invalidsMap with whatever it held before.
        boolean isTestMode = Const.isTestMode();

        if (isTestMode == false) {
            Activity activity = Factory.activity;
            List<String> processes = SettingsLoader.getProcesses();
            List<String> invalids_1 = new ArrayList<>();
            if (processes != null && processes.isEmpty() == false) {
                ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                //check running Services
                List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                    for (int j = 0; j < processes.size(); j++) {
                        // Each configured entry is compiled as a regular expression and matched
                        // with find() against the process name. Patterns ["foo", "bar"] and a
                        // service process "com.foo.x" give ["1"]; the contains check stops a
                        // pattern from being added twice.
                        Matcher matcher = Pattern.compile(processes.get(j)).matcher(runningServiceInfo.process);
                        if (matcher.find() && invalids_1.contains(String.valueOf(j + 1)) == false) {
                            invalids_1.add(String.valueOf(j + 1));
                        }
                    }
                }

                //check running App Processes
                List<ActivityManager.RunningAppProcessInfo> apps = manager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : apps) {
                    for (int j = 0; j < processes.size(); j++) {
                        Matcher matcher = Pattern.compile(processes.get(j)).matcher(runningAppProcessInfo.processName);
                        if (matcher.find()) {
                            String invalidString = String.valueOf(j + 1);
                            if (invalids_1.contains(invalidString) == false) {
                                invalids_1.add(invalidString);
                            }
                        }
                    }
                }
            }
            // Stored even when empty or when no patterns were configured, so the invalids1 key is
            // always present after a production-mode run.
            invalidsMap.put(Const.invalids1, invalids_1);
            checkPathExecutables(Const.invalids2);
            checkFileExistence(Const.invalids3);
            checkInstalledPackages(Factory.activity, Const.invalids4);
        }
    }


    /**
     * Unlike isInitializationFinished, this waits for initLock, so it blocks while initialization
     * is running.
     */
    protected static final boolean isInitialized() {
        synchronized (initLock) {
            return initialized;
        }
    }

    /**
     * インストールレポートを別スレッドで実行する
     */
    public static void runInstallReport() {
        // Returns as soon as the thread starts; the report itself runs asynchronously.
        new InstallReportThread().start();
    }
}
