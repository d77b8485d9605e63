/*
 * Starts seven activities directly through AppHost, since no other screen starts them. The first
 * four must contain one view each from their layout; the last three are only checked for not
 * finishing as soon as they start.
 */
package com.zenratro.expert;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.zenratro.expert.activity.CommentActivity;
import com.zenratro.expert.activity.MainActivity;
import com.zenratro.expert.activity.ResizeActivity;
import com.zenratro.expert.activity.ScanImage;
import com.zenratro.expert.activity.SeeBigImageActivity;
import com.zenratro.expert.activity.SrartActivity;
import com.zenratro.expert.activity.UploadOutlineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first commit's screens that no screen of this version starts: each starts and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {
	@Test
	public void eachStartsWithItsLayout() {
		// Each row holds an index into `classes` and a view id, so the rows and the classes array
		// must stay in the same order.
		int[][] screens = { { 0, R.id.mViewPagerVideo }, { 1, R.id.iv_big_header }, { 2, R.id.id_clipImageLayout },
				{ 3, R.id.progressBar } };
		Class<?>[] classes = { ScanImage.class, SeeBigImageActivity.class, ResizeActivity.class, UploadOutlineActivity.class };
		for (int[] s : screens) {
			// The same `url` extra is given to each of the four screens.
			Activity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), classes[s[0]])
					.putExtra("url", "http://cdn.sharehost.example/a.png"));
			assertNotNull(classes[s[0]].getName(), a.findViewById(s[1]));
		}
		for (Class<?> c : new Class<?>[] { CommentActivity.class, MainActivity.class, SrartActivity.class }) {
			// These three are checked only for not finishing as soon as they start; no view of
			// theirs is looked up.
			assertFalse(c.getName(), AppHost.start(new Intent(RuntimeEnvironment.getApplication(), c)).isFinishing());
		}
	}
}
