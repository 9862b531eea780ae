/*
 * Checks the home tab of HomeActivity against the lending server state that each test edits before
 * the screen starts. The first test moves the first open project to status 31 and checks that the
 * recommended block and its invest button both use the open project that is left. The second test
 * waits for the banner pager to turn by itself and checks that the dot backgrounds follow it. The
 * third test opens the login and register links, then signs in from outside the screen and needs a
 * pause/resume cycle before the link row hides.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brabeno.borrow.ui.HomeActivity;
import com.brabeno.borrow.ui.InvestActivity;
import com.brabeno.borrow.ui.LoginActivity;
import com.brabeno.borrow.ui.RegisterActivity;
import com.brabeno.borrow.view.RoundProgressBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The home tab: banner, the recommended project and the sign-in links. */
public class HomeTest extends ServerTest {

	private static Intent home() {
		return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
	}

	@Test
	public void showsAnOpenProjectFromTheServerAndInvestNowOpensIt() throws Exception {
		// After this put the changed project no longer has status 21, so the next find by status
		// 21 cannot return it. The 97.5 percent goes to another open project, and the asserts
		// below expect that project on screen, not the one set to 31.
		server.state.find("projects", "status", 21).put("status", 31);
		server.state.find("projects", "status", 21).put("percent", 97.5);
		final HomeActivity home = start(HomeActivity.class, home());
		// The project arrives asynchronously, so the asserts wait for the rate text; before that
		// every text would still be empty.
		waitFor(() -> text(home, R.id.age_rate).length() > 0);
		click(home, R.id.rightnow_get);
		Intent invest = shadowOf(home).getNextStartedActivity();
		assertEquals(InvestActivity.class.getName(), invest.getComponent().getClassName());
		JSONObject project = server.state.find("projects", "id", invest.getStringExtra("id"));
		// The id the invest button passes must name the same open project the block shows.
		assertEquals(project, server.state.find("projects", "status", 21));
		assertEquals("为客户赚取：" + project.getString("buysum") + "元", text(home, R.id.make_total_money));
		assertEquals("年化收益率" + project.getString("apr") + "%", text(home, R.id.age_rate));
		assertEquals(project.getString("deadline") + "个月", text(home, R.id.time_limit));
		assertEquals(project.getString("buy_min") + "元起投", text(home, R.id.less_money));
		assertEquals("可投金额" + project.getString("shengyumoney") + "元", text(home, R.id.rest_money));
		RoundProgressBar bar = (RoundProgressBar) home.findViewById(R.id.roundProgressBar);
		// JSONObject.getInt truncates the stored double, so 97.5 is expected as progress 97 on the
		// bar.
		assertEquals(project.getInt("percent"), (int) ReflectionHelpers.getField(bar, "progress"));
		assertEquals(project.getString("buynum") + "人已购买", ReflectionHelpers.getField(bar, "descriptText"));
	}

	@Test
	public void bannerTurnsAndTheDotFollows() throws Exception {
		HomeActivity home = start(HomeActivity.class, home());
		final ViewPager pager = (ViewPager) home.findViewById(R.id.vp);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.dot_layout);
		// Two dots mean two banner pages, so the pager's turn from page 1 back to 0 below is the
		// wrap-around.
		assertEquals(2, dots.getChildCount());
		waitFor(() -> pager.getCurrentItem() == 1);
		// getCreatedFromResId tells which drawable each dot was given, focused for the current
		// page and normal for the other.
		assertEquals(R.drawable.pager_dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pager_dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		waitFor(() -> pager.getCurrentItem() == 0);
		assertEquals(R.drawable.pager_dot_focused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void loginAndRegisterLinksOpenTheirScreensAndHideOnceSignedIn() throws Exception {
		// A controller is kept instead of using start so that the same activity can be paused and
		// resumed after the sign-in.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home()).setup();
		HomeActivity home = controller.get();
		click(home, R.id.home_login);
		next(home, LoginActivity.class);
		click(home, R.id.home_register);
		next(home, RegisterActivity.class);
		signIn("13800000001", "abc12345");
		// signIn changes the account outside the activity, so the link row only re-evaluates it
		// when the screen is resumed.
		controller.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.home_linearlayout_login).getVisibility());
	}
}
