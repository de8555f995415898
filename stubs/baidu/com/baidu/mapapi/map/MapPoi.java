// Stand-in for the Baidu map SDK's MapPoi (a type the app only names).
package com.baidu.mapapi.map;

public class MapPoi {
}
