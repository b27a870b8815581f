/*
 * Bridges JavaScript in a WebView to the offer wall SDK. start creates a controller bound to an
 * activity and its WebView, triggers Factory.initialize, enables JavaScript and, on API 17 and
 * later, registers the controller under Const.JSC_OBJECT_NAME. Page scripts then call the
 * @JavascriptInterface instance methods, which delegate to Factory and HistoryStore or start share
 * and browser intents on the held activity. Error text is built from newline-separated records
 * stored in preferences under Const.resultErrors, each split into tab-separated columns.
 */
package com.cyvenor.ads.offerwall;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import com.cyvenor.common.ProgressIndicator;
import com.cyvenor.common.SdkLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSController
 */
public class JSController {

    private Activity activity = null;

    private WebView webView = null;

    /**
     * コンストラクタ
     *
     * @param activity
     */
    public JSController(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * エラーリストを取得する
     *
     * @return
     */
    private List<String> loadErrorRecords() {
        // The count is checked before each add, so at most 31 non-blank records are returned:
        // after the 31st add the count is 31 and the next token breaks. Blank lines are skipped
        // and not counted; a missing preference yields an empty list.
        synchronized (this) {
            List<String> errorList = new ArrayList<String>();
            int count = 0;
            SharedPreferences prefs = Const.getPreferences();
            String errorString = prefs.getString(Const.resultErrors, "");
            StringTokenizer st = new StringTokenizer(errorString, "\n");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (count > 30) {
                    break;
                }
                if (token.trim().length() > 0) {
                    errorList.add(token);
                    count++;
                }
            }
            return errorList;
        }
    }

    /**
     * メソッド
     *
     * @param activity
     * @param webView
     * @param clientId
     */
    @android.webkit.JavascriptInterface
    public static final void start(Activity activity, WebView webView, String clientId, int mode) {
        // Factory.initialize blocks on its latch before the WebView is configured, and a null
        // receiver is passed.
        JSController jsController = new JSController(activity, webView);

        // initialize with mode
        Factory.initialize(activity, null, clientId, mode);

        webView.getSettings().setJavaScriptEnabled(true);
        // Below API 17 no bridge object is added, so page scripts cannot reach this controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(jsController, Const.JSC_OBJECT_NAME);
        }
    }

    /**
     * インストール結果報告
     */
    @android.webkit.JavascriptInterface
    public int confirmOfferResultAll() {
        // Returns 0 once the report thread has started, not when the report is done; -1 only if
        // starting it throws.
        synchronized (this) {
            try {
                Factory.runInstallReport();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }
    }

    /**
     * 待ち状態のモーダルを閉じる
     */
    @android.webkit.JavascriptInterface
    public void dismissWaitingDialog() {
        ProgressIndicator.hide();
    }

    /**
     * Twitterに投稿する
     *
     * @param offerUrl
     * @param campaignUrl
     * @param comment
     * @param linkUrl
     */
    @android.webkit.JavascriptInterface
    public void doTapTwitter(String offerUrl, String campaignUrl, String comment, String linkUrl) {
        SdkLog.debug(JSController.class.toString(), "Twitter comment=[" + comment + "] and linkUrl=[" + linkUrl + "]");

        if (Factory.checkNetworkAvailable(this.activity) == false) {
            return;
        }

        // The app path sends comment and link joined by a newline in a single text extra; the web
        // fallback sends them as separate URL-encoded query parameters.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, comment + "\n" + linkUrl);
        intent.setType("text/plain");

        boolean twitterInstalled = false;
        List<ResolveInfo> reInfo = this.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : reInfo) {
            // The first resolved activity from this package gets the intent set to it explicitly;
            // if none matches, the browser share URL is opened instead.
            if (resolveInfo.activityInfo.packageName.equals("com.twitter.android")) {
                intent.setClassName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                twitterInstalled = true;
                break;
            }
        }

        if (twitterInstalled) {
            this.activity.startActivity(intent);
        } else {
            SdkLog.debug(JSController.class.toString(), "Twitter app not installed so publish via web");
            Uri uri = Uri.parse("https://twitter.com/share"
                    + "?text=" + URLEncoder.encode(comment) + "&url=" + URLEncoder.encode(linkUrl));
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
            this.activity.startActivity(launchIntent);
        }

    }

    /**
     * アクティビティーを閉じる
     */
    @android.webkit.JavascriptInterface
    public final void finish() {
        if (this.activity != null) {
            this.activity.finish();
        }
    }

    /**
     * エラーテキストのコレクションを返す
     *
     * @return
     */
    @android.webkit.JavascriptInterface
    public List<String> getErrorTextLineList() {
        // Worked case: "101\tscn\t301\tmsg" becomes "101:scn: error 301:msg". A missing status
        // column defaults to "201", the two Offer duplicate statuses get fixed texts, and a row
        // with a non-numeric status is dropped.
        List<String> errorRecords = this.loadErrorRecords();
        List<String> lineList = new ArrayList<String>();
        for (String record : errorRecords) {
            StringBuffer buffer = new StringBuffer();
            String[] columns = record.split("\t");

            String offerId = columns.length > 0 ? columns[0] : "";
            String scenarioId = columns.length >= 2 ? columns[1] : "";
            String status = columns.length >= 3 ? columns[2] : "201";
            String errorMessage = columns.length >= 4 ? columns[3] : "";

            try {
                int statusInt = Integer.parseInt(status);

                buffer.append(offerId).append(":").append(scenarioId).append(":");

                if (Offer.STATUS_ERROR_INSTALLED_BY_ANOTHER_APP == statusInt) {
                    buffer.append(" installed by another media!");
                } else if (Offer.STATUS_ERROR_INSTALLED_DUPLICATED == statusInt) {
                    buffer.append(" already installed!");
                } else {
                    buffer.append(" error ").append(status).append(":").append(errorMessage);
                }
                lineList.add(buffer.toString());
            } catch (NumberFormatException e) {
                // 数値でないステータスの行は無視する
            }

        }
        return lineList;
    }

    /**
     * エラーテキストのJSON文字列を返す
     *
     * @return
     */
    @android.webkit.JavascriptInterface
    public String getErrorUsingJSON() {
        return HistoryStore.getErrorsJson();
    }

    /**
     * エラーテキストの文字列を返す
     *
     * @return
     */
    @android.webkit.JavascriptInterface
    public String getErrorsText() {
        // Each line gets a trailing newline; no records gives "".
        List<String> lineList = this.getErrorTextLineList();
        StringBuffer sb = new StringBuffer();
        for (String line : lineList) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    /**
     * 未完了キューのコレクションを返す
     *
     * @return
     */
    @android.webkit.JavascriptInterface
    public String getQueueUsingJSON() {
        String json;
        try {
            // A JSONException turns into {"error": ...} with the message escaped by
            // JSONObject.quote, so the page always receives a JSON string.
            json = HistoryStore.getQueueJson();
        } catch (JSONException e) {
            e.printStackTrace();
            json = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        return json;
    }

    /**
     * ロードが完了しているか否かを返す
     *
     * @return
     */
    @android.webkit.JavascriptInterface
    public boolean isInitializationFinished() {
        return Factory.isInitializationFinished();
    }

    /**
     * 指定したアプリをインストールしているか否かを返す
     *
     * @param packageName
     * @param forceReceiver
     * @return
     */
    @android.webkit.JavascriptInterface
    public boolean isInstalled(String packageName, boolean forceReceiver) {
        // Delegates to Factory.isAppInstalled, which answers false before initialization.
        return Factory.isAppInstalled(packageName);
    }

    @android.webkit.JavascriptInterface
    public void jumpMarket(String appName, String campaignId, String appId, String packageName, String url, int sdkFlag, String endUserId, String scenario, boolean useReceiver, String data) {
        Factory.launchMarket(this.activity, appName, campaignId, appId, packageName, url, sdkFlag, endUserId, scenario, useReceiver, data);
    }

    /**
     * ページで指定URLに飛ばす
     *
     * @param url
     */
    @android.webkit.JavascriptInterface
    public void movePage(String url) {
        ApiRequest request = new ApiRequest();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            // The URL goes through ApiRequest.buildUrl with an empty parameter list; the page load
            // is posted to the UI thread because bridge calls arrive on a background thread.
            url = request.buildUrl(url, params, true);
            this.activity.runOnUiThread(new MovePageRunnable(this.webView, url));
        } catch (Exception e) {
            // Any failure, including one from buildUrl, shows its message as a centered long toast
            // instead of navigating.
            Toast t = Toast.makeText(this.activity, e.getMessage(), Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    /**
     * 全てのタップ履歴を削除する
     */
    @android.webkit.JavascriptInterface
    public void resetAllHistoryStatus() {
        synchronized (this) {
            try {
                // The UninitializedException thrown through @SneakyThrows before initialization is
                // caught here and only printed.
                Factory.resetHistoryStatusAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * カカオトークを使ったshare
     *
     * @param subject
     * @param comment
     */
    @android.webkit.JavascriptInterface
    public void sendViaKakaoTalk(String subject, String comment) {
        // The subject and text extras are added only when non-null; setPackage limits the share to
        // the messenger app, and if it is absent the ActivityNotFoundException is only logged.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (comment != null) {
            intent.putExtra(Intent.EXTRA_TEXT, comment);
        }
        intent.setPackage("com.kakao.talk");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SdkLog.debug(JSController.class.toString(), "KakaoTalk app not installed");
        }
    }

    /**
     * Shareによるsubject comment送信
     *
     * @param subject
     * @param comment
     */
    @android.webkit.JavascriptInterface
    public void share(String subject, String comment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, comment);

        // Wrapping the intent in a chooser lets the user pick the target app each time.
        activity.startActivity(Intent.createChooser(intent, "Share app detail"));
    }

    /**
     * URLを使ってアプリ外へ飛ばす
     *
     * @param url
     */
    @android.webkit.JavascriptInterface
    public void showBrowser(String url) {
        // Any URL the page passes opens with ACTION_VIEW outside the WebView.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * エラーをトーストに表示する
     */
    @android.webkit.JavascriptInterface
    public void showErrors() {
        // Shows the same text as getErrorsText; with no records the toast is empty.
        String message = this.getErrorsText();
        Toast toast = Toast.makeText(this.activity, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * オファーウォールを表示する
     */
    @android.webkit.JavascriptInterface
    public void showOfferWall(String endUserId) {
        // Passes an empty scenario name to the two-argument overload.
        this.showOfferWall(endUserId, "");
    }

    /**
     * シナリオを指定してオファーウォールを表示する
     */
    @android.webkit.JavascriptInterface
    public void showOfferWall(String endUserId, String scenarioName) {
        Factory.launchOfferWall(this.activity, endUserId, scenarioName);
    }
}
