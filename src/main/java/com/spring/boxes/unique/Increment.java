package com.spring.boxes.unique;

import java.util.List;

/**
 * 自增码
 *
 */
public interface Increment {

    /**
     * 获取自增码
     *
     * @return 自增码
     */
    Long getIncrement();

    /**
     * 获取自增码
     *
     * @param size 自增数量
     * @return 自增码
     */
    List<Long> getIncrement(int size);
}
