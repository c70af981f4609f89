/*
 * Holds one GPS point and renders points as the XML used for upload content. Each point becomes
 * one gps element, and toXml wraps a list of them in a gpslist element.
 */
package com.ralsadex.navigator.connectionService.action.imp.location;

import java.util.List;

/**
 * 一个待上报的GPS点
 */
public class LocationReport {

    private static final String LIST_NODE = "gpslist";

    private double latitude;
    private double longitude;
    private int speed;      // km/h
    private long time;

    public LocationReport(double latitude, double longitude, int speed, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    /**
     * 单个点的xml: &lt;gps>&lt;lat>..&lt;/lat>&lt;lng>..&lt;/lng>&lt;speed>..&lt;/speed>&lt;time>..&lt;/time>&lt;/gps>
     */
    @Override
    public String toString() {
        // toXml concatenates exactly this output, so changing it changes the upload format.
        // Doubles print in Java's default form, e.g. 31.2 gives <lat>31.2</lat>.
        return "<gps><lat>" + latitude + "</lat><lng>" + longitude + "</lng><speed>" + speed
                + "</speed><time>" + time + "</time></gps>";
    }

    /**
     * 将若干点的xml包装成SCT的内容
     */
    public static String wrap(String points) {
        return "<" + LIST_NODE + ">" + points + "</" + LIST_NODE + ">";
    }

    public static String toXml(List<LocationReport> locations) {
        StringBuilder builder = new StringBuilder();
        for (LocationReport location : locations) {
            builder.append(location.toString());
        }
        // An empty list yields only the bare gpslist element with nothing inside.
        return wrap(builder.toString());
    }
}
