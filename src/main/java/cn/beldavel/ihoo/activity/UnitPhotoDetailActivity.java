/*
 * Shows a swipeable full-screen gallery of photos passed in the launching intent, starting at a
 * given index. onCreate reads the extras, then initView builds one page view per photo, sizes the
 * pager and shows the start page through refreshPic. Each later page selection calls refreshPic
 * again, which updates the "n/total" header and caption, loads the current and neighbouring
 * images, and recycles images three pages away. Clicks dial the shop's number (counting the call
 * on the server when an album was given), like the album, or save the current full-size image to
 * external storage. onResume briefly shows a floating phone button over the content.
 */
package cn.beldavel.ihoo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.CryptoUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserLike;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserLikeService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.SlideImageAdapter;
import cn.beldavel.ihoo.dialogItem.DialogItemReportIllegal;
import cn.beldavel.ihoo.dialogItem.DialogItemShare;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.ProgressBarImageView;
import cn.beldavel.ihoo.view.SlideImageLayout;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqAlbumService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.HackyViewPager;

/**
 * 图片查看
 */
public class UnitPhotoDetailActivity extends IHooActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Index of the photo to show first, from the "position" extra; -1 means the extra was missing.
	 */
	private int position;

	/**
	 * Album from the optional "album" extra; may stay null, in which case the counters, the like
	 * button and the call counting are skipped.
	 */
	private MqAlbum album;

	/**
	 * Display density factor used to turn the 72 dp reserved for header and footer into pixels.
	 */
	private float density;

	private HackyViewPager vpPic;
	private RelativeLayout rlBack, rlHeaderRight, rlHeaderRight1, rlUD, rlText, rlContent;
	private TextView tvHeaderTitle, tvHeaderSubTitle, tvHeaderTitleLD, tvText, tvPhoneCount, tvLikeCount, tvHeaderTitleL, tvHeaderSubTitleL;

	/**
	 * Floating phone button, created in initView but attached to rlContent only for a while by
	 * onResume; a click on it dials just as rlHeaderRight does.
	 */
	private ImageView image;
	private ImageView ivDownload;
	
	private LinearLayout llLL;
	private String name;
	private String tel;

	/**
	 * Stored SHOW_PHONE_POINT setting; onClick sets it false once the user dials, so the floating
	 * button stops appearing on later visits.
	 */
	private Boolean isShowPhonePoint;

	// 图片集合
	private List<MqPhoto> photoList = new ArrayList<MqPhoto>();
	/**
	 * One page view per photo, in the same order as photoList, so one pager index addresses both
	 * lists.
	 */
	private ArrayList<View> imagePageViews = new ArrayList<View>();

	/**
	 * Photo of the currently selected page, set by refreshPic; the long-press dialog reads this
	 * field, so it uses the visible page.
	 */
	private MqPhoto photo;

	private SlideImageLayout slideLayout = null;

	/**
	 * Makes onResume schedule the floating button at most once per activity instance, however
	 * often the activity resumes.
	 */
	private Boolean hasShowPhonePoint = false;
	private Boolean isShowPhoneButton = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_photo_detail);
		position = getIntent().getIntExtra("position", -1);
		// Without a start index there is nothing to show; the return keeps initView from running
		// on a finishing activity.
		if (position == -1) {
			this.finish();
			return;
		}
		Bundle bundle = getIntent().getExtras();
		// The list must be non-null and contain the start index, since refreshPic indexes it
		// directly.
		photoList = (List<MqPhoto>) bundle.getSerializable("data");
		name = getIntent().getStringExtra("name");
		tel = getIntent().getStringExtra("tel");
        isShowPhoneButton = getIntent().getBooleanExtra("isShowPhoneButton", true);

		isShowPhonePoint = SettingService.getBooleanSetting(SettingItem.SHOW_PHONE_POINT);

		if (bundle.containsKey("album"))
			album = (MqAlbum) bundle.getSerializable("album");

		// Must run after every extra is read, because initView and refreshPic use name, tel, album
		// and photoList.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 延时显示悬浮电话按钮，稍后再移除
        if (isShowPhoneButton && !hasShowPhonePoint && isShowPhonePoint && StringUtils.stringIsNotEmpty(getIntent().getStringExtra("unitName")) && tel != null && !tel.equals("")) {
            // Reached only when the caller allows the button, the setting is on, a unit name is
            // present and a phone number exists; the flag is set first so later resumes skip this
            // block.
            hasShowPhonePoint = true;
            // The button is added 2 seconds after resume and removed at 8 seconds, so it shows for
            // about 6 seconds.
            rlContent.postDelayed(new Runnable() {

                @Override
                public void run() {
                    rlContent.addView(image);
                }
            }, 2000);
            rlContent.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    rlContent.removeView(image);
                }
            }, 8000);
        }
	}

	@Override
	protected void onStop() {
	    super.onStop();
	}

	/**
	 * Binds views and listeners, sizes the pager, builds every page up front and creates the
	 * floating button; only refreshPic loads images, so building pages stays cheap.
	 */
	private void initView() {
		tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		tvHeaderSubTitle = (TextView) findViewById(R.id.tvHeaderSubTitle);
		tvHeaderTitleLD = (TextView) findViewById(R.id.tvHeaderTitleLD);
		rlHeaderRight = (RelativeLayout) findViewById(R.id.rlHeaderRight);
		tvText = (TextView) findViewById(R.id.tvText);
		vpPic = (HackyViewPager) findViewById(R.id.vpPic);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		tvPhoneCount = (TextView) findViewById(R.id.tvPhoneCount);
		rlHeaderRight1 = (RelativeLayout) findViewById(R.id.rlHeaderRight1);
		tvLikeCount = (TextView) findViewById(R.id.tvLikeCount);
		rlText = (RelativeLayout) findViewById(R.id.rlText);
		rlUD = (RelativeLayout) findViewById(R.id.rlUD);
		llLL = (LinearLayout) findViewById(R.id.llLL);
		tvHeaderTitleL = (TextView) findViewById(R.id.tvHeaderTitleL);
		tvHeaderSubTitleL = (TextView) findViewById(R.id.tvHeaderSubTitleL);
		ivDownload = (ImageView) findViewById(R.id.ivDownload);
		
		ivDownload.setOnClickListener(this);

		tvHeaderTitle.setText(name);
		tvHeaderSubTitle.setVisibility(View.VISIBLE);
		if (album != null) {
			tvPhoneCount.setText(ViewUtils.getStringByResID(R.string.common_count, album.callAll.toString()));
			tvLikeCount.setText(ViewUtils.getStringByResID(R.string.common_count, album.likeCount.toString()));
		}
		rlBack.setOnClickListener(this);
		rlHeaderRight.setOnClickListener(this);
		
		// Lets a long caption scroll inside its text view.
		tvText.setMovementMethod(ScrollingMovementMethod.getInstance());

		// 设置图片集合的高度
		ViewGroup.LayoutParams params = vpPic.getLayoutParams();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		density = PhoneUtils.getDpiDisplayMetrics(QnApplication.appContext)[2];
		// For example, a 1920 px tall display at density 3.0 gives 1920 - 72 * 3 = 1704 px for the
		// pager.
		params.height = (int) (wm.getDefaultDisplay().getHeight() - 72 * density);
		Log.w("height:" + params.height);
		vpPic.setLayoutParams(params);

		// 滑动图片视图集合
		slideLayout = new SlideImageLayout(this);
		imagePageViews = new ArrayList<View>();
		for (int i = 0; i < photoList.size(); i++) {
			View v = slideLayout.getSlideImageLayout(photoList.get(i).picInfo, photoList.get(i).width, photoList.get(i).height, new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Share link, preview image and report text all come from the field photo,
					// i.e. the current page, not from the loop variable.
					DialogUtils.showMoreDialog(UnitPhotoDetailActivity.this, new IDialogItem[] {
							new DialogItemShare(UnitPhotoDetailActivity.this, album != null ? album.name : name, getIntent()
									.getStringExtra("unitName") + "美图多多，更多点击查看！",
									IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP,
											"photo_share", "pt", photo.getId()), null,
									ImageManager.getMediumPicUrl(photo.picInfo), null),
							new DialogItemReportIllegal(UnitPhotoDetailActivity.this,
									"PhotoId: " + photo.getId()), }, true);
					// Returning true consumes the long press so no click follows it.
					return true;
				}
			});
			imagePageViews.add(v);
		}
		vpPic.setAdapter(new SlideImageAdapter(imagePageViews));
		vpPic.setOnPageChangeListener(this);
		vpPic.setCurrentItem(position);
		// Called directly so the start page's header and image are set even when setCurrentItem
		// delivers no page-change event, as for index 0.
		refreshPic(position);

		image = new ImageView(this);
		image.setImageResource(R.drawable.ic_suspended_phone);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the button 40 dp from the top and 28 dp from the right edge.
		imgParams.setMargins(0, ViewUtils.dip2px(40), ViewUtils.dip2px(28), 0);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		image.setLayoutParams(imgParams);
		image.setOnClickListener(this);

        rlHeaderRight1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == rlBack) {
			// This path reads album.getId(), so a caller passing "returnToPhotoList" must also
			// pass an album.
			if (this.getIntent().getBooleanExtra("returnToPhotoList", false)) {
				Intent intent = new Intent(UnitPhotoDetailActivity.this, UnitPhotoListActivity.class);
				intent.putExtra("albumId", album.getId());
				intent.putExtra("unitName", getIntent().getStringExtra("unitName"));
				startActivity(intent);
			}
			finish();
		} else if (v == rlHeaderRight || v == image) {
			// With no number a toast is shown instead of dialing.
			if (tel == null || tel.equals("")) {
				ViewUtils.showToast(R.string.clerk_home_no_phone);
			} else {
			    // Dialing turns the floating button off for future visits.
			    SettingService.setBooleanSetting(SettingItem.SHOW_PHONE_POINT, false);
			    
				if (album != null)
					addTelCount(); // 增加拨打电话次数

				Uri uri = Uri.parse("tel:" + tel);
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
		} else if (v == rlHeaderRight1) { // 设置赞功能
			// Liking is two-step: getLikeInfo checks existing records and calls changeUserLike
			// only when appropriate.
			if (album != null)
				getLikeInfo(4, null, album);
		} else if (v == ivDownload) {
			
			// The pager's current item is also the index into photoList.
			String picInfo = photoList.get(vpPic.getCurrentItem()).picInfo;
			if (StringUtils.stringIsNotEmpty(picInfo)) {
				String _url = PicInfoManager.getPicUrl(picInfo, PicInfoManager.IMAGE_SIZE_ORIGINAL, 0);
				// The file name is the last path segment of the URL, for example ".../a/b.jpg"
				// gives "b.jpg", saved under BeldaVel/Quan on external storage.
				final String fileName = _url.substring(_url.lastIndexOf("/")+1);
				// The MD5 of the URL serves as the loader's id for this image.
				String imageId = CryptoUtils.MD5Encode(_url);
				AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(String _url, Bitmap bitmap, byte[] data, boolean isGif,Exception ex) {
						FileOutputStream fos = null;
						File sdcard_file = new File(Environment.getExternalStorageDirectory(),
                                new StringBuffer().append("BeldaVel/Quan/").append(fileName).toString());   
						if (sdcard_file != null) {
							// Creates any missing parent directories before the file is opened.
							if (!sdcard_file.getParentFile().exists())
								sdcard_file.getParentFile().mkdirs();
							try {
								// A decoded bitmap is re-encoded as JPEG at quality 90; otherwise
								// the raw downloaded bytes are written unchanged, whatever their
								// format.
								if (bitmap != null) {
									fos = new FileOutputStream(sdcard_file);
									bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
									fos.flush();
								} else if (data != null){
									fos = new FileOutputStream(sdcard_file);
									fos.write(data);
									fos.flush();
								}
                                // The toast appears only when a stream was opened; with neither
                                // bitmap nor data nothing is written and nothing is shown.
                                if (fos != null)
                                    ViewUtils.showToast("图片已保存在QiNian/Quan目录下");
							} catch (Exception e) {
								Log.e(e);
							} finally {
								try {
									if (fos != null) 
										fos.close();
								} catch (Exception e) {
									Log.e(e);
								}
							} 
						}
					}
					@Override
					public void showLoading(String _url) {
						
					}
				};
				// The GIF flag is judged from the URL.
				AsyncImageLoader.loadDrawable(_url, ImageManager.DB_BITMAP_TYPE_PHOTO_DETAIL, ImageUtils.isGifFile(_url), callback, null, null, imageId);
			}
		}
	}
	
	/**
	 * 
	 * @param type
	 *            类型：4.美图集
	 * @param appraiseId
	 *            评论ID
	 * @param mqAlbum
	 *            美图集实体，包含ID，Name
	 */
	private void getLikeInfo(int type, Long[] appraiseId, final MqAlbum mqAlbum) {
		// A like is sent only when the returned list has entries but none of them carries a
		// status; any entry with a status, oppose or not, shows the already-praised toast, and an
		// empty or null list does nothing.
		MoUserLikeService.getLikeInfo(type, mqAlbum.getId(), appraiseId, new QnServiceHandler<MoUserLike>() {

			@Override
			public void onComplete(QnServiceResult<MoUserLike> res) {
				// An empty errCode means success; other results fall through to the default
				// handler.
				if (res.errCode.equals("")) {
					int like = 0;
					int dislike = 0;
					if (res.list != null && res.list.size() != 0) {
						for (MoUserLike myLike : res.list) {
							if (myLike.status == null)
								continue;
							if (myLike.status.equals(MoUserLikeService.STATUS_OPPOSE))
								dislike++;
							else
								like++;
						}
						if (dislike == 0 && like == 0) {
							changeUserLike(MoUserLikeService.STATUS_LIKE, mqAlbum);
						} else {
							ViewUtils.showToast(R.string.unit_photo_had_praise);
						}
					}
				} else {
					super.onComplete(res);
				}
			}
		});
	}

	public void changeUserLike(Byte status, final MqAlbum mqAlbum) {
		// On success the local count is raised by one and redisplayed rather than fetched again.
		MoUserLikeService.changeUserLike(MoUserLikeService.TYPE_MQ_ALBUM, mqAlbum.getId(), null, status, new QnServiceHandler<MoUserLike>() {
			@Override
			public void onComplete(QnServiceResult<MoUserLike> res) {
				if (res.errCode.equals("")) {
					mqAlbum.likeCount = mqAlbum.likeCount + 1;
					tvLikeCount.setText(ViewUtils.getStringByResID(R.string.common_count, mqAlbum.likeCount.toString()));
					ViewUtils.showToast(R.string.unit_photo_praise_success);
				} else {
					super.onComplete(res);
				}
			}
		});
	}

	/**
	 * 增加拨打电话次数
	 */
	private void addTelCount() {
		// Records one call on the server; on success the shown call count is raised by one
		// locally.
		MqAlbumService.addTelCount(album.getId(), new QnServiceHandler<MqAlbum>() {
			@Override
			public void onComplete(QnServiceResult<MqAlbum> result) {
				if (result.errCode.equals("")) {
					album.callAll = album.callAll + 1;
					tvPhoneCount.setText(ViewUtils.getStringByResID(R.string.common_count, album.callAll.toString()));
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	private void refreshPic(int position) {
		photo = photoList.get(position);

		// For example, index 2 of 10 photos gives "3/10"; the "3" gets the 60px size, and "/10"
		// gets the 50px size.
		final String count = String.valueOf(position + 1) + "/" + String.valueOf(photoList.size());
		SpannableString ss = new SpannableString(count);
		ss.setSpan(new AbsoluteSizeSpan((int) this.getResources().getDimension(R.dimen.text_size_eq_60px)), 0, count.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan((int) this.getResources().getDimension(R.dimen.text_size_eq_50px)), count.indexOf("/"), count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// With a unit name the header shows the unit name and the phone button; otherwise it shows
		// the album or passed name without it.
		if (getIntent().hasExtra("unitName") && StringUtils.stringIsNotEmpty(getIntent().getStringExtra("unitName"))) {
            llLL.setVisibility(View.GONE);
            rlUD.setVisibility(View.VISIBLE);
            rlHeaderRight.setVisibility(View.VISIBLE);
            tvHeaderTitleLD.setText(getIntent().getStringExtra("unitName"));
            tvHeaderSubTitle.setText(ss);
        } else {
            llLL.setVisibility(View.VISIBLE);
            rlUD.setVisibility(View.GONE);
            rlHeaderRight.setVisibility(View.GONE);
            tvHeaderTitleL.setText(album != null ? album.name : name);
            tvHeaderSubTitleL.setText(ss);
        }

		// An empty or null caption hides the whole text area.
		if (photo.name == null || photo.name.equals("")) {
			rlText.setVisibility(View.GONE);
		} else {
			tvText.setText(photo.name);
			rlText.setVisibility(View.VISIBLE); 
			// Posted so the line count is read after the text has been laid out; one line gets no
			// top padding, more lines get 3 dp.
			tvText.post(new Runnable() {
                @Override
                public void run() {
                    if (tvText.getLineCount() == 1) {
                        tvText.setPadding(0, 0, 0, 0);
                    } else {
                        tvText.setPadding(0, ViewUtils.dip2px(3), 0, 0);
                    }
                }
            });
		}

		((ProgressBarImageView) imagePageViews.get(position).findViewById(R.id.piv)).loadImage(photo.picInfo);
		// Neighbours are loaded ahead so a one-page swipe shows an image at once.
		if (position > 0) {
			MqPhoto prevPhoto = photoList.get(position - 1);
			((ProgressBarImageView) imagePageViews.get(position - 1).findViewById(R.id.piv)).loadImage(prevPhoto.picInfo);
		}
		if (position < photoList.size() - 1) {
			MqPhoto nextPhoto = photoList.get(position + 1);
			((ProgressBarImageView) imagePageViews.get(position + 1).findViewById(R.id.piv)).loadImage(nextPhoto.picInfo);
		}
		// Pages exactly three steps away are recycled to free memory; for example at index 5,
		// pages 2 and 8 are released.
		if (position >= 3) {
			((ProgressBarImageView) imagePageViews.get(position - 3).findViewById(R.id.piv)).rceycleImage();
		}
		// Here position + 3 is still a valid index.
		if (position < photoList.size() - 3) {
			((ProgressBarImageView) imagePageViews.get(position + 3).findViewById(R.id.piv)).rceycleImage();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Every page change refreshes the header, caption and loaded images.
		refreshPic(position);
	}
}
