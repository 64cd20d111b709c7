/*
 * Adapter for an adapter view showing one cell per MqAlbum, with a rounded thumbnail and the album
 * name. Rows are reused through a holder kept in the view's tag. Tapping a cell starts
 * UnitPhotoListActivity with the album id under "albumId".
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitPhotoListActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.view.RoundedImageView;
import cn.beldavel.ihquan.entity.MqAlbum;

import java.util.ArrayList;

public class UnitAlbumListAdapter extends BaseAdapter {

    private ArrayList<MqAlbum> albumList;
    private Context context;

    public UnitAlbumListAdapter(ArrayList<MqAlbum> albumList, Context context) {
        this.albumList = albumList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, not the album's own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MqAlbum album;
        HomeMenuHolder holder;
        // Inflates a row only when none is recycled, and stores its holder in the tag so later
        // calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = ViewUtils.buildView(R.layout.unit_home_menu_item);
            holder = new HomeMenuHolder();
            holder.ivPic = (cn.beldavel.ihoo.view.RoundedImageView) convertView.findViewById(R.id.ivPic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (HomeMenuHolder) convertView.getTag();
        }

        if (holder != null) {
            album = albumList.get(position);
            // Clears the old bitmap first so a recycled row does not show the previous album while
            // the new thumbnail loads.
            holder.ivPic.setImageBitmap(null);
            // A null or empty picInfo shows the unclassified placeholder without corner cutting.
            // Otherwise the thumbnail loads with no size limits, and the context must be an
            // IHooActivity.
            if (album.picInfo != null && !album.picInfo.equals("")) {
                holder.ivPic.setCornerCut(true);
                ImageManager.loadImageM(album.picInfo, holder.ivPic, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, ((IHooActivity) context).getWindowManager(), null, null);
            } else {
                holder.ivPic.setImageResource(R.drawable.btn_album_unclassified);
                holder.ivPic.setCornerCut(false);
            }
            holder.tvName.setText(album.name);
            holder.tvName.setTextColor(Color.parseColor("#333333"));

            // The listener is replaced on every bind so it captures this position's album rather
            // than the one the recycled row showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UnitPhotoListActivity.class);
                    intent.putExtra("albumId", album.getId());
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    private class HomeMenuHolder {
        public RoundedImageView ivPic;
        public TextView tvName;
    }
}
