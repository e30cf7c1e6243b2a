/*
 * Plain data holder for one paper inside a paper order, filled field by field by the
 * completed-order parser and read by the order list row. Its status picks which buttons the row
 * shows, and the parser stores -1 when the response has no status.
 */
package com.belrefen.order.bean;

public class PaperSubOrder {

    private int paperId;
    private String title;
    private int status;
    private int type;
    private int pdid;

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPdid() {
        return pdid;
    }

    public void setPdid(int pdid) {
        this.pdid = pdid;
    }
}
