/*
 * Builds a bottom-styled comment dialog whose two action rows report a fixed position, 0 or 1, to
 * an OnCommentListener, and then close the dialog. Builder.create inflates the layout and wires
 * its click handlers through initView. It then sets the layout as content and stretches the window
 * to full width with no decor padding. The Builder holds the listener and reads it only when a row
 * is tapped.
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

import com.alremex.adwarego.R;

public class CommentDialog extends Dialog {

	public interface OnCommentListener{
		void onClick(int position);
	}
    
    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public CommentDialog(Context context, int theme) {
    	super(context, theme);
    	setOwnerActivity((Activity) context);
    }

    public static class Builder {   
        private Context context;   
        OnCommentListener onCommentListener;
        
        public Builder(Context context,OnCommentListener onCommentListener){
            this.context = context;
            this.onCommentListener = onCommentListener;
        }

        public CommentDialog create() {   
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            final CommentDialog dialog = new CommentDialog(context,R.style.MyDialogStyleBottom);   
            View layout = inflater.inflate(R.layout.dialog_comment_layout, null);   
            dialog.addContentView(layout, new ViewGroup.LayoutParams(   
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   
            initView(dialog, layout);
            dialog.setContentView(layout); 

            // The window attributes are changed after the content is set, so the dialog spans the
            // full screen width while its height follows the layout.
            Window win = dialog.getWindow();        
            win.getDecorView().setPadding(0, 0, 0, 0);        
            WindowManager.LayoutParams lp = win.getAttributes();        
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;        
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;        
            win.setAttributes(lp); 
            
            return dialog;   
        }   
        
        private void initView(final CommentDialog dialog,View layout) {
        	layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
        	// A single listener serves all three views and picks the action by view id; each
        	// branch falls through to dismiss, so the outside area only closes the dialog.
        	View.OnClickListener l = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.txt_reply :
						// With no listener, a tap on either row only closes the dialog.
						if(onCommentListener!=null)onCommentListener.onClick(0);
						break;
					case R.id.txt_tovideo:
						if(onCommentListener!=null)onCommentListener.onClick(1);
						break;
					case R.id.layout_outside:
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
			};
			layout.findViewById(R.id.txt_reply).setOnClickListener(l);
			layout.findViewById(R.id.txt_tovideo).setOnClickListener(l);
			layout.findViewById(R.id.layout_outside).setOnClickListener(l);
		}
    }
}
