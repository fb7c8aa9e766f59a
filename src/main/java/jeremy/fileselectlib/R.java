package jeremy.fileselectlib;

public final class R {
    public static final class anim {
        public static final int dialog_bottom_in=0x7f050010;
        public static final int dialog_bottom_out=0x7f050011;
    }
    public static final class attr {
        /**  Must be one of the {@link android.support.v7.widget.LinearLayoutManager LinearLayoutManager} constant values.

<p>May be <code>horizontal</code> or <code>vertical</code>. </p>
         */
        public static final int layoutManager=0x7f010140;
        /**  Controls the RecyclerView's layout orientation and how many columns/rows are
           shown if applicable. (e.g. for Grid and Staggered layout managers) 
         */
        public static final int spanCount=0x7f010141;
        /**  When <code>true</code> reverses the layout direction. 
         */
        public static final int reverseLayout=0x7f010142;
        /**  When <code>true</code> and the layout is {@link android.support.v7.widget.LinearLayoutManager}, adds
           previously hidden items to the start of the list. 
         */
        public static final int stackFromEnd=0x7f010143;
    }
    public static final class color {
        //透明背景
        public static final int Black40=0x7f0d0002;
        public static final int Gray=0x7f0d0003;
        //灰色背景
        public static final int Gray1=0x7f0d0004;
        //浅灰色，设置字体用
        public static final int Gray2=0x7f0d0005;
        //深灰色，设置字体用
        public static final int Gray3=0x7f0d0006;
        public static final int Gray4=0x7f0d0007;
        /**  用来区分不同列表间有个浅灰色的背景 
         */
        public static final int Gray5=0x7f0d0008;
        public static final int Gray6=0x7f0d0009;
        public static final int Gray7=0x7f0d000a;
        public static final int Gray8=0x7f0d000b;
        public static final int White=0x7f0d000c;
        public static final int colorAccent=0x7f0d0030;
        public static final int colorPrimary=0x7f0d0031;
        //主色调(深)
        public static final int colorPrimaryDark=0x7f0d0032;
        public static final int dark_gray=0x7f0d003b;
        /**  界面头部文字 
         */
        public static final int title_bg=0x7f0d00a3;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f09001e;
        public static final int activity_vertical_margin=0x7f09005b;
        public static final int avatarSize=0x7f09005d;
        public static final int def_height=0x7f090063;
        /**  用于图片的缩放算法 
         */
        public static final int dp_066=0x7f090084;
        /**  用来设置margin 
         */
        public static final int dp_10=0x7f090085;
        public static final int dp_14=0x7f090086;
        public static final int dp_22=0x7f090087;
        /**  用于拼接控件等 
         */
        public static final int dp_36=0x7f090088;
        public static final int dp_4=0x7f090089;
        /**  用来标示固定的高度宽度像素 
         */
        public static final int dp_40=0x7f09008a;
        public static final int dp_60=0x7f09008b;
        public static final int dp_72=0x7f09008c;
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f090095;
        public static final int item_touch_helper_swipe_escape_max_velocity=0x7f090096;
        public static final int item_touch_helper_swipe_escape_velocity=0x7f090097;
        /**  小尺寸的间距 
         */
        public static final int smallSpace=0x7f0900b0;
        public static final int sp_12=0x7f0900b1;
        public static final int sp_14=0x7f0900b2;
        public static final int sp_16=0x7f0900b3;
    }
    public static final class drawable {
        public static final int btn_swipepic_close_n=0x7f020065;
        /**  收起 
         */
        public static final int img_album_arrow_down=0x7f020168;
        /**  展开 
         */
        public static final int img_album_arrow_up=0x7f020169;
        public static final int sample_footer_loading=0x7f02017d;
        public static final int sample_footer_loading_progress=0x7f02017e;
        public static final int selector_album_arrow_down=0x7f020182;
        public static final int selector_white_listview_item=0x7f020185;
    }
    public static final class id {
        public static final int BaseQuickAdapter_dragging_support=0x7f0f0000;
        public static final int BaseQuickAdapter_swiping_support=0x7f0f0001;
        public static final int BaseQuickAdapter_viewholder_support=0x7f0f0002;
        public static final int actionbar=0x7f0f0190;
        public static final int activity_main=0x7f0f00b9;
        public static final int btn_select_videos=0x7f0f00ba;
        public static final int img1=0x7f0f01a8;
        public static final int img_album_arrow=0x7f0f0193;
        public static final int item_touch_helper_previous_elevation=0x7f0f0008;
        public static final int line=0x7f0f0194;
        public static final int listview=0x7f0f0130;
        public static final int loading_progress=0x7f0f01cd;
        public static final int loading_text=0x7f0f01ce;
        public static final int loading_view=0x7f0f01cc;
        public static final int recyclerView=0x7f0f0196;
        public static final int select_video=0x7f0f0192;
        public static final int simpleDraweeView=0x7f0f01ab;
        public static final int swipe_layout=0x7f0f0195;
        public static final int text1=0x7f0f01a9;
        public static final int text2=0x7f0f01aa;
        public static final int text_duration=0x7f0f01ac;
        public static final int title_back=0x7f0f0191;
        public static final int tv_prompt=0x7f0f01cb;
    }
    public static final class layout {
        public static final int activity_main=0x7f04002a;
        public static final int activity_select_video=0x7f04005e;
        public static final int adapter_select_photo_dialog_item=0x7f040065;
        public static final int adapter_select_video_item=0x7f040066;
        public static final int def_load_more_failed=0x7f04006f;
        public static final int def_loading=0x7f040070;
        public static final int layout_dialog_buttom_list=0x7f0400c9;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030014;
    }
    public static final class string {
        public static final int all_video=0x7f08005f;
        public static final int app_name=0x7f08001c;
        public static final int load_failed=0x7f080023;
        public static final int loading=0x7f080024;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a00af;
        public static final int BottomDialogAnimation=0x7f0a00de;
        public static final int BottomDialogStyle=0x7f0a00df;
    }
    public static final class styleable {
        /**  Attributes that can be used with a RecyclerView.
	<p>Includes the following attributes:</p>
	<table>
	<colgroup align="left" />
	<colgroup align="left" />
	<tr><th>Attribute</th><th>Description</th></tr>
	<tr><td><code>{@link #RecyclerView_android_orientation android:orientation}</code></td><td></td></tr>
	<tr><td><code>{@link #RecyclerView_android_descendantFocusability android:descendantFocusability}</code></td><td></td></tr>
	<tr><td><code>{@link #RecyclerView_layoutManager jeremy.fileselectlib:layoutManager}</code></td><td>  Must be one of the {@link android.support.v7.widget.LinearLayoutManager LinearLayoutManager} constant values.
	
	<p>May be <code>horizontal</code> or <code>vertical</code>. </td></tr>
	<tr><td><code>{@link #RecyclerView_reverseLayout jeremy.fileselectlib:reverseLayout}</code></td><td>  When <code>true</code> reverses the layout direction. </td></tr>
	<tr><td><code>{@link #RecyclerView_spanCount jeremy.fileselectlib:spanCount}</code></td><td>  Controls the RecyclerView's layout orientation and how many columns/rows are
	   shown if applicable. (e.g. for Grid and Staggered layout managers) </td></tr>
	<tr><td><code>{@link #RecyclerView_stackFromEnd jeremy.fileselectlib:stackFromEnd}</code></td><td>  When <code>true</code> and the layout is {@link android.support.v7.widget.LinearLayoutManager}, adds
	   previously hidden items to the start of the list. </td></tr>
	</table>
	   @attr description
	
	   @see #RecyclerView_android_orientation
	   @see #RecyclerView_android_descendantFocusability
	   @see #RecyclerView_layoutManager
	   @see #RecyclerView_reverseLayout
	   @see #RecyclerView_spanCount
	   @see #RecyclerView_stackFromEnd
	 */
        public static final int[] RecyclerView={
            0x010100c4, 0x010100f1, 0x7f010140, 0x7f010141,
            0x7f010142, 0x7f010143
        };
        /**
	  <p>This symbol is the offset where the {@link android.R.attr#orientation}
	  attribute's value can be found in the {@link #RecyclerView} array.


	   @attr name android:orientation
	   
	 */
        public static final int RecyclerView_android_orientation = 0;
        /**
	  <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
	  attribute's value can be found in the {@link #RecyclerView} array.


	   @attr name android:descendantFocusability
	   
	 */
        public static final int RecyclerView_android_descendantFocusability = 1;
        /**
	  <p> Must be one of the {@link android.support.v7.widget.LinearLayoutManager LinearLayoutManager} constant values.
	
	<p>May be <code>horizontal</code> or <code>vertical</code>. 
	  <p>This may also be a reference to a resource (in the form
	  <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
	  theme attribute (in the form
	  <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
	  containing a value of this type.


	   @attr description
	   
	 */
        public static final int RecyclerView_layoutManager = 2;
        /**
	  <p> When <code>true</code> reverses the layout direction. 
	  <p>This may also be a reference to a resource (in the form
	  <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
	  theme attribute (in the form
	  <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
	  containing a value of this type.


	   @attr description
	   
	 */
        public static final int RecyclerView_reverseLayout = 4;
        /**
	  <p> Controls the RecyclerView's layout orientation and how many columns/rows are
	   shown if applicable. (e.g. for Grid and Staggered layout managers) 
	  <p>This may also be a reference to a resource (in the form
	  <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
	  theme attribute (in the form
	  <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
	  containing a value of this type.


	   @attr description
	   
	 */
        public static final int RecyclerView_spanCount = 3;
        /**
	  <p> When <code>true</code> and the layout is {@link android.support.v7.widget.LinearLayoutManager}, adds
	   previously hidden items to the start of the list. 
	  <p>This may also be a reference to a resource (in the form
	  <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
	  theme attribute (in the form
	  <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
	  containing a value of this type.


	   @attr description
	   
	 */
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
