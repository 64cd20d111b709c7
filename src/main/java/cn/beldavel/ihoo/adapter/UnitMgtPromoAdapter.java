/*
 * Shows promotions with creator name, title, content and begin and end dates. The adapter itself
 * is the click and long-click listener for every row. Each bind stores the current promo in the
 * row under R.id.tag_object, and both listeners read it back, so listeners attached once at
 * inflation still act on whichever promo a recycled row shows. A click opens the promo editor with
 * the promo's id; a long press offers share or delete. Deleting removes the promo from the shared
 * list, redraws the list, and shows the host's no-content hint once the list is empty.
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
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitMgtPromoEditActivity;
import cn.beldavel.ihoo.activity.UnitMgtPromoListActivity;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihquan.entity.MqPromo;
import cn.beldavel.ihquan.service.MqPromoService;

import java.util.List;

public class UnitMgtPromoAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	private Context context;
	/**
	 * Held by reference, so removePromo also removes the promo from the caller's list.
	 */
	private List<MqPromo> list;
	
	public UnitMgtPromoAdapter(Context context, List<MqPromo> list) {
		this.list = list;
		this.context = context;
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
		MqPromo mqPromo = list.get(position);
		View view = convertView;
		ShopMgtPromoHolder holder;
		if (null == view) {
			view = ViewUtils.buildView(R.layout.unit_mgt_promo_item);
			holder = new ShopMgtPromoHolder();
			holder.tvName = (TextView) view.findViewById(R.id.tvName);
			holder.tvPromoTitle = (TextView) view.findViewById(R.id.tvPromoTitle);
			holder.tvPromoContent = (TextView) view.findViewById(R.id.tvPromoContent);
			holder.tvBeginTime = (TextView) view.findViewById(R.id.tvBeginTime);
			holder.tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
			view.setTag(holder);
			// Set only when a row is first built, because the listener is always this adapter; the
			// data for each row comes from the tag set below.
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		} else {
			holder = (ShopMgtPromoHolder) view.getTag();
		}

		if (null == holder)
			return view;
		
		// A keyed tag, so the holder stored with setTag(holder) is not overwritten.
		view.setTag(R.id.tag_object, mqPromo);

		holder.tvPromoTitle.setText(mqPromo.title);
		// trimToEmpty shows null content as empty text.
		holder.tvPromoContent.setText(StringUtils.trimToEmpty(mqPromo.content));
		holder.tvName.setText(mqPromo.creatorName);
		
		// A null begin or end time clears the text, so a recycled row's date is not shown.
		if (mqPromo.beginTime != null) {
			holder.tvBeginTime.setText(DateTimeUtils.formatDateByPattern(mqPromo.beginTime, "yyyy-MM-dd"));
		} else {
			holder.tvBeginTime.setText("");
		}
		
		if (mqPromo.endTime != null) {
			holder.tvEndTime.setText(DateTimeUtils.formatDateByPattern(mqPromo.endTime, "yyyy-MM-dd"));
		} else {
			holder.tvEndTime.setText("");
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Reads the promo that getView last stored on this row.
		MqPromo mqPromo = (MqPromo) v.getTag(R.id.tag_object);
		Intent intent = new Intent();
		intent.setClass(context, UnitMgtPromoEditActivity.class);
		intent.putExtra("promoId", mqPromo.getId());
		context.startActivity(intent);
	}

	@Override
	public boolean onLongClick(View v) {
		final MqPromo mqPromo = (MqPromo) v.getTag(R.id.tag_object);
		final String[] items = new String[] {
			context.getResources().getString(R.string.btn_share),
			context.getResources().getString(R.string.btn_delete)
		};
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any index other than 0 deletes; the menu has two items.
				if ( which == 0) {
					// The share title is built from unitName, and the link comes from IHooManager
					// using the promo's id.
					ShareUtils.share(context, mqPromo.unitName+"的活动", mqPromo.title, IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP, "promo_share", "pm", mqPromo.getId()), null, ImageManager.getMediumPicUrl(mqPromo.picInfo));
				} else {
					removePromo(mqPromo);
				}
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("选择")
				.setItems(items, onClickListener).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);

		// Returning true consumes the long press, so onClick does not run when the
		// finger is released.
		return true;
	}
	
	class ShopMgtPromoHolder {
		public TextView tvName;
		public TextView tvPromoTitle;
		public TextView tvPromoContent;
		public TextView tvBeginTime;
		public TextView tvEndTime;
	}
	
	private void removePromo(final MqPromo mqPromo) {
		((IHooActivity)context).showLoading(R.string.system_waiting);
		MqPromoService.removePromo(mqPromo.getId(), new QnServiceHandler<MqPromo>(){
			@Override
			public void onComplete(QnServiceResult<MqPromo> result) {
				((IHooActivity)context).hideLoading();
				if(result.errCode.equals("")){
					ViewUtils.showToast("删除成功");
					list.remove(mqPromo);
					notifyDataSetChanged();
					// The hint is only ever made visible here, once the last promo is removed.
					if(list.isEmpty()) {
						showHint();
					}
				}else
				{
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * The context must be a UnitMgtPromoListActivity; this cast fails for any other host.
	 */
	private void showHint() {
		((UnitMgtPromoListActivity)context).tvNoContent.setVisibility(View.VISIBLE);
	}
}
