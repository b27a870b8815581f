/*
 * Builds and shows a confirmation dialog from string resources, using AppHelper.activity as its
 * context, so that field must be set before run. The positive button goes to
 * ConfirmPositiveListener and the negative button to ConfirmCancelListener.
 */
package jp.valdefen.bgirl;

import android.app.AlertDialog;

final class ShowConfirmDialog implements Runnable {

	@Override
	public void run() {
		//ダイアログ表示
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AppHelper.activity);
		builder.setTitle(AppHelper.activity
				.getString(R.string.confirm_title));
		builder.setMessage(AppHelper.activity
				.getString(R.string.confirm_message));
		//ボタンを追加
		builder.setPositiveButton(
				AppHelper.activity.getString(R.string.confirm_ok),
				new ConfirmPositiveListener(this));
		builder.setNegativeButton(
				AppHelper.activity.getString(R.string.cancel),
				new ConfirmCancelListener(this));
		//表示
		AlertDialog newDialog = builder.create();
		// Nothing here makes the dialog non-cancellable, so back or an outside tap can close it
		// without either listener.
		newDialog.show();
	}
}
