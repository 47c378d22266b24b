/*
 * Shows a progress dialog with a custom layout whose text view shows a stored message, which
 * defaults to a wait prompt.
 */
package com.selmelia.wpchat.android.widget.wcdialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

public class WCProgressDialog extends ProgressDialog {
    private TextView wcTextView;
    
    private String message;
   
    public WCProgressDialog(Context context) {
        super(context);
        
        message = "请稍后...";
    }
    
    public WCProgressDialog(Context context, String message) {
        super(context);
        
        this.message = message;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.wc_progress_dialog);
        
        // The message is copied to the view only here, when the dialog is first created.
        wcTextView = (TextView) findViewById(R.id.wcTextView);
        wcTextView.setText(message);
    }

    /**
     * Only stores the text, which onCreate reads once, so a call made after creation does not
     * change what is shown. This overloads rather than overrides the CharSequence setTitle, so
     * String arguments land here and not in the window title.
     */
    public void setTitle(String message) {
       this.message = message;
    }
}
