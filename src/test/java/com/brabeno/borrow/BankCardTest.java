package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.brabeno.borrow.ui.BindBankActivity_backup;
import com.brabeno.borrow.utils.HttpUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The older card binding: bank list with icons, check digit, check amount, unbinding. */
public class BankCardTest extends ServerTest {

	private boolean shown(BindBankActivity_backup bind, int step) {
		return bind.findViewById(step).getVisibility() == View.VISIBLE;
	}

	private String toastAfterClick(BindBankActivity_backup bind, int button) throws Exception {
		ShadowToast.reset();
		click(bind, button);
		return waitForToast();
	}

	@Test
	public void bindsACardConfirmedByTheCheckAmountAndUnbindsIt() throws Exception {
		signIn("13800000001", "abc12345");
		String security = HttpUtil.postRequest("https://www.lender.example/Mobile/Member/security",
				new HashMap<String, Object>());
		ActivityController<BindBankActivity_backup> controller = Robolectric.buildActivity(BindBankActivity_backup.class,
				new Intent(RuntimeEnvironment.getApplication(), BindBankActivity_backup.class).putExtra("userjson", security)).setup();
		BindBankActivity_backup bind = controller.get();
		final Spinner spinner = (Spinner) bind.findViewById(R.id.AuthBankCard_Spinner_Bank_1);
		waitFor(() -> spinner.getAdapter() != null && spinner.getSelectedView() != null);
		assertEquals(5, spinner.getAdapter().getCount());
		assertEquals("张三", text(bind, R.id.realname_info));
		final ImageView icon = (ImageView) spinner.getSelectedView().findViewById(R.id.Icon_Bank);
		waitFor(() -> icon.getDrawable() != null);
		spinner.setSelection(3);

		type(bind, R.id.AuthBankCard_EditText_BankCardNo, "6217000012345678900");
		assertEquals("银行卡不合法", toastAfterClick(bind, R.id.AuthBankCard_Button_NextStep));
		assertTrue(shown(bind, R.id.bank_include_step1));
		type(bind, R.id.AuthBankCard_EditText_BankCardNo, "6217000012345678907");
		click(bind, R.id.AuthBankCard_Button_NextStep);
		assertTrue(shown(bind, R.id.bank_include_step2));
		assertEquals("中国建设银行", text(bind, R.id.realbank_info_step2));
		controller.pause().resume();
		assertTrue(shown(bind, R.id.bank_include_step2));

		click(bind, R.id.AuthBankCard_Button_NextStep2);
		waitFor(() -> shown(bind, R.id.bank_include_step3));
		controller.pause().resume();
		assertTrue(shown(bind, R.id.bank_include_step3));
		network(false);
		type(bind, R.id.bandbank_verifymoney_step3, "0.10");
		click(bind, R.id.next_step3);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(bind, R.id.bank_include_step3));
		network(true);
		type(bind, R.id.bandbank_verifymoney_step3, "9.99");
		assertEquals("验证金额不正确", toastAfterClick(bind, R.id.next_step3));
		type(bind, R.id.bandbank_verifymoney_step3, server.state.codes.get("bank:1"));
		click(bind, R.id.next_step3);
		waitFor(() -> shown(bind, R.id.bank_include_step4));
		JSONArray cards = server.state.account("1").getJSONArray("cards");
		assertEquals("6217000012345678907", cards.getJSONObject(0).getString("cardno"));
		assertEquals("CCB", cards.getJSONObject(0).getString("bank"));

		assertEquals("解除绑定成功", toastAfterClick(bind, R.id.unbind_bankcard_step4));
		assertEquals(0, cards.length());
	}
}
