package com.belrefen.tiku.model;

/**
 * 练习统计数据模型。
 */
public class PracticeStats {
        /** 状态：未选中 */
        public static final int INACTIVE = 0;
        /** 状态：选中 */
        public static final int ACTIVE = 1;

        private int rank;
        private String label;
        /**
         * The counts are set one by one. Nothing here keeps rightCount plus wrongCount equal to
         * doneCount, or doneCount within totalCount, so callers must set them consistently.
         */
        private int doneCount;
        private int rightCount;
        private int wrongCount;
        private int totalCount;

        public int getRank() {
                return rank;
        }

        public void setRank(int rank) {
                this.rank = rank;
        }

        public String getLabel() {
                return label;
        }

        public void setLabel(String label) {
                this.label = label;
        }

        public int getDoneCount() {
                return doneCount;
        }

        public void setDoneCount(int doneCount) {
                this.doneCount = doneCount;
        }

        public int getRightCount() {
                return rightCount;
        }

        public void setRightCount(int rightCount) {
                this.rightCount = rightCount;
        }

        public int getWrongCount() {
                return wrongCount;
        }

        public void setWrongCount(int wrongCount) {
                this.wrongCount = wrongCount;
        }

        public int getTotalCount() {
                return totalCount;
        }

        public void setTotalCount(int totalCount) {
                this.totalCount = totalCount;
        }
}
