/*
 * Shows a one-button message dialog from the wc_dialog layout. The constructor inflates the layout
 * and finds its views at once, so Builder.create can fill them before the dialog is shown.
 * onCreate attaches that view to a titleless, transparent window. show widens the window to 85% of
 * the screen after it appears.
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
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

/**
 * 单按钮提示框(wc_dialog)，点击按钮关闭
 */
public class WCAlertDialog extends Dialog {

    protected View contentView;

    protected TextView titleTextView;

    protected TextView messageTextView;

    protected Button oneBtn;

    public WCAlertDialog(Context context) {
        super(context);

        // 在构造中加载布局，Builder.create可以在显示前设置文字
        contentView = LayoutInflater.from(context).inflate(R.layout.wc_dialog, null);

        titleTextView = (TextView) contentView.findViewById(R.id.titleTextView);
        messageTextView = (TextView) contentView.findViewById(R.id.messageTextView);
        oneBtn = (Button) contentView.findViewById(R.id.oneBtn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 背景透明，去除标题
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // requestFeature has to be called before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(contentView);
    }

    @Override
    public void show() {
        // The width is set after super.show because show is what runs onCreate and sets up the
        // window. Example: a screen 1080 pixels wide gives 918.
        super.show();

        // 宽度为屏幕的85%
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
        getWindow().setAttributes(lp);
    }

    // Builder
    public static class Builder {
        private Context context;

        private String title;
        private String message;
        private String buttonText;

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

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        /**
         * 没有标题时隐藏标题栏；按钮文字为空时保留布局中的"确定"
         */
        public WCAlertDialog create() {
            // Each create call builds a fresh dialog from the Builder's current values, so one
            // Builder can make several dialogs.
            final WCAlertDialog dialog = new WCAlertDialog(context);

            if (TextUtils.isEmpty(title)) {
                dialog.titleTextView.setVisibility(View.GONE);
            } else {
                dialog.titleTextView.setText(title);
            }

            // A null message leaves the text empty.
            dialog.messageTextView.setText(message);

            if (!TextUtils.isEmpty(buttonText)) {
                dialog.oneBtn.setText(buttonText);
            }

            // The only action is dismiss; this Builder offers no way to attach another click
            // handler.
            dialog.oneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return dialog;
        }
    }
}
