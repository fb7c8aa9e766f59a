package com.alremex.adwarego.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * Activity使用Umeng SDK提供的方法中，必须引入此activity给予回调
 */
public class WXEntryActivity extends WXCallbackActivity {

}
