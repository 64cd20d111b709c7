/*
 * Lets a clerk pick customers and pass them to ClerkSendMessageCustomerActivity. onCreate builds
 * the views and asks MqClerkService for the customer list of the clerk named by the "clerkId"
 * extra, or of no specific clerk when it is absent. initCustomerList moves customers with an
 * mqMember to the top and sorts them. The search button narrows the list by nickname, and clearing
 * the input restores it. The select-all button toggles every member at once and keeps
 * selectMemberSize and the header count in step. The header's right button gathers all flagged
 * customers and sends them on.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.DialogSelectCustomerAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogSelectCustomerActivity extends IHooActivity implements View.OnClickListener {

	public static final int TYPE_CUSTOMER = 1;
	public static final int TYPE_MEMBER = 2;

	/**
	 * Rebuilt by initSelectMember just before sending, so it only reflects the isSelected flags at
	 * the moment the header button is pressed.
	 */
	public ArrayList<MoUser> selectList = new ArrayList<MoUser>();

	private Button btnFind;
	private EditText etInput;
	private ListView lvCustomerList;

	/**
	 * Full result of the last load, members first; the adapter shows this list whenever no search
	 * is active.
	 */
	private List<MoUser> customerList = new ArrayList<MoUser>();

	/**
	 * Search matches taken from customerList, so they are the same MoUser objects and a flag set
	 * while filtered also shows up in customerList.
	 */
	private List<MoUser> resultList = new ArrayList<MoUser>();

	private RelativeLayout rlBack;
	private DialogSelectCustomerAdapter adapter;

	private TextView noListHint;

	public Button btnAllSelectMember;

	/**
	 * Flipped on each press of btnAllSelectMember, so presses alternate between selecting and
	 * clearing all members.
	 */
	public Boolean isSelectMemberAll = false;

	/**
	 * Count shown in the header button. selectList is empty when fields initialise, so it starts
	 * at 0 and only selectMemberAllOrNot changes it afterwards.
	 */
	public Integer selectMemberSize = selectList.size();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_customer);
		initView();
		// A missing extra and an extra of 0 both end up as 0, which getCustomerList sends to the
		// service as null.
		if (getIntent().hasExtra("clerkId")) {
			getCustomerList(getIntent().getLongExtra("clerkId", 0));
		} else {
			getCustomerList(0L);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		etInput = (EditText) findViewById(R.id.etInput);
		btnFind = (Button) findViewById(R.id.btnFind);
		lvCustomerList = (ListView) findViewById(R.id.lvCustomerList);
		noListHint = (TextView) findViewById(R.id.noListHint);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		btnAllSelectMember = (Button) findViewById(R.id.btnAllSelectMember);

		String text = ViewUtils.getStringByResID(
				R.string.dialog_select_customer_define, 0);
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCC00")),
				2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 初始化标题栏
		initHeaderBar();
		adapter = new DialogSelectCustomerAdapter(customerList, this);
		lvCustomerList.setAdapter(adapter);

		noListHint.setText("惨，ta还没客户");
		noListHint.setTextColor(getResources().getColor(
				R.color.list_no_content));
		btnFind.setOnClickListener(this);
		noListHint.setOnClickListener(this);
		btnAllSelectMember.setOnClickListener(this);
		etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// find swaps in an adapter over resultList, so an emptied input puts back an
				// adapter over the full customerList; a non-empty input changes nothing until the
				// search button is pressed.
				if (s == null || s.length() == 0) {
					adapter = new DialogSelectCustomerAdapter(customerList,
							DialogSelectCustomerActivity.this);
					lvCustomerList.setAdapter(adapter);
					if (customerList.size() > 0) {
						noListHint.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initHeaderBar() {
		headerBar
				.initHeaderBar(
						CommonHeaderBar.SHOW_TYPE_CENTER,
						getIntent().hasExtra("title") ? ("选择" + getIntent()
								.getStringExtra("title")) : getResources()
								.getString(R.string.dialog_select_customer_title),
						(MoUserService.getCurrentClerk() != null ? MoUserService
								.getCurrentClerk().unitName : ""),
						R.drawable.btn_green_s, null, false);
		headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_green_s);
		headerBar.btnHeaderRight1.setTextSize(0,
				getResources().getDimension(R.dimen.text_size_eq_40px));
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	/**
	 * Shows the loading indicator and hides the empty hint until the reply arrives; the handler
	 * then refills customerList in place so the existing adapter can simply be notified.
	 */
	private void getCustomerList(Long clerkId) {
		showLoading(R.string.system_loading);
		noListHint.setVisibility(View.GONE);
		// A clerkId of 0 is sent as null.
		MqClerkService.getCustomerList(
				clerkId.longValue() == 0L ? null : clerkId,
				new QnServiceHandler<MoUser>() {
					@Override
					public void onComplete(QnServiceResult<MoUser> result) {
						hideLoading();
						// An empty errCode means success; any other code is left to the base
						// handler's onComplete.
						if (result.errCode.equals("")) {
							customerList.clear();
							// Ordering and the header count only run when the reply has rows.
							if (result.list != null && result.list.size() != 0) {
								customerList.addAll(result.list);
								initCustomerList();
							}
							// With no customers the header reads a count of "0" and the hint
							// shows; tapping the hint opens UnitSpreadActivity.
							if (customerList.isEmpty()) {
								String text = ViewUtils
										.getStringByResID(
												R.string.dialog_select_team_member_define,
												"0");
								SpannableString spanText = new SpannableString(
										text);
								spanText.setSpan(new ForegroundColorSpan(Color
										.parseColor("#FFCC00")), 2,
										text.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								headerBar.btnHeaderRight1.setText(spanText);
								noListHint.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	/**
	 * Pulls every customer that has an mqMember out of customerList and reinserts them at the
	 * front in descending member order. The select-all button gets a different background
	 * depending on whether any member exists. The header count is then redrawn from
	 * selectMemberSize.
	 */
	private void initCustomerList() {

		List<MoUser> tempList = new ArrayList<MoUser>();
		for (MoUser item : customerList) {
			if (item.mqMember != null) {
				tempList.add(item);
			}
		}
		if (tempList.size() > 0) {
			for (MoUser item : tempList) {
				customerList.remove(item);
			}
			Collections.sort(tempList, new ComparatorUser());
			// ComparatorUser sorts ascending, so reversing gives descending order, e.g. (type 1,
			// id 5), (type 2, id 3), (type 2, id 4) becomes (2, 4), (2, 3), (1, 5).
			Collections.reverse(tempList);
			customerList.addAll(0, tempList);
			btnAllSelectMember
					.setBackgroundResource(R.drawable.btn_member_select_s);
		} else {
			btnAllSelectMember
					.setBackgroundResource(R.drawable.btn_member_select_not_all_s);
		}
		// Everything from the third character of the label onwards is drawn in yellow.
		String text = ViewUtils.getStringByResID(
				R.string.dialog_select_team_member_define,
				selectMemberSize.toString());
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCC00")),
				2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		headerBar.btnHeaderRight1.setText(spanText);

	}

	/**
	 * Walks customerList instead of the adapter's list, so customers hidden by an active search
	 * still count when they are flagged.
	 */
	private void initSelectMember() {
		selectList.clear();
		for (MoUser item : customerList) {
			if (item.isSelected)
				selectList.add(item);
		}

	}

	/**
	 * Blank input only shows a toast and leaves the list as it was.
	 */
	private void find() {
		if (etInput.getText() == null || etInput.getText().toString().equals("")) {
			ViewUtils.showToast("请先输入名称");
			return;
		}
		String input = etInput.getText().toString();
		resultList.clear();
		for (MoUser item : customerList) {
			// String.contains is case-sensitive and matches anywhere in the nickname; customers
			// without a nickname never match.
			if (item.nickName != null && item.nickName.contains(input)) {
				resultList.add(item);
			}
		}
		if (resultList.isEmpty()) {
			noListHint.setVisibility(View.VISIBLE);
			noListHint.setText("没有这个客户哦");
		} else {
			noListHint.setVisibility(View.GONE);
		}
		adapter = new DialogSelectCustomerAdapter(resultList, this);
		lvCustomerList.setAdapter(adapter);
	}

	/**
	 * Sets or clears isSelected on every member and counts how many actually changed. Each member
	 * adds 1, and one already in the target state takes it back. With 3 members of which 1 is
	 * selected, selecting all gives num 2 and raises selectMemberSize by 2. Non-members are left
	 * untouched.
	 */
	private void selectMemberAllOrNot(Boolean b) {
		Integer num = 0;
		for (MoUser item : customerList) {
			if (item.mqMember != null) {
				if (b) {
					if (item.isSelected)
						num--;
					item.isSelected = true;
				} else {
					if (!item.isSelected)
						num--;
					item.isSelected = false;
				}
				num++;
			}
		}
		// When no member changed state, the button background, the count and the list all stay as
		// they are.
		if (num > 0) {
			if (b) {
				btnAllSelectMember
						.setBackgroundResource(R.drawable.btn_member_select_all_s);

				selectMemberSize = selectMemberSize + num;
			} else {
				btnAllSelectMember
						.setBackgroundResource(R.drawable.btn_member_select_s);

				// Clearing subtracts the changed count but never lets the total drop below 0.
				selectMemberSize = ((selectMemberSize - num) > 0) ? (selectMemberSize - num)
						: 0;
			}
			String text = ViewUtils.getStringByResID(
					R.string.dialog_select_team_member_define,
					selectMemberSize.toString());
			SpannableString spanText = new SpannableString(text);
			spanText.setSpan(
					new ForegroundColorSpan(Color.parseColor("#FFCC00")), 2,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			headerBar.btnHeaderRight1.setText(spanText);
			// The current adapter may be the search one; it holds the same objects, so the changed
			// flags show either way.
			adapter.notifyDataSetChanged();
		}
	}

	public void setSelectedCustomer(SpannableString spanText) {

		headerBar.btnHeaderRight1.setText(spanText);
	}

	@Override
	public void onClick(View v) {
		if (v == rlBack) {
			finish();
		} else if (v == headerBar.btnHeaderRight1) {
			initSelectMember();
			if (selectList == null || selectList.size() == 0) {
				ViewUtils.showToast("请选择客户！");
				return;
			}
			Intent intent = new Intent(this, ClerkSendMessageCustomerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", selectList);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == noListHint) {
			startActivity(new Intent(this, UnitSpreadActivity.class));
		} else if (v == btnFind) {
			find();
		} else if (v == btnAllSelectMember) {
			// The new value decides whether selectMemberAllOrNot selects or clears.
			isSelectMemberAll = !isSelectMemberAll;
			selectMemberAllOrNot(isSelectMemberAll);
		}
	}

	/**
	 * Orders by mqMember.memberTypeId and then by mqMember id, both ascending. It reads mqMember
	 * without a null check, so it is only given the member-only list built in initCustomerList.
	 */
	public class ComparatorUser implements Comparator {
		@Override
		public int compare(Object item1, Object item2) {
			MoUser temp1 = (MoUser) item1;
			MoUser temp2 = (MoUser) item2;
			int result = temp1.mqMember.memberTypeId
					.compareTo(temp2.mqMember.memberTypeId);
			if (result == 0) {
				result = temp1.mqMember.getId().compareTo(
						temp2.mqMember.getId());
			}
			return result;
		}

	}
}
