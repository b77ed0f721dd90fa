/*
 * Lists ride offers (SFCar) near the position passed in the "lat" and "lng" extras, paged into an
 * XListView, with a search popup that replaces them by start place, end place and start time.
 * PullRequest and SearchRequest share pageNum, row, hasNext and isLoading. onLoadMore chooses
 * between them by whether a search was made, and each response appends rows and advances the page
 * on the main thread. LoadingBox covers the list until the first page arrives.
 */
package com.miririx.ride.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.adpter.MySFCarAdapter;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.bean.SFCar;
import com.miririx.ride.utils.LoadingBox;
import com.miririx.ride.widget.SFCarSearchPopupWindow;

import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;

/**
 * 附近顺风车司机
 */
public class AroundDriverActivity extends BaseActivity implements XListView.IXListViewListener,
        SFCarSearchPopupWindow.ISearchListener {

    @ViewInject(R.id.txt_header)
    private TextView mHeader;
    @ViewInject(R.id.layout_main)
    private LinearLayout mLayoutMain;//主视图
    @ViewInject(R.id.pageerrLayout)
    private LinearLayout mLayoutLoading;//页面加载视图
    private LoadingBox loadingBox;
    @ViewInject(R.id.txt_search)
    private TextView mSearch;
    @ViewInject(R.id.listView)
    private XListView mListView;

    private MySFCarAdapter adapter;//适配器
    private List<SFCar> list;

    private SFCarSearchPopupWindow popup;
    private String startSearch, endSearch, startTimeSearch;//搜索条件

    /**
     * Set only from a response: true while row is below the server's totalRow.
     */
    private boolean hasNext = false;//判断是否可以上拉加载
    private int pageNum = 1;//当前第几页
    private int pageSize = 20;//页面容量
    /**
     * Rows appended since the last reset; compared with totalRow after each page.
     */
    private int row = 0;//已获取数量
    /**
     * Stops onLoadMore from starting a second request while one is pending.
     */
    private boolean isLoading;//加载中
    /**
     * Kept so that search() can cancel it before starting the search.
     */
    private AsyncTask<Void, Void, ResponseBean<SFCar>> request;//进行中的请求

    /**
     * The query position for PullRequest; a missing extra gives 0.
     */
    private double lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arounddriverlist);

        ViewUtils.inject(this);
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);

        initView();
    }

    private void initView() {
        mHeader.setText("附近顺风车");
        loadingBox = new LoadingBox(this, mLayoutMain, mLayoutLoading);
        loadingBox.start();
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        list = new LinkedList<SFCar>();
        adapter = new MySFCarAdapter(this, R.layout.item_mysfcar, list);
        mListView.setAdapter(adapter);
        mListView.setXListViewListener(this);

        // The first page is fetched at once with pageNum 1, before any search.
        request = new PullRequest().execute();

        popup = new SFCarSearchPopupWindow(this);
        popup.setListener(this);
    }

    @OnClick(R.id.btn_back)
    public void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.txt_search)
    public void onSearchClick(View v) {
        popup.showAtLocation(mSearch, Gravity.CENTER, 0, 0);
    }

    @Override
    public void search(String startPlace, String endPlace, String startTime) {
        startSearch = startPlace;
        endSearch = endPlace;
        startTimeSearch = startTime;

        // Resets paging and clears the list so search results replace the current rows. A request
        // still running is cancelled, so its rows don't join them.
        if (request != null) {
            request.cancel(false);
        }
        hasNext = false;
        pageNum = 1;
        pageSize = 20;
        row = 0;
        list.clear();
        // Covering the list again makes the first search page follow the first-page rules in
        // onPostExecute.
        loadingBox.start();

        request = new SearchRequest().execute();
    }

    @OnItemClick(R.id.listView)
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The list reports positions one past the index in list, so position 1 opens list.get(0).
        SFCar info = list.get(position - 1);
        Intent intent = new Intent(this, SFCarDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            // No next page means the last response reached totalRow, so only the all-loaded text
            // is shown.
            if (!hasNext) {
                mListView.stopLoadMore();
                mListView.setOverInfo("已经全部加载");
            } else if (startSearch != null) {
                // After a search, the next page is the search's.
                request = new SearchRequest().execute();
            } else {
                request = new PullRequest().execute();
            }
        }
    }

    private class PullRequest extends AsyncTask<Void, Void, ResponseBean<SFCar>> {

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected ResponseBean<SFCar> doInBackground(Void... params) {
            // This is 0 when nobody is logged in.
            int userId = RideAppContext.getInstance(AroundDriverActivity.this).getUserId();
            // A blocking network call run on the background thread, with pageNum and pageSize as
            // they are when the task runs.
            String json = ServerAPI.getInstance().aroundDriverList(userId, lat, lng, pageNum, pageSize);

            // Null when the reply isn't valid JSON; onPostExecute then takes the failure branch.
            ResponseBean<SFCar> bean = null;
            try {
                bean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<SFCar> bean) {
            // The footer is stopped on every outcome, before the response is checked.
            mListView.stopLoadMore();
            isLoading = false;
            if (bean != null && !bean.isNetProblem()) {
                List<SFCar> tmp = bean.getListData(SFCar.class, "list");
                // This reads as (tmp != null && (tmp not empty || hasNext)) || loading view
                // hidden. An empty first page, with the loading view still shown, gives the
                // no-data state; once the list is visible, every page is appended.
                if (tmp != null && (!tmp.isEmpty() || hasNext) || !loadingBox.isVisible()) {
                    row += tmp.size();
                    int totalRow = bean.optInt("totalRow", 0);
                    // Example with totalRow 20 and pageSize 20: after page 1 row is 20, hasNext is
                    // false and the all-loaded text is shown, so onLoadMore fetches nothing more.
                    hasNext = row < totalRow;
                    if (loadingBox.isVisible()) {
                        loadingBox.over();
                    }
                    // Advanced only after a successful page, so a failed page is asked for again.
                    pageNum++;//下一页
                    if (!hasNext) {
                        mListView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tmp);
                    adapter.notifyDataSetChanged();
                } else {
                    loadingBox.notData("暂无数据");
                }
            } else {
                // Only a first-page failure is shown; later failures keep hasNext, so the next
                // scroll retries.
                if (loadingBox.isVisible()) {
                    loadingBox.failure("网络好像连不上了");
                }
            }
        }
    }

    /**
     * 执行搜索请求
     */
    private class SearchRequest extends AsyncTask<Void, Void, ResponseBean<SFCar>> {

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected ResponseBean<SFCar> doInBackground(Void... params) {
            // The three search criteria and the page are sent.
            String json = ServerAPI.getInstance().sfcarSearch(startSearch, endSearch, startTimeSearch, pageNum, pageSize);

            ResponseBean<SFCar> bean = null;
            try {
                bean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<SFCar> bean) {
            mListView.stopLoadMore();
            // Handled as in PullRequest, so search pages continue from the paging reset in
            // search().
            isLoading = false;
            if (bean != null && !bean.isNetProblem()) {
                List<SFCar> tmp = bean.getListData(SFCar.class, "list");
                // An empty first search page finds the loading view shown by search() and gives
                // the no-data state.
                if (tmp != null && (!tmp.isEmpty() || hasNext) || !loadingBox.isVisible()) {
                    row += tmp.size();
                    int totalRow = bean.optInt("totalRow", 0);
                    hasNext = row < totalRow;
                    if (loadingBox.isVisible()) {
                        loadingBox.over();
                    }
                    pageNum++;//下一页
                    if (!hasNext) {
                        mListView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tmp);
                    adapter.notifyDataSetChanged();
                } else {
                    loadingBox.notData("暂无数据");
                }
            } else {
                if (loadingBox.isVisible()) {
                    loadingBox.failure("网络好像连不上了");
                }
            }
        }
    }
}
