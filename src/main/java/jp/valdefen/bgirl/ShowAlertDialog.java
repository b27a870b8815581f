package jp.valdefen.bgirl;

import android.app.AlertDialog;

/**
 * Shows the game's title and message with a cancel button. It must run on a thread with a Looper.
 */
final class ShowAlertDialog implements Runnable {
	final String title;

	final String message;

	ShowAlertDialog(String title, String message) {
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.activity);
		builder.setTitle(this.title);
		builder.setMessage(this.message);
		builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
		AlertDialog newDialog = builder.create();
		newDialog.show();
	}
}
