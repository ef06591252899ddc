/*
 * Carries one flag, isLogin, which is set in the constructor and held in a public field.
 */
package com.belvalin.hs.g.cn.patient.entity.event;

public class AccountChangeEvent {
    public boolean isLogin;

    public AccountChangeEvent(boolean isLogin){
        this.isLogin = isLogin;
    }
}
