/*
 * Shows and edits the signed-in user's profile as a vertical list of rows inside llContent. Rows
 * are built once from one of two ordered lists of item types, chosen by whether the user has a
 * clerk record. Each row stores its type as a Byte tag, and both refreshView and the shared click
 * listener read that tag to decide what to draw or do. Edit dialogs report back through
 * onActivityResult, which calls the matching service; on success the current user from
 * MoUserService is updated, saved and redrawn. A new face photo goes through capture or pick, then
 * crop, then upload, then the profile update, in that order.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.partner.domain.WeiboUser;
import cn.beldavel.android.thread.QnSimpleTaskHandler;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserLevel;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.service.MoUserLevelService;
import cn.beldavel.ihold.service.MoUserPassportService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihold.service.PartnerService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqClerkService;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的资料
 */
public class UserMyProfileActivity extends IHooActivity {
	/**
	 * Holds one row per entry of the chosen index list, in list order; refreshView and updateFace
	 * read rows back from it by position and by tag.
	 */
	private LinearLayout llContent;

	/**
	 * Row types are bytes so they can serve both as keys in items and as the Byte tag set on each
	 * row view; the title types 20, 30 and 40 have no entry in items and are never passed to
	 * initMenuView.
	 */
	private static final byte ITEM_TYPE_FACE = 11;
	private static final byte ITEM_TYPE_SN = 12;
	private static final byte ITEM_TYPE_POINT = 13;
	private static final byte ITEM_TYPE_TEL = 14;
	private static final byte ITEM_TYPE_GLAMOUR = 15;
	private static final byte ITEM_TYPE_WORTH = 16;
	private static final byte ITEM_TYPE_USER_INFO_TITLE = 20;
	private static final byte ITEM_TYPE_USER_NICKNAME = 21;
	private static final byte ITEM_TYPE_USER_GENDER = 22;
	private static final byte ITEM_TYPE_USER_PASSWORD = 23;
	private static final byte ITEM_TYPE_USER_DESCRIPTION = 24;
	private static final byte ITEM_TYPE_CLERK_UNIT_NAME = 31;
	private static final byte ITEM_TYPE_CLERK_DEPARTMENT = 32;
	private static final byte ITEM_TYPE_CLERK_POSITION = 33;
	private static final byte ITEM_TYPE_CLERK_TITLE = 30;
	private static final byte ITEM_TYPE_SHARE_TITLE = 40;
	private static final byte ITEM_TYPE_SHARE_SINA = 41;

	/**
	 * Taken from MoUserService.getCurrentUser() in initMenuLayout, so it can be a different
	 * reference from what later service calls return; several callbacks below update both.
	 */
	private MoUser user;

	/**
	 * Maps a row type to an array whose first element is the title string resource; initMenuView
	 * reads element 0, so every type it is given must have an entry here or get returns null.
	 */
	private static final Map<Byte, Integer[]> items = new HashMap<Byte, Integer[]>();
	/**
	 * Display order for a plain user; ITEM_TYPE_FACE must stay first, because updateFace and
	 * showImageMenu find the face row with llContent.getChildAt(0).
	 */
	private static final Byte[] userItemIndex={ITEM_TYPE_FACE,ITEM_TYPE_SN,ITEM_TYPE_WORTH,ITEM_TYPE_TEL,ITEM_TYPE_USER_INFO_TITLE,ITEM_TYPE_USER_NICKNAME,ITEM_TYPE_USER_GENDER,ITEM_TYPE_USER_PASSWORD,ITEM_TYPE_USER_DESCRIPTION,ITEM_TYPE_SHARE_TITLE,ITEM_TYPE_SHARE_SINA};
	/**
	 * Same as userItemIndex plus a clerk section title and the unit, department and position rows,
	 * with the face row still at index 0.
	 */
	private static final Byte[] clerkItemIndex={ITEM_TYPE_FACE,ITEM_TYPE_SN,ITEM_TYPE_WORTH,ITEM_TYPE_TEL,ITEM_TYPE_USER_INFO_TITLE,ITEM_TYPE_USER_NICKNAME,ITEM_TYPE_USER_GENDER,ITEM_TYPE_USER_PASSWORD,ITEM_TYPE_USER_DESCRIPTION,ITEM_TYPE_CLERK_TITLE,ITEM_TYPE_CLERK_UNIT_NAME,ITEM_TYPE_CLERK_DEPARTMENT,ITEM_TYPE_CLERK_POSITION,ITEM_TYPE_SHARE_TITLE,ITEM_TYPE_SHARE_SINA};	

	static {
		//用户信息
		items.put(ITEM_TYPE_FACE, new Integer[] { R.string.clerk_my_profile_face });
		items.put(ITEM_TYPE_SN, new Integer[] { R.string.clerk_my_profile_sn });
		items.put(ITEM_TYPE_POINT, new Integer[] { R.string.clerk_my_profile_points });
		items.put(ITEM_TYPE_GLAMOUR, new Integer[] { R.string.clerk_my_profile_glamour });
		items.put(ITEM_TYPE_WORTH, new Integer[] { R.string.clerk_my_profile_worth });
		items.put(ITEM_TYPE_TEL, new Integer[] { R.string.clerk_my_profile_phone });
		items.put(ITEM_TYPE_USER_NICKNAME, new Integer[] { R.string.clerk_my_profile_name });
		items.put(ITEM_TYPE_USER_GENDER, new Integer[] { R.string.clerk_my_profile_gender });
		items.put(ITEM_TYPE_USER_PASSWORD, new Integer[] { R.string.clerk_my_profile_password });
		items.put(ITEM_TYPE_USER_DESCRIPTION, new Integer[] { R.string.clerk_my_profile_intro });
		
		items.put(ITEM_TYPE_CLERK_UNIT_NAME, new Integer[] { R.string.clerk_my_profile_unit });
		items.put(ITEM_TYPE_CLERK_DEPARTMENT, new Integer[] { R.string.clerk_my_profile_department });
		items.put(ITEM_TYPE_CLERK_POSITION, new Integer[] { R.string.clerk_my_profile_position });
		
		items.put(ITEM_TYPE_SHARE_SINA, new Integer[] { R.string.clerk_my_profile_sina });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since initView looks up llContent with
		// findViewById.
		setContentView(R.layout.user_my_profile);
		initView();
	}

	@Override
    protected void onResume() {
		super.onResume();
		// If the user signed out while this screen was in the background, the rows have nothing to
		// show, so the activity closes instead of redrawing.
		if(MoUserService.getCurrentUser() == null) {
			finish();
			return;
		}
		// Redraws the rows that already exist; the set of rows chosen in onCreate is not rebuilt
		// here, so a change between plain user and clerk only shows after the activity is created
		// again.
		refreshView();
	}

	private void initView() {
		llContent = (LinearLayout) findViewById(R.id.llContent);
		initHeaderBar();
		initMenuLayout();
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "个人信息", null, R.drawable.bg_btn_blue,
				null, false);
		headerBar.btnHeaderRight1.setText("test");
		headerBar.btnHeaderRight1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserMyProfileActivity.this,RichEditorActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Clears llContent first so that calling this again cannot leave duplicate rows; with no
	 * current user it leaves the list empty.
	 */
	private void initMenuLayout() {
		llContent.removeAllViews();

		user = MoUserService.getCurrentUser();
		if (user == null) return;

		if (user.mqClerk != null) {
			addMenuView(clerkItemIndex);
		} else {
			addMenuView(userItemIndex);
		}
	}

	/**
	 * Title types get the bare title layout and are added untagged; every other type is filled and
	 * tagged by initMenuView before being attached.
	 */
	private void addMenuView(Byte itemList[]) {
		View view;
		for (int i = 0; i < itemList.length; i++) {
			if (itemList[i] == ITEM_TYPE_USER_INFO_TITLE || itemList[i] == ITEM_TYPE_SHARE_TITLE || itemList[i] == ITEM_TYPE_CLERK_TITLE) {
				view = ViewUtils.buildView(R.layout.common_profile_title, llContent);
			} else {
				view = ViewUtils.buildView(R.layout.common_profile_item, llContent);
				initMenuView(view, itemList[i]);
			}
			llContent.addView(view);
		}
	}

	/**
	 * Only rows that initMenuView tagged with a Byte are redrawn; title rows are skipped because
	 * this class never tags them, and tags set in XML are strings, not Bytes.
	 */
	private void refreshView() {
		int count = llContent.getChildCount();
		View child;
		for (int i = 0; i < count; i++) {
			child = llContent.getChildAt(i);
			// Each redraw goes through the same initMenuView, so it also resets visibility, the
			// click listener and the per-type layout tweaks.
			if (child.getTag() != null && child.getTag() instanceof Byte) {
				initMenuView(child, (Byte) child.getTag());
			}
		}
	}

	/**
	 * Draws one row for itemType from the fields of user; rows reuse one layout, so each branch
	 * sets only the parts that differ and relies on initTextView leaving a property unchanged when
	 * the argument for it is null.
	 */
	@SuppressWarnings("deprecation")
	private void initMenuView(final View view, byte itemType) {
		view.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tvTitle)).setText((int) items.get(itemType)[0]);
		final TextView tvText = (TextView) view.findViewById(R.id.tvText);
		
		// The tag set here is what the click listener and refreshView read later; the listener is
		// attached to every row, and branches below may remove it.
		view.setTag(itemType);
		view.setOnClickListener(listener);
		if (itemType == ITEM_TYPE_FACE) {
			// The face row is taller than the other rows (76.66 dp, converted to pixels) and
			// centers its title vertically.
			view.getLayoutParams().height = ViewUtils.dip2px(76.66f);
			((RelativeLayout.LayoutParams) view.findViewById(R.id.tvTitle).getLayoutParams())
					.addRule(RelativeLayout.CENTER_VERTICAL);
			// With a face URL set, the round image replaces the value text; otherwise the row
			// shows a hint in the text view, which is also centered.
			if (StringUtils.stringIsNotEmpty(user.face)) {
				RoundImageView ivPic = (RoundImageView) view.findViewById(R.id.ivPic);
				ivPic.setVisibility(View.VISIBLE);
				tvText.setVisibility(View.GONE);
				CommonUIUtils.refreshFaceS(user, ivPic, this);
			} else {
				initTextView(tvText, getString(R.string.clerk_my_profile_face_hint), null,
						R.style.profile_item_value_hint, null, null);
				((RelativeLayout.LayoutParams) view.findViewById(R.id.tvText).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
			}
			
			
		} else if (itemType == ITEM_TYPE_SN) {
			// The serial number row has no arrow; the value is user.sn as text with the regular
			// profile text size.
			view.findViewById(R.id.ivArrow).setVisibility(View.GONE);
			initTextView(tvText, user.sn.toString(),getResources().getDimension(R.dimen.profile_text_size), null, null, null);
		} else if (itemType == ITEM_TYPE_POINT) {
			// Uses the cached level if present; otherwise it shows a placeholder and fetches the
			// level, caching it on the current user so the next draw needs no request.
			if(MoUserService.getCurrentUser().moUserLevel!=null){
				tvText.setText(MoUserService.getCurrentUser().moUserLevel.point.toString());
			}else{
			    tvText.setText("--");
				MoUserLevelService.getMyUserLevel(new QnServiceHandler<MoUserLevel>() {

					@Override
					public void onComplete(QnServiceResult<MoUserLevel> result) {
						if(result.errCode.equals("")&&result.entity!=null){
							MoUserService.getCurrentUser().moUserLevel=result.entity;
							tvText.setText(result.entity.point.toString());
						}
					}
				});
			}
			
		} else if (itemType == ITEM_TYPE_GLAMOUR) {
			tvText.setText( user.mqClerk.glamour.toString());
		} else if (itemType == ITEM_TYPE_WORTH) {
			// A null worth shows zero followed by the currency suffix.
			tvText.setText(user.worth != null?StringUtils.initDouble(user.worth)+"元":"0元");
		} else if (itemType == ITEM_TYPE_TEL) {
			// The phone row hides its divider; an empty or null number shows a hint with custom
			// top padding and zero bottom padding.
			view.findViewById(R.id.tvLine).setVisibility(View.GONE);
			if (user.phoneNum == null || user.phoneNum.equals("")) {
				initTextView(tvText, getString(R.string.clerk_my_profile_phone_hint), null, R.style.profile_item_value_hint,
						getResources().getDimensionPixelSize(R.dimen.profile_text_hint_padding_top), 0);
			} else {
				((RelativeLayout.LayoutParams) tvText.getLayoutParams()).rightMargin = ViewUtils.dip2px(80);
				TextView tvStatus = ((TextView) view.findViewById(R.id.tvStatus));
				tvStatus.setVisibility(View.VISIBLE);

				// Only phoneVerify equal to 1 counts as verified; then the arrow is hidden and the
				// click listener removed, so a verified number cannot be edited from this row.
				if (user.phoneVerify != null && user.phoneVerify == 1) {
					tvStatus.setText("(已验证)");
					tvStatus.setTextColor(Color.parseColor("#00b0a3"));
					view.findViewById(R.id.ivArrow).setVisibility(View.GONE);
					view.setOnClickListener(null);
				} else {
					tvStatus.setText("(未验证)");
					tvStatus.setTextColor(Color.parseColor("#ff3e3e"));
				}

				initTextView(tvText, CommonUIUtils.initPhone(user.phoneNum), null, R.style.profile_item_value_num, null, null);
			}
		} else if (itemType == ITEM_TYPE_USER_NICKNAME) {
			// A nickname equal to the serial number as text counts as unset and shows the hint,
			// for example nickName "10086" with sn 10086; the nickname click handler treats that
			// case as empty in the same way.
			if (!user.nickName.equals(user.sn.toString())) {
				CommonUIUtils.refreshNickName(user, tvText);
				// refreshNickName has already set the text, so text is passed as null here and
				// only the style and padding are applied.
				initTextView(tvText, null, null, R.style.profile_item_value, getResources().getDimensionPixelSize(R.dimen.profile_text_padding_top),
						getResources().getDimensionPixelSize(R.dimen.profile_text_padding_bottom));
			} else {
				initTextView(tvText, getString(R.string.clerk_my_profile_name_hint), null, R.style.profile_item_value_hint,
						getResources().getDimensionPixelSize(R.dimen.profile_text_hint_padding_top), 0);
			}

		} else if (itemType == ITEM_TYPE_USER_GENDER) {
			// An empty or null gender shows a hint at the hint size; otherwise refreshGender sets
			// the text and only the normal size is applied here.
			if (user.gender == null || user.gender.equals("")) {
				initTextView(tvText, getString(R.string.clerk_my_profile_gender_hint),
						getResources().getDimension(R.dimen.profile_text_hint_size), null, null, null);
			} else {
				CommonUIUtils.refreshGender(user, tvText);
				initTextView(tvText, null, getResources().getDimension(R.dimen.profile_text_size), null, null, null);
			}

		} else if (itemType == ITEM_TYPE_USER_PASSWORD) {
			// noPassword true means no password is set yet, so the row shows a hint; otherwise six
			// masked characters are shown in black, with 16.33 dp top padding.
			if (user.noPassword != null && user.noPassword) {
				initTextView(tvText, getString(R.string.clerk_my_profile_password_hint), null, R.style.profile_item_value_hint, null, null);
			} else {
				initTextView(tvText, "******", null, null, ViewUtils.dip2px(16.33f), 0);
				tvText.setTextColor(Color.BLACK);
			}
		}  else if (itemType == ITEM_TYPE_USER_DESCRIPTION) {
			// The description row hides its divider, like the other last rows of their groups
			// (phone, position, share).
			view.findViewById(R.id.tvLine).setVisibility(View.GONE);
			if (StringUtils.stringIsNotEmpty(user.description)) {
				initTextView(tvText, user.description, 
						null, R.style.profile_item_value, null, null);
			} else {
				initTextView(tvText, getString(R.string.dialog_edit_modify_intro_hint_p), 
						null, R.style.profile_item_value_hint, null, null);
			}
		} else if (itemType == ITEM_TYPE_CLERK_UNIT_NAME) {
			// The unit name row has no arrow and the listener has no branch for it, so it is
			// read-only; a missing clerk or empty name shows fixed hint text.
			MqClerk clerk = user.mqClerk;
			view.findViewById(R.id.ivArrow).setVisibility(View.GONE);
			if (clerk != null && StringUtils.stringIsNotEmpty(clerk.unitName)) {
				initTextView(tvText, clerk.unitName, null, R.style.profile_item_value, null, null);
			} else {
				initTextView(tvText, "居然没有魅店名", null, R.style.profile_item_value_hint, null, null);
			}
		} else if (itemType == ITEM_TYPE_CLERK_DEPARTMENT) {
			MqClerk clerk = user.mqClerk;
			if (clerk != null && StringUtils.stringIsNotEmpty(clerk.department)) {
				initTextView(tvText, clerk.department, null, R.style.profile_item_value, null, null);
			} else {
				initTextView(tvText, getString(R.string.clerk_my_profile_department_hint), null, R.style.profile_item_value_hint, null, null);
			}
		} else if (itemType == ITEM_TYPE_CLERK_POSITION) {
			view.findViewById(R.id.tvLine).setVisibility(View.GONE);
			MqClerk clerk = user.mqClerk;
			if (clerk != null && StringUtils.stringIsNotEmpty(clerk.position)) {
				initTextView(tvText, clerk.position, null, R.style.profile_item_value, null, null);
			} else {
				initTextView(tvText, getString(R.string.clerk_my_profile_position_hint), null, R.style.profile_item_value_hint, null, null);
			}
			
		} else if (itemType == ITEM_TYPE_SHARE_SINA) {
			// The hint text is set first and is replaced only if a passport with siteId 2 exists;
			// the click handler later compares the shown text with this hint to decide whether to
			// bind or unbind.
			view.findViewById(R.id.tvLine).setVisibility(View.GONE);
			initTextView(tvText, getString(R.string.clerk_my_profile_synchronous_hint), null, R.style.profile_item_value_hint, null, null);
			List<MoUserPassport> userPassportList=MoUserService.getCurrentUser().moUserPassportList;
			if(userPassportList!=null && userPassportList.size()>0 ){
				for(MoUserPassport p : userPassportList ){
					// The loop does not break, so several matches simply set the same text again.
					if(p.siteId.equals(2L)){
						initTextView(tvText, getString(R.string.clerk_my_profile_synchronous), getResources().getDimension(R.dimen.profile_text_size), null, null, null);
					}
				}			
			}
		}
	}

	/**
	 * Applies only the non-null arguments, so callers can change one property and keep the others
	 * from the layout or an earlier call.
	 */
	private void initTextView(TextView tv, String text, Float size, Integer resid, Integer paddingTop, Integer paddingBottom) {
		// Null or empty text leaves the current text, which lets callers that already filled the
		// view pass null here.
		if (StringUtils.stringIsNotEmpty(text)) {
			tv.setText(text);
		}
		if (size != null) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		// The style is applied after the size, so when both are given a text size defined in the
		// style replaces size.
		if (resid != null) {
			tv.setTextAppearance(this, resid);
		}
		// Padding is set only when both values are given; left and right padding are always set to
		// 0.
		if(paddingTop != null && paddingBottom != null) {
			tv.setPadding(0, paddingTop, 0, paddingBottom);
		}
	}

	private String initSn() {
		return new StringBuffer(user.sn.toString()).insert(3, " ").insert(7, " ").toString();
	}

	private void getUserInfo(Long userId) {
		showLoading(R.string.system_loading);
		MoUserService.getUserInfo(userId, new QnServiceHandler<MoUser>() {

			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				if (!result.errCode.equals("")) {
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * Shared by every tagged row; it unboxes the row's Byte tag and dispatches on it, and rows
	 * whose type has no branch do nothing.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			byte itemType = (Byte) v.getTag();
			if (itemType == ITEM_TYPE_FACE) {
				showImageMenu();
			} else if (itemType == ITEM_TYPE_POINT || itemType == ITEM_TYPE_GLAMOUR) {
				if( MoUserService.getCurrentUser().mqClerk!=null){
								Intent intent = new Intent(UserMyProfileActivity.this, UnitSpreadActivity.class);
				                startActivity(intent);
				}else{
								Intent intent = new Intent(UserMyProfileActivity.this, UserGetPointsActivity.class);
				                startActivity(intent);
				}
				
			} else if (itemType == ITEM_TYPE_WORTH) {
				DialogUtils.showWorth(UserMyProfileActivity.this, user.getId());
			} else if (itemType == ITEM_TYPE_TEL) {
					// Opens the phone dialog only while the number is unverified; verified rows
					// normally have no listener anyway.
					if (user.phoneVerify == null || !user.phoneVerify.equals(1)) {
						DialogUtils.showUserForgetPassword(UserMyProfileActivity.this, (byte) 1, "电话", null, user.phoneNum);
					}
				
			} else if (itemType == ITEM_TYPE_USER_NICKNAME) {
				// For the nickname, a value equal to the serial number is passed as empty so the
				// dialog starts blank; the 15 passed here and for department and position appears
				// to be a length limit.
				DialogUtils.showEditTextDialog(UserMyProfileActivity.this, DialogEditTextActivity.REQUEST_CODE_NICKNAME, DialogEditTextActivity.TYPE_SINGLE_TEXT,
						getResources().getString(R.string.dialog_edit_modify_name_title),
						"",
						getResources().getString(R.string.clerk_my_profile_name_hint_user),
						user.sn.toString().equals(user.nickName) ? "" : user.nickName, true, "", 15, getResources().getString(R.string.btn_ok));
			} else if (itemType == ITEM_TYPE_USER_GENDER) {
				changeUserGender();
			} else if (itemType == 23) {
				// a user without a password sets one (126), otherwise changes the existing one (105)
				int requestCode = (MoUserService.getCurrentUser() != null && MoUserService
						.getCurrentUser().noPassword != null && MoUserService.getCurrentUser().noPassword) ?
						DialogEditTextActivity.REQUEST_CODE_SETTING_PASSWORD : DialogEditTextActivity.REQUEST_CODE_PASSWORD;
				
				DialogUtils.showEditTextDialog(UserMyProfileActivity.this, requestCode, DialogEditTextActivity.TYPE_PASSWORD,
						getResources().getString(R.string.dialog_edit_modify_password_title),
						"", "", "", true,
						getResources().getString(R.string.clerk_my_profile_password_requiredhint), 
						0, getResources().getString(R.string.btn_ok));
				
			} else if (itemType == ITEM_TYPE_USER_DESCRIPTION) {
				// Opens a multi-line editor with the current description and a limit argument of
				// 200; the result comes back in onActivityResult under REQUEST_CODE_DESCRIPTION.
				DialogUtils.showEditTextDialog(UserMyProfileActivity.this, DialogEditTextActivity.REQUEST_CODE_DESCRIPTION, DialogEditTextActivity.TYPE_MULTI_TEXT,
						getResources().getString(R.string.dialog_edit_modify_intro_title), "",
						getResources().getString(R.string.dialog_edit_modify_intro_hint_p),
						user.description, true, "", 200, getResources().getString(R.string.btn_ok));
			} else if (itemType == ITEM_TYPE_CLERK_DEPARTMENT) {
				DialogUtils.showEditTextDialog(UserMyProfileActivity.this, DialogEditTextActivity.REQUEST_CODE_DEPARTMENT, DialogEditTextActivity.TYPE_SINGLE_TEXT,
						getResources().getString(R.string.dialog_edit_modify_department_title), "",
						getResources().getString(R.string.dialog_edit_modify_department_hint), 
						user.mqClerk.department, true, "", 15, getResources().getString(R.string.btn_ok));
			}else if (itemType == ITEM_TYPE_CLERK_POSITION) {
				DialogUtils.showEditTextDialog(UserMyProfileActivity.this, DialogEditTextActivity.REQUEST_CODE_POSITION, DialogEditTextActivity.TYPE_SINGLE_TEXT,
						getResources().getString(R.string.dialog_edit_modify_position_title), "",
						getResources().getString(R.string.dialog_edit_modify_position_hint), 
						user.mqClerk.position, true, "", 15, getResources().getString(R.string.btn_ok));
			} else if (itemType == ITEM_TYPE_SHARE_SINA) {
				// The row's current text holds the binding state drawn by initMenuView, and
				// changeSetting decides from it what to do.
				String sinaVisit = ((TextView) v.findViewById(R.id.tvText)).getText().toString();
				changeSetting(sinaVisit,2L);
			}
		}
	};
	
	private void showViewMyCards() {
		final String[] choices = new String[] {
				getResources().getString(R.string.dialog_select_my_qr_coupon),
				getResources().getString(R.string.dialog_select_my_qr_card) };
		AlertDialog dialog = new AlertDialog.Builder(this).
				setTitle("我的卡包").
				setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (choices[which].equals(getResources().getString(R.string.dialog_select_my_qr_coupon))) {
							Intent intent = new Intent(UserMyProfileActivity.this, UserCouponListActivity.class);
							startActivity(intent);
						} else if (choices[which].equals(getResources().getString(R.string.dialog_select_my_qr_card))) {
							Intent intent = new Intent(UserMyProfileActivity.this, UserMemberListActivity.class);
							startActivity(intent);
						}
					}
				}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * If the text is neither the unbound hint nor empty, the site is treated as bound and the user
	 * is asked to unbind; otherwise authorization starts, but only after showLoading returns true.
	 */
	private void changeSetting(String changeSettingType,Long type){
		if (!changeSettingType.equals(getResources().getString(R.string.clerk_my_profile_synchronous_hint)) && !changeSettingType.toString().equals(""))
			showRemovePartnerFromMobileDialog(type);
		else {
			if (!showLoading(R.string.clerk_my_profile_sync_binding, true)) {
				return;
			}
			// The branch for REQUEST_CODE_PARTNER_AUTHORIZE in onActivityResult reads the url and
			// siteId extras and finishes binding through getWeiboUser and bindPartnerFromMobile.
			PartnerService.toAuthorize(type ,this, AppPartnerLoginActivity.class);
		}
	}
	
	private void showRemovePartnerFromMobileDialog(final Long type){
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		// The dialog title is chosen from the site id: one name for 2, another for any other id.
		builder.setTitle(type==2L?"新浪微博":"腾讯微博");  
		builder.setMessage(R.string.clerk_my_profile_cancel_sync);  
		
		builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Like binding, removal starts only when showLoading returns true.
				if (!showLoading(R.string.clerk_my_profile_sync_deleting, true)) {
					return;
				}
				removePartnerFromMobile(type);
			}
			
		});
		
		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		}).show();
	}
	
	/**
	 * On success the local passport for the site is dropped from both the in-memory list and
	 * storage, and the row is redrawn, which puts the unbound hint back.
	 */
	private void removePartnerFromMobile(final Long type){
		MoUserPassportService.removePartnerFromMobile(type, new QnServiceHandler<MoUserPassport>() {

				@Override
				public void onComplete(QnServiceResult<MoUserPassport> result) {
					hideLoading();
					if(result.errCode.equals("")){
						List<MoUserPassport> pList = MoUserService.getCurrentUser().moUserPassportList;
						for(MoUserPassport p : pList ){
							if(p.siteId.equals(type)){
								// Only the first matching passport is removed, and the loop breaks
								// right after, so the list is not iterated again after being
								// changed.
								pList.remove(p);
								p.delete();
								break;
							}
						}
						refreshView();
						ViewUtils.showToast(R.string.system_setting_change_success);
						
					}else{
						super.onComplete(result);
					}
				}
			});
			
	
	}
	
	/**
	 * Offers the two genders; picking the current one returns early without a request, so only a
	 * real change reaches updateUserInfo.
	 */
	public void changeUserGender(){
		DialogUtils.showDialogPopupWindow(this, null, new IDialogItem[] {
			new IDialogItem() {
				@Override
				public String getTitle() {
					return getString(R.string.common_male_1);
				}
				@Override
				public void onClick(DialogInterface dialog) {
					if("M".equals(user.gender))return;
					updateUserInfo("gender", "M");
				}
				@Override
				public void getTitleSize() {}
			},
			new IDialogItem() {
				@Override
				public String getTitle() {
					return getString(R.string.common_female_1);
				}
				@Override
				public void onClick(DialogInterface dialog) {
					if("F".equals(user.gender))return;
					updateUserInfo("gender", "F");
				}
				@Override
				public void getTitleSize() {}
			}
		}, null, null);
	}
	
	/**
	 * code names the profile field sent to the server; after a successful response, the same code
	 * chooses which field of the current user to update locally.
	 */
	private void updateUserInfo(final String code,final String text){
		if (code == null || text == null) return;
		
		showLoading(R.string.system_waiting);
		MoUserService.updateMyProfile(code, text, new QnServiceHandler<MoUser>() {
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					if (code.equals("nickName")) {
						MoUserService.getCurrentUser().nickName = text;
						// Nickname, gender and password changes also refresh the saved local
						// account; the password branch passes the new text, and the others pass
						// null.
						IHooManager.saveCurrentUserToLocalAccount(null);
						ViewUtils.showToast("修改成功!");
					} else if(code.equals("mobile")) {
						MoUserService.getCurrentUser().phoneNum = text;
						ViewUtils.showToast("修改成功!");
					} else if (code.equals("gender")) {
						MoUserService.getCurrentUser().gender = text;
						IHooManager.saveCurrentUserToLocalAccount(null);
						ViewUtils.showToast("修改成功!");
					} else if (code.equals("email")) {
						MoUserService.getCurrentUser().email = text;
						ViewUtils.showToast("修改成功!");
					} else if (code.equals("password")) {
						ViewUtils.showToast("亲，下次登录记得使用新密码哦!");
						MoUserService.getCurrentUser().noPassword = false;
						IHooManager.saveCurrentUserToLocalAccount(text);
					} else if (code.equals("description")) {
						MoUserService.getCurrentUser().description = text;
						ViewUtils.showToast("修改成功!");
					}
					// Every successful code ends with save and a redraw, including codes without a
					// branch above.
					MoUserService.getCurrentUser().save();
					refreshView();
				} else {
					// Failed responses go to the handler's default onComplete.
					super.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * originPassword is null when a user without a password sets one
	 * (REQUEST_CODE_SETTING_PASSWORD); on success noPassword becomes false, so the password row
	 * and its click handler switch to the change mode.
	 */
	private void changePassword(final String originPassword, final String newPassword) {
		MoUserService.changePassword(originPassword, newPassword, new QnServiceHandler<MoUser>() {
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					ViewUtils.showToast("亲，下次登录记得使用新密码哦!");
					MoUserService.getCurrentUser().noPassword = false;
					IHooManager.saveCurrentUserToLocalAccount(newPassword);
					MoUserService.getCurrentUser().save();
					refreshView();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * Sends one clerk field by name; on success it copies department, position and intro from the
	 * returned clerk into the current clerk, so any field the server changed also shows up; a null
	 * entity skips the local update and the redraw.
	 */
	private void updateClerkProfile(final String filedName,final String fieldValue){
		showLoading(R.string.system_waiting);
		MqClerkService.updateClerkProfile(user.mqClerk.getId(), filedName, fieldValue,
				new QnServiceHandler<MqClerk>() {
					@Override
					public void onComplete(QnServiceResult<MqClerk> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							if (result.entity != null) {
								MqClerk clerk = MoUserService.getCurrentClerk();
								clerk.department = result.entity.department;
								clerk.position = result.entity.position;
								clerk.intro = result.entity.intro;
								clerk.save();
								refreshView();
							}
						} else {
							super.onComplete(result);
						}
					}
				});
	}
	
	/**
	 * Edit results follow one pattern: read the returned "value" and skip the request when it
	 * equals the current field, so confirming an unchanged value sends nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == DialogEditTextActivity.REQUEST_CODE_NICKNAME && resultCode == RESULT_OK) {//设置用户名
			Bundle bundle = data.getExtras();
			if (bundle.getString("value").equals(user.nickName)) return;
			updateUserInfo("nickName", bundle.getString("value"));
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle.getString("value").equals(user.email)) return;
			updateUserInfo("email", bundle.getString("value"));
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_PASSWORD && resultCode == RESULT_OK) {// 个人设置修改密码
			Bundle bundle = data.getExtras();
			changePassword(bundle.getString("oldpassword"), bundle.getString("newpassword"));
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_SETTING_PASSWORD && resultCode == RESULT_OK) {// 新用户设置密码
			Bundle bundle = data.getExtras();
			changePassword(null, bundle.getString("value"));
		} else if(requestCode == DialogEditTextActivity.REQUEST_CODE_PHONE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle.getString("value").equals(user.phoneNum)) return;
			updateUserInfo("mobile", bundle.getString("value"));
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_DEPARTMENT && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle.getString("value").equals(user.mqClerk.department)) return;
			updateClerkProfile("department", bundle.getString("value"));
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_POSITION && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle.getString("value").equals(user.mqClerk.position)) return;
			updateClerkProfile("position", bundle.getString("value"));
		} else if (requestCode == DialogEditTextActivity.REQUEST_CODE_DESCRIPTION && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle.getString("value").equals(user.description)) return;
			updateUserInfo("description", bundle.getString("value"));
		} else if (requestCode == REQUEST_CODE_PARTNER_AUTHORIZE && resultCode == RESULT_OK) {
			if (data == null) return;
			showLoading(R.string.system_waiting);
			final String tempToken = data.getStringExtra("url");
			// A result without a siteId extra defaults to 1; on success getWeiboUser's user is
			// passed to bindPartnerFromMobile, and a null user ends the loading state and shows a
			// toast.
			final long siteId= data.getLongExtra("siteId", 1L);
			PartnerService.getWeiboUser(siteId, tempToken, new QnSimpleTaskHandler() {

				@Override
				public void onSuccess(Object object) {
					WeiboUser wUser = ((WeiboUser) object);	
					if (wUser != null) {
						bindPartnerFromMobile(siteId,wUser.getUserId(), wUser.getToken(), wUser.getTokenSecret(), wUser.getExpiresTime());
					} else {
						hideLoading();
						ViewUtils.showToast("绑定失败，请稍候重试！");
					}
				}
			});
		} else {
			// Request codes without a branch above, including the photo codes, go to the
			// superclass first and are then handled by the photo steps below.
			super.onActivityResult(requestCode, resultCode, data);
		}
		// Camera capture writes straight to the temp file named in EXTRA_OUTPUT, so its result may
		// carry no intent; every other request needs data.
		if (requestCode != REQUEST_CODE_PHOTO_TAKE && data == null) return;

		if ((requestCode == REQUEST_CODE_PHOTO_TAKE || requestCode == REQUEST_CODE_PHOTO_GET)
				&& resultCode == RESULT_OK) {
			// Both capture and pick lead to the system crop action: the taken photo is read from
			// the temp file, and on KitKat and later a picked content Uri is first resolved to a
			// file path.
			Intent intent = new Intent("com.android.camera.action.CROP");
			if(requestCode==REQUEST_CODE_PHOTO_TAKE)
			{intent.setDataAndType(Uri.fromFile(ImageUtils.getTempImageFile()),"image/*"); }
			else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){ 
				String selectImagePath=SystemUtils.getFilePath(this, data.getData());
				intent.setDataAndType(Uri.fromFile(new File(selectImagePath)), "image/*");
			}else{intent.setDataAndType(data.getData(), "image/*");}
			intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
			intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
			intent.putExtra("aspectY", 1);// x:y=1:1
			intent.putExtra("outputX", 480);// 图片输出大小
			intent.putExtra("outputY", 480);
			intent.putExtra("noFaceDetection", false);
			// With return-data false the cropped 480 by 480 image is written to temp file 2 and
			// not returned in the intent; the crop result branch below reads that file.
			intent.putExtra("return-data", false);
			intent.putExtra("output", Uri.fromFile(ImageUtils.getTempImageFile(2)));
			this.startActivityForResult(Intent.createChooser(intent, "裁剪"),
					REQUEST_CODE_PHOTO_CROP);
		} else if (requestCode == REQUEST_CODE_PHOTO_CROP && resultCode == RESULT_OK) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decoding only the bounds reads the image header without allocating pixels, so a
				// missing or unreadable cropped file fails here and is reported in a toast before
				// any upload.
				opts.inJustDecodeBounds = true;
				InputStream in = UserMyProfileActivity.this.getContentResolver().openInputStream(
						Uri.fromFile(ImageUtils.getTempImageFile(2)));
				try {
					BitmapFactory.decodeStream(in, null, opts);
				} finally {
					in.close();
				}
				ImageUtils.getTempImageFile(2).getPath();
				showLoading(R.string.system_waiting);
				updateFace(ImageUtils.getTempImageFile(2).getPath());
			} catch (Exception err) {
				Log.e(err);
				ViewUtils.showToast(err.getLocalizedMessage());
			}
		}
	}

	/**
	 * Uploads the file first; only with the returned URL is the profile updated, and the row
	 * change is posted to the text view so it runs on the UI thread.
	 */
	private void updateFace(String filePath) {
		ImageManager.updateImageToOSS(this, null, filePath, "jpg", new ImageManager.UpdateImageInterface() {
					@Override
					public void onSuccess(String url) {
						MoUserService.updateFace(url, new QnServiceHandler<MoUser>() {
							@Override
							public void onComplete(QnServiceResult<MoUser> result) {
								hideLoading();
								if (result.errCode.equals("")) {
									// Row 0 is the face row in both index lists.
									final TextView tvText = (TextView) llContent.getChildAt(0)
											.findViewById(R.id.tvText);
									final RoundImageView ivPic = (RoundImageView) llContent.getChildAt(0)
											.findViewById(R.id.ivPic);
									
									// The cached small image of the old face is removed before the
									// URL is replaced, so the row cannot show the stale cached
									// picture.
									AsyncImageLoader.removeCache(ImageManager.getSmallPicUrl(MoUserService.getCurrentUser().face));
									
									MoUserService.getCurrentUser().face = result.entity.face;
									// Both the service's current user and the local user field are
									// set, because they may be different objects.
									user.face = result.entity.face;
									MoUserService.saveCurrentUser();
									IHooManager.saveCurrentUserToLocalAccount(null);					
									tvText.post(new Runnable() {
										@Override
										public void run() {
											tvText.setVisibility(View.GONE);
											ivPic.setVisibility(View.VISIBLE);	
											ImageManager.loadImageS(MoUserService.getCurrentUser().face, ivPic, UserMyProfileActivity.this.getWindowManager(), null, null);

											ViewUtils.showToast(R.string.user_status_upload_face_success);
										}
									});

								} else {
									ViewUtils.showToast(result.errMsg);
								}
							}
						});
					}
				}, null);
	}
	
	/**
	 * On success the new passport is added to the current user's list, which is created if it is
	 * null, then saved; the redraw then finds siteId 2 and shows the bound text.
	 */
	private void bindPartnerFromMobile(Long siteId,String userId,String token, String tokenSecret, Long expiresTime){
		MoUserPassportService.bindPartnerFromMobile(siteId,userId, token, tokenSecret, expiresTime, new QnServiceHandler<MoUserPassport>() {

			@Override
			public void onComplete(QnServiceResult<MoUserPassport> result) {
				hideLoading();
				if(result.errCode.equals("")){
					if(MoUserService.getCurrentUser().moUserPassportList==null){
						MoUserService.getCurrentUser().moUserPassportList=new ArrayList<MoUserPassport>();
					}
					MoUserService.getCurrentUser().moUserPassportList.add(result.entity);
					MoUserService.saveCurrentUser();
					refreshView();
					ViewUtils.showToast("绑定成功！");
				}else{
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * Builds the photo menu; the view item is offered only when a face URL exists.
	 */
	private void showImageMenu() {

		IDialogItem cameraItem=new IDialogItem() {
			@Override
			public String getTitle() {
				return getString(R.string.common_menu_from_camera);
			}
			@Override
			public void onClick(DialogInterface dialog) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The capture is written to the temp file, which the crop step in onActivityResult
				// reads back under REQUEST_CODE_PHOTO_TAKE.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getTempImageFile()));
				startActivityForResult(intent, REQUEST_CODE_PHOTO_TAKE);
			}
			@Override
			public void getTitleSize() {}
		};

		IDialogItem imageItem=new IDialogItem() {
			@Override
			public String getTitle() {
				return getString(R.string.common_menu_from_image);
			}
			@Override
			public void onClick(DialogInterface dialog) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					// Picks any openable image; the returned Uri is handled under
					// REQUEST_CODE_PHOTO_GET.
					intent.setType("image/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent, REQUEST_CODE_PHOTO_GET);
				}
			@Override
			public void getTitleSize() {}
		};

		IDialogItem showItem=new IDialogItem() {
			@Override
			public String getTitle() {
				return getString(R.string.common_menu_show_image);
			}

			@Override
			public void onClick(DialogInterface dialog) {
				if(StringUtils.stringIsNotEmpty(MoUserService.getCurrentUser().face)){
					showImgViewerDialog(UserMyProfileActivity.this, MoUserService.getCurrentUser().face);
				}else{
					showImgViewerDialog(UserMyProfileActivity.this, ((RoundImageView)llContent.getChildAt(0).findViewById(R.id.ivPic)).getDrawable());	
				}
			}

			@Override
			public void getTitleSize() {}

		};
		IDialogItem[] itemList;
		if(StringUtils.stringIsNotEmpty(MoUserService.getCurrentUser().face)){
			itemList=new IDialogItem[] {cameraItem,imageItem,showItem};
		}else{
			itemList=new IDialogItem[] {cameraItem,imageItem};
		}
		DialogUtils.showDialogPopupWindow(this, null, itemList, null, null);
	}
}
