/*
 * Lets the user pick a province and one of its cities on two linked cyclic wheels, and reports
 * both names through OnProListener on confirm. The Builder holds the province array, the two
 * wheels and the start indices that setCity fills in. create builds the view through getDataPick,
 * which reads those start indices, so setCity must be called before create to take effect. When
 * the province wheel stops scrolling, initCitys reloads the city wheel. On confirm, getData checks
 * both wheel indices against the array before calling the listener.
 */
package com.alremex.adwarego.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.ProvinceInfo;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.widget.wheelview.OnWheelScrollListener;
import com.alremex.adwarego.widget.wheelview.WheelView;
import com.alremex.adwarego.widget.wheelview.adapter.ArrayWheelAdapter;

public class ProvincesDialog extends Dialog {
	  private static String TAG = "ReportDialog"; 

    /**
     * The context must be an Activity, or the cast throws.
     */
    public ProvincesDialog(Context context, int theme) {
    	super(context, theme);
    	setOwnerActivity((Activity) context);
    }

	public interface OnProListener{
		void onPro(String province, String city);
	}

    public static class Builder {   
        private Context context;
        private ProvinceInfo[] provincesList;
        private LayoutInflater inflater = null;
        /**
         * Start indices for the two wheels; with no setCity call, both wheels open on their first
         * entry.
         */
        private int mProItem = 0;
        private int mCityItem = 0;
        private WheelView wl_provinces;
        private WheelView wl_citys;

        private OnProListener onProListener;
        
        public Builder(Context context,ProvinceInfo[] provincesList){
            this.context = context;
            this.provincesList = provincesList;
        }

        public ProvincesDialog create() {   
           inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            final ProvincesDialog dialog = new ProvincesDialog(context,R.style.MyDialogStyleBottom);   
            View layout = getDataPick(dialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(   
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   
            dialog.setContentView(layout);   

            Window win = dialog.getWindow();        
            win.getDecorView().setPadding(0, 0, 0, 0);        
            WindowManager.LayoutParams lp = win.getAttributes();        
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;        
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;        
            win.setAttributes(lp); 
            
            return dialog;   
        }   
        
        public Builder setOnProListener(OnProListener onProListener) {
        	this.onProListener = onProListener;
        	return this;
        }
        
        /**
         * Expects "province-city": "A-B" selects province A and its city B. Input that is empty or
         * has no dash leaves the indices unchanged, and any parts after the second are ignored.
         */
        public Builder setCity(String city) {
        	if (TextUtils.isEmpty(city)) {
				return this;
			}
			String[] citys =city.split("-");
			if (citys.length<2) {
				return this;
			}
			String provinceName =citys[0];
			String cityName =citys[1];
			
			if (provincesList == null)
				return this;
			ProvinceInfo.CityInfo[] cityInfos = null;
			// 匹配省
			int i = 0;
			// If no province name matches, mProItem keeps its previous value (0 at first), and the
			// city search then runs in that province.
			for (i = 0; i < provincesList.length; i++) {
				if (provinceName.equals(provincesList[i].Name)) {
					mProItem = i;
					break;
				}
			}
			// provincesList must be non-empty here, or the index throws.
			cityInfos = provincesList[mProItem].Citys;
			// An unmatched city name leaves mCityItem unchanged.
			for (i = 0; i < cityInfos.length; i++) {
				if (cityName.equals(cityInfos[i].Name)) {
					mCityItem = i;
					break;
				}
			}
            return this;
        }
        
        /**
         * Installed on both wheels, but only the province wheel triggers a reload; a finished
         * scroll on the city wheel does nothing.
         */
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
            
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // a new province reloads the city wheel
                if(wheel == wl_provinces){
                   initCitys(context);
                }
            }
        };
        
        /**
         * Requires inflater to be set, and provincesList to hold at least mProItem + 1 entries.
         */
        private View getDataPick(final ProvincesDialog dialog) {
            int curPro = mProItem;
            int curCity = mCityItem;
            
            View view = inflater.inflate(R.layout.dialog_wheel_provices_picker, null);
            
            wl_provinces = (WheelView)view.findViewById(R.id.wl_provinces);
            ArrayWheelAdapter<ProvinceInfo> provinceAdapter =
                    new ArrayWheelAdapter<ProvinceInfo>(context, provincesList);
            wl_provinces.setViewAdapter(provinceAdapter);
            wl_provinces.setCyclic(true);
            wl_provinces.addScrollingListener(scrollListener);
            
            wl_citys = (WheelView)view.findViewById(R.id.wl_citys);
            ArrayWheelAdapter<ProvinceInfo.CityInfo> cityAdapter =
                    new ArrayWheelAdapter<ProvinceInfo.CityInfo>(context, provincesList[curPro].Citys);
            wl_citys.setViewAdapter(cityAdapter);
            wl_citys.setCyclic(true);
            wl_citys.addScrollingListener(scrollListener);

            view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 getData();
		             dialog.dismiss(); 
				}
			});
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
            
            wl_provinces.setVisibleItems(7);
            wl_citys.setVisibleItems(7);
            
            // The current items are set after the adapters, so each index refers to loaded data.
            wl_provinces.setCurrentItem(curPro);
            wl_citys.setCurrentItem(curCity);
            
            return view;
        }
        
        /**
         * Reads the wheels at confirm time. An out-of-range index is logged and returns without
         * calling the listener, and the click handler still closes the dialog.
         */
        private void getData(){
            int curPro = wl_provinces.getCurrentItem();
            int curCity = wl_citys.getCurrentItem();
            
            if(provincesList==null || provincesList.length==0)
            {
                L.e("error:provincesList==null or provincesList.length==0");
                return;
            }
            if(curPro>=provincesList.length)
            {
                L.e("error:curPro>=provincesList.length");
                return;
            }

            ProvinceInfo provinceInfo = provincesList[curPro];
            if(curCity>=provinceInfo.Citys.length)
            {
                L.e("error:curCity>=provinceInfo.Citys.length");
                return;
            }
            
            ProvinceInfo.CityInfo cityInfo = provinceInfo.Citys[curCity];

        	 if(onProListener!=null) onProListener.onPro(provinceInfo.Name, cityInfo.Name);
        }

		/**
		 * Gives the days in a month, counting every year divisible by 4 as a leap year. For
		 * example, (2023,2) gives 28 and (2024,2) gives 29; a month outside 1-12 gives 30.
		 */
		private int getDay(int year,int month){
            boolean yearIs29=false;
            if(year%4==0) yearIs29 = true;
            
            int result=30;
            switch(month)
            {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                result=31;break;
            case 4:
            case 6:
            case 9:
            case 11:
                result=30;break;
            case 2:
                result=yearIs29?29:28;break;
            }
            return result;
        }
        
        /**
         * Swaps in the cities of the selected province. The city wheel keeps its index when the
         * new province has that many cities, and goes back to the first city otherwise.
         */
        private void initCitys(Context context){
            int curPro = wl_provinces.getCurrentItem();

            int curCity = wl_citys.getCurrentItem();
            
            ArrayWheelAdapter<ProvinceInfo.CityInfo> cityAdapter =
                    new ArrayWheelAdapter<ProvinceInfo.CityInfo>(context, provincesList[curPro].Citys);
            wl_citys.setViewAdapter(cityAdapter);
            if (curCity >= provincesList[curPro].Citys.length)
                wl_citys.setCurrentItem(0);
        }
    }
}
