package com.belrefen.media.player;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceHolder;

public interface VideoPlayer {

    void init(StateListener listener, Context ctx);

    void setMediaItem(MediaItem item);

    void setLooping(boolean looping);

    void setDisplayMode(int mode);

    boolean setSurface(SurfaceHolder holder);

    void prepare();

    boolean isPrepared();

    boolean isPlaying();

    void seekTo(int msec);

    int getBufferPercent();

    int getPosition();

    int getDuration();

    Point getVideoSize();

    void release();

    void pause();
}
