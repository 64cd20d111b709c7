/*
 * Lets a clerk pick members of the current clerk's unit, shown grouped by member type in an
 * expandable list, and sends the picked users to ClerkSendMessageCustomerActivity. onCreate builds
 * the views and requests the member types. Their callback creates one empty user list per type and
 * the list adapter. Expanding a group fetches that type's first page, and the footer's "more" link
 * fetches later pages. Selection lives in the isSelected flags of the shared MoUser and
 * MqMemberType objects, while selectMemberSize drives the header count. A nickname search over the
 * loaded users temporarily swaps in a flat ListView.
 */
package cn.beldavel.ihoo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitMgtMemberListAdapter;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqMemberType;
import cn.beldavel.ihquan.service.MqCategoryService;
import cn.beldavel.ihquan.service.MqMemberService;
import cn.beldavel.ihquan.service.MqMemberTypeService;

import java.util.ArrayList;
import java.util.List;

public class DialogSelectMemberActivity extends IHooActivity implements View.OnClickListener,
	ExpandableListView.OnGroupExpandListener {
    /**
     * Page size for every member request; the offset sent with it is the number of users already
     * loaded in that group.
     */
    private static final int LIMIT = 20;

    public ExpandableListView elvList; // 会员列表
    private UnitMgtMemberListAdapter adapter; // 会员列表适配器
    private EditText etInput; // 输入框
    private Button btnFind; // 查找按钮
    private MemberAdapter sAdapter;// 查询会员列表适配器

    private View footerView; // 底部查看更多视图
    private TextView tvMore;
    private LinearLayout llLoading;

    /**
     * Index i of this list holds the loaded users of typeList index i; every lookup by group
     * position depends on the two lists staying the same length and order.
     */
    private List<List<MoUser>> userList = new ArrayList<List<MoUser>>(); // 会员列表,以会员类型分组
    private List<MqMemberType> typeList = new ArrayList<MqMemberType>(); // 会员类型列表
    /**
     * Declared as ArrayList, which is Serializable, because onClick hands it to
     * Bundle.putSerializable; it is rebuilt from the isSelected flags just before sending.
     */
    public ArrayList<MoUser> selectList = new ArrayList<MoUser>(); // 选择的会员
    /**
     * The same list object is handed to every MemberAdapter; find clears and refills it in place.
     */
    private List<MoUser> resultList = new ArrayList<MoUser>(); // 查询结果列表

    /**
     * Flipped before each call to selectMemberAllOrNot, so starting at false makes the first click
     * select all.
     */
    public Boolean isSelectMemberAll = false; // 判断是否全选
    /**
     * Evaluated while selectList is still empty, so it starts at 0. Afterwards only
     * selectMemberAllOrNot and MemberAdapter.selectMember change it; it is not recomputed from
     * selectList.
     */
    public Integer selectMemberSize = selectList.size(); // 已选会员的数量
    private TextView noListHint; // 暂无会员提示
    public Button btnAllSelectMember; // 全选按钮
    /**
     * Flat list of search results; find and the text watcher keep only one of it and elvList
     * visible.
     */
    private ListView lvist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dialog_select_member);
	initView();
	// Runs after initView because the callback touches btnAllSelectMember, noListHint and elvList.
	getMemberTypeList();
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    private void initView() {
	etInput = (EditText) findViewById(R.id.etInput);
	btnFind = (Button) findViewById(R.id.btnFind);
	elvList = (ExpandableListView) findViewById(R.id.elvList);
	noListHint = (TextView) findViewById(R.id.noListHint);
	btnAllSelectMember = (Button) findViewById(R.id.btnAllSelectMember);
	lvist = (ListView) findViewById(R.id.lvist);
	// The footer is inflated only once, so a repeat call reuses the same view and listener.
	if (footerView == null) {
	    footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_more, null);
	    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
		    ViewUtils.dip2px(46.66f));
	    footerView.setLayoutParams(lp);
	    llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
	    tvMore = (TextView) footerView.findViewById(R.id.tvMore);
	    tvMore.setOnClickListener(this);
	}
	elvList.setGroupIndicator(null);
	// Attached here, before initMemberList calls setAdapter; older platform versions require that
	// order for list footers.
	elvList.addFooterView(footerView);
	elvList.setOnGroupExpandListener(this);
	noListHint.setText(MqCategoryService.getUISchemeString(R.string.class, "no_member"));
	initHeaderBar();

	btnFind.setOnClickListener(this);
	btnAllSelectMember.setOnClickListener(this);

	// The list does not filter as the user types; searching happens only from the find button. The
	// watcher only handles the input becoming empty, switching back to the grouped list.
	etInput.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s == null || s.length() == 0) {
		    DialogSelectMemberActivity.this.elvList.setVisibility(View.VISIBLE);
		    DialogSelectMemberActivity.this.lvist.setVisibility(View.GONE);
		    if (DialogSelectMemberActivity.this.userList != null
			    && DialogSelectMemberActivity.this.userList.size() > 0) {
			// Refreshes the group rows so selections toggled in search results show there, since
			// both lists hold the same MoUser objects.
			adapter.notifyDataSetChanged();
			noListHint.setVisibility(View.GONE);
		    } else {
			noListHint.setVisibility(View.VISIBLE);
			noListHint.setText(MqCategoryService.getUISchemeString(R.string.class, "no_member"));
		    }
		}
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	});
    }

    private void initHeaderBar() {
	headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
		getResources().getString(R.string.dialog_select_member_title), MoUserService.getCurrentClerk() != null ? MoUserService
			.getCurrentClerk().unitName : "", R.drawable.btn_green_s, null, false);
	headerBar.btnHeaderRight1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
		R.dimen.text_size_eq_40px));
	headerBar.btnHeaderRight1.setOnClickListener(this);
	// The label is formatted with a count of 0. From index 2 to the end it is coloured, so the
	// text must have at least two characters.
	String text = ViewUtils
		.getStringByResID(R.string.dialog_select_customer_define, Integer.valueOf(0));
	SpannableString style = new SpannableString(text);
	style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCC00")), 2, text.length(),
		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	headerBar.btnHeaderRight1.setText(style);
    }

    /**
     * 获取单位特定类型会员用户信息列表
     * 
     * @param typeId
     *            会员类型id
     * @param offset
     *            偏移量
     * @param position
     *            类型所在分组位置
     * @param size
     *            该类型会员数量
     */
    private void getUnitMemberUserList(Long typeId, final int offset, final int position, final int size) {
	// 显示loading
	showLoading(R.string.system_loading); // 加载中
	// Requests up to LIMIT users of typeId starting at offset; the results go into userList at
	// index position.
	MqMemberService.getUnitMemberUserList(typeId, offset, LIMIT, new QnServiceHandler<MoUser>() {

	    @Override
	    public void onComplete(QnServiceResult<MoUser> result) {
		DialogSelectMemberActivity.this.hideLoading();
		DialogSelectMemberActivity.this.notifyCacheDataUpdated();
		// Restores the footer to its "more" state whatever the outcome, undoing what the tvMore
		// click set.
		llLoading.setVisibility(View.GONE);
		tvMore.setVisibility(View.VISIBLE);
		// When errCode equals the empty string, the results are merged; any other code goes to the
		// base handler's onComplete.
		if (result.errCode.equals("")) {
		    if (result.list != null && result.list.size() > 0) {
			// Offset 0 comes from onGroupExpand, a first-page load. The group is cleared only when
			// the new page has rows, so an empty first page leaves earlier rows in place.
			if (offset == 0) { // 从头加载时清空原有数据
			    userList.get(position).clear();
			}

			elvList.setVisibility(View.VISIBLE); // 列表显示
			// Appends at the end. For example, with 20 users loaded and offset 20, users 21 to 40
			// land at indexes 20 to 39.
			userList.get(position).addAll(userList.get(position).size(), result.list);
			adapter.notifyDataSetChanged();
		    }
		} else {
		    super.onComplete(result);
		}
	    }
	});
    }

    /**
     * 获取单位会员类型
     */
    private void getMemberTypeList() {
	// Requires a current clerk; unlike initHeaderBar, there is no null check here.
	Long unitId = MoUserService.getCurrentClerk().unitId;
	// 显示loading
	showLoading(R.string.system_loading); // 加载中
	MqMemberTypeService.getMemberTypeList(unitId, new QnServiceHandler<MqMemberType>() {

	    @Override
	    public void onComplete(QnServiceResult<MqMemberType> result) {
		DialogSelectMemberActivity.this.hideLoading();
		if (result.errCode.equals("")) {
		    // On an empty type list, typeList is emptied but initMemberList is not run, so
		    // userList and the adapter keep their earlier state.
		    typeList.clear();
		    if (result.list != null && result.list.size() > 0) {
			typeList.addAll(result.list);
			// 刷新列表
			initMemberList();
			adapter.notifyDataSetChanged();
			btnAllSelectMember.setBackgroundResource(R.drawable.btn_member_select_s);
		    } else {
			btnAllSelectMember.setBackgroundResource(R.drawable.btn_member_select_not_all_s);
			noListHint.setVisibility(View.VISIBLE);
		    }

		} else {
		    super.onComplete(result);
		}
	    }
	});
    }

    /**
     * Gives each type one empty list and builds a fresh adapter over the shared userList and
     * typeList.
     */
    private void initMemberList() {
	userList.clear();
	if (0 < typeList.size()) {
	    for (int i = 0; i < typeList.size(); i++) {
		ArrayList<MoUser> arr = new ArrayList<MoUser>();
		userList.add(arr);
	    }
	}
	adapter = new UnitMgtMemberListAdapter(userList, typeList, this, true);
	elvList.setAdapter(adapter);
    }

    /**
     * 获取已选的会员列表
     */
    private void initSelectMember() {
	// Only users already loaded into userList can be collected; a type whose group was never
	// loaded adds nobody, even if the type itself is flagged.
	selectList.clear();
	if (userList != null && userList.size() > 0) {
	    for (List<MoUser> list : userList) {
		if (list != null && list.size() > 0) {
		    for (MoUser moUser : list) {
			if (moUser.isSelected == true) {
			    selectList.add(moUser);
			}
		    }
		}
	    }
	}
    }

    // 查找到指定会员
    private void find() {
	// Input that is not blank is searched as typed, untrimmed. Blank input only shows a toast.
	if (etInput.getText() != null && !etInput.getText().toString().equals("")) {

	    String str = etInput.getText().toString(); // 输入查询内容
	    resultList.clear();
	    if (userList != null && userList.size() > 0) {
		for (List<MoUser> list : userList) {
		    if (list != null && list.size() > 0) {
			// 判断类型下会员是否有查询对象
			for (MoUser moUser : list) {
			    // Plain case-sensitive substring match on nickName; users without a nickname never
			    // match.
			    if (moUser.nickName != null && moUser.nickName.contains(str)) {
				resultList.add(moUser);
			    }
			}
		    }
		}
	    }
	    if (resultList.isEmpty()) {
		noListHint.setVisibility(View.VISIBLE);
		noListHint.setText("没有这个客户哦"); // 没有查到客户
	    } else {
		noListHint.setVisibility(View.GONE);
	    }
	    elvList.setVisibility(View.GONE);
	    lvist.setVisibility(View.VISIBLE);
	    // A new adapter is built on every search over the refilled resultList.
	    sAdapter = new MemberAdapter(resultList, this);
	    lvist.setAdapter(sAdapter);
	} else {
	    ViewUtils.showToast("请先输入名称"); // 请先输入客户名称
	}
    }

    // 修改Header右侧文字
    public void setSelectedMember(SpannableString str) {
	headerBar.btnHeaderRight1.setText(str);
    }

    /**
     * 全选或全不选
     * 
     * @param type
     *            true 全选/false 全不选
     */
    private void selectMemberAllOrNot(Boolean type) {
	// Sums memberCount over the types with a positive count. For example, counts 5, null and 12
	// give 17.
	Integer maxCount = 0;
	if ((typeList == null) || (typeList.size() == 0)) {
	    ViewUtils.showToast("暂无会员"); // 暂无会员
	    return;
	}
	for (int indexTypeList = 0; indexTypeList < typeList.size(); indexTypeList++) {
	    MqMemberType mqMemberType = typeList.get(indexTypeList);
	    if (mqMemberType.memberCount != null && mqMemberType.memberCount > 0) { // 判断会员数量大于0
		maxCount += mqMemberType.memberCount;
		// Only types whose flag differs change. When selecting all, an unloaded group is expanded,
		// which fires onGroupExpand and fetches its first page.
		if (mqMemberType.isSelected != type) {
		    mqMemberType.isSelected = type; // 选定该类型所有会员
		    if ((type) && (userList.get(indexTypeList).size() == 0)) { // 全选时,如果当前类型未加载会员，则展开该类型以加载会员信息
			elvList.expandGroup(indexTypeList);
		    }
		}
	    }
	}
	// If every count is null or zero, the header and button stay unchanged, although onClick has
	// already flipped isSelectMemberAll.
	if (maxCount > 0) {
	    if (type) {
		btnAllSelectMember.setBackgroundResource(R.drawable.btn_member_select_all_s);
		// The header shows the total memberCount of the types, not the number of users loaded.
		selectMemberSize = maxCount;
	    } else {
		btnAllSelectMember.setBackgroundResource(R.drawable.btn_member_select_s);
		selectMemberSize = 0;
	    }
	    String text = ViewUtils.getStringByResID(R.string.dialog_select_team_member_define,
		    selectMemberSize.toString());
	    SpannableString style = new SpannableString(text);
	    style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCC00")), 2, text.length(),
		    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    headerBar.btnHeaderRight1.setText(style);
	    adapter.notifyDataSetChanged();
	}
    }

    @Override
    public void onClick(View v) {
	// The header's right button sends; it needs at least one selected loaded user.
	if (v == headerBar.btnHeaderRight1) {
	    // 发送群发信息
	    initSelectMember(); // 初始化已选会员
	    if ((selectList == null) || (selectList.size() == 0)) {
		ViewUtils.showToast("请选择客户！");
		return;
	    }
	    Intent intent = new Intent(this, ClerkSendMessageCustomerActivity.class);
	    intent.putExtra("title", "群发会员消息");
	    Bundle bundle = new Bundle();
	    // The target activity receives the selected users under "data" and the heading under
	    // "title".
	    bundle.putSerializable("data", selectList);
	    intent.putExtras(bundle);
	    startActivity(intent);
	} else if (v == noListHint) {
	    Intent intent = new Intent(this, UnitSpreadActivity.class);
	    startActivity(intent);
	} else if (v == btnFind) {
	    find();
	} else if (v == btnAllSelectMember) { // 全选或全不选
	    // The flag is flipped first, so the call receives the new state: true means select all.
	    isSelectMemberAll = !isSelectMemberAll; // 控制全选或全不选变量
	    selectMemberAllOrNot(isSelectMemberAll);
	} else if (v == tvMore) { // 查看更多
	    // Each expanded group that has at least one page loaded but fewer than memberCount users
	    // requests its next page at offset = loaded. For example, with memberCount 45, offsets 20
	    // and then 40 are fetched, then the group stops. Several groups can request at once.
	    for (int i = 0; i < typeList.size(); i++) {
		MqMemberType t = typeList.get(i);
		int loaded = userList.get(i).size();
		if (elvList.isGroupExpanded(i) && loaded > 0 && t.memberCount != null && loaded < t.memberCount) {
		    tvMore.setVisibility(View.GONE);
		    llLoading.setVisibility(View.VISIBLE);
		    getUnitMemberUserList(t.getId(), loaded, i, t.memberCount); // 加载下一页会员
		}
	    }
	}
    }

    @Override
    public void onGroupExpand(int groupPosition) {
	// Only an empty group triggers a load, so collapsing and re-expanding a loaded group does not
	// refetch.
	if ((userList.get(groupPosition) == null) || (userList.get(groupPosition).size() == 0)) {
	    getUnitMemberUserList(typeList.get(groupPosition).getId(), 0, groupPosition,
		    typeList.get(groupPosition).memberCount); // 加载该类型会员
	}
    }

    // 查询结果列表适配器
    public class MemberAdapter extends BaseAdapter {
	/**
	 * Holds the activity's resultList itself, so later finds change what this adapter sees.
	 */
	private List<MoUser> customerList;
	private Context context;

	public MemberAdapter(List<MoUser> customerList, Context context) {
	    this.customerList = customerList;
	    this.context = context;
	}

	@Override
	public int getCount() {
	    return customerList.size();
	}

	@Override
	public Object getItem(int position) {
	    return customerList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    // The row position doubles as the id.
	    return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    CustomerHolder holder = null;
	    // A new row is built with a fixed height of 60dp and a cached holder; recycled rows reuse
	    // the holder from the tag.
	    if (convertView == null) {
		convertView = ViewUtils.buildView(R.layout.dialog_select_customer_row, context);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
			ViewUtils.dip2px(60f));
		convertView.setLayoutParams(param);
		holder = new CustomerHolder();
		holder.ivFace = (ImageView) convertView.findViewById(R.id.ivFace);
		holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		holder.tvWorth = (TextView) convertView.findViewById(R.id.tvWorth);
		holder.rlSelectMember = (RelativeLayout) convertView.findViewById(R.id.rlSelectMember);
		holder.ivSelectMember = (ImageView) convertView.findViewById(R.id.ivSelectMember);
		holder.ivVip = (ImageView) convertView.findViewById(R.id.ivVip);
		holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
		convertView.setTag(holder);
	    } else {
		holder = (CustomerHolder) convertView.getTag();
	    }
	    // A null user leaves the recycled row as it was, with no click handlers set on this pass.
	    if ((holder != null) && (customerList.get(position) != null)) {

		final MoUser user = customerList.get(position);
		final CustomerHolder clerkHolder = holder; // 点击选定会员时使用

		// Clears the face first so a recycled row does not show the previous user's image while
		// the new one loads.
		holder.ivFace.setImageBitmap(null);
		if ((user.face == null) || (user.face.equals(""))) {
		    // Only "M" gets the male icon; any other gender, including null, gets the female icon.
		    if ("M".equals(user.gender)) {
			holder.ivFace.setImageResource(R.drawable.ic_face_male);
		    } else {
			holder.ivFace.setImageResource(R.drawable.ic_face_female);
		    }
		} else {
		    ImageManager.loadImageS(user.face, holder.ivFace, ((IHooActivity) context).getWindowManager(), null,
			    null);
		}

		CommonUIUtils.refreshNickName(user, holder.tvName);
		// Members show their type name and, when one is present, their card number; non-members
		// show their worth, with "0元" when it is null.
		if (user.mqMember != null) {
		    holder.ivVip.setVisibility(View.VISIBLE);
		    holder.tv1.setText(user.mqMember.mqMemberType.name);
		    if (StringUtils.stringIsNotEmpty(user.mqMember.oriCardNum)) {
			holder.tvWorth.setText(ViewUtils.getStringByResID(R.string.user_profile_member_id,
				user.mqMember.oriCardNum));
		    }
		    holder.tvWorth.setTextColor(Color.parseColor("#FD9802"));
		} else {
		    holder.ivVip.setVisibility(View.GONE);
		    holder.tv1.setText("身价");
		    holder.tvWorth.setText((user.worth != null) ? StringUtils
			    .initDouble(user.worth) + "元" : "0元");
		    holder.tvWorth.setTextColor(Color.parseColor("#666666"));
		}
		// 全选设置
		holder.ivSelectMember.setImageDrawable(context.getResources().getDrawable(
			R.drawable.ic_not_selected_s));
		// The not-selected icon is set first so a recycled row never keeps a previous user's check
		// mark.
		if (user.isSelected) { // 被选定显示对号
		    holder.ivSelectMember.setImageDrawable(context.getResources()
			    .getDrawable(R.drawable.ic_selected_s));
		}

		// 控制会员选择
		holder.rlSelectMember.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View arg0) {
			selectMember(user, clerkHolder);
		    }
		});

		// The whole row and its selection area both toggle the same user.
		convertView.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View arg0) {
			selectMember(user, clerkHolder);
		    }
		});
	    }
	    return convertView;
	}

	// 点击选定或取消选定会员
	public void selectMember(MoUser user, final CustomerHolder clerkHolder) {
	    // The context must be this activity, as find passes; any other context makes the cast
	    // fail.
	    DialogSelectMemberActivity activity = (DialogSelectMemberActivity) context;

	    // Flips the shared MoUser flag, so the grouped list and initSelectMember see the same
	    // choice.
	    user.isSelected = !user.isSelected;
	    if (!user.isSelected) { // 取消选择
		clerkHolder.ivSelectMember.setImageDrawable(context.getResources().getDrawable(
			R.drawable.ic_not_selected_s));
		// Stops the count going below zero. For example, after select-none sets it to 0,
		// deselecting a user returns early, leaving the count and the header text unchanged.
		if (activity.selectMemberSize == 0) {
		    return;
		}
		activity.selectMemberSize--;
	    } else { // 选中
		clerkHolder.ivSelectMember
			.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected_s));
		activity.selectMemberSize++;
	    }
	    String text = ViewUtils.getStringByResID(R.string.dialog_select_team_member_define,
		    activity.selectMemberSize.toString());
	    SpannableString style = new SpannableString(text);
	    style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCC00")), 2, text.length(),
		    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    setSelectedMember(style);
	}

	/**
	 * Cached in each row's tag so getView looks up its child views only once per inflated row.
	 */
	private class CustomerHolder {
	    public ImageView ivFace; // 会员头像照片
	    public TextView tvName; // 昵称
	    public TextView tvWorth; // 会员身价
	    public RelativeLayout rlSelectMember; // 选定本行会员
	    public ImageView ivSelectMember; // 选定本行会员
	    public ImageView ivVip;
	    public TextView tv1;
	}
    }
}
