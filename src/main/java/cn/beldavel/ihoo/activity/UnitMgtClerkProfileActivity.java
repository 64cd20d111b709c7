/*
 * Shows one employee's profile record, loaded by the id passed in the intent, as a vertical list
 * of rows inside llContent. The rows come from a fixed list of item type codes; the list is chosen
 * by the employee's level. initMenuView turns each code into a configured row, using the loaded
 * clerk. Tapping a row either opens a dialog or sends a single key/value update to the server. A
 * successful update copies the returned level, status and initial password onto clerk and
 * re-renders the existing rows in place.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 员工管理 -> 查看员工档案
 * 
 */
public class UnitMgtClerkProfileActivity extends IHooActivity {
	private LinearLayout llContent;
	
	/**
	 * Item type codes. Each is used as a key of items, as the tag on its row view and as the
	 * switch value in initMenuView and the listener. The index arrays below repeat these numbers
	 * as literals, so changing a code means editing those arrays too.
	 */
	private static final byte ITEM_TYPE_LEVEL = 11;
	private static final byte ITEM_TYPE_CUSTOMER = 12;
	private static final byte ITEM_TYPE_SN = 13;
	private static final byte ITEM_TYPE_WORTH = 14;
	private static final byte ITEM_TYPE_PHONE = 15;
	private static final byte ITEM_TYPE_NICKNAME = 16;
	private static final byte ITEM_TYPE_PASSWORD = 17;
	private static final byte ITEM_TYPE_RESET_PASSWORD = 18;
	private static final byte ITEM_TYPE_STATUS = 19;
	
	/**
	 * Maps each item type to an array whose element 0 is the row title string resource.
	 * initMenuView reads only element 0, so a type listed in an index array but missing here fails
	 * with a NullPointerException.
	 */
	private static final Map<Byte, Integer[]> items = new HashMap<Byte, Integer[]>();
	static {
		items.put(ITEM_TYPE_LEVEL, new Integer[]{R.string.unit_mgt_clerk_profile_level});
		items.put(ITEM_TYPE_CUSTOMER, new Integer[]{R.string.unit_mgt_clerk_profile_ta_customer});
		items.put(ITEM_TYPE_SN, new Integer[]{R.string.unit_mgt_clerk_profile_sn});
		items.put(ITEM_TYPE_WORTH, new Integer[]{R.string.clerk_my_profile_worth});
		items.put(ITEM_TYPE_PHONE, new Integer[]{R.string.unit_mgt_clerk_profile_phone});
		items.put(ITEM_TYPE_NICKNAME, new Integer[]{R.string.unit_mgt_clerk_profile_nickname});
		items.put(ITEM_TYPE_PASSWORD, new Integer[]{R.string.unit_mgt_clerk_profile_password});
		items.put(ITEM_TYPE_RESET_PASSWORD, new Integer[]{R.string.unit_mgt_clerk_profile_reset_password});
		items.put(ITEM_TYPE_STATUS, new Integer[]{R.string.unit_mgt_clerk_profile_status});
	}
	/**
	 * Rows in display order. Level 1 employees use adminItemIndex, codes 11 to 17, which drops the
	 * reset password (18) and status (19) rows.
	 */
	private static final Byte[] clerkItemIndex = new Byte[]{11, 12, 13, 14, 15, 16, 17, 18, 19};
	private static final Byte[] adminItemIndex = new Byte[]{11, 12, 13, 14, 15, 16, 17};
	
	/**
	 * Set only when getClerkProfile succeeds. Header, row building and the click listener all
	 * dereference it, so they may run only after that load.
	 */
	private MqClerk clerk;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_clerk_profile);
		// llContent must be found before getClerkProfile runs, because the load hides it right
		// away.
		initView();
		
		// getLongExtra returns 0 when the extra is absent, so a missing id and an id of 0 both
		// close the screen without a request.
		Long id = getIntent().getLongExtra("id", 0);
		if (id == 0) {
			finish();
			return;
		}
		getClerkProfile(id);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		llContent = (LinearLayout) findViewById(R.id.llContent);
	}
	
	private void initHeaderBar(String title) {
		// When status is 2 a fixed label replaces the title. Level 1 gets no right button image,
		// while every other level gets the home icon. The click handler is attached either way.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, clerk.status.byteValue() == 2 ? "未分配" : title, null, clerk.level.byteValue() == 1 ? null : Integer.valueOf(R.drawable.btn_ta_home_s), null, false);
		
		headerBar.btnHeaderRight1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.enterUserHome(UnitMgtClerkProfileActivity.this, clerk.userId, false);
			}
		});
	}
	
	private void initMenuLayout() {
		// Clears old rows so that a second call does not duplicate the list.
		llContent.removeAllViews();
		if (clerk.level.byteValue() == 1) {
			addMenuView(adminItemIndex);
		} else {
			addMenuView(clerkItemIndex);
		}
	}
	
	private void addMenuView(Byte[] menuItemIndex) {
		for (int i = 0; i < menuItemIndex.length; i++) {
			View v = ViewUtils.buildView(R.layout.common_profile_item, llContent);
			initMenuView(v, menuItemIndex[i]);
			llContent.addView(v);
		}
	}
	
	/**
	 * Called both when rows are first built and again from refreshView on existing rows. It resets
	 * visibility, the arrow, the tag and the listener before the type-specific branch, so a re-run
	 * re-derives the row from the current clerk.
	 */
	private void initMenuView(View v, byte type) {
		MoUser user = clerk.moUser;
		v.setVisibility(View.VISIBLE);
		
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvTitle.setText(items.get(type)[0]);
		
		TextView tvText = (TextView) v.findViewById(R.id.tvText);
		TextView tvPs = (TextView) v.findViewById(R.id.tvPs);
		ImageView ivArrow = (ImageView) v.findViewById(R.id.ivArrow);
		ivArrow.setVisibility(View.GONE);
		
		// The byte is boxed to a Byte, which the listener and refreshView cast back to recover the
		// type.
		v.setTag(type);
		v.setOnClickListener(listener);
		
		if (type == ITEM_TYPE_LEVEL) {
			v.getLayoutParams().height = ViewUtils.dip2px(90.0f);
			tvPs.setVisibility(View.VISIBLE);
			tvPs.setText(R.string.unit_mgt_clerk_profile_set_level_2);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewUtils.dip2px(9.33f), ViewUtils.dip2px(9.66f));
			lp.topMargin = ViewUtils.dip2px(20.0f);
			lp.rightMargin = ViewUtils.dip2px(14.33f);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivArrow.setLayoutParams(lp);
			ivArrow.setVisibility(View.VISIBLE);
			
			// Status 2 turns the level row into display only: no arrow and no click handler.
			if (clerk.status.byteValue() == 2) {
				ivArrow.setVisibility(View.GONE);
				v.setOnClickListener(null);
			}
			
			// For level 1 the arrow is hidden but the listener stays, so a tap shows an
			// information alert instead of the level picker.
			if (clerk.level.byteValue() == 1) {
				initTextView(tvText, "经理", null, R.style.profile_item_value, null, null);
				tvPs.setText(R.string.unit_mgt_clerk_profile_set_level_1);
				ivArrow.setVisibility(View.GONE);
			} else if (clerk.level.byteValue() == 2) {
				initTextView(tvText, "主管", null, R.style.profile_item_value, null, null);
			} else {
				initTextView(tvText, "店员", null, R.style.profile_item_value, null, null);
			}
			
		} else if (type == ITEM_TYPE_CUSTOMER) {
			ivArrow.setVisibility(View.VISIBLE);
			if (clerk.level.byteValue() == 1) {
				tvTitle.setText("客户");
			}
			initTextView(tvText, clerk.toutAmount.toString(), getResources().getDimension(R.dimen.profile_text_size), null, null, null);
			
		} else if (type == ITEM_TYPE_SN) {
			v.findViewById(R.id.ivArrow).setVisibility(View.GONE);
			ImageView ivBtn = (ImageView) v.findViewById(R.id.ivBtn);
			ivBtn.setVisibility(View.GONE);
			// The assign button appears only when an initial password exists, for example after a
			// reset. The text's right margin widens to 80dp so the text does not run under the
			// 53.33dp button.
			if (clerk.initalPass != null && !clerk.initalPass.equals("")) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewUtils.dip2px(53.33f), ViewUtils.dip2px(26.66f));
				lp.topMargin = ViewUtils.dip2px(10.0f);
				lp.rightMargin = ViewUtils.dip2px(13.33f);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ivBtn.setLayoutParams(lp);
				
				ivBtn.setImageResource(R.drawable.btn_assign);
				ivBtn.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams tvLp = (android.widget.RelativeLayout.LayoutParams) tvText.getLayoutParams();
				tvLp.rightMargin = ViewUtils.dip2px(80.0f);
			}
			initTextView(tvText, clerk.moUser.sn.toString(), getResources().getDimension(R.dimen.profile_text_size), null, null, null);
			
		} else if (type == ITEM_TYPE_WORTH) {
			// A null worth shows 0 with the currency suffix, not an empty value.
			initTextView(tvText, user.worth != null ? StringUtils.initDouble(user.worth) + "元" : "0元", getResources().getDimension(R.dimen.profile_text_size), null, null, null);
			
		} else if (type == ITEM_TYPE_PHONE) {
			// With no phone number the whole row is hidden. With a number, phoneVerify == 1 marks
			// it verified in green and removes the click handler; otherwise it is marked
			// unverified in red. The listener has no phone branch, so a tap still does nothing.
			if (user.phoneNum != null && !user.phoneNum.equals("")) {
				RelativeLayout.LayoutParams tvLp = (android.widget.RelativeLayout.LayoutParams) tvText.getLayoutParams();
				tvLp.rightMargin = ViewUtils.dip2px(80.0f);
				
				TextView tvStatus = (TextView) v.findViewById(R.id.tvStatus);
				tvStatus.setVisibility(View.VISIBLE);
				
				if (user.phoneVerify != null && user.phoneVerify.byteValue() == 1) {
					tvStatus.setText("(已验证)");
					tvStatus.setTextColor(Color.parseColor("#00b0a3"));
					v.findViewById(R.id.ivArrow).setVisibility(View.GONE);
					v.setOnClickListener(null);
				} else {
					tvStatus.setText("(末验证)");
					tvStatus.setTextColor(Color.parseColor("#ff3e3e"));
				}
				
				initTextView(tvText, CommonUIUtils.initPhone(user.phoneNum), null, R.style.profile_item_value_num, null, null);
			} else {
				v.setVisibility(View.GONE);
			}
				
		} else if (type == ITEM_TYPE_NICKNAME) {
			// When the nickname is just the sn, the sn is shown with hint padding. Otherwise
			// refreshNickName fills tvText, and the null text passed to initTextView keeps that
			// content.
			if (!user.nickName.equals(user.sn.toString())) {
				CommonUIUtils.refreshNickName(user, tvText);
				initTextView(tvText, null, null, R.style.profile_item_value, getResources().getDimensionPixelSize(R.dimen.profile_text_padding_top), getResources().getDimensionPixelSize(R.dimen.profile_text_padding_bottom));
			} else {
				initTextView(tvText, clerk.moUser.sn.toString(), null, R.style.profile_item_value, getResources().getDimensionPixelSize(R.dimen.profile_text_hint_padding_top), 0);
			}
		} else if (type == ITEM_TYPE_PASSWORD) {
			// A non-empty initial password is shown in clear; otherwise a fixed mask in black is
			// shown.
			if (clerk.initalPass != null && !clerk.initalPass.equals("")) {
				initTextView(tvText, clerk.initalPass, null, R.style.profile_item_value, null, null);
			} else {
				initTextView(tvText, "******", null, null, ViewUtils.dip2px(17.33f), 0);
				tvText.setTextColor(Color.BLACK);
			}
			
		} else if (type == ITEM_TYPE_RESET_PASSWORD) {
			v.getLayoutParams().height = ViewUtils.dip2px(76.66f);
			tvPs.setVisibility(View.VISIBLE);
			tvPs.setText(R.string.unit_mgt_clerk_profile_reset_password_text);
			
			((ImageView) v.findViewById(R.id.ivBtn)).setImageResource(R.drawable.btn_reset);
			v.findViewById(R.id.ivBtn).setVisibility(View.VISIBLE);
			
		} else if (type == ITEM_TYPE_STATUS) {
			v.getLayoutParams().height = ViewUtils.dip2px(110.0f);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewUtils.dip2px(9.33f), ViewUtils.dip2px(9.66f));
			lp.topMargin = ViewUtils.dip2px(20.0f);
			lp.rightMargin = ViewUtils.dip2px(14.33f);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivArrow.setLayoutParams(lp);
			ivArrow.setVisibility(View.VISIBLE);
			
			tvPs.setVisibility(View.VISIBLE);
			tvPs.setText(R.string.unit_mgt_clerk_profile_status_text);
			tvText.setTextColor(Color.BLACK);
			
			// Only statuses 1, 2, 7 and 8 set a text. Any other value leaves tvText as it was.
			// Status 2 also disables the row.
			if (clerk.status.byteValue() == 1) {
				initTextView(tvText, "正常状态", null, R.style.profile_item_value, null, null);
				
			} else if (clerk.status.byteValue() == 2) {
				initTextView(tvText, "待分配", null, R.style.profile_item_value, null, null);
				ivArrow.setVisibility(View.GONE);
				v.setOnClickListener(null);
				
			} else if (clerk.status.byteValue() == 7) {
				initTextView(tvText, "冻结状态", null, R.style.profile_item_value, null, null);
				tvText.setTextColor(Color.RED);
				
			} else if (clerk.status.byteValue() == 8) {
				initTextView(tvText, "关闭状态", null, R.style.profile_item_value, null, null);
				tvText.setTextColor(Color.RED);
			}
		}
		
		// A 20dp top margin separates the list into groups that begin at the customer, sn and
		// status rows.
		if (type == ITEM_TYPE_CUSTOMER || type == ITEM_TYPE_SN || type == ITEM_TYPE_STATUS) {
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) v.getLayoutParams();
			lp.topMargin = ViewUtils.dip2px(20.0f);
		}
	}
	
	/**
	 * Each null argument skips its step, and empty text is not applied either. Padding is set only
	 * when both values are non-null. The size is in pixels, matching getDimension's pixel result.
	 */
	private void initTextView(TextView tv, String text, Float source, Integer style, Integer paddingTop, Integer paddingBottom) {
		if (StringUtils.stringIsNotEmpty(text))
			tv.setText(text);
		
		if (source != null)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, source);
		
		if (style != null)
			tv.setTextAppearance(this, style);
		
		if (paddingTop != null && paddingBottom != null)
			tv.setPadding(0, paddingTop, 0, paddingBottom);
	}
	
	/**
	 * The chosen option is read from its R.id.tag_object tag. Each state sends its own key with
	 * value "1", and cancel matches no branch, so it sends nothing.
	 */
	private void changeStatus() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("正常状态");
		list.add("冻结状态");
		list.add("关闭状态");
		list.add("取消");
		DialogUtils.showDialogPopupWindow(this, "", null, list, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((String) v.getTag(R.id.tag_object)).equals("正常状态"))
					updateClerkProfile("enable", "1");
				else if (((String) v.getTag(R.id.tag_object)).equals("冻结状态"))
					updateClerkProfile("freeze", "1");
				else if (((String) v.getTag(R.id.tag_object)).equals("关闭状态"))
					updateClerkProfile("disable", "1");
			}
		});
	}
	
	/**
	 * Handles only the level, customer, reset password, status and sn rows. Taps on the worth,
	 * phone, nickname and password rows fall through and do nothing.
	 */
	View.OnClickListener listener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			byte type = (Byte) v.getTag();
			
			if (type == ITEM_TYPE_LEVEL) {
				if (clerk.level.byteValue() == 1) {
					ViewUtils.alert(getResources().getString(R.string.unit_mgt_clerk_list_level1), getResources().getString(R.string.unit_mgt_clerk_my_profile_level_text), "知道了", null, false);
				} else {
					changeLevel();
				}
				
			} else if (type == ITEM_TYPE_CUSTOMER) {
				// The dialog title uses the nickname when it is non-empty, and the sn otherwise.
				DialogUtils.showClerkCustomerList(UnitMgtClerkProfileActivity.this, clerk.getId(), (StringUtils.stringIsNotEmpty(clerk.moUser.nickName) ? clerk.moUser.nickName : clerk.moUser.sn) + "的客户", "");
				
			} else if (type == ITEM_TYPE_RESET_PASSWORD) {
				showResetPasswordWindow();
				
			} else if (type == ITEM_TYPE_STATUS) {
				changeStatus();
				
			} else if (type == ITEM_TYPE_SN) {
				DialogUtils.showUnitMgtClerkAssign(UnitMgtClerkProfileActivity.this, clerk.moUser.sn.toString(), clerk.initalPass);
			}
		}
	};
	
	/**
	 * 刷新整个视图
	 */
	private void refreshView() {
		// Re-renders rows in place without rebuilding them. The row set picked by initMenuLayout
		// stays correct because changeLevel offers only levels 2 and 3, and level 1 rows never
		// reach it.
		int count = llContent.getChildCount();
		for (int i=0; i<count; i++) {
			View v = llContent.getChildAt(i);
			// Only rows tagged with a Byte are re-rendered, which matches how initMenuView tags
			// them.
			if (v.getTag() != null && v.getTag() instanceof Byte) {
				initMenuView(v, (Byte) v.getTag());
			}
		}
	}
	
	private void getClerkProfile(Long id) {
		// Content stays hidden until a successful result, so no row renders against a null clerk.
		showLoading(R.string.system_loading);
		llContent.setVisibility(View.GONE);
		
		MqClerkService.getClerkProfile(id, new QnServiceHandler<MqClerk>(){

			@Override
			public void onComplete(QnServiceResult<MqClerk> result) {
				hideLoading();
				// An empty errCode means success. On failure the base handler receives the result
				// and the screen closes.
				if (result.errCode.equals("")) {
					clerk = result.entity;
					initMenuLayout();
					initHeaderBar(clerk.moUser.nickName);
					llContent.setVisibility(View.VISIBLE);
				} else {
					super.onComplete(result);
					finish();
				}
			}
			
		});
	}
	
	/**
	 * Maps the picked label to a level code, for example the supervisor label to "2" and the clerk
	 * label to "3". Cancel sends nothing.
	 */
	private void changeLevel() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("店员");
		list.add("主管");
		list.add("取消");
		DialogUtils.showDialogPopupWindow(this, "", null, list, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((String) v.getTag(R.id.tag_object)).equals("主管"))
					updateClerkProfile("clerkLevel", "2");
				else if (((String) v.getTag(R.id.tag_object)).equals("店员"))
					updateClerkProfile("clerkLevel", "3");
			}
		});
	}
	
	private void showResetPasswordWindow() {
		// Only the confirm button sends the reset; cancel has no handler.
		DialogUtils.showAlertDailog(this, "确定重置", "是否确定重置密码？", "确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateClerkProfile("reset", "1");
			}
		}, "取消", null, true);
	}
	
	/**
	 * 修改员工档案
	 * @param key		参数
	 * @param value		修改后值
	 */
	private void updateClerkProfile(String key, String value) {
		showLoading(R.string.system_waiting);
		// key is captured by the callback below and used after the request completes.
		MqClerkService.updateClerkProfile(clerk.getId(), key, value, new QnServiceHandler<MqClerk>(){

			@Override
			public void onComplete(QnServiceResult<MqClerk> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					if (result.entity != null) {
						// Marks the cached shop clerk list as changed. Only level, status and
						// initalPass are copied from the response, so the moUser fields keep their
						// loaded values.
						CacheService.notifyCacheItemChanged(CacheItem.SHOP_CLERK_LIST);
						clerk.level = result.entity.level;
						clerk.status = result.entity.status;
						clerk.initalPass = result.entity.initalPass;
						refreshView();
						
						// After a level change a toast tells the user that the employee must log
						// in again for the new rights to apply.
						if (key.equals("clerkLevel"))
							ViewUtils.showToast("权限变更，请员工重新登入后使用。");
					}
				} else {
					super.onComplete(result);
				}
			}
			
		});
	}
}
