/*
 * Application subclass that stores itself in a static field during onCreate, so getInstance can
 * return it from anywhere after startup (and null before that). It also holds a car-status query
 * flag, reset to 0 at startup.
 */
package com.zaldevex.navigator.phone;

import android.app.Application;

public class TCLApplication extends Application
{
	private static TCLApplication instance;

	private int carstatusQuery;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		carstatusQuery=0;
	}

	public static Application getInstance()
	{
		return instance;
	}

	/**
	 * 退出程序
	 */
	public static void exit()
	{
		System.out.println(">>>>>>>>>>>>>> @Quit Sample-Phone app@ <<<<<<<<<<<<<<<<<<");
		// 正常退出
		System.exit(0);
	}
	
	/**
	 * 设置车辆查询状态
	 */
	public void setCarstatusQuery(int flag){
		carstatusQuery=flag;
	}
	public int getCarstatusQuery(){
		return carstatusQuery;
	}
}
