/*
 * Shows a single image, loaded from the path extra, on its own screen and closes it on the first
 * touch anywhere. start launches it from the application context rather than from an activity.
 */
package com.alremex.adwarego.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.tools.ImageUtil;

/**
 * 个人中心//查看放大头像
 *
 */
public class ImageHeadActivity extends BaseActivity {
    
	public static void start(String path)
    {
        Intent intent=new Intent(MyApplication.getContext(), ImageHeadActivity.class);
        intent.putExtra("path",path);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getContext().startActivity(intent);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_head);
		initView();
	}

	
	private void initView()
	{
		ImageView image_head = (ImageView) findViewById(R.id.image_head);
		String path=getIntent().getStringExtra("path");
		ImageUtil.loadImage(image_head, path);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event, including the first finger-down, closes the page, and returning true
		// consumes the event.
		finish();
		return true;
	}
}
