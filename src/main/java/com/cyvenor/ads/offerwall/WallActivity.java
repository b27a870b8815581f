/*
 * Full-screen activity that shows the offer list in a WebView. It builds the page URL from the
 * "cuid" and "scn" intent extras and the list_view setting, then hands loading to
 * OfferWebViewClient and page scripts to JSController. The back key steps through page history,
 * and four menu items send the install report, reload, go back or close. Pausing and resuming
 * refresh the shared progress indicator, and resuming reloads the page when the network is up.
 */
package com.cyvenor.ads.offerwall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.cyvenor.common.Dismissible;
import com.cyvenor.common.ProgressIndicator;
import com.cyvenor.common.StatusException;

/**
 * JavaScript is turned on in onCreate because the offer page and the CyvenorJs bridge need it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WallActivity extends Activity implements Dismissible {

    private WebView webView;
    private OfferWebViewClient webClient;
    private JSController jsController;

    public WallActivity() {
        // Both stay null until onCreate builds the view; onCreate can return early and leave them
        // that way.
        webView = null;
        webClient = null;
    }

    @Override
    public void dismiss() {
        // Cancels only an active load and then refreshes the shared indicator so it stops showing
        // progress.
        if (null != webClient && webClient.isLoading()) {
            webClient.cancelLoading();
            ProgressIndicator.update();
        }
    }

    public void onInstallReportClicked(View v) {
        try {
            // Failures are shown as a long toast with the exception message instead of being
            // thrown.
            Factory.runInstallReport();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // load the offer list page
    public void loadOfferList(String endUserId, String scenario) {
        try {
            // Only the user id and scenario are added here; buildUrl is called with true, as every
            // ApiRequest call in Offer passes.
            ApiRequest request = new ApiRequest();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cuid", endUserId));
            params.add(new BasicNameValuePair("scn", scenario));

            String uri = request.buildUrl(SettingsLoader.getUrl("list_view"), params, true);
            // The client gets the URL before loading starts, so it knows the base for the page it
            // is about to load.
            webClient.setBaseUrl(uri);
            webView.loadUrl(uri);

        } catch (StatusException e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity invalid status
        if (null == Factory.getClientId() || null == Factory.activity) {
            // Without a client id or the factory's activity the offer flow cannot run, so the
            // activity closes at once.
            finish();
            return;
        }

        // With no network the activity stays open with no content and no WebView built.
        if (!Factory.checkNetworkAvailable(this)) {
            return;
        }

        webView = new WebView(this);
        jsController = new JSController(this, webView);
        webView.setId(1);
        webView.getSettings().setUserAgentString("Offerwall SDK ver3.0.2");
        // No cache, so every load and reload fetches the offer list fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new ConsoleLogClient(this));
        webClient = new OfferWebViewClient(this, webView);
        webView.setWebViewClient(webClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // The CyvenorJs bridge is only registered on API 17 and later; on older versions the page
        // has no such object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(jsController, "CyvenorJs");
        }
        webView.setVerticalScrollbarOverlay(true);
        // Fills the root layout in both directions; the layout is vertical with a single child.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.9f));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(webView);
        setContentView(root);

        Intent intent = getIntent();
        // Either extra may be missing, in which case null is passed on as the cuid or scn value.
        String endUserId = intent.getStringExtra("cuid");
        String scenario = intent.getStringExtra("scn");
        loadOfferList(endUserId, scenario);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Item ids Menu.FIRST to Menu.FIRST+3 must match the cases in onOptionsItemSelected.
            MenuItem confirm = menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, SettingsLoader.getMessage("option_confirm"));
            confirm.setIcon(android.R.drawable.ic_menu_set_as);

            MenuItem reload = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.FIRST + 1, SettingsLoader.getMessage("option_refresh"));
            reload.setIcon(android.R.drawable.stat_notify_sync);

            MenuItem previous = menu.add(Menu.NONE, Menu.FIRST + 2, Menu.FIRST + 2, SettingsLoader.getMessage("option_previous"));
            previous.setIcon(android.R.drawable.ic_media_rew);

            MenuItem exit = menu.add(Menu.NONE, Menu.FIRST + 3, Menu.FIRST + 3, SettingsLoader.getMessage("option_finish"));
            exit.setIcon(android.R.drawable.ic_media_previous);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast toast = Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Returns true even after an error, so the menu still opens with whatever items were
        // added.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // Back
                    case KeyEvent.KEYCODE_BACK:
                        // Back steps through the WebView history first and closes the activity
                        // only when there is nothing to go back to.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                        return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast toast = Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

        // Key-up events and every other key go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * menu event receive
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids match those assigned in onCreateOptionsMenu: confirm sends the install report, then
        // refresh, back and close.
        switch (item.getItemId()) {
            case Menu.FIRST:
                try {
                    Factory.runInstallReport();
                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            break;

            case Menu.FIRST + 1:
                webView.reload();
            break;

            case Menu.FIRST + 2:
                webView.goBack();
            break;

            case Menu.FIRST + 3:
                finish();
            break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // The indicator is updated before the activity pauses so it does not stay shown while the
        // activity is in the background.
        ProgressIndicator.update();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ProgressIndicator.update();
        // The page is reloaded on each resume when the network is up, so offer states changed
        // elsewhere are shown.
        if (Factory.checkNetworkAvailable(this)) {
            webView.reload();
        }
    }

}
