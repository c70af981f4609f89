/*
 * Debug hook that logs the current position, or null when none is known, and then starts
 * MainService with the shake action to send a heartbeat at once.
 */
package com.ralsadex.navigator.connectionService.action.imp.location;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.service.MainService;

/**
 * 调试: 立即上报一次当前位置
 */
public class Point {
    private static final String tag = "Point";

    public static void test() {
        Logger.d(tag, "current point: " + LocationLogic.generateReport());
        App.getContext().startService(MainService.createIntent(App.getContext(), MainService.ACTION_SHAKE));
    }
}
