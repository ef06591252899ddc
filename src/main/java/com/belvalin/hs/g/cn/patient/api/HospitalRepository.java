/*
 * Keeps the hospital list in a local cache and answers location queries from it. fetchHospitals
 * downloads the list and caches it through HospitalCache. It also records the hospital version
 * taken from the config that DictRepository cached. The getNearby methods read that cache, set a
 * distance from the current location, drop hospitals whose distance cannot be computed, and sort
 * nearest first. isNewerVersion compares dotted version strings part by part as numbers.
 */
package com.belvalin.hs.g.cn.patient.api;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.belvalin.hs.g.cn.patient.BaseApp;
import com.belvalin.hs.g.cn.patient.cache.HospitalCache;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.cn.patient.util.LocationDistance;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.CacheUtil;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class HospitalRepository {
    private HttpUtil client = new HttpUtil();

    /**
     * A fixed fallback hospital built in code, independent of the cache and the network.
     */
    public HospitalItem getDefaultHospital() {
        HospitalItem hospitalItem = new HospitalItem();
        hospitalItem.setHospitalAddress("娄山关路天山四村122村");
        hospitalItem.setHospitalId("42503448400");
        hospitalItem.setHospitalName("长宁区天山路街道社区卫生服务中心");
        return hospitalItem;
    }

    public String getHospitalVersion(Context context) {
        // This is the same key that saveHospitalVersion writes, so it returns the version stored
        // after the last successful fetch.
        return CacheUtil.getString(context, "key_hospital_version");
    }

    public List<HospitalItem> getNearbyHospitals(BDLocation currentLocation) {
        // Works on the list returned by the cache: distances are set on those objects, and entries
        // are removed from that list.
        List<HospitalItem> hospitals = getCachedHospitals();

        Iterator<HospitalItem> iterator = hospitals.iterator();
        while (iterator.hasNext()) {
            HospitalItem h = iterator.next();

            Double d = LocationDistance.calculateDistance(currentLocation,
                    h.getCoordinateY(), h.getCoordinateX());
            // A null result means no distance could be computed, so that hospital is dropped
            // rather than sorted with a placeholder.
            if (d != null) {
                h.setDistance(d);
            } else {
                iterator.remove();
            }
        }

        // Sorts ascending by distance, so the nearest hospital comes first. Equal distances
        // compare as 0, and Collections.sort is stable, so ties keep their cache order.
        Collections.sort(hospitals, new Comparator<HospitalItem>() {
            @Override
            public int compare(HospitalItem h1, HospitalItem h2) {
                if (h1.getDistance() > h2.getDistance()) {
                    return 1;
                } else if (h1.getDistance() < h2.getDistance()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return hospitals;
    }

    public void saveHospitalVersion(Context context, String version) {
        CacheUtil.putString(context, "key_hospital_version", version);
    }

    public void fetchHospitals(final RequestCallback<HospitalItem> callback) {
        SignedRequestParams params = new SignedRequestParams();
        client.get("https://www.service.example/fusCN/api/hospital", params,
                new RequestCallback<HospitalItem>() {
                    @Override
                    public void onFailure(Exception err) {
                        // Each hook runs the base behaviour first and then forwards to the
                        // caller's callback, so callback must not be null.
                        super.onFailure(err);
                        callback.onFailure(err);
                    }

                    @Override
                    public boolean shouldShowLoading() {
                        // Whether to show loading and error toasts is decided by the caller's
                        // callback, not fixed here.
                        return callback.shouldShowLoading();
                    }

                    @Override
                    public boolean shouldShowErrorToast() {
                        return callback.shouldShowErrorToast();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(List<HospitalItem> result) {
                        super.onSuccess(result);
                        // The list is cached before the caller is notified, so callback.onSuccess
                        // can already read it through getCachedHospitals.
                        cacheHospitals(result);

                        String version = DictRepository.getInstance().getHospitalVersion();
                        // The version comes from the config cached by DictRepository.checkUpdate.
                        // When none is cached, the stored hospital version is left unchanged.
                        if (!TextUtils.isEmpty(version)) {
                            saveHospitalVersion(BaseApp.getInstance(), version);
                        }

                        callback.onSuccess(result);
                    }
                });
    }

    public void cacheHospitals(List<HospitalItem> hospitals) {
        HospitalCache cache = new HospitalCache();
        cache.saveHospitals(hospitals);
    }

    public boolean isNewerVersion(String localV, String netV) {
        // Returns false when either string is null or empty.
        if (!TextUtils.isEmpty(localV) && !TextUtils.isEmpty(netV)) {
            String[] local = localV.split("\\.");
            String[] net = netV.split("\\.");
            // Only the parts both strings share are compared, as integers. For example, local
            // "1.2" and net "1.10" give true at i=1 because 10 > 2. Integer.parseInt throws
            // NumberFormatException for a non-numeric part.
            int len = local.length < net.length ? local.length : net.length;

            for (int i = 0; i < len; i++) {
                if (Integer.parseInt(net[i]) != Integer.parseInt(local[i])) {
                    if (Integer.parseInt(net[i]) < Integer.parseInt(local[i])) {
                        return false;
                    } else if (Integer.parseInt(net[i]) > Integer.parseInt(local[i])) {
                        return true;
                    }
                }
            }

            // This is reached only when all shared parts are equal; net is then newer only if it
            // extends local. Local "1.2" with net "1.2.1" gives true. Equal strings, or local
            // "1.2.0" with net "1.2", give false.
            return netV.startsWith(localV) && netV.length() > localV.length();
        }

        return false;
    }

    public List<HospitalItem> getCachedHospitals() {
        HospitalCache cache = new HospitalCache();
        return cache.getHospitals();
    }

    public List<HospitalItem> getNearbyClassB1Hospitals(BDLocation currentLocation) {
        List<HospitalItem> hospitals = getCachedHospitals();
        List<HospitalItem> result = new ArrayList<HospitalItem>();

        for (HospitalItem h : hospitals) {
            // Keeps only hospitals whose type is exactly "B1"; a null type is skipped.
            if (!"B1".equals(h.getHospitalType()))
                continue;

            result.add(h);
        }

        Iterator<HospitalItem> iterator = result.iterator();
        while (iterator.hasNext()) {
            HospitalItem h = iterator.next();

            Double d = LocationDistance.calculateDistance(currentLocation,
                    h.getCoordinateY(), h.getCoordinateX());
            if (d != null) {
                h.setDistance(d);
            } else {
                iterator.remove();
            }
        }

        // Uses the same nearest-first order as getNearbyHospitals.
        Collections.sort(result, new Comparator<HospitalItem>() {
            @Override
            public int compare(HospitalItem h1, HospitalItem h2) {
                if (h1.getDistance() > h2.getDistance()) {
                    return 1;
                } else if (h1.getDistance() < h2.getDistance()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return result;
    }

    public List<HospitalItem> getNearbyOpenHospitals(BDLocation currentLocation) {
        List<HospitalItem> hospitals = getCachedHospitals();
        List<HospitalItem> result = new ArrayList<HospitalItem>();

        for (HospitalItem h : hospitals) {
            if (!"B1".equals(h.getHospitalType()))
                continue;

            // On top of the B1 filter, hospitals where isOpened is false are left out before any
            // distance is computed.
            if (!h.isOpened())
                continue;

            result.add(h);
        }

        Iterator<HospitalItem> iterator = result.iterator();
        while (iterator.hasNext()) {
            HospitalItem h = iterator.next();

            Double d = LocationDistance.calculateDistance(currentLocation,
                    h.getCoordinateY(), h.getCoordinateX());
            if (d != null) {
                h.setDistance(d);
            } else {
                iterator.remove();
            }
        }

        Collections.sort(result, new Comparator<HospitalItem>() {
            @Override
            public int compare(HospitalItem h1, HospitalItem h2) {
                if (h1.getDistance() > h2.getDistance()) {
                    return 1;
                } else if (h1.getDistance() < h2.getDistance()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return result;
    }

    public boolean hasCachedHospitals() {
        List<HospitalItem> cachedHospitals = getCachedHospitals();
        // A null cache and an empty cache both count as no cached hospitals.
        return cachedHospitals != null && !cachedHospitals.isEmpty();
    }
}
