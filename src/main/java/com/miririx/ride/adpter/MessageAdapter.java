/*
 * Fills each list row from a Message, showing its title and time. getView inflates item_message
 * only when it is given no recycled row. It stores the row's two TextViews in a ViewHolder kept as
 * the row's tag, so reusing the row skips findViewById.
 */
package com.miririx.ride.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miririx.ride.R;
import com.miririx.ride.bean.Message;

import java.util.List;

/**
 * Lists notices, showing title and time. Rows are recycled through a view holder.
 */
public class MessageAdapter extends ArrayAdapter<Message>{
	
	public MessageAdapter(Context context, int resource,List<Message> list) {
		super(context, resource, list);
	}
	
	private static class ViewHolder{
		TextView mTitle;
		TextView mTime;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			// With a null parent, the layout parameters on item_message's root element are
			// ignored.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.txt_title);
			holder.mTime = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		}else{
			// A recycled row here always carries the holder that was set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		Message data = this.getItem(position);
		holder.mTitle.setText(data.getTitle());
		holder.mTime.setText(data.getTime());
		return convertView;
	}
}
