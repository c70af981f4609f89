/*
 * Schedules the periodic heartbeat as a repeating AlarmManager alarm that starts the given service
 * intent, and cancels that alarm. It also builds a LocationReport from the device's last known
 * location.
 */
package com.ralsadex.navigator.connectionService.action.imp.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.ralsadex.navigator.androidlib.param.SystemParams;
import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.system.SettingUtil;

/**
 * 定时上报GPS(心跳)的逻辑
 */
public class LocationLogic {
    private static final String tag = "LocationLogic";

    private static final long DEF_GPS_PERIOD = 30 * 1000;

    /**
     * 按gps_period定时启动intent(心跳), 已有的定时器先取消
     */
    public static void startUploadLocation(Intent intent) {
        Context context = App.getContext();
        // The period comes from settings under GPS_PERIOD and falls back to 30 000 ms. The first
        // alarm fires one period from now, not immediately.
        long period = SettingUtil.getNumber(SystemParams.GPS_PERIOD, DEF_GPS_PERIOD);
        Logger.i(tag, "startUploadLocation, period: " + period);
        PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel matches alarms by an equal intent, so an alarm set earlier with the
        // same action is removed before the new one is set. Stop relies on the same matching.
        am.cancel(operation);
        // ELAPSED_REALTIME does not wake the device; an alarm that falls due during sleep is
        // delivered when the device wakes.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + period, period, operation);
    }

    public static void stopUploadLocation(Intent intent) {
        Context context = App.getContext();
        PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(operation);
    }

    /**
     * 当前位置(最后一次定位结果), 没有定位结果时返回null
     */
    public static LocationReport generateReport() {
        LocationManager lm = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // A GPS fix is preferred, and the network fix is used only when GPS has none. Any
            // exception, such as a missing permission, is logged and treated as no location.
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            Logger.e(tag, "can't get location: " + e);
        }
        if (location == null) {
            return null;
        }
        // Location speed is in metres per second; multiplying by 3.6 gives km/h, and the int cast
        // truncates: 12.5 m/s becomes 45, 2.9 m/s (10.44) becomes 10.
        return new LocationReport(location.getLatitude(), location.getLongitude(),
                (int) (location.getSpeed() * 3.6), location.getTime());
    }
}
