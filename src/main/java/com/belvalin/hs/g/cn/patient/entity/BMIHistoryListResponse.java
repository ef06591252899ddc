/*
 * A list response whose items each pair a date string with a list of BMI readings; each reading
 * holds height, weight and BMI as strings.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

import java.io.Serializable;
import java.util.List;

public class BMIHistoryListResponse extends BaseListResponse<BMIHistoryListResponse.BMIMeasureHistoryItem> {

    public static class BMIMeasureHistoryItem implements Serializable {
        public String date;
        public List<BMIData> result;
    }

    public static class BMIData extends BaseMeasureData {
        public String height;
        public String weight;
        public String bmi;

        /**
         * getName and getValue both return null here, so code that shows BaseMeasureData entries
         * generically gets no label or value for BMI readings.
         */
        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getValue() {
            return null;
        }
    }
}
