package com.quarebex.chokriceking;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.RelativeLayout;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void mainScreenStarts() {
		ChokRiceKing a = Robolectric.buildActivity(ChokRiceKing.class).setup().get();
		RelativeLayout tab = a.findViewById(R.id.frm_main_linearlayoutTab);
		assertTrue(tab.getChildAt(0) instanceof ListView);
		assertEquals(3, ((WheelView) a.findViewById(R.id.frm_main_wheelview_dish)).getCurrentItem());
	}
}
