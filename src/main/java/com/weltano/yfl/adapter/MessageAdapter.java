/*
 * Renders notification messages in one of two layouts, chosen once by the msgType passed to the
 * constructor, so every row in an adapter has the same view type. onCreateViewHolder inflates the
 * user or system layout for that type. MessageViewHolder fills in the avatar, name, content and
 * time, skips any of these views the inflated layout lacks, and colors the name by the message's
 * type code.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.MyMessageActivity;
import com.weltano.yfl.entity.MessageEntity;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.utils.Utils;

/**
 * <pre>
 *     desc   : 通知消息
 * </pre>
 */
public class MessageAdapter extends BaseAdapter<MessageEntity> {

    /**
     * Both constants serve only as view type ids; getItemViewType maps msgType to one of them.
     */
    static final int ITEM_VIEW_TYPE_USER = 0;
    static final int ITEM_VIEW_TYPE_SYSTEM = 1;

    /**
     * Fixed for the adapter's lifetime; it is compared with MyMessageActivity.USER_MESSAGE_TYPE,
     * and any other value selects the system layout.
     */
    private final int msgType;

    public MessageAdapter(Context context, int msgType) {
        super(context);
        this.msgType = msgType;
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        final View itemView;
        if (viewType == ITEM_VIEW_TYPE_USER) {
            itemView = inflater.inflate(R.layout.item_user_message, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.item_system_message, parent, false);
        }
        return new MessageViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so every row shares one type.
        return msgType == MyMessageActivity.USER_MESSAGE_TYPE ? ITEM_VIEW_TYPE_USER : ITEM_VIEW_TYPE_SYSTEM;
    }

    class MessageViewHolder extends ViewHolder {

        SimpleDraweeView ivAvatar;
        TextView tvName;
        TextView tvContent;
        TextView tvTime;

        public MessageViewHolder(View itemView) {
            super(itemView);

            // findViewById returns null for ids missing from the inflated layout, which is why
            // onBind checks each of these fields for null.
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_message_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_message_name);
            tvContent = (TextView) itemView.findViewById(R.id.tv_message_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_message_time);
        }

        @Override
        public void onBind(MessageEntity javaBean, int position) {
            if (ivAvatar != null) {
                if (!TextUtils.isEmpty(javaBean.getHead())) {
                    ivAvatar.setImageURI(Uri.parse(javaBean.getHead()));
                } else {
                    ivAvatar.setImageURI(null);
                }
            }
            if (tvName != null) tvName.setText(javaBean.getName());
            if (tvContent != null) {
                // A commentsid of 0 shows the content as it is; any other value wraps it in the
                // reference_text format string.
                if (javaBean.getCommentsid() == 0) {
                    tvContent.setText(javaBean.getContent());
                } else {
                    tvContent.setText(context.getString(R.string.reference_text, javaBean.getContent()));
                }
            }
            // The time text comes from Utils.getMessageTime, given ServerTime.getTime() and the
            // message's createdate.
            if (tvTime != null)
                tvTime.setText(Utils.getMessageTime(ServerTime.getTime(), javaBean.getCreatedate()));

            // name color depends on the message type
            switch (javaBean.getType()) {
                // Types 2 and 4 share one color, types 3 and 5 through 8 share another, and every
                // other type, including unknown ones, uses the default.
                case 2:
                case 4:
                    tvName.setTextColor(-12931742);
                    break;
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                    tvName.setTextColor(-179904);
                    break;
                default:
                    tvName.setTextColor(-12561012);
                    break;
            }
        }
    }
}
