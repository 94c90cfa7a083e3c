/*
 * Uses the Baidu LocationClient to get one location fix and store it. The constructor registers
 * this object as the listener and sets the client options. start() starts the client and requests
 * a location. The callback stops the client, saves latitude and longitude as strings through
 * SharedUtil when an address came back, and then calls the DialogImpl with null whether or not the
 * fix succeeded. A static helper formats the distance between two coordinates in kilometres.
 */
package my.cyh.dota2baby.utils;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.DecimalFormat;

import my.cyh.dota2baby.impl.DialogImpl;

/**
 * 定位
 *
 */
public class LocationUtil implements BDLocationListener {

    private LocationClient mLocClient;
 
    private DialogImpl communicate;
    private Context context;
   

    public LocationUtil(Context context, DialogImpl communicate) {
    	this.context = context;
    	this.communicate = communicate;
        mLocClient = new LocationClient(context);
        mLocClient.registerLocationListener(this);
        setLocationOption();
    }
    

    /**
     * 开始定位
     */
    public void start() {
    	if(mLocClient != null) {
    		mLocClient.start();
    		// A location is requested only if the client reports itself started right after
    		// start().
    		if (mLocClient.isStarted())
    			mLocClient.requestLocation();
    	}
    }

    /**
     * 手动停止
     */
    public void stop() {
    	if(mLocClient != null && mLocClient.isStarted()) {
    		mLocClient.stop();
    	}
    }

	/**
	 * 设置定位的一些属性
	 */
    private void setLocationOption() {
		try {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			option.setNeedDeviceDirect(false);
			// Address lookup matters because the callback treats an empty address as a failed fix.
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);// 设置定位的一些属性
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 回调
     * 
     * @param location
     *            百度的定位数据
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // Stopping on the first result makes each start() a one-shot request.
        stop();
        if (!TextUtils.isEmpty(location.getAddrStr())) {
        	Log.i("BDLocation", "获取位置成功");
            Log.i("BDLocation", location.getLongitude()+","+location.getLatitude());
            SharedUtil.putString(context, "latitude", location.getLatitude()+"");
            SharedUtil.putString(context, "longitude", location.getLongitude()+"");
        } else {
        	Log.e("BDLocation", "获取位置失败");
        }
        // Reached on success and failure alike, so the caller is always notified.
        communicate.onDialog(null);
    }

    @Override
    public void onReceivePoi(BDLocation poiLocation) {
    }

    /**
     * Groups thousands and keeps at most two decimals.
     */
    private static DecimalFormat decimalFormat=new DecimalFormat("###,###,###.##");

    /**
     * 计算两点间距离
     *
     * @return 距离
     */
    public static String getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float[] results = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        // distanceBetween writes metres into results[0]; 1234567 m becomes "1,234.57km".
        return decimalFormat.format(results[0] / 1000) + "km";
    }
    
}
