/*
 * Segment source that fetches the next ID segment for a business key from the server's
 * getSegmentId endpoint and returns the parsed SegmentId. The size argument is ignored.
 */
package com.spring.boxes.unique.factory;

import com.spring.boxes.unique.HttpResult;
import com.spring.boxes.unique.config.UniqueIdProperties;
import com.spring.boxes.unique.remote.RemoteClient;
import com.spring.boxes.unique.segment.SegmentId;
import com.spring.boxes.unique.segment.SegmentIdOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端段ID服务
 *
 */
public class ClientSegmentIdService extends RemoteClient implements SegmentIdOptions {
    private static final Logger log = LoggerFactory.getLogger(ClientSegmentIdService.class);

    /**
     * 获取下一个编号下标
     *
     * @param biz 业务类型
     * @return 编码
     */
    @Override
    public SegmentId getNextSegmentId(String biz) {
        // This needs properties set, which only the one-argument constructor does.
        String body = get(uniqueIdProperties.getServer() + "/uniqueId/getSegmentId?token={0}&biz={1}", uniqueIdProperties.getToken(), biz);
        HttpResult<SegmentId> result = toHttpResult(body, SegmentId.class);
        // A blank body makes toHttpResult return null, so getData throws NullPointerException
        // here; a null data is returned as is.
        return result.getData();
    }

    /**
     * 忽略请求数量，同 getNextSegmentId(biz)
     *
     * @param biz  业务标识
     * @param size 请求段编码
     * @return 编码
     */
    @Override
    public SegmentId getNextSegmentId(String biz, int size) {
        return getNextSegmentId(biz);
    }

    private UniqueIdProperties uniqueIdProperties;

    /**
     * Leaves properties null and the shared timeouts unchanged.
     */
    public ClientSegmentIdService() {
    }

    public ClientSegmentIdService(UniqueIdProperties uniqueIdProperties) {
        this.uniqueIdProperties = uniqueIdProperties;
        // Updates the request factory shared by all RemoteClient subclasses, so these timeouts
        // apply to every client from now on.
        timeout(uniqueIdProperties);
    }
}
