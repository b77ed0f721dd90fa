// Stand-in for the map SDK's MyLocationData (com.baidu.mapapi.map): the "my location" point shown on the map.
package com.baidu.mapapi.map;

/**
 * Unlike the map SDK's class, this stub holds no speed or satellite count.
 */
public class MyLocationData {
    public final double latitude, longitude;
    public final float accuracy, direction;

    MyLocationData(Builder b) {
        latitude = b.latitude;
        longitude = b.longitude;
        accuracy = b.accuracy;
        direction = b.direction;
    }

    public static class Builder {
        private double latitude, longitude;
        private float accuracy, direction;

        public Builder accuracy(float a) { accuracy = a; return this; }

        public Builder direction(float d) { direction = d; return this; }

        public Builder latitude(double lat) { latitude = lat; return this; }

        public Builder longitude(double lng) { longitude = lng; return this; }

        public MyLocationData build() { return new MyLocationData(this); }
    }
}
