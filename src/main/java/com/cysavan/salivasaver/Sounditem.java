/*
 * List row that shows a sound's name, with a ViewSwitcher that flips between the name and an
 * action menu. Opening the menu tells the owning SoundsAdapter which sound is open, so it can
 * close other rows on the next redraw. The edit, delete, rate and export buttons pass the sound
 * and an action id to the BehindMenuAdapter. setAdapter and setSound must be called before the
 * open button is used.
 */
package com.cysavan.salivasaver;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.sound_item)
public class Sounditem extends LinearLayout {
	
	@ViewById protected TextView tvSoundName;
	@ViewById protected ViewSwitcher vsMenu;
	/**
	 * Tracks which child the switcher shows: btOpenMenu sets it false, and btCloseMenu and
	 * fastClose set it true.
	 */
	protected boolean closed = true;
	protected Sound sound;
	protected Model model;
	SoundsAdapter adapter;
	
	private BehindMenuAdapter menuAdapter;

	public Sounditem(Context context) {
		super(context, null, R.style.SalSaListItem);
		setBackgroundResource(R.drawable.item_background);
	}
	
	public Sounditem(Context context, AttributeSet attrs) {
		super(context, attrs, R.style.SalSaListItem);
		setBackgroundResource(R.drawable.item_background);
	}
	
	public Sounditem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, R.style.SalSaListItem);
		setBackgroundResource(R.drawable.item_background);
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	/** You MUST call this method, otherwise you might find buttons will not take actions.
	 */
	public void setMenuAdapter(BehindMenuAdapter menuAdapter) {
		this.menuAdapter = menuAdapter;
	}
	
	public SoundsAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(SoundsAdapter adapter) {
		this.adapter = adapter;
	}

	public Sound getSound() {
		return sound;
	}
	public void setSound(Sound item, Model model) {
		this.sound = item;
		this.model = model;
		setText(item.getName());
		
		// Compared by reference, so only the exact instance the model holds as selected gets an
		// enabled row.
		setEnabled(item == model.getSelectedItem());
	}
	public void setText(String text) {
		tvSoundName.setText(text);
	}
	
	@Click
	protected void btOpenMenu() {
		vsMenu.setInAnimation(getContext(), R.anim.enter_on_right);
		vsMenu.setOutAnimation(getContext(), R.anim.exit_on_right);
		closed = false;
		// The adapter refresh this triggers lets getView fast-close any other row whose menu is
		// open.
		adapter.setOpenedMenu(sound);
		vsMenu.showNext();
	}
	
	@Click
	public void btCloseMenu() {
		vsMenu.setInAnimation(getContext(), R.anim.enter_on_right);
		vsMenu.setOutAnimation(getContext(), R.anim.exit_on_right);
		closed = true;
		vsMenu.showPrevious();
	}
	
	public void fastClose() {
		// Null animations make the switch instant; btOpenMenu sets them again each time it opens.
		vsMenu.setInAnimation(null);
		vsMenu.setOutAnimation(null);
		closed = true;
		vsMenu.showPrevious();
	}
	
	@Click
	protected void btEdit() {
		menuAdapter.onMenuItemSelected(sound, R.id.psqa_EDIT);
	}
	@Click
	protected void btDelete() {
		menuAdapter.onMenuItemSelected(sound, R.id.psqa_DELETE);
	}
	@Click
	protected void btPitch() {
		menuAdapter.onMenuItemSelected(sound, R.id.psqa_SETRATE);
	}
	@Click
	protected void btSave() {
		menuAdapter.onMenuItemSelected(sound, R.id.psqa_EXPORT);
	}
}
