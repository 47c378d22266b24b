/*
 * Overlay view that inflates comm_voice_record into itself and switches its parts between display
 * states: preparing (spinner), recording (volume icon and slide-up hint), cancel prompt, too-short
 * warning, and hidden. Callers move between states by calling the show and hide methods, which
 * only change visibility and the hint text. The public fields let callers read the parts directly.
 * For example, VoiceRecorderModel checks cancelLayout visibility to learn whether the cancel
 * prompt is showing. getRecordVolumeImage exposes the icon that the polling code redraws with the
 * current volume.
 */
package com.selmelia.wpchat.android.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

public class VoiceRecordLayout extends RelativeLayout {
    
    public View voiceRecordBackground;
    
    public ProgressBar recordProgressBar;
    
    public RelativeLayout voiceRecordLayout;
    
    public RelativeLayout recordLayout;

    public RelativeLayout recordImageLayout;
    
    public ImageView recordVolumeImageView;
    
    public TextView cancelTextView;
    
    public RelativeLayout cancelLayout;

    public RelativeLayout cancelImageLayout;
    
    public TextView cancelTextView2;
    
    public VoiceRecordLayout(Context context) {
        super(context);
        init();
    }
    
    
    public VoiceRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public VoiceRecordLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init(){
        // Inflated without a parent, so layout_ attributes on the XML root are not applied;
        // addView at the end attaches the inflated tree with default parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comm_voice_record, null);
        voiceRecordBackground = view.findViewById(R.id.voiceRecordBackground);
        recordProgressBar = (ProgressBar)view.findViewById(R.id.recordProgressBar);
        voiceRecordLayout = (RelativeLayout)view.findViewById(R.id.voiceRecordLayout);
        recordLayout = (RelativeLayout)view.findViewById(R.id.recordLayout);
        recordImageLayout = (RelativeLayout)view.findViewById(R.id.recordImageLayout);
        recordVolumeImageView = (ImageView)view.findViewById(R.id.recordVolumeImageView);
        cancelTextView =  (TextView)view.findViewById(R.id.cancelTextView);
        cancelLayout = (RelativeLayout)view.findViewById(R.id.cancelLayout);
        cancelImageLayout = (RelativeLayout)view.findViewById(R.id.cancelImageLayout);
        cancelTextView2 = (TextView)view.findViewById(R.id.cancelTextView2);
        
        // Consuming every touch on the background keeps taps from reaching the views beneath the
        // overlay while it is visible.
        voiceRecordBackground.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                return true;
            }
        });
        
        addView(view);
    }
    
    public ImageView getRecordVolumeImage() {
        return recordVolumeImageView;
    }
    
    /**
     * Too-short state: keeps the record area but blanks its image and puts the warning in
     * cancelTextView. showRecording later sets that text back to the slide-up hint.
     */
    public void showTimeShort(){
        voiceRecordBackground.setVisibility(View.VISIBLE);
        voiceRecordLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.VISIBLE);
        recordImageLayout.setVisibility(View.INVISIBLE);
        cancelLayout.setVisibility(View.GONE);
        recordProgressBar.setVisibility(View.GONE);
        cancelTextView.setText("录音时间太短");
    }
    
    /**
     * Preparing state shown as soon as the button is pressed, before recording has started; both
     * prompts are hidden and only the spinner shows.
     */
    public void showProgress() {
        recordLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        
        voiceRecordBackground.setVisibility(View.VISIBLE);
        voiceRecordLayout.setVisibility(View.VISIBLE);
        
        // 显示进度条
        recordProgressBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Recording state; it also restores the hint text that showTimeShort may have replaced.
     */
    public void showRecording(){
        cancelLayout.setVisibility(View.GONE);
        recordProgressBar.setVisibility(View.GONE);
        voiceRecordBackground.setVisibility(View.VISIBLE);
        voiceRecordLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.VISIBLE);
        recordImageLayout.setVisibility(View.VISIBLE);
        
        cancelTextView.setText("手指上滑，取消录音");
    }
    
    /**
     * Cancel state entered when the finger slides far enough above the button; VoiceRecorderModel
     * reads cancelLayout visibility to decide whether an automatic stop discards the recording.
     */
    public void showCancelRecord(){
        recordLayout.setVisibility(View.GONE);
        recordProgressBar.setVisibility(View.GONE);
        voiceRecordBackground.setVisibility(View.VISIBLE);
        voiceRecordLayout.setVisibility(View.VISIBLE);
        
        cancelLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Only the background and container are hidden; inner visibilities stay as they were until the
     * next show call sets them.
     */
    public void hideVoiceRecord(){
        voiceRecordBackground.setVisibility(View.GONE);
        voiceRecordLayout.setVisibility(View.GONE);
    }
}
