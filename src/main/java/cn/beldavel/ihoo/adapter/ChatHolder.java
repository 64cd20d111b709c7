/*
 * Holds the child views of a community list row, so an adapter looks them up once and reuses them.
 * init must run on a row built from a layout that carries these ids before any field is read;
 * until then every field is null.
 */
package cn.beldavel.ihoo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.RoundImageView;

/**
 *  社区模块列表专用ViewHolder
 */
public class ChatHolder {
    public RoundImageView rivFace;
    public ImageView ivMessageNumHint;
    public TextView tvMessageNumHint;
    public TextView tvName;
    public TextView tvUnitName;
    public TextView tvTime;
    public TextView tvText;
    public ImageView ivPic;

    /**
     * Looks up each child by id on the given row. An id absent from that row leaves its field
     * null.
     */
    public void init(View convertView) {
        rivFace = (RoundImageView) convertView.findViewById(R.id.rivFace);
        ivMessageNumHint = (ImageView) convertView.findViewById(R.id.ivMessageNumHint);
        tvMessageNumHint = (TextView) convertView.findViewById(R.id.tvMessageNumHint);
        tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvUnitName = (TextView) convertView.findViewById(R.id.tvUnitName);
        tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvText = (TextView) convertView.findViewById(R.id.tvText);
        ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
    }
}
