/*
 * Shows a paged list of nearby driver offers matched to a route passed in as the serializable
 * "info" extra, and lets a search popup replace that list with search results. onCreate reads the
 * route. initView writes its start time and places into the header views and starts the first
 * PullRequest, which sends the route's start and end coordinates. Later pages come through
 * onLoadMore, which chooses SearchRequest once a search has stored a start place and PullRequest
 * otherwise. Both tasks share pageNum, row, hasNext and isLoading with the activity, and the
 * LoadingBox covers the list until the first page is handled.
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
import com.miririx.ride.bean.DBCar;
import com.miririx.ride.bean.SFCar;
import com.miririx.ride.utils.LoadingBox;
import com.miririx.ride.widget.SFCarSearchPopupWindow;
import com.miririx.ride.widget.SFCarSearchPopupWindow.ISearchListener;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONException;

/**
 * 附近的司机
 */
public class AroundSFCarListActivity extends BaseActivity implements IXListViewListener, ISearchListener {

    @ViewInject(R.id.txt_header)
    private TextView mHeader;
    @ViewInject(R.id.txt_search)
    private TextView mSearch; 

    /**
     * Three header views that show the route's start time, start place and end place; they are
     * filled once in initView.
     */
    @ViewInject(R.id.txt_start_time)
    private TextView mStartTime;
    
    @ViewInject(R.id.txt_start_place)
    private TextView mStart;
    
    @ViewInject(R.id.txt_end_place)
    private TextView mEnd;
    
    @ViewInject(R.id.listView)
    private XListView mListView;
    @ViewInject(R.id.pageerrLayout)
    private LinearLayout mLayoutLoading;
    @ViewInject(R.id.layout_main)
    private LinearLayout mLayoutMain;

    /**
     * Calls back into search() with the user's terms; the strings below keep them so later search
     * pages reuse the same terms.
     */
    private SFCarSearchPopupWindow popup;
    private String startSearch;
    private String endSearch;
    private String startTimeSearch;

    /** 列表 数据 **/
    private MySFCarAdapter adapter;
    /**
     * Backing list shared with the adapter: accepted pages are appended and search() clears it,
     * each change followed by notifyDataSetChanged.
     */
    private List<SFCar> list;
    /** 当前页码 **/
    private int pageNum;
    /** 每页数据个数 **/
    private int pageSize;
    /** 是否还有下一页 **/
    private boolean hasNext = false;
    /** 是否正在加载数据 **/
    private boolean isLoading;
    /** 进行中的请求 **/
    private AsyncTask<Void, Void, ResponseBean<SFCar>> request;
    /** 用于分页 **/
    private int row = 0;
    
   
   /**
    * Route the nearby list is matched against; when the intent carries no "info" extra an empty
    * DBCar is used, and its getters still feed the header and the first request.
    */
   private DBCar dbCar;
    
    //loading控件
    private LoadingBox loadingBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aroundsfcarlist);
        ViewUtils.inject(this);
        
        Serializable serializable = getIntent().getSerializableExtra("info");
        dbCar = serializable == null ? new DBCar() : (DBCar)serializable;
        
        initView();
    }

    private void initView() {
        mHeader.setText("附近顺风车");
        
        mStartTime.setText(dbCar.getStartTime());
        mStart.setText(dbCar.getFroms());
        mEnd.setText(dbCar.getTos());

        // Paging starts at page 1 with 20 rows per page; pageNum only advances after a task
        // accepts a page.
        pageNum = 1;
        pageSize = 20;

        loadingBox = new LoadingBox(this, mLayoutMain, mLayoutLoading);
        // Shown before the first request; the tasks read its visibility to tell a first page from
        // a later one.
        loadingBox.start();

        // Only pull-up loading is enabled, so new pages arrive solely through onLoadMore.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        list = new LinkedList<SFCar>();
        adapter = new MySFCarAdapter(this, R.layout.item_mysfcar, list);
        mListView.setAdapter(adapter);
        mListView.setXListViewListener(this);
        // The first page is always the nearby list for the route; the task is kept so search() can
        // cancel it.
        request = new PullRequest().execute();
        
        popup = new SFCarSearchPopupWindow(this);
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
            // cancel(false) lets the running network call finish but stops AsyncTask from calling
            // that task's onPostExecute.
            request.cancel(false);
        }
        hasNext = false;
        pageNum = 1;
        pageSize = 20;
        // row is the running total compared with totalRow, so it has to restart at zero with the
        // emptied list.
        row = 0;
        list.clear();
        
        loadingBox.start();
        request = new SearchRequest().execute();
    }
    
    //点击了路线详情
    @OnClick(R.id.txt_dbcar_sign)
    public void onDBCarClick(View v) {
        // Opens the detail screen for the same route this list was built from, passed on unchanged
        // as "info".
        Intent intent = new Intent(this, DBCarDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", dbCar);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnItemClick(R.id.listView)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转至司机的详情页面
        SFCar info = list.get(position-1);
        // The tapped driver offer is read at position minus one, so list view position 1 maps to
        // list element 0, and is handed on as the "info" extra.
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
        // A call that arrives while a request is running is dropped; that request's onPostExecute
        // stops the footer.
        if (!isLoading) {
            // No further page: the footer stops at once and shows the all-loaded text.
            if (!hasNext) {
                mListView.stopLoadMore();
                mListView.setOverInfo("已经全部加载");
            } else if (startSearch != null) {
                // After a search, the next page is the search's.
                request = new SearchRequest().execute();
            } else {
                // With no stored start place, the next page of the nearby list is requested.
                request = new PullRequest().execute();
            }
        }
    }
    
    /**
     * 加载数据
     */
    private class PullRequest extends AsyncTask<Void, Void, ResponseBean<SFCar>> {

        @Override
        protected void onPreExecute() {
            // Raised before the background call and lowered in onPostExecute, so onLoadMore cannot
            // start a second page request meanwhile.
            isLoading = true;
        }

        @Override
        protected ResponseBean<SFCar> doInBackground(Void... params) {

            int userId = RideAppContext.getInstance(AroundSFCarListActivity.this).getUserId();
            // Both ends of the route go to the server with the user id and the shared page
            // counters; search pages use only the popup's terms instead.
            double flat = dbCar.getFlatitude();
            double flng = dbCar.getFlongitude();
            double tlat = dbCar.getTlatitude();
            double tlng = dbCar.getTlongitude();
            String responseData = ServerAPI.getInstance()
                    .aroundSFCarList(userId, flat, flng, tlat, tlng, pageNum, pageSize);

            ResponseBean<SFCar> responseBean = null;
            // Unparseable JSON leaves the bean null, which onPostExecute treats like a network
            // failure.
            try {
                responseBean = new ResponseBean<SFCar>(responseData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<SFCar> result) {
            // The footer's loading state is stopped before the result is examined.
            mListView.stopLoadMore();
            isLoading = false;
            if (result != null && !result.isNetProblem()) {
                List<SFCar> tmpList = result.getListData(SFCar.class, "list");
                // Accepted when the page has rows, when more pages were expected, or when the
                // loading box is already hidden; only an empty first page reaches the no-data
                // branch.
                if ((tmpList != null && (!tmpList.isEmpty() || hasNext)) || !loadingBox.isVisible()) {
                    row += tmpList.size();
                    int totalRow = result.optInt("totalRow", 0);
                    // Example: totalRow 30 with 20 rows per page gives row 20 then 30, so hasNext
                    // is true after the first page and false after the second; a missing totalRow
                    // is read as 0 and ends paging.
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
                // Only a failed first page shows the network error; after a failed later page the
                // earlier rows stay in place.
                if(loadingBox.isVisible()) {
                    loadingBox.failure("网络好像连不上了");
                }
            }
        }
    }

    /**
     * 搜索数据
     */
    private class SearchRequest extends AsyncTask<Void, Void, ResponseBean<SFCar>> {

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected ResponseBean<SFCar> doInBackground(Void... params) {

            // Queries by the stored search terms with page counters that search() reset to the
            // first page; the route in dbCar plays no part here.
            String responseData = ServerAPI.getInstance()
                    .sfcarSearch(startSearch, endSearch, startTimeSearch, pageNum, pageSize);

            ResponseBean<SFCar> responseBean = null;
            try {
                responseBean = new ResponseBean<SFCar>(responseData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<SFCar> result) {
            // Same handling as PullRequest.onPostExecute, so search pages update the same list,
            // counters and loading box.
            mListView.stopLoadMore();
            isLoading = false;
            if (result != null && !result.isNetProblem()) {
                List<SFCar> tmpList = result.getListData(SFCar.class, "list");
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
