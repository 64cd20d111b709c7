/*
 * Shows the photos of the album given by the "albumId" extra: onCreate starts
 * MqPhotoService.getPhotoListByAlbum, and its success callback sets album, fills photoList, then
 * runs initText, refreshView and showPhoneButton in that order. The header offers a like button,
 * which checks the user's existing likes before posting one, and a phone button, which counts the
 * call on the server and opens the dialer with album.tel. A floating phone hint is added to
 * rlContent 2 s after scheduling and removed at 8 s. It depends on the isShowPhoneButton extra,
 * the SHOW_PHONE_POINT setting and a known number, and hasShowPhonePoint stops it from being
 * scheduled more than once per activity instance. album stays null until the fetch succeeds, and
 * several methods read it.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserLike;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserLikeService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UnitPhotoListAdapter;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqAlbumService;
import cn.beldavel.ihquan.service.MqPhotoService;

import java.util.ArrayList;

public class UnitPhotoListActivity extends IHooActivity implements OnClickListener {
	private RelativeLayout rlBack; // 左侧按钮
	private RelativeLayout rlHeaderRight1; // 右侧按钮 - 赞
	private RelativeLayout rlHeaderRight2; // 右侧按钮 - 电话
	private RelativeLayout rlContent;

	private TextView tvHeaderTitle; // 标题 - 相册名称
	private TextView tvHeaderSubTitle; // 副标题 - 图片个数
	/**
	 * Receives unitName in initText when the unit-style header is used.
	 */
	private TextView tvHeaderTitleLD;

	private TextView tvLikeCount; // 赞数
	private TextView tvPhoneCount; // 电话拨打次数
	private GridView gvPhotoList; // 图片列表

	private TextView tvNoContent;
	private RelativeLayout rlTopic;
	private RelativeLayout rlTopicContent;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvText;
	private RelativeLayout rlUD;
	private LinearLayout llLL;
	private TextView tvHeaderTitleL; // 标题 - 相册名称
	private TextView tvHeaderSubTitleL; // 副标题 - 图片个数

	private TextView noListHint;

	private Long albumId;
	private MqAlbum album;
	private UnitPhotoListAdapter adapter;
	/**
	 * The adapter is built on this same list, which the fetch callback fills once.
	 */
	private ArrayList<MqPhoto> photoList = new ArrayList<MqPhoto>();
	/**
	 * The floating phone hint, built in initView and added or removed only by delayed posts;
	 * tapping it dials just as rlHeaderRight2 does.
	 */
	private ImageView image;
	/**
	 * Set true when the hint is scheduled, so showPhoneButton and refreshView together schedule it
	 * at most once.
	 */
	private Boolean hasShowPhonePoint = false;
	/**
	 * Read once in onCreate; clearing the setting in onClick does not change this field for the
	 * current instance.
	 */
	private Boolean isShowPhonePoint;
	/**
	 * Both showPhoneButton and refreshView check this flag before scheduling the hint.
	 */
	private Boolean isShowPhoneButton = true;
	private String unitName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_photo_list);
		// A missing extra gives 0, which ends the activity before any view is bound or any fetch
		// starts.
		albumId = getIntent().getLongExtra("albumId", 0);
		if (albumId == 0) {
			this.finish();
			return;
		}
		if (getIntent().hasExtra("unitName")) {
			unitName = getIntent().getStringExtra("unitName");
		}
		// Defaults to true when the extra is absent.
		isShowPhoneButton = getIntent().getBooleanExtra("isShowPhoneButton", true);
		// 是否显示电话提示
		isShowPhonePoint = SettingService.getBooleanSetting(SettingItem.SHOW_PHONE_POINT);

		initView();

		getPhotoList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While album is still null this does nothing, and once the hint has been scheduled
		// hasShowPhonePoint makes later calls do nothing as well.
		showPhoneButton();
	}

	private void showPhoneButton() {
		if (!isShowPhoneButton) {
			return;
		}
		if (!hasShowPhonePoint && isShowPhonePoint && album != null && album.tel != null
				&& !album.tel.equals("")) {
			hasShowPhonePoint = true;
			// Both delays are counted from the same moment, so the hint appears after 2 s and
			// stays for about 6 s.
			rlContent.postDelayed(new Runnable() {
				public void run() {
					rlContent.addView(image);
				}
			}, 2000);
			rlContent.postDelayed(new Runnable() {
				public void run() {
					rlContent.removeView(image);
				}
			}, 8000);
		}
	}

	private void initView() {

		tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		tvHeaderSubTitle = (TextView) findViewById(R.id.tvHeaderSubTitle);

		tvHeaderTitleLD = (TextView) findViewById(R.id.tvHeaderTitleLD);

		gvPhotoList = (GridView) findViewById(R.id.gvPhotoList);
		noListHint = (TextView) findViewById(R.id.noListHint);

		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		rlHeaderRight1 = (RelativeLayout) findViewById(R.id.rlHeaderRight1);
		rlHeaderRight2 = (RelativeLayout) findViewById(R.id.rlHeaderRight2);
		tvPhoneCount = (TextView) findViewById(R.id.tvPhoneCount);
		tvLikeCount = (TextView) findViewById(R.id.tvLikeCount);

		tvNoContent = (TextView) findViewById(R.id.tvNoContent);
		rlTopic = (RelativeLayout) findViewById(R.id.rlTopic);
		rlTopicContent = (RelativeLayout) findViewById(R.id.rlTopicContent);
		tvName = (TextView) findViewById(R.id.tvName);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvText = (TextView) findViewById(R.id.tvText);
		rlUD = (RelativeLayout) findViewById(R.id.rlUD);
		llLL = (LinearLayout) findViewById(R.id.llLL);
		tvHeaderTitleL = (TextView) findViewById(R.id.tvHeaderTitleL);
		tvHeaderSubTitleL = (TextView) findViewById(R.id.tvHeaderSubTitleL);

		tvHeaderSubTitle.setVisibility(View.VISIBLE);

		rlBack.setOnClickListener(this);
		rlHeaderRight1.setOnClickListener(this);
		rlHeaderRight2.setOnClickListener(this);
		rlTopicContent.setOnClickListener(this);

		image = new ImageView(this);
		image.setImageResource(R.drawable.ic_suspended_phone);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The hint sits 40dp below the top and 28dp in from the right edge of rlContent.
		lp.setMargins(0, ViewUtils.dip2px(40f), ViewUtils.dip2px(28f), 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		image.setLayoutParams(lp);

		image.setOnClickListener(this);

		// The topic views stay hidden until refreshView finds a topic, and the phone button until
		// initText or refreshView decide.
		tvName.setVisibility(View.GONE);
		tvTime.setVisibility(View.GONE);
		tvText.setVisibility(View.GONE);

		rlHeaderRight2.setVisibility(View.GONE);
		rlTopic.setVisibility(View.GONE);

	}

	/**
	 * 获取指定相册下的照片列表
	 * 
	 */
	private void getPhotoList() {

		// hideLoading is the first step of the callback, so the indicator clears on success and on
		// error alike.
		showLoading(R.string.system_loading);
		noListHint.setVisibility(View.GONE);

		MqPhotoService.getPhotoListByAlbum(albumId, new QnServiceHandler<MqAlbum>() {
			@Override
			public void onComplete(QnServiceResult<MqAlbum> result) {
				hideLoading();

				// An empty errCode means success; any other value goes to the handler's default
				// onComplete.
				if (result.errCode.equals("")) {
					album = result.entity;
					// Photos are appended to the existing list, and since only onCreate calls this
					// method the list holds a single album.
					if (album.mqPhotoList != null && album.mqPhotoList.size() > 0) {
						photoList.addAll(album.mqPhotoList);
					} else {
						noListHint.setVisibility(View.VISIBLE);
					}

					// initText must run after photoList is filled because it shows its size, and
					// refreshView needs album to be set.
					initText();

					refreshView();

					showPhoneButton();

				} else {
					// 异常处理
					super.onComplete(result);
				}
			}
		});

	}

	/**
	 * 设置页面数据内容和标题
	 */
	private void refreshView() {

		// Uses the same conditions as showPhoneButton; whichever runs first sets hasShowPhonePoint
		// and the other then skips.
		if (album.tel != null && !album.tel.equals("")) {
			if (isShowPhoneButton && !hasShowPhonePoint && isShowPhonePoint) {
				hasShowPhonePoint = true;
				rlContent.postDelayed(new Runnable() {
					public void run() {
						rlContent.addView(image);
					}
				}, 2000);
				rlContent.postDelayed(new Runnable() {
					public void run() {
						rlContent.removeView(image);
					}
				}, 8000);

			}
		}

		// 主标题
		tvHeaderTitle.setText(album.name);

		adapter = new UnitPhotoListAdapter(this, photoList, album.name, album.tel, unitName, album);
		gvPhotoList.setAdapter(adapter);

		// common_count formats the number as the label text.
		tvLikeCount.setText(ViewUtils.getStringByResID(R.string.common_count,
				album.likeCount.toString()));

		// This runs after initText, so for unit-type albums the phone button is shown even when
		// initText hid it; with no number the count shows "0" whatever callAll holds.
		if (album.type.equals(MqAlbumService.TYPE_UNIT)) {

			rlHeaderRight2.setVisibility(View.VISIBLE);
			if (album.tel != null && !album.tel.equals("")) {
				tvPhoneCount.setText(ViewUtils.getStringByResID(R.string.common_count,
						album.callAll.toString()));
			} else {
				tvPhoneCount.setText(ViewUtils.getStringByResID(R.string.common_count, "0"));
			}

		}

		// With a topic, its author, time and text replace the tvNoContent placeholder; the time
		// pattern gives e.g. "03-07 14:05".
		if (album.mqTopic != null) {

			tvNoContent.setVisibility(View.GONE);
			tvName.setVisibility(View.VISIBLE);
			tvTime.setVisibility(View.VISIBLE);
			tvText.setVisibility(View.VISIBLE);

			CommonUIUtils.refreshNickName(album.mqTopic.moUser, tvName);

			tvTime.setText(DateTimeUtils.formatDateByPattern(album.mqTopic.createTime, "MM-dd HH:mm"));
			tvText.setText(album.mqTopic.content);

		} else {

			tvNoContent.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * 初始化文本
	 */
	private void initText() {
		int photoCount = this.photoList == null ? 0 : this.photoList.size();
		String countString = String.valueOf(photoCount);

		// Two alternative headers: with unitName, rlUD shows the unit name and a count in 60px
		// text; without it, llLL shows the album name and a count in 54px text.
		if (StringUtils.stringIsNotEmpty(unitName)) {

			llLL.setVisibility(View.GONE);
			rlUD.setVisibility(View.VISIBLE);

			rlHeaderRight2.setVisibility(View.VISIBLE);
			tvHeaderTitleLD.setText(unitName);
			tvHeaderSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.text_size_eq_60px));
			tvHeaderSubTitle.setText(countString);

		} else {

			llLL.setVisibility(View.VISIBLE);
			rlUD.setVisibility(View.GONE);

			rlHeaderRight2.setVisibility(View.GONE);
			// album is set at this point because initText is only called from the fetch's success
			// path.
			tvHeaderTitleL.setText(album.name);
			tvHeaderSubTitleL.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.text_size_eq_54px));
			tvHeaderSubTitleL.setText(countString);

		}

	}

	/**
	 * Asks the server for the user's like records on this album. Records with a null status are
	 * skipped, STATUS_OPPOSE counts as an unlike and any other status as a like. A like is posted
	 * only when both counts are zero (for example, a list holding one record with a null status);
	 * otherwise a toast says the album was already praised. A null or empty list does nothing.
	 */
	private void getLikeInfo(int type, Long[] mosnsIds, final MqAlbum album) {
		MoUserLikeService.getLikeInfo(type, album.getId(), mosnsIds,
				new QnServiceHandler<MoUserLike>() {
					@Override
					public void onComplete(QnServiceResult<MoUserLike> result) {
						if (result.errCode.equals("")) {
							if (result.list != null && result.list.size() != 0) {
								int likeCount = 0;
								int unlikeCount = 0;
								for (MoUserLike moUserLike : result.list) {
									if (moUserLike.status == null) {
										continue;
									} else if (moUserLike.status.equals(MoUserLikeService.STATUS_OPPOSE)) {
										unlikeCount++;
									} else {
										likeCount++;
									}
								}
								if (likeCount == 0 && unlikeCount == 0) {
									changeUserLike(MoUserLikeService.STATUS_LIKE, album);
								} else {
									ViewUtils.showToast(R.string.unit_photo_had_praise);
								}
							}
						} else {
							// 异常处理
							super.onComplete(result);
						}
					}
				});
	}

	/**
	 * On success the local likeCount is raised by one and the label updated, without fetching the
	 * album again.
	 */
	public void changeUserLike(Byte status, final MqAlbum album) {
		MoUserLikeService.changeUserLike(MoUserLikeService.TYPE_MQ_ALBUM, album.getId(), null, status,
				new QnServiceHandler<MoUserLike>() {
					@Override
					public void onComplete(QnServiceResult<MoUserLike> result) {
						if (result.errCode.equals("")) {
							album.likeCount = album.likeCount + 1;
							tvLikeCount.setText(ViewUtils.getStringByResID(R.string.common_count,
									album.likeCount.toString()));
							ViewUtils.showToast(R.string.unit_photo_praise_success);
						} else {
							// 异常处理
							super.onComplete(result);
						}
					}
				});
	}

	private void addTelCount() {
		// On success callAll is raised by one locally to match the server, and the label is
		// refreshed.
		MqAlbumService.addTelCount(album.getId(), new QnServiceHandler<MqAlbum>() {
			@Override
			public void onComplete(QnServiceResult<MqAlbum> result) {
				if (result.errCode.equals("")) {
					album.callAll = album.callAll + 1;
					tvPhoneCount.setText(ViewUtils.getStringByResID(R.string.common_count,
							album.callAll.toString()));
				} else {
					// 异常处理
					super.onComplete(result);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == rlBack) {
			this.finish();
		} else if (v == rlHeaderRight1) {
			if (album != null) {
				getLikeInfo(4, null, album);
			}
		} else if (v == rlHeaderRight2 || v == image) {
			if (album.tel != null && !album.tel.equals("")) {

				// Dialing clears SHOW_PHONE_POINT, so activities opened later no longer show the
				// floating hint.
				SettingService.setBooleanSetting(SettingItem.SHOW_PHONE_POINT, false);
				addTelCount();
				Uri uri = Uri.parse("tel:" + album.tel);
				// ACTION_DIAL only opens the dialer with the number filled in; the call is counted
				// before the user places it.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);

			} else {
				ViewUtils.showToast(R.string.clerk_home_no_phone);
			}
		} else if (v == rlTopicContent) {
			// 查看相册话题列表
			Intent intent = new Intent(UnitPhotoListActivity.this, UnitAlbumTopicListActivity.class);
			Bundle mBundle = new Bundle();
			// The whole album is handed to the topic list as the serializable "data" extra.
			mBundle.putSerializable("data", album);
			intent.putExtras(mBundle);
			startActivity(intent);

		}
	}
}
