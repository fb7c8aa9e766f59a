/*
 * A RadioButton that resizes its top compound drawable to a square at construction. On API 16 and
 * later the side is getMinimumHeight; on older versions it is the view height minus 20.
 */
package com.alremex.adwarego.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonDiv extends RadioButton {
	private Drawable[] drawables ;
	@SuppressLint("NewApi")
	public RadioButtonDiv(Context context, AttributeSet attrs) {
		   super(context, attrs);
		   int imgSize = getHeight() - 20;
		   if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN)
				imgSize=getMinimumHeight();
		   setTopImgSize(imgSize);

	}

	public RadioButtonDiv(Context context) {
		this(context, null);
	}

	public void setTopImgSize(int imgSize){
		// A size of 0 leaves the drawables untouched, for example when the minimum height is 0.
		if(imgSize==0){
			return;
		}
		   drawables = this.getCompoundDrawables();
		   if (drawables != null||drawables[1]!=null) {
				if(drawables[1]!=null){
					drawables[1].setBounds(0, 0, imgSize, imgSize);
				}
			   // The drawables are set again so that the new bounds take effect.
			   setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		   }
	}
}
