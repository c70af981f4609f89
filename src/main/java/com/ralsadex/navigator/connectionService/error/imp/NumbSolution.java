/*
 * Fallback strategy for unhandled error codes: it only writes the response to the error log and
 * takes no recovery step.
 */
package com.ralsadex.navigator.connectionService.error.imp;

import com.ralsadex.navigator.androidlib.tools.Logger;
import com.ralsadex.navigator.connectionService.error.ErrorSolution;
import com.ralsadex.navigator.connectionService.xml.bean.TspXmlObject;

/**
 * 排除所有错误的恢复策略，属于容错处理方案，目前只是写日志
 **/
public class NumbSolution implements ErrorSolution {

	private static final String tag = "NumbSolution";

	@Override
	public void act(TspXmlObject errorResponse) {
		Logger.e(tag, "errorResponse:" + errorResponse);
	}

}
