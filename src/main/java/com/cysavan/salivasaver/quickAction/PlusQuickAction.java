/*
 * Builds a popup menu of five actions for one sound: edit, delete, pitch, export and share. Every
 * item gets the same sound as its tag and the same click listener, so one listener can handle all
 * five. It tells them apart by their psqa_ ids and reads the sound from the tag. Each item is set
 * up the same way: title, icon, id, tag, then listener.
 */
package com.cysavan.salivasaver.quickAction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cysavan.salivasaver.ItemHolder;
import com.cysavan.salivasaver.R;

public class PlusQuickAction extends QuickAction {

	/**
	 * The anchor goes to the superclass. The sound and listener are shared by all items rather
	 * than copied per item.
	 */
	public PlusQuickAction(View anchor, Context context, ItemHolder<?> sound, View.OnClickListener listener) {
		super(anchor);
		ActionItem aiDelete;
		ActionItem aiEdit;
		ActionItem aiExport;
		ActionItem aiShareFacebook;
		ActionItem aiSetRate;
		
		aiShareFacebook = new ActionItem();

		aiShareFacebook.setTitle(context.getString(R.string.share));
		Drawable facebook = context.getResources().getDrawable(R.drawable.facebook_qa_icon);
		aiShareFacebook.setIcon(facebook);
		aiShareFacebook.setId(R.id.psqa_SHARE_FB);
		aiShareFacebook.setTag(sound);
		aiShareFacebook.setOnClickListener(listener);

		aiSetRate = new ActionItem();

		aiSetRate.setTitle(context.getString(R.string.pitch));
		Drawable settings = context.getResources().getDrawable(android.R.drawable.ic_menu_manage);
		aiSetRate.setIcon(settings);
		aiSetRate.setId(R.id.psqa_SETRATE);
		aiSetRate.setTag(sound);
		aiSetRate.setOnClickListener(listener);


		aiEdit = new ActionItem();

		aiEdit.setTitle(context.getString(R.string.edit));
		Drawable edit = context.getResources().getDrawable(android.R.drawable.ic_menu_edit);
		aiEdit.setIcon(edit);
		aiEdit.setId(R.id.psqa_EDIT);
		aiEdit.setTag(sound);
		aiEdit.setOnClickListener(listener);
    	    
		aiDelete = new ActionItem();

		aiDelete.setTitle(context.getString(R.string.delete));
		Drawable trash = context.getResources().getDrawable(android.R.drawable.ic_menu_delete);
		aiDelete.setIcon(trash);
		aiDelete.setId(R.id.psqa_DELETE);
		aiDelete.setTag(sound);
		aiDelete.setOnClickListener(listener);


		aiExport = new ActionItem();

		aiExport.setTitle(context.getString(R.string.export));
		Drawable save = context.getResources().getDrawable(android.R.drawable.ic_menu_save);
		aiExport.setIcon(save);
		aiExport.setId(R.id.psqa_EXPORT);
		aiExport.setTag(sound);
		aiExport.setOnClickListener(listener);
    	    
		// The items are built in one order but added in another. These calls set the order the
		// popup receives them: edit, delete, pitch, export, share.
		addActionItem(aiEdit);
		addActionItem(aiDelete);
		addActionItem(aiSetRate);
		addActionItem(aiExport);
		addActionItem(aiShareFacebook);

		setAnimStyle(4);
	}

}
