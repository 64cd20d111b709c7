/*
 * Shows one forum's topics in a pull-to-refresh list with paging, and lets the user post topics,
 * reply, favorite the forum and switch between all and elite topics. The forum id from the
 * launching intent keys the cache entry. getForum loads forum details with the first page, and
 * getTopicList pages by offset; both write into the shared topicList that the adapter renders.
 * Text and pictures come back from the write screens through onActivityResult, and addTopic or
 * addTopicReply then post them and patch topicList in place. The type field is null for all topics
 * or the elite type, is read by every fetch, and is toggled from the more dialog.
 */
package cn.beldavel.ihoo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihold.service.PartnerService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitTopicListAdatper;
import cn.beldavel.ihoo.dialogItem.DialogItemChat;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreListView;
import cn.beldavel.ihquan.entity.MqForum;
import cn.beldavel.ihquan.entity.MqTopic;
import cn.beldavel.ihquan.entity.MqTopicReply;
import cn.beldavel.ihquan.service.MqForumService;
import cn.beldavel.ihquan.service.MqTopicService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class UnitTopicListActivity extends IHooActivity implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Page size for both fetches. A page shorter than this is treated as the last one, and the
	 * "more" footer is dropped.
	 */
	private static final int LIMIT = 20;

	/**
	 * Request code for the topic write screen; onActivityResult matches it to post the returned
	 * content.
	 */
	public static final int REQUEST_CODE_TOPIC_NEW = 31;

	/**
	 * Read from the "forumId" extra. Null or 0 makes onCreate finish, so later methods rely on a
	 * non-zero id.
	 */
	private Long forumId;
	private MqForum mqForum;
	/**
	 * Topic filter passed to every fetch: null lists all topics, MqTopicService.TYPE_TOPIC_ELITE
	 * lists elite ones. It also picks the empty-list hint text and whether the hint is clickable.
	 */
	private Byte type;

	private LinearLayout llLoading;
	private TextView tvMore;
	private View footerView;

	private PullToRefreshAndMoreListView lvList;

	/**
	 * Shared by reference with the adapter, so it is only changed in place (clear, addAll, add),
	 * followed by notifyDataSetChanged.
	 */
	private List<MqTopic> topicList = new ArrayList<MqTopic>();
	private UnitTopicListAdatper adapter;

	private TextView noListHint;

	private RelativeLayout rlInputArea;
	private EditText etInput;

	/**
	 * Set on each successful getTopicList. While it is still 0, onResume starts a refresh.
	 */
	private long lastUpdateTime = 0;

	/**
	 * These three fields are set in onActivityResult before addTopic runs and are read in its
	 * callback. The Boolean flags are unboxed there, so they must be assigned first.
	 */
	private String content;
	private Boolean isSendSina;
	private Boolean isSendTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_topic_list);
		Intent intent = getIntent();
		if (intent != null) {
			forumId = intent.getLongExtra("forumId", 0l);
		}
		// With no intent, forumId stays null. Null and 0 both close the screen before any cache or
		// view setup.
		if (forumId == null || forumId == 0l) {
			finish();
		} else {
			setCacheInfo(forumId.toString(), CacheItem.UNIT_TOPIC_LIST);
			initView();
			type = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads forum details and the first page when the cache entry registered in onCreate is
		// reported expired.
		if (isCacheExpired()) {
			getForum();
		}
		if (lastUpdateTime == 0) {
			// Posted, so the list refresh starts after onResume has returned rather than inside
			// it.
			lvList.post(new Runnable() {
				@Override
				public void run() {
					lvList.clickRefresh();
				}
			});
		}

	}

	private void initView() {

		lvList = (PullToRefreshAndMoreListView) findViewById(R.id.lvList);
		noListHint = (TextView) findViewById(R.id.noListHint);
		rlInputArea = (RelativeLayout) findViewById(R.id.rlInputArea);
		etInput = (EditText) findViewById(R.id.etInput);
		// 增加footer
		if (footerView == null) {
			// The footer is built only once and is not attached here. The callbacks add it only
			// when a full page arrives.
			footerView = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.list_footer_more, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewUtils.dip2px(46.66F));
			footerView.setLayoutParams(params);
			footerView.setBackgroundDrawable(null);
			llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
			tvMore = (TextView) footerView.findViewById(R.id.tvMore);
			tvMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.text_size_eq_24px));
		}
		// The activity is both click and long-click listener for rows, so row taps end up in
		// onClick and onLongClick.
		adapter = new UnitTopicListAdatper(this, topicList, this, this);
		lvList.setAdapter(adapter);

		noListHint.setVisibility(View.GONE);
		noListHint.setOnClickListener(this);
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD_M);
		headerBar.bindMoreBtnClick(this);

		// Moves the second right header button 68.33dip in from the edge, but only when its params
		// are RelativeLayout params.
		ViewGroup.LayoutParams layoutParams = headerBar.btnHeaderRight2.getLayoutParams();
		if (layoutParams != null
				&& layoutParams instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) layoutParams).rightMargin = ViewUtils
					.dip2px(68.33F);
			headerBar.btnHeaderRight2.setLayoutParams(layoutParams);
		}

		headerBar.btnHeaderRight2.setOnClickListener(this);
		rlInputArea.setOnClickListener(this);
		etInput.setOnClickListener(this);
		lvList.setOnRefreshListener(new PullToRefreshAndMoreListView.OnRefreshListener() {

			@Override
			public void onPullToRefresh() {
				// 取最新的1页
				getTopicList(0, type);
			}

			@Override
			public void onGetMore() {
				// The current list size is the offset: with 40 topics loaded, this asks for
				// start=40 and LIMIT=20.
				getTopicList(topicList.size(), type);
			}

		});

	}

	@Override
	public void refresh() {
		// Unlike refreshData, this reloads forum details as well as the first page.
		getForum();
	}

	/**
	 * On success, replaces topicList with the forum's first page and updates the header. On error,
	 * the default handler reports it and the activity finishes.
	 */
	private void getForum() {
		showLoading(R.string.system_loading);

		MqForumService.getForumTopicList(forumId, type, 0, LIMIT,
				new QnServiceHandler<MqForum>() {
					@Override
					public void onComplete(QnServiceResult<MqForum> result) {
						hideLoading();
						llLoading.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);
						if (result.errCode.equals("")) {
							// 清空原有列表数据
							topicList.clear();
							notifyCacheDataUpdated();
							// 取得论坛详细信息，刷新页面
							mqForum = result.entity;

							// 保存论坛角标
							try {
								JSONObject object = SettingService
										.getJSONObjSetting(IHooSettingItem.FORUM_BADGE_JSON_OBJ);
								// Stores the server's topicCount under the forum id string. A
								// failure is only logged, and the rest of the update goes on.
								object.put(forumId.toString(),
										mqForum.topicCount);
								SettingService.setJSONObjSetting(
										IHooSettingItem.FORUM_BADGE_JSON_OBJ,
										object);
							} catch (Exception e) {
								Log.e(e);
							}

							// The favorite button shows the loaded state and becomes visible only
							// here; onClick also ignores it until mqForum is set.
							if (mqForum.favorited) {
								headerBar.btnHeaderRight2
										.setBackgroundResource(R.drawable.btn_favorited);
							} else {
								headerBar.btnHeaderRight2
										.setBackgroundResource(R.drawable.btn_favorite);
							}
							headerBar.btnHeaderRight2.setVisibility(View.VISIBLE);
							headerBar.setMainTitleText(mqForum.name);
							headerBar.setSubTitleText(mqForum.unitName);
							if (mqForum.mqTopicList != null
									&& mqForum.mqTopicList.size() > 0) {
								// With 12 of 20 topics the footer is removed. With exactly 20 it
								// is added if none is attached, and the adapter is set again
								// because older ListView only wraps footers at setAdapter time.
								if (mqForum.mqTopicList.size() < LIMIT) {
									lvList.removeFooterView(footerView);
								} else if (lvList.getFooterViewsCount() == 0) {
									lvList.addFooterView(footerView);
									lvList.setAdapter(adapter);
								}
								noListHint.setVisibility(View.GONE);
								topicList.addAll(mqForum.mqTopicList);
								// 更新列表显示
								adapter.notifyDataSetChanged();
								// Scrolls to position 1 once the list has taken the new rows.
								lvList.post(new Runnable() {
									@Override
									public void run() {
										lvList.setSelection(1);
									}
								});
							} else {
								noListHint.setVisibility(View.VISIBLE);
								// In all-topics mode the hint uses the clickable colour, and
								// onClick opens the write screen from it. In elite mode it is
								// plain text.
								if (type == null) {
									noListHint
											.setText(R.string.unit_topic_list_no_list);
									noListHint
											.setTextColor(getResources()
													.getColor(
															R.color.list_no_content_can_click));
								} else {
									noListHint
											.setText(R.string.unit_topic_list_elite_no_list);
									noListHint
											.setTextColor(getResources()
													.getColor(
															R.color.list_no_content));
								}
								lvList.removeFooterView(footerView);
								adapter.notifyDataSetChanged();
							}

						} else {
							// A failed forum load reports the error and closes the screen.
							super.onComplete(result);
							finish();
						}
					}
				});
	}

	/**
	 * The parameter type shadows the field, but callers pass the field. Start 0 replaces the list;
	 * any other start appends to it.
	 */
	private void getTopicList(final int start, final Byte type) {
		MqTopicService.getTopicList(forumId, type, start, LIMIT,
				new QnServiceHandler<MqTopic>() {
					@Override
					public void onComplete(QnServiceResult<MqTopic> result) {
						lvList.LoadCompleted();
						llLoading.setVisibility(View.GONE);
						tvMore.setVisibility(View.VISIBLE);
						if (result.errCode.equals("")) {
							lastUpdateTime = System.currentTimeMillis();
							// Only the first page clears the list, so get-more results are
							// appended after the rows already shown.
							if (start == 0) {
								topicList.clear();
							}
							notifyCacheDataUpdated();
							if (result.list != null && result.list.size() > 0) {
								if (result.list.size() < LIMIT) {
									lvList.removeFooterView(footerView);
								} else if (lvList.getFooterViewsCount() == 0) {
									lvList.addFooterView(footerView);
									lvList.setAdapter(adapter);
								}
								noListHint.setVisibility(View.GONE);
								topicList.addAll(result.list);

								// This threshold is LIMIT, the same as for footerView above, so a
								// short last page hides the foot view.
								if (result.list.size() < LIMIT) {
									lvList.hideFootView();
								} else {
									lvList.showFootView();
								}

								adapter.notifyDataSetChanged();
								if (start == 0) {
									// For a first page, the adapter is set again and the list
									// scrolls to position 1, as in getForum.
									lvList.setAdapter(adapter);
									lvList.post(new Runnable() {
										@Override
										public void run() {
											lvList.setSelection(1);
										}
									});
								}
							} else {
								// An empty first page shows the hint over the list that was just
								// cleared. An empty later page keeps the loaded rows and only
								// hides the foot view.
								if (start == 0) {
									noListHint.setVisibility(View.VISIBLE);
									if (type == null) {
										noListHint
												.setText(R.string.unit_topic_list_no_list);
										noListHint
												.setTextColor(getResources()
														.getColor(
																R.color.list_no_content_can_click));
									} else {
										noListHint
												.setText(R.string.unit_topic_list_elite_no_list);
										noListHint
												.setTextColor(getResources()
														.getColor(
																R.color.list_no_content));
									}
									lvList.hideRefreshView();
									adapter.notifyDataSetChanged();
								}
								lvList.hideFootView();
							}
						} else {
							// Errors go to the default handler. The screen stays open, unlike a
							// failed getForum.
							super.onComplete(result);
						}
					}

				});
	}

	/**
	 * url is the uploaded picture URLs joined by "|", or null. localUrls are the local paths, and
	 * the first one is shared as the image.
	 */
	private void addTopic(final String url, final String[] localUrls) {
		if (!isLoading()) {
			showLoading(R.string.system_waiting);
		}
		MqTopicService.addTopic(forumId, content, url,
				new QnServiceHandler<MqTopic>() {
					@Override
					public void onComplete(QnServiceResult<MqTopic> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							// 添加到列表
							if (topicList != null) {
								// insert right after the topics with status 2 at the top
								boolean topLocated = false;
								// Inserts before the first topic whose status is not
								// STATUS_TOPIC_TOP. For [top, top, normal] the new topic goes to
								// index 2. If every topic is top, or the list is empty, it is
								// appended.
								for (int i = 0; i < topicList.size(); i++) {
									if (topicList.get(i).status
											.equals(MqTopicService.STATUS_TOPIC_TOP)) {
										continue;
									}
									topicList.add(i, result.entity);
									topLocated = true;
									break;
								}
								if (!topLocated) {
									topicList.add(result.entity);
								}
							}
							adapter.notifyDataSetChanged();
							lvList.post(new Runnable() {
								@Override
								public void run() {
									lvList.setSelection(1);
								}
							});
							noListHint.setVisibility(View.GONE);
							DialogUtils.showResultToast("发言成功", result);

							CacheService.notifyCacheItemChanged(CacheItem.USER_FAV_TOPIC_LIST);

							StringUtils.stringIsEmpty(url);
							// The share text combines the posted content with a forum link for the
							// current user, fitted to weibo length.
							String weiboContent = ShareUtils
									.getTextForWeiboLength(
											content,
											IHooManager.getQuanUrlByCurrentUser(
													null, MoUserService.PROMO_TRACK_SOURCE_WEIBO, "topic_share", "fr",
													forumId));

							if (isSendSina) {
								// Passport site 2 goes with isSendSina. If the user has none,
								// nothing is shared.
								MoUserPassport moUserPassport = findPassPort(2l);
								if (moUserPassport != null) {
									String imageUrl = "";
									if (localUrls != null
											&& localUrls.length > 0) {
										// An empty first local path falls back to "", so the post
										// is shared without an image.
										imageUrl = StringUtils
												.stringIsNotEmpty(localUrls[0]) ? localUrls[0]
												: "";
									}
									sendWeiboStatus(moUserPassport,
											weiboContent, imageUrl, null);
								}
							}
							if (isSendTencent) {
								// Passport site 3 goes with isSendTencent, with the same image
								// choice as above.
								MoUserPassport moUserPassport = findPassPort(3l);
								String imageUrl = "";
								if (localUrls != null && localUrls.length > 0) {
									imageUrl = StringUtils
											.stringIsNotEmpty(localUrls[0]) ? localUrls[0]
											: "";
								}
								if (moUserPassport != null) {
									sendWeiboStatus(moUserPassport,
											weiboContent, imageUrl, null);
								}
							}

							// 保存论坛角标
							try {
								JSONObject object = SettingService
										.getJSONObjSetting(IHooSettingItem.FORUM_BADGE_JSON_OBJ);
								// Bumps the stored count by one, for example 7 to 8, or starts it
								// at 1 when the forum has no entry yet.
								if (object.has(forumId.toString())) {
									object.put(forumId.toString(),
											object.getInt(forumId.toString()) + 1);
								} else {
									object.put(forumId.toString(), 1);
								}

								SettingService.setJSONObjSetting(
										IHooSettingItem.FORUM_BADGE_JSON_OBJ,
										object);
							} catch (Exception e) {
								Log.e(e);
							}
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	/**
	 * Scans the current user's passports in order and returns the first whose siteId equals the
	 * argument, or null. It needs a current user to be present.
	 */
	private MoUserPassport findPassPort(Long siteId) {
		Iterator<MoUserPassport> iterator = MoUserService.getCurrentUser().moUserPassportList.iterator();
		while (iterator.hasNext()) {
			MoUserPassport moUserPassport = iterator.next();
			if (moUserPassport.siteId.equals(siteId)) {
				return moUserPassport;
			}
		}
		return null;
	}

	/**
	 * Passes the passport, text and image path to PartnerService. On success it shows a toast for
	 * site 2 or 3; other site ids show nothing, and failures are not handled here.
	 */
	private void sendWeiboStatus(final MoUserPassport passport,
			String content, String imageUrl, Bitmap bmp) {
		PartnerService.sendWeiboStatus(passport, content, imageUrl, null,
				new QnSimpleTaskHandler() {
					@Override
					public void onSuccess(Object obj) {
						if (passport.siteId.equals(2l)) {
							ViewUtils.showToast("已成功分享到新浪微博！");
						} else if (passport.siteId.equals(3l)) {
							ViewUtils.showToast("已成功分享到腾讯微博！");
						}
					}
				});
	}

	/**
	 * After a successful reply, adds one to replyCount on the first loaded topic with that id. If
	 * the topic is not in the loaded list, no row changes.
	 */
	private void addTopicReply(final Long topicId, final String content,
			String url) {
		showLoading(R.string.system_loading);
		MqTopicService.addTopicReply(topicId, null, content, url,
				new QnServiceHandler<MqTopicReply>() {

					@Override
					public void onComplete(QnServiceResult<MqTopicReply> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							DialogUtils.showResultToast("提交成功", result);
							// 在列表数字+1
							for (MqTopic topic : topicList) {
								if (topic.getId().equals(topicId)) {
									topic.replyCount = topic.replyCount + 1;
									break;
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							super.onComplete(result);
						}
					}

				});
	}

	/**
	 * Reloads only the first page with the current type and leaves the forum header as it is.
	 */
	private void refreshData() {
		// 刷新页面
		getTopicList(0, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_TOPIC_NEW && resultCode == RESULT_OK) {
			// content and the share flags are stored in fields because addTopic reads them later,
			// possibly after the picture upload finishes.
			content = data.getStringExtra("content");
			final String pic = data.getStringExtra("pic");

			isSendSina = data.getBooleanExtra("isSendSina", false);
			isSendTencent = data.getBooleanExtra("isSendTencent", false);
			if (StringUtils.stringIsNotEmpty(pic)) {
				// pic holds "|"-separated local paths, and "[|]" is needed because a bare | is
				// regex alternation. For example, "a.jpg|b.jpg" uploads two files from index 0,
				// and then posts their URLs joined by "|".
				ImageManager.uploadTempImage(pic.split("[|]"), 0,
						new ArrayList<String>(), this,
						new ImageManager.uploadTempImageInterface() {
							@Override
							public void onSuccess(List<String> results,
									String[] localUrls) {
								addTopic(StringUtils.join(results, "|"),
										pic.split("[|]"));
							}
						});
			} else {
				addTopic(null, null);
			}
		} else if (requestCode == REQUEST_CODE_TOPIC_REPLY
				&& resultCode == RESULT_OK) {
			// A missing topicId defaults to 0, and then no reply is posted.
			Long returnTopicId = data.getLongExtra("topicId",0);
			if(returnTopicId != 0l){
				addTopicReply(returnTopicId, data.getStringExtra("value"),
						data.getStringExtra("url"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The branches are checked in order and the first match wins. Topic rows are recognised by
		// their tag_mqTopic tag.
		if (v == rlInputArea || v == etInput) {
			if (mqForum != null) {
				Intent intent = new Intent(this, UnitTopicWriteActivity.class);
				intent.putExtra("title", mqForum.name);
				intent.putExtra("unitName", mqForum.unitName);
				startActivityForResult(intent, REQUEST_CODE_TOPIC_NEW);
			}
		} else if (v == headerBar.rlMore) {
			showMoreDialog();
		} else if (v == footerView) {
			getTopicList(topicList.size(), type);
		} else if (v.getTag(R.id.tag_mqTopic) != null && mqForum != null) {
			Intent intent = new Intent(this, UnitTopicDetailActivity.class);
			intent.putExtra("topicId",
					((MqTopic) v.getTag(R.id.tag_mqTopic)).getId());
			intent.putExtra("unitName", mqForum.unitName);
			intent.putExtra("forumName", mqForum.name);
			if(mqForum.unitId != null){
				intent.putExtra("unitId", mqForum.unitId);	
			}
			
			startActivity(intent);
		} else if (v == noListHint && type == null && mqForum != null) {
			Intent intent = new Intent(this, UnitTopicWriteActivity.class);
			intent.putExtra("title", mqForum.name);
			intent.putExtra("unitName", mqForum.unitName);
			startActivityForResult(intent, REQUEST_CODE_TOPIC_NEW);
		} else if (v == headerBar.btnHeaderRight2 && mqForum != null) {
			// 5 is passed to the favorite service as it stands. On success the flag and icon flip
			// and the favorite-forum cache item is marked changed; on failure the state stays as
			// it was.
			if (mqForum.favorited) {
				MoUserFavoriteService.removeFavorite(5, mqForum.getId(),
						new QnServiceHandler<MoUserFavorite>() {
							@Override
							public void onComplete(
									QnServiceResult<MoUserFavorite> result) {
								if (result.errCode.equals("")) {
									mqForum.favorited = false;
									headerBar.btnHeaderRight2
											.setBackgroundResource(R.drawable.btn_favorite);
									ViewUtils.showToast("诚意期望您的再次关注");
									CacheService.notifyCacheItemChanged(CacheItem.USER_FAV_FORUM_LIST);
								} else {
									super.onComplete(result);
								}
							}
						});
			} else {
				MoUserFavoriteService.addFavorite(5, mqForum.getId(),
						new QnServiceHandler<MoUserFavorite>() {
							@Override
							public void onComplete(
									QnServiceResult<MoUserFavorite> result) {
								if (result.errCode.equals("")) {
									mqForum.favorited = true;
									headerBar.btnHeaderRight2
											.setBackgroundResource(R.drawable.btn_favorited);
									ViewUtils
											.showToast(R.string.unit_home_add_favorite_success);
									CacheService.notifyCacheItemChanged(CacheItem.USER_FAV_FORUM_LIST);
								} else {
									super.onComplete(result);
								}
							}
						});
			}
		}
	}

	/**
	 * Reads mqForum.unitId directly, so it should run only after getForum has loaded the forum.
	 */
	private void showMoreDialog() {
		DialogUtils.showMoreDialog(this, new IDialogItem[] {
				new DialogItemChat(this, mqForum.unitId),
				new IDialogItem() {

					@Override
					public String getTitle() {
						// The label names the mode the item will switch to, not the current one.
						if (type != null && type.equals(MqTopicService.TYPE_TOPIC_ELITE)) {
							return UnitTopicListActivity.this.getResources().getString(
									R.string.dialog_select_look_all);
						} else {
							return UnitTopicListActivity.this.getResources().getString(
									R.string.dialog_select_look_elite);
						}
					}

					@Override
					public void getTitleSize() {

					}

					@Override
					public void onClick(DialogInterface dialog) {
						// toggle between all topics and elite topics
						if (type != null && type.equals(MqTopicService.TYPE_TOPIC_ELITE)) {
							type = null;
						} else {
							type = MqTopicService.TYPE_TOPIC_ELITE;
						}
						// Only the topic list reloads; forum details are not fetched again.
						refreshData();
					}
				},
				new IDialogItem() {
					@Override
					public String getTitle() {
						return UnitTopicListActivity.this.getResources().getString(
								R.string.dialog_select_refresh);
					}

					@Override
					public void getTitleSize() {

					}

					@Override
					public void onClick(DialogInterface dialog) {
						refreshData();
					}
				} });
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false, so long clicks are not consumed and normal handling goes on.
		return false;
	}
}
