// Stand-in for the map SDK's OverlayOptions (com.baidu.mapapi.map): base of what can be added to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
