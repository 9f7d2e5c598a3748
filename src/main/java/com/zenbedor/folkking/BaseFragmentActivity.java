package com.zenbedor.folkking;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the app's activities that host its pages (fragments) outside the main screen.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
