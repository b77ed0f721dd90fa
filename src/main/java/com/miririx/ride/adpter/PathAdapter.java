/*
 * Lists Loc entries, each showing its address with a delete button. The constructor's context must
 * be a SFCarAddActivity, or the cast throws ClassCastException. Deleting an entry removes it from
 * the adapter, refreshes the list and asks that activity to recompute the list's height.
 */
package com.miririx.ride.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.miririx.ride.R;
import com.miririx.ride.activity.SFCarAddActivity;
import com.miririx.ride.bean.Loc;

import java.util.List;

public class PathAdapter extends ArrayAdapter<Loc>{
	
	private SFCarAddActivity atv;
	
	public PathAdapter(Context context, int resource,List<Loc> objects) {
		super(context, resource, objects);
		atv = (SFCarAddActivity)context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_loc, null);
		TextView title = (TextView)view.findViewById(R.id.txt_title);
		Button delete = (Button)view.findViewById(R.id.btn_delete);
		Loc loc = getItem(position);
		title.setText(loc.getAddress());
		// The listener holds the Loc object rather than its position, so deleting still hits the
		// right entry after earlier rows have shifted.
		delete.setOnClickListener(new OnDeleteClick(loc));
		return view;
	}
	
	private class OnDeleteClick implements View.OnClickListener{
		private Loc loc;
		
		private OnDeleteClick(Loc loc){
			this.loc = loc;
		}

		@Override
		public void onClick(View v) {
			// Removal goes by equality; if equal Locs appear more than once, the first match is
			// removed.
			remove(loc);
			notifyDataSetChanged();
			// Called after the refresh, so the height is measured from the shortened list.
			atv.setListViewHeightBasedOnChildren();
		}
	}
}
