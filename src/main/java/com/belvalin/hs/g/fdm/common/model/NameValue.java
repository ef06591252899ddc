package com.belvalin.hs.g.fdm.common.model;

public interface NameValue extends com.belvalin.hs.g.fdm.common.http.NameValue {
}
