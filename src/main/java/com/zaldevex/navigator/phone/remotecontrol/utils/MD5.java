/*
 * Computes MD5 strings by encoding text with a named charset and handing the bytes and a key to
 * the library MD5Util.
 */
package com.zaldevex.navigator.phone.remotecontrol.utils;

import java.io.UnsupportedEncodingException;

import com.ralsadex.navigator.androidlib.tools.MD5Util;

public class MD5
{
    /**
     * 32 位 MD5 (小写十六进制)
     */
    public static String convert32(String data)
    {
        return hash(data, "", HttpGetUtil.UTF_8);
    }

    /**
     * 签名: data 与 key 的 MD5
     */
    public static String hash(String data, String key, String charset)
    {
        try
        {
            // A null data throws NullPointerException here; an unknown charset name surfaces as
            // IllegalArgumentException.
            return MD5Util.hash(data.getBytes(charset), key);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
