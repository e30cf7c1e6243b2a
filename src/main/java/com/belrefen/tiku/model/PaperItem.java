/*
 * Builds a paper entry from JSON through parse, turning the order status into a paid flag.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

/** 试卷项目数据模型，存储试卷的基本信息。 */
public class PaperItem {
	/** 视为已付款的订单状态 */
	public static final String ORDER_STATUS_PAID = "3";
	/** 视为已付款的订单状态 */
	public static final String ORDER_STATUS_DONE = "4";
	
	/** 试卷唯一ID */
	public int paperId;
	/** 试卷标题 */
	public String title;
	/** 试卷价格 */
	public double price;
	/** 是否已付款（true=已付款，false=未付款） */
	public boolean paid;
	/** 老师名字 */
	public String teacherName;
	/** 购买人数 */
	public String mjNum;
	/** 试卷说明 */
	public String remark;

	/** 从JSON数据解析试卷项目对象 */
	public static PaperItem parse(JSONObject jobj) {
		PaperItem pi = new PaperItem();
		pi.paperId = jobj.optInt("paper_id");
		pi.title = jobj.optString("title");
		pi.price = jobj.optDouble("price");
		String status = jobj.optString("orderstatus");
		// Only the exact strings "3" and "4" count as paid; a missing orderstatus reads as an
		// empty string and gives false. parse never sets remark, so it stays null.
		pi.paid = ORDER_STATUS_PAID.equals(status)
				|| ORDER_STATUS_DONE.equals(status);
		pi.teacherName=jobj.optString("teacherName");
		pi.mjNum=jobj.optString("mj_num");
		return pi;
	}
}
