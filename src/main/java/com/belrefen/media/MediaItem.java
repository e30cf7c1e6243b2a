/*
 * Holds the mutable state of one playlist entry, with type codes for on-demand, live and other
 * media and one getter and setter per private field. No setter checks its input, so negative
 * positions, null URLs or empty tokens pass through unchanged and each reader decides what they
 * mean. VideoControlView picks the play URL, the keyed or direct path and the token parsing from
 * these fields.
 */
package com.belrefen.media;

/**
 * 多媒体
 */
public class MediaItem {
    /**
     * 点播
     */
    public static final int TYPE_VOD = 0;
    /**
     * 现场
     */
    public static final int TYPE_LIVE = 1;
    /**
     * 其他
     */
    public static final int TYPE_OTHER = 2;

    /**
     * Playlist entry; VideoControlView reads its name, path, alternate URL, encryption type,
     * play position, token, local-video and finished fields.
     */
    private String title;

    private String name;

    private String path;

    private int index;

    /**
     * onPlaybackReset in VideoControlView reads this flag inverted: an item not yet finished is
     * prepared without showing the play overlay, and its next pause restarts playback.
     */
    private boolean finished;

    /**
     * A value of 2 on an encrypted item makes VideoControlView play with the id and token stored
     * on the item, skipping the key request.
     */
    private int playPosition;

    private boolean watched;

    private int duration;

    private int startOffset;

    private int endOffset;

    private String url;

    /**
     * Played instead of path when localVideo is true; an empty or blank value makes the item
     * unplayable there.
     */
    private String altUrl;

    /**
     * A positive encryption type selects keyed playback; zero or less plays the URL directly.
     */
    private int encType;

    private int length;

    private int priority;

    /**
     * Chooses both the URL field (altUrl or path) and the URL builder in VideoControlView.
     */
    private boolean localVideo;

    private int level;

    private int rank;

    /**
     * When read for play position 2 it must hold an id, a "|" and then at least 32 characters,
     * e.g. "7|" followed by a 32-character token.
     */
    private String token;

    public boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAltUrl() {
        return altUrl;
    }

    public void setAltUrl(String altUrl) {
        this.altUrl = altUrl;
    }


    public int getEncType() {
        return encType;
    }


    public void setEncType(int encType) {
        this.encType = encType;
    }


    public void setLength(int length) {
        this.length = length;
    }


    /**
     * Writes the same watched field as setWatched.
     */
    public void setWatchedFlag(boolean watched) {
        this.watched = watched;
    }

    public int getLength() {
        return length;
    }


    public void setPriority(int priority) {
        this.priority = priority;
    }


    public int getPriority() {
        return priority;
    }

    public boolean isLocalVideo() {
        return localVideo;
    }


    public void setLocalVideo(boolean localVideo) {
        this.localVideo = localVideo;
    }


    public int getLevel() {
        return level;
    }


    public void setLevel(int level) {
        this.level = level;
    }


    public int getRank() {
        return rank;
    }


    public void setRank(int rank) {
        this.rank = rank;
    }


    public void setToken(String token) {
        this.token = token;
    }


    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "";
    }

}
