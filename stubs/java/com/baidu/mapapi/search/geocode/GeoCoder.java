// Stand-in for the search SDK's GeoCoder (com.baidu.mapapi.search.geocode); the app never sends a request.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    public void destroy() {
        listener = null;
    }
}
