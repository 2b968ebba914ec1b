/*
 * Turns a list of StructXmlParam rows into list-item views for an Android list and reports taps on
 * them. getView sends each row down one of three paths: rows with a null value are laid out by
 * their numeric type in displayXmlValueEmptyType; rows whose value splits on "|" into one or two
 * parts are laid out by the type tag before the first comma, on one line or on two lines when the
 * display type is 101; any other value becomes a plain title row. Most branches write a type code
 * back into the row, so the shared list changes as rows are displayed. Switches and buttons report
 * through the CallBackListener with the CMD_ codes, passing the row position kept in the view's
 * tag. The setters' flags take effect on the next getView, and the row count stays cached until
 * notifyDataSetChanged runs.
 */
package com.miledor.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.SlipButton;
import com.database.AlarmDefined;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter keeps the caller's list reference rather than a copy, so rows edited here through
 * setType, setSelPosition and setBtnEnable are the caller's own objects.
 */
public class AdapterXmlParam extends BaseAdapter  {
	
	private List<StructXmlParam> m_listXmlParam;
	/**
	 * Cached row count returned by getCount; it is refreshed only in the constructor and in
	 * notifyDataSetChanged, so a caller that adds to or removes from the list must notify before
	 * the list view asks for rows again.
	 */
	private int m_s32Size;
	private LayoutInflater m_inflater;
	private Context m_context;
	/**
	 * When false, the "next" arrow is made invisible on editable rows; the row keeps its space in
	 * the layout.
	 */
	private boolean m_bIsEditMode = true;
	/**
	 * Only "STR" rows read this flag: when true they use the full-display text layout instead of
	 * the edit row.
	 */
	private boolean m_bIsDisplayFull = false;
	/**
	 * Only "S32" rows read this flag: when true they are treated like "NUM" rows; otherwise they
	 * fall through to the plain text branch.
	 */
	private boolean m_bIsNumberPage = false;
	
	private CallBackListener m_callBackListener;
	
	/**
	 * Sent by the type-16 button row, with 0 as the position argument and null as the data.
	 */
	public static final int CMD_LAYOUT_BUTTON_CLICK = 1;
	public static final int CMD_CLICK_ADD = 2;
	/**
	 * Sent by both the info button and the info area of a type-26 row, with that row's position.
	 */
	public static final int CMD_CLICK_INFO = 3;
	/**
	 * Sent when a slide switch changes: type-12/14 switches pass "T" or "F", and "BOL" rows pass
	 * "BOL|T" or "BOL|F".
	 */
	public static final int CMD_SLBUTTON = 0;
	
	public AdapterXmlParam(Context context, List<StructXmlParam> listData) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		this.m_listXmlParam = listData;
		// A null list gives a count of zero, so the list view asks for no rows and getView never
		// touches the list.
		if (m_listXmlParam != null) {
			m_s32Size = m_listXmlParam.size();
		}
		else {
			m_s32Size = 0;
		}
		m_bIsDisplayFull = false;
		m_bIsNumberPage = false;
	}
	
	@Override 
	public void notifyDataSetChanged() {
		// Reads the current list size before the base class tells observers, so the count they
		// read next matches the list.
		m_s32Size = this.m_listXmlParam.size();
		super.notifyDataSetChanged();
	}

	public void updateData(List<StructXmlParam> listXmlParam) {
		// Replaces the list reference and refreshes the cached count in one step; setting the
		// field alone would leave getCount reporting the old size.
		this.m_listXmlParam = listXmlParam;
		notifyDataSetChanged();
	}
	
	public void setIsNumberPage(boolean bIsNumberPage){
		m_bIsNumberPage = bIsNumberPage;
	}
	
	public void setContentEditMode(boolean bIsEditMode) {
		this.m_bIsEditMode = bIsEditMode;
	}
	
	public int getCount() {
		// The cached count, not the live list size; see m_s32Size.
		return m_s32Size;
	}

	public Object getItem(int s32Position) {
		return s32Position;
	}

	public long getItemId(int s32Position) {
		return s32Position;
	}
	
	public void setCallBackListener(CallBackListener callBackListener) {
		m_callBackListener = callBackListener;
	}
	
	public void setSelectors(String[] selectors) {
	}
	
	public void setTextDisplayFull(boolean bIsDisplayFull) {
		this.m_bIsDisplayFull = bIsDisplayFull;	
	}

	/**
	 * The view argument is reused only by types 12/14 and 19 in displayXmlValueEmptyType; every
	 * other path inflates a new view, which is why click listeners can be attached freshly on each
	 * call.
	 */
	public View getView(final int s32Position, View view, ViewGroup parent) {
		
		// Read once before any branch rewrites the row's type, so the type-25 check in
		// displayTwoParaOneRow sees the type stored before this call.
		final int s32Type = m_listXmlParam.get(s32Position).getType();
		if (m_listXmlParam.get(s32Position).getXmlVal() == null) {
			return displayXmlValueEmptyType(s32Type, view, s32Position);
		}
		
		// Splits on a literal pipe; Java's split drops trailing empty parts, so "STR|" gives one
		// part and the value text is left blank, while "STR|abc" gives two.
		final String[] arrayPara = m_listXmlParam.get(s32Position).getXmlVal().split("\\|");
		// Three or more parts, such as "A|B|C", cannot be read as tag and value, so the row is
		// shown as a plain title with type code 1.
		if (arrayPara.length != 2 && arrayPara.length != 1) {
			m_listXmlParam.get(s32Position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView) view.findViewById(R.id.tv_title);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode) {
				iVNext.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}
	
		// 双参数: 类型|值
		if (m_listXmlParam.get(s32Position).getDisplayType() == 101) {
			// Display type 101 puts the title and the value on separate lines; every other display
			// type uses the one-line layouts.
			return displayTwoParaTwoRow(arrayPara, s32Type, s32Position, view);
		}
		else {
			return displayTwoParaOneRow(arrayPara, s32Type, s32Position, view);
		}
	}
	
	/**
	 * Returns the text after the pipe for a two-part value, reshaped for two tags, and returns any
	 * other input unchanged; only the tag before the first comma is checked.
	 */
	private String DataFormatConvert(String strInput) {
		if (strInput == null) {
			return null;
		}
		String result = strInput;
		String[] arrayPara = strInput.split("\\|");
		if (arrayPara.length == 2) {
			result = arrayPara[1];
			String[] arrayType = arrayPara[0].split(",");
			String strType = arrayType[0];
			// A time stored with a dot is shown with a colon: "HMA|08.30" becomes "08:30"; a value
			// without exactly one dot is returned as it stands.
			if(strType. equals("HMA")) {
				if(arrayPara. length == 2) {
					String[] arrayHm= arrayPara[1].split("\\.");
					if(arrayHm.length == 2) {
						result = arrayHm[0] + ":" + arrayHm[1];
					}
				}
			}
			else if(strType. equals("MAC")) {
				// Six dot-separated groups are joined with dashes: "MAC|a.b.c.d.e.f" becomes
				// "a-b-c-d-e-f"; any other group count returns the raw value.
				String[] arrayMAC = arrayPara[1].split("\\.");
				if( arrayMAC. length == 6) {
					result = arrayMAC[0] + "-" + arrayMAC[1] + "-" + arrayMAC[2]+"-"+ arrayMAC[3]+ "-" + arrayMAC[4]+ "-" + arrayMAC[5];
				}
			}
		}		
		return result;
	}
	
	/**
	 * Lays out rows whose value string is null, choosing the layout from the type alone. Types 14
	 * and 19 reuse a recycled view that holds their own cached children; every other type inflates
	 * a new view.
	 */
	private View displayXmlValueEmptyType(int s32Type, View view, final int s32Position) {
		
		if (s32Type == 4) {
			// Type 4 shows the empty layout with nothing bound to it.
			view = m_inflater.inflate(R.layout.item_ma_empty, null);
				
		}
		else if (s32Type == 27) {
			view = m_inflater.inflate(R.layout.item_ma_empty_with_para, null);
		}
		else if (s32Type == 16) {
			view = m_inflater.inflate(R.layout.item_simple_text_button, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			LinearLayout layoutButton = (LinearLayout)view.findViewById(R.id.layout_button);
			// The click reports no position, so the callback cannot tell which type-16 row was
			// tapped if there are several.
			layoutButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (m_callBackListener != null) {
						m_callBackListener.onVideoCallBack(CMD_LAYOUT_BUTTON_CLICK, 0, null);
					}
				}
			});
		}
		else if (s32Type == 17) {
			view = m_inflater.inflate(R.layout.item_simple_tips_head, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_name);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			
		}
		else if (s32Type == 14 || s32Type == 12) {
			//全部开关
			SwitchViewCache viewCache = null;
			// Type 12 always inflates a fresh view, because it hides its title below. Type 14
			// reuses a recycled view only when its tag is a SwitchViewCache, that is when the view
			// came from this branch; a view of another row type is not reused.
			if (s32Type == 12 || view == null || !(view.getTag() instanceof SwitchViewCache)) {
				view = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
				viewCache = new SwitchViewCache(view);
				view.setTag(viewCache);
			}
			else {
				viewCache = (SwitchViewCache)view.getTag();
			}
			
			TextView tvTitle = viewCache.getTitleView();
			tvTitle.setText(m_listXmlParam.get(s32Position).getXmlOptionName());

			if (s32Type == 12) {
				tvTitle.setVisibility(View.GONE);
			}
			else {
				tvTitle.setVisibility(View.VISIBLE);
			}
			// The switch state comes from a separate label on the row, not from the null value
			// that led here.
			String statusLabel = m_listXmlParam.get(s32Position).getSwitchStatusXmlVal();
			int s32Status = 0;
			// A missing or non-numeric label leaves the state at 0, which shows as off.
			try {
				s32Status = Integer.parseInt(XmlDevice.getLabelResult(statusLabel));
			}
			catch (Exception e) {
				//ignore;
			}
			
			ImageView ivStatus = viewCache.getStatusView();
			// Only 1 shows the "on" image and 2 the "unknown" image; 0, 3 and every other value
			// show "off".
			switch (s32Status) {
				case 0:			
					ivStatus.setImageResource(R.drawable.device_colorlight_off);
					break;
				case 1:
					ivStatus.setImageResource(R.drawable.device_colorlight_on);
					break;
				case 2:
					ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
					break;
				case 3:
					ivStatus.setImageResource(R.drawable.device_colorlight_off);
					break;
				default:
					ivStatus.setImageResource(R.drawable.device_colorlight_off);
					break;
			}

			SlipButton slipBtn = viewCache.getButtonView();
			// The switch is checked only for state 1, so "unknown" (2) shows unchecked.
			slipBtn.setCheck((s32Status == 1) ? true : false);
			// The position tag lets the single SlipBtnChangeListener class find which row changed;
			// it must be reset on each bind because a recycled type-14 view may now show another
			// row.
			slipBtn.setTag(s32Position);
			// A new listener is set on every bind, replacing the one from the row the recycled
			// view showed before.
			slipBtn.SetOnChangedListener(new SlipBtnChangeListener());
			
			TextView tvStatus = viewCache.getStatusTextView();
			// State 3 swaps the switch for an "unregistered" text; the else branch restores both,
			// which a recycled view needs.
			if (s32Status == 3) {
				tvStatus.setText(m_context.getString(R.string.all_unregister));
				tvStatus.setVisibility(View.VISIBLE);
				slipBtn.setVisibility(View.GONE);
			}
			else {
				tvStatus.setVisibility(View.GONE);
				slipBtn.setVisibility(View.VISIBLE);
			}
		}
		else if (s32Type == 20) {
			// Type 20 shows two title/value pairs; the values are passed through
			// XmlDevice.getLabelResult before display.
			view = m_inflater.inflate(R.layout.item_ma_pair_text, null);
			TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			
			TextView tvTitle2 = (TextView) view.findViewById(R.id.tv_title2);
			TextView tvContent2 = (TextView) view.findViewById(R.id.tv_content2);

			// Row numbers are 1-based: position 0 shows "1".
			tvNum.setText(String.valueOf(s32Position + 1));
			tvTitle.setText(m_listXmlParam.get(s32Position).getTitle());
			tvContent.setText(XmlDevice.getLabelResult(m_listXmlParam.get(s32Position).getContent()));

			tvTitle2.setText(m_listXmlParam.get(s32Position).getTitle2());
			tvContent2.setText(XmlDevice.getLabelResult(m_listXmlParam.get(s32Position).getContent2()));
		}
		else if (s32Type == 19) {
			//系统日志
			ViewCacheLog viewCache = null;
			// Reuses the recycled view only if its tag is a ViewCacheLog, so a view built for a
			// switch row is never read as a log row.
			if (view == null || !(view.getTag() instanceof ViewCacheLog)) {
				view = m_inflater.inflate(R.layout.item_system_logs, null);
				viewCache = new ViewCacheLog(view);
				view.setTag(viewCache);
			}
			else {
				viewCache = (ViewCacheLog)view.getTag();
			}
			
			// Each log field is set only when its key is present in the row's label map, and is
			// emptied otherwise, so a recycled view shows nothing of the row it showed before.
			HashMap<String,String> hashMap = m_listXmlParam.get(s32Position).getMapLabel();
			TextView tvLogId = viewCache.getLogIdView();
			// The log number is the 1-based list position, not a value from the log entry.
			tvLogId.setText(String.valueOf(s32Position + 1));
			
			TextView tvLogTime = viewCache.getLogTimeView();
			tvLogTime.setText("");
			if (hashMap.containsKey("Time")) {
				// The "Time" label is unwrapped and then reformatted by StringUtil.formatDateTime
				// before display.
				String strTime = StringUtil.formatDateTime(XmlDevice.getLabelResult(hashMap.get("Time")));
				tvLogTime.setText(strTime);
			}
			
			TextView tvLogEvent = viewCache.getLogEventView();
			tvLogEvent.setText("");
			try {
				if (hashMap.containsKey("Event")) {
					// The unwrapped "Event" code is looked up in AlarmDefined.ALARM, whose value
					// is used as a string resource id; a null code or one not in the map shows the
					// generic alarm_wrong text.
					String strCid = XmlDevice.getLabelResult(hashMap.get("Event"));
					if (strCid != null && AlarmDefined.ALARM.get(strCid) != null) {
						int s32AlarmInformation = AlarmDefined.ALARM.get(strCid).intValue();
						tvLogEvent.setText(m_context.getString(s32AlarmInformation));
					}
					else {
						tvLogEvent.setText(m_context.getString(R.string.alarm_wrong));
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				tvLogEvent.setText(m_context.getString(R.string.alarm_wrong));
			}
			
			TextView tvLogZone = viewCache.getLogZoneView();
			tvLogZone.setText("");
			if (hashMap.containsKey("Area")) {
				String zone = XmlDevice.getLabelResult(hashMap.get("Area"));
				tvLogZone.setText(zone);
			}
		}
		else if (s32Type == 26) {
			// Type 26 shows a found device; "Did" and "Ip" are unwrapped with getStrResult, and a
			// missing key leaves that field as inflated.
			view = m_inflater.inflate(R.layout.item_ma_search_dev, null);
			TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
			TextView tvDid = (TextView) view.findViewById(R.id.tv_did);
			HashMap<String,String> hashMap = m_listXmlParam.get(s32Position).getMapLabel();
			if(hashMap.containsKey("Did")) {
				String strDid = XmlDevice.getStrResult(hashMap.get("Did"));
				tvDid.setText(strDid);
			}
			if(hashMap.containsKey("Ip")) {
				String strIp = XmlDevice.getStrResult(hashMap.get("Ip"));
				tvIp.setText(strIp);
			}
			Button btnInfo = (Button) view.findViewById(R.id.btn_info);
			// The position is kept in the button's tag and read back in the click, so the handler
			// reports the row this view was bound to.
			btnInfo.setTag(s32Position);
			btnInfo.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					int position = (Integer)v.getTag();
				
					if (m_callBackListener != null) {
						m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, position, null);
					}
				}
			});
			// The whole info area sends the same CMD_CLICK_INFO as the button, so either tap
			// reaches the same callback.
			LinearLayout layoutInfo = (LinearLayout) view.findViewById(R.id.layout_info);
			layoutInfo.setTag(s32Position);
			layoutInfo.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					int position = (Integer)v.getTag();
				
					if (m_callBackListener != null) {
						m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, position, null);
					}
				}
			});
		}
		else if (s32Type == 20) {
			view = m_inflater.inflate(R.layout.item_ma_pair_text, null);
			TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			
			TextView tvTitle2 = (TextView) view.findViewById(R.id.tv_title2);
			TextView tvContent2 = (TextView) view.findViewById(R.id.tv_content2);

			tvNum.setText(String.valueOf(s32Position + 1));
			String strContent = m_listXmlParam.get(s32Position).getContent();
			String strContent2 = m_listXmlParam.get(s32Position).getContent2();
			tvTitle.setText(m_listXmlParam.get(s32Position).getTitle());
			tvContent.setText(DataFormatConvert(strContent));

			tvTitle2.setText(m_listXmlParam.get(s32Position).getTitle2());
			tvContent2.setText(DataFormatConvert(strContent2));
		}
		else {
			// Any type not handled above is rewritten to 1 and shown as a plain title row with no
			// value text.
			m_listXmlParam.get(s32Position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView) view.findViewById(R.id.tv_title);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
		
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
		}
		
		return view;

	}

	/**两个参数，一行显示，第二个参数为值*/
	private View displayTwoParaOneRow(final String[] arrayPara, final int s32Type, final int s32Position, View view) {
		
		// Only the text before the first comma of the tag part picks the branch: "S32,0,100|5" is
		// handled as "S32". Branch order matters: "STR" goes to full display before the type-25
		// check, and "S32" without the number-page flag reaches the last branch.
		String strType = arrayPara[0].split(",")[0];
		if (strType.equals("MAC")) {
			// One-line MAC rows show the raw value; the dashed form from DataFormatConvert is used
			// only in the two-line layout.
			m_listXmlParam.get(s32Position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView) view.findViewById(R.id.tv_title);
			TextView tvData = (TextView) view.findViewById(R.id.tv_content);
			ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
			if(!m_bIsEditMode){
				iVNext.setVisibility(View.INVISIBLE);
			}
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1]);
			}
		}
		else if (strType.equals("BOL")) {
			// The switch is checked only when the value is exactly "T"; a one-part value leaves
			// the switch in its inflated state.
			m_listXmlParam.get(s32Position).setType(2);
			view = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
			TextView tvTitle = (TextView)view.findViewById(R.id.tv_item_title);
			tvTitle.setText( m_listXmlParam.get(s32Position).getXmlOptionName());
			
			SlipButton slipBtn = (SlipButton)view.findViewById(R.id.sbtn_zone_bypass);
			if (arrayPara.length == 2) {
				slipBtn.setCheck(arrayPara[1].equals("T") ? true : false);
			}
			slipBtn.setTag(s32Position);
			// Unlike SlipBtnChangeListener, this listener does not write the new state into the
			// row; it only reports "BOL|T" or "BOL|F" with the position from the tag.
			slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
				
				public void OnChanged(View v, boolean checkState) {
					int position = (Integer)v.getTag();
					if (checkState) {
						if (m_callBackListener != null) {
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, position, "BOL|T");
						}
					}
					else if (m_callBackListener != null) {
						m_callBackListener.onVideoCallBack(CMD_SLBUTTON, position, "BOL|F");
					}
				}
			});
		}
		else if (strType.equals("NEA")) {
			// NEA rows get type code 7 and always hide the arrow, whatever the edit mode.
			m_listXmlParam.get(s32Position).setType(7);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1]);
			}
			ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
			iVNext.setVisibility(View.INVISIBLE);
		}
		else if (strType.equals("PWD")) {
			m_listXmlParam.get(s32Position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
			if(!m_bIsEditMode){
				iVNext.setVisibility(View.INVISIBLE);
			}
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1]);
			}
			// Sets the password input type on the value text so it is shown masked.
			tvData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else if (strType.equals("TYP")) {
			m_listXmlParam.get(s32Position).setType(3);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			
			// The value is an index into the row's selector names; a non-numeric value falls back
			// to index 0.
			int s32Index = 0;
			try {
				if (arrayPara.length == 2) {
					s32Index = Integer.parseInt(arrayPara[1]);
				}
			}
			catch (NumberFormatException e) {
				//ignore
			}
			// The name is shown and the selection stored only when selector names exist and the
			// index is below their count; otherwise the value text stays empty and the stored
			// selection is unchanged.
			if(m_listXmlParam.get(s32Position).getSelectorNames() != null && s32Index < m_listXmlParam.get(s32Position).getSelectorNames().length){
				tvData.setText(m_listXmlParam.get(s32Position).getSelectorNames()[s32Index]);
				m_listXmlParam.get(s32Position).setSelPosition(s32Index);		
			}
		}
		else if (strType.equals("ENU")) {
			//枚举
			m_listXmlParam.get(s32Position).setType(30);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			
			// Enum rows hand the whole value string, not just the part after the pipe, to
			// XmlDevice, which returns the choices and the selected index; an index outside the
			// choices leaves the text blank.
			String xmlVal = m_listXmlParam.get(s32Position).getXmlVal();
			String[] arrayContent  = XmlDevice.getEnumResultArray(xmlVal);
			int s32SelectedPos = XmlDevice.getEnumSelectPos(xmlVal);
			if (arrayContent != null && s32SelectedPos < arrayContent.length && s32SelectedPos >= 0) {
				tvData.setText(arrayContent[s32SelectedPos]);
			}
			
		}
		else if (strType.equals("DTA")) {
			//时间
			m_listXmlParam.get(s32Position).setType(15);
			// Date rows get type code 15, have no arrow view, and show the value reformatted by
			// StringUtil.formatDateTime.
			view = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				String strTime =  StringUtil.formatDateTime(arrayPara[1]);
				tvData.setText(strTime);
			}
			
		}
		else if (strType.equals("DAT")) {
			//时间
			m_listXmlParam.get(s32Position).setType(15);
			// Same handling as the "DTA" branch above.
			view = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				String strTime =  StringUtil.formatDateTime(arrayPara[1]);
				tvData.setText(strTime);
			}
			
		}
		else if ((strType.equals("S32") && m_bIsNumberPage  ) || strType.equals("NUM")){
			//数字 
			m_listXmlParam.get(s32Position).setType(1);
			// Numeric rows use the number edit layout and keep type code 1.
			view = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			if(!m_bIsEditMode){
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				// The number is shown scaled by the row's divisor, with as many decimals as the
				// divisor has zeros: with a divisor of 10, "123" shows as "12.3", and with 100,
				// "105" as "1.05" and "-105" as "-1.05".
				if(m_listXmlParam.get(s32Position).isNumScale()){
					int divisor = m_listXmlParam.get(s32Position).getNumScale();
					// The raw value must be an integer; the scaled division is done in BigDecimal
					// so the shown digits are exact.
					int numberInput=Integer.parseInt(arrayPara[1]);
					String  strScaled =BigDecimal.valueOf(numberInput).divide(BigDecimal.valueOf(divisor), String.valueOf(divisor).length() - 1, RoundingMode.DOWN).toPlainString();
					tvData.setText(strScaled);
				}else{
					tvData.setText(arrayPara[1]);
				}	
			}
		}
		else if (strType.equals("HMA")) {
			//时间
			m_listXmlParam.get(s32Position).setType(18);
			// Time rows get type code 18, always hide the arrow, and show the stored text as is,
			// with no dot-to-colon change.
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
			iVNext.setVisibility(View.INVISIBLE);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1]);
			}
			
		}
		else if (strType.equals("STR") && m_bIsDisplayFull) {
			//字符串
			m_listXmlParam.get(s32Position).setType(1);
			// Chosen only when full display is on; the whole string is shown in the full-display
			// layout, which has no arrow.
			view = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			TextView tvContent = (TextView)view.findViewById(R.id.tv_content);
			
			if (arrayPara.length == 2) {
				tvContent.setText(arrayPara[1]);
			}	
		}
		else if (strType.equals("UTF")) {
			//通用字符串 16 进制 
			m_listXmlParam.get(s32Position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				// The value is treated as hex text and decoded with the UTF-8 charset by
				// StringUtil.HexStringToFormatCode.
				String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8");
				tvData.setText(decodeStr);
			}	
		}
		else if (strType.equals("GBA")) {
			//通用字符串 16 进制 
			m_listXmlParam.get(s32Position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				// Same as "UTF" but decoded with the GBK charset.
				String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "GBK");
				tvData.setText(decodeStr);
			}	
		}
		else if (strType.equals("STR") && s32Type == 25) {
			// Reached only when full display is off; the stored type 25 is not rewritten, and the
			// title is hidden so only the string shows.
			view = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
			tvTitle.setVisibility(View.GONE);
			TextView tvContent = (TextView)view.findViewById(R.id.tv_content);
			
			if (arrayPara.length == 2) {
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (strType.equals("BIT")) {
			//BIT 掩码
			m_listXmlParam.get(s32Position).setType(21);
			// Mask rows get type code 21 and show only the title; the value text is hidden and
			// emptied.
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode) {
				iVNext.setVisibility(View.INVISIBLE);
			}
			
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			
			tvData.setVisibility(View.GONE);
			tvData.setText("");
			
		}
		else {
			//字符串
			m_listXmlParam.get(s32Position).setType(1);
			// Any other tag, including "STR" and "S32" when their flags do not apply, is shown as
			// a plain title and raw value with type code 1.
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
			TextView tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1]);
			}	
		}
		return view;
	}
	
	private View displayTwoParaTwoRow(final String[] arrayPara, final int s32Type, final int s32Position, View view) {
		
		String strType = arrayPara[0].split(",")[0];
		
		// Inflated up front so every branch can bind to it; only the "UTF" and "GBA" branches swap
		// it for the one-line edit layout.
		view = m_inflater.inflate(R.layout.item_two_row_text, null);
		TextView tvOption = (TextView)view.findViewById(R.id.tv_title);
		TextView tvData = (TextView)view.findViewById(R.id.tv_content);
		
		if (strType.equals("MAC")) {
			m_listXmlParam.get(s32Position).setType(1);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				// Two-line MAC rows show the converted form: six dot-separated groups are shown
				// joined with dashes.
				tvData.setText(DataFormatConvert(m_listXmlParam.get(s32Position).getXmlVal()));
			}
		}
		else if (strType.equals("BOL")) {
			// Shows the localized yes/no text instead of a switch, and leaves the row's type as it
			// was.
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1].equals("T") ? m_context.getString(R.string.all_yes) : m_context.getString(R.string.all_no));
			}
		}
		else if (strType.equals("NEA")) {
			m_listXmlParam.get(s32Position).setType(7);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1]);
			}
		}
		else if (strType.equals("PWD")) {
			m_listXmlParam.get(s32Position).setType(1);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1]);
			}
			tvData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else if (strType.equals("TYP")) {
			m_listXmlParam.get(s32Position).setType(3);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			
			int s32Index = 0;
			try {
				if (arrayPara.length == 2) {
					s32Index = Integer.parseInt(arrayPara[1]);
				}
			}
			catch (NumberFormatException e) {
				//ignore
			}
			if(m_listXmlParam.get(s32Position).getSelectorNames() != null && s32Index < m_listXmlParam.get(s32Position).getSelectorNames().length){
				tvData.setText(m_listXmlParam.get(s32Position).getSelectorNames()[s32Index]);
				m_listXmlParam.get(s32Position).setSelPosition(s32Index);
			}
		}
		else if (strType.equals("DTA")) {
			m_listXmlParam.get(s32Position).setType(15);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				String strTime =  StringUtil.formatDateTime(arrayPara[1]);
				tvData.setText(strTime);
			}
		}
		else if (strType.equals("DAT")) {
			m_listXmlParam.get(s32Position).setType(15);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				String strTime =  StringUtil.formatDateTime(arrayPara[1]);
				tvData.setText(strTime);
			}
		}
		else if ((strType.equals("S32") && m_bIsNumberPage  ) ){
			//数字 
			m_listXmlParam.get(s32Position).setType(1);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				// Two-line numeric rows show the raw value without the divisor scaling used in the
				// one-line layout.
				tvData.setText(arrayPara[1]);
			}
		}
		else if (strType.equals("NUM") ){
			//数字 
			m_listXmlParam.get(s32Position).setType(1);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1]);
			}
		}
		else if (strType.equals("HMA")) {
			//时间
			m_listXmlParam.get(s32Position).setType(18);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1]);
			}
		}
		else if (strType.equals("BIT")){
			m_listXmlParam.get(s32Position).setType(21);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			
			tvData.setVisibility(View.GONE);
			tvData.setText("");
		}
		else if (strType.equals("UTF")) {
			//通用字符串 
			m_listXmlParam.get(s32Position).setType(1);
			// Replaces the two-line view with the one-line edit layout and rebinds the title and
			// value views to it, so these rows look the same in both modes.
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			tvOption = (TextView)view.findViewById(R.id.tv_title);
			tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView iVNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode) {
				iVNext.setVisibility(View.INVISIBLE);
			}
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8");
				tvData.setText(decodeStr);
			}	
		}
		else if (strType.equals("GBA")) {
			//通用字符串 
			m_listXmlParam.get(s32Position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			tvOption = (TextView)view.findViewById(R.id.tv_title);
			tvData = (TextView)view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode) {
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "GBK");
				tvData.setText(decodeStr);
			}	
		}
		else {
			m_listXmlParam.get(s32Position).setType(1);
			tvOption.setText(m_listXmlParam.get(s32Position).getXmlOptionName());
			if (arrayPara.length == 2) {
				tvData.setText(arrayPara[1]);
			}
		}
		return view;
	}
	
	/**
	 * Shared listener for type-12/14 switches; it reads the row position from the switch's tag, so
	 * the tag must be set before the listener can fire.
	 */
	class SlipBtnChangeListener implements SlipButton.OnChangedListener {

		public void OnChanged(View view, boolean checkState) {
			int position = (Integer)view.getTag();
			// The row's enabled flag is updated before the callback, so the callback sees the new
			// state in the list.
			m_listXmlParam.get(position).setBtnEnable(checkState);
		    if (checkState) {
		    	if (m_callBackListener != null) {
		    		m_callBackListener.onVideoCallBack(CMD_SLBUTTON, position, "T");
		    	}
		    }
		    else {
		    	if (m_callBackListener != null) {
		    		m_callBackListener.onVideoCallBack(CMD_SLBUTTON, position, "F");
		    	}
		    } 
		}

	}
	
	/**
	 * Holder kept in a log row's tag: each child view is looked up once, on first request, and
	 * reused while the row view is recycled.
	 */
	public class ViewCacheLog {
		private View baseView; 
		private TextView tvLogId;
		private TextView tvLogTime;
		private TextView tvLogEvent;
		private TextView tvLogZone; 
		
		/**
		 * Holds only the row view; no lookups happen until a getter is called.
		 */
		public ViewCacheLog(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getLogIdView() {
			if (tvLogId == null) {
				tvLogId = (TextView)baseView.findViewById(R.id.tv_log_id);
			}
			
			return tvLogId;
		}
		
		public TextView getLogTimeView() {
			if (tvLogTime == null) {
				tvLogTime = (TextView)baseView.findViewById(R.id.tv_log_time);
			}
			
			return tvLogTime;
		}
		
		public TextView getLogEventView() {
			if (tvLogEvent == null) {
				tvLogEvent = (TextView)baseView.findViewById(R.id.tv_log_event);
			}
			
			return tvLogEvent;
		}
		
		public TextView getLogZoneView() {
			if (tvLogZone == null) {
				tvLogZone = (TextView)baseView.findViewById(R.id.tv_log_zone);
			}
			
			return tvLogZone;
		}
	}
	
	/**
	 * Holder kept in a switch row's tag, with the same lazy lookups as ViewCacheLog; its class is
	 * also how displayXmlValueEmptyType tells that a recycled view was built for a switch.
	 */
	public class SwitchViewCache {
		
		private View baseView;
		/**
		 * The status text view, shown in place of the switch for state 3.
		 */
		private TextView tipView;
		private TextView nameView;
		private ImageView statusView;
		private SlipButton buttonView;
		
		public SwitchViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getStatusTextView() {
			if (tipView == null) {
				tipView = (TextView)baseView.findViewById(R.id.tv_status);
			}
			
			return tipView;
		}
		
		public TextView getTitleView() {
			if (nameView == null) {
				nameView = (TextView)baseView.findViewById(R.id.tv_name);
			} 
			
			return nameView;
		}
		
		public ImageView getStatusView() {
			if (statusView == null) {
				statusView = (ImageView)baseView.findViewById(R.id.iv_status);
			}
			
			return statusView;
		}
		
		public SlipButton getButtonView() {
			if (buttonView == null) {
				buttonView = (SlipButton)baseView.findViewById(R.id.sbtn_switch);
			}
			
			return buttonView;
		}
	}
}
