/*
 * Builds and shows AlertDialogs with a single OK button. The variants differ in what OK does:
 * close the dialog, restart the given activity, or start another activity. Each call creates a
 * fresh builder in dialogBox, so an instance only holds its latest dialog. showDialogHelp reuses
 * showDialogOK with fixed text.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

class DialogManager {

	AlertDialog.Builder dialogBox;
	
	//Show simple dialog with OK button
	public void showDialogOK(Context context, String title, String msg){
		dialogBox = new AlertDialog.Builder(context);
		dialogBox.setTitle(title);
		dialogBox.setMessage(msg);
		// Back and outside taps do nothing, so only OK closes the dialog.
		dialogBox.setCancelable(false);
		dialogBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		      dialog.cancel();
			}
	    });
		dialogBox.show();
	}
	
	//Show simple dialog with OK button & refresh activity on pressed
	public void showDialogOKandRefreshActivity(Context context, String title, String message, final Activity activity){
		dialogBox = new AlertDialog.Builder(context);
		dialogBox.setTitle(title);
		// Only this variant parses the message as HTML; the others show plain text.
		dialogBox.setMessage(Html.fromHtml(message));
		dialogBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Relaunches the activity with its own intent and finishes the current instance,
				// which reloads the screen.
				activity.startActivity(activity.getIntent());
				activity.finish();
			}
	    });
		dialogBox.show();
	}
		
	//Show simple dialog with OK button & direct to a new activity on pressed
	public void showDialogOKandDirectToNewActivity(final Context context, String title, String message, final Class<?> newclass){
		dialogBox = new AlertDialog.Builder(context);
		dialogBox.setTitle(title);
		dialogBox.setMessage(message);
		dialogBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, newclass); 
				// The calling activity is not finished, so it stays on the back stack below the
				// new one.
				context.startActivity(intent);
		    }
	    });
		dialogBox.show();
	}
	
	//Show help dialog on how to get the activation code
	public void showDialogHelp(Context context){
		// Fixed instructional text, shown through the plain non-cancelable OK dialog.
		showDialogOK(context, "How to get the activation code", "1.Click \"Register\" button in the login page and complete the registration form.\nAfter you complete the form, you will received an email.\n\n2.Click the link given in the email to go to dp.delivery-service.example .\nLogin and follow the steps to complete the full registration.\n\n3.We will check your registration information to comfirm you as a DP(Delivery Person).\nAfter confirmation, we will post to you the activation code via the address stated in your Identification card.\nIt will take approximate 5 working days for you to receive the activation code.\n\n*If you like to receive the activation code faster, you can come to our office to complete the DP registration.\n");
	}
}
