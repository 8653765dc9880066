/*
 * Robolectric tests that drive the account screens as a user would: logging in, signing in through
 * QQ, WeChat and Weibo, signing up by mobile number or email, and resetting a password. The tests
 * type into the screens' EditTexts, click buttons, then check the next started activity, the toast
 * text, the stored login preferences or the StubServer's user table. Server replies come after a
 * round trip, so steps wait with Host.until and assert its result. Codes sent by SMS or email are
 * read back from the server with lastCode.
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevio.activity.FindPasswordActivity;
import com.garmevio.activity.LoginActivity;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.RegeditActivity;
import com.garmevio.activity.RegeditActivityEn;
import com.garmevio.activity.WelcomeActivity;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Shared by all tests so that generated mobile numbers and email addresses differ between
	 * calls in one run.
	 */
	private static final AtomicInteger numbers = new AtomicInteger();
	private StubServer server;

	@Before
	public void setUp() {
		// Fetched before each test; the assertions read accounts and sent codes from it.
		server = TestApp.server();
	}

	@Test
	public void logInWithNameAndPassword() {
		String name = TestApp.account("secret1");
		LoginActivity login = start();
		type(login, R.id.aidu_login_username, name);
		type(login, R.id.aidu_login_password, "secret1");
		login.findViewById(R.id.aidu_login_btn).performClick();
		// Host.until's boolean answer is asserted, so the test fails if the login screen never
		// finishes.
		assertTrue(Host.until(login::isFinishing));
		assertEquals(MainActivity.class, Host.next().getClass());
		// A successful login is expected to store status, name and the server's user id under
		// USER_INFO_LOCAL.
		SharedPreferences stored = Host.app().getSharedPreferences(SharedPreferencesUtils.USER_INFO_LOCAL, 0);
		assertTrue(stored.getBoolean("loginStatus", false));
		assertEquals(name, stored.getString("userName", null));
		assertEquals(server.users.get(name).id, stored.getString("userId", null));
	}

	@Test
	public void loginShowsThePromptForAnEmptyFieldAndTheServersMessageForAWrongPassword() {
		String name = TestApp.account("secret1");
		LoginActivity login = start();
		type(login, R.id.aidu_login_username, name);
		// With the password empty the screen answers with its own prompt, and no dialog has been
		// shown, which the test takes as nothing sent.
		assertEquals(text(R.string.aidu_ym_tip_namepwd_null), toastAfterClick(login, R.id.aidu_login_btn));
		assertNull("nothing is sent", ShadowDialog.getLatestDialog());

		type(login, R.id.aidu_login_password, "wrong");
		// A wrong password reaches the server, whose error message is shown, and the stored login
		// state stays false.
		assertEquals(text(R.string.sys_request_u_p_error), toastAfterClick(login, R.id.aidu_login_btn));
		assertFalse(login.isFinishing());
		assertFalse(Host.app().getSharedPreferences(SharedPreferencesUtils.USER_INFO_LOCAL, 0)
				.getBoolean("loginStatus", false));

		// the server can't be reached: the user is told so
		TestApp.serverUnreachable();
		type(login, R.id.aidu_login_password, "secret1");
		assertEquals(text(R.string.sys_tip_network_exception), toastAfterClick(login, R.id.aidu_login_btn));
		assertFalse(login.isFinishing());
	}

	@Test
	public void backDuringTheWelcomeScreenOpensNothingLater() {
		// setup runs the welcome screen through create, start and resume before back is pressed.
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		welcome.get().onBackPressed();
		welcome.pause().stop().destroy();
		// 2500 ms of clock pass after the screen is destroyed, and no activity may have been
		// started in that time.
		Host.advance(2500);
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void openingTheAppAgainWhileLoggedInGoesStraightToTheMainScreen() {
		String name = TestApp.account("secret1");
		TestApp.login(name, "secret1");
		// With a stored login, launch still passes through LoginActivity, which is expected to be
		// finishing already and to have started MainActivity.
		Host.launch();
		Host.advance(2500);
		Activity login = Host.next();
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class, Host.next().getClass());
	}

	@Test
	public void signInWithQqWechatAndWeiboMakesTheAccountOnceAndOpensTheMainScreen() {
		// Indexed by type - 1, so type 1 is the QQ button, 2 WeChat and 3 Weibo; the same number
		// must appear as the account's type and as the stored loginType.
		int[] buttons = { R.id.aidu_login_qq, R.id.aidu_login_wx, R.id.aidu_login_sina };
		LoginActivity login = start();
		for (int type = 1; type <= 3; type++) {
			String first = null;
			// Two rounds per platform: the second sign-in, after logging out, must land on the
			// same account id as the first.
			for (int time = 0; time < 2; time++) {
				// Cleared so that getShownDialogs lists only the dialogs from this round's click.
				ShadowDialog.reset();
				login.findViewById(buttons[type - 1]).performClick();
				assertTrue(Host.until(login::isFinishing));
				for (Dialog shown : ShadowDialog.getShownDialogs()) {
					assertFalse("no sign-in dialog stays up", shown.isShowing());
				}
				MainActivity main = (MainActivity) Host.next();
				SharedPreferences stored = Host.app().getSharedPreferences(SharedPreferencesUtils.USER_INFO_LOCAL, 0);
				StubServer.User user = server.users.get(stored.getString("userName", null));
				assertEquals(type, user.type);
				assertEquals(type, stored.getInt("loginType", -1));
				assertEquals(user.id, stored.getString("userId", null));
				assertEquals(user.nickName, ((TextView) main.findViewById(R.id.left_setting_user_name)).getText().toString());
				if (first == null) {
					first = user.id;
				}
				assertEquals("the sign-in after the app's logout finds the same account", first, user.id);
				// Settings -> sign out, which signs out of the platform too
				main.findViewById(R.id.left_menu_setting).performClick();
				Host.idle();
				main.findViewById(R.id.aidu_setting_logout).performClick();
				// Confirms the sign-out dialog; the screen started next, read by Host.next, is the
				// login screen the following round clicks on.
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				Host.idle();
				// login is replaced so the next round, and the next platform, use the new login
				// screen.
				login = (LoginActivity) Host.next();
			}
		}
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void registerWithAMobileNumberAndItsSmsCode() {
		String mobile = mobile();
		LoginActivity login = start();
		login.findViewById(R.id.aidu_regedit_btn).performClick();
		// Under zh-rCN the sign-up button opens RegeditActivity; in the default locale the email
		// test gets RegeditActivityEn instead.
		RegeditActivity regedit = (RegeditActivity) Host.next();
		register(regedit, mobile);
		// Handing the finished sign-up screen's result to the login screen is expected to fill in
		// the new number as the user name.
		Host.returnResult(regedit, login);
		assertEquals(mobile, ((EditText) login.findViewById(R.id.aidu_login_username)).getText().toString());

		type(login, R.id.aidu_login_password, "pass123");
		login.findViewById(R.id.aidu_login_btn).performClick();
		assertTrue(Host.until(login::isFinishing));
		assertEquals(MainActivity.class, Host.next().getClass());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void mobileSignUpShowsWhyItIsRefused() {
		String taken = mobile();
		// taken becomes a real account first, for the duplicate check at the end.
		register(taken);
		RegeditActivity regedit = Host.open(RegeditActivity.class);
		String mobile = mobile();
		type(regedit, R.id.aidu_regedit_mobile, mobile);
		type(regedit, R.id.aidu_regedit_password, "pass123");
		type(regedit, R.id.aidu_regedit_vcode, "000000");
		// Checks come in this order: with the agreement unticked the protocol prompt shows; once
		// ticked, a code typed before any was requested gives the resend message.
		assertEquals(text(R.string.aidu_notic_protocols_null), toastAfterClick(regedit, R.id.aidu_regedit_btn));
		regedit.findViewById(R.id.aidu_regedit_protocols).performClick();
		assertEquals(text(R.string.sys_request_resend_vcode), toastAfterClick(regedit, R.id.aidu_regedit_btn));

		regedit.findViewById(R.id.aidu_regedit_get_vcode).performClick();
		assertTrue(Host.until(() -> server.lastCode(mobile) != null));
		// Any code that differs from the one the server sent: 000001 if it sent 000000, otherwise
		// 000000.
		String wrong = server.lastCode(mobile).equals("000000") ? "000001" : "000000";
		type(regedit, R.id.aidu_regedit_vcode, wrong);
		assertEquals(text(R.string.sys_request_vcode_error), toastAfterClick(regedit, R.id.aidu_regedit_btn));

		type(regedit, R.id.aidu_regedit_mobile, "1234567");
		// Seven digits are refused with the number format prompt.
		assertEquals(text(R.string.aidu_regedit_mobile_regx), toastAfterClick(regedit, R.id.aidu_regedit_btn));

		type(regedit, R.id.aidu_regedit_mobile, taken);
		// The already registered number is refused by the server, and the new number never became
		// an account.
		assertEquals(text(R.string.sys_request_user_exists), toastAfterClick(regedit, R.id.aidu_regedit_btn));
		assertFalse(regedit.isFinishing());
		assertFalse(server.users.containsKey(mobile));
	}

	@Test
	public void registerWithAnEmailAddressInAnotherLocale() {
		String email = "new" + numbers.incrementAndGet() + "." + System.nanoTime() + "@example.com";
		LoginActivity login = start();
		login.findViewById(R.id.aidu_regedit_btn).performClick();
		RegeditActivityEn regedit = (RegeditActivityEn) Host.next();
		type(regedit, R.id.aidu_regedit_mobile, email);
		type(regedit, R.id.aidu_regedit_password, "pass123");
		type(regedit, R.id.aidu_regedit_password2, "pass124");
		regedit.findViewById(R.id.aidu_regedit_protocols).performClick();
		// A valid address with mismatched passwords gives the not-equal prompt.
		assertEquals(text(R.string.aidu_regedit_pwd_not_eq), toastAfterClick(regedit, R.id.aidu_regedit_btn));
		type(regedit, R.id.aidu_regedit_mobile, "new.example.com");
		// The passwords still differ here, yet the answer is the address prompt, so the address
		// check comes first.
		assertEquals(text(R.string.aidu_findpwd_mobile_invalid), toastAfterClick(regedit, R.id.aidu_regedit_btn));
		assertFalse(server.users.containsKey(email));

		type(regedit, R.id.aidu_regedit_mobile, email);
		type(regedit, R.id.aidu_regedit_password2, "pass123");
		regedit.findViewById(R.id.aidu_regedit_btn).performClick();
		assertTrue(Host.until(regedit::isFinishing));
		Host.returnResult(regedit, login);
		assertEquals(email, ((EditText) login.findViewById(R.id.aidu_login_username)).getText().toString());
		assertEquals("pass123", server.users.get(email).pwd);

		// A second sign-up with the same address is refused and leaves the first password in
		// place.
		RegeditActivityEn again = Host.open(RegeditActivityEn.class);
		type(again, R.id.aidu_regedit_mobile, email);
		type(again, R.id.aidu_regedit_password, "other1");
		type(again, R.id.aidu_regedit_password2, "other1");
		again.findViewById(R.id.aidu_regedit_protocols).performClick();
		assertEquals(text(R.string.sys_request_user_exists2), toastAfterClick(again, R.id.aidu_regedit_btn));
		assertEquals("pass123", server.users.get(email).pwd);
	}

	@Test
	public void resetThePasswordWithTheEmailedCode() {
		String name = TestApp.account("old123");
		LoginActivity login = start();
		login.findViewById(R.id.aidu_findpwd_btn).performClick();
		FindPasswordActivity find = (FindPasswordActivity) Host.next();
		type(find, R.id.aidu_find_pwd_mobile, name);
		// The code request is answered with the aidu_ym_tip_findpwd toast, and the code is then
		// read back from the server.
		assertEquals(text(R.string.aidu_ym_tip_findpwd), toastAfterClick(find, R.id.aidu_find_pwd_get_vcode));
		assertTrue(Host.until(() -> server.lastCode(name) != null));
		type(find, R.id.aidu_find_password_vcode, server.lastCode(name));
		type(find, R.id.aidu_find_password_newpwd, "new456");
		type(find, R.id.aidu_find_password_newpwd2, "new456");
		find.findViewById(R.id.aidu_find_pwd_btn).performClick();
		assertTrue(Host.until(find::isFinishing));
		Host.returnResult(find, login);
		assertEquals(name, ((EditText) login.findViewById(R.id.aidu_login_username)).getText().toString());

		// Back on the login screen with the name filled in, the old password now fails and the new
		// one logs in.
		type(login, R.id.aidu_login_password, "old123");
		assertEquals(text(R.string.sys_request_u_p_error), toastAfterClick(login, R.id.aidu_login_btn));
		type(login, R.id.aidu_login_password, "new456");
		login.findViewById(R.id.aidu_login_btn).performClick();
		assertTrue(Host.until(login::isFinishing));
		assertEquals(MainActivity.class, Host.next().getClass());
	}

	@Test
	public void passwordResetShowsWhyItIsRefused() {
		String name = TestApp.account("old123");
		FindPasswordActivity find = Host.open(FindPasswordActivity.class);
		type(find, R.id.aidu_find_pwd_mobile, name);
		type(find, R.id.aidu_find_password_newpwd, "new456");
		type(find, R.id.aidu_find_password_newpwd2, "new456");
		// Without a code the local prompt shows; a code typed before any was sent is refused by
		// the server as invalid.
		assertEquals(text(R.string.aidu_findpwd_vcodce), toastAfterClick(find, R.id.aidu_find_pwd_btn));
		type(find, R.id.aidu_find_password_vcode, "000000");
		assertEquals(text(R.string.sys_request_email_vcode_invalid), toastAfterClick(find, R.id.aidu_find_pwd_btn));

		find.findViewById(R.id.aidu_find_pwd_get_vcode).performClick();
		assertTrue(Host.until(() -> server.lastCode(name) != null));
		String wrong = server.lastCode(name).equals("000000") ? "000001" : "000000";
		type(find, R.id.aidu_find_password_vcode, wrong);
		assertEquals(text(R.string.sys_request_email_vcode_error), toastAfterClick(find, R.id.aidu_find_pwd_btn));
		type(find, R.id.aidu_find_password_vcode, server.lastCode(name));
		type(find, R.id.aidu_find_password_newpwd2, "new457");
		// The right code but differing new passwords give the not-equal prompt.
		assertEquals(text(R.string.aidu_regedit_pwd_not_eq), toastAfterClick(find, R.id.aidu_find_pwd_btn));
		type(find, R.id.aidu_find_pwd_mobile, "nobody" + System.nanoTime() + "@example.com");
		type(find, R.id.aidu_find_password_newpwd2, "new456");
		// A never registered address, with matching passwords, is refused as having no account.
		assertEquals(text(R.string.sys_request_no_account), toastAfterClick(find, R.id.aidu_find_pwd_btn));
		// None of the refused attempts changed the stored password.
		assertEquals("old123", server.users.get(name).pwd);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void passwordResetBySms() {
		String mobile = mobile();
		register(mobile);
		FindPasswordActivity find = Host.open(FindPasswordActivity.class);
		type(find, R.id.aidu_find_pwd_mobile, "0123");
		// A four-digit number is refused with the invalid prompt; the button stays enabled and the
		// server holds no code for it.
		assertEquals(text(R.string.aidu_findpwd_mobile_invalid), toastAfterClick(find, R.id.aidu_find_pwd_get_vcode));
		assertTrue(find.findViewById(R.id.aidu_find_pwd_get_vcode).isEnabled());
		assertNull(server.lastCode("0123"));

		type(find, R.id.aidu_find_pwd_mobile, mobile);
		assertEquals(text(R.string.aidu_ym_tip_findpwd), toastAfterClick(find, R.id.aidu_find_pwd_get_vcode));
		assertTrue(Host.until(() -> server.lastCode(mobile) != null));
		String wrong = server.lastCode(mobile).equals("000000") ? "000001" : "000000";
		type(find, R.id.aidu_find_password_vcode, wrong);
		type(find, R.id.aidu_find_password_newpwd, "new456");
		type(find, R.id.aidu_find_password_newpwd2, "new456");
		// In the SMS flow a wrong code gives sys_request_vcode_error, not the email messages
		// checked in the test above.
		assertEquals(text(R.string.sys_request_vcode_error), toastAfterClick(find, R.id.aidu_find_pwd_btn));
		type(find, R.id.aidu_find_password_vcode, server.lastCode(mobile));
		find.findViewById(R.id.aidu_find_pwd_btn).performClick();
		assertTrue(Host.until(find::isFinishing));
		assertEquals("new456", server.users.get(mobile).pwd);
	}

	/** The login screen, reached from the launcher as a user does. */
	private static LoginActivity start() {
		// Launch, then let 2500 ms pass, after which the next started screen is expected to be the
		// login screen.
		Host.launch();
		Host.advance(2500);
		return (LoginActivity) Host.next();
	}

	/** An account made through the mobile sign-up screen. */
	private void register(String mobile) {
		// Opens the sign-up screen directly rather than through the login screen.
		register(Host.open(RegeditActivity.class), mobile);
	}

	/** The sign-up screen filled in as a user does: number, the code sent to it, password, agreement. */
	private void register(RegeditActivity regedit, String mobile) {
		type(regedit, R.id.aidu_regedit_mobile, mobile);
		regedit.findViewById(R.id.aidu_regedit_get_vcode).performClick();
		// The code is read back from the server once it has been sent, then typed in as the user
		// would.
		assertTrue(Host.until(() -> server.lastCode(mobile) != null));
		type(regedit, R.id.aidu_regedit_vcode, server.lastCode(mobile));
		type(regedit, R.id.aidu_regedit_password, "pass123");
		regedit.findViewById(R.id.aidu_regedit_protocols).performClick();
		regedit.findViewById(R.id.aidu_regedit_btn).performClick();
		// Fails the test if the sign-up screen does not finish, so callers can count on the
		// account existing.
		assertTrue(Host.until(regedit::isFinishing));
	}

	private static String mobile() {
		// 139 followed by eight zero-padded digits taken modulo 100000000: a value of 42 gives
		// 13900000042.
		return String.format("139%08d", (System.nanoTime() / 1000 + numbers.incrementAndGet()) % 100000000L);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(int id) {
		// Resolved in the app's current configuration, so under zh-rCN the expected texts are that
		// locale's strings.
		return Host.app().getString(id);
	}

	/** Clicks and waits for the toast that answers (the server's answers come after a round trip). */
	private static String toastAfterClick(Activity screen, int id) {
		// Reset first so that a toast from an earlier step is not taken as this click's answer.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		// The wait's result is not asserted: if no toast came, null is returned and the caller's
		// assertEquals fails.
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
