/*
 * Shows notices as a paged list that grows when the user pulls to load more; pull-to-refresh is
 * turned off. PullRequest fetches page pageNum of pageSize items, appends them to the list shared
 * with the adapter and advances pageNum. The isLoading flag is set before each request and cleared
 * after it, which keeps onLoadMore from starting a second request at the same time. The row field
 * counts loaded items so that hasNext can compare it with the server's totalRow. Tapping an item
 * opens MessageDetailActivity for that message.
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
import com.miririx.ride.adpter.MessageAdapter;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.bean.Message;
import com.miririx.ride.utils.LoadingBox;

import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;

public class MessageListActivity extends BaseActivity implements XListView.IXListViewListener{
	@ViewInject(R.id.pageerrLayout) private LinearLayout mLayoutLoading;
	@ViewInject(R.id.layout_main) private LinearLayout mLayoutMain;
	private LoadingBox loadingBox;
	@ViewInject(R.id.txt_header) private TextView mHeader;
	@ViewInject(R.id.listView) private XListView mListView;
	private MessageAdapter adapter;
	/**
	 * This is the same list instance the adapter holds, so addAll plus notifyDataSetChanged
	 * updates the view without a new adapter.
	 */
	private List<Message> list;
	private boolean isLoading;
	/**
	 * This starts false, so an empty first page shows the no-data view. After each reply it is
	 * recomputed from totalRow.
	 */
	private boolean hasNext = false;
	private int pageNum = 1;
	private int pageSize = 20;
	private int row = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelist);
		ViewUtils.inject(this);
		initView();
	}
	
	private void initView() {
		mHeader.setText("消息列表");
		loadingBox = new LoadingBox(this, mLayoutMain, mLayoutLoading);
		loadingBox.start();
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		list = new LinkedList<Message>();
		adapter = new MessageAdapter(this, R.layout.item_message, list);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		new PullRequest().execute();
	}

	@OnClick(R.id.ivBack)
	public void onBackClick(View v){
		finish();
	}
	
	@OnItemClick(R.id.listView)
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
		// The clicked position is shifted down by one before indexing, so position 1 maps to the
		// first message.
		Message message = list.get(position-1);
		Intent intent = new Intent(this, MessageDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("message", message);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (isLoading) {
			return;
		}
		// When there are no further pages, the footer is stopped and shows the all-loaded text
		// instead of sending a request.
		if (!hasNext) {
			mListView.stopLoadMore();
			mListView.setOverInfo("已经全部加载");
		} else {
			new PullRequest().execute();
		}
	}
	
	private class PullRequest extends AsyncTask<Void, Void, ResponseBean<Message>> {
		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected ResponseBean<Message> doInBackground(Void... params) {
			String jsonStr = ServerAPI.getInstance().messageList(pageNum, pageSize);
			ResponseBean<Message> response = null;
			try {
				response = new ResponseBean<Message>(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(ResponseBean<Message> response) {
			mListView.stopLoadMore();
			isLoading = false;
			if (response == null || response.isNetProblem()) {
				if (loadingBox.isVisible()) {
					loadingBox.failure("网络好像连不上了");
				}
			} else {
				List<Message> tmp = response.getListData(Message.class,"list");
				// The no-data view is shown only while the loading box is still visible, which in
				// practice means the first page. A later empty page falls through to the append
				// branch.
				if ((tmp == null || (tmp.isEmpty() && !hasNext))
						&& loadingBox.isVisible()) {
					loadingBox.notData("暂无数据");
				} else {
					row += tmp.size();
					int totalRow = response.optInt("totalRow", 0);
					// Example with totalRow 45 and pageSize 20: row goes 20, 40, 45, so hasNext is
					// true after the first two pages and false after the third, which sets the
					// all-loaded text.
					hasNext = row < totalRow;
					if (loadingBox.isVisible()) {
						loadingBox.over();
					}
					pageNum += 1;
					if (!hasNext) {
						mListView.setOverInfo("已经全部加载");
					}
					list.addAll(tmp);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
