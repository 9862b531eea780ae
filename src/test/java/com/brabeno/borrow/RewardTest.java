/*
 * Drives RewardActivity against the test server. A signed-in account sees its invitation code and
 * link, and a long press on the link or a tap on the code button copies them to the clipboard. The
 * help button shows the rule text, and a signed-out user only gets the screen's network-error
 * toast.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brabeno.borrow.ui.InviteeBaseInfoActivity;
import com.brabeno.borrow.ui.RewardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.State;

/** Rewards (RewardActivity, Member/userinvest): the invitation link and code, copied to the clipboard. */
public class RewardTest extends ServerTest {

	private RewardActivity reward() {
		return start(RewardActivity.class, new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class));
	}

	@Test
	public void showsAndCopiesTheInvitation() throws Exception {
		signIn("13800000001", "abc12345");
		RewardActivity reward = reward();
		waitFor(() -> text(reward, R.id.reward_code).length() > 0);
		// The expected code is the first six characters of State.md5 of the uid "1" joined to the
		// mobile, upper-cased.
		String code = State.md5("1" + "13800000001").substring(0, 6).toUpperCase();
		assertEquals(code, text(reward, R.id.reward_code));
		String link = text(reward, R.id.reward_link);
		assertEquals(true, link.endsWith("/incode/" + code));

		ClipboardManager clipboard = (ClipboardManager) reward.getSystemService(Context.CLIPBOARD_SERVICE);
		reward.findViewById(R.id.reward_link).performLongClick();
		// Clipboard text and toast are joined into one string, so a single assertion checks both.
		assertEquals(link + " 复制成功", clipboard.getText() + " " + toast());
		click(reward, R.id.reward_button_code);
		assertEquals(code, clipboard.getText().toString());

		assertEquals(View.GONE, reward.findViewById(R.id.reward_linear_rule).getVisibility());
		click(reward, R.id.reward_help);
		assertEquals(View.VISIBLE, reward.findViewById(R.id.reward_linear_rule).getVisibility());
		assertEquals(reward.getString(R.string.test), text(reward, R.id.reward_rule));
	}

	@Test
	public void signedOutGetsTheErrorToast() throws Exception {
		reward();
		// With no sign-in the screen's request fails, and waitForToast pumps the looper until that
		// toast shows.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reward_net_err), waitForToast());
	}

	@Test
	public void inviteeScreenShowsItsLayout() {
		InviteeBaseInfoActivity invitee = start(InviteeBaseInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InviteeBaseInfoActivity.class));
		assertEquals("奖励", text(invitee, R.id.header_htv_subtitle));
	}
}
