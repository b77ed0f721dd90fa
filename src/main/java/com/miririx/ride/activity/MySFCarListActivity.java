/*
 * Shows the signed-in user's SFCar entries, fetched in pages of pageSize from
 * ServerAPI.mySFCarList, and opens SFCarDetailActivity for a tapped row. The first PullRequest
 * starts from initView. Further requests come from the list's load-more callback and only while no
 * request is pending and more rows remain. Each completed request adds its rows to the shared
 * list, moves pageNum forward and decides from row and totalRow whether another page exists.
 */
package com.miririx.ride.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;

public class MySFCarListActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.txt_header)private TextView mHeader;
	@ViewInject(R.id.listView)private XListView mListView;
	@ViewInject(R.id.layout_main)private LinearLayout mLayoutMain;
	@ViewInject(R.id.pageerrLayout)private LinearLayout mLayoutLoading;
	
	private MySFCarAdapter adapter;

	private List<SFCar> list;

	private LoadingBox loadingBox;
	
	/**
	 * hasNext, isLoading, pageNum and row are read and written by both the activity and
	 * PullRequest. They track whether more rows exist, whether a fetch is running, which page
	 * comes next, and how many rows have arrived.
	 */
	private boolean hasNext = false;
	private boolean isLoading;
	private int pageNum = 1;
	private int pageSize = 20 ;
	private int row = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysfcarlist);
		
		ViewUtils.inject(this);
		
		initView();
		
	}

	private void initView() {
		mHeader.setText("我的顺风车");

		loadingBox = new LoadingBox(this, mLayoutMain, mLayoutLoading);
		loadingBox.start();// 开始加载

		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		
		list = new LinkedList<SFCar>();
		adapter = new MySFCarAdapter(this, R.layout.item_mysfcar, list);
		mListView.setAdapter(adapter);
		
		mListView.setXListViewListener(this);
		
		new PullRequest().execute();
	}
	
	@OnClick(R.id.btn_back)
	public void onBackClick(View v){
		finish();
	}
	@OnItemClick(R.id.listView)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list view's position is one higher than the index into list, so the first row,
		// position 1, reads list.get(0).
		SFCar info = list.get(position-1);
		
		Intent intent = new Intent(this,SFCarDetailActivity.class);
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
		// A load-more while a fetch is still pending is dropped, so the same page cannot be
		// requested and added twice.
		if (!isLoading) {
			if (!hasNext) {// 加载完成
				mListView.stopLoadMore();
				mListView.setOverInfo("已经全部加载");
			} else {
				new PullRequest().execute();
			}
		}
		
	}
	
	private class PullRequest extends AsyncTask<Void, Void, ResponseBean<SFCar>> {
		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected ResponseBean<SFCar> doInBackground(Void... arg0) {
			RideAppContext context = RideAppContext.getInstance(MySFCarListActivity.this);
			int userId = context.getUserId();
			String jsonStr = ServerAPI.getInstance().mySFCarList(userId,pageNum,pageSize);
			
			// A JSONException leaves this null, which onPostExecute treats the same as a network
			// problem.
			ResponseBean<SFCar> responseBean = null;
			
			try {
				responseBean = new ResponseBean<SFCar>(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return responseBean;
		}

		@Override
		protected void onPostExecute(ResponseBean<SFCar> responseBean) {
			
			mListView.stopLoadMore();

			// Clearing isLoading here, before any branch, lets the next load-more start a request
			// even after a failure.
			isLoading = false;

			
			if (responseBean != null && !responseBean.isNetProblem()) {
				List<SFCar> tpList  = responseBean.getListData(SFCar.class,"list");
				// The rows are taken when the page is non-empty, when more were expected, or when
				// this is not the first load. An empty first page shows the no-data message
				// instead.
				if (tpList != null && (!tpList.isEmpty() || hasNext) || !loadingBox.isVisible()) {
					
					row += tpList.size();
					int totalRow = responseBean.optInt("totalRow", 0);
					// Example with totalRow 30 and pageSize 20: after the first page row is 20 and
					// hasNext is true; after the second row is 30 and hasNext becomes false.
					hasNext = row < totalRow;
					
					if (loadingBox.isVisible()) {
						loadingBox.over();
					}
					
					// pageNum only moves on for accepted pages, so a failed page is requested
					// again with the same number.
					++pageNum;
					
					if (!hasNext) {
						mListView.setOverInfo("已经全部加载");
					}
					
					list.addAll(tpList);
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
