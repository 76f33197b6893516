/*
 * Generic holder for a server answer that carries only its typed data payload, read through a
 * plain getter and setter.
 */
package com.spring.boxes.unique;

/**
 * 服务端响应
 *
 * @param <T> 数据类型
 */
public class HttpResult<T> {

    /**
     * 响应数据，出错时为空
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
