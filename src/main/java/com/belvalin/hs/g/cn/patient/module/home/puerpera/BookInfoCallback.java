/*
 * Receives a loaded PuerperaBookInfo through its single callback method.
 */
package com.belvalin.hs.g.cn.patient.module.home.puerpera;

import com.belvalin.hs.g.cn.patient.entity.PuerperaBookInfo;

public interface BookInfoCallback {
    void onBookInfoLoaded(PuerperaBookInfo info);
}
