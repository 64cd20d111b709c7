/*
 * Shows the photos passed in through the launching Intent in a swipeable pager that opens at a
 * given position, and lets the user edit a photo's caption, move it to another album or delete it.
 * onCreate reads the extras and calls initView, which builds one page view per photo and hands
 * them to the pager. Each page change runs refreshPic, which updates the counter and caption and
 * loads or recycles images around the current index. The field photo holds the current page's
 * photo and is what the caption tap, the long-press menu and the returned results act on. Saves go
 * through MqPhotoService and, on success, notify CacheService so album and photo lists reload.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.AlbumListAlertAdapter;
import cn.beldavel.ihoo.adapter.SlideImageAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.ProgressBarImageView;
import cn.beldavel.ihoo.view.SlideImageLayout;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqPhotoService;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.HackyViewPager;

public class UnitMgtPhotoDetailActivity extends IHooActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	/**
	 * Replaced in onCreate by the serialized "data" extra; index i here matches page i in
	 * imagePageViews.
	 */
	private List<MqPhoto> photoList = new ArrayList<MqPhoto>();
	
	/**
	 * Handed to the album chooser when a photo is moved.
	 */
	public List<MqAlbum> albumList;

	/**
	 * Start page index from the Intent; -1 means the extra is missing.
	 */
	private int position;

	private float density; // 屏幕分辨率

	private RelativeLayout rlBack;
	private TextView tvHeaderTitle;
	private TextView tvHeaderSubTitle;
	private TextView tvHeaderTitleLD;
	private TextView tvText;
	private HackyViewPager vpPic;

	private String name;

	/**
	 * Set by refreshPic to the current page's photo.
	 */
	private MqPhoto photo;

	/**
	 * One view per photo, in photoList order, so refreshPic can reach a page's image view by
	 * index.
	 */
	private ArrayList<View> imagePageViews = new ArrayList<View>();// 滑动的图片集合

	private SlideImageLayout slideLayout = null;// 滑动图片

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.unit_mgt_photo_detail);

		// 内容
		position = getIntent().getIntExtra("position", -1);
		// Without a start index there is nothing to show; the return keeps initView from running
		// after finish.
		if (position == -1)
		{
			finish();
			return;
		}

		Bundle b = getIntent().getExtras();
		// Unchecked cast: the extras must hold a serializable list of MqPhoto under "data".
		photoList = (List<MqPhoto>) b.getSerializable("data");
		
		name = getIntent().getStringExtra("name");
		
		albumList = (List<MqAlbum>) b.getSerializable("albumList");

		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onStop()
	{
		super.onStop();

	}

	private void initView()
	{
		tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		tvHeaderSubTitle = (TextView) findViewById(R.id.tvHeaderSubTitle);
		tvHeaderTitleLD = (TextView) findViewById(R.id.tvHeaderTitleLD);
		tvText = (TextView) findViewById(R.id.tvText);
		vpPic = (HackyViewPager) findViewById(R.id.vpPic);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);

		tvHeaderTitle.setText(name);
		tvHeaderSubTitle.setVisibility(View.VISIBLE);
		tvText.setMovementMethod(ScrollingMovementMethod.getInstance()) ;
		tvHeaderTitleLD.setText(MoUserService.getCurrentUser().mqClerk.unitName);

		rlBack.setOnClickListener(this);
		tvText.setOnClickListener(this);
		
		ViewGroup.LayoutParams lpVpPic = vpPic.getLayoutParams() ;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		density = PhoneUtils.getDpiDisplayMetrics(QnApplication.appContext)[2];
		// Pager height is the screen height minus 72 units scaled by density, e.g. 1920 px at
		// density 3 gives 1920 - 216 = 1704 px.
		lpVpPic.height = (int) (wm.getDefaultDisplay().getHeight() - 72 * density);
		vpPic.setLayoutParams(lpVpPic);
		

		slideLayout = new SlideImageLayout(this);// 调整图片大小
		imagePageViews = new ArrayList<View>();

		// Pages are built with each photo's width and height and the shared long-press listener;
		// images are not loaded here, refreshPic loads them.
		for (int i = 0; i < photoList.size(); i++)
			imagePageViews.add(slideLayout.getSlideImageLayout(photoList.get(i).picInfo, photoList.get(i).width,
					photoList.get(i).height, listener));

		// 绑定适配器
		vpPic.setAdapter(new SlideImageAdapter(imagePageViews));
		vpPic.setOnPageChangeListener(this);
		vpPic.setCurrentItem(position);
		// Called directly so the first page is filled even when no page-change callback fires, as
		// when position is 0.
		refreshPic(position);
	}

	@Override
	public void onClick(View v)
	{
		// Tapping the caption opens the edit dialog prefilled with the current name and a
		// 140-character limit; the result arrives in onActivityResult under REQUEST_CODE_INTRO.
		if (v == rlBack)
		{
			finish();
		}
		else if (v == tvText)
		{
			DialogUtils.showEditTextDialog(this, DialogEditTextActivity.REQUEST_CODE_INTRO, DialogEditTextActivity.TYPE_MULTI_TEXT, getResources()
					.getString(R.string.dialog_edit_photo_intro_title), "", getResources().getString(
					R.string.dialog_edit_photo_intro_hint), photo.name, true, "", 140,getResources().getString(R.string.btn_add));
		}
	}

	/**
	 * Refreshes header and caption for the page at index, loads that page and its neighbours, and
	 * recycles images five pages away.
	 */
	private void refreshPic(int index)
	{

		this.photo = photoList.get(index);

		// For index 2 of 10 photos this gives "3/10"; the first span sizes "3" large and the
		// second sizes "/10" small.
		String text = String.valueOf(index + 1) + "/" + String.valueOf(photoList.size());

		SpannableString Str = new SpannableString(text);

		Str.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size_eq_60px)), 0, text.indexOf("/"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		Str.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size_eq_24px)), text.indexOf("/"), text
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvHeaderSubTitle.setText(Str);

		if (this.photo.name != null && !this.photo.name.equals(""))
		{
			tvText.setText(this.photo.name);
			// Line count is only known after layout, so padding is chosen in a posted runnable: no
			// top padding for one line, 3dp for more.
			tvText.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(tvText.getLineCount() == 1)
					{
						tvText.setPadding(0, 0, 0, 0);
					}
					else
					{
						tvText.setPadding(0, ViewUtils.dip2px(3), 0, 0);
					}
				}

			});
		}else {
			// A null or empty name clears the caption and its padding.
			tvText.setText(null);
			tvText.setPadding(0, 0, 0, 0);
		}

		ProgressBarImageView pvPic = (ProgressBarImageView) imagePageViews.get(index).findViewById(R.id.piv);
		pvPic.loadImage(photo.picInfo);

		// Neighbouring pages are loaded too so a swipe shows them without waiting.
		if (index > 0)
		{
			MqPhoto mqPhoto = photoList.get(index - 1);
			ProgressBarImageView pvPre = (ProgressBarImageView) imagePageViews.get(index - 1).findViewById(R.id.piv);
			pvPre.loadImage(mqPhoto.picInfo);
		}
		if (index < photoList.size() - 1)
		{
			MqPhoto mqPhoto = photoList.get(index + 1);
			ProgressBarImageView pvAfter = (ProgressBarImageView) imagePageViews.get(index + 1).findViewById(R.id.piv);
			pvAfter.loadImage(mqPhoto.picInfo);
		}

		// For index 7 this recycles page 2 and, when there are more than 12 photos, page 12.
		if (index >= 5)
		{
			ProgressBarImageView pvRecy = (ProgressBarImageView) imagePageViews.get(index-5).findViewById(R.id.piv);
			pvRecy.rceycleImage();
		}
		
		if (index < photoList.size() - 5)
		{
			ProgressBarImageView pvRecy = (ProgressBarImageView) imagePageViews.get(index+5).findViewById(R.id.piv);
			pvRecy.rceycleImage();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// An unchanged caption returns without a server call; otherwise the new value is saved to
		// the name column.
		if (requestCode == DialogEditTextActivity.REQUEST_CODE_INTRO && resultCode == RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			if (bundle.getString("value").equals(photo.name))
				return;
			this.updatePhoto(photo.getId(), "name", bundle.getString("value"));
		}
		else if (requestCode == 100 && resultCode == RESULT_OK)
		{
			if (photo.name != null && !photo.name.equals(""))
				if (data.getStringExtra("value").equals(photo.name))
					return;
			// Request code 100 saves the returned value to the tel column.
			this.updatePhoto(photo.getId(), "tel", data.getStringExtra("value"));
		}
	}

	/**
	 * On an empty errCode, caches are notified, name and tel are copied from the server's entity
	 * into the current photo and the caption is redrawn with the same padding rule; any other
	 * result goes to the base handler.
	 */
	private void updatePhoto(Long id, String columnName, String value)
	{
		this.showLoading(R.string.system_loading);
		MqPhotoService.updatePhoto(id, columnName, value, new QnServiceHandler<MqPhoto>()
		{
			@Override
			public void onComplete(QnServiceResult<MqPhoto> result)
			{
				hideLoading();
				if (result.errCode.equals(""))
				{
					CacheService.notifyCacheItemChanged(CacheItem.SHOP_ALBUM_LIST);
					// The photo list cache is keyed by the album id as text, "0" when the photo
					// has none.
					CacheService.notifyCacheItemChanged(CacheItem.SHOP_PHOTO_LIST, result.entity.albumId == null ? "0"
							: result.entity.albumId.toString());
					photo.name = result.entity.name;
					photo.tel = result.entity.tel;

					tvText.setText(photo.name);
					tvText.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(tvText.getLineCount() == 1)
							{
								tvText.setPadding(0, 0, 0, 0);
							}
							else
							{
								tvText.setPadding(0, ViewUtils.dip2px(3), 0, 0);
							}
						}

					});
				}
				else
					super.onComplete(result);
			}
		});
	}

	/**
	 * Menu items 0, 1 and 2 map to edit caption, move to album and delete.
	 */
	private void showDialog(final MqPhoto photo)
	{
		final String items[] = { getResources().getString(R.string.btn_photo_info), getResources().getString(R.string.btn_photo_move),
				getResources().getString(R.string.btn_photo_delete) };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{
					DialogUtils.showEditTextDialog(UnitMgtPhotoDetailActivity.this, DialogEditTextActivity.REQUEST_CODE_INTRO,
							DialogEditTextActivity.TYPE_MULTI_TEXT, getResources().getString(R.string.dialog_edit_photo_intro_title),
							"", getResources().getString(R.string.dialog_edit_photo_intro_hint), photo.name, true,
							"", 140, getResources().getString(R.string.btn_add));
				}
				else if(which == 1)
				{
					showAlbumListDialog(UnitMgtPhotoDetailActivity.this, albumList, photo);
				}
				else if(which == 2)
				{
					removePhoto(photo);
				}
			}
		}).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Attached to every page but acts on photo, the current page's photo; returning false leaves
	 * the event unconsumed.
	 */
	View.OnLongClickListener listener = new View.OnLongClickListener()
	{

		@Override
		public boolean onLongClick(View v)
		{
			showDialog(photo);

			return false;
		}
	};

	/**
	 * The dialog is built with an empty item array so it has a ListView, whose adapter is swapped
	 * after show; the adapter receives the dialog and photo to carry out the move.
	 */
	private void showAlbumListDialog(Context context, List<MqAlbum> albumList, final MqPhoto mqPhoto)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.clerk_my_photo_list_alert_title).setItems(
					new String[0], null).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		ListView lv = dialog.getListView();
		lv.setAdapter(new AlbumListAlertAdapter(albumList, context, dialog, mqPhoto, false));
		dialog.setCanceledOnTouchOutside(true);

	}

	private void removePhoto(final MqPhoto mqPhoto)
	{

		this.showLoading(R.string.system_loading);
		// On success both caches are notified with the removed photo's album id, a toast confirms
		// it and the activity closes instead of rebuilding the pager.
		MqPhotoService.removePhoto(mqPhoto.getId(), new QnServiceHandler<MqPhoto>()
		{
			@Override
			public void onComplete(QnServiceResult<MqPhoto> result)
			{
				hideLoading();
				if (result.errCode.equals(""))
				{
					CacheService.notifyCacheItemChanged(CacheItem.SHOP_ALBUM_LIST);
					CacheService.notifyCacheItemChanged(CacheItem.SHOP_PHOTO_LIST, mqPhoto.albumId == null ? "0"
							: mqPhoto.albumId.toString());
					ViewUtils.showToast("删除成功！");
					finish();
				}
				else
					super.onComplete(result);
			}
		});

	}

	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageSelected(int arg0)
	{
		// Each newly selected page gets its counter, caption and images refreshed.
		refreshPic(arg0);
	}
}
