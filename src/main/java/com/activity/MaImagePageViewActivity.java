/*
 * Shows picture files one per ViewPager page, opening at IMAGE_POSITION. The path list drives
 * everything. The adapter counts pages from it and decodes each path. Delete removes the current
 * entry from the list and deletes its file, then tells the adapter the data changed.
 */
package com.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tech.custom.CustomDialog;
import com.valrator.hdprocloud.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the pictures of IMAGE_PATH from IMAGE_POSITION. Delete removes the shown picture;
 * the remaining paths go back as IMAGE_PATH however the screen is left.
 */
public class MaImagePageViewActivity extends MaBaseActivity {
	private ArrayList<String> m_listPath;
	private ViewPager m_viewPager;
	private PagerAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_image_pageview);

		// The caller must supply IMAGE_PATH, because every adapter call and the delete read this
		// list.
		m_listPath = getIntent().getStringArrayListExtra("IMAGE_PATH");
		m_viewPager = (ViewPager) findViewById(R.id.vp_image);
		m_adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return m_listPath.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(MaImagePageViewActivity.this);
				// Decodes the file at full size each time a page is created. A path that cannot be
				// decoded gives a null bitmap and an empty page.
				imageView.setImageBitmap(BitmapFactory.decodeFile(m_listPath.get(position)));
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			// Returning POSITION_NONE makes the pager rebuild every page after
			// notifyDataSetChanged. Without it, pages after a removed path would keep their old
			// images.
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		m_viewPager.setAdapter(m_adapter);
		// ViewPager clamps a position past the end to the last page.
		m_viewPager.setCurrentItem(getIntent().getIntExtra("IMAGE_POSITION", 0));
		// Set once before any deletion, and no later call replaces it.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("IMAGE_PATH", m_listPath));

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		findViewById(R.id.btn_ctrl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no pictures left there is no current page to delete.
				if (m_listPath.size() > 0) {
					showDeleteDialog();
				}
			}
		});
	}

	private void showDeleteDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.image_gridview_delete));
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// Removes the current path from the list, then deletes that file. Deleting index 2
				// of 5 leaves 4 paths, and position 2 then shows what was index 3.
				MaImageGridViewActivity.deleteFoder(new File(m_listPath.remove(m_viewPager.getCurrentItem())));
				m_adapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}
