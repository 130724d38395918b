/*
 * Keeps an item and an int together as a view tag; getItem casts the view's tag back to
 * ItemHolder, so it needs a view whose tag was set to one.
 */
package com.cysavan.salivasaver;

import android.view.View;

/**
 * Holds an item, and the int its creator passes with it, as a view's tag, so that a click
 * listener can read the item back from the clicked view.
 * @param <T> class of the held item
 */
public class ItemHolder<T> {
	private T item;
	private int position;
	
	public ItemHolder(T item, int position) {
		this.item = item;
		this.position = position;
	}
	
	/**
	 * @return the item held in the view's tag
	 */
	public static Object getItem(View v) {
		return ((ItemHolder<?>) v.getTag()).item;
	}
}
