/*
 * Shows a paged list of nearby passenger ride requests around a location passed in the launching
 * intent, and lets a search popup replace that list with search results. onCreate reads the
 * coordinates, and initView starts the first PullRequest. Later pages come through onLoadMore,
 * which picks SearchRequest once a search has stored a start place and PullRequest otherwise. Both
 * tasks share the paging state pageNum, row and hasNext with the activity, and the isLoading flag
 * keeps a second page request from starting while one is in flight. The LoadingBox covers the list
 * until the first page is handled, then gives way to the list, an empty notice or a network error.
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
import com.miririx.ride.utils.LoadingBox;
import com.miririx.ride.widget.DBCarSearchPopupWindow;
import com.miririx.ride.widget.DBCarSearchPopupWindow.ISearchListener;

import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONException;

/**
 * 附近的乘客
 */
public class AroundPassengerListActivity extends BaseActivity implements IXListViewListener, ISearchListener {

    @ViewInject(R.id.txt_header)
    private TextView mHeader;
    @ViewInject(R.id.txt_search)
    private TextView mSearch;
    @ViewInject(R.id.listView)
    private XListView mListView;
    @ViewInject(R.id.pageerrLayout)
    private LinearLayout mLayoutLoading;
    @ViewInject(R.id.layout_main)
    private LinearLayout mLayoutMain;

    /**
     * Calls back into search() when the user submits terms; the three strings below keep the
     * latest terms so later pages of the same search reuse them.
     */
    private DBCarSearchPopupWindow popup;
    private String startSearch;
    private String endSearch;
    private String startTimeSearch;

    /** 列表 数据 **/
    private MyDBCarAdapter adapter;
    /**
     * Backing list shared with the adapter: tasks append each accepted page and search() clears
     * it, so the adapter has to be notified after every change.
     */
    private List<DBCar> list;
    /** 当前页码 **/
    private int pageNum;
    /** 每页数据个数 **/
    private int pageSize;
    /** 是否还有下一页 **/
    private boolean hasNext = false;
    /** 是否正在加载数据 **/
    private boolean isLoading;
    /** 进行中的请求 **/
    private AsyncTask<Void, Void, ResponseBean<DBCar>> request;
    /** 用于分页 **/
    private int row = 0;
    
    /**
     * Centre of the nearby query, read from the intent extras "lat" and "lng"; both default to 0
     * when the launcher leaves them out.
     */
    private double lat;
    private double lng;
    
    //loading控件
    private LoadingBox loadingBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aroundpassengerlist);
        ViewUtils.inject(this);
        
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        
        initView();
    }

    private void initView() {
        mHeader.setText("附近搭便车");

        // Paging starts at page 1 with 20 rows per page, and a task increments pageNum only after
        // it has accepted a page.
        pageNum = 1;
        pageSize = 20;

        loadingBox = new LoadingBox(this, mLayoutMain, mLayoutLoading);
        // The loading box is shown before the first request, so the tasks later use its visibility
        // to tell a first page from a later one.
        loadingBox.start();

        // Pull-down refresh is off and pull-up loading is on, so paging is driven only through
        // onLoadMore.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        list = new LinkedList<DBCar>();
        adapter = new MyDBCarAdapter(this, R.layout.item_mydbcar, list);
        mListView.setAdapter(adapter);
        mListView.setXListViewListener(this);
        // The first page is always the nearby list; the running task is kept in request so
        // search() can cancel it.
        request = new PullRequest().execute();
        
        popup = new DBCarSearchPopupWindow(this);
        popup.setListener(this);
    }

    @OnClick(R.id.img_back)
    public void onBackClick(View v) {
        this.finish();
    }

    @OnClick(R.id.txt_search)
    public void onSearchClick(View v) {
        popup.showAtLocation(mSearch, Gravity.CENTER, 0, 0);
    }

    @Override
    public void search(String startPlace, String endPlace, String startTime) {
        this.startSearch = startPlace;
        this.endSearch = endPlace;
        this.startTimeSearch = startTime;
        
        // A new search restarts paging: counters go back to page 1 and old rows are dropped before
        // the loading box covers the list. A request still running is cancelled, so its rows don't
        // join the search results.
        if (request != null) {
            // cancel(false) does not interrupt the network call already under way; AsyncTask then
            // skips onPostExecute for that task.
            request.cancel(false);
        }
        hasNext = false;
        pageNum = 1;
        pageSize = 20;
        // row counts every row received so far and is compared with the server's totalRow to
        // decide hasNext, so it has to start from zero with the new list.
        row = 0;
        list.clear();
        
        loadingBox.start();
        request = new SearchRequest().execute();
    }

    @OnItemClick(R.id.listView)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转至乘客的详情
        DBCar myDBCar = list.get(position-1);
        // The tapped row is looked up at position minus one, so list view position 1 opens list
        // element 0; the DBCar travels to the detail screen as the serializable extra "info".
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
        // While a request is in flight the call is ignored, and that request's onPostExecute stops
        // the footer's loading state.
        if (!isLoading) {
            // With no further page, the footer is stopped at once and shows the all-loaded text.
            if (!hasNext) {
                mListView.stopLoadMore();
                mListView.setOverInfo("已经全部加载");
            } else if (startSearch != null) {
                // After a search, the next page is the search's.
                request = new SearchRequest().execute();
            } else {
                // Without a stored start place, the next page of the nearby list is fetched.
                request = new PullRequest().execute();
            }
        }
    }
    
    /**
     * 加载数据
     */
    private class PullRequest extends AsyncTask<Void, Void, ResponseBean<DBCar>> {

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background call and cleared in onPostExecute;
            // onLoadMore checks it to avoid overlapping page requests.
            isLoading = true;
        }

        @Override
        protected ResponseBean<DBCar> doInBackground(Void... params) {

            // The request carries the current user id, the intent's coordinates and the shared
            // page counters.
            int userId = RideAppContext.getInstance(AroundPassengerListActivity.this).getUserId();
            String responseData = ServerAPI.getInstance()
                    .aroundPassengerList(userId, lat, lng, pageNum, pageSize);

            ResponseBean<DBCar> responseBean = null;
            // A response that is not valid JSON leaves the bean null, which onPostExecute handles
            // like a network failure.
            try {
                responseBean = new ResponseBean<DBCar>(responseData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<DBCar> result) {
            // The footer's loading state is stopped first, whatever the outcome.
            mListView.stopLoadMore();
            isLoading = false;
            if (result != null && !result.isNetProblem()) {
                List<DBCar> tmpList = result.getListData(DBCar.class, "list");
                // A page is accepted when it has rows, when more pages were expected, or when the
                // loading box is already hidden (a later page); only an empty first page falls
                // through to the no-data notice.
                if ((tmpList != null && (!tmpList.isEmpty() || hasNext)) || !loadingBox.isVisible()) {
                    row += tmpList.size();
                    int totalRow = result.optInt("totalRow", 0);
                    // Example: with totalRow 45 and 20 rows per page, row goes 20, 40, 45, so
                    // hasNext stays true after two pages and turns false after the third; a
                    // missing totalRow counts as 0 and ends paging.
                    hasNext = row < totalRow;
                    if (loadingBox.isVisible()) {
                        loadingBox.over();
                    }
                    pageNum++;
                    if (!hasNext) {
                        mListView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tmpList);
                    adapter.notifyDataSetChanged();
                } else {
                    // 暂无数据
                    loadingBox.notData("暂无数据");
                }
            }else {
                // A failed first page turns the loading box into a network error; a failed later
                // page leaves the rows already shown untouched.
                if(loadingBox.isVisible()) {
                    loadingBox.failure("网络好像连不上了");
                }
            }
        }
    }

    /**
     * 搜索数据
     */
    private class SearchRequest extends AsyncTask<Void, Void, ResponseBean<DBCar>> {

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected ResponseBean<DBCar> doInBackground(Void... params) {

            // Queries by the stored search terms rather than the user's location, using the page
            // counters that search() reset for the first page.
            String responseData = ServerAPI.getInstance()
                    .dbcarSearch(startSearch, endSearch, startTimeSearch, pageNum, pageSize);

            ResponseBean<DBCar> responseBean = null;
            try {
                responseBean = new ResponseBean<DBCar>(responseData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<DBCar> result) {
            // Handles the result exactly as PullRequest does, so search pages feed the same list,
            // counters and loading box.
            mListView.stopLoadMore();
            isLoading = false;
            if (result != null && !result.isNetProblem()) {
                List<DBCar> tmpList = result.getListData(DBCar.class, "list");
                if ((tmpList != null && (!tmpList.isEmpty() || hasNext)) || !loadingBox.isVisible()) {
                    row += tmpList.size();
                    int totalRow = result.optInt("totalRow", 0);
                    hasNext = row < totalRow;
                    if (loadingBox.isVisible()) {
                        loadingBox.over();
                    }
                    pageNum++;
                    if (!hasNext) {
                        mListView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tmpList);
                    adapter.notifyDataSetChanged();
                } else {
                    // 暂无数据
                    loadingBox.notData("暂无数据");
                }
            } else {
                if(loadingBox.isVisible()) {
                    loadingBox.failure("网络好像连不上了");
                }
            }
        }
    }
}
