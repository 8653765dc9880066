/*
 * Checks under Robolectric that RequestErrorCode turns server error codes 14 and 99 into string
 * resource ids whose English text is the expected message.
 */
package com.garmevio.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestErrorCodeTest {

	@Test
	public void serverCodesReadAsMessagesFromTheResourceTable() {
		Context context = RuntimeEnvironment.getApplication();
		// get returns a resource id, not text, so the application context above must resolve it.
		RequestErrorCode codes = RequestErrorCode.getInstance();
		assertEquals("Wrong verification code", context.getString(codes.get(14)));
		assertEquals("Unknown error, please try again later", context.getString(codes.get(99)));
	}
}
