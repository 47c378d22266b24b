/*
 * Plays recorded voice clips stored as files under Constants.VOICE_PATH, named by id with an
 * ".amr" suffix, through one MediaPlayer that is created on first use and reused for every clip.
 * While a clip plays, the tapped ImageView shows an animation; starting another clip stops the
 * current one and sets the previous view back to its still icon.
 */
package com.selmelia.wpchat.android.model;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageView;

import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.common.Constants;

public class MediaPlayerModel {

    private MediaPlayer mediaPlayer;

    /**
     * Direction of the clip that was started last, so an interrupted view gets the matching
     * outgoing or incoming still icon.
     */
    private boolean lastIsOut;

    public void playVoice(final String id, final ImageView image, final boolean isOut, ImageView lastPlayVoiceImage) {
        prepareMediaPlayer();

        // Stopping and resetting returns the player to idle, the only state in which setDataSource
        // is accepted; a finished clip was already reset by the completion listener.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            if (lastPlayVoiceImage != null) {
                AnimationDrawable anim = (AnimationDrawable) lastPlayVoiceImage.getBackground();
                anim.stop();
                lastPlayVoiceImage.setBackgroundResource(lastIsOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
            }
        }

        try {
            // For id "abc" the source is Constants.VOICE_PATH followed by "abc.amr"; prepare()
            // loads it synchronously before start.
            mediaPlayer.setDataSource(Constants.VOICE_PATH + id + ".amr");
            mediaPlayer.prepare();
            mediaPlayer.start();

            image.setBackgroundResource(isOut ? R.anim.chatto_voice_playing : R.anim.chatfrom_voice_playing);
            final AnimationDrawable anim = (AnimationDrawable) image.getBackground();
            anim.start();
            lastIsOut = isOut;

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resetting on completion leaves the player idle, so the next playVoice can
                    // set a new source.
                    mp.reset();
                    anim.stop();
                    image.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
                }
            });
        } catch (Exception e) {
            Log.e("wpchat", "", e);
            // Resetting after a failure returns the player to idle so a later call can try again.
            mediaPlayer.reset();
        }

    }

    public MediaPlayer getMediaPlayer() {
        prepareMediaPlayer();
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Does nothing when no player exists or nothing is playing, and leaves any animation
     * untouched.
     */
    public void resetIfPlaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
    }

    private void prepareMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }
}
