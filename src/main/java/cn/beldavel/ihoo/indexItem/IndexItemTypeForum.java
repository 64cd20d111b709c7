/*
 * Fills a list row for one forum (MqForum) in the index list, and reuses the row and its
 * ForumHolder when the list passes back a recycled view. The row shows the forum picture or a
 * default drawable, the forum name, and a one-line summary of the last topic. Tapping the row
 * opens the topic list dialog for that forum id.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqForum;
import cn.beldavel.ihquan.entity.MqTopic;

/**
 * 版块视图项
 */
public class IndexItemTypeForum extends BaseIndexItemType {

    /**
     * 初始化布局
     */
    private ForumHolder initLayout(View contentView){
        // Looks up the three child views once, so later binds of a recycled row skip findViewById.
        ForumHolder holder = new ForumHolder();
        holder.ivPic = (ImageView) contentView.findViewById(R.id.ivPic);
        holder.tvTitle = (TextView)contentView.findViewById(R.id.tvTitle);
        holder.tvInfo = (TextView)contentView.findViewById(R.id.tvInfo);
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,final IndexItem item, final Context context, MqCustomUi customUi) {
        ForumHolder holder;
        if (convertView == null) {
            convertView = ViewUtils.buildView(R.layout.index_type_forum_item, parent);
            holder = initLayout(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ForumHolder)convertView.getTag();
        }

        // A recycled view without a ForumHolder tag is handed back unchanged, with no data bound.
        if (holder == null) {
            return convertView;
        }

        final MqForum forum = (MqForum)item.object;
        if (StringUtils.stringIsEmpty(forum.picInfo)) {
            holder.ivPic.setImageResource(R.drawable.btn_forum);
        }else{
            // The cast assumes the context is an IHooActivity, whose window manager is passed to
            // the image loader.
            ImageManager.loadImageM(forum.picInfo, holder.ivPic,
                    ((IHooActivity) context).getWindowManager(), null, null);
        }
        holder.tvTitle.setText(forum.name);
        MqTopic lastTopic = forum.lastTopic;
        // The summary is chosen in order: no last topic gives "暂无话题"; a topic with text gives that
        // text passed through subStringByGbkBytes with limit 40 and suffix "…"; a topic with empty
        // text gives "分享图片".
        if (lastTopic==null) {
            holder.tvInfo.setText("暂无话题");
        }else{
            if (StringUtils.stringIsNotEmpty(lastTopic.content)) {
                holder.tvInfo.setText(StringUtils.subStringByGbkBytes(lastTopic.content, 40,"…"));
            }else{
                holder.tvInfo.setText("分享图片");
            }
        }
        // A new listener is set on every bind, so a reused row always opens the forum it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DialogUtils.showTopicList(context, forum.getId());
            }
        });
        return convertView;
    }

    /**
     * 视图管理类
     *
     */
    private class ForumHolder{
        public ImageView ivPic;
        public TextView tvTitle;
        public TextView tvInfo;
    }
}
