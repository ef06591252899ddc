/*
 * Computes the distance between a Baidu location fix and a point given as latitude and longitude
 * strings. It returns kilometres rounded to one decimal place, or null when either coordinate
 * fails to parse.
 */
package com.belvalin.hs.cn.patient.util;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.math.BigDecimal;

public class LocationDistance {
    /**
     * 计算两点之间的距离，单位是千米，保留一位小数
     * @param location 当前X所在的位置信息
     * @param latitude Y的纬度
     * @param longitude Y的经度
     * @return 距离，单位是km；经纬度无法解析时返回null
     */
    public static Double calculateDistance(BDLocation location, String latitude, String longitude) {
        //当前定位地址的经纬度
        LatLng curLatLng = new LatLng(location.getLatitude(),
                location.getLongitude());
        Double lat, lon;
        lat = parseDoubleOrNull(latitude);
        lon = parseDoubleOrNull(longitude);
        Double distance = null;
        if (lat != null && lon != null) {
            LatLng markLatLng = new LatLng(lat, lon);
            // The result is divided by 1000 to get kilometres, then rounded half up to one place:
            // 1250 becomes 1.25 and then 1.3, while 1234 becomes 1.2.
            double d = DistanceUtil.getDistance(curLatLng, markLatLng);
            //保留一位小数
            distance = new BigDecimal(d / 1000D).setScale(1,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return distance;
    }

    private static Double parseDoubleOrNull(String d){
        Double result = null;
        try {
            // Null or non-numeric text throws here, which leaves the result null.
            result = Double.parseDouble(d);
        } catch (Exception e) {
        }
        return result;
    }
}
