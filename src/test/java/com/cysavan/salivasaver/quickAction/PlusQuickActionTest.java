package com.cysavan.salivasaver.quickAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cysavan.salivasaver.ItemHolder;
import com.cysavan.salivasaver.R;
import com.cysavan.salivasaver.Sound;

@RunWith(RobolectricTestRunner.class)
public class PlusQuickActionTest {
	@Test
	public void popupListsTheActionsInOrderAndHandsTheSoundToTheListener() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(act);
		act.setContentView(anchor);
		Sound sound = new Sound(3, "Boo");
		View[] clicked = new View[1];
		PlusQuickAction popup = new PlusQuickAction(anchor, act, new ItemHolder<Sound>(sound, 0), v -> clicked[0] = v);
		popup.showAsDropDown(anchor);
		assertTrue(popup.isShowing());
		
		ViewGroup entries = (ViewGroup) popup.getContentView();
		String[] titles = { "Edit", "Delete", "Pitch", "Export", "Share" };
		int[] ids = { R.id.psqa_EDIT, R.id.psqa_DELETE, R.id.psqa_SETRATE, R.id.psqa_EXPORT, R.id.psqa_SHARE_FB };
		assertEquals(titles.length, entries.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			TextView entry = (TextView) entries.getChildAt(i);
			assertEquals(titles[i], entry.getText().toString());
			assertNotNull(entry.getCompoundDrawables()[0]);
			entry.performClick();
			assertEquals(ids[i], clicked[0].getId());
			assertSame(sound, ItemHolder.getItem(clicked[0]));
		}
	}
}
