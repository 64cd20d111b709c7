/*
 * Backs a list screen of a unit's member card types: a null entry in the list is drawn as an "add"
 * tile, and every other entry as a card showing its name. Tapping the add tile opens the edit
 * screen with no data, unless the unit has no category set. Tapping a card opens a four-option
 * dialog: edit, preview, issue or delete. Delete asks for confirmation, calls MqMemberTypeService,
 * flags the related caches as changed and then removes the entry from the same list object the
 * caller passed in. Deleting requires the context to be a UnitMgtMemberTypeListActivity, because
 * its loading indicator is used.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.ClerkShareMemberWaysActivity;
import cn.beldavel.ihoo.activity.UnitMgtMemberTypeEditActivity;
import cn.beldavel.ihoo.activity.UnitMgtMemberTypeListActivity;
import cn.beldavel.ihoo.activity.UnitMgtMemberTypePreviewActivity;
import cn.beldavel.ihquan.entity.MqMemberType;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqMemberTypeService;

import java.util.List;

public class UnitMgtMemberTypeListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so a deletion here also removes the entry from the caller's
	 * list. Null elements are allowed and mark the add tile.
	 */
	private List<MqMemberType> typeList;
	
	/**
	 * Read only by the add tile; when it is null, the category check is skipped and adding goes
	 * ahead.
	 */
	private MqUnit unit;
	
	public UnitMgtMemberTypeListAdapter(List<MqMemberType> typeList,Context context,MqUnit unit){
		this.typeList = typeList;
		this.context = context;
		this.unit = unit;
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across deletions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TypeHolder holder;
		// A holder is built only for a freshly inflated row; recycled rows reuse the one stored in
		// their tag.
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_mgt_member_type_list_row, context);
			holder = new TypeHolder();
			holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
			holder.rlAddType = (RelativeLayout)convertView.findViewById(R.id.rlAddType);
			holder.ivDefaultType = (ImageView)convertView.findViewById(R.id.ivDefaultType);
			holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			convertView.setTag(holder);
		} else {
			holder = (TypeHolder) convertView.getTag();
		}

		// Guards against a recycled view that carries no holder tag; such a row is returned
		// without binding.
		if (holder == null) {
			return convertView;
		}
		// Visibility is reset on every bind because a recycled row may last have shown the add
		// tile or a card.
		holder.rlAddType.setVisibility(View.GONE);
		holder.ivDefaultType.setVisibility(View.GONE);
		holder.tvText.setVisibility(View.VISIBLE);
		final MqMemberType type = typeList.get(position);
		// A null entry is the add tile rather than a real type.
		if (type==null) {
			holder.rlContent.setBackgroundResource(R.drawable.ic_add_new_member_card_type);
			holder.rlAddType.setVisibility(View.VISIBLE);
			holder.tvText.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adding is blocked only when a unit is known and has no category; a null unit
					// lets the edit screen open.
					if (unit != null && unit.categoryId == null) {
						ViewUtils.showToast("请到简介中选择相应类别，再进行添加会员卡类型。");
						return;
					}
					Intent intent = new Intent(context,UnitMgtMemberTypeEditActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			holder.rlContent.setBackgroundResource(R.drawable.bg_member_card_item);
			
			if(type.sn != null && type.sn.equals(Byte.valueOf("1"))){
			}
			holder.tvText.setText(type.name);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position captured at bind time is carried through the dialog to
					// deleteMemberType, which uses it to remove the entry.
					showDialog(type,position);
				}
				
			});
		}

		return convertView;
	}  
	private void showDialog(final MqMemberType type,final int position){
		// The item order fixes the meaning of `which` in the click handler: 0 edit, 1 preview, 2
		// issue, 3 delete.
		String[] items = new String[] { context.getResources().getString(R.string.btn_modify),
				context.getResources().getString(
						R.string.unit_mgt_member_type_list_preview),
						context.getResources().getString(
								R.string.unit_mgt_member_type_list_issue),
						
				context.getResources().getString(
						R.string.unit_mgt_member_type_list_delete) };

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(type.name)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(context,UnitMgtMemberTypeEditActivity.class);
							Bundle bundle = new Bundle();
							// Sending the type under "data" separates editing an existing type
							// from the add tile, which starts the same activity with no extras.
							bundle.putSerializable("data", type);
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else if (which == 1 ) { // 预览
							Intent intent = new Intent(context,UnitMgtMemberTypePreviewActivity.class);
							intent.putExtra("typeName", type.name);
							intent.putExtra("text", type.detail);
							
							if(type != null && type.getId() != null){
								intent.putExtra("memberTypeId", type.getId());
							}
							
							context.startActivity(intent);
						} else if (which == 2) { // 发行
							Intent intent = new Intent(context, ClerkShareMemberWaysActivity.class);
							intent.putExtra("type", type);
							context.startActivity(intent);

						}else if (which == 3) { // 删除
							// A type whose sn equals 1 gets an alert with no confirm action, so
							// deletion never starts for it.
							if(type.sn != null && type.sn.equals(Byte.valueOf("1"))){
								ViewUtils.alert(context.getResources().getString(R.string.unit_mgt_member_type_list_delete_title), 
										context.getResources().getString(R.string.unit_mgt_member_type_list_delete_default_text)
										);
							}else{
								ViewUtils.alert(context.getResources().getString(R.string.unit_mgt_member_type_list_delete_title), 
										context.getResources().getString(R.string.unit_mgt_member_type_list_delete_text), 
										new DialogInterface.OnClickListener() {
										
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
												deleteMemberType(type,position);
											}
										}
								);
							}
						}
					}
				}).create();
		dialog.show();
		// A tap outside the dialog dismisses it without choosing an action.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	//删除会员卡类型
	private void deleteMemberType(MqMemberType type,final int position) {
		((UnitMgtMemberTypeListActivity) context).showLoading(R.string.system_loading);
		// The cast above throws if the adapter was built with any other context; hideLoading in
		// the callback relies on the same cast.
		MqMemberTypeService.deleteMemberType(type.getId(), new QnServiceHandler<MqMemberType>() {

			@Override
			public void onComplete(QnServiceResult<MqMemberType> result) {
				((UnitMgtMemberTypeListActivity) context).hideLoading();
				if (result.errCode.equals("")) {
					//更新通知
					CacheService.notifyCacheItemChanged(CacheItem.SHOP_MEMBER_TYPE_LIST);
					CacheService.notifyCacheItemChanged(CacheItem.UNIT_HOME);
					CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_HOME_MENU_ITEM_LIST);
					
					ViewUtils.showToast("修改成功");
					// Removal uses the position captured when the row was bound, so the list must
					// still hold the same entry at that index; notifyDataSetChanged then redraws
					// the rows.
					typeList.remove(position);
					notifyDataSetChanged();
				} else {
					// Any other result is handed to the base handler's default completion.
					super.onComplete(result);
				}
			}
		});
	}
	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private class TypeHolder {
		public RelativeLayout rlContent;
		public RelativeLayout rlAddType;
		public ImageView ivDefaultType;
		public TextView tvText;
	}

}
