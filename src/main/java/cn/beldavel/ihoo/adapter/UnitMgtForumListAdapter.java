/*
 * Shows a grid of forums. A null entry becomes a tile for creating a forum, and every other entry
 * shows the forum icon and its name. Tapping or long-pressing a forum that has an id opens a
 * chooser that offers rename. Both the create and rename actions open an edit-text dialog whose
 * result goes to the hosting UnitMgtForumListActivity, and both pass along the name given to the
 * constructor. The context must be that activity, since each dialog path casts it.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.DialogEditTextActivity;
import cn.beldavel.ihoo.activity.UnitMgtForumListActivity;
import cn.beldavel.ihoo.activity.UnitTopicListActivity;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundedImageView;
import cn.beldavel.ihquan.entity.MqForum;

import java.util.ArrayList;

public class UnitMgtForumListAdapter extends BaseAdapter {
	
	private Context context;
	
	private ArrayList<MqForum> forumList;
	
	/**
	 * Passed unchanged as the last argument to every edit-text dialog this adapter opens.
	 */
	private String name;

	public UnitMgtForumListAdapter(ArrayList<MqForum> forumList, Context context, String name) {
		this.forumList = forumList;
		this.context = context;
		this.name = name;
	}

	@Override
	public int getCount() {
		return forumList.size();
	}

	@Override
	public Object getItem(int position) {
		return forumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeMenuHolder homeMenuHolder = null;
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.unit_home_menu_item);
			homeMenuHolder = new HomeMenuHolder();
			homeMenuHolder.ivPic = (RoundedImageView) convertView.findViewById(R.id.ivPic);
			homeMenuHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			homeMenuHolder.ivShadow = (ImageView) convertView.findViewById(R.id.ivShadow);
			convertView.setTag(homeMenuHolder);
		} else {
			homeMenuHolder = (HomeMenuHolder) convertView.getTag();
		}
		// A row whose tag yields no holder is returned without being bound.
		if (homeMenuHolder == null) {
			return convertView;
		}
		
		final MqForum forum = forumList.get(position);
		
		// A null entry stands for the "new forum" button
		if (forum == null) {
			initAddView(homeMenuHolder, convertView);
		} else {
			initForumView(homeMenuHolder, forum, convertView);
		}
		
		return convertView;
	}
	
	/**
	 * Always uses the built-in forum drawable rather than loading a picture. It tags the image
	 * view "local" under tag_imageUrlLoading, as the album grid does for its built-in images.
	 */
	private void initForumView(HomeMenuHolder homeMenuHolder, final MqForum forum, View convertView) {
		homeMenuHolder.ivPic.setCornerCut(false);
		homeMenuHolder.ivPic.setTag(R.id.tag_imageUrlLoading, "local");
		homeMenuHolder.ivPic.setImageResource(R.drawable.btn_forum);
		homeMenuHolder.tvName.setText(forum.name);
		
		homeMenuHolder.tvName.setTextColor(Color.parseColor("#009999"));
		
		
		homeMenuHolder.ivShadow.setVisibility(View.VISIBLE);
		
		// Tap and long press behave the same for a forum with an id. A forum without an id ignores
		// taps and leaves long presses unconsumed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (forum.getId() == null){
					return;
				} else {
					showChoseDialog(forum);
				}
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (forum.getId() == null) {
					return false;
				} else {
					showChoseDialog(forum);
				}
				return true;
			}
		});
	}

	/**
	 * Binds the placeholder tile. Clearing the long-click listener stops a recycled forum row from
	 * opening the chooser.
	 */
	private void initAddView(HomeMenuHolder homeMenuHolder, View convertView) {
		homeMenuHolder.tvName.setTextColor(Color.parseColor("#ff6600"));
		homeMenuHolder.ivPic.setImageResource(R.drawable.btn_new_forum_90);
		homeMenuHolder.ivPic.setCornerCut(false);
		homeMenuHolder.tvName.setText(R.string.btn_new);
		
		homeMenuHolder.ivShadow.setVisibility(View.VISIBLE);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The result comes back to UnitMgtForumListActivity under
				// REQUEST_CODE_MGT_NEW_FORUM, with an empty starting text and the adapter's name
				// as the extra argument.
				DialogUtils.showEditTextDialog((UnitMgtForumListActivity) context, DialogEditTextActivity.REQUEST_CODE_MGT_NEW_FORUM, Byte.valueOf("1"), context.getResources().getString(R.string.dialog_edit_new_unit_forum_title), "", context.getResources().getString(R.string.dialog_edit_new_unit_forum_hint), "", true, "", 15, context.getResources().getString(R.string.btn_new), name);
			}
		});
		
		convertView.setOnLongClickListener(null);
	}
	
	private class HomeMenuHolder {
		public RoundedImageView ivPic;

		public TextView tvName;
		
		public ImageView ivShadow;
	}
	
	/**
	 * Builds a chooser titled with the forum name that offers a single rename item.
	 */
	private void showChoseDialog(final MqForum forum) {
		String names[] = new String[] { context.getResources().getString(R.string.btn_rename)};
		AlertDialog alertDialog = new AlertDialog.Builder((UnitMgtForumListActivity) context).setTitle(forum.name).setItems(names, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (which == 0) {
					((UnitMgtForumListActivity) context).forumId = forum.getId();
					DialogUtils.showEditTextDialog((UnitMgtForumListActivity) context, DialogEditTextActivity.REQUEST_CODE_MGT_FORUM_NAME, Byte.valueOf("1"), context.getResources().getString(R.string.dialog_edit_rename_title), "", context.getResources().getString(R.string.dialog_edit_new_unit_forum_hint), forum.name, true, "", 15, context.getResources().getString(R.string.btn_modify), name);
				} else if (which == 1) {
					Intent intent = new Intent(context, UnitTopicListActivity.class);
					intent.putExtra("forumId", forum.getId());
					context.startActivity(intent);
				}
			}
		}).create();
		
		alertDialog.show();
		// Lets a touch outside the chooser dismiss it.
		alertDialog.setCanceledOnTouchOutside(true);
	}

}
