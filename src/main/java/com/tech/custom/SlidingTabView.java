/*
 * A vertical layout with a tab row over a ViewPager, both built in code. addItemViews makes one
 * weighted TextView per text, sends each tap to its page and sets a FragmentPagerAdapter over the
 * given fragments. Page changes repaint the tabs through selectTab, which gives the selected tab
 * its colour and icon and the rest theirs. Colours set after addItemViews show only from the next
 * page change.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs (text over icon) above a ViewPager of the host activity's fragments; tapping a tab
 * or sliding the pager selects the other.
 */
public class SlidingTabView extends LinearLayout {
	private LinearLayout m_layoutTabs;
	private ViewPager m_viewPager;
	private List<TextView> m_listTabs = new ArrayList<TextView>();
	private List<Drawable> m_listIcons;
	private int m_s32TextColor, m_s32SelectColor;

	public SlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		m_layoutTabs = new LinearLayout(context);
		addView(m_layoutTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		m_viewPager = new ViewPager(context);
		// A ViewPager under a FragmentPagerAdapter needs an id, since its fragments are added to
		// the container by id.
		m_viewPager.setId(View.generateViewId());
		// Height 0 with weight 1 gives the pager all the height left under the tabs.
		addView(m_viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	public ViewPager getViewPager() {
		return m_viewPager;
	}

	public void setTabTextColor(int s32Color) {
		m_s32TextColor = s32Color;
	}

	public void setTabSelectColor(int s32Color) {
		m_s32SelectColor = s32Color;
	}

	/* icons: two per tab, normal then selected */
	public void addItemViews(List<String> listTexts, final List<Fragment> listFragments, List<Drawable> listIcons) {
		m_listIcons = listIcons;
		for (int i = 0; i < listTexts.size(); i++) {
			final int s32Index = i;
			TextView tab = new TextView(getContext());
			tab.setText(listTexts.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_viewPager.setCurrentItem(s32Index);
				}
			});
			m_layoutTabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			m_listTabs.add(tab);
		}
		// The context must be a FragmentActivity, or this cast fails.
		m_viewPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The same fragment instances passed in are handed out, not new ones.
				return listFragments.get(position);
			}

			@Override
			public int getCount() {
				return listFragments.size();
			}
		});
		// Paints the starting tab, since onPageSelected does not fire for the page shown first.
		selectTab(m_viewPager.getCurrentItem());
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		for (TextView tab : m_listTabs) {
			tab.setPadding(left, top, right, bottom);
		}
	}

	private void selectTab(int s32Position) {
		for (int i = 0; i < m_listTabs.size(); i++) {
			boolean bSelected = i == s32Position;
			m_listTabs.get(i).setTextColor(bSelected ? m_s32SelectColor : m_s32TextColor);
			// Tab i uses icon 2i when normal and 2i+1 when selected, e.g. tab 1 selected takes
			// index 3, so the list needs twice as many icons as tabs.
			m_listTabs.get(i).setCompoundDrawablesWithIntrinsicBounds(null,
					m_listIcons.get(i * 2 + (bSelected ? 1 : 0)), null, null);
		}
	}
}
