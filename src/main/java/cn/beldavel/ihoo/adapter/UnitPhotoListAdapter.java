/*
 * Binds a list of MqPhoto items to reusable rows that each show a thumbnail, an optional caption
 * and a GIF flag. Tapping a row opens UnitPhotoDetailActivity with the whole list, the album, the
 * tapped position and the name, tel and unitName given at construction. Each row keeps its holder
 * as the view's plain tag and the id of the last photo bound to it under R.id.tag_id, so binding
 * the same photo again is skipped. The context must be an IHooActivity, because its window manager
 * is handed to the image loader.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitPhotoDetailActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;

import java.util.ArrayList;

public class UnitPhotoListAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<MqPhoto> photoList;
    private String name;
    private String tel;
    private String unitName;
    private MqAlbum album;

    public UnitPhotoListAdapter(Context context, ArrayList<MqPhoto> list,
            String name, String tel, String unitName, MqAlbum album)
    {
        this.context = context;
        this.photoList = list;
        this.name = name;
        this.tel = tel;
        this.unitName = unitName;
        this.album = album;
    }

    public int getCount()
    {
        return photoList.size();
    }

    public Object getItem(int position)
    {
        return photoList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View v, ViewGroup parent)
    {
        ShopPhotoListHolder holder = null;

        // A null v means no row can be reused, so one is inflated and its holder attached as the
        // tag; otherwise the holder is read back from the recycled row.
        if (v == null)
        {
            v = ViewUtils.buildView(R.layout.unit_photo_list_row);

            holder = new ShopPhotoListHolder();
            holder.ivPic = (ImageView) v.findViewById(R.id.ivPic);
            holder.tvText = (TextView) v.findViewById(R.id.tvText);
            holder.ivGif = (ImageView) v.findViewById(R.id.ivGif);
            v.setTag(holder);
        }
        else
        {
            holder = (ShopPhotoListHolder) v.getTag();
        }

        // A recycled view that carries no holder tag is returned as it is, without binding.
        if (holder == null)
        {
            return v;
        }

        final MqPhoto photo = photoList.get(position);

        // The row was last bound to this same photo, so its image, caption, GIF flag and click
        // listener are still correct and nothing is reloaded. The photo's id must not be null,
        // since equals is called on it.
        if (photo.getId().equals(v.getTag(R.id.tag_id)))
        {
            return v;
        }

        // Clearing the old bitmap first keeps a recycled row from showing the previous photo while
        // the new thumbnail loads.
        holder.ivPic.setImageBitmap(null);

        ImageManager.loadImageM(photo.picInfo, holder.ivPic,
                ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB,
                ((IHooActivity) context).getWindowManager(), null, null);
        // 是否有动图标志
        String url = PicInfoManager.getPicUrl(photo.picInfo, PicInfoManager.IMAGE_SIZE_ORIGINAL);
        // The GIF flag is judged from the original-size url, not from the thumbnail that is
        // displayed.
        initGIF(url, holder.ivGif);

        // A null or empty name hides the caption so the row takes no space for it; otherwise the
        // caption is set and shown again, since a recycled row may have hidden it.
        if (photo.name == null || photo.name.equals(""))
        {
            holder.tvText.setVisibility(View.GONE);
        }
        else
        {
            holder.tvText.setText(photo.name);
            holder.tvText.setVisibility(View.VISIBLE);
        }

        // The listener captures this row's position and the shared list, so the detail screen
        // receives every photo and can start at the tapped index. The list and album go into a
        // Bundle under "data" and "album", and the remaining values are passed as plain extras.
        v.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Intent intent = new Intent(context, UnitPhotoDetailActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("data", photoList);
                b.putSerializable("album", album);
                intent.putExtras(b);
                intent.putExtra("position", position);
                intent.putExtra("name", name);
                intent.putExtra("tel", tel);
                intent.putExtra("unitName", unitName);
                context.startActivity(intent);
            }
        });

        // The id is recorded only after a full bind, so the skip check above can only match rows
        // that were completely set up.
        v.setTag(R.id.tag_id, photo.getId());

        return v;
    }

    /**
     * An empty url hides the GIF flag, so a recycled row does not keep its earlier flag state.
     */
    private void initGIF(String url, ImageView ivGif)
    {
        if (StringUtils.stringIsNotEmpty(url))
        {
            if (ImageUtils.isGifFile(url))
            {
                ivGif.setVisibility(View.VISIBLE);
            }
            else
            {
                ivGif.setVisibility(View.GONE);
            }
        }
        else
        {
            ivGif.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the three child views found once at inflation, so later binds need no findViewById
     * lookups.
     */
    private class ShopPhotoListHolder
    {
        public ImageView ivPic;
        public TextView tvText;
        public ImageView ivGif;

    }

}
