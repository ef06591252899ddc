/*
 * A list response of dated groups of blood sugar readings; each reading turns its meal-time code
 * into a labelled name and reports fpg as its value for generic display through BaseMeasureData.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

import java.io.Serializable;
import java.util.List;

public class BloodSugarHistoryListResponse extends BaseListResponse<BloodSugarHistoryListResponse.BloodSugarMeasureHistoryItem> {

    public static class BloodSugarMeasureHistoryItem implements Serializable {
        public String date;
        public List<BloodSugarData> result;
    }


    public static class BloodSugarData extends BaseMeasureData {
        public String name;
        public String fpg;
        public String pointInTime; //1早餐前，2早餐后，3中餐前，4中餐后，5晚餐前，6晚餐后

        @Override
        public String getName() {

            // Codes "1" to "6" each pick one meal-time variant of the label; because equals is
            // called on the literal, a null pointInTime falls through to the plain label rather
            // than throwing.
            String result = "血糖";
            if ("1".equals(pointInTime)) {
                result = "血糖(早餐前)";
            } else if ("2".equals(pointInTime)) {
                result = "血糖(早餐后)";
            } else if ("3".equals(pointInTime)) {
                result = "血糖(午餐前)";
            } else if ("4".equals(pointInTime)) {
                result = "血糖(午餐后)";
            } else if ("5".equals(pointInTime)) {
                result = "血糖(晚餐前)";
            } else if ("6".equals(pointInTime)) {
                result = "血糖(晚餐后)";
            }
            return result;
        }

        @Override
        public String getValue() {
            // The shown value comes from fpg, not from the name field.
            return fpg;
        }
    }

}
