/*
 * Builds a full-width, bottom-styled reward-finished dialog. Its exit icon only closes the dialog;
 * its confirm button first calls the optional listener and then closes. The Builder keeps the
 * listener in a field that the button reads at click time, so a listener set after create is still
 * used. create assigns the inflater before getDataPick inflates the layout and wires both buttons.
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
import android.widget.TextView;

import com.alremex.adwarego.R;

public class PlayRewardFinishDialog extends Dialog {
	  private static String TAG = "ReportDialog"; 

    /**
     * The context must be an Activity, or the cast throws.
     */
    public PlayRewardFinishDialog(Context context, int theme) {
    	super(context, theme);
    	setOwnerActivity((Activity) context);
    }

    public static class Builder {   
        private Context context;
        private LayoutInflater inflater = null;
        private View.OnClickListener onClickListener;
        
        public Builder(Context context){
            this.context = context;
        }

        public PlayRewardFinishDialog create() {   
           // The inflater has to be assigned here, before getDataPick uses it.
           inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            final PlayRewardFinishDialog dialog = new PlayRewardFinishDialog(context,R.style.MyDialogStyleBottom);
            View layout = getDataPick(dialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(   
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   
            dialog.setContentView(layout);   

            // The width is set after the content, so the dialog fills the screen width and wraps
            // its height.
            Window win = dialog.getWindow();        
            win.getDecorView().setPadding(0, 0, 0, 0);        
            WindowManager.LayoutParams lp = win.getAttributes();        
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;        
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;        
            win.setAttributes(lp); 
            
            return dialog;   
        }   
        
        public Builder setOnClickListener(View.OnClickListener listener) {
        	this.onClickListener = listener;
        	return this;
        }
        
        private View getDataPick(final PlayRewardFinishDialog dialog) {
        	View v = inflater.inflate(R.layout.dialog_play_reward_finish, null);
        	v.findViewById(R.id.img_exit).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			TextView btn_sure = (TextView)v.findViewById(R.id.btn_sure);
			btn_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no listener, confirm only closes the dialog.
					if (onClickListener != null) {
						onClickListener.onClick(v);
					}
					dialog.dismiss();
				}
			});
            return v;
        }
    }
}
