package com.talvolix.mobil;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a title and message in an AlertDialog with no buttons. The status argument is ignored.
 */
public class AlertDialogManager {
    /**
     * Function to display simple Alert Dialog
     * @param context - context for the dialog
     * @param title - alert dialog title
     * @param message - alert message
     * @param status - not used
     * */

    public void showAlertDialog(Context context, String title, String message,
            Boolean status) {
    	
    	// The context must be able to host a dialog, for example a running Activity.
    	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        
        alertDialog.setTitle(title);
 
        alertDialog.setMessage(message);
        

        alertDialog.show();
    }
}
