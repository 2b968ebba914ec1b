/*
 * Shows a single-choice list built from the string array in the launching intent, marks the row at
 * the passed index as selected, and scrolls to that row on resume. Tapping a row closes the
 * activity with RESULT_OK and a PARA extra that encodes the row's index. The back button closes it
 * with RESULT_CANCELED and no data.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class SettingSimpleListActivity extends MaBaseActivity {
	
	private ListView m_lvSimpleList;
	MaSimpleEditAdapter m_simpleTextAdapter;
	List<StructEditItem> m_list;
	private int m_selectedPos;
	private String[] m_selectors;
	private String m_strTitle;
	
	/**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        
    	TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
        m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);
        
        Intent intent = getIntent();
        m_strTitle = intent.getStringExtra("TITLE");
        tvHeadTitle.setText(m_strTitle);
        
        // Defaults to the first row when the caller passes no index.
        m_selectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
        
        m_list = new ArrayList<StructEditItem>();
        m_selectors = intent.getStringArrayExtra("STRING_LIST");
        // A missing STRING_LIST leaves the list empty instead of failing, and the title is still
        // shown.
        if(m_selectors != null){
	        for(int i = 0; i < m_selectors.length; i++) {
	        	StructEditItem structEditItem = new StructEditItem(m_selectors[i], "", 8);
				m_list.add(structEditItem);
	        }
        }
        
        // The bounds check stops an index past the end, such as 5 for a three-entry array, from
        // throwing; in that case no row is marked.
        if(m_selectors != null && m_selectedPos < m_selectors.length){
        	m_list.get(m_selectedPos).setM_bSelected(true);
        }
        
        m_simpleTextAdapter =new MaSimpleEditAdapter(this, m_list);
        m_lvSimpleList.setAdapter(m_simpleTextAdapter);
		
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				// The index is wrapped in a typed value string, so tapping the third row returns
				// "TYP,0|2".
				intent.putExtra("PARA", "TYP,0|" + position);
				setResult(RESULT_OK, intent);
                finish();
			}
		});
        
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// SettingSingleRfidActivity applies a result only on RESULT_OK, so backing out
				// leaves its value unchanged.
				setResult(RESULT_CANCELED, intent);
                finish();
			}
		});
    }

	
	@Override
	protected void onResume() {

        // This repeats the bounds check from onCreate; each time the activity resumes, the list
        // takes focus and scrolls to the marked row.
        if(m_selectors != null && m_selectedPos < m_selectors.length){
            m_lvSimpleList.requestFocus();
            m_lvSimpleList.setSelection(m_selectedPos);
        }
		super.onResume();
	}
	
}
