/*
 * Builds Increment generators for a business type: each one is a CachedIncrement that draws
 * segments from the server through a new ClientSegmentIdService made from the stored properties.
 * One shared instance exists, and the properties given on its first creation are the ones every
 * later generator uses.
 */
package com.spring.boxes.unique.client;

import com.spring.boxes.unique.Increment;
import com.spring.boxes.unique.config.UniqueIdProperties;
import com.spring.boxes.unique.factory.AbstractUniqueIdFactory;
import com.spring.boxes.unique.factory.ClientSegmentIdService;
import com.spring.boxes.unique.segment.CachedIncrement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自增客户端
 *
 */
public class IncrementClient extends AbstractUniqueIdFactory<Increment> {
    private static final Logger log = LoggerFactory.getLogger(IncrementClient.class);
    private final UniqueIdProperties uniqueIdProperties;

    private IncrementClient(UniqueIdProperties uniqueIdProperties) {
        this.uniqueIdProperties = uniqueIdProperties;
    }

    /**
     * 自增客户端
     */
    private static IncrementClient INCREMENT_CLIENT;

    /**
     * 实例客户端
     *
     * @return 客户端
     */
    public static IncrementClient getInstance(UniqueIdProperties uniqueIdProperties) {
        // The properties passed on the first call are kept, and later calls return that same
        // instance even if they pass different properties.
        if (null == INCREMENT_CLIENT) {
            synchronized (IncrementClient.class) {
                if (null == INCREMENT_CLIENT) {
                    INCREMENT_CLIENT = new IncrementClient(uniqueIdProperties);
                }
            }
        }
        return INCREMENT_CLIENT;
    }

    /**
     * 序列分配的服务端和业务
     *
     * @param bizType 业务类型
     * @return 自增码
     */
    @Override
    public Increment createUnique(String bizType) {
        // Each call makes a new generator and a new segment service, and the service's constructor
        // resets the shared RemoteClient timeouts to these properties.
        return new CachedIncrement(bizType, new ClientSegmentIdService(uniqueIdProperties));
    }


}
