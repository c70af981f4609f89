/*
 * Passes debug and error messages with their tag straight through to the library Logger.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

import com.ralsadex.navigator.androidlib.tools.Logger;

public class LogUtils
{
    public static void d(String tag, String msg)
    {
        Logger.d(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        Logger.e(tag, msg);
    }
}
