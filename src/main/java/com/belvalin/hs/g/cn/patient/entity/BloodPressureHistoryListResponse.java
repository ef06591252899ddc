/*
 * A list response of dated groups of blood pressure readings; each reading builds its own display
 * label from a time code and reports its combined pressure string as the value.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.fdm.common.entity.BaseListResponse;

import java.io.Serializable;
import java.util.List;

public class BloodPressureHistoryListResponse extends BaseListResponse<BloodPressureHistoryListResponse.BloodPressureMeasureHistoryItem> {

    public static class BloodPressureMeasureHistoryItem implements Serializable {
        public String date;
        public List<BloodPressureData> result;
    }

    public static class BloodPressureData extends BaseMeasureData {
        public String pressure;
        public String systolic;
        public String diastolic;
        public String pointInTime;

        @Override
        public String getName() {

            // Starts from the plain label and adds a time qualifier only for pointInTime "1" or
            // "2"; equals is called on the literal, so null or any other code keeps the plain
            // label.
            String result = "血压";
            if ("1".equals(pointInTime)) {
                result = "血压(早餐前)";
            } else if ("2".equals(pointInTime)) {
                result = "血压(睡觉前)";
            }
            return result;
        }

        @Override
        public String getValue() {
            // The value is the combined pressure string, not the separate systolic or diastolic
            // fields.
            return pressure;
        }
    }

}
