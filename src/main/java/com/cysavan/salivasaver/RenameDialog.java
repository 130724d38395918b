/*
 * Collects a new name for a sound. The OK button and the keyboard's editor action both go to the
 * caller's listener, which reads the name and the sound carried in the OK button's tag. Cancel
 * only dismisses.
 */
package com.cysavan.salivasaver;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class RenameDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener
{
	private View.OnClickListener listener;
	private final EditText edit;
	private View okBtn;
	
	public RenameDialog(Context ctx, View.OnClickListener listener)
	{
		super(ctx, R.style.SalSaDialog);
		this.listener = listener;
		
		setContentView(R.layout.rename_dialog);
		
		okBtn = findViewById(R.id.rename_ok);
		okBtn.setOnClickListener(listener);
		findViewById(R.id.rename_cancel).setOnClickListener(this);
		
		edit = (EditText) findViewById(R.id.rename_editField);
		edit.setOnEditorActionListener(this);
		
	}
	
	public void init(Sound item, String oldName)
	{
		// The tag carries the sound to the listener, because the reused dialog is initialised
		// again for each rename.
		okBtn.setTag(new ItemHolder(item, 0));
		edit.setText(oldName);
	}
	
	public String getNewName()
	{
		return edit.getText().toString();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.rename_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Any editor action, whatever its actionId, counts as pressing OK and is consumed by
		// returning true.
		listener.onClick(okBtn);
		return true;
	}
}
