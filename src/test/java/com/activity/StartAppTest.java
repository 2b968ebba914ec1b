package com.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, from the manifest's launcher activity, with a saved account
 * pointing at the device stand-in, and draws the first screen into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends Jobs.WithStandIn {
	@Test
	public void launcherShowsTheSavedAccount() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Jobs.saveAccount("Stand-in panel", "127.0.0.1", m_standIn.getPanelPort());

		// The intent comes from the package manager, so the activity opened is whichever one the
		// manifest marks for the launcher.
		Activity activity = Jobs.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

		assertEquals("Stand-in panel", ((TextView) activity.findViewById(R.id.tv_userId)).getText().toString());

		View view = activity.getWindow().getDecorView();
		// EXACTLY specs and a layout to the same bounds make the drawn view fill the 480 by 800
		// bitmap exactly.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target directory must already exist, or the FileOutputStream constructor throws.
		FileOutputStream out = new FileOutputStream(new File("target", "screen.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
