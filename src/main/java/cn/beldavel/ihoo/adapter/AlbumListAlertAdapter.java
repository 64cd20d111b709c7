/*
 * Fills a dialog's album list for one photo and moves that photo into the album the user taps.
 * Each row shows the album name, plus a hint on the unclassified albums when the photo is not the
 * clerk's own. A tap skips the move when the photo is already in that album, and it dismisses the
 * dialog in every case. After a successful move, movePhoto updates the calling screen by its
 * concrete activity type: detail screens close and report changed caches, while list screens drop
 * the photo and redraw.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.ClerkMyPhotoDetailActivity;
import cn.beldavel.ihoo.activity.ClerkMyPhotoListActivity;
import cn.beldavel.ihoo.activity.UnitMgtPhotoDetailActivity;
import cn.beldavel.ihoo.activity.UnitMgtPhotoListActivity;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqCategoryService;
import cn.beldavel.ihquan.service.MqPhotoService;

import java.util.List;

/**
 * 照片列表长按弹出Dialog的相册列表Adapter
 *
 */
public class AlbumListAlertAdapter extends BaseAdapter {

    private List<MqAlbum> albumList;

    private AlertDialog dialog;
    private Context context;
    private MqPhoto photo;
    private boolean isClerkMyPhoto;

    /**
     * isClerkMyPhoto must not be null, because it is unboxed into the primitive field. The dialog
     * passed in is dismissed by a row tap.
     */
    public AlbumListAlertAdapter(List<MqAlbum> albumList, Context context, AlertDialog dialog, MqPhoto photo, Boolean isClerkMyPhoto) {
        this.albumList = albumList;
        this.context = context;
        this.dialog = dialog;
        this.photo = photo;
        this.isClerkMyPhoto = isClerkMyPhoto;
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
        // The list position doubles as the row id; album ids are not used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClerkListAlertHolder holder;
        if (convertView == null) {
            convertView = ViewUtils.buildView(R.layout.clerk_my_photo_list_alert_row);
            // Each newly built row is fixed at full width and 64 dp high.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(64)));
            holder = new ClerkListAlertHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            convertView.setTag(holder);
        } else {
            holder = (ClerkListAlertHolder) convertView.getTag();
        }

        // Rows for null album entries skip binding and get no new click listener.
        if (holder != null && albumList.get(position) != null) {
            final MqAlbum album = albumList.get(position);
            holder.tvName.setText(album.name);
            // The hint is hidden first because rows are reused. It is shown again only for the two
            // unclassified album names, and both cases use the same hint text.
            holder.tvText.setVisibility(View.GONE);
            if (!isClerkMyPhoto
                    && album.name.equals(context.getResources().getString(R.string.clerk_my_album_list_unclassified))) {
                holder.tvText.setText(MqCategoryService.getUISchemeString(R.string.class, "clerk_my_photo_list_alert_text"));
                holder.tvText.setVisibility(View.VISIBLE);
            } else if (!isClerkMyPhoto
                    && album.name.equals(context.getResources().getString(R.string.unit_mgt_album_list_unclassified))) {
                holder.tvText.setText(MqCategoryService.getUISchemeString(R.string.class, "clerk_my_photo_list_alert_text"));
                holder.tvText.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo counts as already in the album when the ids are equal, or when
                    // both are null. For example, albumId 7 tapped on album 7 only shows the toast
                    // and dismisses the dialog.
                    if ((photo.albumId != null && photo.albumId.equals(album.getId())) ||
                            (photo.albumId == null && album.getId() == null)) {
                        ViewUtils.showToast("当前照片在此相册中，不需移动！");
                    } else {
                        movePhoto(photo, album.getId());
                    }
                    dialog.dismiss();
                }
            });
        }

        return convertView;
    }

    /**
     * 移向相册
     *
     * @param photo   照片
     * @param albumId 相册ID
     */
    private void movePhoto(final MqPhoto photo, Long albumId) {
        MqPhotoService.movePhoto(photo.getId(), albumId, new QnServiceHandler<MqPhoto>() {
            @Override
            public void onComplete(QnServiceResult<MqPhoto> result) {
                if (result.errCode.equals("")) {
                    ViewUtils.showToast("移至成功！");
                    if (context instanceof ClerkMyPhotoDetailActivity) { // 从我的照片内容移动----跳转返回，通知更新个人相册和我的照片列表
                        ((ClerkMyPhotoDetailActivity) context).finish();
                        CacheService.notifyCacheItemChanged(CacheItem.USER_ALBUM_LIST);
                        // The photo-list cache key is photo.albumId as text, or "0" when it is
                        // null.
                        CacheService.notifyCacheItemChanged(CacheItem.CLERK_PHOTO_LIST, photo.albumId == null ? "0" : photo.albumId.toString());
                    } else if (context instanceof ClerkMyPhotoListActivity) { // 从我的照片列表移动----移除此项，并刷新列表，通知更新个人相册
                        CacheService.notifyCacheItemChanged(CacheItem.USER_ALBUM_LIST);
                        ((ClerkMyPhotoListActivity) context).photoList.remove(photo);
                        ((ClerkMyPhotoListActivity) context).refreshList();
                    } else if (context instanceof UnitMgtPhotoDetailActivity) { // 从单位相册内容移动----跳转返回，通知更新单位相册和单位相册列表
                        CacheService.notifyCacheItemChanged(CacheItem.SHOP_ALBUM_LIST);
                        CacheService.notifyCacheItemChanged(CacheItem.SHOP_PHOTO_LIST, photo.albumId == null ? "0" : photo.albumId.toString());
                        ((UnitMgtPhotoDetailActivity) context).finish();
                    } else if (context instanceof UnitMgtPhotoListActivity) { // 从单位相册列表移动----移除此项，并刷新列表，通知更新单位相册
                        CacheService.notifyCacheItemChanged(CacheItem.SHOP_ALBUM_LIST);
                        ((UnitMgtPhotoListActivity) context).photoList.remove(photo);
                        ((UnitMgtPhotoListActivity) context).refreshList();
                    }
                } else {
                    // On failure no list or cache is touched; the base handler's onComplete
                    // handles the result.
                    super.onComplete(result);
                }
            }
        });
    }

    /**
     * Kept in the row's tag, so recycled rows reuse their looked-up views.
     */
    private class ClerkListAlertHolder {
        public TextView tvName;
        public TextView tvText;
    }
}
