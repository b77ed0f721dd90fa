/*
 * Wraps the ride backend's HTTP endpoints behind a lazily created singleton that shares one xUtils
 * HttpUtils client across all requests. Every endpoint method except getURL builds a path with
 * getUrl, collects form fields through NameValuePairHelper, and hands both to sendPost. sendPost
 * blocks until a reply or failure arrives and returns the raw JSON text. Failures become a fixed
 * JSON error string, so callers parse one reply shape whether or not the request got through.
 * Because the calls are synchronous they must run off the main thread, as HomeFragment does from
 * AsyncTask.doInBackground.
 */
package com.miririx.ride.api;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The constructor is private, so getInstance is the only way to obtain it, and every caller shares
 * the one configured client.
 */
public class ServerAPI {

    // The backend address; the system property ride.api.url points it at another server.
    public static final String BASE_API_URL = System.getProperty("ride.api.url", "http://203.0.113.10/");

    /**
     * Created once in the constructor and reused by sendGet and sendPost for every request.
     */
    private HttpUtils httpUtils;

    /**
     * volatile lets threads that pass getInstance's first, unlocked null check see a fully
     * constructed ServerAPI.
     */
    private static volatile ServerAPI instance;

    private static Object lock = new Object();

    private ServerAPI() {
        httpUtils = new HttpUtils();
        // Socket read timeout of 30000 ms: after 30 seconds without data the read fails and the
        // send methods fall back to their error JSON; the client's retry count is then set to 3.
        httpUtils.configSoTimeout(30000);
        httpUtils.configRequestRetryCount(3);
    }

    /**
     * Double-checked locking: the outer check skips synchronization once the instance exists, and
     * the inner check stops two threads that both saw null from each building a client.
     */
    public static ServerAPI getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ServerAPI();
                }
            }
        }
        return instance;
    }

    /**
     * Plain concatenation, so paths are written without a leading slash to follow the default
     * base, which ends in '/'; getUrl("user/login") yields the base followed by user/login.
     */
    private String getUrl(String url) {
        return BASE_API_URL + url;
    }

    /**
     * Puts the parameters in the query string and leaves the RequestParams body empty; errors are
     * handled exactly as in sendPost.
     */
    private String sendGet(String url, List<NameValuePair> paramsList) {
        RequestParams params = new RequestParams();
        url += "?" + NameValuePairHelper.join(paramsList);
        String resp = null;
        try {
            Log.d("test:", "url=" + url);
            // sendSync blocks this thread until the response arrives or the timeout and retries
            // are used up.
            ResponseStream response = httpUtils.sendSync(HttpRequest.HttpMethod.GET, url, params);
            resp = response.readString();
            Log.d("test", "response====:" + resp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("test error:", String.valueOf(e.getMessage()));
            // Any exception, a timeout included, becomes a reply with code -1001 and null data, so
            // the caller still gets text in the server's reply shape instead of an exception.
            resp = "{\"code\":-1001,\"data\":null,\"msg\":\"网络不稳定哦\"}";
        }
        return resp;
    }

    /**
     * Sends the parameters as form body fields; every endpoint method below goes through here.
     */
    private String sendPost(String url, List<NameValuePair> paramsList) {
        RequestParams params = new RequestParams();
        params.addBodyParameter(paramsList);
        String resp = null;
        try {
            Log.d("test:", "url=" + url);
            // Blocking call; HomeFragment reaches it only from AsyncTask.doInBackground.
            ResponseStream response = httpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params);
            resp = response.readString();
            Log.d("test", "response====:" + resp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("test error:", String.valueOf(e.getMessage()));
            resp = "{\"code\":-1001,\"data\":null,\"msg\":\"网络不稳定哦\"}";
        }
        return resp;
    }


    /**
     * 首页广告
     */
    public String adList() {
        String url = getUrl("adversiment/index");
        List<NameValuePair> params = NameValuePairHelper.create().toList();
        return sendPost(url, params);
    }

    /**
     * 取验证码
     */
    public String getCode() {
        String url = getUrl("user/getCaptcha");
        // _time is the current epoch time in milliseconds, so the body differs on every call.
        List<NameValuePair> params = NameValuePairHelper.create().add("_time", new Date().getTime()).toList();
        return sendPost(url, params);
    }

    /**
     * 注册接口
     *
     * @param captcha
     * @param captchaId
     * @param userName
     * @param name
     */
    public String register(String captcha, String captchaId, String userName, String name) {
        // Sends the same four fields as login; the two requests differ only in path, user/register
        // versus user/login.
        String url = getUrl("user/register");
        List<NameValuePair> params = NameValuePairHelper.create().add("captcha", captcha).add("captchaId", captchaId)
                .add("userName", userName).add("name", name).toList();
        return sendPost(url, params);
    }


    /**
     * 登陆接口
     *
     * @param captcha
     * @param captchaId
     * @param userName
     * @param name
     */
    public String login(String captcha, String captchaId, String userName, String name) {
        String url = getUrl("user/login");
        List<NameValuePair> params = NameValuePairHelper.create().add("captcha", captcha).add("captchaId", captchaId)
                .add("userName", userName).add("name", name).toList();
        return sendPost(url, params);
    }


    /**
     * 意见反馈
     *
     * @param userId
     * @param content
     */
    public String feedback(int userId, String content) {
        String url = getUrl("feedback/add");
        // The user id travels under the underscore-prefixed key _userId, as in every method below
        // that takes a user.
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).add("content", content).toList();
        return sendPost(url, params);
    }

    /**
     * 版本
     */
    public String checkVersion() {
        String url = getUrl("version/getVersion");
        List<NameValuePair> params = NameValuePairHelper.create().add("platform", "android").toList();
        return sendPost(url, params);
    }


    /**
     * Posts a passenger entry whose wire keys differ from the parameter names: mobile is sent as
     * tel, start and end as froms and tos, info as mark; flatitude/flongitude go with froms and
     * tlatitude/tlongitude with tos.
     */
    public String addDBCar(int userId, String name, String mobile, int num, String startTime, String start, double flatitude,
                           double flongitude, String end, double tlatitude, double tlongitude, String info) {
        String url = getUrl("passenger/add");
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).add("name", name).add("tel", mobile)
                .add("num", num).add("startTime", startTime).add("froms", start).add("flatitude", flatitude)
                .add("flongitude", flongitude).add("tos", end).add("tlatitude", tlatitude).add("tlongitude", tlongitude)
                .add("mark", info).toList();
        return sendPost(url, params);

    }

    /**
     * Driver counterpart posting to driver/add: carNumber is sent as carNum, passengers as seat,
     * carColor as color, info as mark, and paths as given, with no coordinates.
     */
    public String addSFCar(int userId, String name, String mobile, String startTime, String carDesc, String carNumber, int passengers, String carColor, String info, String paths) {
        String url = getUrl("driver/add");
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).add("name", name).add("tel", mobile).add("startTime", startTime)
                .add("carDesc", carDesc).add("carNum", carNumber).add("seat", passengers).add("color", carColor).add("mark", info)
                .add("paths", paths).toList();
        return sendPost(url, params);

    }

    /**
     * Page number and size are forwarded unchanged as pageNum and pageSize; myDBCarList does the
     * same against passenger/mine.
     */
    public String mySFCarList(int userId, int pageNo, int count) {
        String url = getUrl("driver/mine");
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).add("pageNum", pageNo).add("pageSize", count).toList();
        return sendPost(url, params);
    }

    public String myDBCarList(int userId, int pageNo, int count) {
        String url = getUrl("passenger/mine");
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).add("pageNum", pageNo).add("pageSize", count).toList();
        return sendPost(url, params);
    }

    public String messageList(int pageNo, int count) {
        String url = getUrl("news/index");
        List<NameValuePair> params = NameValuePairHelper.create().add("pageNum", pageNo).add("pageSize", count).toList();
        return sendPost(url, params);
    }

    /**
     * Shares the driver/nearList path with aroundSFCarList; this method sends one
     * latitude/longitude point, while aroundSFCarList sends flatitude/flongitude and
     * tlatitude/tlongitude pairs.
     */
    public String aroundDriverList(int userId, double latitude, double longitude, int pageNo, int count) {
        String url = getUrl("driver/nearList");
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).add("latitude", latitude)
                .add("longitude", longitude).add("pageNum", pageNo).add("pageSize", count).toList();
        return sendPost(url, params);
    }

    public String aroundSFCarList(int userId, double flat, double flng, double tlat, double tlng, int pageNo, int count) {
        String url = getUrl("driver/nearList");
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).add("flatitude", flat).add("flongitude", flng)
                .add("tlatitude", tlat).add("tlongitude", tlng)
                .add("pageNum", pageNo).add("pageSize", count).toList();
        return sendPost(url, params);
    }


    /**
     * Search filters are plain strings and no user id is sent; dbcarSearch sends the same keys to
     * passenger/search.
     */
    public String sfcarSearch(String fromSearch, String tosSearch, String startTimeSearch, int pageNo, int count) {
        String url = getUrl("driver/search");
        List<NameValuePair> params = NameValuePairHelper.create().add("froms", fromSearch).add("tos", tosSearch).add("startTime", startTimeSearch)
                .add("pageNum", pageNo).add("pageSize", count).toList();
        return sendPost(url, params);
    }

    public String aroundPassengerList(int userId, double latitude, double longitude, int pageNo, int count) {
        String url = getUrl("passenger/nearList");
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).add("latitude", latitude)
                .add("longitude", longitude).add("pageNum", pageNo).add("pageSize", count).toList();
        return sendPost(url, params);
    }

    public String aroundDBCarList(int userId, double flat, double flng, double tlat, double tlng, int pageNo, int count) {
        String url = getUrl("passenger/nearList");
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).add("flatitude", flat).add("flongitude", flng)
                .add("tlatitude", tlat).add("tlongitude", tlng).add("pageNum", pageNo).add("pageSize", count).toList();
        return sendPost(url, params);
    }

    public String dbcarSearch(String fromSearch, String tosSearch, String startTimeSearch, int pageNo, int count) {
        String url = getUrl("passenger/search");
        List<NameValuePair> params = NameValuePairHelper.create().add("froms", fromSearch).add("tos", tosSearch).add("startTime", startTimeSearch)
                .add("pageNum", pageNo).add("pageSize", count).toList();
        return sendPost(url, params);
    }

    public String sfcarDetail(int id) {
        String url = getUrl("driver/detail");
        List<NameValuePair> params = NameValuePairHelper.create().add("driverId", id).toList();
        return sendPost(url, params);
    }

    /**
     * HomeFragment calls this with each location fix and reads the reply's drivers and passengers
     * arrays to place map markers.
     */
    public String index(double latitude, double longitude) {
        String url = getUrl("index/index");
        List<NameValuePair> params = NameValuePairHelper.create().add("latitude", latitude).add("longitude", longitude).toList();
        return sendPost(url, params);
    }

    /**
     * Takes longitude before latitude, but fields are matched by key, so the body is unaffected;
     * the reply, -1001 fallback included, is discarded.
     */
    public void addLocation(int userId, String address, double longitude, double latitude) {
        String url = getUrl("user/uploadPosition");
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).add("latitude", latitude).add("longitude", longitude)
                .add("address", address).toList();
        sendPost(url, params);
    }

    public String publishCount(int userId) {
        String url = getUrl("user/publishCount");
        List<NameValuePair> params = NameValuePairHelper.create().add("_userId", userId).toList();
        return sendPost(url, params);
    }

    /**
     * Builds an absolute link from a server-relative ad path by the same concatenation as getUrl,
     * without sending any request.
     */
    public String getURL(String adLink) {
        return BASE_API_URL + adLink;
    }
}
