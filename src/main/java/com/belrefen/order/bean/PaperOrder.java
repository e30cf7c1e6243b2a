/*
 * Holds one purchased paper order as parsed from the completed-order response: title, course id,
 * price and order id, plus a list of sub-orders. The list starts null and is only created by the
 * first addPaperSubOrder call, so getPapers returns null for an order that got no sub-orders.
 */
package com.belrefen.order.bean;

import java.util.ArrayList;
import java.util.List;

public class PaperOrder {

    private int courseId;
    private String paperTitle;
    private double price;
    private String orderId;
    private List<PaperSubOrder> papers;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Creates the list on first use; setPapers can still replace it outright.
     */
    public void addPaperSubOrder(PaperSubOrder subOrder) {
        if (papers == null) {
            papers = new ArrayList<>();
        }
        papers.add(subOrder);
    }

    public List<PaperSubOrder> getPapers() {
        return papers;
    }

    public void setPapers(List<PaperSubOrder> papers) {
        this.papers = papers;
    }
}
