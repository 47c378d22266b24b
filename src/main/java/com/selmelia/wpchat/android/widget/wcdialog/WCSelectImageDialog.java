/*
 * Shows a full-width dialog anchored to the bottom of the screen, with three buttons from a
 * photo-selection layout, and is built through the nested Builder. The constructor inflates the
 * layout and looks up the buttons right away, so create can set their text and click handlers
 * before the dialog is shown. onCreate then installs that view, and show stretches the window to
 * the screen width and pins it to the bottom. Each button click dismisses the dialog first and
 * then runs the matching listener from the Builder, if one is set.
 */
package com.selmelia.wpchat.android.widget.wcdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.selmelia.wpchat.android.R;

public class WCSelectImageDialog extends Dialog {

    /**
     * Needed for the window manager in show; the constructor casts the context, so a non-Activity
     * context throws ClassCastException.
     */
    private Activity activity;

    protected View contentView;

    protected Button firstBtn;

    protected Button secondBtn;

    protected Button thirdBtn;
    
    public WCSelectImageDialog(Context context) {
        super(context);

        this.activity = (Activity) context;
        // Inflated eagerly with no parent so that the Builder can reach the buttons before
        // onCreate runs.
        contentView = LayoutInflater.from(activity).inflate(R.layout.select_photo, null);

        // In order, the three fields hold the choose-album, take-photo and cancel buttons from the
        // layout.
        firstBtn = (Button) contentView.findViewById(R.id.chooseAlbumBtn);
        secondBtn = (Button) contentView.findViewById(R.id.takePhotoBtn);
        thirdBtn = (Button) contentView.findViewById(R.id.cancelBtn);
    }

    /**
     * The no-title feature must be requested before setContentView, or the window throws. The
     * transparent background lets the layout's own background show through.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 背景顏色為透明色
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 去除標題
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // 進入畫面
        setContentView(contentView);
    }

    @Override
    public void show() {
        // Width and gravity are applied after super.show(), so they are set again on every show.
        super.show();

        // 取得螢幕尺寸
        WindowManager windowManager = activity.getWindowManager();
        // Display.getWidth gives the full screen width in pixels, so setting lp.width to it makes
        // the dialog span edge to edge.
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 對話窗滿版
        lp.width = display.getWidth();
        // 設定讀取到螢幕
        getWindow().setAttributes(lp);
        // 出現位置為下方
        getWindow().setGravity(Gravity.BOTTOM);
        // 點擊其他區塊可取消對話框
        setCanceledOnTouchOutside(true);
    }
    
    // Builder
    public static class Builder {
        /**
         * Only stored and passed to the dialog constructor in create; it must be an Activity, for
         * the same cast.
         */
        private Activity activity;
        
        /**
         * Null or empty text leaves the layout's own label on the button.
         */
        private String firstBtnText;
        /**
         * Read when the button is clicked, not when create runs, so changing it on this Builder
         * later still affects a dialog already created.
         */
        private View.OnClickListener firstBtnListener;

        private String secondBtnText;
        private View.OnClickListener secondBtnListener;
        
        private String thirdBtnText;
        private View.OnClickListener thirdBtnListener;
        
        
        public Builder(Context context) {
            this.activity = (Activity) context;
        }
        

        public Builder setFirstBtnText(String firstBtnText) {
            this.firstBtnText = firstBtnText;
            
            return this;
        }
        
        public Builder setsecondBtnText(String secondBtnText) {
            this.secondBtnText = secondBtnText;
            
            return this;
        }
        
        public Builder setThirdBtnText(String thirdBtnText) {
            this.thirdBtnText = thirdBtnText;
            
            return this;
        }
        
        public Builder setFirstBtnListener(View.OnClickListener firstBtnListener) {
            this.firstBtnListener = firstBtnListener;
            return this;
        }

        public Builder setSecondBtnListener(View.OnClickListener secondBtnListener) {
            this.secondBtnListener = secondBtnListener;
            return this;
        }
        
        public Builder setThirdBtnListener(View.OnClickListener thirdBtnListener) {
            this.thirdBtnListener = thirdBtnListener;
            return this;
        } 
        
        /**
         * Sets the text and the listener together, writing the same fields as the separate
         * setters, so whichever call runs last wins.
         */
        public Builder setFirstBtn(String firstBtnText, View.OnClickListener firstBtnListener) {
            this.firstBtnText = firstBtnText;
            this.firstBtnListener = firstBtnListener;
            return this;
        }
        
        public Builder setSecondBtn(String secondBtnText, View.OnClickListener secondBtnListener) {
            this.secondBtnText = secondBtnText;
            this.secondBtnListener = secondBtnListener;
            return this;
        }
        
        public Builder setThirdBtn(String thirdBtnText, View.OnClickListener thirdBtnListener) {
            this.thirdBtnText = thirdBtnText;
            this.thirdBtnListener = thirdBtnListener;
            return this;
        }

        /**
         * Makes a new dialog on each call; all dialogs made by one Builder share its listener
         * fields.
         */
        public WCSelectImageDialog create() {
         
            final WCSelectImageDialog dialog = new WCSelectImageDialog(this.activity);

            // TextUtils.isEmpty treats null and "" alike, so setFirstBtnText("") keeps the default
            // label.
            if (!TextUtils.isEmpty(firstBtnText)) {
                dialog.firstBtn.setText(firstBtnText);
            }
            
            if (!TextUtils.isEmpty(secondBtnText)) {
                dialog.secondBtn.setText(secondBtnText);
            }
            
            if (!TextUtils.isEmpty(thirdBtnText)) {
                dialog.thirdBtn.setText(thirdBtnText);
            }
            
            // 點選第一個按鈕
            dialog.firstBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener sees a
                    // closed dialog, and a null listener makes the button just close it.
                    dialog.dismiss();

                    if (firstBtnListener != null) {
                        firstBtnListener.onClick(v);
                    }
                }
            });

            // 點選第二個按鈕
            dialog.secondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (secondBtnListener != null) {
                        secondBtnListener.onClick(v);
                    }
                }
            });
            
            // 點選第三個按鈕
            dialog.thirdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (thirdBtnListener != null) {
                        thirdBtnListener.onClick(v);
                    }
                }
            });

            return dialog;
        }
    }
}
