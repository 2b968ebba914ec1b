/*
 * Keeps the selection as file paths rather than positions. getView and changeSelection look each
 * row's path up in that list to show the check mark. selectAll fills or empties it, and
 * getSelectedFilePath reads it back in list order. The delete and lock methods act on whatever
 * path list the caller passes in.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrator.hdprocloud.R;
import com.tech.struct.StructFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Local recordings: one row per file with its lock mark, and a selection that the edit menu
 * uses to delete or lock files. The list is the caller's, held by reference.
 */
public class AdapterReplay extends BaseAdapter {

	private LayoutInflater m_inflater;
	private ArrayList<StructFile> m_listFile;
	/**
	 * Each contains call scans this whole list, so every row bind costs time in proportion to the
	 * selection size.
	 */
	private ArrayList<String> m_listSelected = new ArrayList<String>();

	public AdapterReplay(Context context, ArrayList<StructFile> listFile) {
		m_inflater = LayoutInflater.from(context);
		m_listFile = listFile;
	}

	public int getCount() {
		return m_listFile.size();
	}

	public Object getItem(int position) {
		return m_listFile.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = m_inflater.inflate(R.layout.item_local_replay, parent, false);
		}
		StructFile stFile = m_listFile.get(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(new File(stFile.getFilePath()).getName());
		// INVISIBLE rather than GONE keeps the row layout the same whether or not the file is
		// locked.
		view.findViewById(R.id.iv_lock).setVisibility(stFile.isLockMark() ? View.VISIBLE : View.INVISIBLE);
		showSelection(view, m_listSelected.contains(stFile.getFilePath()));
		return view;
	}

	private void showSelection(View view, boolean bSelected) {
		view.findViewById(R.id.iv_selected).setVisibility(bSelected ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Toggles the row's selection; view is the row the list shows for this position.
	 */
	public void changeSelection(View view, int position) {
		// If two rows share a path, toggling one changes both on their next bind.
		String strPath = m_listFile.get(position).getFilePath();
		if (m_listSelected.contains(strPath)) {
			m_listSelected.remove(strPath);
		}
		else {
			m_listSelected.add(strPath);
		}
		// Updates the passed row at once; other rows show the change on their next bind.
		showSelection(view, m_listSelected.contains(strPath));
	}

	public void selectAll(AdapterView<?> parent, boolean bSelected) {
		// Clearing first means false empties the selection and true selects exactly the current
		// files.
		m_listSelected.clear();
		if (bSelected) {
			for (StructFile stFile : m_listFile) {
				m_listSelected.add(stFile.getFilePath());
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The selected paths, in list order.
	 */
	public ArrayList<String> getSelectedFilePath() {
		ArrayList<String> listPath = new ArrayList<String>();
		for (StructFile stFile : m_listFile) {
			// Walking m_listFile rather than the selection gives list order and skips selected
			// paths whose rows are gone.
			if (m_listSelected.contains(stFile.getFilePath())) {
				listPath.add(stFile.getFilePath());
			}
		}
		return listPath;
	}

	/**
	 * Drops the rows of these paths and clears the selection.
	 */
	public void deleteSelectedItem(ArrayList<String> listPath) {
		Iterator<StructFile> it = m_listFile.iterator();
		while (it.hasNext()) {
			if (listPath.contains(it.next().getFilePath())) {
				// Iterator.remove drops entries during the walk; removing from the list directly
				// here would throw ConcurrentModificationException.
				it.remove();
			}
		}
		m_listSelected.clear();
		notifyDataSetChanged();
	}

	public void markLockSelectedItem(ArrayList<String> listPath, boolean bLock) {
		for (int i = 0; i < m_listFile.size(); i++) {
			String strPath = m_listFile.get(i).getFilePath();
			if (listPath.contains(strPath)) {
				// Each matched entry is replaced by a new StructFile with the given lock mark, in
				// the list the caller also holds.
				m_listFile.set(i, new StructFile(strPath, bLock));
			}
		}
		notifyDataSetChanged();
	}
}
