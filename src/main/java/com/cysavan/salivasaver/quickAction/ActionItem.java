/*
 * Plain holder for one QuickAction entry: addActionItem copies the title and icon onto a new view,
 * gives that view this id and tag, and reads the listener once to call after the popup closes.
 */
package com.cysavan.salivasaver.quickAction;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickAction: what it shows, and the id, tag and listener its view gets.
 */
public class ActionItem {
	private String title;
	private Drawable icon;
	/**
	 * Defaults to View.NO_ID, the value a view has when it is given no id.
	 */
	private int id = View.NO_ID;
	private Object tag;
	private View.OnClickListener listener;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	public View.OnClickListener getOnClickListener() {
		return listener;
	}
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
