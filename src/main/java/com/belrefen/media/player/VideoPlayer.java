/*
 * Video player contract: init with a state listener and context, set a media item and a surface,
 * then control playback and query duration, position, buffering and video size.
 */
package com.belrefen.media.player;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceHolder;

public interface VideoPlayer {

    void init(StateListener listener, Context ctx);

    void setMediaItem(MediaItem item);

    boolean setSurface(SurfaceHolder holder);

    void stop();

    boolean isPrepared();

    boolean isPlaying();

    void seekTo(int msec);

    int getBufferPercent();

    int getDuration();

    int getCurrentPosition();

    Point getVideoSize();

    void resume();

    void pause();
}
