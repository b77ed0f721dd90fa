// Stand-in for the map SDK's BaiduMap (com.baidu.mapapi.map): keeps what it is given so it can be read back.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private int mapType = MAP_TYPE_NORMAL;
    private float zoom;
    private LatLng center;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    BaiduMap() {}

    public void setMapType(int type) { mapType = type; }

    /**
     * Zoom and centre are applied at once; the SDK instead animates the map towards the new
     * status.
     */
    public void animateMapStatus(MapStatusUpdate u) {
        if (u.zoom != null) zoom = u.zoom;
        if (u.center != null) center = u.center;
    }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setMyLocationData(MyLocationData data) { myLocationData = data; }

    public void clear() { overlays.clear(); }

    /**
     * This stub returns nothing, while the SDK's addOverlay returns the Overlay it created.
     */
    public void addOverlay(OverlayOptions options) { overlays.add(options); }

    public int getMapType() { return mapType; }

    public float getZoom() { return zoom; }

    public LatLng getCenter() { return center; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public MyLocationData getMyLocationData() { return myLocationData; }

    public List<OverlayOptions> getOverlays() { return overlays; }
}
