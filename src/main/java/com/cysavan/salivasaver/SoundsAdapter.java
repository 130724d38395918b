/*
 * Adapter that feeds the model's sound list into Sounditem rows and tracks which row's menu is
 * open. It registers with the model and re-reads the list on every notifyDataSetChanged. getView
 * rebinds each recycled row and closes its menu when another sound is the open one.
 */
package com.cysavan.salivasaver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SoundsAdapter extends BaseAdapter {
	private List<Sound> items;
	private BehindMenuAdapter menuAdapter;
	private Context ctx;
	private View.OnClickListener listener;
	private LayoutInflater inflater;
	private Model model;
	protected Sound openedMenu = null;
	
	public SoundsAdapter(Context context, View.OnClickListener clickListener, BehindMenuAdapter menuAdapter, Model model) {
		this.menuAdapter = menuAdapter;
		this.ctx = context;
		this.listener = clickListener;
		
		this.model = model;
		inflater = LayoutInflater.from(context);
		model.registerAdapter(this);
		items = model.getItemList();
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Re-read before notifying so that getCount and getItem see the model's current list.
		items = model.getItemList();
		super.notifyDataSetChanged();
	}
	
	public void setOpenedMenu(Sound item) {
		openedMenu = item;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final View rowView;
		if(convertView == null) {
			rowView = Sounditem_.build(ctx, null);
		} else {
			rowView = convertView; 
		}
		Sounditem castedView = ((Sounditem)rowView);
		castedView.setMenuAdapter(menuAdapter);
		castedView.setAdapter(this);
		final Sound item = getItem(pos);
		castedView.setSound(item, model);
		
		// A recycled row can keep an open menu from an earlier sound, and closing it without
		// animation hides that at once.
		if(openedMenu != null && item != openedMenu) {
			if(!castedView.isClosed())
				castedView.fastClose();
		}
		
		return rowView;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Sound getItem(int i) {
		return items.get(i);
	}
	@Override
	public long getItemId(int i) {
		// Ids come from the Sound ids, which is what hasStableIds promises.
		return getItem(i).getId();
	}
}
