/*
 * Shows prizes as rows with the unit's logo and name, a goods picture scaled to the window width,
 * a status badge, the goods name and the settle price. Tapping a row opens a two-item popup: one
 * item opens the prize settings editor and the other toggles the shelf status, with a label that
 * depends on the current status. Going from status 1 asks for confirmation first; statuses 2 and 3
 * change at once. changePrizeStatus sends the new status to MgPrizeService, copies the status the
 * server returns into the list item, and calls notifyDataSetChanged to redraw. The loading
 * indicator runs on BaseActivity.currentActivity, not on the adapter's context.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MgPrize;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MgPrizeService;

import java.util.List;

public class UnitMgtPrizeListAdapter extends BaseAdapter {

	/**
	 * Held by reference; status changes are written into its elements.
	 */
	private List<MgPrize> list;
	private Context context;


	public UnitMgtPrizeListAdapter(List<MgPrize> list, Context context) {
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
		View view = convertView;
		PrizeHolder holder;

		if (null == view) {
			view = ViewUtils.buildView(R.layout.prize_list_item, parent);
			holder = new PrizeHolder();
			holder.ivFace = (RoundImageView) view.findViewById(R.id.ivFace);
			holder.tvName = (TextView) view.findViewById(R.id.tvName);
			holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
			holder.ivUnShelve = (ImageView) view.findViewById(R.id.ivUnShelve);
			holder.tvText = (TextView) view.findViewById(R.id.tvText);
			holder.tvSettlePrice = (TextView) view.findViewById(R.id.tvSettlePrice);
			view.setTag(holder);
		} else {
			holder = (PrizeHolder) view.getTag();
		}

		if (null == holder)
			return view;

		final MgPrize mgPrize = list.get(position);
		MqGoods mqGoods = mgPrize.mqGoods;
		MqUnit mqUnit = mgPrize.mqUnit;
		// mqUnit is optional. When it is null, the face and name are cleared. mqGoods,
		// however, is always dereferenced.
		if (mqUnit != null) {
			CommonUIUtils.refreshLogo(mqUnit.logo, holder.ivFace, context);
			holder.tvName.setText(mqUnit.name);
		} else {
			holder.ivFace.setImageDrawable(null);
			holder.tvName.setText("");
		}
		holder.ivPic.setVisibility(View.VISIBLE);
		// Width is the window width less a 26.66 dp margin, and height keeps a 333.33 : 153.33
		// ratio. For example, a 1000 px width gives 1000 / 333.33 * 153.33 ≈ 459.99, truncated to
		// 459 px.
		int wdith = CommonUIUtils.getWindowWidth(context) - ViewUtils.dip2px(26.66f);
		// The existing LayoutParams are changed on every bind, before the image is loaded into the
		// view.
		holder.ivPic.getLayoutParams().height = (int) (wdith * 1.0d / 333.33d * 153.33d);
		holder.ivPic.getLayoutParams().width = wdith;
		ImageManager.loadImage(PicInfoManager.getPicUrl(mqGoods.picInfo, PicInfoManager.IMAGE_SIZE_MEDIUM), holder.ivPic, ((IHooActivity)context).getWindowManager(), null, null);

		// Status codes, going by the menu labels: 1 is on shelf, 2 is pending take-down, 3 is off
		// shelf. Statuses 2 and 3 show the badge; 2 sets the pre-shelve image and 3 clears it.
		if (mgPrize.status.byteValue() == 3) {
			holder.ivUnShelve.setVisibility(View.VISIBLE);
			holder.ivUnShelve.setImageDrawable(null);
		} else if (mgPrize.status.byteValue() == 2) {
			holder.ivUnShelve.setVisibility(View.VISIBLE);
			holder.ivUnShelve.setImageResource(R.drawable.ic_preshelve);
		} else {
			holder.ivUnShelve.setVisibility(View.GONE);
		}

		holder.tvText.setText(mqGoods.name);
		// The text color is reset on each bind.
		holder.tvText.setTextColor(context.getResources().getColor(R.color.list_item_text_color));

		holder.tvSettlePrice.setText(StringUtils.initDouble(mgPrize.settlePrice));

		// A new listener on each bind captures this row's prize, so a recycled row acts on the
		// prize it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoerDialog(mgPrize);
			}
		});
		return view;
	}

	private void showMoerDialog(final MgPrize mgPrize) {
		IDialogItem[] param = new IDialogItem[]{
				new IDialogItem() {
					@Override
					public void onClick(DialogInterface dialog) {
						DialogUtils.showUnitMgtPrizeEdit(context, mgPrize);
					}

					@Override
					public String getTitle() {
						return "设置";
					}

					@Override
					public void getTitleSize() {

					}
				}, new IDialogItem() {
			// The label is computed when the popup asks for it: status 2 and status 3 each get
			// their own label, and any other status gets the default.
			@Override
			public String getTitle() {
				String btnLabel = "下架";
				if (mgPrize.status.byteValue() == 2) {
					btnLabel = "撤销下架";
				} else if (mgPrize.status.byteValue() == 3) {
					btnLabel = "上架";
				}
				return btnLabel;
			}

			@Override
			public void onClick(DialogInterface dialog) {
				// Only status 1 shows the confirmation alert; changePrizeStatus runs only if it is
				// confirmed.
				if (mgPrize.status.byteValue() == 1) {
					ViewUtils.alert("提示", "下架该娃娃机，隔天后将禁止顾客游玩，直到再次上架该娃娃机！确定下架？", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							changePrizeStatus(mgPrize);
						}
					}, true);
				} else {
					changePrizeStatus(mgPrize);
				}
			}

			@Override
			public void getTitleSize() {

			}
		}};
		DialogUtils.showDialogPopupWindow(context, null, param, null, null);
	}

	private void changePrizeStatus(final MgPrize mgPrize) {
		BaseActivity.currentActivity.showLoading(R.string.system_loading);
		// The requested status is 3 when the current one is 1, and 1 otherwise: 1 becomes 3, while
		// 2 and 3 both become 1.
		Byte statu;
		if (mgPrize.status.byteValue() == 1) {
			statu = (byte) 3;
		} else {
			statu = (byte) 1;
		}
		MgPrizeService.changePrizeStatus(mgPrize.getId(), statu, new QnServiceHandler<MgPrize>() {
			@Override
			public void onComplete(QnServiceResult<MgPrize> result) {
				if (result.errCode.equals("")) {
					BaseActivity.currentActivity.hideLoading();
					// The displayed status comes from the server's reply entity, not from the
					// value that was requested.
					mgPrize.status = result.entity.status;
					notifyDataSetChanged();
					ViewUtils.showToast("修改成功！");
				} else {
					// A non-empty errCode goes to the handler's default onComplete.
					super.onComplete(result);
				}
			}
		});
	}

	private static class PrizeHolder {
		public RoundImageView ivFace;
		public TextView tvName;
		public ImageView ivPic;
		public ImageView ivUnShelve;
		public TextView tvText;
		public TextView tvSettlePrice;
	}

}
