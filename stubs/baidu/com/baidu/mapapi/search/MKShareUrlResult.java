// Stand-in for the Baidu map SDK's MKShareUrlResult (a type the app only names).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
