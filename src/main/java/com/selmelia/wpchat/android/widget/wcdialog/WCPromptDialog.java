/*
 * Shows a dialog with an optional title, an optional message, a text input and two buttons, all
 * from one inflated layout. The constructor inflates the layout and looks up its views at once, so
 * the Builder can fill them before the dialog is shown. onCreate then attaches that same view, and
 * show sets the width once the window exists. The Builder stores strings and one listener, and
 * create copies them onto a new dialog. It hides an empty title or message and keeps the layout's
 * own button texts when none is given.
 */
package com.selmelia.wpchat.android.widget.wcdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

/**
 * 带输入框的对话框(dialog_friend_request_message)，左按钮把输入的文字交给监听
 */
public class WCPromptDialog extends Dialog {

    /**
     * 按钮监听，inputText为输入框中的文字
     */
    public interface PromptDialogListener {
        void onClick(View v, String inputText);
    }

    protected View contentView;

    protected TextView titleTextView;

    protected TextView messageTextView;

    protected EditText inputEditText;

    protected Button leftBtn;

    protected Button rightBtn;

    public WCPromptDialog(Context context) {
        super(context);

        // Inflating here with a null parent, not in onCreate, lets create reach the child views
        // before the dialog is ever shown.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_friend_request_message, null);

        titleTextView = (TextView) contentView.findViewById(R.id.titleTextView);
        messageTextView = (TextView) contentView.findViewById(R.id.messageTextView);
        inputEditText = (EditText) contentView.findViewById(R.id.verityMessage);
        leftBtn = (Button) contentView.findViewById(R.id.leftBtn);
        // The views are kept in protected fields so the nested Builder, and any subclass, can set
        // them directly.
        rightBtn = (Button) contentView.findViewById(R.id.positiveBtn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 背景透明，去除标题
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The transparent background lets the layout's own shape show through. requestFeature must
        // run before setContentView below, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(contentView);
    }

    @Override
    public void show() {
        super.show();

        // 宽度为屏幕的85%
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is set only after super.show, when the window attributes are in place. For
        // example, a screen 1080 pixels wide gives (int)(1080 * 0.85) = 918 pixels; the height
        // keeps whatever the attributes already held.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
        getWindow().setAttributes(lp);
    }

    // Builder
    public static class Builder {
        /**
         * Fields stay null until set; create treats null and "" alike through TextUtils.isEmpty.
         */
        private Context context;

        private String title;
        private String message;

        private String leftBtnText;
        private PromptDialogListener leftBtnListener;

        /**
         * The right button has text but no listener field, so its click can only dismiss.
         */
        private String rightBtnText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setLeftBtnText(String leftBtnText) {
            this.leftBtnText = leftBtnText;
            return this;
        }

        public Builder setRightBtnText(String rightBtnText) {
            this.rightBtnText = rightBtnText;
            return this;
        }

        public Builder setOnLeftBtnListener(PromptDialogListener leftBtnListener) {
            this.leftBtnListener = leftBtnListener;
            return this;
        }

        /**
         * 两个按钮都先关闭对话框；左按钮再把输入的文字交给监听，右按钮只是取消
         */
        public WCPromptDialog create() {
            // Each call builds a new dialog from the current fields, so one Builder can produce
            // several dialogs.
            final WCPromptDialog dialog = new WCPromptDialog(context);

            if (TextUtils.isEmpty(title)) {
                dialog.titleTextView.setVisibility(View.GONE);
            } else {
                dialog.titleTextView.setText(title);
            }

            if (TextUtils.isEmpty(message)) {
                dialog.messageTextView.setVisibility(View.GONE);
            } else {
                dialog.messageTextView.setText(message);
            }

            // When no text is given, the button keeps the text defined in the layout.
            if (!TextUtils.isEmpty(leftBtnText)) {
                dialog.leftBtn.setText(leftBtnText);
            }

            if (!TextUtils.isEmpty(rightBtnText)) {
                dialog.rightBtn.setText(rightBtnText);
            }

            dialog.leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the listener runs. The EditText still holds its
                    // text, which is read afterwards.
                    dialog.dismiss();

                    // With no listener set, the left button only closes the dialog.
                    if (leftBtnListener != null) {
                        leftBtnListener.onClick(v, dialog.inputEditText.getText().toString());
                    }
                }
            });

            dialog.rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return dialog;
        }
    }
}
