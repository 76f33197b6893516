/*
 * Holds the client's settings, which Spring Boot binds from properties under the
 * spring.boxes.unique prefix: the server address, the token, and the read and connect timeouts.
 * The timeouts start at 3000 and 5000 ms and keep those values unless a property or setter
 * replaces them.
 */
package com.spring.boxes.unique.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 唯一ID配置
 *
 */
@ConfigurationProperties(prefix = "spring.boxes.unique")
public class UniqueIdProperties {

    /**
     * 服务端地址
     */
    private String server;

    /**
     * 令牌
     */
    private String token;

    /**
     * 读取超时，毫秒
     */
    private int readTimeout = 3000;

    /**
     * 连接超时，毫秒
     */
    private int connectTimeout = 5000;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Milliseconds; the timeout test sets 300 and expects a server that never answers to fail
     * within two seconds.
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
