// Stand-in for the map SDK's PolylineOptions (com.baidu.mapapi.map): a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int width, color;

    /**
     * Null or one-point lists are kept here; the SDK's points() throws IllegalArgumentException
     * for them.
     */
    public PolylineOptions points(List<LatLng> p) { points = p; return this; }

    public PolylineOptions width(int w) { width = w; return this; }

    public PolylineOptions color(int c) { color = c; return this; }

    public List<LatLng> getPoints() { return points; }

    public int getWidth() { return width; }

    public int getColor() { return color; }
}
