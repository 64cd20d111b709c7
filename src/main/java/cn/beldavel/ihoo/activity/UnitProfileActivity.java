/*
 * Shows a shop's profile as a vertical list of rows. onCreate reads optional styling and titles
 * from the intent and sets up the header. It then fetches the unit by id, and only that response
 * builds one row per menuItem entry. Each row is filled from the fetched unit, which the row-click
 * handler and the header's more-menu read afterwards, so both depend on the fetch having
 * succeeded. The more-menu opens a nearby-units screen, a join request, an invitation sent as a
 * chat to the unit's admin, or a stats dialog whose topic count comes from the custom UI's forum
 * items.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.HomeItemType;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqUnitService;

import java.util.HashMap;
import java.util.Map;

public class UnitProfileActivity extends IHooActivity {
	// 基本信息
	private static final byte ITEM_TYPE_LOGO = 11; // logo
	private static final byte ITEM_TYPE_UNIT_NAME = 12;// 店铺名称
	private static final byte ITEM_TYPE_QR_CODE = 13; // 二维码
	private static final byte ITEM_TYPE_AREA = 14; // 地区
	private static final byte ITEM_TYPE_MALL = 15; // 位置（商圈）
	private static final byte ITEM_TYPE_FLOOR = 16; // 楼层
	private static final byte ITEM_TYPE_ADDRESS = 17; // 地址
	private static final byte ITEM_TYPE_TEL = 18; // 电话
	private static final byte ITEM_TYPE_TRAFFICINFO = 19; // 交通信息
	private static final byte ITEM_TYPE_PARKINFO = 20; // 停车信息
	private static final byte ITEM_TYPE_HOURS = 21; // 营业时间
	private static final byte ITEM_TYPE_INTRO = 22; // 简介
	private static final byte ITEM_TYPE_SLAVE_UNIT = 23; // 子账号
	private static final byte ITEM_TYPE_MAIN_UNIT = 24; // 主账号
 
	/**
	 * Maps each row type to its title string resource, read as element 0 in initMenuView; every
	 * type passed there needs an entry, because the lookup result is dereferenced directly.
	 */
	private static final Map<Byte, Integer[]> items = new HashMap<Byte, Integer[]>();
	static {
		items.put(ITEM_TYPE_LOGO, new Integer[] { R.string.unit_profile_logo });
		items.put(ITEM_TYPE_UNIT_NAME, new Integer[] { R.string.unit_profile_name });
		items.put(ITEM_TYPE_QR_CODE, new Integer[] { R.string.unit_profile_qrcode });
		items.put(ITEM_TYPE_AREA, new Integer[] { R.string.unit_profile_area });
		items.put(ITEM_TYPE_MALL, new Integer[] { R.string.unit_profile_mall });
		items.put(ITEM_TYPE_ADDRESS, new Integer[] { R.string.unit_profile_address });
		items.put(ITEM_TYPE_TEL, new Integer[] { R.string.unit_profile_phone });
		items.put(ITEM_TYPE_INTRO, new Integer[] { R.string.unit_profile_intro });
		items.put(ITEM_TYPE_SLAVE_UNIT, new Integer[] { R.string.unit_profile_slave_unit });
		items.put(ITEM_TYPE_MAIN_UNIT, new Integer[] { R.string.unit_profile_main_unit });
	}
	/**
	 * Display order of the rows: addMenuView creates one row per element in this order, including
	 * rows that initMenuView then hides.
	 */
	private static final Byte[] menuItem = { ITEM_TYPE_LOGO, ITEM_TYPE_UNIT_NAME,
			ITEM_TYPE_AREA, ITEM_TYPE_MALL, ITEM_TYPE_ADDRESS, 
			ITEM_TYPE_TEL, ITEM_TYPE_INTRO, ITEM_TYPE_SLAVE_UNIT,
			ITEM_TYPE_MAIN_UNIT };

	private LinearLayout llContent;
	/**
	 * Optional intent extra, used only to count topics in the stats dialog.
	 */
	private MqCustomUi mqCustomUi;
	private String mainTitle;
	private String subTitle;
	/**
	 * Null until getUnitProfile's request succeeds; rows, click handlers and the more-menu all
	 * read it.
	 */
	private MqUnit unit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_profile);

		// Each extra is read only when present, so absent ones leave their field null.
		if (this.getIntent().hasExtra("mqCustomUi")) {
			mqCustomUi = (MqCustomUi) this.getIntent().getSerializableExtra("mqCustomUi");
		}
		if (this.getIntent().hasExtra("mainTitle")) {
			mainTitle = this.getIntent().getStringExtra("mainTitle");
		}
		if (this.getIntent().hasExtra("subTitle")) {
			 subTitle = this.getIntent().getStringExtra("subTitle"); 
		}
		initView();

		// A missing id defaults to 0, which getUnitProfile treats as invalid and closes the
		// screen.
		long id = this.getIntent().getLongExtra("id", 0);
		getUnitProfile(id);
	}

	private void initView() {
		llContent = (LinearLayout) this.findViewById(R.id.llContent);

		initHeaderBar();
	}

	private void initHeaderBar() {
		// An empty or missing title falls back to a fixed caption.
		if (StringUtils.stringIsEmpty(mainTitle)) {
			mainTitle = "关于我们";
		}
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mainTitle, subTitle, null, null, true);

		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMoreDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
 
	}

	/**
	 * Inflates a common_profile_item row against llContent, fills it and appends it; it runs once
	 * per successful fetch, and calling it again would append a second set of rows.
	 */
	private void addMenuView(Byte[] menuItem) {
		for (int i = 0; i < menuItem.length; i++) {
			View view = ViewUtils.buildView(R.layout.common_profile_item, llContent);
			initMenuView(view, menuItem[i]);
			llContent.addView(view);
		}
	}

	/**
	 * Shared by all rows; the row's type comes back from the tag set in initMenuView. Only logo,
	 * QR code and phone rows react. The logo viewer opens only when a logo URL exists and reuses
	 * the drawable already loaded into the row.
	 */
	View.OnClickListener listener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Byte type = (Byte) v.getTag();
			if (type.equals(ITEM_TYPE_LOGO)) {
				if (StringUtils.stringIsNotEmpty(unit.logo)) {
					RoundImageView iv = (RoundImageView) v.findViewById(R.id.ivPic);
					showImgViewerDialog(UnitProfileActivity.this, iv.getDrawable());
				}
			} else if (type.equals(ITEM_TYPE_QR_CODE)) {
				DialogUtils.showUnitBusinessCard(UnitProfileActivity.this, unit.getId());
			} else if (type.equals(ITEM_TYPE_TEL)) {
				DialogUtils.call(UnitProfileActivity.this, unit.tel);
			} 
		}
	};
	
	/**
	 * Sets the title from items, hides the arrow by default and tags the row, then per type fills
	 * the value or hides the whole row; rows with no value are set GONE rather than removed, so
	 * they stay in llContent.
	 */
	private void initMenuView(View view, byte type) {
		view.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(items.get(type)[0]);

		TextView tvText = (TextView) view.findViewById(R.id.tvText);

		View ivArrow = view.findViewById(R.id.ivArrow);
		ivArrow.setVisibility(View.GONE);

		view.setTag(type);
		view.setOnClickListener(listener);
		if (type == ITEM_TYPE_LOGO) {
			// The logo row is taller, 76.66 dp converted to pixels, and centres its title
			// vertically beside the image.
			view.getLayoutParams().height = ViewUtils.dip2px(76.66f);
			RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.tvTitle).getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			if (StringUtils.stringIsNotEmpty(unit.logo)) {
				RoundImageView iv = (RoundImageView) view.findViewById(R.id.ivPic);
				iv.setVisibility(View.VISIBLE);
				tvText.setVisibility(View.GONE);
				// With a logo, the round image replaces the text value.
				ImageManager.loadImageS(unit.logo, iv, getWindowManager(), null, null);
			} else {
				// Without a logo, a hint in the hint style is shown and centred vertically like
				// the title.
				String text = getString(R.string.unit_profile_face_hint);
				Integer textStyle = R.style.profile_item_value_hint;
				initTextView(tvText, text, null, textStyle, null, null);
				layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.tvText).getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			ivArrow.setVisibility(View.VISIBLE);
		} else if (type == ITEM_TYPE_UNIT_NAME) {
			initTextView(tvText, unit.name, getResources().getDimension(R.dimen.profile_text_size),
					null, null, null);
		} else if (type == ITEM_TYPE_QR_CODE) {
			// The QR code row uses its own fixed title and value colours instead of the layout's.
			tvTitle.setTextColor(Color.parseColor("#ff6600"));
			tvText.setTextColor(Color.parseColor("#00b0a3"));
			initTextView(tvText, "扫一扫进入魅店", getResources().getDimension(R.dimen.profile_text_size),
					null, null, null);
			ivArrow.setVisibility(View.VISIBLE);
		} else if (type == ITEM_TYPE_AREA) {
			view.setVisibility(View.GONE);
		} else if (type == ITEM_TYPE_MALL) {
			view.setVisibility(View.GONE);
		} else if (type == ITEM_TYPE_FLOOR) {
		} else if (type == ITEM_TYPE_ADDRESS) {
			if (StringUtils.stringIsNotEmpty(unit.address)) {
				String text = unit.address;
				initTextView(tvText, text, getResources().getDimension(R.dimen.profile_text_size),
						null, null, null);
			} else {
				view.setVisibility(View.GONE);
			}
		} else if (type == ITEM_TYPE_TEL) {
			String text = "";
			if (StringUtils.stringIsNotEmpty(unit.tel)) {
				text = unit.tel;
				initTextView(tvText, text, getResources().getDimension(R.dimen.profile_text_size),
						null, null, null);
			} else {
				view.setVisibility(View.GONE);
			}
			ivArrow.setVisibility(View.VISIBLE);
		} else if (type == ITEM_TYPE_TRAFFICINFO) {
		} else if (type == ITEM_TYPE_PARKINFO) {
		} else if (type == ITEM_TYPE_HOURS) {
		} else if (type == ITEM_TYPE_INTRO) {
			if (StringUtils.stringIsNotEmpty(unit.intro)) {
				String text = unit.intro;
				initTextView(tvText, text, getResources().getDimension(R.dimen.profile_text_size),
						null, null, null);
				View view_line = view.findViewById(R.id.tvLine);
			} else {
				view.setVisibility(View.GONE);
			}
		} else if (type == ITEM_TYPE_SLAVE_UNIT) {
			view.setVisibility(View.GONE);
		} else if (type == ITEM_TYPE_MAIN_UNIT) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies only the non-null settings, so callers pass null to keep the layout defaults; empty
	 * text leaves the current text in place, and padding changes only when both top and bottom are
	 * given, with left and right set to 0.
	 */
	private void initTextView(TextView tvText, String text, Float textSize, Integer textStyle,
			Integer paddingTop, Integer paddingBottom) {
		if (StringUtils.stringIsNotEmpty(text)) {
			tvText.setText(text);
		}
		if (null != textSize) {
			// getDimension already returns pixels, so the size is applied in px to avoid scaling
			// it a second time.
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		if (null != textStyle) {
			tvText.setTextAppearance(this, textStyle);
		}
		if (null != paddingTop && null != paddingBottom) {
			tvText.setPadding(0, paddingTop, 0, paddingBottom);
		}
	}

	/**
	 * An id of 0 finishes the activity without a request. Otherwise a loading indicator covers the
	 * call; on success the result becomes unit and the rows are built, and any other code goes to
	 * the handler's default onComplete.
	 */
	private void getUnitProfile(Long unitId) {
		if (unitId == 0) {
			finish();
		} else {
			showLoading(R.string.system_loading);
			MqUnitService.getUnitProfile(unitId, new QnServiceHandler<MqUnit>() {
				@Override
				public void onComplete(QnServiceResult<MqUnit> result) {
					hideLoading();
					if (result.errCode.equals("")) {
						unit = result.entity;
						addMenuView(menuItem);
					} else {
						super.onComplete(result);
					}
				}
			});
		}
	}

	/**
	 * Fetches the clerk profile of the unit's admin user and, on success, opens the share dialog
	 * for that clerk's user; unit must already be loaded.
	 */
	private void getClerkInfo() {
		showLoading(R.string.system_loading);
		MqClerkService.getClerkProfile(null, unit.adminUserId, false, new QnServiceHandler<MqClerk>() {
			@Override
			public void onComplete(QnServiceResult<MqClerk> qnResult) {
				hideLoading();
				if (qnResult.errCode.equals("")) {
					DialogUtils.showShareUser(UnitProfileActivity.this, null, null, qnResult.entity.moUser,
							false);
				} else {
					super.onComplete(qnResult);
				}
			}
		});
	}

	/**
	 * There are three outcomes. A user with no current clerk is offered shop creation in
	 * UserCreateUnitActivity. A clerk of level 2 or higher is refused. Anyone else has the unit's
	 * admin clerk fetched and sent an invitation chat, unless that admin is the current user.
	 */
	private void chatToUnitHost() {
		if (MoUserService.getCurrentClerk() == null) { // 还没开店
			ViewUtils.alert("邀请该站加盟", "一步免费开通魅店后就能邀请该站加盟。",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(UnitProfileActivity.this, UserCreateUnitActivity.class);
							startActivity(intent);
						}
					});
		} else {
			// Only clerks whose level is below 2 may invite.
			if (MoUserService.getCurrentClerk().level >= 2) { // 只有管理员可邀请
				ViewUtils.alert("权限不足", "你的权限不足，只有经理可邀请加盟魅店");
				return;
			}
			MqClerkService.getUnitAdminClerk(unit.getId(), new QnServiceHandler<MqClerk>() {
				@Override
				public void onComplete(QnServiceResult<MqClerk> result) {
					if (result.errCode.equals("")) {
						// A successful reply with no admin clerk does nothing.
						if (result.entity != null) {
							MqClerk entity = result.entity;
							if (entity.userId.equals(MoUserService.getCurrentUserId())) {
								ViewUtils.showToast("亲，这是自己的魅店哦！");
								return;
							}
							// The invitation names the current clerk's own unit.
							String msg = "您好，我们是" + MoUserService.getCurrentClerk().unitName + "，欢迎加盟到我们魅店。";
							sendChat(msg, entity.userId);
						}
					} else {
						super.onComplete(result);
					}
				}
			});
		}
	}

	/**
	 * Sends msg as text with an empty title and a link holding the unit id from the current user's
	 * clerk record, then opens the chat with the target on success. A null msg sends nothing and
	 * shows no loading.
	 */
	public void sendChat(String msg, final Long targetUserId) {
		StringBuffer plainTitle = new StringBuffer();
		if (msg != null) {
			showLoading(R.string.system_waiting);
			MoChatService.sendText(targetUserId, null, plainTitle.toString(), null, msg,
					"iquan://requestJoinUnit?unitId=" + MoUserService.getCurrentUser().mqClerk.unitId.toString(), null,
					new QnServiceHandler<MoChat>() {
						@Override
						public void onComplete(QnServiceResult<MoChat> result) {
							hideLoading();
							if (result.errCode.equals("")) {
								DialogUtils.chatTo(UnitProfileActivity.this, targetUserId);
							} else {
								super.onComplete(result);
							}
						}
					});
		}
	}

	/**
	 * Choices are matched by their displayed string, not by index. The nearby option is handled
	 * before the unit null check; every other option needs the profile loaded.
	 */
	private void showMoreDialog() {
		final String[] choices = new String[] { getString(R.string.unit_home_unit_nearby), getString(R.string.dialog_apply_join_other), getString(R.string.dialog_invite_other_join_me), getString(R.string.unit_home_unit_data) };
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("选择").setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (choices[which].equals(getResources().getString(R.string.unit_home_unit_nearby))) {
					Intent intent = new Intent(UnitProfileActivity.this, UnitGeoActivity.class);
					intent.putExtra("mqUnit", unit);
					startActivity(intent);
				} else if (unit == null) {
					return;
				} else if (choices[which].equals(getResources().getString(R.string.dialog_apply_join_other))) {
					DialogUtils.requestJoinUnit(UnitProfileActivity.this, unit.getId());
				} else if (choices[which].equals(getResources().getString(R.string.dialog_invite_other_join_me))) {
					chatToUnitHost();
				} else if (choices[which].equals(getResources().getString(R.string.unit_home_unit_data))) {
					// The topic count sums extIntData over forum-type home items; for example, two
					// forum items with 3 and 5 give 8, and without a custom UI it stays 0.
					int page = 0;
					if (mqCustomUi != null) {
						if (mqCustomUi.mqHomeItemList != null) {
							for (MqHomeItem item:mqCustomUi.mqHomeItemList) {
								if (item.itemType == HomeItemType.FORUM_ITEM.getItemType()
										&& item.extIntData != null) {
									page += item.extIntData;
								}
							}
						}
					}
					
					// Built on BaseActivity.currentActivity rather than this activity; it is not
					// cancellable, so only its button closes it.
					AlertDialog.Builder ab = new AlertDialog.Builder(
							BaseActivity.currentActivity);
					ab.setTitle(unit.name);
					StringBuffer message = new StringBuffer();
					// CRLF-separated lines: creation date as yyyy-MM-dd, then visitors, followers,
					// status posts and topics.
					message.append(DateTimeUtils.formatDateByPattern(unit
							.createTime, "yyyy-MM-dd") + "至今运营数据");
					message.append("\r\n");
					message.append("访客 " + unit.viewAll);
					message.append("\r\n");
					message.append("关注 " + unit.favorite);
					message.append("\r\n");
					message.append("风采 " + unit.statusCount);
					message.append("\r\n");
					message.append("话题 " + page);
					ab.setMessage(message.toString());
					ab.setCancelable(false);
					ab.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					ab.create().show();
				}
			}
		}).create();
		alertDialog.show();
		// Tapping outside the choice list dismisses it.
		alertDialog.setCanceledOnTouchOutside(true);
	}


}
