// Stand-in for the search SDK's SearchResult (com.baidu.mapapi.search.core): base of the search results.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public ERRORNO error;
}
