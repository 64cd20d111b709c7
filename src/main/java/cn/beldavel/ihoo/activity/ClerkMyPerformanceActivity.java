/*
 * Shows the current user's clerk performance: an avatar, a start date, styled counters, a menu
 * grid, and a header button to the performance list. onCreate builds the views once. onResume
 * checks the current user each time and closes the screen if there is none, then refreshData fills
 * the views, so the figures update on every return. The header and counters are filled only when
 * the user has a clerk profile; otherwise they keep their previous content.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.ClerkMyPerformanceMenuAdapter;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;

public class ClerkMyPerformanceActivity extends IHooActivity implements View.OnClickListener {
	private GridView gvMenu;
	private ClerkMyPerformanceMenuAdapter adapter;
	private ImageView ivFace;
	private TextView tvDate;
	private TextView tvGlamour;
	private TextView tvChatCount;
	private TextView tvCustomer;
	private TextView tvPhoneCount;
	private TextView tvRanking;
	private TextView tvStatusCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_my_performance);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refreshData dereferences the current user many times, so a missing user closes the
		// screen instead.
		if (MoUserService.getCurrentUser() == null) {
			finish();
			return;
		}

		refreshData();
	}

	private void initView() {
		ivFace = (ImageView) findViewById(R.id.ivFace);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvGlamour = (TextView) findViewById(R.id.tvGlamour);
		tvChatCount = (TextView) findViewById(R.id.tvChatCount);
		tvCustomer = (TextView) findViewById(R.id.tvCustomer);
		tvPhoneCount = (TextView) findViewById(R.id.tvPhoneCount);
		tvStatusCount = (TextView) findViewById(R.id.tvStatusCount);
		tvRanking = (TextView) findViewById(R.id.tvRanking);
		gvMenu = (GridView) findViewById(R.id.gvMenu);

		// One row of two string ids, set before the bar's initView so the bar is built with them.
		int[][] stringId = new int[][] {
				{ R.string.clerk_my_performance_text_2_1, R.string.clerk_my_performance_text_2_2 },
		};
		bottomCloudBar.setStringId(stringId);
		bottomCloudBar.initView();

		// The adapter draws one menu entry per key, in this order.
		String[] menuKeys = new String[] { "write_status", "my_qr", "my_customer", "synchronize", "forum" };
		adapter = new ClerkMyPerformanceMenuAdapter(this, menuKeys);
		gvMenu.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initHeaderBar(String title, String subTitle) {
		// Called from refreshData on each resume, so the listener, title, and subtitle are applied
		// again every time.
		headerBar.btnHeaderRight1.setOnClickListener(this);
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, subTitle, R.drawable.btn_clerk_performance_60, null,
				false);
	}

	private void refreshData() {
		// A non-empty face loads the remote image. Otherwise gender "M" gets the male placeholder,
		// and any other value, including null, gets the female one.
		if (StringUtils.stringIsNotEmpty(MoUserService.getCurrentUser().face)) {
			ImageManager.loadImageS(MoUserService.getCurrentUser().face, ivFace, getWindowManager(), null, null);
		} else {
			if ("M".equals(MoUserService.getCurrentUser().gender)) {
				ivFace.setImageResource(R.drawable.ic_face_male);
			} else {
				ivFace.setImageResource(R.drawable.ic_face_female);
			}
		}

		MqClerk mqClerk = MoUserService.getCurrentUser().mqClerk;
		// With no clerk profile, only the avatar is updated.
		if (mqClerk == null) {
			return;
		}

		initHeaderBar("我的业绩", mqClerk.unitName);

		// Formats the clerk's createTime as yyyy-MM-dd and inserts it into the date template.
		tvDate.setText(ViewUtils.getStringByResID(R.string.clerk_my_performance_date,
				DateTimeUtils.formatDateByPattern(mqClerk.createTime, "yyyy-MM-dd")));

		// Each counter is converted with toString, so each field must be non-null here. The
		// customer line uses toutAmount.
		initTextView(R.string.clerk_my_performance_glamour, mqClerk.glamour.toString(), tvGlamour);
		initTextView(R.string.clerk_my_performance_chat_all, mqClerk.chatAll.toString(), tvChatCount);
		initTextView(R.string.clerk_my_performance_customer, mqClerk.toutAmount.toString(), tvCustomer);
		initTextView(R.string.clerk_my_performance_phone, mqClerk.callAll.toString(), tvPhoneCount);
		initTextView(R.string.clerk_my_performance_status, MoUserService.getCurrentUser().statusCount.toString(), tvStatusCount);
	}

	/**
	 * Fills the template with the value and colours characters from index 3 to the end grey. For
	 * example, a 10-character text keeps its first three characters in the default colour and
	 * greys 3 to 9. The clerk_home_member id under UI scheme 3 switches to another template, but
	 * no call shown here passes that id.
	 */
	private void initTextView(int stringId, String iLove, TextView tv) {
		// Cleared first because the text is added with append, which would otherwise pile up
		// across resumes.
		tv.setText(null);

		String stringByResID = null;
		if (stringId == R.string.clerk_home_member &&
				SettingService.getByteSetting(SettingItem.CATEGORY_UI_SCHEME) == 3) {
			stringByResID = ViewUtils.getStringByResID(R.string.clerk_home_member_scheme3, iLove);
		} else {
			stringByResID = ViewUtils.getStringByResID(stringId, iLove);
		}

		SpannableString spanString = new SpannableString(stringByResID);
		if (stringByResID.length() > 2) {
			spanString.setSpan(new ForegroundColorSpan(QnApplication.appContext.getResources().getColor(R.color.gray_text)), 3,
					stringByResID.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.append(spanString);
	}

	@Override
	public void onClick(View v) {
		// The header's right button opens ClerkPerformanceListActivity.
		if (v == headerBar.btnHeaderRight1) {
			Intent intent = new Intent(this, ClerkPerformanceListActivity.class);
			startActivity(intent);
		}
	}
}
