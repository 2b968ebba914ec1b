/*
 * Lets the user edit one device parameter that arrives in the "PARA" extra as "TYPE,args|value"
 * and returns the edited value in the same shape. onCreate splits that string, keeps the type
 * descriptor in m_arrayPara[0], and sets up the EditText for the type: keyboard type, character
 * filter, UTF-8 byte-length watcher or hex decoding. It also stores any bounds in fields. The save
 * branch of m_clickListener reads those fields and mIsReachMaxStrLen, which the watcher from
 * setTextChangedListener keeps current, then validates or re-encodes the text before returning
 * RESULT_OK. An "EDITABLE" extra equal to "DISABLE" hides save and disables the field.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.valrator.hdprocloud.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.StringUtil;
import com.util.ViewUtil;

import java.io.UnsupportedEncodingException;

public class SettingEditParaActivity extends MaBaseActivity
{
    private final String TAG = "SmartPanel_" + this.getClass().getSimpleName();
    EditText m_etPara;
    String m_strType;

    /**
     * Always two entries once onCreate runs: [0] is the type descriptor, such as "NUM,1,6", echoed
     * back unchanged in front of the result, and [1] is the current value or "".
     */
    String[] m_arrayPara;

    /**
     * Value bounds for "S32" and length bounds for "NUM"; they stay 0 unless the descriptor has
     * exactly three comma fields.
     */
    private int m_maxNum;
    private int m_minNum;
    private int m_maxNumLen;
    private int m_minNumLen;

    /**
     * UTF-8 byte limit checked by the watcher; 0 or less means no limit is enforced.
     */
    private int m_maxStrByteLen;

    private LinearLayout mLayoutTips;
    private TextView mTvTips;
    private String mStrEditable;
    /**
     * Recomputed after every edit by the watcher; while it is true, save shows a toast and returns
     * nothing.
     */
    private boolean mIsReachMaxStrLen;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_edit);

        mLayoutTips = (LinearLayout) findViewById(R.id.layout_tips);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        
        ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
        ViewUtil.setViewListenerEx(this, R.id.btn_save, m_clickListener);

        m_etPara = (EditText) findViewById(R.id.edt_content);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        Intent intent = this.getIntent();
        tvTitle.setText(intent.getStringExtra("TITLE"));
        String strPara = intent.getStringExtra("PARA");
        mStrEditable = intent.getStringExtra("EDITABLE");
        // The null check covers callers that never put the "EDITABLE" extra.
        if (mStrEditable != null && mStrEditable.equals("DISABLE")) {
            this.findViewById(R.id.btn_save).setVisibility(View.GONE);
            m_etPara.setEnabled(false);
        }

        mIsReachMaxStrLen = false;
        
        m_arrayPara = new String[2];
        // split takes a regex, so the pipe is escaped. "NUM,1,6|123" gives two parts, while
        // "NUM,1,6|" gives one because trailing empty strings are dropped, so the value becomes
        // "". Parts after a second "|" are ignored.
        String[] strArrayTmp = strPara.split("\\|");
        if (strArrayTmp.length == 1) {
            m_arrayPara[0] = strArrayTmp[0];
            m_arrayPara[1] = "";
        } else {
            m_arrayPara[0] = strArrayTmp[0];
            m_arrayPara[1] = strArrayTmp[1];
        }

        if (m_arrayPara.length == 2) {
            // For "S32,0,100" the type is "S32" and the remaining fields are the bounds read
            // further down.
            String[] arrayType = m_arrayPara[0].split(",");
            m_strType = arrayType[0];
            LogUtil.d("m_strType = " + m_strType);

            if (m_strType.equals("MAC")) {
                m_etPara.setText(m_arrayPara[1]);
                int maxLen = 0;
                if (arrayType[1] != null) {
                    try {
                        // An unparsable limit leaves maxLen at 0, so the tip shows 0 and the
                        // watcher never flags the text.
                        maxLen = Integer.parseInt(arrayType[1]);
                    } catch (NumberFormatException e) {
                    }
                    
                    setTextChangedListener(maxLen);
                }
            } else if (m_strType.equals("IPA")) {
                m_etPara.setText(m_arrayPara[1]);
                // Phone keypad input; the address itself is only checked on save with
                // StringUtil.isIp.
                m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);
                if (arrayType[1] != null) {
                    int maxLen = 0;
                    try {
                        maxLen = Integer.parseInt(arrayType[1]);
                    } catch (NumberFormatException e) {
                    }

                    if (maxLen > 0) {
                        // LengthFilter counts characters, unlike the UTF-8 byte count used by the
                        // watcher for the other text types.
                        m_etPara.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
                    }
                }

            } else if (m_strType.equals("PWD")) {
                m_etPara.setText(m_arrayPara[1]);
                m_etPara.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                int maxLen = 0;
                if (arrayType[1] != null) {
                    try {
                        maxLen = Integer.parseInt(arrayType[1]);
                    } catch (NumberFormatException e) {
                    }
                    setTextChangedListener(maxLen);
                }
            } else if (m_strType.equals("NUM")) {
                // NUM,NUMLEN_MIN,NUMLEN_MAX

                m_etPara.setText(m_arrayPara[1]);
                m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Bounds are read only when there are exactly three fields; otherwise both stay 0
                // and no filter is set.
                if (arrayType.length == 3) {
                    try {
                        m_minNumLen = Integer.parseInt(arrayType[1]);
                    } catch (NumberFormatException e) {
                        m_minNumLen = 0;
                    }

                    try {
                        m_maxNumLen = Integer.parseInt(arrayType[2]);
                    } catch (NumberFormatException e) {
                        m_maxNumLen = 0;
                    }

                    // A max of 0, from a missing or unparsable field, means no filter is applied.
                    if (m_maxNumLen > 0) {
                        m_etPara.setFilters(new InputFilter[] { new InputFilter.LengthFilter(m_maxNumLen) });
                    }
                }
            } else if (m_strType.equals("STR")) {
                m_etPara.setText(m_arrayPara[1]);
                int maxLen = 0;
                if(arrayType[1] != null) {
                    try {
                        maxLen = Integer.parseInt(arrayType[1]);
                    } catch (NumberFormatException e) {
                    }
                    setTextChangedListener(maxLen);
                }
            } else if (m_strType.equals("GBA")) {
                int maxLen = 0;
                // The stored value is hex of GBK bytes; it is shown decoded here, and save encodes
                // it back with toCodeFormatHexStr using the same charset.
                String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GBK");
                m_etPara.setText(decodeStr);
                if (arrayType[1] != null) {
                    try {
                        maxLen = Integer.parseInt(arrayType[1]);
                    } catch (NumberFormatException e) {
                    }
                    setTextChangedListener(maxLen);
                }
            } else if (m_strType.equals("UTF")) {
                int maxLen = 0;
                // Same as the GBK case but with UTF-8 bytes on both the decode and encode sides.
                String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
                m_etPara.setText(decodeStr);
                if (arrayType[1] != null) {
                    try {
                        maxLen = Integer.parseInt(arrayType[1]);
                    } catch (NumberFormatException e) {
                    }
                    setTextChangedListener(maxLen);
                }
            } else if (m_strType.equals("S32")) {
                // S32,VAL_MIN,VAL_MAX

                m_etPara.setText(m_arrayPara[1]);
                
                m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
                // An unparsable min becomes 0 and an unparsable max becomes Integer.MAX_VALUE, so
                // "S32,5,x" only enforces values from 5 upward.
                if (arrayType.length == 3) {
                    try {
                        m_minNum = Integer.parseInt(arrayType[1]);
                    } catch (NumberFormatException e) {
                        m_minNum = 0;
                    }

                    try {
                        m_maxNum = Integer.parseInt(arrayType[2]);
                    } catch (NumberFormatException e) {
                        m_maxNum = Integer.MAX_VALUE;
                    }
                }
            } else {
                // Unknown types get the raw value, no input restrictions, and are returned
                // unchanged in form on save.
                m_etPara.setText(m_arrayPara[1]);
            }
        }
    }

    /**
     * Shows the length tip, records maxLen in m_maxStrByteLen and attaches a byte-length watcher.
     * Each call adds another watcher; onCreate calls it at most once.
     */
    private void setTextChangedListener(final int maxLen) {
        mLayoutTips.setVisibility(View.VISIBLE);
        mTvTips.setText(String.format(getString(R.string.edit_input_length_tips), maxLen));
        
         if(m_etPara != null) {
             m_maxStrByteLen = maxLen;
             m_etPara.addTextChangedListener(new TextWatcher() {
                 private String m_strText;
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Captures the whole text after the change so afterTextChanged can measure it.
                    m_strText = s.toString();
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                    
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(m_strText)) {
                        // With maxLen 4, "abcd" is 4 bytes and passes, but "abcde" at 5 bytes sets
                        // the flag and shows a toast. A CJK character takes 3 UTF-8 bytes, so "ab"
                        // plus one such character is 5 bytes. The text is not truncated; the user
                        // must shorten it before save works.
                        if (isStrLengthReachMax(m_strText, m_maxStrByteLen)) {
                            mIsReachMaxStrLen = true;
                            ToastUtil.showToastTips(R.string.all_set_input_reach_max, String.valueOf(maxLen));
                        } else {
                            mIsReachMaxStrLen = false;
                        }
                    } else {
                        // Clearing the field always resets the flag, so an empty value can be
                        // saved.
                        mIsReachMaxStrLen = false;
                    }
                }
            });
         }
    }

    public final View.OnClickListener m_clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_back:
                    // Back returns RESULT_CANCELED with an empty intent, so the caller keeps its
                    // old value.
                    SettingEditParaActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                    SettingEditParaActivity.this.finish();
                    break;
                case R.id.btn_save: {
                    // Focuses the field and hides the soft keyboard before reading the text.
                    m_etPara.setFocusable(true);
                    m_etPara.setFocusableInTouchMode(true);
                    m_etPara.requestFocus();
                    m_etPara.requestFocusFromTouch();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Surrounding whitespace is trimmed before validation and before building the
                    // result.
                    String strPara = m_etPara.getText().toString().trim();
                    if(!mIsReachMaxStrLen) {
                        if (m_strType.equals("IPA")) {
                            if (StringUtil.isIp(strPara)) {
                                intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                            } else {
                                // 输入值，不是IP地址
                                ToastUtil.showToastTips(R.string.all_set_format_err ,"");
                                // Breaking out of the switch skips setResult and finish, so the
                                // screen stays open for correction.
                                break;
                            }
                        } else if (m_strType.equals("MAC")) {
                            if (StringUtil.isMac(strPara)) {
                                intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                            } else {
                                // 输入值，不是MAC地址
                                ToastUtil.showToastTips(R.string.all_set_format_err, "");
                                break;
                            }
                        } else if (m_strType.equals("PWD")) {
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                        } else if (m_strType.equals("NUM")) {
                            // An empty "NUM" value skips the length check and is returned as is.
                            if (strPara != null && !strPara.equals("")) {
                                if (!StringUtil.isRegNumLen(strPara, m_minNumLen, m_maxNumLen)) {
                                    // 输入值，不是数字或者不在长度范围内(len_min ~ len_max)
                                    ToastUtil.showToastTips(R.string.all_set_format_err);
                                    break;
                                }
                            }
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                        } else if (m_strType.equals("STR")) {
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                            // "PARA_SAVE" rebuilds the descriptor with the character count, so
                            // "abc" gives "STR,3|abc".
                            intent.putExtra("PARA_SAVE", "STR," + strPara.length() + "|" + strPara);
                        } else if (m_strType.equals("GBA")) {
                            String strEncode = StringUtil.toCodeFormatHexStr(strPara, "GBK");
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strEncode);
                        } else if (m_strType.equals("UTF")) {
                            String strEncode = StringUtil.toCodeFormatHexStr(strPara, "UTF-8");
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strEncode);
                        } else if (m_strType.equals("S32")) {
                            // An empty "S32" value is accepted without a range check.
                            if (!strPara.equals("")) {
                                if (!StringUtil.isRegNumVal(strPara, m_minNum, m_maxNum)) {
                                    // 输入值，不是数字或者不在范围中(val_min ~ val_max)
                                    ToastUtil.showToastTips(R.string.all_set_format_err, " " + m_minNum + "~" + m_maxNum);
                                    break;
                                }
                            }

                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                        } else {
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strPara);
                        }

                        // Reached only when no validation branch broke out first.
                        SettingEditParaActivity.this.setResult(Activity.RESULT_OK, intent);
                        SettingEditParaActivity.this.finish();
                    } else {
                        ToastUtil.showToastTips(R.string.all_set_input_reach_max);
                    }
                    
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    /**
     * Scans the text one character at a time. At the first character whose UTF-8 form is longer
     * than one byte, it deletes the character just before the cursor, or clears the field when the
     * cursor is at 0, shows a format toast and stops.
     */
    private void isAsciiCharset(String strText) {
        int orignLen = strText.length();
        for (int i = 0; i < orignLen; i++) {
            String s = strText.substring(i, i+1);
            try {
                if (s.getBytes("utf-8").length > 1) {
                    int index = m_etPara.getSelectionStart();
                    if (index > 0) {
                        Editable editable = m_etPara.getText();
                        editable.delete(index - 1, index);
                    } else if (index == 0){ //删除首个字符时
                        m_etPara.setText("");
                    }
                    
                    ToastUtil.showToastTips(R.string.all_set_format_err, "");
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @Function: isStrLengthReachMax
     * @Description: 判断字符串长度是否达到最大值
     *
    */
    private boolean isStrLengthReachMax(String strText, int maxLen) {
        // True only when the UTF-8 byte count is strictly greater than maxLen, so text exactly at
        // the limit passes. A null string or a maxLen of 0 or less always gives false.
        boolean bResult = false;
        //设置了最大值且UTF-8字节长度超过最大值时
        if (strText != null && maxLen > 0) {
            try {
                if (strText.getBytes("utf-8").length > maxLen) {
                    bResult = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }

}
