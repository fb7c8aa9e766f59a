/** Stand-in for Umeng's WeChat callback activity: a plain Activity (no WeChat app here). */
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
