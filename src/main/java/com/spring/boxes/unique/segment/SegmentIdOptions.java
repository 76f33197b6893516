package com.spring.boxes.unique.segment;

/**
 * 段ID服务
 *
 */
public interface SegmentIdOptions {

    /**
     * 获取下一个编号段
     *
     * @param biz 业务标识
     * @return 编号段
     */
    SegmentId getNextSegmentId(String biz);

    /**
     * 获取下一个编号段
     *
     * @param biz  业务标识
     * @param size 请求段编码
     * @return 编号段
     */
    SegmentId getNextSegmentId(String biz, int size);
}
