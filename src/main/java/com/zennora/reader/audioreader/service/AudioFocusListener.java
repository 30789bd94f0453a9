/*
 * Reacts to system audio-focus changes by driving the shared AudioPlayerManager. Regaining focus
 * resumes playback, unless the player is already playing or stopped. A permanent or a transient
 * loss clears the keep-playing flag. The duck case and unknown codes only log, and each named case
 * also logs whether the application is in the background.
 */
package com.zennora.reader.audioreader.service;

import android.media.AudioManager;
import android.util.Log;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.audio.AudioPlayerManager;
import com.zennora.reader.util.LogUtil;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtil.debug("AudioManager", "onAudioFocusChange() -> " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d("AudioManager",
                        "AudioManager.OnAudioFocusChangeListener >> AUDIOFOCUS_GAIN \uff1a " + WKRApplication.getInstance().isInBackground);
                // Playback resumes only from states other than playing and stopped, so a player
                // the user stopped is not restarted when focus comes back.
                if (AudioPlayerManager.isPlaying() || AudioPlayerManager.isStopped()) {
                    break;
                }
                AudioPlayerManager.resumePlayback();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d("AudioManager",
                        "AudioManager.OnAudioFocusChangeListener >>  AUDIOFOCUS_LOSS : " + WKRApplication.getInstance().isInBackground);
                // ServiceCallbackImpl's progress task deducts free-listening time only while
                // keep-playing is true, so clearing it here stops that countdown.
                AudioPlayerManager.setKeepPlaying(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d("AudioManager",
                        "AudioManager.OnAudioFocusChangeListener >> AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK : " + WKRApplication.getInstance().isInBackground);
                // A loss that allows ducking is only logged; the player state is left as it is.
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d("AudioManager",
                        "AudioManager.OnAudioFocusChangeListener >> AUDIOFOCUS_LOSS_TRANSIENT : " + WKRApplication.getInstance().isInBackground);
                AudioPlayerManager.setKeepPlaying(false);
                break;
            default:
                break;
        }
    }
}
