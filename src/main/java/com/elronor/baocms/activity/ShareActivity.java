/*
 * Turns the title, content and url extras into a plain-text share through the system chooser. The
 * activity closes itself at once, since it has no screen of its own.
 */
package com.elronor.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 分享：把标题、内容、链接交给系统分享
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		StringBuilder text = new StringBuilder();
		for (String key : new String[] { "title", "content", "url" }) {
			String value = extras == null ? null : extras.getString(key);
			if (value != null) {
				// Joins the values that are present with newlines and skips missing ones: title A
				// and url B give A and B on two lines.
				text.append(text.length() > 0 ? "\n" : "").append(value);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, extras == null ? null : extras.getString("title"));
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		startActivity(Intent.createChooser(send, "分享到"));
		finish();
	}
}
