// Stand-in for the Baidu map SDK's MKBusLineResult (a type the app only names).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
