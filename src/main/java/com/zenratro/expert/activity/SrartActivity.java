/*
 * A bare FragmentActivity whose onCreate only calls the superclass and sets no layout.
 */
package com.zenratro.expert.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class SrartActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
