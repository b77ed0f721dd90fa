// Stand-in for the map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {
    // Decoding checks that the drawable exists (throws Resources.NotFoundException if not).
    public static BitmapDescriptor fromResource(int resId) {
        if (SDKInitializer.getContext() != null)
            BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resId);
        return new BitmapDescriptor(resId);
    }
}
