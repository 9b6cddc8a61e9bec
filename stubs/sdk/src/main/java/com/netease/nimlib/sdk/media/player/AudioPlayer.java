// Stand-in for NetEase NIM's AudioPlayer: plays a local file with MediaPlayer and reports
// onPrepared, onCompletion or onError to the listener.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Never calls onPlaying or onInterrupt, unlike NIM's player, which reports the play position while
 * playing and calls onInterrupt when stop() ends playback.
 */
public class AudioPlayer {
    private final String path;
    private final OnPlayListener listener;
    private MediaPlayer player;

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void start(int streamType) {
        stop();
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(streamType);
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                    listener.onCompletion();
                }
            });
            player.prepare();
            listener.onPrepared();
            player.start();
        } catch (Exception e) {
            stop();
            listener.onError(String.valueOf(e.getMessage()));
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
