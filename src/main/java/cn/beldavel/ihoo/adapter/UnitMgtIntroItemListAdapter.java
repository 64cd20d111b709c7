/*
 * Fills a menu of intro item categories. Each non-null item opens its content list, and a null
 * entry in the list is drawn as a "new" button. Tapping the new button opens an edit-text dialog
 * under REQUEST_CODE_NEW_INTRO_ITEM. Long-pressing an item that has an id offers two actions:
 * rename, which records the item id on the activity and then opens the same dialog under
 * REQUEST_CODE_NAME, or delete, which asks for confirmation and then calls MqIntroService. A
 * successful delete removes the item from the shared list and redraws it. The context must be a
 * UnitMgtIntroItemListActivity for the dialogs and the loading overlay.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.DialogEditTextActivity;
import cn.beldavel.ihoo.activity.UnitMgtIntroItemListActivity;
import cn.beldavel.ihoo.activity.UnitMgtIntroListActivity;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundedImageView;
import cn.beldavel.ihquan.entity.MqIntroItem;
import cn.beldavel.ihquan.service.MqIntroService;

import java.util.ArrayList;

public class UnitMgtIntroItemListAdapter extends BaseAdapter {

    private Context context;
    /**
     * May hold null entries. Each null is drawn as the add button rather than as a category.
     */
    private ArrayList<MqIntroItem> itemList;
    
    public UnitMgtIntroItemListAdapter(ArrayList<MqIntroItem> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeMenuHolder holder = null;
        if(convertView == null) {
            convertView = ViewUtils.buildView(R.layout.unit_home_menu_item);
            holder = new HomeMenuHolder();
            holder.ivPic = (RoundedImageView)convertView.findViewById(R.id.ivPic);
            holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (HomeMenuHolder)convertView.getTag();
        }
        // Returns the view unbound if it carries no holder tag.
        if(holder == null) {
            return convertView;
        }
        
        // Listeners are set on every bind, not when the view is built, because a recycled view may
        // switch between the add button and a category and must replace the other role's handlers.
        MqIntroItem item = itemList.get(position); 
        if(item == null) {
            initAddView(holder, convertView);
        } else {
            initIntroItemView(holder, item, convertView);
        }
        return convertView;
    }
    
    private void initAddView(HomeMenuHolder holder, View convertView) {
        // Text colour and picture are set both here and in initIntroItemView, so a recycled view
        // takes the colour of its current role.
        holder.tvName.setTextColor(Color.parseColor("#ff6600"));
        holder.ivPic.setImageResource(R.drawable.btn_new_intro_90);
        holder.ivPic.setCornerCut(false);
        holder.tvName.setText(R.string.btn_new);
        
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出添加组织介绍项目分类
                DialogUtils.showEditTextDialog((UnitMgtIntroItemListActivity)context
                        , DialogEditTextActivity.REQUEST_CODE_NEW_INTRO_ITEM
                        , DialogEditTextActivity.TYPE_SINGLE_TEXT
                        , context.getResources().getString(R.string.dialog_edit_new_unit_intro_item_title)
                        , ""
                        , context.getResources().getString(R.string.dialog_edit_new_unit_intro_item_hint)
                        , ""
                        , true
                        , ""
                        , 30
                        , context.getResources().getString(R.string.btn_new)
                        );
            }
        });
        // Clears any long-press menu left over from a category this view showed before.
        convertView.setOnLongClickListener(null);
    }
    
    private void initIntroItemView(HomeMenuHolder holder, final MqIntroItem item, View convertView) {
        holder.tvName.setTextColor(Color.parseColor("#000000"));
        holder.ivPic.setImageResource(R.drawable.btn_news);
        holder.tvName.setText(item.name);
        
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens UnitMgtIntroListActivity for this category, passing its id and using its
                // name as the screen title.
                Intent intent = new Intent(context, UnitMgtIntroListActivity.class);
                intent.putExtra("itemId", item.getId());
                intent.putExtra("title", item.name);
                context.startActivity(intent);
            }
        });
        
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, and no menu is shown for an
                // item without an id.
                if(item.getId() == null) {
                    return false;
                }
                showChoseDialog(item);
                return true;
            }
        });
    }
    
    private void showChoseDialog(final MqIntroItem item) {
        String[] items = {context.getResources().getString(R.string.btn_rename)
                , context.getResources().getString(R.string.btn_delete)};
        final AlertDialog dialog = new AlertDialog.Builder((UnitMgtIntroItemListActivity)context).setTitle(item.name)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the array order above: 0 is rename and 1 is delete.
                        if(which == 0) {
                            //修改组织介绍项目分类
                            ((UnitMgtIntroItemListActivity)context).itemId = item.getId();
                            // The item id has just been stored on the activity's itemId field,
                            // because the dialog itself receives only the request code, the texts
                            // and the current name as prefill.
                            DialogUtils.showEditTextDialog((UnitMgtIntroItemListActivity)context
                                    , DialogEditTextActivity.REQUEST_CODE_NAME
                                    , DialogEditTextActivity.TYPE_SINGLE_TEXT
                                    , context.getResources().getString(R.string.dialog_edit_rename_title)
                                    , ""
                                    , context.getResources().getString(R.string.dialog_edit_new_unit_intro_item_hint)
                                    , item.name
                                    , true
                                    , ""
                                    , 15
                                    , context.getResources().getString(R.string.btn_modify)
                                    );
                        } else if(which == 1) {
                            //删除组织介绍项目分类
                            ViewUtils.alert(item.name, R.string.unit_mgt_intro_item_list_delete_text
                                   , new DialogInterface.OnClickListener() {
                                // Deletion runs only after the confirmation alert's button is
                                // pressed.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeIntroItem(item);
                                }
                            });
                        }
                    }
                }).create();
        // setCanceledOnTouchOutside is called on the created dialog after show, so tapping outside
        // dismisses the menu.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    
    private void removeIntroItem(final MqIntroItem item) {
       ((UnitMgtIntroItemListActivity)context).showLoading(R.string.system_loading);
       // The loading overlay is shown first, and the callback hides it before checking the result.
       MqIntroService.removeIntroItem(item.getId()
               , new QnServiceHandler<MqIntroItem>() {
                   @Override
                   public void onComplete(QnServiceResult<MqIntroItem> result) {
                       ((UnitMgtIntroItemListActivity)context).hideLoading();
                       // When errCode equals the empty string, the item is removed from the list
                       // and the grid is redrawn. Any other result goes to the base handler.
                       if(result.errCode.equals("")) {
                           itemList.remove(item);
                           ViewUtils.showToast("删除文字栏目成功！");
                           notifyDataSetChanged();
                       } else {
                           super.onComplete(result);
                       }
                   }
       });
    }
    
    private class HomeMenuHolder{
        public RoundedImageView ivPic;
        public TextView tvName;
    }

}
