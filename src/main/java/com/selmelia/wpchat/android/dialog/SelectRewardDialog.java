/*
 * A bottom-docked reward chooser with a title, a line of text, three radio options, a free input
 * field, and confirm and cancel buttons. Texts and listeners are stored through setters and
 * applied once in onCreate, so they must be set before the first show(). Picking a radio option
 * clears the typed amount, and focusing the field clears the radio choice, so the two are kept
 * from both holding a value. The caller reads the typed value with getInput().
 */
package com.selmelia.wpchat.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

public class SelectRewardDialog extends Dialog {
    private final Activity activity;

    private TextView titleText;
    private TextView text;
    private Button cancelBtn;
    private Button confirmBtn;
    private EditText input;

    private String titleStr;
    private String textStr;
    /**
     * Labels for the three radio buttons, read at indexes 0 to 2, so the array needs at least
     * three entries.
     */
    private String[] textArr;

    private View.OnClickListener confirmBtnListener;
    private View.OnClickListener cancelBtnListener;
    private RadioGroup.OnCheckedChangeListener selectGroupListener;

    private RadioGroup selectGroup;

    private RadioButton ontBtn;
    private RadioButton fiveBtn;
    private RadioButton tenBtn;

    public SelectRewardDialog(Context context) {
        super(context, R.style.dialog);
        // The cast means only an Activity context works; its WindowManager sizes the dialog in
        // show().
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_money_or_credit);
        initWidgits();
    }

    private void initWidgits() {
        cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
        confirmBtn = (Button) this.findViewById(R.id.confirmBtn);
        text = (TextView) this.findViewById(R.id.text);
        titleText = (TextView) this.findViewById(R.id.title);
        selectGroup = (RadioGroup) this.findViewById(R.id.selectGroup);
        ontBtn = (RadioButton) this.findViewById(R.id.yi);
        fiveBtn = (RadioButton) this.findViewById(R.id.wu);
        tenBtn = (RadioButton) this.findViewById(R.id.shi);

        input = (EditText) this.findViewById(R.id.input);

        // A null title or text leaves the layout's own strings in place.
        if (titleStr != null) {
            titleText.setText(titleStr);
        }
        if (textStr != null) {
            text.setText(textStr);
        }
        if (textArr != null) {
            ontBtn.setText(textArr[0]);
            fiveBtn.setText(textArr[1]);
            tenBtn.setText(textArr[2]);
        }

        if (confirmBtnListener != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmBtnListener.onClick(v);
                }
            });
        }
        // With no cancel listener the cancel button just dismisses. A supplied listener replaces
        // that and has to dismiss the dialog itself if it should close.
        if (cancelBtnListener != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelBtnListener.onClick(v);
                }
            });
        } else {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectRewardDialog.this.dismiss();
                }
            });
        }

        if (selectGroupListener != null) {
            selectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The caller's listener runs first; then the typed amount is cleared so a
                    // radio choice and typed text don't both stand.
                    selectGroupListener.onCheckedChanged(group, checkedId);
                    input.setText(null);
                }
            });
        }

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field clears the radio choice. RadioGroup.clearCheck reports id -1
                // to the change listener when a button was checked, so a wrapper set above passes
                // that on and clears the field too.
                if(hasFocus){
                    selectGroup.clearCheck();
                }else{
                    // Leaving the field empties it, so a typed value lasts only while the field
                    // keeps focus.
                    input.setText(null);
                }
            }
        });
    }

    @Override
    public void show() {
        // super.show() comes first because on the first call it runs onCreate and sets up the
        // window whose attributes are changed next.
        super.show();
        WindowManager wm = this.activity.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The dialog spans the full display width and is docked to the bottom edge.
        lp.width = d.getWidth();
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.BOTTOM);

        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Returns the field's current text as typed. It is empty after a radio pick or after the field
     * loses focus.
     */
    public String getInput() {
        return input.getText().toString();
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setTextStr(String textStr) {
        this.textStr = textStr;
    }

    public void setTextArr(String[] textArr) {
        this.textArr = textArr;
    }

    public void setConfirmBtnListener(View.OnClickListener confirmBtnListener) {
        this.confirmBtnListener = confirmBtnListener;
    }

    public void setCancelBtnListener(View.OnClickListener cancelBtnListener) {
        this.cancelBtnListener = cancelBtnListener;
    }

    public void setSelectGroupListener(RadioGroup.OnCheckedChangeListener selectGroupListener) {
        this.selectGroupListener = selectGroupListener;
    }

}
