/*
 * Shows a list of MqUnit shops in which null entries stand for a separate carve-out row. Shop rows
 * are recycled through UnitListHolder and tagged with their unit under R.id.tag_object. The
 * adapter's own onClick reads that tag to open UnitHomeActivity, or shows an advice dialog when no
 * unit is found. Carve-out rows are built fresh on each call and use the listener passed to the
 * constructor.
 */
package cn.beldavel.ihoo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitHomeActivity;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.List;

public class UnitListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Row types returned by getItemViewType; getViewTypeCount returns 2 to match them.
	 */
	public final static int TYPE_CARVE_OUT = 0;
	public final static int TYPE_SHOP = 1;
	private Context context;
	private List<MqUnit> list;
	/**
	 * Click handler used for carve-out rows only. It may be null, in which case those rows get no
	 * handler.
	 */
	private View.OnClickListener listener;
	public UnitListAdapter(Context context, List<MqUnit> list, View.OnClickListener listener) {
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
	public int getItemViewType(int position) {
		return list.get(position) == null ? TYPE_CARVE_OUT : TYPE_SHOP;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		UnitListHolder holder = null;
		// Carve-out rows bypass convertView and the holder, so they never reuse a shop row's
		// layout.
		if (getItemViewType(position) == TYPE_CARVE_OUT) {
			view = ViewUtils.buildView(R.layout.unit_list_item_carve_out);
			if (listener != null) {
				view.setOnClickListener(listener);
			}
			return view;
		}
		view = convertView;
		if (view == null) {
			view = ViewUtils.buildView(R.layout.unit_list_item);
			holder = new UnitListHolder();
			holder.init(view);
			view.setTag(holder);
			view.setOnClickListener(this);
		} else {
			holder = (UnitListHolder)view.getTag();
		}
		if (holder == null) {
			return view;
		}
		MqUnit mqUnit = list.get(position);
		view.setTag(R.id.tag_object, mqUnit);
		holder.tvName.setText(mqUnit.name);
		holder.tvIntro.setText(CommonUIUtils.initUnitAddress(mqUnit.address, mqUnit.areaId));
		// A null favourite, visitor or share count each shows "0".
		holder.tvUnitCollectedCount.setText(mqUnit.favorite != null ? mqUnit.favorite.toString() : "0");
		holder.tvUnitVisitorCount.setText(mqUnit.viewAll != null ? mqUnit.viewAll.toString() : "0");
		holder.tvUnitShareCount.setText(mqUnit.shareCount != null ? mqUnit.shareCount.toString() : "0");
		if (StringUtils.stringIsNotEmpty(mqUnit.logo)) {
			// Loading a logo casts context to IHooActivity, so the adapter needs that kind of
			// context whenever a unit has a logo.
			ImageManager.loadImageS(mqUnit.logo, holder.ivLogo, ((IHooActivity)context).getWindowManager(),null,null);
		} else {
			holder.ivLogo.setImageResource(R.drawable.ic_unit_default_100);
		}
		// level must be non-null, since equals is called on it.
		if (mqUnit.level.equals(MqUnitService.LEVEL_RESERVE)) {
			holder.ivVerified.setVisibility(View.VISIBLE);
		} else {
			holder.ivVerified.setVisibility(View.GONE);
		}
		holder.ivVerified.setVisibility(View.GONE);
		initRank(holder, mqUnit.rank);
		return view;
	}
	
	private void initRank(UnitListHolder holder, Integer rank) {
		// default rank when none is set
		if (rank == null || rank == 0) {
			rank = 60;
		}
		holder.rlRank.setVisibility(View.VISIBLE);
		// Setting a null listener still makes the rank area clickable, so taps there are taken by
		// it and do not reach the row's click handler.
		holder.rlRank.setOnClickListener(null);
		// The five star views are looked up again on every bind and passed with the rank and "m"
		// to CommonUIUtils.initStars.
		ImageView[] ivStars = new ImageView[5];
		ivStars[0] = (ImageView)holder.rlRank.findViewById(R.id.ivStar1);
		ivStars[1] = (ImageView)holder.rlRank.findViewById(R.id.ivStar2);
		ivStars[2] = (ImageView)holder.rlRank.findViewById(R.id.ivStar3);
		ivStars[3] = (ImageView)holder.rlRank.findViewById(R.id.ivStar4);
		ivStars[4] = (ImageView)holder.rlRank.findViewById(R.id.ivStar5);
		CommonUIUtils.initStars(context, ivStars, rank, "m");
	}
	
	@Override
	public void onClick(View v) {
		MqUnit mqUnit = (MqUnit)v.getTag(R.id.tag_object);
		if (mqUnit == null) {
			showAdviceDialog();
		} else {
			Intent intent = new Intent(context, UnitHomeActivity.class);
			intent.putExtra("unitId", mqUnit.getId());
			context.startActivity(intent);
		}
	}
	
	private void showAdviceDialog() {
		// The dialog is built on BaseActivity.currentActivity rather than the adapter's context.
		// It is not cancelable, so only its two buttons close it, and the positive button opens a
		// chat with IHooManager.QUANQUAN_ASSISTANT_USER_ID.
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.currentActivity);
		builder.setTitle(R.string.dialog_advice_title);
		builder.setMessage(R.string.dialog_advice_text);
		builder.setCancelable(false);
		builder.setPositiveButton(ViewUtils.getStringByResID(R.string.dialog_advice_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogUtils.chatTo(context, IHooManager.QUANQUAN_ASSISTANT_USER_ID);
			}
		});
		builder.setNegativeButton(ViewUtils.getStringByResID(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
