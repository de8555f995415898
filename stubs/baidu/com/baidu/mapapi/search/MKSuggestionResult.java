// Stand-in for the Baidu map SDK's MKSuggestionResult (a type the app only names).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
