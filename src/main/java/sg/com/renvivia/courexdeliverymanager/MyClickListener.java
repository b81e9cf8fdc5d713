/*
 * Opens the order screen for one tracking number when a view is tapped, first showing a progress
 * dialog that is handed to the list screen.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class MyClickListener implements View.OnClickListener {

    private String TrackNo;
    private Context context;
    /**
     * The context must be an ActivityListOrder, because onClick casts it to that type to hand over
     * the dialog.
     */
    public MyClickListener(String TrackNo, Context c) {
        this.TrackNo = TrackNo;
        context = c;
    }

    @Override
    public void onClick(View v) {

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading in progress, please wait.");
        progressDialog.show();
        // ActivityListOrder dismisses it when it is destroyed.
        ((ActivityListOrder) context).dialog = progressDialog;

        // The intent uses the tapped view's context, while the dialog uses the context given at
        // construction.
        Intent intent = new Intent(v.getContext(), ActivityOrder.class);
        intent.putExtra("TrackNo", this.TrackNo);
        v.getContext().startActivity(intent);
    }
}
