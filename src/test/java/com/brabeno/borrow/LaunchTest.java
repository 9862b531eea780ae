/*
 * Starts the app the way the launcher does and follows it from SplashActivity to HomeActivity by
 * advancing the main looper's clock. It checks the four tab buttons and which tab fragments are
 * shown or hidden. It then draws the laid-out decor view into a bitmap for the PNG. show and
 * collect walk the view tree recursively and print only the texts that are actually shown. After
 * the screenshot, the self tab, which needs a sign-in, leaves the home fragment in place, while
 * the invest tab swaps the fragments.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabeno.borrow.fragment.HomeFragment;
import com.brabeno.borrow.fragment.ProjectFragment;
import com.brabeno.borrow.ui.HomeActivity;
import com.brabeno.borrow.ui.LoginActivity;
import com.brabeno.borrow.ui.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launch, and the start (mvn -B test -Dtest=LaunchTest): the manifest's launcher activity against the lending
 * server replacement, the splash, then after its delay the home screen with its four tabs; prints each screen
 * with its visible texts and writes a screenshot of the home screen to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends ServerTest {

	/**
	 * Returns the first added fragment of that type. It throws an AssertionError instead of
	 * returning null, so a missing tab fails with its name.
	 */
	private static Fragment shown(HomeActivity home, Class<?> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(type.getSimpleName() + " not added");
	}

	@Test
	public void splashOpensHomeAndTabsSwitch() throws Exception {
		// The intent comes from the manifest's launcher entry, so the assert that follows checks
		// the manifest itself.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brabeno.borrow");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = start(SplashActivity.class, launch);
		ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		// This depends on the splash layout's order, with the app name as the second child of the
		// root.
		assertEquals(splash.getString(R.string.app_name), ((TextView) root.getChildAt(1)).getText().toString());
		show(splash);

		// Advancing the looper clock by 3 seconds runs the splash's delayed step. Without it, the
		// splash would not finish and no HomeActivity would be started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		HomeActivity home = next(splash, HomeActivity.class);
		for (int id : new int[] { R.id.btn_home, R.id.btn_invest, R.id.btn_debt, R.id.btn_self }) {
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		}
		assertTrue(shown(home, HomeFragment.class).isVisible());
		// Both fragments are added up front, and the invest tab stays hidden until it is selected.
		assertFalse(shown(home, ProjectFragment.class).isVisible());
		// The screenshot waits for the project figures so that they are drawn into the PNG.
		waitFor(() -> text(home, R.id.age_rate).length() > 0);
		show(home);
		View screen = home.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out by show's time.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must exist or
		// FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		click(home, R.id.btn_self);
		// While signed out, the self tab starts LoginActivity and does not switch tabs, so the
		// home fragment stays visible.
		next(home, LoginActivity.class);
		assertTrue(shown(home, HomeFragment.class).isVisible());

		click(home, R.id.btn_invest);
		// The fragment switch is committed on the main looper, so it needs to idle before the
		// visibility checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(home, ProjectFragment.class).isVisible());
		assertTrue(shown(home, HomeFragment.class).isHidden());
		assertTrue(home.findViewById(R.id.btn_invest).isSelected());
	}

	/** Prints which screen shows and its visible texts. */
	private static void show(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " " + texts);
	}

	private static void collect(View view, List<String> texts) {
		// isShown also checks the ancestors, so a hidden subtree is skipped as a whole.
		if (!view.isShown()) {
			return;
		}
		// Empty TextViews are left out so that only the texts a user can read are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
