/*
 * Dialog that shows the image_process_dialog layout and forwards clicks on its save button to a
 * listener set through setSaveToLocalListener. The button is wired in onCreate, which Android runs
 * on the first show. The listener must therefore be set before the dialog is first shown. Once the
 * dialog is shown, touching outside it cancels it.
 */
package com.selmelia.wpchat.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selmelia.wpchat.android.R;

public class ImageProcessDialog extends Dialog {
    
    private View.OnClickListener saveToLocalListener;
    
    public ImageProcessDialog(Context context) {
        super(context);
    }
    
    public ImageProcessDialog(Context context, int theme) {
        super(context, theme);
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_process_dialog);
        
        Button saveBtn = (Button)findViewById(R.id.saveBtn);
        if (saveToLocalListener != null) {
            // The wrapper reads the field when the click happens, so a listener replaced after
            // creation still takes effect if one was set at creation.
            saveBtn.setOnClickListener(new Button.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    saveToLocalListener.onClick(v);
                    
                }
            });
        }
    }
    
    @Override
    public void show() {
        super.show();
        setCanceledOnTouchOutside(true);
    }
    
    public View.OnClickListener getSaveToLocalListener() {
        return saveToLocalListener;
    }
    
    public void setSaveToLocalListener(View.OnClickListener saveToLocalListener) {
        this.saveToLocalListener = saveToLocalListener;
    }
}
