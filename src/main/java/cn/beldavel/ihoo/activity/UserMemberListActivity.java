/*
 * Lists the signed-in user's member cards in reverse of the server order and flags cards not seen
 * before. getMemberList loads results into the memberList the adapter already holds and shows a
 * hint when there are none. Otherwise it hands off to initMemberList, which compares ids against a
 * stored last-member id, marks new entries, updates the stored id and notifies the adapter.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserMemberListAdapter;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqMember;
import cn.beldavel.ihquan.service.MqMemberService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会员列表
 */
public class UserMemberListActivity extends IHooActivity {

	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<MqMember> memberList = new ArrayList<MqMember>();

	private ListView lvMemberList;

	private TextView noListHint;

	private UserMemberListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_member_list);
		initView();
		getMemberList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		lvMemberList = (ListView) findViewById(R.id.lvMemberList);
		noListHint = (TextView) findViewById(R.id.noListHint);
		adapter = new UserMemberListAdapter(memberList, this);
		lvMemberList.setAdapter(adapter);
		noListHint.setVisibility(View.GONE);
		initHeaderBar();
	}

	/**
	 * NavigationBar初始化
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "我的微会员卡卡包", null, null, null, false);
	}

	/**
	 * 获取会员列表
	 */
	private void getMemberList() {
		showLoading(R.string.system_waiting);
		MqMemberService.getUserMemberList(new QnServiceHandler<MqMember>() {
			@Override
			public void onComplete(QnServiceResult<MqMember> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					// Cleared before refilling so repeated loads do not duplicate entries. An
					// empty result leaves the adapter's list empty and shows the no-content hint.
					memberList.clear();
					if (result.list != null && result.list.size() > 0) {
						memberList.addAll(result.list);
						noListHint.setVisibility(View.GONE);
						initMemberList();
					} else {
						noListHint.setText(R.string.user_member_list_no_content);
						noListHint.setVisibility(View.VISIBLE);
					}
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	private void initMemberList() {
		Integer lastMembId = SettingService.getIntegerSetting(SettingItem.LAST_MEMBER_ID);
		// A stored value of -1 flags only the last entry in server order. A positive value flags
		// each member whose id exceeds a running maximum: with stored 10 and ids 8, 12, 11, 15,
		// ids 12 and 15 are flagged and 15 is stored, while 11 is skipped because the bar has
		// risen to 12. Other values flag nothing.
		if (lastMembId == -1 && memberList.size() > 0) {
			MqMember member = memberList.get(memberList.size() - 1);
			member.isNew = true;
			SettingService.setIntegerSetting(SettingItem.LAST_MEMBER_ID, member.getId().intValue());
		} else if (lastMembId > 0 && memberList.size() > 0) {
			for (MqMember member : memberList) {
				if (member.getId().intValue() > lastMembId) {
					member.isNew = true;
					SettingService.setIntegerSetting(SettingItem.LAST_MEMBER_ID, member.getId().intValue());
					lastMembId = member.getId().intValue();
				}
			}
		}
		// Reversed after flagging, so the last server entry is displayed first.
		Collections.reverse(memberList);
		adapter.notifyDataSetChanged();
	}

}
