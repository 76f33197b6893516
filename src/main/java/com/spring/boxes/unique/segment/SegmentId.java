/*
 * Segment of ids held for one biz, covering currentId plus one through maxId. It is a mutable
 * bean, and CachedIncrement advances currentId in place while it hands out ids.
 */
package com.spring.boxes.unique.segment;

/**
 * 服务端为业务保留的编号段
 *
 */
public class SegmentId {

    /**
     * 已发出的最后一个编号
     */
    private long currentId;

    /**
     * 段内最后一个编号
     */
    private long maxId;

    public long getCurrentId() {
        return currentId;
    }

    public void setCurrentId(long currentId) {
        this.currentId = currentId;
    }

    public long getMaxId() {
        return maxId;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }
}
