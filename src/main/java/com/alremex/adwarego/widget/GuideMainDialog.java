/*
 * Steps the user through a sequence of guide images in one dialog. Each tap on the outside area
 * swaps in the next drawable, and the tap after the last image closes the dialog and notifies the
 * caller. The counter type is shared by the click handler across taps and records how many taps
 * have happened. The constructor inflates and configures the view at once, so the dialog is ready
 * to show as soon as createDialog returns.
 */
package com.alremex.adwarego.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alremex.adwarego.R;

public class GuideMainDialog extends Dialog {

	private View.OnClickListener itemsOnClick;
	private Context context;

	/**
	 * Tap counter: values 0, 1 and 2 select the next image, and 3 or more close the dialog.
	 */
	int type=0;
	
	ImageView iv_guide;

	public static GuideMainDialog createDialog(Context context,
			View.OnClickListener itemsOnClick) {
		return new GuideMainDialog(context,
				R.style.MyDialogStyleBottom, itemsOnClick);
	}

	public GuideMainDialog(Context context, int theme,
			View.OnClickListener itemsOnClick) {
		super(context, theme);
		// The context must be an Activity, or the cast throws.
		setOwnerActivity((Activity) context);
		this.context = context;
		this.itemsOnClick = itemsOnClick;

		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final GuideMainDialog dialog = this;
		View layout = inflater
				.inflate(R.layout.dialog_guide_main, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		initView(dialog, layout);
		dialog.setContentView(layout);

		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	private void initView(final GuideMainDialog dialog, View layout) {
		iv_guide = (ImageView)layout.findViewById(R.id.iv_guide);
		layout.findViewById(R.id.layout_outside).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Trace: the first tap sees 0, shows ic_guide_2 and moves to 1. The fourth
						// tap sees 3, dismisses and calls itemsOnClick. The counter keeps rising,
						// so any later tap calls itemsOnClick again.
						if(type==0){
							iv_guide.setImageResource(R.drawable.ic_guide_2);
					    }else if(type==1){
							iv_guide.setImageResource(R.drawable.ic_guide_3);
						}else if(type==2){
							iv_guide.setImageResource(R.drawable.ic_guide_4);
					    }else if(type>=3){
					    	dialog.dismiss();
					    	itemsOnClick.onClick(v);
					    }
						type++;
					}
				});
	}
}
