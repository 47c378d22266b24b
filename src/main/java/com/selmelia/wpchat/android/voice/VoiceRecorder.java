/*
 * Records microphone audio as AMR narrowband into a file under the voice directory, named by a
 * fresh id, and exposes the amplitude, length and id of that file. start creates and starts a
 * MediaRecorder only when none is active, and stop releases it. The file id outlives stop, so
 * callers read it after stopping. When the 61-second limit is reached, the constructor's listener
 * is told through onSuccess. The recorder itself stays held until stop is called.
 */
package com.selmelia.wpchat.android.voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.wpchat.android.common.Constants;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder{

    private MediaRecorder recorder;
    
    private String voiceFileName;
    
    private String voiceFileId;
    
    private OnFinishedListener onFinishedListener;
    
    public VoiceRecorder(OnFinishedListener onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }
    
    public void start(){
        
        // Without an SD card nothing starts, and the fields keep the values of the previous
        // recording.
        if(!ContextUtils.hasSdCard()) {
            return;
        }
        
        // A call while a recorder is active is ignored, so the current file is not replaced.
        if (recorder == null) {
            
            recorder = new MediaRecorder();
            
            //录制时长限制（61秒）,超过限制时长，将触发onInfo事件
            recorder.setMaxDuration(61000);
            
            //注册时长限制时间通知
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    
                    // Only the max-duration event is reported; other info codes are ignored.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        if (onFinishedListener != null) {
                            onFinishedListener.onSuccess();
                        }
                    }
                }
            });
            
            // 设置音频录入源
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            
            // 设置录音输出格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            
            // 设置音频编码格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            
            // Each successful start makes a new id, so each recording goes to its own file.
            voiceFileId = UUIDUtils.createId();
            voiceFileName = Constants.VOICE_PATH + voiceFileId + ".amr";
            
            recorder.setOutputFile(voiceFileName);
            
            // On failure the recorder is released and no file id is kept, so getVoiceFileName
            // returns "" and the recording is not sent.
            try {
                recorder.prepare();
                recorder.start();
            } catch (IllegalStateException | IOException e) {
                recorder.release();
                recorder = null;
                voiceFileId = null;
            }
        }
        
    }
    
    public void stop(){
        if(recorder != null){
            recorder.setOnErrorListener(null);
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example when stop comes right after start. It is caught so that reset and
                // release still run.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }
    
    /**
     *删除已录制的音频文件
     *
     */
    public void deleteVoiceFile(){
        // Uses the last path even after stop, so it removes the file of the most recent recording.
        if (voiceFileName != null) {
            File file = new File(voiceFileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }
    
    
    /**
     * 录音长度（毫秒）
     * @return
     */
    public int getVoiceFileLength() {
        return voiceFileName == null ? 0 : getTimeLength(voiceFileName);
    }
    
    /**
     * 录音文件ID（不带路径和扩展名）
     * @return
     */
    public String getVoiceFileName() {
        return voiceFileId == null ? "" : voiceFileId;
    }
    
    public float getAmplitude() {
        if (recorder != null) {
            // getMaxAmplitude returns the peak since the previous call as a 16-bit value; dividing
            // by 32768 maps it to 0..1, e.g. 16384 gives 0.5, and the clamp caps anything above 1.
            float amp = recorder.getMaxAmplitude() / 32768.0F;
            return amp > 1.0 ? 1.0f : amp;
        }
        return 0;
    }
    
    /**
     * 获取音频时长，从文件路径获取
     * @param url
     * @return 时长（毫秒）
     */
    public int getTimeLength(String url) {
        
        // Duration is read by preparing a throwaway MediaPlayer on the file. Any failure leaves 0,
        // and the player is released in finally either way.
        MediaPlayer mediaPlayer = new MediaPlayer();
        
        int duration = 0;
        
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();// 获取时长，毫秒
            mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }
    
    public interface OnFinishedListener{
        
        public void onSuccess();
    }
    
    
    
}
