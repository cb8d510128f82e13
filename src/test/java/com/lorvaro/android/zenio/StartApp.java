/*
 * Prepares everything the app reaches at start, then opens it as the launcher would and records
 * the result. The account server and the property holding its URL come first, then the sensor
 * shadow, the enabled adapter and the stored sensor address, so all are in place when the launcher
 * activity is created. The launcher class is found through the package manager, driven through its
 * lifecycle and left to finish posted work. Its window is then drawn into a PNG, and the visible
 * text of the window and of any showing dialog is printed depth first.
 */
package com.lorvaro.android.zenio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvaro.android.zenio.service.AccountServer;
import com.lorvaro.android.zenio.service.ZenioGolfComService.ApiCompetitionInfo;
import com.lorvaro.android.zenio.service.ZenioSensor;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (README): starts the stand-ins from stubs/ (the account server, with
 * the account that CompetitionActivity uses, and the sensor), opens the launcher activity from the
 * manifest's MAIN/LAUNCHER intent in its host, Robolectric, with native graphics, saves the screen
 * as target/screen.png and prints what it shows. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ZenioSensor.class, ZenioSensor.Device.class, ZenioSensor.Adapter.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApiCompetitionInfo competition = new ApiCompetitionInfo();
		competition.id = 23001;
		competition.active = true;
		competition.title = "Winter putting";
		AccountServer server = new AccountServer(new String[][] {
				{ "player@mail.example", "PASSWORD_PLACEHOLDER", "Pat", "Player" } }, competition);
		// Set before any activity exists, so code that reads zenio.host at start already sees the
		// running server.
		System.setProperty("zenio.host", server.url());
		ZenioSensor.install();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Stored under the same key that BluetoothServiceTest writes for the sensor to connect to.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("connectedZenioPref", ZenioSensor.ADDRESS).commit();
		System.out.println("Account server: " + server.url() + " (player@mail.example / PASSWORD_PLACEHOLDER)");
		System.out.println("Sensor: " + ZenioSensor.NAME + " at " + ZenioSensor.ADDRESS);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		// asSubclass throws ClassCastException if the manifest's launcher class is not an
		// Activity.
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup() drives create, start, post-create, resume and visible; the idle then runs what
		// those steps posted to the main looper.
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; a width or height of zero would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Resolved against the working directory; FileOutputStream fails if target/ does not exist
		// there.
		File png = new File(System.getProperty("user.dir"), "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + type.getName() + "; screen saved as " + png);
		System.out.println("The screen shows:");
		print(screen);
		// The latest dialog may already be dismissed, so only a showing one is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("and over it a dialog:");
			print(dialog.getWindow().getDecorView());
		}
		server.stop();
	}

	// A view that is not VISIBLE hides its whole subtree, because the return comes before the
	// children are visited. Buttons are TextViews, so their labels print too, in child order.
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
