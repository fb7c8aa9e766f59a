/*
 * Favorites page with a video tab and an activity tab, each a fragment shown in content_frame
 * through switchContent, with the video tab shown first. The two tab layouts are kept in opposite
 * selected states so only one looks active. The "管理" button switches the video fragment between
 * two models and changes its own label to match. setRight shows or hides that button.
 */
package com.alremex.adwarego.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;

/**
 * 个人中心//我的收藏
 */
public class MineCollectionActivity extends BaseFragmentActivity implements View.OnClickListener {
	LinearLayout layout_video, layout_activity;
	/**
	 * Both fragments are created once with the activity and reused on every tab switch, so each
	 * keeps its state between switches.
	 */
	MineCollectionVideoNewFragment videoFragment = MineCollectionVideoNewFragment.newInstance();
	MineCollectionActivityFragment activityFragment = MineCollectionActivityFragment.newInstance();
	/**
	 * Held as a TextView because it shows text labels rather than an icon.
	 */
	TextView bar_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_collection);
		initView();
	}

	private void initView() {
		ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
		bar_left.setImageResource(R.drawable.ic_back_bg);
		bar_left.setOnClickListener(this);
		bar_right = (TextView) findViewById(R.id.bar_right);
		bar_right.setText("管理");
		bar_right.setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText("我的收藏");
		
		layout_video = (LinearLayout) findViewById(R.id.layout_video);
		layout_activity = (LinearLayout) findViewById(R.id.layout_activity);
		layout_video.setSelected(true);
		layout_activity.setSelected(false);
		switchContent(videoFragment, R.id.content_frame, "video");
	}

	public void setRight(boolean b) {
		// GONE removes the button from the layout rather than just hiding it.
		bar_right.setVisibility(b?View.VISIBLE:View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_video:
			layout_video.setSelected(true);
			layout_activity.setSelected(false);
			// The tag passed with each fragment tells the two tabs apart when switchContent shows
			// them.
			switchContent(videoFragment, R.id.content_frame, "video");
			break;
		case R.id.layout_activity:
			layout_video.setSelected(false);
			layout_activity.setSelected(true);
			switchContent(activityFragment, R.id.content_frame, "activity");
			break;
		case R.id.bar_left:
			finish();
			break;
		case R.id.bar_right:
			// Acts only on the video tab. Its model toggles between 0 and 1: the
			// button reads "取消" while the model is 1 and "管理" while it is 0.
			if(mContent==videoFragment){
				int model=((MineCollectionVideoNewFragment)mContent).getModel();
				if(model==0){
					((MineCollectionVideoNewFragment)mContent).setModel(1);
					bar_right.setText("取消");
				}else{
					((MineCollectionVideoNewFragment)mContent).setModel(0);
					bar_right.setText("管理");
				}
			}
			break;
		}
	}
}
