/*
 * Hands out increasing ids from a locally held segment and asks SegmentIdOptions for the next
 * segment of its biz only when the held one is absent or spent. Both methods lock the instance, so
 * one thread at a time reads and advances the segment's current id. The batch method calls the
 * single one repeatedly, so one batch may draw from more than one segment.
 */
package com.spring.boxes.unique.segment;

import com.spring.boxes.unique.Increment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 本地缓存编号段的自增码
 *
 */
public class CachedIncrement implements Increment {
    private final String bizType;
    private final SegmentIdOptions segmentIdOptions;

    /**
     * 当前编号段，尚未获取时为空
     */
    private SegmentId segmentId;

    public CachedIncrement(String bizType, SegmentIdOptions segmentIdOptions) {
        this.bizType = bizType;
        this.segmentIdOptions = segmentIdOptions;
    }

    /**
     * 获取自增码，当前段用完时获取下一段
     *
     * @return 自增码
     */
    @Override
    public synchronized Long getIncrement() {
        // Spent means currentId has reached maxId: a held segment {0,3} yields 1, 2 and 3, and the
        // next call fetches a new one.
        if (null == segmentId || segmentId.getCurrentId() >= segmentId.getMaxId()) {
            // A missing or already used-up segment is an error, never a reason to ask again.
            segmentId = Optional.ofNullable(segmentIdOptions.getNextSegmentId(bizType))
                    .filter(next -> next.getCurrentId() < next.getMaxId())
                    .orElseThrow(() -> new IllegalArgumentException("获取错误"));
        }
        // The id is advanced before it is returned, so currentId is always the last id given out
        // and maxId is the last id served.
        segmentId.setCurrentId(segmentId.getCurrentId() + 1);
        return segmentId.getCurrentId();
    }

    /**
     * 获取连续的自增码，可跨越编号段
     *
     * @param size 自增数量
     * @return 自增码
     */
    @Override
    public synchronized List<Long> getIncrement(int size) {
        List<Long> increments = new ArrayList<>();
        // A size of 0 or less returns an empty list. The lock is reentrant and held for the whole
        // loop, so no other caller can take ids from the middle of a batch.
        for (int i = 0; i < size; i++) {
            increments.add(getIncrement());
        }
        return increments;
    }
}
