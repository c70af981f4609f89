package com.zaldevex.navigator.phone.obd;

/**
 * 接收报告的监听器
 * 
 */
public interface OnReportReceiveListener {

	/**
	 * 接收到报告
	 * 
	 * @param type 报告类型
	 */
	public void onReportReceive(int type);

}
