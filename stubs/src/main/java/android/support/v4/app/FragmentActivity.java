/*
 * Stand-in for the Android support library's FragmentActivity, which no registry here serves as a jar.
 * Ion's context check loads it at run time; it is a plain Activity.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Has no getSupportFragmentManager, unlike the support library's FragmentActivity.
 */
public class FragmentActivity extends Activity {
}
