/*
 * Recovers from an invalid session by asking MainService to log in again. It is throttled so that
 * at most one login request starts per 15 s window.
 */
package com.ralsadex.navigator.connectionService.error.imp;

import android.content.Context;
import android.content.Intent;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.App;
import com.ralsadex.navigator.connectionService.error.ErrorSolution;
import com.ralsadex.navigator.connectionService.service.MainService;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;

/**
 * Session非法的恢复策略</br>
 * 重登录
 **/
public class SessionInvalidSolution implements ErrorSolution {
	private static final String tag = "SessionInvalidSolution";
	
	//重新登录处理的最小操作间隔
	//在此间隔内再次收到的错误码将被忽略
	private static final long MIN_PERIOD = 15 * 1000l;
	
	//根据时间点实现节流功能
	private static long COOL_TIME = 0;	
	
	@Override
	public void act(TspXmlObject errorResponse) {
		long time = System.currentTimeMillis();
		// Calls inside the window are dropped without extending it. A call at t=100000 sets the
		// limit to 115000, a call at 110000 is ignored, and one at 115000 passes.
		if (time < COOL_TIME) {
			Logger.e(tag, "too soon to login again,request ignored");
			return;
		}
		
		COOL_TIME = time + MIN_PERIOD;
		
		Context context = App.getContext();
		Intent loginIntent = new Intent(context, MainService.class)
				.setAction(MainService.ACTION_LOGIN);
		context.startService(loginIntent);
	}

}
