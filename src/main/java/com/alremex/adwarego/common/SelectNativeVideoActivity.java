/*
 * Lists the device's videos from the MediaStore in a grid and returns the tapped one to the
 * caller. getLoadMedia queries every external video sorted by title. It keeps the rows whose
 * display name contains ".MP4" or ".mp4" and whose duration lies between TIME_MIN and TIME_MAX,
 * and fills the list behind the adapter. A tap puts that NativeVideo into the result under "info"
 * and finishes. Callers open the screen with startForResult and read the choice with
 * getMediaItemSelected.
 */
package com.alremex.adwarego.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.entity.NativeVideo;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.SquareImageView;

import java.util.ArrayList;

public class SelectNativeVideoActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Inclusive duration bounds in milliseconds: 5,000 to 600,000.
     */
    public static final long TIME_MIN = 5 * 1000;
    public static final long TIME_MAX = 10 * 60 * 1000;
    GridView gv_videos;

    public static void startForResult(Activity act, int requestCode) {
        act.startActivityForResult(new Intent(act, SelectNativeVideoActivity.class), requestCode);
    }

    public static NativeVideo getMediaItemSelected(Intent data) {
        // Reads the "info" extra set in onItemClick, so data must be the intent from this screen's
        // result.
        return (NativeVideo) data.getSerializableExtra("info");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_native_video);

        initView();

    }

    private void initView(){
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.my_blue));

        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        TextView bar_right = (TextView) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);

        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("选择视频");

        gv_videos = (GridView)findViewById(R.id.gv_videos);
        gv_videos.setAdapter(adapter);
        gv_videos.setOnItemClickListener(this);

        // The media query runs inside onCreate, so the grid has its rows before it is first shown.
        getLoadMedia();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bar_left:
                finish();
                break;

            default:
                break;
        }
    }




    /**
     * Filled once by getLoadMedia; a grid position equals the index here, which onItemClick relies
     * on.
     */
    ArrayList<NativeVideo> list = new ArrayList<>();
    BaseMyListViewAdapter<NativeVideo> adapter = new BaseMyListViewAdapter<NativeVideo>(list){
        @Override
        public View getView(ArrayList<NativeVideo> list, int position, View convertView, ViewGroup parent) {
            // The row view comes from getConvertView with the given convertView. The thumbnail is
            // loaded from the content URI formed by appending the row id to EXTERNAL_CONTENT_URI.
            convertView = getConvertView(getApplicationContext(),convertView,parent,R.layout.item_native_video);
            SquareImageView img_video_thumb = findViewById(convertView,R.id.img_video_thumb);
            TextView item_title = findViewById(convertView,R.id.item_title);

            NativeVideo info = list.get(position);
            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, info.id);
            ImageUtil.loadImage(img_video_thumb,uri.toString());
            item_title.setText(info.displayName);
            return convertView;
        }
    };


    public void getLoadMedia(){
        // The title column is the sort order, so rows come back in ascending title order.
        final String order = MediaStore.Video.Media.TITLE;
        ///read file
        Cursor cursor = getContentResolver().query(
                Video.Media.EXTERNAL_CONTENT_URI, null,//Projection
                null, //Selection
                null,  //Arguments
                order);
        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media._ID));
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.TITLE));
                String album = cursor.getString(cursor
                        .getColumnIndexOrThrow(Video.Media.ALBUM));
                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow(Video.Media.ARTIST));
                String display_name = cursor.getString(cursor
                        .getColumnIndexOrThrow(Video.Media.DISPLAY_NAME));
                String mime_type = cursor.getString(cursor
                        .getColumnIndexOrThrow(Video.Media.MIME_TYPE));
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(Video.Media.DATA));
                // Duration is read with getInt and widened to long.
                long duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(Video.Media.DURATION));
                long size = cursor.getLong(cursor
                        .getColumnIndexOrThrow(Media.SIZE));
                String resolution = cursor.getString(cursor
                        .getColumnIndexOrThrow(Video.Media.RESOLUTION));
                // Only these two casings count, so "clip.Mp4" is skipped.
                boolean isMP4 = display_name.contains(".MP4");
                isMP4 = isMP4 || display_name.contains(".mp4");
                // Bounds are inclusive: 5,000 and 600,000 ms pass, and 4,999 and 600,001 do not.
                boolean isTimeOk = duration >= TIME_MIN ;
                isTimeOk  = isTimeOk && duration <= TIME_MAX;
                if ( isMP4 && isTimeOk ) {
                    NativeVideo video = new NativeVideo(id, display_name, album, artist, name,
                            mime_type, path, duration, size, resolution);
                    list.add(video);
                }
                cursor.moveToNext();
            }

            // The grid is refreshed once, after the whole scan.
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether or not the scan completed.
            cursor.close();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // Stored under "info", the key that getMediaItemSelected reads.
        data.putExtra("info",list.get(position));
        setResult(RESULT_OK,data);
        finish();
    }
}
