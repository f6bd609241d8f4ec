package com.fenmetro.myearbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fenmetro.stubs.MediaServiceStub;
import com.fenmetro.stubs.PublishingSiteStub;
import com.fenmetro.stubs.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the media service and publishing site stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = DeviceSpinnerShadow.class)
public abstract class AppTest {
	protected MediaServiceStub mMedia;
	protected PublishingSiteStub mSite;

	@Before
	public void startStubs() throws Exception {
		mMedia = MediaServiceStub.start();
		mSite = PublishingSiteStub.start();
		CallWebService.activeDomainName = mMedia.baseUrl();
		StartApp.startProcess();
		// Each test is a new process of the app, with storage folders of its own.
		IOUtilities.mStorageDir = null;
	}

	protected static void waitFor(BooleanSupplier condition) {
		StartApp.waitFor(condition);
	}

	/** Starts the activity that the given one started last, as Android would. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		return controllerOfNext(from, type).get();
	}

	/** Starts the activity that the given one started last and returns its controller. */
	protected static <T extends Activity> ActivityController<T> controllerOfNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Recreates the activity as a rotation does, after checking that its saved state holds no bitmap. */
	protected static <T extends Activity> T recreate(ActivityController<T> controller) {
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		for (String key : state.keySet()) {
			if (state.get(key) instanceof Bitmap) throw new AssertionError("bitmap saved under " + key);
		}
		return controller.recreate().get();
	}
}
