/*
 * Implements press-to-talk recording on a button. Pressing starts a VoiceRecorder and shows a
 * VoiceRecordLayout overlay added to the given parent. Sliding more than 100 pixels above the
 * button switches to a cancel prompt. Releasing either discards the file or reports its id and
 * whole seconds to OnRecordFinishedListener. initVoiceButton must be called to attach the touch
 * listener. While recording, a Handler polls the amplitude every 300 ms to redraw the volume icon.
 * When the recorder hits its limit, recordEnd() finishes without a release, and its cleared
 * isRecord makes the later release do nothing.
 */
package com.selmelia.wpchat.android.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.util.ImageUtils;

/**
 * 通用的录音Model
 *
 */
public class VoiceRecorderModel {
    
    /**
     * Used only in the limit message; the recorder's actual limit is set in VoiceRecorder.
     */
    private static int RECORD_MAX_TIME_LENGTH = 60;
    
    private final Context context;
    
    private final Button voiceButton;
    
    private VoiceRecorder voiceRecorder;
    
    private VoiceRecordLayout recordLayout;

    private MediaPlayer mediaPlayer;
    
    private static final int POLL_INTERVAL = 300;
    
    private long recordStartSpeakTime = 0;
    
    private OnRecordFinishedListener onRecordFinishedListener;
    
    private OnStopPlayVoiceListener onStopPlayVoiceListener;
    
    /**
     * Whole seconds from press to stop, stored before the delayed callback reads it.
     */
    private int speakTime;

    /**
     * Delegates with a null user, which neither constructor reads.
     */
    public VoiceRecorderModel(Context context, RelativeLayout topParentLayout,
            Button voiceButton, OnStopPlayVoiceListener onStopPlayVoiceListener) {
        this(context, null, topParentLayout, voiceButton, onStopPlayVoiceListener);
    }
    
    /**
     * @param context
     * @param loginedUser 未使用
     * @param topParentLayout 在顶层的RelativeLayout中动态加入一个隐藏区域，只有在用户录音的时候显示出来
     * @param voiceButton 录音按钮控件
     */
    public VoiceRecorderModel(Context context, LoginedUser loginedUser, RelativeLayout topParentLayout, Button voiceButton){
        this.context = context;
        this.voiceButton = voiceButton;
        // Runs when the recorder reaches its duration limit; it ends the recording as if the
        // button were released and tells the user about the limit.
        voiceRecorder = new VoiceRecorder(new VoiceRecorder.OnFinishedListener() {
            
            @Override
            public void onSuccess() {
                isVoiceForceStop = true;
                recordEnd();
                ToastUtils.displayTextShort(context, "亲，录音时长最多" + RECORD_MAX_TIME_LENGTH + "秒哦");
            }
        });
        
        recordLayout = new VoiceRecordLayout(context);
        // As a later child of the parent RelativeLayout, the overlay is drawn over the parent's
        // earlier children.
        topParentLayout.addView(recordLayout);

    }
    
    /**
     * @param context
     * @param loginedUser 未使用
     * @param topParentLayout 在顶层的RelativeLayout中动态加入一个隐藏区域，只有在用户录音的时候显示出来
     * @param voiceButton 录音按钮控件
     */
    public VoiceRecorderModel(Context context, LoginedUser loginedUser, RelativeLayout topParentLayout, Button voiceButton, OnStopPlayVoiceListener onStopPlayVoiceListener){
        this.context = context;
        this.voiceButton = voiceButton;
        voiceRecorder = new VoiceRecorder(new VoiceRecorder.OnFinishedListener() {
            
            @Override
            public void onSuccess() {
                isVoiceForceStop = true;
                recordEnd();
                ToastUtils.displayTextShort(context, "亲，录音时长最多" + RECORD_MAX_TIME_LENGTH + "秒哦");
            }
        });
        
        recordLayout = new VoiceRecordLayout(context);
        topParentLayout.addView(recordLayout);
        
        // The four-argument constructor never sets this, so with it nobody is notified when a
        // playing voice is stopped.
        this.onStopPlayVoiceListener = onStopPlayVoiceListener;
    }
    
    /***
     * 
     * @param mediaPlayer 语音文件的媒体播放器，主要是有其他语音播放时，按说话按钮，此时需要停止其他语音播放
     * @param onRecordFinishedListener
     */
    public void initVoiceButton(MediaPlayer mediaPlayer, OnRecordFinishedListener onRecordFinishedListener){
        this.mediaPlayer = mediaPlayer;
        this.onRecordFinishedListener = onRecordFinishedListener;
        
        // Recording cannot start until this runs, since no constructor attaches the touch
        // listener.
        voiceButton.setOnTouchListener(VOICE_BUTTON_TOUCH);
    }
    
    
    
    /**
     * new Handler() binds to the constructing thread's Looper, and every delayed UI step below is
     * posted back to that thread.
     */
    private Handler handler = new Handler();
    
    /**
     * 定时轮询音量，更改麦克风音量图标
     */
    private Runnable pollTask = new Runnable() {
        
        @Override
        public void run() {
            
            float amp = voiceRecorder.getAmplitude();
            updateVolumeAmplitude(amp);
            // The task reposts itself every 300 ms until stopRecord removes it.
            handler.postDelayed(pollTask, POLL_INTERVAL);
        }
    };
    
    private void updateVolumeAmplitude(float maxAmplitude) {
        Log.d("wpchat", "更新音量" + maxAmplitude);
        recordLayout.getRecordVolumeImage().setImageBitmap(ImageUtils.getVoiceBitmap(context, maxAmplitude));
    }
    
    /***************************** 以下是录音用到的方法 ***************************************/
    
    private static int UP_SLIDE_SPACE = 100;
    
    /**
     * Set on every press by startRecord and cleared by stopRecord; MOVE, UP and CANCEL do nothing
     * while it is false.
     */
    private boolean isRecord = false;
    
    private View.OnTouchListener VOICE_BUTTON_TOUCH = new View.OnTouchListener() {
        
        /**
         * 保存当前语音按钮显示文本
         */
        String voiceButtonText;
        /**
         * 是否取消录音
         */
        private boolean isCancel;
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
            // Without an SD card every event is consumed and nothing is recorded.
            if (!ContextUtils.hasSdCard()) {
                ToastUtils.displayTextShort(v.getContext(), "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                return true;
            }
            
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The label is saved so release or cancel can restore it.
                voiceButtonText = voiceButton.getText().toString();
                voiceButton.setText("松开 结束");
                isCancel = false;
                
                Log.d("wpchat", "准备录音");
                
                recordLayout.showProgress();
                
                recordStartSpeakTime = System.currentTimeMillis();
                // Any other voice still playing is stopped before recording starts, and the
                // listener is told.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();

                    if (onStopPlayVoiceListener != null) {
                        onStopPlayVoiceListener.onStopPlayVoice();
                    }
                }
                
                startRecord();
                
                
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isRecord) {
                    voiceButton.setPressed(true);
                    
                    // getY is relative to the button's top, so a finger above it gives a negative
                    // value. For example, y = -150 makes moveSpace 150, which is above 100, so the
                    // cancel prompt shows. The isCancel checks redraw only when the side changes.
                    int moveSpace = (int) (0 - event.getY());
                    if (moveSpace > UP_SLIDE_SPACE) {
                        // 取消录音
                        if (!isCancel) {
                            // 切换为取消录音
                            isCancel = true;
                            Log.d("wpchat", "取消录音");
                            recordLayout.showCancelRecord();
                        }
                    } else {
                        // 继续录音
                        if (isCancel) {
                            // 切换回正常录音
                            isCancel = false;
                            Log.d("wpchat", "正常录音");
                            recordLayout.showRecording();
                        }
                    }
                    
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // After a time-limit stop, stopRecord has already cleared isRecord, so this
                // release does nothing.
                if (isRecord) {
                    if (isVoiceForceStop) {
                        isVoiceForceStop = false;
                        voiceButton.setPressed(false);
                    } else {
                        recordEnd(event);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (isRecord) {
                    if (isVoiceForceStop) {
                        isVoiceForceStop = false;
                        voiceButton.setPressed(false);
                    } else {
                        // A cancelled gesture discards the file and hides the overlay without
                        // reporting anything.
                        stopRecord();
                        deleteVoiceFile();
                        voiceButton.setText(voiceButtonText);
                        voiceButton.setPressed(false);
                        
                        handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                Log.d("wpchat", "隐藏录音区");
                                recordLayout.hideVoiceRecord();
                            }
                        });
                        
                    }
                }
            }
            
            // Returning false lets the Button's own touch handling run; as a clickable view it
            // consumes DOWN, so later MOVE and UP events still arrive here.
            return false;
        }
        
        // Decides on the finger position at release rather than on isCancel, so the outcome
        // matches where the finger is lifted.
        private void recordEnd(MotionEvent event) {
            voiceButton.setText(voiceButtonText);
            
            // An empty file id means the recorder could not start (for example the microphone is busy).
            boolean success = getVoiceFileName().length() > 0;
            
            int moveSpace = (int) (0 - event.getY());
            
            // 松开取消录音
            if (moveSpace > UP_SLIDE_SPACE) {
                stopRecord();
                deleteVoiceFile();
                success = false;
                Log.d("wpchat", "录音被取消");
            } // 松开发送语音
            else {
                stopRecord();
                // Integer division truncates, so 2,700 ms gives 2; any press under 1,000 ms is
                // discarded and the too-short warning is shown instead.
                speakTime = (int) ((System.currentTimeMillis() - recordStartSpeakTime) / 1000);
                if ((System.currentTimeMillis() - recordStartSpeakTime) < 1000) {
                    deleteVoiceFile();
                    success = false;
                    recordTimeShort();
                }
            }
            
            isVoiceForceStop = false;
            voiceButton.setPressed(false);
            // A final copy is needed because the anonymous Runnable cannot capture the reassigned
            // local.
            final boolean temp = success;
            // The overlay hides 300 ms later. The too-short warning, posted at 50 ms, is therefore
            // visible for about 250 ms. The report is made only after the overlay is hidden.
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    Log.d("wpchat", "隐藏录音区");
                    recordLayout.hideVoiceRecord();
                    
                    if (temp) {
                        String fileId = getVoiceFileName();
                        Log.d("wpchat", "语音完成回调");

                        if(onRecordFinishedListener != null){
                            onRecordFinishedListener.onSuccess(fileId,  speakTime, "");
                        }
                    }
                    
                }
            }, 300);
        }
    };
    
    public interface OnRecordFinishedListener {
        void onSuccess(String mediaId, int audioTime, String extra);
    }
    
    public interface OnStopPlayVoiceListener {
        public void onStopPlayVoice();
    }
    
    /**
     * 是否因录音超时而自动停止（要特殊处理）
     */
    private boolean isVoiceForceStop;
    
    /**
     * isRecord is set even if VoiceRecorder.start did not start, so the release still runs
     * recordEnd, whose empty-id check then blocks the report.
     */
    private void startRecord() {
        voiceRecorder.start();
        
        isRecord = true;
        // The 50 ms delay lets the recording state replace the preparing state shown on press.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Log.d("wpchat", "开始录音");
                recordLayout.showRecording();
            }
        }, 50);
        
        // 开始轮询
        handler.postDelayed(pollTask, POLL_INTERVAL);
    }
    
    private void stopRecord() {
        
        // Removing pollTask first ends the repeating amplitude reads before the recorder is
        // released.
        handler.removeCallbacks(pollTask);// 停止轮询
        voiceRecorder.stop();
        
        isRecord = false;
        Log.d("wpchat", "录音结束");
        
        // 还原麦克风音量图标
        recordLayout.getRecordVolumeImage().setImageBitmap(ImageUtils.getVoiceBitmap(context, 0));
    }
    
    /**
     * 显示录音区，显示录音时间太短提示
     */
    private void recordTimeShort() {
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Log.d("wpchat", "显示录音时间太短");
                recordLayout.showTimeShort();
            }
        }, 50);
    }
    
    /**
     *删除已录制的音频文件
     *
     */

    private void deleteVoiceFile(){
        voiceRecorder.deleteVoiceFile();
    }
    
    
    /**
     * 录音长度（毫秒）
     * @return
     */
    private int getVoiceFileLength() {
        return voiceRecorder.getVoiceFileLength();
    }
    
    /**
     * 录音文件ID（不带路径和扩展名）
     * @return
     */
    private String getVoiceFileName() {
        return voiceRecorder.getVoiceFileName();
    }
    
    /********************* 录音相关方法结束 *****************************************/
    private void recordEnd() {
        
        // Uses a fixed label rather than the one saved on press, because this path runs from the
        // recorder callback, outside the touch listener.
        voiceButton.setText("按住 说话");
        
        boolean success = true;
        
        stopRecord();
        // Same whole-second truncation as the release path, e.g. 61,200 ms gives 61.
        speakTime = (int) ((System.currentTimeMillis() - recordStartSpeakTime) / 1000);
        // The limit reached while the cancel prompt shows discards the recording, as releasing there does.
        if (recordLayout.cancelLayout.getVisibility() == View.VISIBLE) {
            deleteVoiceFile();
            success = false;
        }
        else if ((System.currentTimeMillis() - recordStartSpeakTime) < 1000) {
            deleteVoiceFile();
            success = false;
            recordTimeShort();
        }
        isVoiceForceStop = false;
        voiceButton.setPressed(false);
        final boolean temp = success;
        // Hides the overlay and reports after 300 ms, as the release path does.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Log.d("wpchat", "隐藏录音区");
                recordLayout.hideVoiceRecord();
                
                if (temp) {
                    String fileId = getVoiceFileName();
                    Log.d("wpchat", "语音完成回调");
                    
                    if(onRecordFinishedListener != null){
                        onRecordFinishedListener.onSuccess(fileId,  speakTime, "");
                    }
                }
                
            }
        }, 300);
    }
    
}
