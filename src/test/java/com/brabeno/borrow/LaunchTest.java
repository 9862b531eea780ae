package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabeno.borrow.fragment.HomeFragment;
import com.brabeno.borrow.fragment.ProjectFragment;
import com.brabeno.borrow.ui.HomeActivity;
import com.brabeno.borrow.ui.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launch: splash, then after its delay the home screen with its four tabs. */
public class LaunchTest extends ServerTest {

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
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brabeno.borrow");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = start(SplashActivity.class, launch);
		ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(splash.getString(R.string.app_name), ((TextView) root.getChildAt(1)).getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		HomeActivity home = next(splash, HomeActivity.class);
		for (int id : new int[] { R.id.btn_home, R.id.btn_invest, R.id.btn_debt, R.id.btn_self }) {
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		}
		assertTrue(shown(home, HomeFragment.class).isVisible());
		assertFalse(shown(home, ProjectFragment.class).isVisible());

		click(home, R.id.btn_invest);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(home, ProjectFragment.class).isVisible());
		assertTrue(shown(home, HomeFragment.class).isHidden());
		assertTrue(home.findViewById(R.id.btn_invest).isSelected());
	}
}
