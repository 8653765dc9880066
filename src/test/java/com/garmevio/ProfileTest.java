/*
 * End-to-end Robolectric tests of the profile screen. They reach it from the main screen's menu
 * photo, then edit its fields through the prompt dialog and the picker popups. They set a photo
 * through the camera or gallery and the crop round trip, and save it. The checks follow the data
 * out to the stub server's user record and stored JPEG, to the menu header, and to the bytes of
 * the connected band's 0x02 frame. The password tests drive the password dialog through the same
 * profile row and check its toasts and a fresh login.
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnebex.view.PickerView;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.PersonInfoActivity;
import com.garmevio.activity.R;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.band.Band;
import stub.server.StubServer;

/**
 * Native graphics mode makes Bitmap pixels, JPEG encoding and decoding real, which the colour and
 * size checks on the shown and uploaded photo depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	@Test
	public void profileEditedWithACameraPhotoIsSavedShownAndSentToTheBand() {
		StubServer server = TestApp.server();
		MainActivity main = TestApp.loggedIn();
		// The band must be created before the profile is saved, or the later waits for its 0x02
		// frame could never succeed.
		Band band = TestApp.band("C0:FF:EE:00:00:01");
		PersonInfoActivity person = open(main);

		// The nickname row opens a prompt dialog rather than a picker, so the dialog is fetched as
		// the latest one shown and filled directly.
		person.findViewById(R.id.aidu_person_info_nikename_ivbtn).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.win_prompt_content)).setText("Walker");
		prompt.findViewById(R.id.win_prompt_submit).performClick();
		assertFalse(prompt.isShowing());
		// The number of values chooses the picker: one value means a single wheel, two a pair of
		// wheels, three the date wheels.
		pick(person, R.id.aidu_person_info_sex_ivbtn, "Male");
		pick(person, R.id.aidu_person_info_birthday_ivbtn, "1990", "03", "15");
		pick(person, R.id.aidu_person_info_stature_ivbtn, "180");
		pick(person, R.id.aidu_person_info_weight_ivbtn, "72", "5");
		pick(person, R.id.aidu_person_info_hobby_ivbtn, "Cycling");
		// The birthday's three wheels are joined with dashes, and the weight's two wheels with a
		// point, so "72" and "5" read 72.5.
		assertEquals("1990-03-15", text(person, R.id.aidu_person_birthday_tv));
		assertEquals("72.5", text(person, R.id.aidu_person_weight_tv));

		// the camera takes the picture into the file the app names, the crop app cuts it to 100 x 100
		person.findViewById(R.id.aidu_person_info_photo).performClick();
		// The photo tap opens a popup menu, so its button is found through the app's latest popup
		// window, not the activity's views.
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		// This first answer goes to the camera request and is a 400 x 300 opaque green picture;
		// 0xAA in the green channel is 170.
		Host.pictureApp(person, picture(0xFF00AA00));
		// This second answer goes to the crop request. The checks below expect a 100-pixel image
		// whose centre is still green, so what is shown and sent does not take the colour of this
		// transparent picture.
		Host.pictureApp(person, picture(0));
		assertEquals(100, ((BitmapDrawable) ((ImageView) person.findViewById(R.id.aidu_person_info_photo)).getDrawable()).getBitmap().getWidth());

		person.findViewById(R.id.aidu_header_rightbtn).performClick();
		// Saving runs off the main thread, so the test polls until the success toast appears;
		// Host.until returns whether the condition came true.
		assertTrue(Host.until(() -> person.getString(R.string.aidu_person_info_save_success).equals(ShadowToast.getTextOfLatestToast())));
		// The server keys users by user name, read back from the locally stored user info.
		StubServer.User user = server.users.get(new SharedPreferencesUtils().local2UserInfo(person).getUserName());
		assertEquals("Walker", user.nickName);
		assertEquals("1990-03-15", user.birthDay);
		assertEquals(Integer.valueOf(1), user.sex);
		assertEquals(Integer.valueOf(180), user.stature);
		assertEquals(72.5f, user.weights, 0.001f);
		assertEquals("Cycling", user.hobby);
		// The stored photo URL has the form "/img/<key>"; cutting the prefix gives the key of the
		// uploaded JPEG bytes.
		byte[] jpeg = server.images.get(user.url.substring("/img/".length()));
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(100, sent.getWidth());
		int px = sent.getPixel(50, 50);
		// JPEG compression shifts colours a little, so the check uses bounds rather than the exact
		// pixel: green 170 passes above 0x90 (144), while red and blue must stay below 0x20 (32).
		assertTrue(Color.green(px) > 0x90 && Color.red(px) < 0x20 && Color.blue(px) < 0x20);

		// the menu's header follows; the connected band gets the new profile
		assertEquals("Walker", text(main, R.id.left_setting_user_name));
		ImageView header = (ImageView) main.findViewById(R.id.left_setting_user_photo);
		assertTrue(Host.until(() -> header.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(20, 20) != 0));
		// Stature 180 does not fit a signed byte and reads back as -76, hence the cast. Waiting
		// for this byte keeps the test from reading a frame that was sent before the save.
		assertTrue(Host.until(() -> band.lastFrame(0x02) != null && band.lastFrame(0x02)[5] == (byte) 180));
		byte[] frame = band.lastFrame(0x02);
		// Weight 72.5 kg is 725 tenths, sent low byte first: 725 = 0x02D5, so byte 3 holds 0xD5
		// and byte 4 holds 0x02.
		assertEquals(725, (frame[3] & 0xff) | (frame[4] & 0xff) << 8); // tenths of a kilogram
		assertEquals(1, frame[6]);
		// The year is also two bytes, low byte first: 1990 = 0x07C6.
		assertEquals(1990, (frame[7] & 0xff) | (frame[8] & 0xff) << 8);
		assertEquals(3, frame[9]);
		assertEquals(15, frame[10]);
	}

	@Test
	public void photoFromTheGalleryAfterACancelledCamera() {
		MainActivity main = TestApp.loggedIn();
		PersonInfoActivity person = open(main);
		ImageView photo = (ImageView) person.findViewById(R.id.aidu_person_info_photo);
		photo.performClick();
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		// A null picture stands for the camera being cancelled.
		Host.pictureApp(person, null);
		// A negative request code means the next started activity was not started for a result, so
		// no crop request followed the cancelled camera.
		assertTrue(shadowOf(person).peekNextStartedActivityForResult().requestCode < 0); // no crop

		photo.performClick();
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// 0xCC (204) in the blue channel, checked below against 0x90 after scaling to 100 pixels.
		Host.pictureApp(person, picture(0xFF0000CC));
		Host.pictureApp(person, picture(0));
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		assertEquals(100, shown.getHeight());
		assertTrue(Color.blue(shown.getPixel(50, 50)) > 0x90);
	}

	@Test
	public void passwordChangedFromTheProfileLogsIn() {
		// Uses a fresh account with a known password, so the login with the new password proves
		// the server stored the change.
		String name = TestApp.account("secret1");
		PersonInfoActivity person = open((MainActivity) TestApp.login(name, "secret1"));
		Dialog dialog = passwordDialog(person, "secret1", "secret2", "secret2");
		// The dialog closes only after the server answers, so the test polls for that before
		// checking the toast.
		assertTrue(Host.until(() -> !dialog.isShowing()));
		assertEquals(person.getString(R.string.sys_request_success), ShadowToast.getTextOfLatestToast());
		assertTrue(TestApp.login(name, "secret2") instanceof MainActivity);
	}

	@Test
	public void passwordDialogCases() {
		MainActivity main = TestApp.loggedIn();
		PersonInfoActivity person = open(main);
		// Both new-password fields empty give the all-empty message.
		Dialog dialog = passwordDialog(person, "secret1", "", "");
		assertEquals(person.getString(R.string.hit_modfidy_all_null), ShadowToast.getTextOfLatestToast());
		// Differing new and confirm passwords give the mismatch message, checked before any
		// request is made.
		dialog = passwordDialog(person, "secret1", "secret2", "secret3");
		assertEquals(person.getString(R.string.hit_modfidy_not_eq), ShadowToast.getTextOfLatestToast());
		// A wrong old password passes the local checks, and the error toast comes back from the
		// server asynchronously.
		Dialog wrong = passwordDialog(person, "secret9", "secret2", "secret2");
		assertTrue(Host.until(() -> person.getString(R.string.sys_request_old_pwd_error).equals(ShadowToast.getTextOfLatestToast())));
		// No failure case closes its dialog, so the user can correct the input.
		assertTrue(dialog.isShowing() && wrong.isShowing());

		// accounts signed in through a platform have no password here
		person.getSharedPreferences(SharedPreferencesUtils.USER_INFO_LOCAL, 0).edit().putInt("loginType", 1).commit();
		// The row's visibility is read when the profile opens, so a newly opened profile is needed
		// to see the stored loginType take effect.
		assertEquals(View.GONE, open(main).findViewById(R.id.aidu_person_pwd_div).getVisibility());
	}

	/** Opens the password dialog from the profile, fills it in and submits it. */
	private static Dialog passwordDialog(PersonInfoActivity person, String old, String pwd, String again) {
		// Each call opens a new dialog, and the latest dialog shown is the one filled.
		person.findViewById(R.id.aidu_person_pwd_div).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.win_prompt_old_pwd)).setText(old);
		((EditText) dialog.findViewById(R.id.win_prompt_new_pwd)).setText(pwd);
		((EditText) dialog.findViewById(R.id.win_prompt_new_confirm_pwd)).setText(again);
		dialog.findViewById(R.id.win_prompt_submit).performClick();
		return dialog;
	}

	private static PersonInfoActivity open(MainActivity main) {
		main.findViewById(R.id.left_setting_user_photo).performClick();
		// Host.next returns the activity the click started.
		return (PersonInfoActivity) Host.next();
	}

	/** Turns the wheels of the picker the row opens to the values, as a finger does, and submits. */
	private static void pick(Activity screen, int row, String... values) {
		screen.findViewById(row).performClick();
		View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		// Rows are indexed by value count minus one. More than three values would index past the
		// table; with no values the loop is skipped and the plain submit button is clicked.
		int[][] wheels = { { R.id.pv_View_normal }, { R.id.pv_View_normal1, R.id.pv_View_normal2 },
				{ R.id.pv_yearView, R.id.pv_monthView, R.id.pv_dateView } };
		for (int i = 0; i < values.length; i++) {
			((PickerView) popup.findViewById(wheels[values.length - 1][i])).setDefault(values[i]);
		}
		// Only the three-wheel date picker has its own submit button.
		View submit = popup.findViewById(values.length == 3 ? R.id.datePickerViewSubmit : R.id.pickerViewSubmit);
		submit.performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Bitmap picture(int colour) {
		// 400 x 300 is larger than the 100-pixel crop, so the size checks show the app scaled or
		// cut the image.
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		return b;
	}
}
