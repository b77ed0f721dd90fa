// Stand-in for the location SDK's LocationClientOption (com.baidu.location); only the scan span is used.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setOpenGps(boolean open) {}

    public void setCoorType(String type) {}

    public void setScanSpan(int ms) { scanSpan = ms; }

    public void setAddrType(String type) {}
}
