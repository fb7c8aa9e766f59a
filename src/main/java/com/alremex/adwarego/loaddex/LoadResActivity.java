/*
 * Shows a full-screen welcome layout while MultiDex.install runs for the application on an
 * AsyncTask background thread, then finishes the activity and ends the whole process with
 * System.exit(0). The window setup keeps its order: requestWindowFeature comes before
 * setContentView, because Android refuses feature requests once content has been set.
 */
package com.alremex.adwarego.loaddex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.Window;
import android.view.WindowManager;

import com.alremex.adwarego.R;
import com.alremex.adwarego.tools.L;

/**
 * 类似启动页
 */
public class LoadResActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* 给予Activity全屏的设置 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);

        new LoadDexTask().execute();
    }
    /**
     * A raw AsyncTask with no typed parameters or result; doInBackground always returns null.
     */
    class LoadDexTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Install errors are only logged, so onPostExecute still runs and the process
                // exits whether or not the install worked.
                MultiDex.install(getApplication());
                L.d("loadDex","install finish");
            } catch (Exception e) {
                L.e("loadDex",e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            L.d("loadDex","get install finish");
            LoadResActivity.this.finish();
            System.exit(0);
        }

    }

    @Override
    public void onBackPressed() {
        //不执行Super方法 屏蔽后退
    }
}
