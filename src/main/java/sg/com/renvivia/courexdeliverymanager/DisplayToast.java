package sg.com.renvivia.courexdeliverymanager;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the text as a toast at once.
 */
class DisplayToast {

	public DisplayToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
