/*
 * Drives the video player UI for the shared playlist, binding the view and forwarding back,
 * screen-toggle, retry and visibility events to an ActionListener as ACTION_ codes. Playback
 * starts from the PlayerManager singleton's current item. currentPlaylistItem sets mCurrentUrl,
 * and playItem then either plays a directly built URL or takes the keyed path. On the keyed path
 * the key comes from the item's token or from a SewiseKeyRequest answered in onTaskComplete. When
 * playback resets, the index advances and the next item is prepared. The full-mode flag set in the
 * constructor decides whether preview views exist: in full mode mIvPlay, mIvBanner and mMaskView
 * stay null, and the code using them checks first.
 */
package com.belrefen.media;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.media.control.AbsVideoPlayerController;
import com.belrefen.media.control.PlayerEngine;
import com.belrefen.media.player.VideoPlayer;
import com.belrefen.media.request.SewiseKeyRequest;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.swipe.ActionListener;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

public final class VideoControlView extends AbsVideoPlayerController implements
        View.OnSystemUiVisibilityChangeListener, RequestContext, UIEventListener {

    /**
     * Codes passed as the second argument of ActionListener.onAction.
     */
    public static final int ACTION_SCREEN = 1;
    public static final int ACTION_CONTROLS_SHOWN = 11;
    public static final int ACTION_CONTROLS_HIDDEN = 12;
    public static final int ACTION_BACK = 13;
    public static final int ACTION_RETRY = 14;
    public static final int ACTION_PLAY_FAIL = 15;

    /**
     * View part ids resolved by getViewResId. The MSG_ values are handled by onUIEvent.
     */
    public static final short PART_PLAYER_CTRL = 1;

    public static final short PART_CTRL_BAR = 2;

    public static final short PART_VIDEO_VIEW = 3;

    public static final short PART_PLAY_BUTTON = 4;

    public static final short PART_SEEK_BAR = 5;

    public static final short PART_INFO_BAR = 6;

    public static final short MSG_PART_EXTRA = 7;

    public static final short MSG_PART_EXTRA_2 = 8;

    public static final short MSG_RELOAD = 899;

    public static final short MSG_SET_FLAG = 900;

    /**
     * Updated by onSystemUiVisibilityChange; true while either system bar is hidden.
     */
    public boolean mFullScreen;


    private ImageView mBtnScreen;

    private TextView mTvVideoName;

    public TextView mTvLoading;

    private TextView mTvCurrTime;

    private TextView mTvTotalTime;

    /**
     * Set as a side effect of currentPlaylistItem, even when the result is rejected, and read
     * later by playItem and onTaskComplete.
     */
    private String mCurrentUrl = "";

    /**
     * The latest key request; onTaskComplete reads its key field.
     */
    private SewiseKeyRequest mPlayTask;

    private ImageView mIvBanner;


    private MediaItem mCurrentItem;


    /**
     * Set by onPlaybackReset to the inverse of the next item's finished flag, and consumed once by
     * onPlaybackPaused.
     */
    private boolean mFinished;


    private boolean mFullMode;

    private ActionListener mListener;

    /**
     * While set, onProgressTick counts ticks without a position change in mStallCount, showing the
     * loading text after more than three.
     */
    private boolean mBuffering;

    private int mStallCount;


    private View mIvPlay;


    private View mMaskView;


    public VideoControlView(View main, boolean full_mode, boolean reload) {
        mFullMode = full_mode;

        bindViews(main);

        mBtnScreen = (ImageView) main.findViewById(R.id.btn_screen);
        mBtnScreen.setOnClickListener(this);
        rootView.setOnSystemUiVisibilityChangeListener(this);

        mTvVideoName = (TextView) main.findViewById(R.id.tv_video_name);
        mTvLoading = (TextView) main.findViewById(R.id.tv_loading);
        mTvLoading.setOnClickListener(this);

        main.findViewById(R.id.img_title_back).setOnClickListener(this);

        if (full_mode) {

            if (reload) {

                if (mTvLoading != null) {
                    mTvLoading.setVisibility(View.VISIBLE);
                }
                // Full mode with reload starts the current playlist item 768 ms after
                // construction.
                scheduleLoadCurrent(main);

                if (mBtnScreen != null) {
                    mBtnScreen.setVisibility(View.INVISIBLE);
                }
                topBarEnabled = true;
            } else {

                if (mTvLoading != null) {
                    mTvLoading.setVisibility(View.GONE);
                }
            }

        } else {

            mIvPlay = main.findViewById(R.id.iv_play);
            mIvPlay.setOnClickListener(this);
            mIvBanner = (ImageView) main.findViewById(R.id.iv_banner);
            mMaskView = main.findViewById(R.id.gen_view_mask);
            mMaskView.setVisibility(View.GONE);

            // The preview height is width * 9 / 16 in integer pixels, e.g. 1080 px wide gives 607.
            ViewGroup.LayoutParams params = main.getLayoutParams();

            // 16:9 preview area
            params.height = main.getResources().getDisplayMetrics().widthPixels * 9 / 16;

            main.requestLayout();
        }
        mTvCurrTime = (TextView) main.findViewById(R.id.tv_curr_time);
        mTvTotalTime = (TextView) main.findViewById(R.id.tv_total_time);
    }


    /**
     * Posts playCurrent on the view's message queue after 768 ms.
     */
    private void scheduleLoadCurrent(View main) {
        main.postDelayed(new Runnable() {

            @Override
            public void run() {
                playCurrent();
            }
        }, 768);
    }


    /**
     * Routes clicks not handled by the base class. The play overlay resolves the current item
     * lazily: with no playable item it reports ACTION_PLAY_FAIL, an active controller is resumed,
     * and otherwise the item is loaded with the loading text shown.
     */
    @Override
    protected final void onOtherClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_screen) {
            if (mListener != null) {
                mListener.onAction(view, ACTION_SCREEN);
            }
        } else if (id == R.id.img_title_back) {
            if (mListener != null) {
                mListener.onAction(view, ACTION_BACK);
            }
        } else if (id == R.id.iv_play) {

            if (mCurrentItem == null) {
                mCurrentItem = currentPlaylistItem();
            }

            if (mCurrentItem == null) {
                if (mListener != null) {
                    mListener.onAction(view, ACTION_PLAY_FAIL);
                }
            } else {
                if (getPlayerCtrl().isActive()) {
                    setPreviewVisible(false);
                    resumeMedia();
                } else {

                    if (mTvLoading != null) {
                        mTvLoading.setVisibility(View.VISIBLE);
                    }
                    playCurrent();
                }
            }
        }
    }

    /**
     * Returns the icon for btn_play and 0 for any other view; as a side effect it hides the play
     * overlay while playing and shows it otherwise.
     */
    @Override
    protected final int getPlayIconRes(View view) {
        int res = 0;
        if (view.getId() == R.id.btn_play) {
            if (player.isPlaying()) {

                if (mIvPlay != null) {
                    mIvPlay.setVisibility(View.GONE);
                }
                res = R.drawable.media_ic_stop;
            } else {

                if (mIvPlay != null) {
                    mIvPlay.setVisibility(View.VISIBLE);
                }
                res = R.drawable.media_ic_play;
            }
        }
        return res;
    }


    /**
     * Always re-reads the current item, plays it with auto-start and no extra loading prompt, and
     * does nothing when no playable item exists.
     */
    public final void playCurrent() {
        mCurrentItem = currentPlaylistItem();
        if (mCurrentItem != null) {
            playItem(mCurrentItem, true, false);
        }
    }

    /**
     * Returns null when the list is null, the index is at or past the end (e.g. index 3 in a
     * 3-item list), the entry is null, or the chosen URL is null or blank.
     */
    private MediaItem currentPlaylistItem() {

        List<MediaItem> list = PlayerManager.getInstance().mPlayList;

        int index = PlayerManager.getInstance().getPlayIndex();

        if (list == null) {
            return null;
        }

        if (list.size() <= index) {
            return null;
        }

        MediaItem item = list.get(index);

        if (item == null) {
            return null;
        }
        // Local videos play their alternate URL. Other items play their path, which must agree
        // with the builder chosen in playItem.
        if (item.isLocalVideo()) {
            mCurrentUrl = item.getAltUrl();
        } else {
            mCurrentUrl = item.getPath();
        }

        if (mCurrentUrl == null || mCurrentUrl.trim().length() <= 0) {
            return null;
        }

        return item;
    }

    /**
     * Resets both time labels to formatTime(0) before choosing a playback path.
     */
    private void playItem(MediaItem item, boolean autoPlay, boolean loadingPrompt) {

        if (mTvLoading != null && loadingPrompt) {
            mTvLoading.setVisibility(View.VISIBLE);
        }

        if (mTvVideoName != null) {
            mTvVideoName.setText(item.getName());
        }

        setPreviewVisible(false);

        String time = formatTime(0);

        mTvCurrTime.setText(time);
        mTvTotalTime.setText(time);

        // A positive encryption type selects the keyed path: play position 2 takes the id and
        // token stored on the item, and any other position first asks SewiseKeyRequest for a key.
        // An encryption type of zero or less plays a URL built directly from mCurrentUrl.
        if (item.getEncType() > 0) {

            if (item.getPlayPosition() == 2) {

                String info = item.getToken();

                // An empty token on a position-2 item means nothing is played.
                if (!TextUtils.isEmpty(info)) {
                    // The token must contain "|" followed by at least 32 characters. The id is the
                    // text before the bar and the token is the next 32 characters.
                    int div = info.indexOf("|");

                    String id = info.substring(0, div);
                    String token = info.substring(div + 1, div + 1
                            + 32);

                    playSegment(mCurrentUrl, id, token);
                }

            } else {

                // Request code PROTOCOL_ID must match the case in onTaskComplete, which reads the returned
                // key in the same "<id>|<32-char token>" form.
                mPlayTask = new SewiseKeyRequest(this, SewiseKeyRequest.PROTOCOL_ID, item);
                mPlayTask.start();
            }
        } else {

            String url;

            if (item.isLocalVideo()) {
                url = UrlConfig.buildVideoUrl(mCurrentUrl);
            } else {
                url = UrlConfig.buildBokeccUrl(mCurrentUrl);
            }

            // The direct path passes mode 0 to play, where playSegment passes 1.
            getPlayerCtrl().play(url, (byte) 0);
            getPlayerCtrl().playType = 1;

            // Only the direct path honours autoPlay; the keyed path always calls scheduleInit
            // through playSegment.
            if (autoPlay) {
                scheduleInit();
            }
        }
    }

    /**
     * Maps PART_ ids to layout ids; any other id gives 0.
     */
    @Override
    protected int getViewResId(int id) {
        switch (id) {
            case PART_PLAYER_CTRL:
                return R.id.gp_playerctrl;
            case PART_CTRL_BAR:
                return R.id.gp_ctrlbar;
            case PART_VIDEO_VIEW:
                return R.id.sv_video;
            case PART_PLAY_BUTTON:
                return R.id.btn_play;
            case PART_SEEK_BAR:
                return R.id.sbar_video;
            case PART_INFO_BAR:
                return R.id.gp_infobar;
        }
        return 0;
    }

    @TargetApi(16)
    @Override
    public void onSystemUiVisibilityChange(int visibility) {

        // Controls are shown only while the navigation and status bars are visible.
        if ((visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) != 0) {
            // Either hidden bar counts as full screen.
            mFullScreen = true;
            showControls(false);
        } else {
            mFullScreen = false;
            showControls(true);
        }
    }

    @Override
    protected void onPlaybackReset() {

        // The next item is chosen only when the playlist holds at least two entries. Once the
        // index passes the end, currentPlaylistItem returns null and nothing more is played.
        mCurrentItem = null;

        List<MediaItem> list = PlayerManager.getInstance().mPlayList;

        if (list != null && list.size() >= 2) {

            // The index advances even when the new value runs past the list. With 3 items at index
            // 1 this moves to 2 and prepares that item, and from index 2 it moves to 3, so nothing
            // further plays.
            int index = PlayerManager.getInstance().getPlayIndex() + 1;

            PlayerManager.getInstance().setPlayIndex(index);

            mCurrentItem = currentPlaylistItem();

            if (mCurrentItem != null) {

                if (mCurrentItem.isFinished()) {
                    mFinished = false;
                } else {
                    mFinished = true;
                }

                // Prepared without auto-start but with the loading prompt.
                playItem(mCurrentItem, false, true);

                if (mFinished) {

                    if (mIvPlay != null) {
                        mIvPlay.setVisibility(View.GONE);
                    }

                } else {

                    if (mIvPlay != null) {
                        mIvPlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Builds the URL with buildVideoUrl, assigns id and token on the controller before calling
     * play in mode 1, and always schedules init.
     */
    private void playSegment(String link, String vid, String token) {
        String url = UrlConfig.buildVideoUrl(link);
        
        getPlayerCtrl().id = vid;
        getPlayerCtrl().token = token;

        getPlayerCtrl().play(url, (byte) 1);
        getPlayerCtrl().playType = 1;
        scheduleInit();
    }

    /**
     * A pending mFinished flag is consumed here to restart via scheduleInit. Otherwise the preview
     * returns and ACTION_RETRY is reported with the mask view, which is null in full mode.
     */
    @Override
    protected void onPlaybackPaused() {

        if (mFinished) {
            mFinished = false;
            scheduleInit();
        } else {

            setPreviewVisible(true);
            if (mListener != null) {
                mListener.onAction(mMaskView, ACTION_RETRY);
            }
        }
    }


    /**
     * Updates the elapsed-time label each tick and hides a visible play overlay once progress is
     * reported.
     */
    @Override
    protected void onProgressTick() {

        int current = player.getCurrentPosition();
        mTvCurrTime.setText(formatTime(current));

        if (mIvPlay != null && mIvPlay.isShown()) {
            mIvPlay.setVisibility(View.GONE);
        }

        int position = player.getCurrentPosition();
        // A position different from the base class's currentPosition ends the buffering state and
        // resets the stall count.
        if (currentPosition != position && mBuffering) {

            mBuffering = false;
            mStallCount = 0;

            if (mTvLoading != null) {
                mTvLoading.setVisibility(View.GONE);
            }

        } else if (mBuffering) {

            mStallCount++;
            if (mStallCount > 3) {

                if (mTvLoading != null) {
                    mTvLoading.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets the total-time label from the player's duration and hides the loading text and play
     * overlay.
     */
    @Override
    protected void onPlaybackStarted() {

        int total = player.getDuration();

        mTvTotalTime.setText(formatTime(total));

        if (mTvLoading != null) {
            mTvLoading.setVisibility(View.GONE);
        }

        if (mIvPlay != null) {
            mIvPlay.setVisibility(View.GONE);
        }
    }


    public final void setListener(ActionListener listener) {
        mListener = listener;
    }


    @Override
    protected VideoPlayer createPlayer() {
        return PlayerEngine.getPlayer();
    }


    /**
     * Showing the controls reports ACTION_CONTROLS_SHOWN and hiding them reports
     * ACTION_CONTROLS_HIDDEN. With no listener set, the change is dropped.
     */
    @Override
    protected final void onControlsVisibilityChanged(boolean visible) {
        if (mListener != null) {
            if (visible) {
                mListener.onAction(null, ACTION_CONTROLS_SHOWN);
            } else {
                mListener.onAction(null, ACTION_CONTROLS_HIDDEN);
            }
        }
    }

    /**
     * Does nothing in full mode, where the banner is null. Showing the preview makes rootView
     * INVISIBLE, so it keeps its layout space, while the banner and mask switch between VISIBLE
     * and GONE.
     */
    private final void setPreviewVisible(boolean show) {

        if (mIvBanner == null) {
            return;
        }

        if (show) {
            mIvBanner.setVisibility(View.VISIBLE);
            mMaskView.setVisibility(View.VISIBLE);

            if (mIvPlay != null) {
                mIvPlay.setVisibility(View.VISIBLE);
            }

            rootView.setVisibility(View.INVISIBLE);
        } else {
            mIvBanner.setVisibility(View.GONE);
            mMaskView.setVisibility(View.GONE);

            if (mIvPlay != null) {
                mIvPlay.setVisibility(View.GONE);
            }

            rootView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * MSG_RELOAD replays the current playlist item and MSG_SET_FLAG sets the base class's seeking
     * flag; args and every other message are ignored.
     */
    @Override
    public void onUIEvent(short msg, Object... args) {
        switch (msg) {
            case MSG_RELOAD:
                playCurrent();
                break;
            case MSG_SET_FLAG:
                seeking = true;
                break;
        }
    }

    /**
     * Splits msgID into a response type and a request code through ApiResponse. The returned key
     * is parsed like an item token and played with the URL saved by currentPlaylistItem. A null
     * task or null key plays nothing.
     */
    @Override
    public void onTaskComplete(short msgID) {
        short type = ApiResponse.getType(msgID);
        int code = ApiResponse.getCode(msgID);

        switch (code) {
            // Only a response of type 0 for the PROTOCOL_ID request starts playback. Any other code or
            // type is ignored.
            case SewiseKeyRequest.PROTOCOL_ID:

                if (type == 0) {

                    if (mPlayTask != null) {
                        String key = mPlayTask.key;
                        if (key != null) {
                            int div = key.indexOf("|");

                            String id = key.substring(0, div);
                            String token = key.substring(div + 1, div + 1
                                    + 32);

                            playSegment(mCurrentUrl, id, token);
                        }
                    }
                }
                break;
        }
    }


    /**
     * Has no effect in full mode, where no banner view is bound.
     */
    public void setBannerImage(int drawable_id) {

        if (mIvBanner != null) {
            mIvBanner.setImageResource(drawable_id);
        }
    }


    /**
     * topBarEnabled follows the requested icon: true with the full-screen icon, false with the
     * small-screen one.
     */
    public void setFullScreenIcon(boolean fullScreen) {
        int drawableRes = R.drawable.media_ic_small_screen;
        topBarEnabled = false;

        if (fullScreen) {
            topBarEnabled = true;
            drawableRes = R.drawable.media_ic_full_screen;
        }

        if (mBtnScreen != null) {
            mBtnScreen.setImageResource(drawableRes);
        }
    }

}
