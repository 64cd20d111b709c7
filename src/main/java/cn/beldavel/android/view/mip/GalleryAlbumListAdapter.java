/*
 * Binds album entries to list rows showing the folder name, the photo count, and an asynchronously
 * loaded cover thumbnail. Tapping a row starts the photo screen for that album, passing the photo
 * limit and the shared selection list. The hosting context must be a BaseActivity, because the
 * result goes back to it under request code 1. A tag on each row records which album it last
 * showed, so a recycled row that already shows the right album is not bound again.
 */
package cn.beldavel.android.view.mip;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.R;
import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.mip.GalleryAlbumListActivity.GalleryAlbum;

import java.util.ArrayList;
import java.util.List;

public class GalleryAlbumListAdapter extends BaseAdapter {

    private Context context;
    private List<GalleryAlbum> galleryAlbumList;
    private int maxCanSelect;
    private ArrayList<String> selectedList;

    public GalleryAlbumListAdapter(Context context, List<GalleryAlbum> galleryAlbumList, ArrayList<String> selectedList, int maxCanSelect) {
        this.context = context;
        this.galleryAlbumList = galleryAlbumList;
        this.maxCanSelect = maxCanSelect;
        this.selectedList = selectedList;
    }

    @Override
    public int getCount() {
        return galleryAlbumList.size();
    }

    @Override
    public Object getItem(int position) {
        return galleryAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ShopPhotoListHolder holder;
        if (view == null) {
            view = ViewUtils.buildView(R.layout.view_mip_gallery_album_list_item);
            holder = new ShopPhotoListHolder();
            holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
            // Stores a 66.66dp pixel bound under the maximum height and width tags of the cover
            // view.
            holder.ivPic.setTag(R.id.tag_imageMaxHeight, ViewUtils.dip2px(66.66F));
            holder.ivPic.setTag(R.id.tag_imageMaxWidth, ViewUtils.dip2px(66.66F));
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
            view.setTag(holder);
        } else {
            holder = (ShopPhotoListHolder) view.getTag();
        }

        // A row that carries no holder is returned as it is.
        if (holder == null) {
            return view;
        }

        final GalleryAlbum galleryAlbum = galleryAlbumList.get(position);
        // Skips rebinding, and so reloading the image, when this row already shows this album.
        if (galleryAlbum == view.getTag(R.id.tag_object)) {
            return view;
        }

        holder.tvName.setText(galleryAlbum.name);
        // The count is wrapped in full-width parentheses, for example "（12）".
        holder.tvCount.setText("（" + galleryAlbum.count + "）");
        AsyncImageLoader.loadDrawable("file://" + galleryAlbum.coverImage, AsyncImageLoader.DB_BITMAP_TYPE_MIP_PHOTO_THUMB, holder.ivPic);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GalleryPhotoListActivity.class);
                // The album is passed whole; this works because GalleryAlbum is Serializable.
                intent.putExtra("galleryAlbum", galleryAlbum);
                intent.putExtra("maxCanSelect", maxCanSelect);//最多选择的照片数量
                if (selectedList != null) {
                    intent.putStringArrayListExtra(Intent.EXTRA_STREAM, selectedList);
                }
                ((BaseActivity) context).startActivityForResult(intent, 1);
            }
        });

        // Marks the row as showing this album so the check above can skip it next time.
        view.setTag(R.id.tag_object, galleryAlbum);
        return view;
    }

    private class ShopPhotoListHolder {

        public ImageView ivPic;
        public TextView tvName;
        public TextView tvCount;
    }
}
