/*
 * A list response grouping measurements by date; each group holds generic name and value items
 * with a flag and a measurement way, all as strings, and both nested types are Serializable.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

import java.io.Serializable;
import java.util.List;

public class MeasureHistoryListResponse extends BaseListResponse<MeasureHistoryListResponse.MeasureHistoryItem> {

    public static class MeasureHistoryItem implements Serializable {

        public String date;
        public List<MeasureItem> values;
    }

    public static class MeasureItem implements Serializable {
        public String id;
        public String value;
        public String name;
        public String flag;
        public String measureWay;
    }

}
