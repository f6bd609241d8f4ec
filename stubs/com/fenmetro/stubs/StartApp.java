package com.fenmetro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.view.MenuItem;
import com.fenmetro.myearbook.CallWebService;
import com.fenmetro.myearbook.MyBooks;
import com.fenmetro.myearbook.R;
import com.fenmetro.myearbook.ResearchViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the device that runs the app: starts the app's launcher under Robolectric with the
 * media service and publishing site stand-ins, prints what the first screens show and saves a PNG
 * of each in target/screens/. Run it with the start command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

	@Test
	public void start() throws Exception {
		MediaServiceStub media = MediaServiceStub.start();
		PublishingSiteStub site = PublishingSiteStub.start();
		try {
			CallWebService.activeDomainName = media.baseUrl();
			startProcess();
			MyBooks books = Robolectric.buildActivity(MyBooks.class).setup().get();
			Intent intent = shadowOf(books).getNextStartedActivityForResult().intent;
			ResearchViewPager research = Robolectric.buildActivity(ResearchViewPager.class, intent).setup().get();
			waitFor(() -> research.findViewById(R.id.myGrid) != null
					&& ((GridView) research.findViewById(R.id.myGrid)).getAdapter() != null);
			System.out.println("Research: " + research.getTitle());
			System.out.println("  topic: " + ((TextView) research.findViewById(R.id.pagerTitle)).getText());
			GridView tiles = (GridView) research.findViewById(R.id.myGrid);
			for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
				System.out.println("  tile: " + tiles.getAdapter().getItem(i));
			}
			screenshot(research, "research");

			research.onOptionsItemSelected(item(R.id.mypapers));
			shadowOf(books).receiveResult(intent, shadowOf(research).getResultCode(), shadowOf(research).getResultIntent());
			waitFor(() -> true);
			System.out.println("My Papers:");
			ListView list = books.getListView();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("  book: " + list.getAdapter().getItem(i).toString().replace('\n', ' '));
			}
			screenshot(books, "mypapers");
		} finally {
			media.stop();
			site.stop();
		}
	}

	/**
	 * Starts the app's process as a device does: its external storage is mounted and the manifest's
	 * content providers are created before any activity runs.
	 */
	public static void startProcess() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PROVIDERS).providers) {
			app.getContentResolver().acquireContentProviderClient(provider.authority).close();
		}
	}

	/** The menu item with the given id, as the action bar hands it to an activity. */
	public static MenuItem item(int id) {
		return new ActionMenuItem(RuntimeEnvironment.getApplication(), 0, id, 0, 0, "");
	}

	/** Lets the main looper and the background tasks run until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	static void screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file);
	}
}
