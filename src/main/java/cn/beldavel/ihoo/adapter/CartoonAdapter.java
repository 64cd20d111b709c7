/*
 * Binds share resources to picture tiles at the head of the community list and routes taps to a
 * listener. Each row stores its resource under the tag_object key, next to its holder tag. That
 * lets the adapter, which is the one click listener for every row, tell which resource was tapped.
 * The resource's groupFlag shows the download hint and picks the group callback over the cartoon
 * callback.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoShareResource;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;

import java.util.List;

/**
 * 社区模块头部的卡通列表
 */
public class CartoonAdapter extends BaseAdapter implements View.OnClickListener {

    private List<MoShareResource> list;
    private Context context;
    private SocialCartoonListener listener;

    public CartoonAdapter(Context context, List<MoShareResource> list, SocialCartoonListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * context must be an IHooActivity, because it is cast to get the window manager for image
     * loading.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoShareResource resource = list.get(position);
        SocialCartoonHolder holder;
        if (convertView == null) {
            convertView = ViewUtils.buildView(R.layout.cartoon_item);
            holder = new SocialCartoonHolder();

            holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.tvNeedDownload = (TextView) convertView.findViewById(R.id.tvNeedDownload);
            // The listener is attached only when a row is first built. Recycled rows still report
            // the right item, because the resource tag is rewritten on each bind.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (SocialCartoonHolder) convertView.getTag();
        }

        if (holder == null) {
            return convertView;
        }

        // A separate tag key, so the holder kept in the plain tag is not overwritten.
        convertView.setTag(R.id.tag_object, resource);

        if (resource.groupFlag) {
            holder.tvNeedDownload.setVisibility(View.VISIBLE);
        } else {
            holder.tvNeedDownload.setVisibility(View.GONE);
        }
        ImageManager.loadImageM(resource.picUrl, holder.ivPic, ((IHooActivity) context).getWindowManager(), null, null);

        return convertView;
    }

    public void onClick(View v) {
        // With a null listener, taps are ignored. The boolean results of the callbacks are not
        // used.
        if (listener != null) {
            MoShareResource resource = (MoShareResource) v.getTag(R.id.tag_object);

            if (resource.groupFlag) { // 点击了群
                listener.onClickGroup(v, resource);
            } else {                 // 点击了卡通
                listener.onClickCartoon(v, resource);
            }
        }
    }

    class SocialCartoonHolder {
        public ImageView ivPic;
        public TextView tvNeedDownload;
    }

    public interface SocialCartoonListener {
        boolean onClickCartoon(View v, MoShareResource resource);

        boolean onClickGroup(View v, MoShareResource resource);
    }
}
