/*
 * Builds a two-button confirm dialog from select_yes_or_no. As in the alert dialog, the
 * constructor inflates the layout and finds its views. Builder.create fills the texts and wires
 * both buttons. onCreate attaches the view to a transparent, titleless window, and show sets the
 * width to 85% of the screen.
 */
package com.selmelia.wpchat.android.widget.wcdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

/**
 * 左右两个按钮的确认框(select_yes_or_no)，消息可以带HTML(如font颜色)。点击按钮先关闭对话框再执行监听
 */
public class WCConfirmDialog extends Dialog {

    protected View contentView;

    protected TextView titleTextView;

    protected TextView messageTextView;

    protected Button leftBtn;

    protected Button rightBtn;

    public WCConfirmDialog(Context context) {
        super(context);

        contentView = LayoutInflater.from(context).inflate(R.layout.select_yes_or_no, null);

        titleTextView = (TextView) contentView.findViewById(R.id.titleTextView);
        messageTextView = (TextView) contentView.findViewById(R.id.messageTextView);
        leftBtn = (Button) contentView.findViewById(R.id.leftBtn);
        // The right button is the view with id positiveBtn.
        rightBtn = (Button) contentView.findViewById(R.id.positiveBtn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 背景透明，去除标题
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // requestFeature has to come before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(contentView);
    }

    @Override
    public void show() {
        // Set after super.show, once onCreate has run; a screen 1080 pixels wide gives 918.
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

        private String leftBtnText;
        /**
         * Listeners stay null unless set; a null listener makes that button only close the dialog.
         */
        private View.OnClickListener leftBtnListener;

        private String rightBtnText;
        private View.OnClickListener rightBtnListener;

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

        /**
         * Only the left button has a listener-only setter; the right listener is set through
         * setRightBtn.
         */
        public Builder setOnLeftBtnListener(View.OnClickListener leftBtnListener) {
            this.leftBtnListener = leftBtnListener;
            return this;
        }

        public Builder setLeftBtn(String leftBtnText, View.OnClickListener leftBtnListener) {
            this.leftBtnText = leftBtnText;
            this.leftBtnListener = leftBtnListener;
            return this;
        }

        public Builder setRightBtn(String rightBtnText, View.OnClickListener rightBtnListener) {
            this.rightBtnText = rightBtnText;
            this.rightBtnListener = rightBtnListener;
            return this;
        }

        /**
         * 没有标题时隐藏标题栏；按钮文字为空时保留布局中的文字
         */
        public WCConfirmDialog create() {
            final WCConfirmDialog dialog = new WCConfirmDialog(context);

            if (TextUtils.isEmpty(title)) {
                dialog.titleTextView.setVisibility(View.GONE);
            } else {
                dialog.titleTextView.setText(title);
            }

            if (message != null) {
                // Html.fromHtml turns tags such as font color into styled text. Plain text
                // containing < or & is parsed as HTML too. A null message keeps the layout's own
                // text.
                dialog.messageTextView.setText(Html.fromHtml(message));
            }

            if (!TextUtils.isEmpty(leftBtnText)) {
                dialog.leftBtn.setText(leftBtnText);
            }

            if (!TextUtils.isEmpty(rightBtnText)) {
                dialog.rightBtn.setText(rightBtnText);
            }

            // The handlers read leftBtnListener and rightBtnListener from the Builder when tapped,
            // not when created, so changing them on the Builder later changes what an existing
            // dialog does.
            dialog.leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss runs first, so the listener sees the dialog already closing.
                    dialog.dismiss();

                    if (leftBtnListener != null) {
                        leftBtnListener.onClick(v);
                    }
                }
            });

            dialog.rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (rightBtnListener != null) {
                        rightBtnListener.onClick(v);
                    }
                }
            });

            return dialog;
        }
    }
}
