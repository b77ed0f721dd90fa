// Stand-in for the search SDK's SuggestionSearch (com.baidu.mapapi.search.sug): answers from the place
// names in /baidu/places.txt (city<TAB>name<TAB>latitude<TAB>longitude): those of the asked city
// containing the keyword.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private static List<String[]> places;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) {
        listener = l;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed) return false;
        String city = option.city == null ? "" : option.city;
        String key = option.keyword == null ? "" : option.keyword;
        final List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
        if (!key.isEmpty())
            for (String[] p : places())
                if ((p[0].contains(city) || city.contains(p[0])) && p[1].contains(key)) {
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.city = p[0];
                    info.key = p[1];
                    found.add(info);
                }
        handler.post(new Runnable() {
            public void run() {
                if (!destroyed && listener != null)
                    listener.onGetSuggestionResult(new SuggestionResult(found));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * The places are read once from the classpath and kept for the whole process, while the SDK
     * asks its online suggestion service on each request.
     */
    private static synchronized List<String[]> places() {
        if (places == null) {
            places = new ArrayList<String[]>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    SuggestionSearch.class.getResourceAsStream("/baidu/places.txt"), "UTF-8"))) {
                for (String line; (line = r.readLine()) != null; ) {
                    String[] p = line.split("\t");
                    if (p.length >= 2) places.add(p);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return places;
    }
}
