/*
 * Wraps one Baidu LocationClient per instance. The constructor creates the client with a lazily
 * built high-accuracy option set. Callers attach BDLocationListener objects, and
 * startLocation/stopLocation toggle the client under a shared lock. Start and stop check isStarted
 * first, so repeated calls do nothing.
 */
package com.belvalin.hs.cn.patient.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	private LocationClient client = null;
	private LocationClientOption option;
	private final Object lock = new Object();

	public LocationHelper(Context context) {
		synchronized (lock) {
			if (client == null) {
				client = new LocationClient(context);
				client.setLocOption(getClientOption());
			}
		}
	}
	
	public BDLocation getLastLocation(){
		return client.getLastKnownLocation();
	}
	
	public boolean registerListener(BDLocationListener listener){
		// A null listener is not registered, and the method returns false.
		boolean result = false;
		if(listener != null){
			client.registerLocationListener(listener);
			result = true;
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
    public LocationClientOption getClientOption() {
		// The option object is built once per instance and then reused; the constructor's call
		// creates it.
		if (option == null) {
			option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式，高精度
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			option.setScanSpan(0);// 设置发起定位请求的间隔时间，ms
			option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
			option.setIsNeedLocationDescribe(false);
			option.setNeedDeviceDirect(false);// 返回的定位结果不包含手机机头方向
			option.setLocationNotify(false);
			option.setIgnoreKillProcess(true);
			option.setIsNeedLocationDescribe(false);// 不要位置语义化信息
			option.setIsNeedLocationPoiList(false);// 不要兴趣点
			option.SetIgnoreCacheException(false);
			option.setIsNeedAltitude(false);// 不需要海拔信息
		}
		return option;
	}
	
	public void unregisterListener(BDLocationListener listener){
		if(listener != null){
			client.unRegisterLocationListener(listener);
		}
	}

	public void startLocation() {
		synchronized (lock) {
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}
	}

	public void stopLocation() {
		synchronized (lock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}
}
