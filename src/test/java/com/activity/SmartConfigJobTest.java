package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.miledor.WirelessJobTest.dialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Job: send Wi-Fi settings to a new panel, from the login screen's Wi-Fi button. */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigJobTest extends Jobs.WithStandIn {
	/** The phone on the Wi-Fi network "HomeNet" with gateway 192.168.1.1, or off Wi-Fi. */
	private static void wifi(boolean bConnected) {
		// Both managers are the application's shadowed services, so a later setter in a test (such
		// as the DHCP reset after open) changes what the already-open screen sees.
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// SSID, gateway and scan results are set whether or not bConnected holds; only the enabled
		// flag and the connectivity state below differ between the two cases.
		wifiManager.setWifiEnabled(bConnected);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID("HomeNet");
		shadowOf(wifiManager).setConnectionInfo(wifiInfo);
		DhcpInfo dhcpInfo = new DhcpInfo();
		dhcpInfo.gateway = 0x0101A8C0;
		shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
		ScanResult scanResult = new ScanResult();
		scanResult.SSID = "HomeNet";
		shadowOf(wifiManager).setScanResults(Arrays.asList(scanResult));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The TYPE_WIFI network is marked available in both cases; the CONNECTED or DISCONNECTED
		// states are what tell the screen whether the phone is on Wi-Fi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				bConnected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, bConnected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private static Activity open() {
		// The login screen is set up fully so its Wi-Fi button has a listener; the click only
		// records the started intent, and the Wi-Fi screen is then built from that intent so it
		// gets the same extras.
		Activity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
		login.findViewById(R.id.btn_wifi).performClick();
		return Robolectric.buildActivity(MaWifiSmartConfigAcitvity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static String button(Activity activity) {
		// The label stands for the running state: smartconfig_stop while a config is going,
		// smartconfig_start otherwise.
		return ((Button) activity.findViewById(R.id.btn_config)).getText().toString();
	}

	@Test
	public void startSendsSsidAndKeyAndSuccessShows() throws Exception {
		wifi(true);
		Activity activity = open();
		assertEquals("HomeNet", ((EditText) activity.findViewById(R.id.et_ssid)).getText().toString());
		((EditText) activity.findViewById(R.id.et_psw)).setText("secret99");
		activity.findViewById(R.id.btn_config).performClick();
		assertEquals(activity.getString(R.string.smartconfig_stop), button(activity));
		Jobs.waitFor("the acknowledgement", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals("[HomeNet, secret99, CC300]", Arrays.toString(m_standIn.getLastSmartConfig()));
		assertTrue(dialog(), dialog().contains(activity.getString(R.string.alert_network_connect_ok)));
		// After the acknowledgement the config counts as finished, so the label is back to start
		// without a second tap.
		assertEquals(activity.getString(R.string.smartconfig_start), button(activity));
	}

	@Test
	public void aStartThatCannotBeMadeLeavesTheButtonReadyToStart() throws Exception {
		wifi(true);
		Activity activity = open();
		// no DHCP information: the gateway cannot be read, so the config is not made
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(null);
		activity.findViewById(R.id.btn_config).performClick();
		// The failure shows as a toast and the label stays at start, so a start that cannot be
		// made leaves no running state behind.
		assertEquals(activity.getString(R.string.all_ctrl_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.smartconfig_start), button(activity));

		// Restoring the DHCP information and tapping again shows the next start goes through.
		wifi(true);
		activity.findViewById(R.id.btn_config).performClick();
		assertEquals(activity.getString(R.string.smartconfig_stop), button(activity));
	}

	@Test
	public void withoutWifiNothingIsSentAndStopStops() throws Exception {
		wifi(false);
		Activity activity = open();
		// Off Wi-Fi the SSID field stays empty, even though wifi(false) still sets the SSID on the
		// connection info.
		assertEquals("", ((EditText) activity.findViewById(R.id.et_ssid)).getText().toString());
		activity.findViewById(R.id.btn_config).performClick();
		// Only the no-network dialog results; the label is still start, so nothing began.
		assertTrue(dialog(), dialog().contains(activity.getString(R.string.alert_no_network_title)));
		assertEquals(activity.getString(R.string.smartconfig_start), button(activity));

		wifi(true);
		m_standIn.stop();
		activity.findViewById(R.id.btn_config).performClick();
		assertEquals(activity.getString(R.string.smartconfig_stop), button(activity));
		activity.findViewById(R.id.btn_config).performClick();
		assertEquals(activity.getString(R.string.smartconfig_start), button(activity));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.config_progress).getVisibility());
		assertEquals(null, m_standIn.getLastSmartConfig());
	}
}
