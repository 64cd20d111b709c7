/*
 * Shows one user's profile as a vertical list of rows built after the data arrives. onCreate
 * closes the screen unless a nonzero "id" extra is present, sets the header titles, then calls
 * getUserInfo, whose callback stores moUser and calls initMenuLayout. The presence of
 * moUser.mqClerk selects which list of item types becomes rows. addMenuView turns each type into
 * either a section title or an item row, and initMenuView fills or hides each item row from
 * moUser. The shared click listener reacts only on the face row, opening the loaded face image in
 * a viewer.
 */
package cn.beldavel.ihoo.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;

import java.util.HashMap;
import java.util.Map;

public class UserProfileActivity extends IHooActivity {

	private LinearLayout llContent;
	/**
	 * Stays null until the getUserInfo callback succeeds; initMenuLayout, initMenuView and the
	 * click listener all read it, and none of them runs before that point.
	 */
	private MoUser moUser;
	
	private String mainTitle;
	private String subTitle;
	
	//userInfo的itemType
	private static final byte ITEM_TYPE_FACE = 11;
	private static final byte ITEM_TYPE_SN = 12;
	private static final byte ITEM_TYPE_POINT = 13;
	private static final byte ITEM_TYPE_GLAMOUR = 14;
	private static final byte ITEM_TYPE_WORTH = 16;
	/**
	 * Title types 20 and 30 have no entry in items; addMenuView renders them with the title layout
	 * and never passes them to initMenuView, where items.get would return null.
	 */
	private static final byte ITEM_TYPE_USER_INFO_TITLE = 20;
	private static final byte ITEM_TYPE_USER_NICKNAME = 21;
	private static final byte ITEM_TYPE_USER_GENDER = 22;
	private static final byte ITEM_TYPE_USER_DESCRIPTION = 24;
	private static final byte ITEM_TYPE_CLERK_TITLE = 30;
	private static final byte ITEM_TYPE_CLERK_UNIT_NAME = 31;
	private static final byte ITEM_TYPE_CLERK_UNIT_TEL = 32;
	private static final byte ITEM_TYPE_CLERK_DEPARTMENT = 33;
	private static final byte ITEM_TYPE_CLERK_POSITION = 34;
	
	
	//显示的itemType
	private static final Byte[] clerkItemIndex = {ITEM_TYPE_FACE, ITEM_TYPE_SN, ITEM_TYPE_WORTH, ITEM_TYPE_USER_INFO_TITLE, ITEM_TYPE_USER_NICKNAME, ITEM_TYPE_USER_GENDER,
										   ITEM_TYPE_USER_DESCRIPTION, ITEM_TYPE_CLERK_TITLE, ITEM_TYPE_CLERK_UNIT_NAME, ITEM_TYPE_CLERK_UNIT_TEL, 
										   ITEM_TYPE_CLERK_DEPARTMENT, ITEM_TYPE_CLERK_POSITION};
	/**
	 * Array order is the on-screen row order; the clerk list repeats these rows and appends the
	 * clerk title and four clerk rows.
	 */
	private static final Byte[] userItemIndex = {ITEM_TYPE_FACE, ITEM_TYPE_SN, ITEM_TYPE_WORTH, ITEM_TYPE_USER_INFO_TITLE,
										     ITEM_TYPE_USER_NICKNAME, ITEM_TYPE_USER_GENDER, ITEM_TYPE_USER_DESCRIPTION};
	
	//显示的标题和index
	private static final Map<Byte, Integer[]> items = new HashMap<Byte, Integer[]>();
	static {
		// Each value is a one-element array holding a title string resource, read as
		// items.get(type)[0] in initMenuView.
		items.put(ITEM_TYPE_FACE, new Integer[]{R.string.clerk_my_profile_face});
		items.put(ITEM_TYPE_SN, new Integer[]{R.string.clerk_my_profile_sn});	
		items.put(ITEM_TYPE_POINT, new Integer[]{R.string.clerk_my_profile_points});
		items.put(ITEM_TYPE_GLAMOUR, new Integer[]{R.string.clerk_my_profile_glamour});
		items.put(ITEM_TYPE_WORTH, new Integer[]{R.string.clerk_my_profile_worth});
		items.put(ITEM_TYPE_USER_NICKNAME, new Integer[]{R.string.clerk_my_profile_name});
		items.put(ITEM_TYPE_USER_GENDER, new Integer[]{R.string.clerk_my_profile_gender});
		items.put(ITEM_TYPE_USER_DESCRIPTION, new Integer[]{R.string.clerk_my_profile_intro});
		items.put(ITEM_TYPE_CLERK_UNIT_NAME, new Integer[]{R.string.clerk_my_profile_unit});
		items.put(ITEM_TYPE_CLERK_UNIT_TEL, new Integer[]{R.string.clerk_my_profile_phone});
		items.put(ITEM_TYPE_CLERK_DEPARTMENT, new Integer[]{R.string.clerk_my_profile_department});
		items.put(ITEM_TYPE_CLERK_POSITION, new Integer[]{R.string.clerk_my_profile_position});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		// The id extra defaults to 0 when absent, so a missing or zero id closes the screen before
		// any view setup or request.
		if(getIntent().getLongExtra("id", 0) == 0) {
			finish();
			return;
		}
		// Titles are read before initView because initHeaderBar supplies a default main title when
		// none is given.
		if(getIntent().hasExtra("mainTitle")) mainTitle = getIntent().getStringExtra("mainTitle");
		if(getIntent().hasExtra("subTitle")) subTitle = getIntent().getStringExtra("subTitle");	
		initView();
		getUserInfo(getIntent().getLongExtra("id", 0));
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		llContent = (LinearLayout) findViewById(R.id.llContent);
		//初始化HeaderBar布局
		initHeaderBar();
	}
	
	//初始化个人信息布局
	private void initMenuLayout(){
		// Clearing first keeps a repeated call from duplicating rows.
		llContent.removeAllViews();
		if(moUser.mqClerk != null){
			addMenuView(clerkItemIndex);
		} else {
			addMenuView(userItemIndex);
		}
	}
	
	/**
	 * Appends rows in array order; for userItemIndex that gives face, SN and worth rows, a title
	 * bar, then nickname, gender and description rows.
	 */
	private void addMenuView(Byte[] itemTypes){
		for (int i = 0; i < itemTypes.length; i++) {
			if(itemTypes[i] == ITEM_TYPE_USER_INFO_TITLE || itemTypes[i] == ITEM_TYPE_CLERK_TITLE){
				View view = ViewUtils.buildView(R.layout.common_profile_title, llContent);
				llContent.addView(view);
			}else {
				View view = ViewUtils.buildView(R.layout.common_profile_item, llContent);
				initMenuView(view, itemTypes[i]);
				llContent.addView(view);
			}
		}
		
	}
	
	//初始化个人信息条目布局
	private void initMenuView(View view, byte itemType){
		// Null for plain users; every branch below that reads it checks for null first.
		MqClerk mqClerk = moUser.mqClerk;
		// Rows start visible; branches below hide a row whose value is missing, leaving it in
		// llContent as GONE.
		view.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(items.get(itemType)[0]);
		TextView tvText = (TextView) view.findViewById(R.id.tvText);
		view.findViewById(R.id.ivArrow).setVisibility(View.GONE);
		// The tag carries the item type that the listener unboxes from Byte; every item row gets
		// the listener, but only the face row acts on it.
		view.setTag(itemType);
		view.setOnClickListener(listener);
		if(itemType == ITEM_TYPE_FACE){
			// The face row is made taller (76.66dp converted to pixels) to fit the round image,
			// and its title is centred vertically.
			view.getLayoutParams().height = ViewUtils.dip2px((float) 76.66);
			((RelativeLayout.LayoutParams) view.findViewById(R.id.tvTitle).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
			if(StringUtils.stringIsNotEmpty(moUser.face)){
				RoundImageView iv = (RoundImageView) view.findViewById(R.id.ivPic);
				iv.setVisibility(View.VISIBLE);
				tvText.setVisibility(View.GONE);
				CommonUIUtils.refreshFaceS(moUser, iv, this);
			} else {
				initTextView(tvText, getString(R.string.clerk_my_profile_face_hint), null, R.style.profile_item_value_hint, null, null);
				((RelativeLayout.LayoutParams) view.findViewById(R.id.tvText).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
			}
		} else if(itemType == ITEM_TYPE_SN){
			view.findViewById(R.id.ivArrow).setVisibility(View.GONE);
			// Shows the SN grouped by initSn at an explicit pixel text size; moUser.sn must be
			// non-null because toString is called on it.
			initTextView(tvText, initSn(moUser.sn.toString()), getResources().getDimension(R.dimen.profile_text_size), null, null, null);
		} else if(itemType == ITEM_TYPE_POINT) {
			if (moUser.moUserLevel!=null && moUser.moUserLevel.point!=null) {
				tvText.setText(moUser.moUserLevel.point.toString());
			} else 	{
				view.setVisibility(View.GONE);
			}
			
		} else if(itemType == ITEM_TYPE_GLAMOUR){
			if (mqClerk!=null && mqClerk.glamour!=null) {
				tvText.setText(mqClerk.glamour.toString());
			} else {
				view.setVisibility(View.GONE);
			}
		} else if(itemType == ITEM_TYPE_WORTH){
			// A null worth shows "0元"; otherwise StringUtils.initDouble formats the value before
			// the unit is appended.
			tvText.setText(moUser.worth!=null ? StringUtils.initDouble(moUser.worth)+"元" : "0元");
		} else if(itemType == ITEM_TYPE_CLERK_UNIT_TEL){
			view.findViewById(R.id.tvLine).setVisibility(View.GONE);
			if (mqClerk!=null && mqClerk.mqUnit!=null && StringUtils.stringIsNotEmpty(mqClerk.mqUnit.tel)) {
				initTextView(tvText, CommonUIUtils.initPhone(mqClerk.mqUnit.tel), null, R.style.profile_item_value_num, null, null);
			} else {
				view.setVisibility(View.GONE);
			}
		} else if(itemType == ITEM_TYPE_USER_NICKNAME){
			// A nickname equal to the SN string is shown as the grouped SN. Otherwise
			// refreshNickName fills the text, and initTextView gets null text, so it only applies
			// style and padding. nickName must be non-null.
			if(!moUser.nickName.equals(moUser.sn.toString())){
				CommonUIUtils.refreshNickName(moUser, tvText);
				initTextView(tvText, null, null, R.style.profile_item_value, getResources().getDimensionPixelSize(R.dimen.profile_text_padding_top), 
							getResources().getDimensionPixelSize(R.dimen.profile_text_padding_bottom));
			} else {
				initTextView(tvText, initSn(moUser.sn.toString()), getResources().getDimension(R.dimen.profile_text_size), null, null, null);
			}
		} else if(itemType == ITEM_TYPE_USER_GENDER){
			// Both a null and an empty gender hide the row.
			if (moUser.gender!=null && !moUser.gender.equals("")) {
				CommonUIUtils.refreshGender(moUser, tvText);
				initTextView(tvText, null, getResources().getDimension(R.dimen.profile_text_size), null, null, null);
			} else {
				view.setVisibility(View.GONE);
			}
		} else if(itemType == ITEM_TYPE_USER_DESCRIPTION){
			view.findViewById(R.id.tvLine).setVisibility(View.GONE);
			if (StringUtils.stringIsNotEmpty(moUser.description)) {
				initTextView(tvText, moUser.description, null, R.style.profile_item_value, null, null);
			} else {
				view.setVisibility(View.GONE);
			}
		} else if(itemType == ITEM_TYPE_CLERK_UNIT_NAME){
			view.findViewById(R.id.ivArrow).setVisibility(View.GONE);
			if (mqClerk!=null && StringUtils.stringIsNotEmpty(mqClerk.unitName)) {
				initTextView(tvText, mqClerk.unitName, null, R.style.profile_item_value, null, null);
			} else {
				view.setVisibility(View.GONE);
			}
		} else if(itemType == ITEM_TYPE_CLERK_DEPARTMENT){
			if (mqClerk!=null && StringUtils.stringIsNotEmpty(mqClerk.department)) {
				initTextView(tvText, mqClerk.department, null, R.style.profile_item_value, null, null);
			} else {
				view.setVisibility(View.GONE);
			}
		} else if(itemType == ITEM_TYPE_CLERK_POSITION){
			view.findViewById(R.id.tvLine).setVisibility(View.GONE);
			if (mqClerk!=null && StringUtils.stringIsNotEmpty(mqClerk.position)) {
				initTextView(tvText, mqClerk.position, null, R.style.profile_item_value, null, null);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		
		
	}
	
	/**
	 * Applies each argument only when it is non-null (text only when non-empty), so callers pass
	 * null to keep what the TextView already has. Size is set before the appearance, so a style
	 * that defines a text size overrides it. Padding is applied only when both values are given,
	 * with left and right forced to 0.
	 */
	private void initTextView(TextView tvText, String text, Float textSize, Integer textAppearance, Integer paddingTop, Integer paddingBottom){
		if(StringUtils.stringIsNotEmpty(text))
			tvText.setText(text);
		if(textSize != null)
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if(textAppearance != null)
			tvText.setTextAppearance(this, textAppearance);
		if(paddingTop != null && paddingBottom != null)
			tvText.setPadding(0, paddingTop, 0, paddingBottom);
	}
	
	//将userCode转换成3位一组显示
	private String initSn(String sn){
		// Inserts a space at index 3, then at index 7, which counts the first space, so
		// "123456789" becomes "123 456 789". The SN needs at least 6 characters, or the second
		// insert is out of range.
		return new StringBuffer(sn).insert(3, " ").insert(7, " ").toString();
	}
	
	//初始化HeaderBar布局
	private void initHeaderBar(){
		if(StringUtils.stringIsEmpty(mainTitle))
			mainTitle = "资料";
		// headerBar is inherited from the parent activity; subTitle may still be null here.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mainTitle, subTitle, null, null, false);
	}
	
	//点击事件
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			byte itemType = (Byte)v.getTag();
			// The drawable comes from the RoundImageView that refreshFaceS filled, so this needs a
			// face that is non-empty.
			if(itemType == ITEM_TYPE_FACE && StringUtils.stringIsNotEmpty(moUser.face)) {
				Drawable drawable = ((RoundImageView)v.findViewById(R.id.ivPic)).getDrawable();
				showImgViewerDialog(UserProfileActivity.this, drawable);
			}
		}
	};
	
	//获取个人资料
	private void getUserInfo(Long userId){
		// The loading indicator is hidden in the callback on both the success and the error path.
		showLoading(R.string.system_loading);
		MoUserService.getUserInfo(userId, new QnServiceHandler<MoUser>(){
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				// An empty errCode means success; any other result goes to the handler's default
				// onComplete.
				if(result.errCode.equals("")) {
					moUser = result.entity;
					initMenuLayout();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
}
