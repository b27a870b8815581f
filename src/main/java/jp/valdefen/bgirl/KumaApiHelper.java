package jp.valdefen.bgirl;

import android.util.Log;

import com.cyvenor.common.HttpClient;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;

/**
 * Calls to the game's server, whose base address is the "valdefen.server" setting.
 */
final class KumaApiHelper {
	private static final String TAG = "KumaApiHelper";

	static final String FORM = "application/x-www-form-urlencoded";

	static String url(String path) {
		return System.getProperty("valdefen.server") + path;
	}

	/**
	 * Sends a friend's invite code off the main thread. The server's answer, or "" when it cannot
	 * be reached, goes to NativeReceiver.onInviteInputResult.
	 */
	static void RequestInviteInput(final String inviteCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = "";
				try {
					answer = new HttpClient().post(url("/kuma/invite"),
							"invite_code=" + URLEncoder.encode(inviteCode, "UTF-8"), FORM).body;
				} catch (Exception e) {
					Log.e(TAG, "invite request failed", e);
				}
				UnityPlayer.UnitySendMessage("NativeReceiver", "onInviteInputResult", answer);
			}
		}).start();
	}
}
