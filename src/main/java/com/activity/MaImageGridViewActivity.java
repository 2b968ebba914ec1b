/*
 * Shows the files in the app's picture directory as an image grid, opens the tapped image in a
 * pager activity, and lets the user select and delete images. Item taps, the popup menu rows and
 * the delete dialog all read and change two shared flags: one for selection mode and one for
 * select-all. Those flags decide whether a tap opens the pager or toggles a selection. Each grid
 * entry's selection lives in the adapter's list, and getView redraws from it. On confirming a
 * delete, the files are removed from disk first, and then their entries are removed from the
 * adapter.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CustomDialog;
import com.tech.util.LogUtil;
import com.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MaImageGridViewActivity extends MaBaseActivity {

	private GridView m_gvPitures;
	private ImageAdapter m_adapter;
	private Button m_btnCtrl;
	private PopupWindow m_popupCtrl;
	private LinearLayout m_layoutItemDelete;
	private LinearLayout m_layoutSelectAll;
	/**
	 * Holds the path list returned by the pager activity. It is replaced on every RESULT_OK.
	 */
	private ArrayList<String> m_filePaths;
	private TextView m_tvSelectAll, m_tvSelectItem;
	/**
	 * True while selection mode is on. A grid tap then toggles that cell's selection instead of
	 * opening the pager.
	 */
	private boolean m_bIsEnableFlag = false;
	/**
	 * Records whether the last select-all action selected everything. The next select-all tap
	 * reads it to choose between clearing and selecting.
	 */
	private boolean m_bIsSelectAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.d("onCreate()");

		setContentView(R.layout.activity_ma_image_gridview);
		m_gvPitures = (GridView) findViewById(R.id.gv_picture);
		// A transparent selector keeps the pressed highlight from hiding a cell. Selection is
		// shown by the gray tint and the check mark instead.
		m_gvPitures.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_btnCtrl = (Button) findViewById(R.id.btn_ctrl);
		m_adapter = new ImageAdapter(this);
		m_adapter.addAll(getGalleryPhotos());
		m_gvPitures.setAdapter(m_adapter);

		m_gvPitures.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!m_bIsEnableFlag) {
					Intent intent = new Intent(MaImageGridViewActivity.this,
							MaImagePageViewActivity.class);
					// The position indexes the list sent with it, because both come from the
					// adapter's list in the same order.
					intent.putExtra("IMAGE_POSITION", position);
					intent.putStringArrayListExtra("IMAGE_PATH",
							m_adapter.getAllFilePathData());
					// Request code 0 is sent, but onActivityResult never checks it. Any RESULT_OK
					// reply reloads the grid.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);

				} else {
					// Updates the tapped cell's views directly, without a full rebind.
					m_adapter.changeSelection(view, position);
				}

			}
		});

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_clickListener);
		m_filePaths = new ArrayList<String>();
		initImageLoader(getApplicationContext());
		InitPopupCtrlWindow();

		LogUtil.d("onCreate() finish");
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		if (nResultCode == Activity.RESULT_OK) {
			// addAll replaces the grid's whole content with the returned paths, so all earlier
			// selections are lost.
			m_filePaths = intent.getExtras().getStringArrayList("IMAGE_PATH");
			m_adapter.addAll(m_filePaths);
		}
	}

	private void InitPopupCtrlWindow() {
		View popupCtrlWindow = getLayoutInflater().inflate(
				R.layout.popup_gridview_image_ctrl, null);
		ViewUtil.setViewListener(popupCtrlWindow, R.id.layout_select_item,
				m_clickListener);
		ViewUtil.setViewListener(popupCtrlWindow, R.id.layout_select_all,
				m_clickListener);
		ViewUtil.setViewListener(popupCtrlWindow, R.id.layout_delete,
				m_clickListener);
		m_tvSelectAll = (TextView) popupCtrlWindow.findViewById(R.id.tv_all);
		m_tvSelectItem = (TextView) popupCtrlWindow
				.findViewById(R.id.tv_select_item);
		m_layoutItemDelete = (LinearLayout) popupCtrlWindow
				.findViewById(R.id.layout_delete);
		m_layoutSelectAll = (LinearLayout) popupCtrlWindow
				.findViewById(R.id.layout_select_all);
		m_popupCtrl = new PopupWindow(popupCtrlWindow);
		m_popupCtrl.setFocusable(true);
		// 获取当前布局的大小
		m_popupCtrl.getContentView().measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		LinearLayout layoutMenu = (LinearLayout) popupCtrlWindow
				.findViewById(R.id.layout_menu);
		m_popupCtrl.setWidth(layoutMenu.getMeasuredWidth());
		m_popupCtrl.setHeight(LayoutParams.WRAP_CONTENT);

		// On older Android releases, outside touches dismiss the popup only when a background
		// drawable is set. That is why an empty BitmapDrawable is set next.
		m_popupCtrl.setOutsideTouchable(true);
		m_popupCtrl.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * One listener serves the back and control buttons and the three popup rows. It dispatches on
	 * the clicked view's id.
	 */
	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_ctrl:
				m_popupCtrl.showAsDropDown(m_btnCtrl, 0, 0);
				break;
			// Leaving selection mode clears every selection, resets the select-all flag and shows
			// the select-all row again. Entering it only changes the label. The delete row is made
			// visible in both cases.
			case R.id.layout_select_item:
				m_popupCtrl.dismiss();
				if (m_bIsEnableFlag) {
					m_tvSelectItem.setText(getString(R.string.image_gridview_select_item));
					m_adapter.selectAll(m_gvPitures, false);
					m_bIsSelectAll = false;
					m_layoutSelectAll.setVisibility(View.VISIBLE);
				} else {
					m_tvSelectItem.setText(getString(R.string.image_gridview_deselect_item));
				}
				m_bIsEnableFlag = !m_bIsEnableFlag;
				m_layoutItemDelete.setVisibility(View.VISIBLE);
				break;
			// If everything is selected, this clears all selections and leaves selection mode.
			// Otherwise it selects every entry, enters selection mode and hides the select-all
			// row.
			case R.id.layout_select_all:
				m_popupCtrl.dismiss();
				m_layoutItemDelete.setVisibility(View.VISIBLE);

				if (m_bIsSelectAll) {
					m_tvSelectItem.setText(getString(R.string.image_gridview_select_item));
					m_tvSelectAll.setText(getString(R.string.image_gridview_select_all));
					m_adapter.selectAll(m_gvPitures, false);
					m_bIsEnableFlag = false;
				} else {
					m_layoutSelectAll.setVisibility(View.GONE);
					m_tvSelectItem.setText(getString(R.string.image_gridview_deselect_item));
					m_adapter.selectAll(m_gvPitures, true);
					m_bIsEnableFlag = true;
				}
				m_bIsSelectAll = !m_bIsSelectAll;
                break;
			case R.id.layout_delete:
				m_popupCtrl.dismiss();
                showDeleteDialog();
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Configures the process-wide ImageLoader. Thread priority is NORM_PRIORITY - 2, which is 5 -
	 * 2 = 3. The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes, and cache file names are MD5
	 * hashes. LIFO loads the most recently requested cells first, such as those just scrolled into
	 * view. The memory cache keeps only one decoded size per URI.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * One grid entry: a file path and its selection flag. getView reads the flag as the model's
	 * state.
	 */
	class StructGallery {
		public String filePath;
		public boolean isSeleted = false;
	}

	private class ImageAdapter extends BaseAdapter {
		/**
		 * The list order is the grid's position order. Every position-based method indexes it
		 * directly.
		 */
		private ArrayList<StructGallery> m_listGallery = new ArrayList<StructGallery>();
		private LayoutInflater m_inflater;
		private DisplayImageOptions m_options;

		ImageAdapter(Context context) {
			m_inflater = LayoutInflater.from(context);
			// The same placeholder is used while loading, for an empty URI and on failure. RGB_565
			// decodes at 2 bytes per pixel instead of ARGB_8888's 4. EXIF orientation is applied.
			m_options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_default)
					.showImageForEmptyUri(R.drawable.image_default)
					.showImageOnFail(R.drawable.image_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		/**
		 * Returns a new list of every path in grid order, for the pager intent.
		 */
		public ArrayList<String> getAllFilePathData() {
			ArrayList<String> filePaths = new ArrayList<String>();
			for (int i = 0; i < m_listGallery.size(); i++) {
				filePaths.add(m_listGallery.get(i).filePath);
			}
			return filePaths;
		}

		@Override
		public int getCount() {
			return m_listGallery.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			final ViewHolder holder;

			// Inflates only when there is no recycled view. The ViewHolder is stored in the view's
			// tag so later binds skip findViewById.
			if (convertView == null) {
				view = m_inflater
						.inflate(R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progress);
				holder.imageViewSelected = (ImageView) view
						.findViewById(R.id.iv_selected);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Set from the model on every bind, because a recycled view still shows the previous
			// cell's check mark and tint.
			if (m_listGallery.get(position).isSeleted) {
				holder.imageViewSelected.setVisibility(View.VISIBLE);
				holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			} else {
				holder.imageViewSelected.setVisibility(View.GONE);
				holder.imageView.setColorFilter(null);
			}

			ImageLoader.getInstance().displayImage(
					"file://" + m_listGallery.get(position).filePath,
					holder.imageView, m_options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							holder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							holder.progressBar.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Converts bytes read to a percentage. For example, current 512 of
							// total 2048 gives round(25.0) = 25.
							holder.progressBar.setProgress(Math
									.round(100.0f * current / total));
						}
					});

			return view;
		}

		/**
		 * Replaces the content rather than appending to it. Every new entry starts unselected.
		 */
		public void addAll(ArrayList<String> files) {
			ArrayList<StructGallery> listGallery = new ArrayList<StructGallery>();
			for (int i = 0; i < files.size(); i++) {
				StructGallery stGallery = new StructGallery();
				stGallery.filePath = files.get(i);
				stGallery.isSeleted = false;
				listGallery.add(stGallery);
			}
			try {
				m_listGallery.clear();
				m_listGallery.addAll(listGallery);

			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		/**
		 * Sets every entry's flag and retints the child views that are present.
		 * notifyDataSetChanged then rebinds the visible cells, so getView also updates their check
		 * marks.
		 */
		public void selectAll(AdapterView<?> parent, boolean selection) {
			for (int i = 0; i < m_listGallery.size(); i++) {
				m_listGallery.get(i).isSeleted = selection;
				if (m_listGallery.get(i).isSeleted) {
					if (parent.getChildAt(i) != null && parent.getChildAt(i).getTag() != null) {
						((ViewHolder) parent.getChildAt(i).getTag()).imageView
								.setColorFilter(Color.GRAY,
										PorterDuff.Mode.MULTIPLY);
					}
				} else {
					if (parent.getChildAt(i) != null && parent.getChildAt(i).getTag() != null) {
						((ViewHolder) parent.getChildAt(i).getTag()).imageView
								.setColorFilter(null);
					}
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Toggles the flag at position and updates the tint and check mark on v. v's tag must hold
		 * the ViewHolder set by getView.
		 */
		public void changeSelection(View v, int position) {
			if (m_listGallery.get(position).isSeleted) {
				m_listGallery.get(position).isSeleted = false;
				((ViewHolder) v.getTag()).imageView.setColorFilter(null);
			} else {
				m_listGallery.get(position).isSeleted = true;
				((ViewHolder) v.getTag()).imageView.setColorFilter(Color.GRAY,
						PorterDuff.Mode.MULTIPLY);
			}

			if (m_listGallery.get(position).isSeleted) {
				((ViewHolder) v.getTag()).imageViewSelected
						.setVisibility(View.VISIBLE);
			} else {
				((ViewHolder) v.getTag()).imageViewSelected
						.setVisibility(View.GONE);
			}
		}

		/**
		 * Collects the paths of selected entries in grid order. The delete dialog uses them for
		 * both the disk delete and the list removal.
		 */
		public ArrayList<String> getSelectedFilePath() {
			ArrayList<String> dataArrayList = new ArrayList<String>();
			for (int i = 0; i < m_listGallery.size(); i++) {
				if (m_listGallery.get(i).isSeleted) {
					dataArrayList.add(m_listGallery.get(i).filePath);
				}
			}
			return dataArrayList;
		}

		/**
		 * Removes entries whose path equals a path in list. The work is list size times grid size
		 * comparisons, followed by one refresh.
		 */
		public void deleteSelectedItem(ArrayList<String> list) {
			for (int listIndex = 0; listIndex < list.size(); listIndex++) {
				for (int i = 0; i < m_listGallery.size(); i++) {
					if (m_listGallery.get(i).filePath.equals(list
							.get(listIndex))) {
						m_listGallery.remove(i);
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Lists every entry of the picture directory, subdirectories included, then reverses
	 * listFiles' order. A missing or unreadable directory makes listFiles return null, which
	 * yields an empty list.
	 */
	private ArrayList<String> getGalleryPhotos() {
		ArrayList<String> galleryList = new ArrayList<String>();
		try {

			final File sdcard = new File(MaApplication.getPicPath());
			final File[] files = sdcard.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					galleryList.add(files[i].getPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(galleryList);
		return galleryList;
	}


	/**
	 * Confirming first resets selection mode, the flags and the popup rows. The adapter's
	 * per-entry flags are untouched, so getSelectedFilePath still returns the selection. Entries
	 * are removed from the grid whether or not their files were deleted.
	 */
	private void showDeleteDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.image_gridview_delete));
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
								int whichButton) {
						dialog.cancel();
						m_bIsEnableFlag = false;
						m_bIsSelectAll = false;
						m_layoutItemDelete.setVisibility(View.GONE);
						m_layoutSelectAll.setVisibility(View.VISIBLE);
						m_tvSelectItem.setText(getString(R.string.image_gridview_select_item));
						ArrayList<String> dataToDelete = m_adapter.getSelectedFilePath();
						for (int i = 0; i < dataToDelete.size(); i++) {
							File file = new File(dataToDelete.get(i));
							// Each selected path is removed from disk before the adapter drops it.
							deleteFoder(file);
						}
						m_adapter.deleteSelectedItem(dataToDelete);
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}

	/**
	 * Returns true when the file does not exist, and for a regular file returns the result of
	 * delete. A directory yields true regardless of whether its nested deletes succeed. A path
	 * that exists but is neither a file nor a directory yields false.
	 */
	public static boolean deleteFoder(File file) {
		boolean bIsSuccess = true;
		if (file.exists()) {
			bIsSuccess = false;
			if (file.isFile()) {
				bIsSuccess = file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						deleteFoder(files[i]);
					}
				}
				// the directory itself is kept, only its contents are removed
				bIsSuccess = true;
			}
		}
		return bIsSuccess;
	}

	/**
	 * Cached in each inflated cell's tag. selectAll and changeSelection cast the tags back to this
	 * type.
	 */
	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
		ImageView imageViewSelected;
	}

}
