// Stand-in for the Baidu Map SDK's MKPoiInfo: only named as a type by the app (LBSUtil.BaiduPoiListener).
package com.baidu.mapapi;

public class MKPoiInfo {
}
