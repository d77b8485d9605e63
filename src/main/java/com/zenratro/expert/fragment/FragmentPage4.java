package com.zenratro.expert.fragment;

import android.support.v4.app.Fragment;

/**
 * Declares nothing, so it adds no view or behaviour of its own.
 */
public class FragmentPage4 extends Fragment {

}
