/*
 * Asks the unique-ID server for increments and sequence codes, one at a time or in batches, for
 * one business key. One client per trimmed key is cached in a static map. Each call builds a URL
 * from server, token and key, fetches the body through RemoteClient.get, parses it into
 * HttpResult, and unwraps data. A null result or null data ends in IllegalArgumentException, and a
 * parse failure ends in IllegalStateException from RemoteClient.
 */
package com.spring.boxes.unique.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.spring.boxes.unique.HttpResult;
import com.spring.boxes.unique.UniqueId;
import com.spring.boxes.unique.config.UniqueIdProperties;
import com.spring.boxes.unique.remote.RemoteClient;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 顺序客户端
 *
 */
public class SequenceClient extends RemoteClient implements UniqueId {
    private static final Logger log = LoggerFactory.getLogger(SequenceClient.class);
    private final UniqueIdProperties uniqueIdProperties;
    private final String biz;

    private SequenceClient(UniqueIdProperties uniqueIdProperties, String biz) {
        this.uniqueIdProperties = uniqueIdProperties;
        // A null key becomes "", so null, "" and "  " all share one client and send an empty biz
        // parameter.
        this.biz = StringUtils.trimToEmpty(biz);
        // The timeouts live on a request factory shared by every RemoteClient subclass, so
        // creating this client changes them for all callers.
        timeout(uniqueIdProperties);
    }

    /**
     * 顺序客户端，按业务标识缓存
     */
    private static final Map<String, SequenceClient> SEQUENCE_CLIENTS = new ConcurrentHashMap<>();

    /**
     * 实例客户端
     *
     * @return 客户端
     */
    public static SequenceClient getInstance(UniqueIdProperties uniqueIdProperties, String biz) {
        // computeIfAbsent creates at most one client per key; for example " order " and "order"
        // both map to "order". The properties seen when a key first appears stay with that client.
        return SEQUENCE_CLIENTS.computeIfAbsent(StringUtils.trimToEmpty(biz),
                key -> new SequenceClient(uniqueIdProperties, key));
    }

    /**
     * 获取自增码
     *
     * @return 自增吗
     */
    public Long getIncrement() {
        String body = get(uniqueIdProperties.getServer() + "/uniqueId/getIncrement?token={0}&biz={1}", uniqueIdProperties.getToken(), biz);
        // toHttpResult reads data as a Long, and a blank body gives a null result, which the next
        // line turns into IllegalArgumentException.
        HttpResult<Long> httpResult = toHttpResult(body, Long.class);
        return Optional.ofNullable(httpResult).map(HttpResult::getData).orElseThrow(() -> new IllegalArgumentException("获取错误"));
    }

    /**
     * 获取自增码
     *
     * @param size 自增数量
     * @return 自增码
     */
    public List<Long> getIncrement(int size) {
        String body = get(uniqueIdProperties.getServer() + "/uniqueId/batch/getIncrement?token={0}&biz={1}&size={2}", uniqueIdProperties.getToken(), biz, size);
        // Reads data as a list of Long through the JavaType overload of fromJSON, which returns
        // null for a blank body, so that ends in IllegalArgumentException as well.
        HttpResult<List<Long>> httpResult = fromJSON(body, getInstance().getTypeFactory().constructType(new TypeReference<HttpResult<List<Long>>>() { }));
        return Optional.ofNullable(httpResult).map(HttpResult::getData).orElseThrow(() -> new IllegalArgumentException("获取错误"));
    }

    /**
     * 获取顺序码
     *
     * @return 顺序码
     */
    @Override
    public String getSequence() {
        // Same path as the single increment, with data read as a String.
        String body = get(uniqueIdProperties.getServer() + "/uniqueId/getSequence?token={0}&biz={1}", uniqueIdProperties.getToken(), biz);
        HttpResult<String> httpResult = toHttpResult(body, String.class);
        return Optional.ofNullable(httpResult).map(HttpResult::getData).orElseThrow(() -> new IllegalArgumentException("获取错误"));
    }


    /**
     * 获取顺序码
     *
     * @param size 顺序码数量
     * @return 顺序码
     */
    public List<String> getSequence(int size) {
        String body = get(uniqueIdProperties.getServer() + "/uniqueId/batch/getSequence?token={0}&biz={1}&size={2}", uniqueIdProperties.getToken(), biz, size);
        // The Class overload of fromJSON is used here, so only a null body returns null, and
        // Jackson gets no String element type for the list.
        HttpResult<List<String>> httpResult = fromJSON(body, HttpResult.class);
        return Optional.ofNullable(httpResult).map(HttpResult::getData).orElseThrow(() -> new IllegalArgumentException("获取错误"));
    }
}
