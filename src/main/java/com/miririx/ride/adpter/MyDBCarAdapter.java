/*
 * Binds DBCar items to rows of the item_mydbcar layout, showing name, phone, start time, origin
 * and destination. Each row keeps its TextViews in a ViewHolder stored as the view's tag, so
 * recycled rows skip the findViewById lookups.
 */
package com.miririx.ride.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miririx.ride.R;
import com.miririx.ride.bean.DBCar;

import java.util.List;

public class MyDBCarAdapter extends ArrayAdapter<DBCar>{
	
	private int res;
	
	public MyDBCarAdapter(Context context, int resource,List<DBCar> list) {
		super(context, resource, list);
		this.res = resource;
	}
	
	private static class ViewHolder{
		TextView mUser;
		TextView mMobile;
		TextView mTime;
		TextView mStart;
		TextView mEnd;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when the list offers no recycled view; a new row's holder is
		// stored as its tag so the else branch can fetch it later.
		if(convertView==null){
			holder = new ViewHolder();
			// Inflated with a null parent, so the row is not attached here; ArrayAdapter adds it
			// to the list itself.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mydbcar, null);
			holder.mUser = (TextView) convertView.findViewById(R.id.txt_name);
			holder.mMobile = (TextView) convertView.findViewById(R.id.txt_mobile);
			holder.mTime = (TextView) convertView.findViewById(R.id.txt_time);
			holder.mStart = (TextView) convertView.findViewById(R.id.txt_start_place);
			holder.mEnd = (TextView) convertView.findViewById(R.id.txt_end_place);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// All five fields are set on every call, so a recycled row never shows text left over from
		// its previous item.
		DBCar data = this.getItem(position);
		holder.mUser.setText(data.getName());
		holder.mMobile.setText(data.getTel());
		holder.mTime.setText(data.getStartTime());
		holder.mStart.setText(data.getFroms());
		holder.mEnd.setText(data.getTos());
		return convertView;
	}
}
