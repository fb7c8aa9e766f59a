/*
 * Shows a full-width, bottom-styled dialog with a single guide image. Tapping the outside area
 * closes the dialog and then passes the tap on to the caller's listener. The constructor builds
 * the view at once through init and initView, so setImageView works any time after construction.
 * show and dismiss both check the owning activity, so calls made while it is finishing are
 * ignored.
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

public class GuideImageDialog extends Dialog {

	private View.OnClickListener itemsOnClick;
	private Activity act;

	/**
	 * The last image requested; the picture itself is applied straight to iv_guide.
	 */
	int resId;

	ImageView iv_guide;

	public static GuideImageDialog createDialog(Activity act,
												View.OnClickListener itemsOnClick) {
		return new GuideImageDialog(act,
				R.style.MyDialogStyleBottom, itemsOnClick);
	}

	public GuideImageDialog(Activity act, int theme,
							View.OnClickListener itemsOnClick) {
		super(act, theme);
		setOwnerActivity(act);
		this.act = act;
		this.itemsOnClick = itemsOnClick;

		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final GuideImageDialog dialog = this;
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

	/**
	 * iv_guide is found in the constructor, so after construction the image changes immediately.
	 */
	public void setImageView(int resId) {
		this.resId = resId;
		if(iv_guide!=null){
			iv_guide.setImageResource(resId);
		}

	}

	private void initView(final GuideImageDialog dialog, View layout) {
		iv_guide = (ImageView)layout.findViewById(R.id.iv_guide);
		// The dialog closes before the listener runs; itemsOnClick must be non-null, or the tap
		// throws after dismissal.
		layout.findViewById(R.id.layout_outside).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						itemsOnClick.onClick(v);
					}
				});
	}

	@Override
	public void show() {
		if (isActLive()) {
			super.show();
		}
	}

	/**
	 * False when no activity was given or the activity is finishing.
	 */
	public boolean isActLive() {
		if (act != null && !act.isFinishing()) {
			return true;
		}
		return false;
	}

	@Override
	public void dismiss() {
		// Also skipped when the dialog is not showing, so repeated dismiss calls do nothing.
		if ( isActLive() &&isShowing()) {
			super.dismiss();
		}
	}
}
