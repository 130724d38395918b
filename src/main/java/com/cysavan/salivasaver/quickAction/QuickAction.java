/*
 * Shows ActionItems as a vertical list of text entries in a focusable popup sized to its content.
 * The constructor builds the LinearLayout content from the anchor's context. Each addActionItem
 * appends one TextView, so entries appear in the order they were added, and a tap on an entry
 * dismisses the popup before calling its item's listener.
 */
package com.cysavan.salivasaver.quickAction;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup anchored to a view, listing its ActionItems in the order they were added. Shown with
 * the PopupWindow show calls, e.g. showAsDropDown(anchor).
 */
public class QuickAction extends PopupWindow {
	private final LinearLayout track;
	private int animStyle;
	
	public QuickAction(View anchor) {
		super(anchor.getContext());
		track = new LinearLayout(anchor.getContext());
		track.setOrientation(LinearLayout.VERTICAL);
		setContentView(track);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes key and touch focus while it is shown.
		setFocusable(true);
	}
	
	/**
	 * Adds one entry showing the item's icon and title; its view carries the item's id and tag.
	 * A tap on it closes the popup and hands the view on to the item's listener.
	 */
	public void addActionItem(ActionItem action) {
		TextView entry = new TextView(track.getContext());
		entry.setText(action.getTitle());
		// The icon goes to the left of the title; a null icon draws nothing there.
		entry.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		entry.setGravity(Gravity.CENTER_VERTICAL);
		entry.setId(action.getId());
		entry.setTag(action.getTag());
		// The listener is read here once, so a listener set on the item after it was added is not
		// used.
		final View.OnClickListener listener = action.getOnClickListener();
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the entry's listener runs.
				dismiss();
				listener.onClick(v);
			}
		});
		track.addView(entry);
	}
	
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}
}
