/*
 * Lists ride-along requests (DBCar) near the route of the SFCar passed in the "info" extra, paged
 * into an XListView, and lets a search by start place, end place and start time replace them.
 * PullRequest and SearchRequest are AsyncTasks that share the paging fields. Each fetches page
 * pageNum off the main thread, then on the main thread appends rows, advances pageNum and
 * recomputes hasNext from totalRow. onLoadMore picks one of them by whether a search has been
 * made. LoadingBox covers the list until the first page arrives and then shows the empty or
 * network-error state.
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
import com.miririx.ride.adpter.MyDBCarAdapter;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.bean.DBCar;
import com.miririx.ride.bean.SFCar;
import com.miririx.ride.utils.LoadingBox;
import com.miririx.ride.widget.DBCarSearchPopupWindow;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;

/**
 * 附近搭便车列表
 */
public class AroundDBCarListActivity extends BaseActivity implements XListView.IXListViewListener,
        DBCarSearchPopupWindow.ISearchListener {

    @ViewInject(R.id.txt_header)
    private TextView mHeader;
    @ViewInject(R.id.layout_main)
    private LinearLayout mLayoutMain;//主视图
    @ViewInject(R.id.pageerrLayout)
    private LinearLayout mLayoutLoading;//页面加载视图
    private LoadingBox loadingBox;
    @ViewInject(R.id.txt_start_time)
    private TextView mStartTime;
    @ViewInject(R.id.txt_start_place)
    private TextView mStart;
    @ViewInject(R.id.txt_end_place)
    private TextView mEnd;
    @ViewInject(R.id.txt_search)
    private TextView mSearch;
    @ViewInject(R.id.listView)
    private XListView mListView;

    private MyDBCarAdapter adapter;//适配器
    private List<DBCar> list;

    private DBCarSearchPopupWindow popup;
    private String startSearch, endSearch, startTimeSearch;//搜索条件

    /**
     * Set only from a response: true while row is still below the server's totalRow.
     */
    private boolean hasNext = false;//判断是否可以上拉加载
    private int pageNum = 1;//当前第几页
    private int pageSize = 20;//页面容量
    /**
     * Running count of rows appended since the last reset; it is compared with totalRow to decide
     * hasNext.
     */
    private int row = 0;//已获取数量
    /**
     * Set in onPreExecute and cleared in onPostExecute of either request, so onLoadMore ignores
     * scrolls while a page is pending.
     */
    private boolean isLoading;//加载中
    /**
     * Kept so that search() can cancel it; every new page request overwrites it.
     */
    private AsyncTask<Void, Void, ResponseBean<DBCar>> request;//进行中的请求

    /**
     * Its start and end coordinates form PullRequest's query, and the header row opens it in
     * SFCarDetailActivity.
     */
    private SFCar sfCar;//传递而来的顺风车信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arounddbcarlist);

        ViewUtils.inject(this);
        Serializable tmp = getIntent().getSerializableExtra("info");
        // A missing extra falls back to an empty SFCar instead of failing.
        sfCar = tmp == null ? new SFCar() : (SFCar) tmp;

        initView();
    }

    private void initView() {
        mHeader.setText("附近搭便车");

        //SFCar信息
        mStartTime.setText(sfCar.getStartTime());
        mStart.setText(sfCar.getFroms());
        mEnd.setText(sfCar.getTos());

        loadingBox = new LoadingBox(this, mLayoutMain, mLayoutLoading);
        loadingBox.start();
        // Only pull-up paging is used, which is why onRefresh is empty.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        list = new LinkedList<DBCar>();
        adapter = new MyDBCarAdapter(this, R.layout.item_mydbcar, list);
        mListView.setAdapter(adapter);
        mListView.setXListViewListener(this);

        // The first page is fetched at once, with pageNum 1 and no search criteria.
        request = new PullRequest().execute();

        popup = new DBCarSearchPopupWindow(this);
        popup.setListener(this);
    }

    @OnClick(R.id.btn_back)
    public void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.layout_sfcar)
    public void onSFCarClick(View v) {
        Intent intent = new Intent(this, SFCarDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", sfCar);
        intent.putExtras(bundle);
        startActivity(intent);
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
        // The loading view covers the list again, so onPostExecute treats the first search page as
        // a first page: an empty result shows the no-data state.
        loadingBox.start();

        request = new SearchRequest().execute();
    }

    @OnItemClick(R.id.listView)
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The list reports positions one past the index in list, so position 1 opens list.get(0).
        DBCar myDBCar = list.get(position - 1);
        Intent intent = new Intent(this, DBCarDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", myDBCar);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            // A false hasNext here means the last response reached totalRow, so no request is
            // made.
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

    private class PullRequest extends AsyncTask<Void, Void, ResponseBean<DBCar>> {

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected ResponseBean<DBCar> doInBackground(Void... params) {
            // This is 0 when nobody is logged in, as RideAppContext.getUserId returns.
            int userId = RideAppContext.getInstance(AroundDBCarListActivity.this).getUserId();
            double flat = sfCar.getFlatitude();
            double flng = sfCar.getFlongitude();
            double tlat = sfCar.getTlatitude();
            double tlng = sfCar.getTlongitude();
            // A blocking call on the background thread; pageNum and pageSize are read when the
            // task runs, not when it was created.
            String json = ServerAPI.getInstance().aroundDBCarList(userId, flat, flng, tlat, tlng, pageNum, pageSize);

            // Stays null when the reply can't be parsed as JSON, and onPostExecute handles that
            // like a network failure.
            ResponseBean<DBCar> bean = null;
            try {
                bean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<DBCar> bean) {
            // The footer is stopped first on every outcome, so the list never stays in its loading
            // state.
            mListView.stopLoadMore();
            isLoading = false;
            if (bean != null && !bean.isNetProblem()) {
                List<DBCar> tmp = bean.getListData(DBCar.class, "list");
                // This reads as (tmp != null && (tmp not empty || hasNext)) || loading view
                // hidden. The loading view is visible only until the first page is shown, so an
                // empty first page goes to the no-data state, while any later page, even an empty
                // one, takes the append path.
                if (tmp != null && (!tmp.isEmpty() || hasNext) || !loadingBox.isVisible()) {
                    row += tmp.size();
                    int totalRow = bean.optInt("totalRow", 0);
                    // Example with totalRow 45 and pageSize 20: after page 1 row is 20 and hasNext
                    // is true; after page 2 row is 40, still true; after page 3 row is 45 and
                    // hasNext turns false. A missing totalRow counts as 0, which ends paging after
                    // the first page.
                    hasNext = row < totalRow;
                    if (loadingBox.isVisible()) {
                        loadingBox.over();
                    }
                    // Advanced only on success, so a failed page is requested again on the next
                    // load-more.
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
                // Errors are shown only over the first page. A failed later page just stops the
                // footer, and because hasNext is unchanged, the next scroll retries the same page.
                if (loadingBox.isVisible()) {
                    loadingBox.failure("网络好像连不上了");
                }
            }
        }
    }

    /**
     * 执行搜索请求
     */
    private class SearchRequest extends AsyncTask<Void, Void, ResponseBean<DBCar>> {

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected ResponseBean<DBCar> doInBackground(Void... params) {
            // The three criteria and the page are sent, with no user id.
            String json = ServerAPI.getInstance().dbcarSearch(startSearch, endSearch, startTimeSearch, pageNum, pageSize);

            ResponseBean<DBCar> bean = null;
            try {
                bean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<DBCar> bean) {
            // Same handling as PullRequest.onPostExecute on the same paging fields, so the
            // search's pages continue from the reset done in search().
            mListView.stopLoadMore();
            isLoading = false;
            if (bean != null && !bean.isNetProblem()) {
                List<DBCar> tmp = bean.getListData(DBCar.class, "list");
                // After search() the loading view is visible again, so an empty first search page
                // shows "暂无数据" rather than an empty list.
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
