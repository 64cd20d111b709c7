/*
 * Shows one promotion's title, content, time and optional picture, loaded by the id given in the
 * intent once onCreate has checked that id is non-zero. The fetched promo fills the views in
 * setView and also replaces unitId, which the more-menu and the chat action use. The header's back
 * button can reopen a promo list described by extras before finishing. The more-menu, also opened
 * by tapping the content, offers share, enter-shop, copy and report items.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.dialogItem.DialogItemCopy;
import cn.beldavel.ihoo.dialogItem.DialogItemEnterUnit;
import cn.beldavel.ihoo.dialogItem.DialogItemReportIllegal;
import cn.beldavel.ihoo.dialogItem.DialogItemShare;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqPromo;
import cn.beldavel.ihquan.service.MqPromoService;

/**
 * 活动详情
 */
public class UnitPromoDetailActivity extends IHooActivity implements	View.OnClickListener {
	private RelativeLayout rlBack;

	private ImageView ivPic;
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvTime;

	private long promoId;
	private MqPromo promo;
	private String title;
	private String unitName;
	/**
	 * Boxed, so it stays null until the intent or the fetched promo supplies it.
	 */
	private Long unitId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.unit_promo_detail);

		Intent intent = getIntent();
		if (intent != null) {
			promoId = getIntent().getLongExtra("promoId", 0);
			if (intent.hasExtra("unitId")) {
				unitId = getIntent().getLongExtra("unitId", 0);
			}
			title = getIntent().getStringExtra("title");
			unitName = getIntent().getStringExtra("unitName");
		}
		// With no promo id there is nothing to load, so the screen closes before any views are set
		// up.
		if (promoId == 0) {
			this.finish();
			return;
		}
		initView();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvTime = (TextView) findViewById(R.id.tvTime);
		ivPic = (ImageView) findViewById(R.id.ivPic);

		initHeaderBar();
		ivPic.setOnClickListener(this);
		tvContent.setOnClickListener(this);
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, unitName, null, null, true);
		headerBar.rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When flagged, opens the promo list for the unit, name and filter given in the
				// extras before closing; otherwise it only closes.
				if (getIntent().getBooleanExtra("returnToPromoList", false)) {
					DialogUtils.showPromoList(UnitPromoDetailActivity.this,
							getIntent().getLongExtra("promoListUnitId", 0),
							getIntent().getStringExtra("promoListUnitName"),
							getIntent().getBooleanExtra("includeAll", false),
							title);
				}
				finish();
			}
		});
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});
	}

	private void getData() {
		showLoading(R.string.system_waiting);
		MqPromoService.getPromoDetail(promoId, new QnServiceHandler<MqPromo>() {
			@Override
			public void onComplete(QnServiceResult<MqPromo> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					promo = result.entity;
					// The promo's own unit id overrides any value passed in the intent.
					unitId = promo.unitId;
					UnitPromoDetailActivity.this.setView();
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	private void setView() {
		tvTitle.setText(promo.title);
		tvContent.setText(promo.content);
		CommonUIUtils.refreshPromoTime(promo, tvTime);
		// The picture is optional; without one the image view takes no space.
		if (StringUtils.stringIsNotEmpty(promo.picInfo)) {
			ivPic.setVisibility(View.VISIBLE);
			ImageManager.loadImageM(promo.picInfo, ivPic, getWindowManager(), null, null);
		} else {
			ivPic.setVisibility(View.GONE);
		}
	}

	private void showDialog() {
		// Does nothing until the promo has loaded, since every item is built from it.
		if (promo == null) {
			return;
		}
		// Falls back to a default share image when the promo has no medium picture URL.
		String pickUrl = ImageManager.getMediumPicUrl(promo.picInfo);
		if (StringUtils.stringIsEmpty(pickUrl)) {
			pickUrl = "https://cdn.example/web/img/pic_status_share_default.png";
		}
		DialogItemShare share = new DialogItemShare(this, promo.unitName + "的活动", "发现"
				+ promo.unitName + "的" + promo.title + "不错，一起去吧。", IHooManager
				.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP, "promo_share", "pm", promo.getId()), null, pickUrl, null);
		// Items appear in this order: share, enter shop, copy of title and content joined by CRLF,
		// and report tagged with the promo id.
		DialogUtils.showMoreDialog(this, new IDialogItem[] {
				share, new DialogItemEnterUnit(this, unitId, promo.unitName),
				new DialogItemCopy(this, new StringBuffer().append(promo.title).append("\r\n")
						.append(promo.content).toString()), new DialogItemReportIllegal(this, "PromoId: " + promo.getId()) }, true);
	}

	@Override
	public void onClick(View v) {
		// Registered on ivPic and tvContent in initView; the picture opens the viewer only once
		// the promo has loaded.
		if (v == headerBar.btnHeaderRight1) {
			showLoading(R.string.system_waiting);
			DialogUtils.chatClerk(this, unitId);
		} else if (v == ivPic && promo != null) {
			showImgViewerDialog(this, promo.picInfo);
		} else if (v == tvContent) {
			showDialog();
		}
	}

}
