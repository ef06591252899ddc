/*
 * Event object carrying an arbitrary payload in its public field.
 */
package com.belvalin.hs.g.fdm.common.entity.event;

/**
 * 登录凭证已失效
 */
public class TokenExpiredEvent {
    public Object data;

    public TokenExpiredEvent(Object data) {
        this.data = data;
    }
}
