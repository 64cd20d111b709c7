/*
 * Screen for adding a prize, or editing one when the intent carries a serialized MgPrize under
 * "mgPrize". A SelectGoodsFragment chooses the goods and a text field holds the settle price. Each
 * one reports its changes through a callback, and both callbacks lead to changeBtn, which paints
 * the confirm button blue only while a picture is present and the price is non-empty. Confirming
 * checks the inputs and sends them to MgPrizeService.updatePrize. On success it notifies the
 * UNIT_MGT_PRIZE_LIST cache item and closes the screen.
 */
package cn.beldavel.ihoo.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.fragment.SelectGoodsFragment;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MgPrize;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.service.MgPrizeService;

/**
 * 顾客管理 添加 奖品界面
 */
public class UnitMgtPrizeEditActivity extends IHooActivity implements View.OnClickListener {

	/**
	 * Created once in initView and kept, because onClick later reads the chosen goods from it.
	 */
	private SelectGoodsFragment selectGoodsFragment;
	
	private MaxLengthTextWatcher maxLengthWatcher;
	private TextView etSettlePrice;

	/**
	 * Set only from the fragment callback, and read by changeBtn.
	 */
	private boolean hasPic = false;
	
	//修改用
	private MgPrize mgPrize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_prize_edit);
		if(getIntent().hasExtra("mgPrize")) {
			mgPrize = (MgPrize) getIntent().getSerializableExtra("mgPrize");
		}
		initView();
	}

	private void initView() {
		etSettlePrice = (TextView) findViewById(R.id.etSettlePrice);
		// The changeInterface field is already set at this point, because field initializers run
		// when the activity is constructed, before onCreate.
		maxLengthWatcher = new MaxLengthTextWatcher(8, new TextView(this), (byte) 2, null, changeInterface);
		etSettlePrice.addTextChangedListener(maxLengthWatcher);
		
		if(selectGoodsFragment == null) {
			selectGoodsFragment = new SelectGoodsFragment();
			selectGoodsFragment.setChangeInterface(changeInterfaceG);
			Bundle args = new Bundle();
			args.putBoolean("isShowText", true);
			args.putString("title", "添加奖品");
			args.putString("contentText", "请选择吸引顾客的奖品");
			args.putInt("type", 1);
			args.putBoolean("isShowAddGoods", true);
			// In edit mode the fragment gets the existing goods and the "unChange" flag, so the
			// prize keeps its goods.
			if(mgPrize != null) {
				args.putSerializable("goods", mgPrize.mqGoods);
				args.putBoolean("unChange", true);
			}
			selectGoodsFragment.setArguments(args);
		}
		setFragment(R.id.gfLayout, selectGoodsFragment);
		
		if(mgPrize != null){
			// This runs after the watcher is attached, so pre-filling the price also goes through
			// the watcher's callback.
			etSettlePrice.setText(StringUtils.initDouble(mgPrize.settlePrice));
		}
		
		initHeaderBar();
	}
	
	private void initHeaderBar(){
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "添加奖品", null, R.drawable.bg_btn_gray,null,false);
		headerBar.btnHeaderRight1.setText("确定");
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	
	private void setFragment(int res, Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(res, fragment);
		transaction.commit();
	}

	MaxLengthTextWatcher.ChangeInterface changeInterface = new  MaxLengthTextWatcher.ChangeInterface() {
		@Override
		public void change(int length) {
			changeBtn();
		}
	};
	
	/**
	 * The button colour only signals readiness. onClick does its own checks whatever the colour
	 * is.
	 */
	private void changeBtn(){
		if(hasPic && StringUtils.stringIsNotEmpty(etSettlePrice.getText().toString())){
			headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_blue);
		}else{
			headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
		}
	}
	
	SelectGoodsFragment.ChangeInterface changeInterfaceG = new SelectGoodsFragment.ChangeInterface(){
		@Override
		public void change(boolean hasPicture) {
			hasPic = hasPicture;
			changeBtn();
		}
	};
	
	@Override
	public void onClick(View v) {
		if(v == headerBar.btnHeaderRight1) {
			// The price is checked before the goods, so the toast about goods appears only once a
			// price has been entered.
			if(StringUtils.stringIsEmpty(etSettlePrice.getText().toString())) {
				ViewUtils.showToast(R.string.view_dialog_input_required);
				return;
			}
			
			MqGoods goods = selectGoodsFragment.getMqGoods();
			if(goods == null) {
				ViewUtils.showToast("请选择一个商品用为奖品");
				return;
			}
			
			// A null id means a new prize. The same null later chooses the "added" toast over the
			// "modified" one.
			Long prizeId = mgPrize!=null?mgPrize.getId():null;
			updatePrize(prizeId, goods.getId(), Double.valueOf(etSettlePrice.getText().toString()));
		}
	}
	
	//-------------------添加/编辑奖品-----------------------------
	private void updatePrize(final Long prizeId, Long goodsId, Double price) {
		// When showLoading reports false, no request is sent.
		if(!showLoading(R.string.system_loading))return;
		
		MgPrizeService.updatePrize(prizeId, BaseService.OBJ_TYPE_GOODS, goodsId, price, new QnServiceHandler<MgPrize>() {
			@Override
			public void onComplete(QnServiceResult<MgPrize> result) {
				hideLoading();
				// An empty errCode means success. Any other code goes to the base handler.
				if(result.errCode.equals("")) {
					//添加或修改成功
					ViewUtils.showToast(prizeId == null?"添加成功":"修改成功");
					//notify
					CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_PRIZE_LIST);
					// The cache item notified just above is the one the manage screen registers,
					// which lets that screen reload its list.
					finish();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
}
