/*
 * Static helpers for the chat screen: one sizes a voice-message bubble from its length, one copies
 * a received picture into place for the doodle editor and opens the editor, and one starts the
 * shared MsgClient connection on a background thread using the logged-in user's website config.
 * The methods share no state; the doodle helper and the editor communicate only through the fixed
 * EDIT_PIC and EDIT_PIC_TEMP paths.
 */
package com.selmelia.wpchat.android.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.common.Constants;
import com.selmelia.wpchat.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.MsgDetail;
import com.selmelia.wpchat.android.socket.MsgClient;
import com.selmelia.wpchat.android.util.FileUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public abstract class ChatActivityHelper {

    public static void fixVoiceLayoutWidth(Context context, View convertView, int voiceLength) {
        RelativeLayout r1 = (RelativeLayout) convertView.findViewById(R.id.r1);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) r1.getLayoutParams();
        int resId;
        // Lengths 0 and 1 share the smallest width, and 2 to 9 each get their own dimension;
        // anything else, whether negative or 10 and above, falls to the default, so 15 uses
        // voice_length_10.
        switch (voiceLength) {
            case 0:
            case 1:
                resId = R.dimen.voice_length_1;
                break;
            case 2:
                resId = R.dimen.voice_length_2;
                break;
            case 3:
                resId = R.dimen.voice_length_3;
                break;
            case 4:
                resId = R.dimen.voice_length_4;
                break;
            case 5:
                resId = R.dimen.voice_length_5;
                break;
            case 6:
                resId = R.dimen.voice_length_6;
                break;
            case 7:
                resId = R.dimen.voice_length_7;
                break;
            case 8:
                resId = R.dimen.voice_length_8;
                break;
            case 9:
                resId = R.dimen.voice_length_9;
                break;

            default:
                resId = R.dimen.voice_length_10;
                break;
        }

        // getDimension returns a screen-scaled pixel value as a float, and the cast truncates it;
        // the params are then set back on r1 so the new width is laid out.
        layoutParams.width = (int) context.getResources().getDimension(resId);

        r1.setLayoutParams(layoutParams);
    }

    public static void goToDoodle(Context context, MsgDetail msgDetail) {
        File editFile = new File(Constants.EDIT_PIC);
        File fileDir = editFile.getParentFile();

        // The directory must exist before the copy to EDIT_PIC writes into it.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        String fileName = FileUtils.getDrawableFileName(msgDetail.getContent());
        File file = new File(fileName);

        // The same source is copied twice, so the editor's input and output paths both start as
        // the original picture; if either copy fails, the error is logged and the editor is not
        // opened.
        try {
            FileUtils.copyFile(file, new File(Constants.EDIT_PIC_TEMP));
            FileUtils.copyFile(file, new File(Constants.EDIT_PIC));
        } catch (Exception e) {
            LogUtils.error(e);
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, DoodleMainActivity.class);
        intent.putExtra("doodle.image.input.path", Constants.EDIT_PIC_TEMP);
        intent.putExtra("doodle.image.output.path", Constants.EDIT_PIC);
        intent.putExtra("type", 3);
        context.startActivity(intent);
    }

    public static void initWeiXinServer(final LoginedUser loginedUser, final Context context) {
        String url = loginedUser.getWebsiteConfig().getWeixinServerUrl();
        final String entryServerUrl = loginedUser.getWebsiteConfig().getEntryServerUrl();

        // An empty weixin server URL skips the connection entirely. The URL is expected as
        // host:port; StringUtils.split drops empty tokens, so "host:9000" gives "host" and "9000",
        // and a non-numeric port makes Integer.valueOf throw inside the thread.
        if (!Validators.isEmpty(url)) {
            final String[] strs = StringUtils.split(url, ":");
            // The singleton is configured and initialised on a new thread, so the caller returns
            // at once; the user and context are set before init reads them.
            new Thread() {
                @Override
                public void run() {
                    MsgClient msgClient = MsgClient.getInstance();
                    msgClient.setLoginedUser(loginedUser);
                    msgClient.setContext(context);

                    // The account id is passed both as it is and as its MD5 hash, together with
                    // the entry server URL.
                    msgClient.init(strs[0], Integer.valueOf(strs[1]), loginedUser.getAccountId(),
                            SecurityUtils.encodeByMD5(loginedUser.getAccountId()), false, entryServerUrl, null);
                }
            }.start();
        }
    }
}
