/*
 * Describes the page a statistics record refers to: its URL, parameters and reference; the
 * project, subject, course, series, courseware and resource ids; the course type; and the video id
 * with its total and current time. Every property is a String whose getter and setter carry a
 * fastjson annotation mapping it to a snake_case key. Ids and times therefore travel as text, and
 * nothing here parses or checks them. StatPageRecord holds one instance as its page property.
 */
package com.belrefen.gdstatistic.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 页面信息
 * 
 */
public class PageInfo {
    /**
     * URL and parameters are kept as separate strings; nothing here joins or splits them.
     */
    private String pageUrl;
    private String pageParams;
    private String reference;
    private String projectId;
    private String subjectId;
    private String courseId;
    private String seriesId;
    private String coursewareId;
    private String resourceId;
    private String courseType;
    /**
     * Both video times are plain text with no fixed unit. Any caller that compares or adds them
     * has to parse them first.
     */
    private String videoTotalTime;
    private String videoCurrentTime;
    private String videoId;
    /**
     * Serialized as app_id, the same key AppInfo uses, so page and app data share that JSON name.
     */
    private String appId;

    @JSONField(name = "project_id")
    public String getProjectId() {
        return projectId;
    }

    @JSONField(name = "project_id")
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    @JSONField(name = "subject_id")
    public String getSubjectId() {
        return subjectId;
    }

    @JSONField(name = "subject_id")
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    @JSONField(name = "course_id")
    public String getCourseId() {
        return courseId;
    }

    @JSONField(name = "course_id")
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @JSONField(name = "series_id")
    public String getSeriesId() {
        return seriesId;
    }

    @JSONField(name = "series_id")
    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    @JSONField(name = "courseware_id")
    public String getCoursewareId() {
        return coursewareId;
    }

    @JSONField(name = "courseware_id")
    public void setCoursewareId(String coursewareId) {
        this.coursewareId = coursewareId;
    }

    @JSONField(name = "resource_id")
    public String getResourceId() {
        return resourceId;
    }

    @JSONField(name = "resource_id")
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @JSONField(name = "course_type")
    public String getCourseType() {
        return courseType;
    }

    @JSONField(name = "course_type")
    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    @JSONField(name = "video_total_time")
    public String getVideoTotalTime() {
        return videoTotalTime;
    }

    @JSONField(name = "video_total_time")
    public void setVideoTotalTime(String videoTotalTime) {
        this.videoTotalTime = videoTotalTime;
    }

    @JSONField(name = "video_current_time")
    public String getVideoCurrentTime() {
        return videoCurrentTime;
    }

    @JSONField(name = "video_current_time")
    public void setVideoCurrentTime(String videoCurrentTime) {
        this.videoCurrentTime = videoCurrentTime;
    }

    @JSONField(name = "page_url")
    public String getPageUrl() {
        return pageUrl;
    }

    @JSONField(name = "page_url")
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    @JSONField(name = "page_params")
    public String getPageParams() {
        return pageParams;
    }

    @JSONField(name = "page_params")
    public void setPageParams(String pageParams) {
        this.pageParams = pageParams;
    }

    /**
     * The only key in this class without an underscore, because the property name is already one
     * word.
     */
    @JSONField(name = "reference")
    public String getReference() {
        return reference;
    }

    @JSONField(name = "reference")
    public void setReference(String reference) {
        this.reference = reference;
    }

    @JSONField(name = "video_id")
    public String getVideoId() {
        return videoId;
    }

    @JSONField(name = "video_id")
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @JSONField(name = "app_id")
    public String getAppId() {
        return appId;
    }

    @JSONField(name = "app_id")
    public void setAppId(String appId) {
        this.appId = appId;
    }

}
