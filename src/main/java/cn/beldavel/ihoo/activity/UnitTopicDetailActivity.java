/*
 * Shows one forum topic as the list header, with its replies below, loaded twenty at a time.
 * onCreate reads the extras, builds the views and posts a refresh. The pull-to-refresh callback
 * runs getTopic, which replaces the header, the reply list and the adapter. The load-more callback
 * runs getReplies, which appends the next page, using the number of replies already held as the
 * offset. hasMore is set by refreshFootView from each page's size; it controls the footer and
 * whether a newly posted reply is appended locally. Replies are written in UnitTopicReplyActivity;
 * its result may upload images first and then posts through addTopicReply.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitTopicListAdatper;
import cn.beldavel.ihoo.adapter.UnitTopicReplyAdapter;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.EllipsizeText;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreListView;
import cn.beldavel.ihquan.entity.MqTopic;
import cn.beldavel.ihquan.entity.MqTopicReply;
import cn.beldavel.ihquan.service.MqTopicService;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明	: 论坛主题详情。列表头是主题本身(与主题列表的行相同), 下面是回复(UnitTopicReplyAdapter),
 * 下拉刷新, 上拉加载更多回复; 点击主题、输入框或"回复"按钮回复主题, 回复列表中可"@TA"。
 * <p/>
 * Extras: topicId(必须), unitId(判断能否删除回复), unitName, forumName, forumId,
 * returnToList(为true时, 关闭本页后打开该主题所在论坛的主题列表)。
 */
public class UnitTopicDetailActivity extends IHooActivity implements View.OnClickListener {
	/**
	 * Page size for both the first page and each further page; a page shorter than this means the
	 * server has no more replies.
	 */
	private static final int LIMIT = 20;
	/**
	 * Lets onActivityResult recognise the result coming back from the reply screen.
	 */
	private static final int REQUEST_CODE_REPLY = 21;

	/**
	 * Required; a value of 0 from the intent makes onCreate finish at once.
	 */
	private Long topicId;
	/**
	 * Stays null when the extra is absent and is passed as is to each reply adapter.
	 */
	private Long unitId;
	/**
	 * Fallback forum for finish() while no topic has loaded yet.
	 */
	private Long forumId;
	private String forumName;
	private boolean returnToList;

	/**
	 * Null until the first successful getTopic; addTopicReply and finish check for that.
	 */
	private MqTopic topic;
	/**
	 * The same list instance is handed to every adapter, so clearing or appending here and then
	 * calling notifyDataSetChanged updates the list view.
	 */
	private List<MqTopicReply> replyList = new ArrayList<MqTopicReply>();
	private UnitTopicReplyAdapter adapter;
	/** 服务器还有更多回复未加载 */
	private boolean hasMore = false;

	private PullToRefreshAndMoreListView lvList;
	/** 列表头, 放主题 */
	private FrameLayout flTopic;
	private RelativeLayout rlInputArea;
	private EditText etInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_topic_list);
		Intent intent = getIntent();
		topicId = intent.getLongExtra("topicId", 0l);
		// A missing extra reads as 0, which is treated as no topic.
		if (topicId == 0l) {
			finish();
			return;
		}
		// The hasExtra checks keep unitId and forumId null instead of 0 when they are not passed.
		if (intent.hasExtra("unitId")) {
			unitId = intent.getLongExtra("unitId", 0l);
		}
		if (intent.hasExtra("forumId")) {
			forumId = intent.getLongExtra("forumId", 0l);
		}
		forumName = intent.getStringExtra("forumName");
		returnToList = intent.getBooleanExtra("returnToList", false);
		// initView must run before the post below because it is what assigns lvList.
		initView(intent.getStringExtra("unitName"));
		// 等列表布局完成后再刷新
		lvList.post(new Runnable() {
			@Override
			public void run() {
				lvList.clickRefresh();
			}
		});
	}

	private void initView(String unitName) {
		lvList = (PullToRefreshAndMoreListView) findViewById(R.id.lvList);
		rlInputArea = (RelativeLayout) findViewById(R.id.rlInputArea);
		etInput = (EditText) findViewById(R.id.etInput);
		etInput.setHint(R.string.unit_topic_reply_hint);
		// The shared layout has an empty-list hint that this screen never uses.
		findViewById(R.id.noListHint).setVisibility(View.GONE);

		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD_B);
		headerBar.setMainTitleText(forumName);
		headerBar.setSubTitleText(unitName);
		headerBar.btnHeaderRight1.setText(R.string.btn_reply);
		headerBar.btnHeaderRight1.setOnClickListener(this);
		rlInputArea.setOnClickListener(this);
		etInput.setOnClickListener(this);

		// 列表头须在setAdapter之前加入
		flTopic = new FrameLayout(this);
		lvList.addHeaderView(flTopic);
		// The footer stays hidden until a full page arrives; see refreshFootView.
		lvList.hideFootView();
		lvList.setOnRefreshListener(new PullToRefreshAndMoreListView.OnRefreshListener() {
			@Override
			public void onPullToRefresh() {
				getTopic();
			}

			@Override
			public void onGetMore() {
				getReplies();
			}
		});
	}

	/** 取主题及第一页回复 */
	private void getTopic() {
		// Offset 0 and LIMIT ask for the topic together with its first page of replies; the two
		// nulls are passed as is.
		MqTopicService.getTopicAndReplies(topicId, null, null, 0, LIMIT, new QnServiceHandler<MqTopic>() {
			@Override
			public void onComplete(QnServiceResult<MqTopic> result) {
				// The refresh spinner is hidden whether or not the request succeeded.
				lvList.hideRefreshView();
				// An empty errCode means success; any other result goes to the base handler's
				// onComplete.
				if (result.errCode.equals("")) {
					topic = result.entity;
					// Forum data from the server replaces the names taken from the intent, so the
					// header and later replies use it.
					if (topic.mqForum != null) {
						forumName = topic.mqForum.name;
						headerBar.setMainTitleText(forumName);
						headerBar.setSubTitleText(topic.mqForum.unitName);
					}
					showTopic();
					replyList.clear();
					if (topic.mqTopicReplyList != null) {
						replyList.addAll(topic.mqTopicReplyList);
					}
					// 适配器持有主题对象, 刷新后要换新的
					adapter = new UnitTopicReplyAdapter(UnitTopicDetailActivity.this, replyList, topic, unitId);
					lvList.setAdapter(adapter);
					// Decided by the size of the first page: 20 replies show the footer, 7 hide
					// it.
					refreshFootView(topic.mqTopicReplyList);
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	/** 取下一页回复 */
	private void getReplies() {
		// The offset is the count already loaded, so with 40 replies held the request starts at
		// 40.
		MqTopicService.getTopicReplies(topicId, null, null, replyList.size(), LIMIT, new QnServiceHandler<MqTopicReply>() {
			@Override
			public void onComplete(QnServiceResult<MqTopicReply> result) {
				lvList.LoadCompleted();
				if (result.errCode.equals("")) {
					if (result.list != null) {
						replyList.addAll(result.list);
					}
					// Uses the adapter created by the last successful getTopic.
					adapter.notifyDataSetChanged();
					refreshFootView(result.list);
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	/** 不足一页说明没有更多回复了 */
	private void refreshFootView(List<MqTopicReply> page) {
		// A null or short page ends paging. A page of exactly LIMIT keeps the footer even if
		// nothing more exists; the next request then returns fewer and hides it.
		hasMore = page != null && page.size() >= LIMIT;
		if (hasMore) {
			lvList.showFootView();
		} else {
			lvList.hideFootView();
		}
	}

	/** 用主题列表的行显示主题, 文字不限行数 */
	private void showTopic() {
		List<MqTopic> topics = new ArrayList<MqTopic>();
		topics.add(topic);
		// Builds the single row at position 0 with the topic-list adapter. This activity is passed
		// as the listener, and onClick treats any view tagged with tag_mqTopic as a request to
		// reply.
		View topicView = new UnitTopicListAdatper(this, topics, this, null).getView(0, null, flTopic);
		((EllipsizeText) topicView.findViewById(R.id.tvText)).setMaxLines(Integer.MAX_VALUE);
		// Clearing first keeps the header at one row across repeated refreshes.
		flTopic.removeAllViews();
		flTopic.addView(topicView);
	}

	/**
	 * Passes straight through to DialogUtils.initDialogItem.
	 */
	public String[][] initDialogItem(String[] items) {
		return DialogUtils.initDialogItem(items);
	}

	/**
	 * 打开回复页
	 *
	 * @param atSomebody 回复某条回复(@TA), 此时replyId为被回复的回复
	 */
	public void reply(boolean atSomebody, String forumName, Long topicId, Long replyId) {
		Intent intent = new Intent(this, UnitTopicReplyActivity.class);
		intent.putExtra("topicId", topicId);
		// The replied-to id is sent only for an @ reply with a non-null id; otherwise the reply
		// screen gets only the topic.
		if (atSomebody && replyId != null) {
			intent.putExtra("topicReplyId", replyId);
		}
		intent.putExtra("forumName", forumName);
		// Always true from this screen.
		intent.putExtra("showPic", true);
		startActivityForResult(intent, REQUEST_CODE_REPLY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results from other requests are ignored.
		if (requestCode == REQUEST_CODE_REPLY && resultCode == RESULT_OK && data != null) {
			// 回复页返回文字content、图片pic(本地路径, 以"|"分隔)和被回复的topicReplyId
			final String content = data.getStringExtra("content");
			// A missing topicReplyId becomes null, meaning a reply to the topic itself, rather
			// than 0.
			final Long toReplyId = data.hasExtra("topicReplyId") ? data.getLongExtra("topicReplyId", 0l) : null;
			String pic = data.getStringExtra("pic");
			if (StringUtils.stringIsNotEmpty(pic)) {
				// Splits the "|"-separated local paths and starts uploading at index 0, collecting
				// the URLs in an empty list. The reply is posted only from onSuccess, with the
				// URLs joined by "|".
				ImageManager.uploadTempImage(pic.split("[|]"), 0, new ArrayList<String>(), this, new ImageManager.uploadTempImageInterface() {
					@Override
					public void onSuccess(List<String> list, String[] picArr) {
						addTopicReply(toReplyId, content, StringUtils.join(list, "|"));
					}
				});
			} else {
				// A text-only reply posts null for the image.
				addTopicReply(toReplyId, content, null);
			}
		}
	}

	private void addTopicReply(Long toReplyId, String content, String imgUrl) {
		// The loading indicator stays up until onComplete hides it.
		showLoading(R.string.system_loading);
		MqTopicService.addTopicReply(topicId, toReplyId, content, imgUrl, new QnServiceHandler<MqTopicReply>() {
			@Override
			public void onComplete(QnServiceResult<MqTopicReply> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					DialogUtils.showResultToast("提交成功", result);
					if (topic != null) {
						// Bumps the count locally and redraws the header instead of reloading the
						// topic.
						topic.replyCount = topic.replyCount + 1;
						showTopic();
					}
					// 已加载到最后一页时才接在末尾, 否则加载更多时会取到它
					if (adapter != null && !hasMore) {
						replyList.add(result.entity);
						adapter.notifyDataSetChanged();
						// getCount includes the header view, so this scrolls to the new last
						// reply.
						lvList.setSelection(lvList.getCount() - 1);
					}
					// Tells the cache service the topic-list item has changed, because the reply
					// count shown there is now different.
					CacheService.notifyCacheItemChanged(CacheItem.UNIT_TOPIC_LIST);
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The header button, the input area, the input box and any view tagged as a topic all
		// start a plain reply to the topic, never an @ reply.
		if (v == headerBar.btnHeaderRight1 || v == rlInputArea || v == etInput || v.getTag(R.id.tag_mqTopic) != null) {
			reply(false, forumName, topicId, null);
		}
	}

	@Override
	public void finish() {
		// Uses the loaded topic's forumId if there is one, otherwise the forumId extra.
		Long listForumId = topic != null ? topic.forumId : forumId;
		// Opens the forum's topic list before finishing; this is skipped when no forum id is
		// known.
		if (returnToList && listForumId != null) {
			Intent intent = new Intent(this, UnitTopicListActivity.class);
			intent.putExtra("forumId", listForumId);
			startActivity(intent);
		}
		super.finish();
	}
}
