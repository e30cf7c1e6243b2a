/*
 * Holds shared live-course state: a singleton with the selected and current course, state and mode
 * constants, a category list cached from the app's subject cache, and a static refresh throttle.
 * setReplayCourse hands one course to PlayerManager as a one-item playlist.
 */
package com.belrefen.zhibo.adapter;

import com.belrefen.common.util.AppEnvironment;
import com.belrefen.media.MediaItem;
import com.belrefen.media.PlayerManager;
import com.belrefen.a.model.SubjectItem;
import com.belrefen.zhibo.model.LiveItem;

import java.util.ArrayList;
import java.util.List;

public final class LiveManager {

    public static final short STATE_WAITING = 1, //直播前
            STATE_LIVING = 3, STATE_REPLAY = 4;

    public static final short MODE_LIVE = 1,
            MODE_REPLAY = 2, MODE_PLAYBACK = 3;

    public static final short STATUS_OPEN = 4, STATUS_CLOSED = 5, STATUS_PENDING = 6;

    public static final long REFRESH_INTERVAL_MS = 30 * 60 * 1000;

    public int selectedIndex = -1;
    /* the ZhiboActivity page key that event 3 launches */
    public static short nextPageKey;
    /*当前直播*/
    public LiveItem currentLive;

    public boolean started = false;

    public String webLiveUrl;

    /**
     * 上次刷新时间
     */
    public static long lastRefreshTime;

    private static LiveManager instance;

    private List<SubjectItem> categories;

    public static final LiveManager getInstance() {
        if (instance == null) {
            instance = new LiveManager();
        }
        return instance;
    }

    public List<SubjectItem> getCategories() {

        // Built once, with an entry of id 0 first, from AppEnvironment.cachedSubjects; it stays
        // null and is retried while that cache is null.
        if (categories == null && AppEnvironment.cachedSubjects != null) {
            int size = AppEnvironment.cachedSubjects.size();
            categories = new ArrayList<SubjectItem>(size);
            categories.add(new SubjectItem(0, "全部直播"));
            SubjectItem tmp;
            for (int i = 0; i < size; i++) {
                tmp = AppEnvironment.cachedSubjects.get(i);
                categories.add(new SubjectItem(tmp.getSubjectId(), tmp.getSubjectName()));
            }
        }
        return this.categories;
    }


    /**
     * Returns true and records the time when more than 30 minutes (1,800,000 ms) have passed since
     * the last true result; the first call is true because lastRefreshTime starts at 0.
     */
    public static final boolean isRefreshDue() {
        long curTime = System.currentTimeMillis();
        if ((curTime - lastRefreshTime) > REFRESH_INTERVAL_MS) {
            lastRefreshTime = curTime;
            return true;
        }
        return false;
    }

    /**
     * Only the singleton is dropped; static fields such as lastRefreshTime and nextPageKey keep
     * their values.
     */
    public static final void clearInstance() {
        instance = null;
    }

    /**
     * 设置播放器
     */
    public void setReplayCourse(LiveItem item) {
        List<MediaItem> playList = new ArrayList<>();
        MediaItem video = new MediaItem();
        video.setEndOffset((int) item.duration);
        video.setPath(item.path);
        video.setTitle(item.title);
        video.setName(item.title);
        video.setPlayPosition(1);
        video.setEndOffset(item.getEndOffset());
        video.setToken(item.getToken());
        video.setUrl(item.url);
        playList.add(video);
        // Replaces the player's whole playlist and selects its only item.
        PlayerManager.getInstance().mPlayList = playList;
        PlayerManager.getInstance().setPlayIndex(0);

    }
}
