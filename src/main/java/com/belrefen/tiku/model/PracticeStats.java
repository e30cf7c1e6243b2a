/*
 * Plain holder for one practice statistics entry, with an id, a label, a status, project and
 * subject ids and a type, each read and written through a getter and setter.
 */
package com.belrefen.tiku.model;

/**
 * 练习统计数据模型。
 */
public class PracticeStats {
        /** 状态：未选中 */
        public static final int INACTIVE = 0;
        /** 状态：选中 */
        public static final int ACTIVE = 1;

        private int pdid;
        private String label;
        /**
         * INACTIVE and ACTIVE name the status values 0 and 1. setStatus accepts any int without a
         * check, and a new object starts at 0, which is INACTIVE.
         */
        private int status;
        private int projectId;
        private int subjectId;
        private int type;

        public int getPdid() {
                return pdid;
        }

        public void setPdid(int pdid) {
                this.pdid = pdid;
        }

        public String getLabel() {
                return label;
        }

        public void setLabel(String label) {
                this.label = label;
        }

        public int getStatus() {
                return status;
        }

        public void setStatus(int status) {
                this.status = status;
        }

        public int getProjectId() {
                return projectId;
        }

        public void setProjectId(int projectId) {
                this.projectId = projectId;
        }

        public int getSubjectId() {
                return subjectId;
        }

        public void setSubjectId(int subjectId) {
                this.subjectId = subjectId;
        }

        public int getType() {
                return type;
        }

        public void setType(int type) {
                this.type = type;
        }
}
