// Stand-in for the MPay SDK's base of its login screens.
package com.netease.mpay;

import android.app.Activity;

public class BaseLoginActivity extends Activity {
}
