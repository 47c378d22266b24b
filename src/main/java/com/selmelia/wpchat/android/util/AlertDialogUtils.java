/*
 * Builds and immediately shows the app's standard dialogs; the custom WC* dialogs are returned so
 * callers can read input or dismiss them later. In the prompt and confirm dialogs the left button
 * is 确定 and carries the caller's listener, while the right 取消 button gets no listener here.
 * showAlert and showSingleItem return nothing, and showAlert uses the platform AlertDialog
 * instead.
 */
package com.selmelia.wpchat.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.selmelia.wpchat.android.widget.wcdialog.WCAlertDialog;
import com.selmelia.wpchat.android.widget.wcdialog.WCConfirmDialog;
import com.selmelia.wpchat.android.widget.wcdialog.WCPromptDialog;

public abstract class AlertDialogUtils {
	
	public static WCPromptDialog showApplyFriendDialog(Context context, WCPromptDialog.PromptDialogListener promptDialogListener){
		WCPromptDialog promptDialog = new WCPromptDialog.Builder(context).setTitle("验证申请").setMessage("你需要发送验证请求，并在对方通过后才能成为好友，并开始聊天") 
		.setLeftBtnText("确定").setRightBtnText("取消")
		.setOnLeftBtnListener(promptDialogListener).create();
		promptDialog.show();
		return promptDialog;
	}
	
	
	public static WCPromptDialog showModifyGroupNameDialog(Context context, WCPromptDialog.PromptDialogListener promptDialogListener){
		WCPromptDialog promptDialog = new WCPromptDialog.Builder(context).setTitle("修改群组名称").setMessage("请输入要修改的群组名称") 
		.setLeftBtnText("确定").setRightBtnText("取消")
		.setOnLeftBtnListener(promptDialogListener).create();
		promptDialog.show();
		return promptDialog;
	}
	
	public static WCConfirmDialog showConfirmDialog(Context context, String message, View.OnClickListener okListener){
		WCConfirmDialog confirmDialog = new WCConfirmDialog.Builder(context).setTitle("温馨提示").setMessage(message) 
		.setLeftBtnText("确定").setRightBtnText("取消")
		.setOnLeftBtnListener(okListener).create();
		confirmDialog.show();
		return confirmDialog;
	}
	
	public static WCAlertDialog showAlertDialog(Context context,String message){
		WCAlertDialog alertDialog = new WCAlertDialog.Builder(context).setTitle("温馨提示").setMessage(message).setButtonText("确定").create();
		alertDialog.show();
		return alertDialog;
	}
	
	public static void showAlert(Context context, String message, DialogInterface.OnClickListener onClickListener){
		// Any context that is not an Activity, including null or the application context, makes
		// this a silent no-op.
		if(context != null && context instanceof Activity){
				Activity activity = (Activity) context;
				// With setCancelable(false) the back key and outside taps do not close the dialog,
				// so the 确定 button is the way out.
				AlertDialog dialog = new AlertDialog.Builder(context).setPositiveButton("确定", onClickListener).setTitle("提示").setMessage(message).setCancelable(false).create();
				// Calling show on a finishing Activity can throw a window-token error, so the
				// dialog is built but not shown in that case.
				if(!activity.isFinishing()){
					dialog.show();
				}
			}
	}
	
	/**
	 * Passes the message as the only entry of a one-item list to the framework helper, with title
	 * 提示 and a true flag.
	 */
	public static void showSingleItem(Context context, String message, DialogInterface.OnClickListener listener){
		com.selmelia.andframe.bigapple.utils.AlertDialogUtils.displayAlert4SingleChoice2(context, "提示", true, new String[]{message}, listener);
	}

}
