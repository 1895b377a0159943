// Stand-in for AMap navigation 1.x (com.amap.api.navi.model.NaviInfo): guidance info; the app only names
// the type.
package com.amap.api.navi.model;

public class NaviInfo {
}
