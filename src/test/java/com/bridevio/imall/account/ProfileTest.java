/*
 * Exercises the personal-data screens of a signed-in user. Picking a photo uploads it as the
 * avatar. Replacing the phone first proves the current number, either by typing it or by an SMS
 * code, and then binds a new number with its own code. Activity results are handed over with
 * shadowOf(...).receiveResult, because activities built separately by Robolectric do not pass
 * results to each other. Each saved change is checked on the server's demo record, read under the
 * store's lock.
 */
package com.bridevio.imall.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevio.imall.AppTestBase;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.SelectPicActivity;
import com.bridevio.imall.activity.my.BoundNewNumberActivity;
import com.bridevio.imall.activity.my.NumberVerifyActivity;
import com.bridevio.imall.activity.my.PersonalDataActivity;
import com.bridevio.imall.activity.my.ReplacePhoneActivity;
import com.bridevio.imall.activity.my.SmsVerifyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class ProfileTest extends AppTestBase {
	/**
	 * TemporaryFolder gives each test a fresh directory that JUnit deletes afterwards; it holds
	 * the picked photo file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aPickedPhotoBecomesTheAvatarAndAVerifiedPhoneIsReplaced() throws Exception {
		signIn();
		// The userid extra is empty, yet the screen still shows the signed-in phone, as the wait
		// on tv_numbernow confirms.
		PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class, new Intent().putExtra("userid", "")).setup().get();
		waitUntil("the phone", () -> "13800000000".equals(((TextView) profile.findViewById(R.id.tv_numbernow)).getText().toString()));

		profile.findViewById(R.id.user_icon).performClick();
		Intent select = nextStarted();
		SelectPicActivity pic = Robolectric.buildActivity(SelectPicActivity.class, select).setup().get();
		pic.findViewById(R.id.btn_pick_photo).performClick();
		File photo = folder.newFile("me.png");
		Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		// The picker is answered with the file's URI as if the gallery had returned it. Then the
		// picker's own result is forwarded to the profile screen, with select as the request it
		// answers.
		shadowOf(pic).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(profile).receiveResult(select, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		waitUntil("the new avatar", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The upload/files/ prefix shows that the demo record now points at the uploaded file.
		assertTrue(demo("user_head").startsWith("upload/files/"));

		profile.findViewById(R.id.tv_replace).performClick();
		ReplacePhoneActivity replace = Robolectric.buildActivity(ReplacePhoneActivity.class, nextStarted()).setup().get();
		replace.findViewById(R.id.btn_numberverify1).performClick();
		NumberVerifyActivity verify = Robolectric.buildActivity(NumberVerifyActivity.class, nextStarted()).setup().get();
		EditText own = verify.findViewById(R.id.ed_phone);
		own.setText("13800000001");
		verify.findViewById(R.id.btn_mmediately_verify).performClick();
		// 13800000001 is not the signed-in phone, so verification is refused before the correct
		// number is tried.
		waitUntil("the refusal", () -> "手机号输入错误,请重试!".equals(ShadowToast.getTextOfLatestToast()));
		own.setText("13800000000");
		verify.findViewById(R.id.btn_mmediately_verify).performClick();
		// checked waits for the intent that the verification starts and consumes it, so the bind
		// screen is built from what the verify screen launched.
		BoundNewNumberActivity bind = Robolectric.buildActivity(BoundNewNumberActivity.class, checked()).setup().get();
		((EditText) bind.findViewById(R.id.et_change_phone)).setText("13900000005");
		bind.findViewById(R.id.btn_get_authcodeed).performClick();
		// idleFor runs the main-looper tasks due within three seconds. The code field then takes
		// focus, which the wait uses as the sign that the code was sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil("the code sent", () -> bind.findViewById(R.id.ed_authcode).hasFocus());
		((EditText) bind.findViewById(R.id.ed_authcode)).setText(Sms.code(server, "13900000005"));
		bind.findViewById(R.id.btn_bound).performClick();
		waitUntil("the binding", () -> "绑定成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13900000005", demo("phone_mob"));
	}

	@Test
	public void theOwnPhoneCanBeProvedByAnSmsCode() throws Exception {
		signIn();
		// The screen is built directly with the current number in its number extra, skipping the
		// profile screen.
		ReplacePhoneActivity replace = Robolectric.buildActivity(ReplacePhoneActivity.class,
				new Intent().putExtra("number", "13800000000")).setup().get();
		replace.findViewById(R.id.btn_smsverify).performClick();
		SmsVerifyActivity verify = Robolectric.buildActivity(SmsVerifyActivity.class, nextStarted()).setup().get();
		verify.findViewById(R.id.btn_get_code).performClick();
		waitUntil("the code", () -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) verify.findViewById(R.id.et_code)).setText(Sms.code(server, "13800000000"));
		verify.findViewById(R.id.btn_next).performClick();
		// The SMS route ends on the same bind screen as the typed-number route.
		assertEquals(BoundNewNumberActivity.class.getName(), checked().getComponent().getClassName());
	}

	/**
	 * Reads one field of the demo user's record as a string under the store's lock.
	 */
	private String demo(String key) {
		synchronized (server.store()) {
			return server.store().find("users", "user_name", "demo").get(key).getAsString();
		}
	}

	/**
	 * The wait peeks without consuming; nextStarted then takes the intent, so the next click
	 * starts from an empty queue.
	 */
	private static Intent checked() {
		waitUntil("the check", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return nextStarted();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
