/*
 * Handles an encryption-verification error. It escalates to the session re-login strategy only
 * when the previous occurrence is 15 s or more in the past, and otherwise just logs.
 */
package com.ralsadex.navigator.connectionService.error.imp;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.error.ErrorSolution;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;

/**
 * 加解密错误的恢复策略
 **/
public class EncryptErrorSolution implements ErrorSolution {
	private static final String tag = "NumbSolution";
	
	//如果上一次触发时间到现在不超过此时间，则只写日志</br>
	//如果超过此时间，则重新登录
	private static final long MAX_CONNECTION_TIME = 15 * 1000l;
	
	//上一次触发本方法的时间
	private static long lastOccurTime = 0;

	@Override
	public void act(TspXmlObject errorResponse) {
		long occurTime = System.currentTimeMillis();
		if (notLongSinceLastOccur(occurTime)) {
			Logger.e(tag, "errorResponse:" + errorResponse);
			Logger.e(tag, "encript error,please check out sn number and rider_id");
		} else {
			//采用与session invalid相同的方式处理
			SessionInvalidSolution sis = new SessionInvalidSolution();
			// The delegate keeps its own 15 s throttle, so an escalation can still be dropped
			// there.
			sis.act(errorResponse);
		}
		// Updated on every call, including calls that only log. Errors arriving 10 s apart
		// therefore keep logging and never re-login, while a 20 s gap after the last one
		// escalates.
		lastOccurTime = occurTime;
	}

	private boolean notLongSinceLastOccur(long occurTime) {
		long dis = occurTime - lastOccurTime;
		return dis < MAX_CONNECTION_TIME;
	}
}
