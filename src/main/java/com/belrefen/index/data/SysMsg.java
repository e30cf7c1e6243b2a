/*
 * Holds one system message: id, title, link, summary, date text, type and an unread flag. Only the
 * getters and setters touch these fields.
 */
package com.belrefen.index.data;

public class SysMsg {

    private int     id;
    private String  title;
    private String  url;
    private String  summary;
    /**
     * The date is kept as the raw text from the reply and is never parsed into a date value.
     */
    private String  date;
    private int     type;
    /**
     * SysMsgListRequest sets this to true only when the reply's mark is 0; any other mark value
     * reads as read.
     */
    private boolean unread;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type){
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setSummary(String summary){
        this.summary =summary;
    }

    public String getSummary(){
        return summary;
    }

    public void setDate(String date){
        this.date =date;
    }

    public int getType(){
        return type;
    }

    public String getDate(){
        return date;
    }

    public boolean isUnread() {
        return unread;
    }



}
