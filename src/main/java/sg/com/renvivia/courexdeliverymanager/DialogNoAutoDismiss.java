package sg.com.renvivia.courexdeliverymanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * An AlertDialog.Builder whose positive button runs its listener and leaves the dialog open, so
 * that a rejected entry can be typed again. The other buttons close it as usual.
 */
class DialogNoAutoDismiss extends AlertDialog.Builder {

	private DialogInterface.OnClickListener positiveListener;

	public DialogNoAutoDismiss(Context context) {
		super(context);
	}

	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		positiveListener = listener;
		return super.setPositiveButton(text, null);
	}

	@Override
	public AlertDialog show() {
		final AlertDialog dialog = super.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
				}
			}
		});
		return dialog;
	}
}
