/*
 * Shows a map centred on the device position, together with a list of nearby hospitals that also
 * appear as map markers. readIntent stores enterType, which picks the list source, the title and
 * what a tapped row does. initView builds the map and the click handler, and initData starts
 * locating. Each location fix, whether the cached one or a fresh callback, goes through
 * onLocationReceived. That method moves the map, reloads the list, slides the list into view and
 * adds markers. The map view is driven by the activity lifecycle and released in onDestroy.
 */
package com.belvalin.hs.g.cn.patient.module;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.belvalin.hs.g.cn.patient.BaseActivity;
import com.belvalin.hs.g.cn.patient.BaseApp;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.HospitalRepository;
import com.belvalin.hs.cn.patient.util.DialogHelper;
import com.belvalin.hs.cn.patient.util.LocationHelper;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.cn.patient.module.childhealth.HospitalAdapter;
import com.belvalin.hs.g.cn.patient.module.home.puerpera.DoctorListActivity;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.app.fdm.common.util.Permission;
import com.belvalin.hs.g.fdm.common.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapActivity extends BaseActivity {
    private MapView mapView;
    private BaiduMap baiduMap;
    private BaseRecyclerView hospitalList;
    /**
     * Filters each callback before touching the map: a fix is dropped when the location is null or
     * when mapView has already been cleared by onDestroy.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null && mapView != null) {
                int code = bdLocation.getLocType();
                switch (code) {
                    // These location type codes show a failure toast and leave the map and list
                    // unchanged; any other code is handled as a usable fix.
                    case 167:
                    case 63:
                    case 67:
                    case 68:
                    case 62:
                        DialogUtils.showToast(MapActivity.this, "定位失败,请稍后重试");
                        break;
                    default:
                        onLocationReceived(bdLocation);
                }
            }
        }
    };
    private RelativeLayout rootView;
    private String enterType;
    private HospitalAdapter adapter;
    private List<HospitalItem> hospitals;
    /**
     * Lets only the first fix set the zoom and centre, so that later fixes do not undo the user's
     * panning.
     */
    private boolean isFirstLocate = true;
    private LocationHelper locationHelper;
    private HospitalRepository hospitalRepository;

    private void startLocating() {
        // Reuses the application-wide helper, so this screen shares one location source with the
        // rest of the app.
        locationHelper = ((BaseApp) getApplication()).locationHelper;
        BDLocation last = locationHelper.getLastLocation();
        // Shows the cached fix right away, before any new fix arrives. This uses baiduMap and
        // hospitalList, so initView has to have run already.
        if (last != null) {
            onLocationReceived(last);
        }
        // The listener is registered before starting, so the first fresh fix is not missed.
        // onDestroy undoes both calls.
        locationHelper.registerListener(locationListener);
//        开始定位
        locationHelper.startLocation();
    }

    private void setupItemClick() {
        hospitalList.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, final int position, long id) {
                // In "recently" mode, rows only display information and taps do nothing.
                if (!enterType.equals("recently")) {
                    final HospitalItem item = hospitals.get(position);
                    // When getIsOpen returns 0, the row shows the "not open yet" toast and no
                    // dialog.
                    if (item.getIsOpen() == 0) {
                        DialogUtils.showToast(MapActivity.this, "暂未开放");
                    } else {
                        // The action runs only after the user confirms; cancel passes a null
                        // listener, so it just closes the dialog.
                        DialogHelper.showConfirmDialog(MapActivity.this, "是否选择当前社区服务中心", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (enterType) {
                                    case "order":
                                        // The "order" and "homeDoctor_sign" modes both return the
                                        // chosen hospital to the caller with result code 250 and
                                        // close this screen.
                                        setResult(250, new Intent().putExtra("hospital", item));
                                        finish();
                                        break;
                                    case "sign":
                                        // The "sign" mode opens the doctor list for the chosen
                                        // hospital's id and keeps this map open. Any other
                                        // enterType does nothing.
                                        startActivity(new Intent(MapActivity.this, DoctorListActivity.class)
                                                .putExtra("hospital_id", item.getHospitalId()));
                                        break;
                                    case "homeDoctor_sign":
                                        setResult(250, new Intent().putExtra("hospital", item));
                                        finish();
                                        break;
                                }
                            }
                        }, "取消", null);
                    }

                }
            }
        });
    }

    /**
     * Returns null for any input that Double.parseDouble rejects, such as null or "", instead of
     * throwing; for example, "31.2" gives 31.2.
     */
    private Double parseDoubleOrNull(String input) {
        Double parse = null;
        try {
            parse = Double.parseDouble(input);
        } catch (Exception ignore) {
        }
        return parse;
    }

    private void onLocationReceived(BDLocation location) {
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        // The location layer was switched on in initMap, so setting this data draws the device
        // position with its accuracy circle.
        baiduMap.setMyLocationData(locData);
        MapStatus.Builder builder = new MapStatus.Builder();
        if (isFirstLocate) {
            isFirstLocate = false;
            // On the first fix only, centres on the fix at zoom 15.5. The builder then keeps that
            // target for the targetScreen update further down.
            builder.target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(15.5f);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
        // The repository is created in initData. A fix that arrives earlier only updates the
        // location dot and leaves the list and markers alone.
        if (hospitalRepository != null) {
            if ("recently".equals(enterType)) {
                hospitals = hospitalRepository.getNearbyHospitals(location);
            } else {
                // Every mode except "recently" shows only the hospitals returned by
                // getNearbyClassB1Hospitals.
                hospitals = hospitalRepository.getNearbyClassB1Hospitals(location);

                if("order".equals(enterType)){
                    // move this hospital to the top of the list
                    HospitalItem pinnedHospital = null;
                    // The iterator's remove takes each matching entry out while looping. If
                    // several entries match, only the last one is kept to be put back.
                    for(Iterator<HospitalItem> iterator=hospitals.iterator();iterator.hasNext();){
                        HospitalItem item = iterator.next();
                        if("42503448400".equals(item.getHospitalId())){
                            iterator.remove();
                            pinnedHospital = item;
                        }
                    }

                    // Re-inserts the match at index 0. If the id is not in the list, the order
                    // stays as the repository returned it.
                    if(pinnedHospital!=null) {
                        hospitals.add(0, pinnedHospital);
                    }
                }
            }
            // The adapter is created on the first fix and given new items on later ones, so the
            // list keeps the same adapter instance.
            if (adapter == null) {
                adapter = new HospitalAdapter(this, hospitals);
                hospitalList.setAdapter(adapter);
            } else {
                adapter.setItems(hospitals);
            }
            // Slides the list up by its own height over 400 ms; with a 600 px list it moves to
            // translationY -600.
            ObjectAnimator.ofFloat(hospitalList, "translationY", -hospitalList.getHeight())
                    .setDuration(400)
                    .start();
            // Centres the location in the strip left uncovered by the list. For example, with a
            // 1920 px root and a 600 px list, y = (1920 - 600) / 2 = 660.
            builder.targetScreen(new Point(mapView.getWidth() / 2, (rootView.getHeight() - hospitalList.getHeight()) / 2));
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // Markers are added on every fix; nothing in this method removes the ones added
            // earlier.
            addMarkers(hospitals);
        }
    }

    private void addMarkers(List<HospitalItem> hospitals) {
        // One bitmap descriptor is shared by all markers in this batch.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_dw);
        List<OverlayOptions> markers = new ArrayList<>();
        for (HospitalItem item : hospitals) {
            // coordinateY is read as latitude and coordinateX as longitude. Swapping them would
            // put markers in the wrong place.
            Double lat = parseDoubleOrNull(item.getCoordinateY());
            Double lon = parseDoubleOrNull(item.getCoordinateX());
            // Hospitals with a missing or unparsable coordinate get no marker but stay in the
            // list.
            if (lat != null && lon != null) {
                LatLng ll = new LatLng(lat, lon);
                OverlayOptions option = new MarkerOptions()
                        .position(ll)
                        .icon(bitmap);

                markers.add(option);
            }
        }
        // All markers in the batch are added in a single call.
        baiduMap.addOverlays(markers);
    }

    private void initMap() {
        // Has to run before any fix is handled, because onLocationReceived uses baiduMap without a
        // null check.
        baiduMap = mapView.getMap();
        // 设置地图的类型
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The repository is created before startLocating so that the cached fix read there can
        // already fill the list.
        hospitalRepository = new HospitalRepository();
        startLocating();
        // Replaces the default title set in initTitle; this relies on initData running after
        // initTitle.
        if ("recently".equals(enterType))
            titleBar.setTitle("免费测量点");
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTitle("社区卫生服务中心");
    }

    @Override
    protected void readIntent() {
        super.readIntent();
        // May be null. setupItemClick calls equals on this value directly, while the other checks
        // compare the constant against it.
        enterType = getIntent().getStringExtra("enterType");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_map);
        mapView = (MapView) findViewById(R.id.map);
        hospitalList = (BaseRecyclerView) findViewById(R.id.rec_hospital);
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        // The map is set up before the click handler, and both are ready before initData starts
        // locating.
        initMap();
        setupItemClick();
    }

    @Override
    protected void onDestroy() {
        // locationHelper is null if startLocating never ran, in which case there is nothing to
        // unregister or stop.
        if (locationHelper != null) {
            //  停止监听
            locationHelper.unregisterListener(locationListener);
            //  停止定位
            locationHelper.stopLocation();
        }
        // 关闭定位图层
        if (baiduMap != null)
            baiduMap.setMyLocationEnabled(false);
        if (mapView != null) {
            mapView.onDestroy();
            // Clearing the field makes any location callback that arrives later fail the mapView
            // null check in the listener and be ignored.
            mapView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The map view is paused before the superclass pause and resumed before the superclass
        // resume; both calls are skipped once the view has been destroyed.
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null)
            mapView.onResume();
        super.onResume();
    }

    @Override
    protected Permission[] getPermissions() {
        // Asks only for fine location, which the location helper needs for fixes.
        return new Permission[]{Permission.ACCESS_FINE_LOCATION};
    }
}
