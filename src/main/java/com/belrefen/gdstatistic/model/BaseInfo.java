/*
 * Carries the fields that StatAppRecord and StatPageRecord share: user, session, module, category,
 * source, operation and two time values. It is a fastjson bean whose accessors map each property
 * to a snake_case key. isValid checks the minimum these records need before they count as usable,
 * and both record classes call it from their own validity checks.
 */
package com.belrefen.gdstatistic.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 报表公共信息
 * 
 */
public class BaseInfo {
    private String studentId;// 用户ID
    private String sessionId;// 行为ID
    private String modelName;// 模块名称
    private String categoryName;// 类型名称
    private String sourceName;// 数据源名称
    private String operation;// 执行的操作
    /**
     * A primitive long, so it stays 0 when the JSON has no start_time; createTime, by contrast, is
     * kept as text.
     */
    private long startTime;// 时间戳
    private String createTime;// 创建时间

    @JSONField(name = "student_id")
    public String getStudentId() {
        return studentId;
    }

    @JSONField(name = "student_id")
    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    @JSONField(name = "session_id")
    public String getSessionId() {
        return sessionId;
    }

    @JSONField(name = "session_id")
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @JSONField(name = "model_name")
    public String getModelName() {
        return modelName;
    }

    @JSONField(name = "model_name")
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @JSONField(name = "category_name")
    public String getCategoryName() {
        return categoryName;
    }

    @JSONField(name = "category_name")
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @JSONField(name = "source_name")
    public String getSourceName() {
        return sourceName;
    }

    @JSONField(name = "source_name")
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    @JSONField(name = "operation")
    public String getOperation() {
        return operation;
    }

    @JSONField(name = "operation")
    public void setOperation(String operation) {
        this.operation = operation;
    }

    @JSONField(name = "start_time")
    public long getStartTime() {
        return startTime;
    }

    @JSONField(name = "start_time")
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @JSONField(name = "create_time")
    public String getCreateTime() {
        return createTime;
    }

    @JSONField(name = "create_time")
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Counts only null and the zero-length string as empty, so a string of spaces passes.
     */
    private static boolean isNotEmpty(String texts) {
        return texts != null && texts.length() > 0;
    }

    /**
     * Requires non-empty student, session, model and category values, with the student id parsing
     * as a long above zero: "42" passes, while "0" or "-5" fail. A non-numeric id such as "abc"
     * makes Long.parseLong throw NumberFormatException instead of returning false. Both record
     * classes catch that exception and treat the record as invalid. Source, operation and the two
     * time fields are never checked.
     */
    public boolean isValid() {
        return isNotEmpty(studentId) && isNotEmpty(sessionId)
                && isNotEmpty(modelName) && isNotEmpty(categoryName)
                && Long.parseLong(studentId) > 0;
    }

}
