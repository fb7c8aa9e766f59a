package com.alremex.adwarego.tools;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GuideTool {
	/**
	 * 在DecorView添加引导图层
	 * @param act
	 * @param view
	 */
	public static void addGuideView(Activity act,View view){
		// The cast runs before the check, so a decor view that is not a FrameLayout throws instead
		// of being skipped.
		FrameLayout viewParent = (FrameLayout) act.getWindow().getDecorView();
		if(viewParent!=null &&viewParent instanceof FrameLayout){
			viewParent.addView(view);
		}
	}
	/**
	 * 在DecorView删除引导图层
	 * @param act
	 * @param view
	 */
	public static void removeGuideView(Activity act,View view){
		FrameLayout viewParent = (FrameLayout) act.getWindow().getDecorView();
		if(viewParent!=null &&viewParent instanceof FrameLayout){
			viewParent.removeView(view);
		}
	}
	/**
	 * 在DecorView添加引导图片，默认是充满的
	 * @param act
	 * @param parentViewId ：DecorView下子view的id。比如说把引导图片添加到ListView上，就传入ListView的id
	 * @param drawableId
	 * @param onClickListener
	 */
	public static void addGuideImage(Activity act,int parentViewId,int drawableId,final View.OnClickListener onClickListener){
		// The id is searched through the whole decor tree. A missing id, or a view that is not a
		// FrameLayout, gives null and adds nothing.
		View found = act.getWindow().getDecorView().findViewById(parentViewId);
		final FrameLayout viewParent = found instanceof FrameLayout ? (FrameLayout) found : null;
		if(viewParent!=null &&viewParent instanceof FrameLayout){
			// Id 0 means no drawable, and no overlay is added.
			if(drawableId!=0){
				final ImageView guideImage = new ImageView(act);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(params);
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				guideImage.setImageResource(drawableId);
				guideImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The overlay is removed before the listener runs. onClickListener must be
						// non-null or the click throws.
						viewParent.removeView(guideImage);
						onClickListener.onClick(v);
					}
				});
				viewParent.addView(guideImage);
			}
		}
	}

}
