package jp.valdefen.bgirl;

/**
 * Calls to the game's server, whose base address is the "valdefen.server" setting.
 */
final class KumaApiHelper {
	static final String FORM = "application/x-www-form-urlencoded";

	static String url(String path) {
		return System.getProperty("valdefen.server") + path;
	}

	/**
	 * Sends a friend's invite code off the main thread. The server's answer, or "" when it cannot
	 * be reached, goes to NativeReceiver.onInviteInputResult.
	 */
	static void RequestInviteInput(String inviteCode) {
		new RequestInviteThread(inviteCode).start();
	}
}
