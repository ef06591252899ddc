/*
 * Upload credential holding a token, the domain it applies to and its expiry, all as strings.
 */
package com.belvalin.hs.g.cn.patient.entity;

public class QiniuToken {
    public String token;
    public String domain;
    public String expires;
}
