/*
 * Carries one student's id, rank, count, nickname and avatar URL through plain getters and
 * setters, with no logic linking the fields.
 */
package com.belrefen.index.data;

/**
 * Plain holder for one ranking row. No field is validated, and the int fields stay 0 until set.
 */
public class SubjectInfo {

    private int    studentId ;
    /**
     * Nothing here ties rank to count, so a consistent ordering rests entirely on whoever fills
     * these objects.
     */
    private int    rank;
    private int count ;
    private String nickname;
    private String avatarUrl;

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
