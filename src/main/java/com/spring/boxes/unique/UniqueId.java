package com.spring.boxes.unique;

/**
 * 顺序码
 *
 */
public interface UniqueId {

    /**
     * 获取顺序码
     *
     * @return 顺序码
     */
    String getSequence();
}
