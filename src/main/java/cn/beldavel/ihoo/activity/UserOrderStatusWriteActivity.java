/*
 * Screen for writing a rated note about one order: text, a one-to-five star rank, tags and photos,
 * then publishing it. onCreate needs an order in the intent and closes itself without one. It
 * builds the views and the tag and photo fragments, sets a default rank of four stars, and loads
 * the order's tags from the server. Publishing checks the text, photo and tags, uploads the
 * photos, then posts the status. On success it clears a cached list, shares to linked Sina or
 * Tencent accounts, may return the updated order as a result, and finishes; isSending blocks a
 * second post while one is pending.
 */
package cn.beldavel.ihoo.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.thread.QnSimpleTaskHandler;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoTagService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihold.service.PartnerService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.fragment.SelectPhotoFragment;
import cn.beldavel.ihoo.fragment.TagFragment;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.service.MqOrderService;

import java.util.ArrayList;
import java.util.List;

public class UserOrderStatusWriteActivity extends IHooActivity implements View.OnClickListener {

	/**
	 * Star view ids in display order, so index i is star i+1; selectRank lights the first rank/20
	 * entries.
	 */
	private static final int stars[] = { R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5 };

	private EditText etInput;
	private TextView tvCount;
	private MaxLengthTextWatcher maxLengthWatcher;

	private RelativeLayout rlOrderInfo;
	private MqOrder mqOrder;

	/**
	 * Rank sent with the status, one of 20, 40, 60, 80 or 100, always set through initStars.
	 */
	private Integer rank;
	private TagFragment tagFragment;
	private Long areaId;
	/**
	 * Read from tagFragment when publishing; null there stops publishing without a toast.
	 */
	private String tags;

	private SelectPhotoFragment selectPhotoFragment;
	private String content;

	/**
	 * Sharing flags, first set from the user's linked passports in initShare and later from the
	 * REQUEST_CODE_SYN result.
	 */
	private Boolean isSendSina = false;
	private Boolean isSendTencent = false;

	/**
	 * Set before the status request starts and cleared when it completes, so repeated taps send
	 * one request.
	 */
	private boolean isSending = false;
	/**
	 * When true, a successful send returns the updated order to the caller through setResult.
	 */
	private boolean isForRseult = false;

	/**
	 * Called by the text watcher with the current length: any text turns the publish button blue,
	 * and it goes gray only when the text is empty and no photo is selected either.
	 */
	MaxLengthTextWatcher.ChangeInterface changeInterface = new MaxLengthTextWatcher.ChangeInterface() {
		@Override
		public void change(int length) {
			if (length > 0) {
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_blue);
			} else if (length == 0 && StringUtils.stringIsEmpty(selectPhotoFragment.getSelectPicsPath())) {
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
			}
		}
	};

	/**
	 * Photo counterpart of the text callback: flag true means photos are selected, and gray needs
	 * both no photos and an empty input.
	 */
	SelectPhotoFragment.ChangeInterface pChangeInterface = new SelectPhotoFragment.ChangeInterface() {
		@Override
		public void change(boolean flag) {
			if (flag) {
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_blue);
			} else if (!flag && etInput.getText().toString().length() == 0) {
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
			}
		}
	};

	private RelativeLayout rlPublish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_order_status_write);

		// The order is required; without it the activity finishes and returns before any view code
		// reads it.
		if (getIntent().hasExtra("order")) {
			mqOrder = (MqOrder) getIntent().getSerializableExtra("order");
		}
		if (mqOrder == null) {
			finish();
			return;
		}

		isForRseult = getIntent().getBooleanExtra("isForRseult", false);

		if (getIntent().hasExtra("content")) {
			content = getIntent().getStringExtra("content");
		}

		// Area id from local settings, passed along with the status.
		areaId = SettingService.getLongSetting(IHooSettingItem.INDEX_AREA_ID);

		// Order matters: initView creates tagFragment, which the tag request's callback fills in.
		this.initView();
		this.initData();
		this.getOrderRelatedTags();
	}

	private ImageView ivStar1;
	private ImageView ivStar2;
	private ImageView ivStar3;
	private ImageView ivStar4;
	private ImageView ivStar5;

	private void initView() {
		etInput = (EditText) findViewById(R.id.etInput);
		tvCount = (TextView) findViewById(R.id.tvCount);

		rlOrderInfo = (RelativeLayout) findViewById(R.id.rlOrderInfo);

		ivStar1 = (ImageView) findViewById(R.id.ivStar1);
		ivStar2 = (ImageView) findViewById(R.id.ivStar2);
		ivStar3 = (ImageView) findViewById(R.id.ivStar3);
		ivStar4 = (ImageView) findViewById(R.id.ivStar4);
		ivStar5 = (ImageView) findViewById(R.id.ivStar5);

		rlPublish = (RelativeLayout) findViewById(R.id.rlPublish);
		// Watcher configured with a limit of 500 and tvCount for the count display; it reports
		// length changes to changeInterface.
		maxLengthWatcher = new MaxLengthTextWatcher(500, tvCount, (byte) 3, null, changeInterface);
		etInput.addTextChangedListener(maxLengthWatcher);

		this.initHeaderBar();

		rlOrderInfo.setOnClickListener(this);
		rlPublish.setOnClickListener(this);

		// Each fragment is created once and then placed in its container.
		if (tagFragment == null) {
			tagFragment = new TagFragment();
		}
		this.setFragment(R.id.fLayout, tagFragment);

		if (selectPhotoFragment == null) {
			selectPhotoFragment = new SelectPhotoFragment();
			selectPhotoFragment.setChangeInterface(pChangeInterface);
		}
		this.setFragment(R.id.selectPhotoLayout, selectPhotoFragment);

	}

	/**
	 * Replaces whatever is in the container; commit is asynchronous, so the fragment is attached
	 * on a later pass of the main thread.
	 */
	private void setFragment(int fragmentId, Fragment fragment) {
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(fragmentId, fragment);
		fragmentTransaction.commit();
	}

	private void initHeaderBar() {

		// The publish button starts gray because no text or photo has been entered yet.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "发布体验笔记", null, R.drawable.bg_btn_gray, null, false);
		headerBar.btnHeaderRight1.setText("发布");

		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	private void initData() {
		if (mqOrder.mqUnit != null && StringUtils.stringIsNotEmpty(mqOrder.mqUnit.name)) {
			((TextView) findViewById(R.id.tvUnitName)).setText(mqOrder.mqUnit.name + "订单");
		}
		if (mqOrder.mqGoodsList != null && mqOrder.mqGoodsList.size() > 0) {
			MqGoods mqGoods = mqOrder.mqGoodsList.get(0);
			if (mqGoods != null && StringUtils.stringIsNotEmpty(mqGoods.name)) {
				((TextView) findViewById(R.id.tvGoodsName)).setText(mqGoods.name);
			}
		}
		// Default rank is four stars (80); clickable true registers this activity as the click
		// listener on all five stars.
		this.initStars(ivStar4, true);
		this.initShare();
	}

	private void initShare() {

		// 根据已绑定的账号决定是否同步分享
		List<MoUserPassport> moUserPassportList = MoUserService.getCurrentUser().moUserPassportList;
		if (moUserPassportList != null && moUserPassportList.size() > 0) {
			for (MoUserPassport moUserPassport : moUserPassportList) {
				// siteId is compared with Long literals because Long.equals is false for an
				// Integer value; 2 marks Sina and 3 marks Tencent, as the tags note.
				if (moUserPassport.siteId.equals(2L)) {// 新浪
					isSendSina = true;
				} else if (moUserPassport.siteId.equals(3L)) {// 腾讯
					isSendTencent = true;
				}
			}
		}
		this.initIvSyn();
	}

	/**
	 * Maps the tapped star to a rank; any view other than stars 2 to 5 gives 20. For example,
	 * ivStar3 gives 60, and selectRank then lights three stars.
	 */
	public void initStars(View view, boolean clickable) {

		if (view == ivStar5) {
			rank = 100;
		} else if (view == ivStar4) {
			rank = 80;
		} else if (view == ivStar3) {
			rank = 60;
		} else if (view == ivStar2) {
			rank = 40;
		} else {
			rank = 20;
		}

		this.initStarsView(clickable);
		this.selectRank(rank);

	}

	private void initStarsView(boolean clickable) {
		// Every star is reset to unlit first, so lowering the rank also clears the higher stars.
		for (int i = 0; i < stars.length; i++) {
			((ImageView) this.findViewById(stars[i])).setImageResource(R.drawable.ic_star_l);
			if (clickable) {
				// onClick passes false because listeners were already set on the first call.
				this.findViewById(stars[i]).setOnClickListener(this);
			}

		}
	}

	private void selectRank(int rank) {
		// For rank 80 the loop runs 80/20 = 4 times and lights indices 0 to 3.
		for (int i = 0; i < rank / 20; i++) {
			((ImageView) this.findViewById(stars[i])).setImageResource(R.drawable.ic_star_light_l);
		}
	}

	private void getOrderRelatedTags() {
		showLoading(R.string.system_loading);
		MqOrderService.getOrderRelatedTags(mqOrder.getId(), new QnServiceHandler<MoTag>() {
			@Override
			public void onComplete(QnServiceResult<MoTag> result) {
				hideLoading();
				// An empty errCode means success; other codes go to the default handler.
				if (result.errCode.equals("")) {
					List<MoTag> moTagList = new ArrayList<MoTag>();

					// 组装数据
					String stringTag = result.string;
					// Tags passed in the intent are put before the server's tags, joined with a
					// comma, before parsing.
					if (getIntent().hasExtra("tags")) {
						stringTag = getIntent().getStringExtra("tags") + "," + result.string;
					}
					MoTagService.initTag(moTagList, stringTag, true);
					tagFragment.initTag(moTagList);

					// Prefilled content is set only after the tags load, and only on success.
					if (StringUtils.stringIsNotEmpty(content)) {
						etInput.setText(content);
					}

				} else {
					super.onComplete(result);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Tapping a star changes only the rank; listeners are not added again.
		if (v == ivStar1 || v == ivStar2 || v == ivStar3 || v == ivStar4 || v == ivStar5) {
			this.initStars(v, false);

		} else if (v == headerBar.btnHeaderRight1) {
			Log.i("length:" + StringUtils.calTextLengthByChinese(etInput.getText().toString()));
			if (StringUtils.stringIsEmpty(etInput.getText().toString())) {
				ViewUtils.showToast(R.string.view_dialog_input_required);
				return;
			}

			// Length is measured by calTextLengthByChinese, and under 10 is rejected.
			if (StringUtils.calTextLengthByChinese(etInput.getText().toString()) < 10) {
				ViewUtils.showToast("必须输入10个字");
				return;
			}

			String picPath = selectPhotoFragment.getSelectPicsPath();
			if (StringUtils.stringIsEmpty(picPath)) {
				ViewUtils.showToast("请选择图片");
				return;
			}

			tags = tagFragment.getTags();

			// Null tags stop publishing silently; an empty string asks the user to pick a tag.
			if (tags == null) {
				return;

			} else if (StringUtils.stringIsEmpty(tags)) {
				ViewUtils.showToast("请选择标签");
				return;
			}

			if (StringUtils.stringIsEmpty(picPath)) {
				sendStatus(null, null);
			} else {
				
				// split takes a regex, so the pipe is wrapped in a character class to match it
				// literally.
				String [] localPics = picPath.split("[|]");

				// Uploads the photos starting at index 0 into an empty list; onSuccess receives
				// the uploaded URLs, joined with '|' for the request, plus the local paths for
				// sharing.
				ImageManager.updateTempImagesToOSS(localPics,0, new ArrayList<String>(), this, new ImageManager.uploadTempImageInterface() {

					@Override
					public void onSuccess(List<String> picUrls, String[] localPicUrls) {
						String pic = StringUtils.join(picUrls, "|");
						sendStatus(pic, localPicUrls);
					}
				});

			}

		} else if (v == rlOrderInfo) {
			// Opens the order detail dialog for this order.
			DialogUtils.showUserOrderDetail(this, mqOrder.getId(), null, false, null, null);
		}
	}

	// picUrls ： 上传到服务器上图片的路径，用‘|’拼接
	// localPicUrls：手机上图片的本地路径
	private void sendStatus(String picUrls, final String[] localPicUrls) {
		// Local copy of the input, which hides the content field inside this method and its
		// callback.
		final String content = etInput.getText().toString();
		if (content.trim().equals("") && StringUtils.stringIsEmpty(picUrls)) {
			ViewUtils.showToast(R.string.view_dialog_input_required);
		} else if (!isSending) {
			isSending = true;
			showLoading(R.string.system_waiting);
			Log.i("tags:" + tags);

			MoStatusService.sendStatus(content, picUrls, null, null, null, null, null, null, false, mqOrder.getId(), rank, null, tags, areaId,
					new QnServiceHandler<MoStatus>() {
						@Override
						public void onComplete(QnServiceResult<MoStatus> qnResult) {
							hideLoading();
							if (qnResult.errCode.equals("")) {

								// Marks the cached order status list as changed so it is not
								// served stale.
								CacheService.notifyCacheItemChanged(CacheItem.USER_MY_ORDER_STATUS_LIST);

								isSending = false;

								// Shared text falls back to a caption using the clerk's unit name,
								// or a generic one when no clerk is present.
								String text = content;

								if (text == null || text.equals("")) {
									if (MoUserService.getCurrentClerk() != null) {
										text = MoUserService.getCurrentClerk().unitName + "的图片风采，更多点击查看！";
									} else {
										text = "我的图片风采，更多点击查看！";
									}

								}

								if (isSendSina) {
									MoUserPassport pass = CommonUIUtils.findPassPort(2L);
									if (pass != null) {
										String picPath = "";
										// Only the first local photo is shared, and an empty path
										// when there are none.
										if (localPicUrls != null && localPicUrls.length > 0) {
											picPath = StringUtils.stringIsNotEmpty(localPicUrls[0]) ? localPicUrls[0] : "";
										}
										sendWeiboStatus(pass, text, picPath, null);
									}
								}
								if (isSendTencent) {
									MoUserPassport pass = CommonUIUtils.findPassPort(3L);
									if (pass != null) {
										String picPath = "";
										if (localPicUrls != null && localPicUrls.length > 0) {
											picPath = StringUtils.stringIsNotEmpty(localPicUrls[0]) ? localPicUrls[0] : "";
										}
										sendWeiboStatus(pass, text, picPath, null);
									}
								}

								// The returned order carries the new status and is marked as
								// rated.
								if (isForRseult) {
									mqOrder.moStatus = qnResult.entity;
									mqOrder.rankStatus = MqOrderService.RANK_STATUS_DONE;
									Intent data = new Intent();
									data.putExtra("order", mqOrder);
									setResult(RESULT_OK, data);
								}

								// Posting defers the toast and finish until after this callback
								// returns on the main thread.
								headerBar.rlBackGap.post(new Runnable() {
									@Override
									public void run() {
										ViewUtils.showToast(R.string.system_send_succeed);
										finish();
									}
								});// 稍后执行Runnable中的run方法。
							} else {
								// Reset on failure so the user can try again.
								isSending = false;
								super.onComplete(qnResult);
							}
						}
					});
		}
	}

	/**
	 * Shows a success toast for the site that matches the passport's siteId.
	 */
	private void sendWeiboStatus(final MoUserPassport pass, String text, String picPath, Bitmap image) {
		PartnerService.sendWeiboStatus(pass, text, picPath, null, new QnSimpleTaskHandler() {
			@Override
			public void onSuccess(Object result) {
				if (pass.siteId.equals(2L)) {// 新浪
					ViewUtils.showToast("已成功分享到新浪微博！");
				} else if (pass.siteId.equals(3L)) {// 腾讯
					ViewUtils.showToast("已成功分享到腾讯微博！");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The sync screen's result replaces both sharing flags; data is read only when resultCode
		// is RESULT_OK.
		if (requestCode == REQUEST_CODE_SYN) {
			if (resultCode == RESULT_OK) {
				isSendSina = data.getBooleanExtra("isSendSina", false);
				isSendTencent = data.getBooleanExtra("isSendTencent", false);
				this.initIvSyn();

			}

		}

	}

	private void initIvSyn() {
	}
}
