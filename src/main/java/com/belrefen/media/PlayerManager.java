/*
 * Keeps the shared playlist and its current index in a lazily created singleton, and sizes a video
 * view for one of four scale presets. getInstance builds that instance with the no-argument
 * constructor under a class lock, so concurrent first calls get one object. The Context-taking
 * constructor makes a separate instance. createLayoutParams reads the window service from
 * mContext, so it needs an instance built with a Context.
 */
package com.belrefen.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.List;

public class PlayerManager {
    public static final int INVALID_VALUE = -1;

    /**
     * Starts at 0. onPlaybackReset advances it with no upper bound, and readers compare it with
     * the list size before use.
     */
    private int mPlayIndex;

    /**
     * Read through the singleton by VideoControlView; a null list means nothing can play.
     */
    public List<MediaItem> mPlayList;

    private static PlayerManager sInstance;

    private Context mContext;

    /**
     * Indexed by the id passed to createLayoutParams; only the first label lacks a percent sign
     * and means fill the whole screen.
     */
    private final String[] SCALE_LABELS = {"满屏", "100%", "75%", "50%"};

    private PlayerManager() {
    }

    public PlayerManager(Context lvContext) {
        mContext = lvContext;
    }

    public static PlayerManager getInstance() {
        synchronized (PlayerManager.class) {
            if (sInstance == null)
                sInstance = new PlayerManager();
            return sInstance;
        }
    }

    public int getPlayIndex() {
        return mPlayIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.mPlayIndex = playIndex;
    }

    /**
     * Scales the video to fit the screen while keeping its aspect ratio, then applies the chosen
     * preset. For example, 1920x1080 on a 1080x2340 screen gives a ratio of max(1.778, 0.462) =
     * 1.778, so the fit is 1080x607.5, rounded up to 1080x608, and id 2 (75%) then gives 810x456.
     */
    public final RelativeLayout.LayoutParams createLayoutParams(MediaPlayer player, int id) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics screen = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(screen);

        int width = screen.widthPixels, height = screen.heightPixels;

        float vWidth = player.getVideoWidth();
        float vHeight = player.getVideoHeight();

        float wRatio = 1.0f;

        // A smaller video is scaled up by the smaller ratio instead: 640x360 on the same screen
        // uses min(1.6875, 6.5), also giving 1080x608.
        if (vWidth > width || vHeight > height) {

            wRatio = Math.max((float) vWidth / width, (float) vHeight / height);

            vWidth = (vWidth / wRatio);
            vHeight = (vHeight / wRatio);

        } else {
            wRatio = Math.min((float) width / vWidth, (float) height / vHeight);

            vWidth *= wRatio;
            vHeight *= wRatio;
        }

        vWidth = (int) Math.ceil((float) vWidth);
        vHeight = (int) Math.ceil((float) vHeight);

        // id must be 0 to 3, or the array access throws.
        String label = SCALE_LABELS[id];

        if (label.indexOf("%") > 0) {
            label = label.substring(0, label.indexOf("%"));

            int scale = parseScale(label);

            vWidth = (vWidth * scale / 100);
            vHeight = (vHeight * scale / 100);
        } else {
            vWidth = screen.widthPixels;
            vHeight = screen.heightPixels;
        }

        RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams((int) vWidth, (int) vHeight);

        return lvParams;
    }

    /**
     * Returns -1 (INVALID_VALUE) for any text that is not an integer.
     */
    public int parseScale(String lable) {
        int scale = INVALID_VALUE;

        try {
            scale = Integer.parseInt(lable);
        } catch (NumberFormatException e) {
            return INVALID_VALUE;
        }
        return scale;
    }

    public final void setButtonClickable(boolean status, Button bv) {
        bv.setClickable(status);
    }
}
