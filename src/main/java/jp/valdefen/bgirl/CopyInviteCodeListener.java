/*
 * Copies the invite code held by the owning dialog to the system clipboard, then reports the
 * dialog closed to AppHelper and shows a short toast.
 */
package jp.valdefen.bgirl;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

final class CopyInviteCodeListener
  implements DialogInterface.OnClickListener
{
  final ShowInviteCodeDialog owner;

  CopyInviteCodeListener(ShowInviteCodeDialog owner)
  {
    this.owner = owner;
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onClick(DialogInterface dialog, int which)
  {
    // ClipData and the content ClipboardManager exist from API 11, Honeycomb. Older devices use
    // the text-only android.text.ClipboardManager, which the same service returns there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      ClipboardManager clipboard = (ClipboardManager)AppHelper.activity.getSystemService(Context.CLIPBOARD_SERVICE);

      // The label InvitationCode is descriptive metadata for the clip; pasting uses the text.
      ClipData clip = ClipData.newPlainText("InvitationCode", this.owner.text);

      clipboard.setPrimaryClip(clip);
    }
    else
    {
      android.text.ClipboardManager clipboard = (android.text.ClipboardManager)AppHelper.activity.getSystemService(Context.CLIPBOARD_SERVICE);

      clipboard.setText(this.owner.text);
    }

    // Both API branches end here, so the close is always reported before the toast appears.
    AppHelper.onDialogClosed();

    Toast.makeText(AppHelper.activity.getApplicationContext(), R.string.invite_code_copied, Toast.LENGTH_SHORT).show();
  }
}
