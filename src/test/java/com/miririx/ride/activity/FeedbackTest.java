/*
 * Sends feedback through FeedbackActivity as a logged-in user and reads the server's feedbacks
 * list. Content of only spaces and a newline must show a prompt toast and add no entry. Real text
 * must show a success toast and add an entry with the user's id and the exact text.
 */
package com.miririx.ride.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.miririx.ride.R;
import com.miririx.ride.RideTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends RideTestBase {

	@Test
	public void feedbackIsSentAndBlankRefused() throws Exception {
		int userId = login("反馈者").getId();
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = activity.findViewById(R.id.txt_content);
		int feedbacks = server.feedbacks.size();
		content.setText(" \n ");
		activity.findViewById(R.id.btn_submit).performClick();
		settle();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		assertEquals(feedbacks, server.feedbacks.size());

		// nanoTime makes the text unique, so the last entry can only match if this submit stored
		// it.
		String text = "希望多些车 " + System.nanoTime();
		content.setText(text);
		activity.findViewById(R.id.btn_submit).performClick();
		settle();
		assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
		JSONObject last = server.feedbacks.get(server.feedbacks.size() - 1);
		assertEquals(userId, last.getInt("userId"));
		assertEquals(text, last.getString("content"));
	}
}
