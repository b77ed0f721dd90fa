// Stand-in for the map SDK's BitmapDescriptor (com.baidu.mapapi.map): a marker image, by drawable id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() { return resourceId; }
}
