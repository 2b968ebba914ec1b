/*
 * Lists stored accounts from MaDataBase and lets the user create, edit or delete them. onCreate
 * opens the database and makes sure the account table exists. onResume rebuilds the list adapter
 * from a fresh cursor, so changes made in MaCreateActivity show on return. Clicks open
 * MaCreateActivity with ACCOUNT_EDIT and ACCOUNT_TYPE extras, and a long click opens a delete
 * confirmation that removes the row and swaps in a new cursor.
 */
package com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.adapter.AdapterAccount;
import com.android.ButtonUtil;
import com.tech.custom.CustomDialog;
import com.database.MaDataBase;
import com.valrator.hdprocloud.R;
import com.tech.util.LogUtil;

public class MaAccountActivity extends Activity 
{
	private final String TAG = "SmartPanel_" + getClass().getSimpleName();
	private ListView m_lvAccount;
	private Button m_btnCreate;
	private ListView m_lvMenu;
	private PopupWindow m_popup;
	private AdapterAccount m_adapterAccount;
	/**
	 * Last dialog built by CreatDialog(int, Cursor); the lv_list click branch dismisses it.
	 */
	private CustomDialog m_Dialog;
	private MaDataBase m_dataBase;

	/**
	 * Dialog kinds passed to CreatDialog(int, Cursor); long clicks always pass DIALOG_DEL.
	 */
	private final int DIALOG_DEL = 0;
	private final int DIALOG_MENU = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_account);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LogUtil.d("onCreate()");

		m_dataBase = new MaDataBase(this);
		// The table is created only when missing, so existing accounts survive each launch.
		m_dataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);
		if(!m_dataBase.tabIsExist(MaDataBase.TABLE_ACCOUNT))
		{
			m_dataBase.createTable();
		}

		m_lvAccount = (ListView) findViewById(R.id.lv_account);	
		m_lvAccount.setOnItemClickListener(m_onItemClickListener);
		m_lvAccount.setOnItemLongClickListener(m_itemLongListener);

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		m_btnCreate = ButtonUtil.setButtonListener(this, R.id.btn_create, m_onClickListener);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		//账号管理
		Cursor cursor = m_dataBase.fetchAllAccountData();
		if (cursor != null && cursor.getCount() >= 0)
		{
			int layout = R.layout.item_common_h;
			// Columns map pairwise to views: the user type goes to the icon and the account name
			// to the text.
			String[] arrayfromColumns = new String[]{MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT};	
			int[] arrayToIds = new int[]{R.id.iv_icon, R.id.tv_name};
			if (m_adapterAccount != null)
			{
				// The old adapter is detached from its cursor before a new adapter replaces it; on
				// the first resume there is no old adapter.
				m_adapterAccount.changeCursor(null);
			}
			m_adapterAccount = new AdapterAccount(this , layout, cursor,arrayfromColumns, arrayToIds);
			m_lvAccount.setAdapter(m_adapterAccount);
		}
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;

			case R.id.btn_create:
				Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				// The create button always asks for type 1, unlike the menu paths, which derive
				// the type from the clicked row's position.
				intent.putExtra("ACCOUNT_EDIT", 0);
				intent.putExtra("ACCOUNT_TYPE", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			default:
				break;
			}
		}
	};


	AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// One listener serves three lists, told apart by the parent's id; this branch
			// dismisses m_popup, so the popup must be showing.
			if(parent.getId() == R.id.lv_menu)//menu 自定义dialog点击监听
			{
				m_popup.dismiss();
				Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);
				intent.putExtra("ACCOUNT_TYPE", position);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			else if(parent.getId() == R.id.lv_list)//自定义nodatetip点击监听
			{
				m_Dialog.dismiss();
				Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);
				// The type is position + 1 here but plain position in the popup branch, so row 0
				// of this list gives type 1.
				intent.putExtra("ACCOUNT_TYPE", position + 1);//第一个是个人用户
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			else
			{
				// For the account list the item is the adapter's cursor already moved to the
				// clicked row, so the id and type come from that row.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				int nId = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
				int nType = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE));

				Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				// The row id goes in ACCOUNT_EDIT here, whereas both create paths pass 0.
				intent.putExtra("ACCOUNT_EDIT", nId);
				intent.putExtra("ACCOUNT_TYPE", nType);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}
	};

	AdapterView.OnItemLongClickListener m_itemLongListener = new AdapterView.OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> view, View v,
				int position, long id)
		{
			// The cursor is shared with the list, so the dialog reads the row's name and id from it
			// at once, before a redraw moves it to another row.
			final Cursor cursor = (Cursor)view.getItemAtPosition(position);
			CreatDialog(DIALOG_DEL, cursor);
			// Returning true consumes the long click, so the short-click handler does not also
			// fire.
			return true;
		}

	};

	/**
	 * Same delete confirmation as the DIALOG_DEL case below, but built on the platform
	 * AlertDialog; the row id is read before the dialog shows.
	 */
	public void CreatDialog(final Cursor cursor) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.all_del) + cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
		final int id = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Deletes by the id captured when the dialog was built, then refetches all
				// accounts so the list drops the removed row.
				m_dataBase.deleteAccountData(id);
				Cursor cur = m_dataBase.fetchAllAccountData();
				m_adapterAccount.changeCursor(cur);
				m_adapterAccount.notifyDataSetChanged();

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel,new DialogInterface.OnClickListener() {
			/** 
			 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds a CustomDialog. Only DIALOG_DEL sets content; DIALOG_MENU and any other type show
	 * an empty dialog.
	 */
	public void CreatDialog(int nType, final Cursor cursor) 
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);


		switch(nType)
		{
		case DIALOG_DEL:
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.all_del) + cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
			// The id goes into a final local now, because the confirm listener runs later, when
			// the shared cursor may point at another row.
			final int id = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
			builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					m_dataBase.deleteAccountData(id);
					Cursor cur = m_dataBase.fetchAllAccountData();
					// The fresh cursor replaces the old one in the adapter, so the deleted account
					// disappears from the list.
					m_adapterAccount.changeCursor(cur);
					m_adapterAccount.notifyDataSetChanged();

					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.all_cancel,new DialogInterface.OnClickListener() {
				/** 
				 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			break;
		case DIALOG_MENU:
			break;
		default:
			break;	
		}


		// The built dialog is kept in m_Dialog so the lv_list click branch can dismiss it.
		m_Dialog = builder.create();
		m_Dialog.show();
		//设置窗口大小
		WindowManager.LayoutParams params = m_Dialog.getWindow().getAttributes();
		Display d = this.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高  

		// The width is 80% of the screen, truncated to int, e.g. 1080 px gives 864; the height
		// keeps its default. It is applied after show() to the live window's attributes.
		params.width = (int) (d.getWidth() * 0.8);   //宽度设置为屏幕的0.8  
		m_Dialog.getWindow().setAttributes(params); 
	}
}
