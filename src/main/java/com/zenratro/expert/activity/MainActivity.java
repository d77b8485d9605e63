/*
 * Empty activity that inherits all its behavior from BaseActivity.
 */
package com.zenratro.expert.activity;

import com.zenratro.expert.main.BaseActivity;

public class MainActivity extends BaseActivity {

}
