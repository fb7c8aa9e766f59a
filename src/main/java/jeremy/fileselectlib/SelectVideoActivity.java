/*
 * Lets the user pick one local video from a three-column grid. onCreate wires up the grid and
 * pull-to-refresh. loadVideos then queries the media store on a pool thread through VideoProvider
 * and posts the list, or a failure, to the main-thread handler, which stops the spinner and fills
 * VideoAdapter. Tapping a cell returns its path and duration as the result. The caller passes that
 * intent to getMediaItemSelected, which applies the static duration limits set by startForResult.
 */
package jeremy.fileselectlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jeremy.fileselectlib.inteface.AbstructProvider;
import jeremy.fileselectlib.tool.ThreadPoolUtils;

/**
 * 选择本地视频：以网格列出媒体库中的全部视频（缩略图 + 时长），点选后返回路径和时长。
 * 时长是否在 TIME_MIN~TIME_MAX 之内由 getMediaItemSelected 判断，超出范围时返回 null。
 */
public class SelectVideoActivity extends Activity {

    /**
     * 时长范围（毫秒），由 startForResult 设置。
     */
    public static long TIME_MIN = 5 * 1000;
    /**
     * The limits are static, so they last for the process. Every later getMediaItemSelected call
     * uses them until startForResult changes them.
     */
    public static long TIME_MAX = 10 * 60 * 1000;

    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_DURATION = "duration";

    private SwipeRefreshLayout swipeLayout;
    private VideoAdapter adapter;

    /**
     * The handler runs on the main looper, so the pool thread's message is handled where views may
     * be touched. Every message first ends the refresh spinner, whether the load worked or not.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            swipeLayout.setRefreshing(false);
            switch (msg.what) {
                case AppConstant.WHAT.SUCCESS:
                    @SuppressWarnings("unchecked")
                    List<VideoItem> list = (List<VideoItem>) msg.obj;
                    // setData copies the entries into the adapter's own list.
                    adapter.setData(list);
                    if (list.isEmpty()) {
                        Toast.makeText(SelectVideoActivity.this, "没有找到视频", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case AppConstant.WHAT.FAILURE:
                    Toast.makeText(SelectVideoActivity.this, "读取视频失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public static void startForResult(Activity activity, long timeMin, long timeMax, int requestCode) {
        // The limits are written before the activity starts because they are checked only when the
        // result comes back, not inside this screen.
        TIME_MIN = timeMin;
        TIME_MAX = timeMax;
        activity.startActivityForResult(new Intent(activity, SelectVideoActivity.class), requestCode);
    }

    /**
     * 取出选中视频的路径；时长不在 TIME_MIN~TIME_MAX 之内时返回 null。
     */
    public static String getMediaItemSelected(Intent data) {
        // A missing duration reads as 0, which fails any positive TIME_MIN. With the defaults of
        // 5000 to 600000 ms, a 3000 ms clip gives null and a 60000 ms clip gives its path. Both
        // bounds are inclusive.
        long duration = data.getLongExtra(EXTRA_DURATION, 0);
        if (duration < TIME_MIN || duration > TIME_MAX) {
            return null;
        }
        return data.getStringExtra(EXTRA_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only "all videos" is listed; there is no album switcher, so its arrow is hidden.
        findViewById(R.id.img_album_arrow).setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos();
            }
        });
        // setRefreshing does not call onRefresh, so the spinner is shown by hand for the first
        // load. A later pull calls loadVideos through the listener.
        swipeLayout.setRefreshing(true);
        loadVideos();
    }

    /**
     * 在线程池中查询媒体库，结果发回主线程。
     */
    private void loadVideos() {
        // The provider is built on the main thread; only its getList runs on the pool thread.
        final VideoProvider provider = new VideoProvider(getApplicationContext());
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // obtainMessage targets the handler, so sendToTarget below delivers to the main
                // thread whichever branch set what.
                Message msg = handler.obtainMessage();
                try {
                    msg.obj = provider.getList();
                    msg.what = AppConstant.WHAT.SUCCESS;
                } catch (RuntimeException e) {
                    // e.g. a SecurityException when storage permission is missing
                    e.printStackTrace();
                    msg.what = AppConstant.WHAT.FAILURE;
                }
                msg.sendToTarget();
            }
        });
    }

    private void select(VideoItem item) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PATH, item.path);
        data.putExtra(EXTRA_DURATION, item.duration);
        // RESULT_OK is set even when the duration is outside the limits. The range check is done
        // by getMediaItemSelected on the caller's side.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 时长显示为 分:秒，满一小时为 时:分:秒。
     */
    private static String formatDuration(long ms) {
        // Example: 3723000 ms gives s = 3723, h = 1, m = 2 and s = 3, shown as 1:02:03. 65000 ms
        // gives 01:05.
        long s = ms / 1000;
        long h = s / 3600;
        long m = s % 3600 / 60;
        s = s % 60;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }

    static class VideoItem {
        String path;
        String name;
        /**
         * Milliseconds, as read from the media store's DURATION column.
         */
        long duration;
    }

    /**
     * 媒体库中的全部视频，按加入时间从新到旧。
     */
    static class VideoProvider implements AbstructProvider {
        private final Context context;

        VideoProvider(Context context) {
            this.context = context;
        }

        @Override
        public List<VideoItem> getList() {
            List<VideoItem> list = new ArrayList<>();
            // The projection order fixes the column indexes read below: 0 is the path, 1 the
            // duration and 2 the display name.
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DISPLAY_NAME};
            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            // A null cursor yields an empty list, which the handler reports as no videos found.
            if (cursor == null) {
                return list;
            }
            try {
                while (cursor.moveToNext()) {
                    VideoItem item = new VideoItem();
                    item.path = cursor.getString(0);
                    item.duration = cursor.getLong(1);
                    item.name = cursor.getString(2);
                    // Rows without a file path are skipped because the grid loads each thumbnail
                    // from that path.
                    if (item.path != null) {
                        list.add(item);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                cursor.close();
            }
            return list;
        }
    }

    /**
     * The class is non-static so that bound cells can call the activity's select.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
        private final List<VideoItem> data = new ArrayList<>();

        void setData(List<VideoItem> list) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_video_item, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The click listener captures item. Rebinding a recycled holder replaces that listener
            // with one for the new item.
            final VideoItem item = data.get(position);
            holder.textDuration.setText(formatDuration(item.duration));
            holder.image.setContentDescription(item.name);
            // Glide takes a frame of the local video as its thumbnail.
            Glide.with(SelectVideoActivity.this).load(new File(item.path)).centerCrop().into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView textDuration;

            Holder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.simpleDraweeView);
                textDuration = (TextView) itemView.findViewById(R.id.text_duration);
            }
        }
    }
}
