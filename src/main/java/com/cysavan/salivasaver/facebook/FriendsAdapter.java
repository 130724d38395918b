/*
 * Shows each friend's name from FacebookModel in a list row, enabling only the row of the selected
 * friend. It registers itself with the model on construction and fetches the list again whenever
 * it is notified of changes, because the model replaces its list after each fetch.
 */
package com.cysavan.salivasaver.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavan.salivasaver.R;

import java.util.List;

public class FriendsAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private FacebookModel model;
	private List<FBFriend> items;
	
	public FriendsAdapter(Context ctx, View.OnClickListener handler,FacebookModel model) {
		this.model = model;
		inflater = LayoutInflater.from(ctx);
		model.registerAdapter(this);
		items = model.getItemList();
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Takes the model's current list before the list view redraws, so a newly fetched list
		// becomes visible.
		items = model.getItemList();
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
			convertView = inflater.inflate(R.layout.friend_item, parent, false);
		FBFriend item = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.name_friend);
		name.setText(item.getName());
		// Compares by reference, so only the exact object passed to select enables its row.
		convertView.setEnabled(item == model.getSelectedItem());
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FBFriend getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
