/*
 * Lets the user pick a single goods item, showing either an empty placeholder or a card with that
 * item's picture, name and prices. Bundle arguments set the mode, title, texts, a preselected item
 * and whether changing is allowed. Tapping either area starts UnitGoodsListActivity for a result.
 * The returned item is drawn through initGoods, which also fires ChangeInterface, and a hosting
 * ClerkStatusWriteActivity is then told to refresh its tags.
 */
package cn.beldavel.ihoo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.ClerkStatusWriteActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitGoodsListActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihquan.entity.MqGoods;

/**
 * 选择商品组件
 */
public class SelectGoodsFragment extends IFragment implements View.OnClickListener {

	
	
	private RelativeLayout rlNoContent;
	private RelativeLayout rlContent;
	private TextView tvTitle;
	private TextView tvNoContentText;
	private MqGoods mqGoods;
	private ChangeInterface changeInterface;
	/**
	 * 1 sends the current clerk's unit to the list screen, 3 sends type 3, and any other value
	 * sends neither; when arguments exist, getInt replaces this default and gives 0 if the key is
	 * missing.
	 */
	private int type = 1;
	
	private boolean isShowText = false;
	private String title;
	private String contentText;
	/**
	 * When true, no click listeners are attached and the change icon is hidden, so the selection
	 * is read-only.
	 */
	private boolean unChange = false;// 不能进行更换商品操作
	
	private boolean isShowAddGoods = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.select_goods_fragment, container, false);
		
		
		rlNoContent = (RelativeLayout) view.findViewById(R.id.rlNoContent);
		rlContent = (RelativeLayout) view.findViewById(R.id.rlContent);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvNoContentText = (TextView) view.findViewById(R.id.tvNoContentText);
		
		// Initial visibility follows whatever mqGoods held before the arguments are read;
		// initGoods below switches to the card if the arguments supply an item.
		rlNoContent.setVisibility(View.GONE);
		rlContent.setVisibility(View.GONE);
		
		if (mqGoods != null)
			rlContent.setVisibility(View.VISIBLE);
		else
			rlNoContent.setVisibility(View.VISIBLE);
		
		if (getArguments() != null) {
			Bundle bd = getArguments();
			type = bd.getInt("type");
			isShowText = bd.getBoolean("isShowText", false);
			title = bd.getString("title");
			contentText = bd.getString("contentText");
			mqGoods = (MqGoods) bd.getSerializable("goods");
			unChange = bd.getBoolean("unChange");
			isShowAddGoods = bd.getBoolean("isShowAddGoods");
		}
		
		// Empty strings leave the layout's default texts in place.
		if (StringUtils.stringIsNotEmpty(title))
			tvTitle.setText(title);
		if (StringUtils.stringIsNotEmpty(contentText))
			tvNoContentText.setText(contentText);
		if (mqGoods != null) {
			initGoods();
		}
		if (!unChange) {
			rlNoContent.setOnClickListener(this);
			rlContent.setOnClickListener(this);
			rlContent.findViewById(R.id.ivChange).setVisibility(View.VISIBLE);
		} else {
			rlContent.findViewById(R.id.ivChange).setVisibility(View.GONE);
		}
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 选择商品，返回选中的商品
		if (requestCode == IHooActivity.REQUEST_CODE_SELECT_GOODS) {
			// The placeholder is shown first, and initGoods swaps in the card only if an item came
			// back, so a null result leaves the placeholder visible.
			if (resultCode == Activity.RESULT_OK) {
				mqGoods = (MqGoods) data.getSerializableExtra("goods");
				rlNoContent.setVisibility(View.VISIBLE);
				rlContent.setVisibility(View.GONE);
				if (mqGoods != null) {
					initGoods();
				}
				if (mActivity instanceof ClerkStatusWriteActivity) {
					ClerkStatusWriteActivity currentActivity = (ClerkStatusWriteActivity) mActivity;
					currentActivity.changeGoodsAddTags();
				}
			}
		}
	}
	
	/**
	 * Requires a non-null mqGoods and an attached activity; the price is prefixed with a yen sign,
	 * and the original price plus the strike line are shown only when oriPrice is non-null and not
	 * zero.
	 */
	private void initGoods() {
		
		
		rlNoContent.setVisibility(View.GONE);
		rlContent.setVisibility(View.VISIBLE);
		ImageView ivPic = (ImageView) rlContent.findViewById(R.id.ivPic);
		TextView tvText = (TextView) rlContent.findViewById(R.id.tvText);
		TextView tvPrice = (TextView) rlContent.findViewById(R.id.tvPrice);
		TextView tvOriPrice = (TextView) rlContent.findViewById(R.id.tvOriPrice);
		
		ImageManager.loadImageM(mqGoods.picInfo, ivPic, mActivity.getWindowManager(), null,
				null);
		tvText.setText(mqGoods.name);
		tvPrice.setText('\u00A5' + StringUtils.initDouble(mqGoods.price));
		if (mqGoods.oriPrice != null && mqGoods.oriPrice != 0) {
			tvOriPrice.setText("原价" + StringUtils.initDouble(mqGoods.oriPrice));
			rlContent.findViewById(R.id.tvLine).setVisibility(View.VISIBLE);
		}
		
		if (changeInterface != null) {
			// Callers reach here only with an item set, so listeners receive true.
			changeInterface.change(mqGoods != null ? true : false);
		}
	}
	
	public interface ChangeInterface{
		public void change(boolean hasGoods);
	}
	
	public void setChangeInterface(ChangeInterface changeInterface) {
		this.changeInterface = changeInterface;
	}

	@Override
	public void onClick(View v) {
		// Both areas open the same picker, so a set item can be replaced by tapping its card.
		if (v == rlContent || v == rlNoContent) {
			Intent intent = new Intent(mActivity, UnitGoodsListActivity.class);
			if (type == 1) {
				// Assumes a logged-in user with a clerk record carrying the unit id and name.
				intent.putExtra("unitId", MoUserService.getCurrentUser().mqClerk.unitId);
				intent.putExtra("unitName", MoUserService.getCurrentUser().mqClerk.unitName);
			} else if (type == 3) {
				intent.putExtra("type", (byte) 3);
			}
			intent.putExtra("isSelectGoods", true);
			if (StringUtils.stringIsNotEmpty(title))
				intent.putExtra("mainTitle", title);
			if (mqGoods != null) {
				// Sends the current item's id so the list can mark it as already selected.
				intent.putExtra("selectGoodsIds", mqGoods.getId().toString());
			}
			intent.putExtra("isShowAddGoods", isShowAddGoods);
			startActivityForResult(intent, IHooActivity.REQUEST_CODE_SELECT_GOODS);
		}
	}
	
	public MqGoods getMqGoods() {
		return mqGoods;
	}
	
	/**
	 * Must run after onCreateView; the hint text is hidden unless isShowText is set, in which case
	 * it is shown with contentText when that is non-empty.
	 */
	public void initShowNoContentOneLine() {
		rlNoContent.findViewById(R.id.tvNoContentText).setVisibility(View.GONE);
		if(isShowText){
			if(StringUtils.stringIsNotEmpty(contentText))
				((TextView)rlNoContent.findViewById(R.id.tvNoContentText)).setText(contentText);
			
			rlNoContent.findViewById(R.id.tvNoContentText).setVisibility(View.VISIBLE);
		}
		
		RelativeLayout rlIv = (RelativeLayout) rlNoContent.findViewById(R.id.rlIv);
	}
	
	
	
	

}
