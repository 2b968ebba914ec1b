/*
 * Form for adding or editing a stored account; it extends plain Activity rather than the base
 * activity. The intent's ACCOUNT_TYPE picks the form variant, and ACCOUNT_EDIT, when positive,
 * names the database row whose fields prefill the inputs. Saving builds a StructAccount from every
 * field, updates that row or inserts a new one, stores the IP under MA_CMS_IP in shared
 * preferences for type 1, then closes with the slide animation.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.database.MaDataBase;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructAccount;
import com.tech.util.LogUtil;

public class MaCreateActivity extends Activity {
	private EditText m_edtAccount;
	private EditText m_edtId;
	private EditText m_edtPsw;
	private EditText m_edtIp;
	private EditText m_edtPort;
	private EditText m_edtUid;
	/**
	 * 0 for a device account and 1 for a platform account, as the switch comments mark; any other
	 * value shows the device form.
	 */
	private int m_s32Type = 0;
	/**
	 * Row id of the account being edited; 0, the default when the extra is absent, means a new
	 * account.
	 */
	private int m_s32Id;
	private MaDataBase m_dataBase;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ma_create);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		LogUtil.d("onCreate()");
		
		m_dataBase = new MaDataBase(this);
		// The table is selected and created if missing before any fetch, insert or update below.
		m_dataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);

	    if(!m_dataBase.tabIsExist(MaDataBase.TABLE_ACCOUNT)){
			m_dataBase.createTable();
		}
		
		Intent intent = getIntent();
		m_s32Type = intent.getIntExtra("ACCOUNT_TYPE", 0);
		m_s32Id = intent.getIntExtra("ACCOUNT_EDIT", 0);

		LinearLayout layoutAccount = (LinearLayout) findViewById(R.id.layout_account);
		LinearLayout layoutId = (LinearLayout) findViewById(R.id.layout_id);
		LinearLayout layoutPsw = (LinearLayout) findViewById(R.id.layout_psw);
		LinearLayout layoutIp = (LinearLayout) findViewById(R.id.layout_ip);
		LinearLayout layoutPort = (LinearLayout) findViewById(R.id.layout_port);
		LinearLayout layoutUid = (LinearLayout) findViewById(R.id.layout_uid);

		m_edtAccount = (EditText) findViewById(R.id.edt_account);
		m_edtId = (EditText) findViewById(R.id.edt_id);
		m_edtPsw = (EditText) findViewById(R.id.edt_psw);
		m_edtIp = (EditText) findViewById(R.id.edt_ip);
		m_edtPort = (EditText) findViewById(R.id.edt_port);
		m_edtUid = (EditText) findViewById(R.id.edt_uid);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// Account and password rows are shown for every type; type 1 also changes the title and
		// hides the port and UID rows, while type 0 keeps the layout as it is.
		layoutAccount.setVisibility(View.VISIBLE);
		layoutPsw.setVisibility(View.VISIBLE);
		switch(m_s32Type){
		case 0://device
			break;
		case 1://platform
			tvTitle.setText(getString(R.string.title_platform));
			layoutPort.setVisibility(View.GONE);
			layoutUid.setVisibility(View.GONE);
			break;
		}

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_save, m_clickListener);
		
		if(m_s32Id > 0){
			// The cursor is read with no move call, so it must come back positioned on the row;
			// the port is stored as an int and shown as text, e.g. 18034 becomes "18034".
			Cursor cursor = m_dataBase.fetchAccountData(m_s32Id);
			m_edtAccount.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
			m_edtId.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
			m_edtPsw.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
			m_edtIp.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
			m_edtPort.setText(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT))+"");
			m_edtUid.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));
			cursor.close();
		}else{
			// New platform accounts get the default account label, an empty id, the CMS IP from
			// MaApplication and port 18034; the port row stays hidden, so that value is saved
			// without being shown.
			switch(m_s32Type){
			case 1:
				m_edtAccount.setText(getString(R.string.login_account));
				m_edtId.setText("");
				m_edtIp.setText(MaApplication.getCmsIp());
				m_edtPort.setText("18034");
                layoutPort.setVisibility(View.GONE);
                layoutUid.setVisibility(View.GONE);
				break;
			}
		}
		
	}
	
	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nId = v.getId();
			switch (nId) {
			case R.id.btn_back: {
				MaCreateActivity.this.finish();
				MaCreateActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			}
			case R.id.btn_save: {
				StructAccount account = new StructAccount();
				account.setAccount(m_edtAccount.getText().toString());
				account.setId(m_edtId.getText().toString());
				account.setPsw(m_edtPsw.getText().toString());
				// Every save, new or edited, sets the remember flag to 1.
				account.setRemember(1);
				account.setType(m_s32Type);

				account.setIp(m_edtIp.getText().toString());
				// An empty port field is saved as 0; otherwise the text is parsed as an integer,
				// e.g. "18034" gives 18034.
				if(m_edtPort.getText().toString().equals("")){
					account.setPort(0);
				}else{
					account.setPort(Integer.valueOf(m_edtPort.getText().toString()));
				}
				account.setUid(m_edtUid.getText().toString());
				
				// A positive row id from the intent updates that row; otherwise a new row is
				// inserted.
				if(m_s32Id > 0){
					m_dataBase.updateAccountData(m_s32Id, account);
				}else{
					m_dataBase.insertAccountData(account);
				}

				// Only platform accounts write their IP to the MA_CMS_IP preference.
				if(m_s32Type == 1){
					SaveCmsIp(m_edtIp.getText().toString());
				}
				MaCreateActivity.this.finish();
				MaCreateActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			}
			}
		}
	};
	
	
	public void SaveCmsIp(String Ip){
		SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(),
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		editor.putString("MA_CMS_IP", Ip);
		// commit writes synchronously on the UI thread and returns whether it succeeded; that
		// result is not checked here.
		editor.commit();
	}
}
