/*
 * Event object carrying an arbitrary payload in its public field.
 */
package com.belvalin.hs.g.fdm.common.entity.event;

/**
 * 请求未携带登录凭证
 */
public class TokenEmptyEvent {
    public Object data;

    public TokenEmptyEvent(Object data) {
        this.data = data;
    }
}
