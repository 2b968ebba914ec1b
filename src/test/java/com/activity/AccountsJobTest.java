/*
 * Runs the account screens end to end under Robolectric. The launcher's account button leads to
 * the account list, whose create button and row clicks open the same form for adding and editing,
 * and a long press plus the dialog's confirm button deletes a row. After every change, shownNames
 * requires the names the list draws to match, in order, the rows MaDataBase holds. setUp clears
 * saved accounts first, so each test starts from an empty table.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MaDataBase;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job: keep saved accounts, from the launcher's btn_account through MaAccountActivity and MaCreateActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest {
	@Before
	public void setUp() {
		// Every test starts from no saved accounts, which the first assertion of
		// addEditAndDeleteAnAccount relies on.
		Jobs.forgetAccounts();
	}

	/** The form opened by the intent, filled with the name and saved. */
	private static MaCreateActivity saveForm(Intent intent, String strName) {
		// Builds a new form from the given intent, so one helper serves both adding and editing;
		// setup() runs the lifecycle through resume before the fields are filled.
		MaCreateActivity create = Robolectric.buildActivity(MaCreateActivity.class, intent).setup().get();
		((TextView) create.findViewById(R.id.edt_account)).setText(strName);
		((TextView) create.findViewById(R.id.edt_id)).setText("admin");
		((TextView) create.findViewById(R.id.edt_psw)).setText("012345");
		((TextView) create.findViewById(R.id.edt_ip)).setText("127.0.0.1");
		// A successful save must finish the form; if it stays open, the test fails here.
		create.findViewById(R.id.btn_save).performClick();
		assertTrue(create.isFinishing());
		return create;
	}

	/** The names the list shows, checked against the rows MaDataBase holds. */
	private static String shownNames(ListView listView) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < listView.getCount(); i++) {
			// Each row is built by the adapter with a null convertView, so its text comes from the
			// adapter's current data.
			View row = listView.getAdapter().getView(i, null, listView);
			sb.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(';');
		}
		// Reads the table directly; one saved account gives "Home panel;" on both sides, and the
		// strings must be equal.
		MaDataBase dataBase = new MaDataBase(listView.getContext());
		dataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);
		StringBuilder sbHeld = new StringBuilder();
		Cursor cursor = dataBase.fetchAllAccountData();
		while (cursor.moveToNext()) {
			sbHeld.append(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT))).append(';');
		}
		assertEquals(sbHeld.toString(), sb.toString());
		return sb.toString();
	}

	@Test
	public void addEditAndDeleteAnAccount() throws Exception {
		Activity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
		login.findViewById(R.id.btn_account).performClick();
		ActivityController<MaAccountActivity> accounts = Robolectric
				.buildActivity(MaAccountActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		ListView listView = (ListView) accounts.get().findViewById(R.id.lv_account);
		// An empty string means no rows in either the list or the table.
		assertEquals("", shownNames(listView));

		accounts.get().findViewById(R.id.btn_create).performClick();
		saveForm(shadowOf(accounts.get()).getNextStartedActivity(), "Home panel");
		// The list is checked only after a pause and resume, the lifecycle a return from the form
		// would run.
		accounts.pause().resume();
		assertEquals("Home panel;", shownNames(listView));

		// Clicking row 0 opens the form for that account; its intent is used twice, once to check
		// the filled-in name and once by saveForm to save the new name.
		listView.performItemClick(null, 0, listView.getItemIdAtPosition(0));
		Intent intentEdit = shadowOf(accounts.get()).getNextStartedActivity();
		MaCreateActivity create = Robolectric.buildActivity(MaCreateActivity.class, intentEdit).setup().get();
		assertEquals("Home panel", ((TextView) create.findViewById(R.id.edt_account)).getText().toString());
		saveForm(intentEdit, "Shop panel");
		accounts.pause().resume();
		// One row remains, so the edit replaced the account instead of adding a second one.
		assertEquals("Shop panel;", shownNames(listView));

		// Calls the long-click listener directly with a null view; nothing is deleted until the
		// dialog's confirm button is pressed.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, listView.getItemIdAtPosition(0));
		Jobs.clickDialog(R.string.all_decided);
		assertEquals("", shownNames(listView));
	}

	@Test
	public void deletingAfterTheListWasRedrawnDeletesThePressedAccount() throws Exception {
		Jobs.saveAccount("Home panel", "127.0.0.1", 18034);
		Jobs.saveAccount("Shop panel", "127.0.0.1", 18034);
		// Two saved accounts, Home panel first, so position 0 is Home panel.
		ListView listView = (ListView) Robolectric.buildActivity(MaAccountActivity.class).setup().get().findViewById(R.id.lv_account);
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, listView.getItemIdAtPosition(0));
		// the list draws its rows again behind the dialog
		assertEquals("Home panel;Shop panel;", shownNames(listView));
		// Confirm after the redraw still removes the pressed row, leaving Shop panel.
		Jobs.clickDialog(R.string.all_decided);
		assertEquals("Shop panel;", shownNames(listView));
	}
}
