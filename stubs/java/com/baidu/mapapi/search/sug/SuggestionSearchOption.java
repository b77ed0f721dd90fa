// Stand-in for the search SDK's SuggestionSearchOption (com.baidu.mapapi.search.sug): city and typed keyword.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    String city, keyword;

    public SuggestionSearchOption city(String c) { city = c; return this; }

    public SuggestionSearchOption keyword(String k) { keyword = k; return this; }
}
