/*
 * Static HTTP and JSON helpers shared by the unique-ID clients. There is one RestTemplate over one
 * request factory whose timeouts are overwritten by each timeout call, GET helpers that return the
 * raw body, and Jackson parsing into HttpResult of a given data type. Because every subclass uses
 * these statics, the last properties passed to timeout set the connect and read timeouts for all
 * requests. Parse failures are logged and rethrown as IllegalStateException carrying only the
 * message.
 */
package com.spring.boxes.unique.remote;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.spring.boxes.unique.HttpResult;
import com.spring.boxes.unique.config.UniqueIdProperties;

import java.io.IOException;
import java.net.URI;
import java.util.TimeZone;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 远程客户端
 *
 */
public class RemoteClient {
    private static final Logger log = LoggerFactory.getLogger(RemoteClient.class);

    /**
     * 请求工厂，超时取自配置
     */
    protected static final SimpleClientHttpRequestFactory REQUEST_FACTORY = new SimpleClientHttpRequestFactory();

    /**
     * http工具
     */
    @LoadBalanced
    protected static final RestTemplate CLIENT = new RestTemplate(REQUEST_FACTORY);

    /**
     * 设置超时，共用的请求工厂取最后一次设置
     *
     * @param uniqueIdProperties 配置
     */
    protected static void timeout(UniqueIdProperties uniqueIdProperties) {
        // SimpleClientHttpRequestFactory takes milliseconds. With UniqueIdClient's file defaults
        // this gives 5000 for connect and 3000 for read.
        REQUEST_FACTORY.setConnectTimeout(uniqueIdProperties.getConnectTimeout());
        REQUEST_FACTORY.setReadTimeout(uniqueIdProperties.getReadTimeout());
    }

    /**
     * get 请求
     *
     * @param endpoint 地址
     * @param args     参数
     * @return 响应
     */
    public static String get(String endpoint, Object... args) {
        // Template variables are filled in order from args. For example, "...?token={0}&biz={1}"
        // with ("t", "a") gives "...?token=t&biz=a".
        // The values are encoded once here, and RestTemplate sends the URI as it is.
        URI uri = UriComponentsBuilder.fromUriString(endpoint).build(args);
        // With the default error handler, a 4xx or 5xx response throws instead of returning a
        // body.
        String body = CLIENT.getForObject(uri, String.class);
        // 只记录地址模板，避免参数中的令牌进入日志
        log.debug("[get] url: {}, body:{}", endpoint, body);
        return body;
    }

    /**
     * get 请求
     *
     * @param url 地址
     * @return body
     */
    public static String get(String url) {
        // Nothing is expanded from arguments and nothing is logged.
        return CLIENT.getForObject(url, String.class);
    }

    /**
     * http 对象
     *
     * @param body 响应内容
     * @param type 参数类型
     * @param <T>  主体
     * @return 对象
     */
    public static <T> HttpResult<T> toHttpResult(String body, Class<T> type) {
        // For example, type Long builds the JavaType HttpResult<Long>, so data is read as a Long
        // and not as a generic map.
        JavaType javaType = getInstance().getTypeFactory().constructParametricType(HttpResult.class, type);
        return fromJSON(body, javaType);
    }


    public static <T> T fromJSON(@Nullable String json, Class<T> valueType) {
        // Only null returns early. An empty or blank string reaches Jackson, which fails, and that
        // failure comes out as IllegalStateException.
        if (json == null) {
            return null;
        }
        try {
            return getInstance().readValue(json, valueType);
        } catch (IOException e) {
            log.error(e.getLocalizedMessage(), e);
            throw wrapException(e);
        }
    }

    public static <T> T fromJSON(@Nullable String json, JavaType javaType) {
        // Null, empty and whitespace-only bodies all return null, which callers treat as a missing
        // result.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return getInstance().readValue(json, javaType);
        } catch (IOException e) {
            log.error(e.getLocalizedMessage(), e);
            throw wrapException(e);
        }
    }

    private static RuntimeException wrapException(Exception e) {
        // Only the message is kept, not the cause. The full stack trace is logged just before
        // wrapping.
        return new IllegalStateException(e.getLocalizedMessage());
    }

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // Reading accepts single quotes and unquoted field names, and ignores unknown fields.
        // Writing does not fail on empty beans, and dates use the GMT+8 zone.
        OBJECT_MAPPER.setTimeZone(TimeZone.getTimeZone("GMT+8"))
                .configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
                .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static ObjectMapper getInstance() {
        // Every caller shares this one mapper, so any change to its settings affects all parsing.
        return OBJECT_MAPPER;
    }
}
