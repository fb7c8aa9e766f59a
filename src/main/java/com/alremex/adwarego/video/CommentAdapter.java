/*
 * Binds each VideoComment in the list to a row of R.layout.item_play_list, showing name, text,
 * time and avatar. Rows whose comment userId equals the logged-in user's id get a visible delete
 * control. Taps on delete and on the reply area are passed to an OnDeleteCommentCallback with the
 * row position. A tap on the avatar calls Common.goHead with that comment's userId.
 */
package com.alremex.adwarego.video;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.VideoComment;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;

import java.util.ArrayList;

public class CommentAdapter extends BaseMyListViewAdapter<VideoComment> {

    private OnDeleteCommentCallback onDeleteCommentCallback;
    private Context context;
    /**
     * Read once when the adapter is built, so a later login or logout is not seen by rows bound
     * afterwards. The constructor turns null or empty into "" so getView can call equals on it.
     */
    private String userId = LoginUtil.getUserId(MyApplication.getContext());

    public CommentAdapter(ArrayList<VideoComment> list, Context context, OnDeleteCommentCallback onDeleteCommentCallback) {
        super(list);
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        this.context = context;
        this.onDeleteCommentCallback = onDeleteCommentCallback;
    }

    @Override
    public View getView(ArrayList<VideoComment> list, final int position, View convertView, ViewGroup parent) {
        // The row view may be recycled from an earlier position, so every text, visibility and
        // listener below is set again on each call.
        View convertView_t = getConvertView(context, convertView, parent, R.layout.item_play_list);
        TextView item_name = (TextView) findViewById(convertView_t, R.id.item_name);
        TextView item_content = (TextView) findViewById(convertView_t, R.id.item_content);
        TextView item_time = (TextView) findViewById(convertView_t, R.id.item_time);
        ImageView img_head = (ImageView) findViewById(convertView_t, R.id.img_head);
        TextView txt_delete_comment = (TextView) findViewById(convertView_t, R.id.txt_delete_comment);
        View layout_reply = findViewById(convertView_t, R.id.layout_reply);
        final VideoComment info = list.get(position);
        item_name.setText(info.nickName);
        if (TextUtils.isEmpty(info.replyUser)) {
            item_content.setText(info.commentContent);
        } else {
            // For a reply, the text gets a two-character prefix, then "@", replyUser and a space.
            // The span from index 2 to txt.length() colors only the "@name " part: replyUser "abc"
            // gives a txt of length 7, and indices 2 to 6 are colored.
            String txt = "回复@" + info.replyUser + " ";
            SpannableStringBuilder builder = new SpannableStringBuilder(txt + info.commentContent);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.my_blue));
            builder.setSpan(blueSpan, 2, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item_content.setText(builder);
        }
        item_time.setText(info.getTextTime());
        ImageUtil.loadImageHead(img_head, info.headPortrait);
        // Only rows whose userId equals the stored id show delete. With no login the stored id is
        // "", which hides delete for any comment with a non-empty userId.
        txt_delete_comment.setVisibility(userId.equals(info.userId) ? View.VISIBLE : View.GONE);
        // Each listener captures this bind's position, so a recycled row reports its current index
        // rather than an old one.
        txt_delete_comment.setOnClickListener(new MyOnClickListener(position));
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.goHead(info.userId);
            }
        });
        layout_reply.setOnClickListener(new MyReplyClickListener(position));
        return convertView_t;
    }

    /**
     * Reports the tapped row's position to onReply, and does nothing when no callback was given.
     */
    class MyReplyClickListener implements View.OnClickListener {
        int position;

        public MyReplyClickListener(int p) {
            position = p;
        }

        @Override
        public void onClick(View v) {
            if (onDeleteCommentCallback != null) {
                onDeleteCommentCallback.onReply(position);
            }
        }
    }

    class MyOnClickListener implements View.OnClickListener {
        int position;

        public MyOnClickListener(int p) {
            position = p;
        }

        @Override
        public void onClick(View v) {
            if (onDeleteCommentCallback != null) {
                onDeleteCommentCallback.onDelete(position);
            }
        }
    }

    /**
     * Receives row positions as indexes into the adapter's list, both for delete taps and for
     * reply-area taps.
     */
    public interface OnDeleteCommentCallback {
        void onDelete(int position);

        void onReply(int position);
    }
}
