package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which no registry here serves. The picker
 * calls only Activity members, so this is a plain Activity.
 */
public class AppCompatActivity extends Activity {
}
