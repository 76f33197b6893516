package com.spring.boxes.unique.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 唯一ID工厂，按业务标识缓存实例
 *
 * @param <T> 实例类型
 */
public abstract class AbstractUniqueIdFactory<T> {

    /**
     * 实例，按业务标识缓存
     */
    private final Map<String, T> uniqueIds = new ConcurrentHashMap<>();

    /**
     * 创建业务的实例
     *
     * @param bizType 业务类型
     * @return 实例
     */
    public abstract T createUnique(String bizType);

    /**
     * 获取业务的实例，首次调用时创建，之后返回同一个
     *
     * @param biz 业务标识
     * @return 实例
     */
    public T getUniqueId(String biz) {
        return uniqueIds.computeIfAbsent(biz, this::createUnique);
    }
}
