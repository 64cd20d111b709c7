/*
 * Binds a list of intro content entries to rows that show the title, the trimmed content and the
 * creator name, and handles row taps and long presses itself. A tap opens UnitMgtIntroEditActivity
 * with the entry's id and the adapter's title. A long press offers share or delete. Delete calls
 * MqIntroService; when it succeeds, the entry is removed from the same list, the rows are redrawn,
 * and the host's empty hint is shown if no entries remain. The context must be an IHooActivity for
 * the loading overlay, and a UnitMgtIntroListActivity once the last entry is deleted.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitMgtIntroEditActivity;
import cn.beldavel.ihoo.activity.UnitMgtIntroListActivity;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihquan.entity.MqIntroContent;
import cn.beldavel.ihquan.service.MqIntroService;

import java.util.List;

public class UnitMgtIntroAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener{

    /**
     * The constructor stores the caller's list itself, so a successful delete also removes the
     * entry from the list the caller holds.
     */
    private List<MqIntroContent> list;
    private Context context;
    /**
     * Sent as the title extra to the edit screen, and placed after the clerk's unit name in the
     * share heading.
     */
    private String title;
    
    public UnitMgtIntroAdapter(Context context, List<MqIntroContent> list, String title) {
        this.list = list;
        this.context = context;
        this.title = title;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MqIntroContent introConetent = list.get(position);
        ShopMgtIntroHolder holder = null;
        if(convertView == null) {
            convertView = ViewUtils.buildView(R.layout.unit_mgt_intro_item);
            holder = new ShopMgtIntroHolder();
            holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            holder.tvIntroTitle = (TextView)convertView.findViewById(R.id.tvIntroTitle);
            holder.tvIntroContent = (TextView)convertView.findViewById(R.id.tvIntroContent);
            
            convertView.setTag(holder);
            // Listeners are attached only when a row is first built. This one adapter serves every
            // row and finds the row's entry through the tag_object tag.
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
        } else {
            holder = (ShopMgtIntroHolder)convertView.getTag();
        }
        // Returns the view unbound if it carries no holder tag.
        if(holder == null) {
            return convertView;
        }
        // Set on every bind, not only on creation, because a recycled row moves to a new position
        // and the click handlers must read the entry it now shows.
        convertView.setTag(R.id.tag_object, introConetent);
        
        holder.tvIntroTitle.setText(introConetent.title);
        holder.tvIntroContent.setText(StringUtils.trimToEmpty(introConetent.content));
        holder.tvName.setText(introConetent.creatorName);
        
        return convertView;
    }

    @Override
    public void onClick(View v) {
        MqIntroContent introContent = (MqIntroContent)v.getTag(R.id.tag_object);
        Intent intent = new Intent();
        intent.setClass(context, UnitMgtIntroEditActivity.class);
        intent.putExtra("contentId", introContent.getId());
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    
    class ShopMgtIntroHolder {
        public TextView tvName;
        public TextView tvIntroTitle;
        public TextView tvIntroContent;
    }
    
    @Override
    public boolean onLongClick(View v) {
        final MqIntroContent introContent = (MqIntroContent)v.getTag(R.id.tag_object); 
        new AlertDialog.Builder(context).setTitle("选择").setItems(new String[]{ 
                context.getResources().getString(R.string.btn_share), 
                context.getResources().getString(R.string.btn_delete) }, 
                new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog, int which) { 
                        // The index follows the order of the item array above: 0 is share and 1 is
                        // delete.
                        switch(which) {
                        case 0:
                            // The heading joins the current clerk's unit name with the adapter
                            // title. The link is built for the current user, with an intro_share
                            // source tag and the entry id.
                            ShareUtils.share(context
                                    , MoUserService.getCurrentClerk().unitName + "的" + title
                                    , introContent.title
                                    , IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP, "intro_share", "ic", introContent.getId())
                                    , null
                                    , ImageManager.getMediumPicUrl(introContent.picInfo));
                            break;
                        case 1:
                            removeContent(introContent);
                            break;
                        }
                    } 
        }).show().setCanceledOnTouchOutside(true);
        // Returning true consumes the long press, so the row's click handler does not also open
        // the edit screen.
        return true;
    }
    
    private void removeContent(final MqIntroContent introContent) {
        ((IHooActivity)context).showLoading(R.string.system_waiting);
        // The callback hides the loading overlay shown just above before it checks the result.
        MqIntroService.removeIntroContent(introContent.getId()
                , new QnServiceHandler<MqIntroContent>() {
                    @Override
                    public void onComplete(QnServiceResult<MqIntroContent> result) {
                        ((IHooActivity)context).hideLoading();
                        // When errCode equals the empty string, the entry object is removed from
                        // the list and the rows are redrawn. The empty hint appears only after the
                        // last entry is gone.
                        if(result.errCode.equals("")) {
                            ViewUtils.showToast("删除成功");
                            list.remove(introContent);
                            notifyDataSetChanged();
                            if(list.isEmpty()) {
                                showHint();
                            }
                        } else {
                            // Any other result is handed to the base handler's onComplete.
                            super.onComplete(result);
                        }
                    }
        });
    }
    
        /**
         * Casts the context to UnitMgtIntroListActivity and makes its no-content text visible. It
         * is reached only from a delete that leaves the list empty.
         */
        private void showHint() {
            UnitMgtIntroListActivity act = ((UnitMgtIntroListActivity)context);
            act.tvNoContent.setVisibility(View.VISIBLE);
        }
}
