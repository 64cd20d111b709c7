/*
 * Shows a swipeable, full-height pager of one user's photos, passed in through intent extras, with
 * a "current/total" subtitle and an editable caption under each photo. onCreate reads the extras,
 * and initView builds one page view per photo and hands them to the pager. refreshPic runs on
 * every page change: it sets the shared photo field, redraws the subtitle and caption, loads the
 * neighbouring images and recycles pages five steps away. The back button, the caption click, the
 * long-press menu, onActivityResult and the service callbacks all act on that shared photo field.
 * Caption edits return through onActivityResult to updatePhoto, and deletes go to removePhoto,
 * which closes the screen on success.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.enums.CacheItem;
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

public class ClerkMyPhotoDetailActivity extends IHooActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private RelativeLayout rlBack;
	private TextView tvHeaderTitle,tvText,tvHeaderSubTitle;
	private Button btnHeaderRight;
	private HackyViewPager vpPic;
	/**
	 * Replaced in onCreate by the "data" extra; refreshPic indexes it by pager position, so it
	 * must be non-null and hold the starting position.
	 */
	private List<MqPhoto> photoList=new ArrayList<MqPhoto>();
	private int position;
	private String name;
	public List<MqAlbum> albumList; 
	private ArrayList<View> imagePageViews=new ArrayList<View>();
	private SlideImageLayout slideLayout=null;
	/**
	 * The photo on the currently selected page. Only refreshPic assigns it, and the menu, caption
	 * dialog and service callbacks all read it.
	 */
	public MqPhoto photo;
	private float density;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_my_photo_detail);
		// A missing extra yields -1, and the activity closes before any list is read or view is
		// built.
		position=getIntent().getIntExtra("position", -1);
		if(position==-1){
			finish();
			return;
		}
		Bundle bundle = this.getIntent().getExtras();
		photoList=(List<MqPhoto>) bundle.getSerializable("data");
		name=getIntent().getStringExtra("name");
		albumList=(List<MqAlbum>)bundle.getSerializable("albumList");
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@SuppressWarnings("deprecation")
	private void initView(){
		tvHeaderTitle=(TextView)findViewById(R.id.tvHeaderTitle);
		tvHeaderSubTitle=(TextView)findViewById(R.id.tvHeaderSubTitle);
		btnHeaderRight=(Button)findViewById(R.id.btnHeaderRight);
		rlBack=(RelativeLayout)findViewById(R.id.rlBack);
		vpPic=(HackyViewPager)findViewById(R.id.vpPic);
		tvText=(TextView)findViewById(R.id.tvText);
		tvHeaderTitle.setText(name);
		tvHeaderSubTitle.setVisibility(View.VISIBLE);
		btnHeaderRight.setVisibility(View.GONE);
		tvText.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		tvText.setMovementMethod(ScrollingMovementMethod.getInstance());
		ViewGroup.LayoutParams layout = vpPic.getLayoutParams();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		density = PhoneUtils.getDpiDisplayMetrics(QnApplication
				.appContext)[2];
		// Pager height is the screen height minus 72 dp, using the third value from
		// getDpiDisplayMetrics as the scale; for example, a 1280 px screen at scale 2 gives 1280 -
		// 144 = 1136 px.
		layout.height=(int) (wm.getDefaultDisplay().getHeight()-72*density);
		Log.w("height:"+layout.height);
		vpPic.setLayoutParams(layout);
		slideLayout=new SlideImageLayout(this);
		imagePageViews=new ArrayList<View>();
		for(int i=0;i<photoList.size();i++){
			// Every page shares the single long-click listener. That listener ignores the pressed
			// view and uses the photo field instead, so it always acts on the page refreshPic last
			// selected.
			View view=slideLayout.getSlideImageLayout(photoList.get(i).picInfo, photoList.get(i).width, photoList.get(i).height,listener);
			imagePageViews.add(view);
		}
		vpPic.setAdapter(new SlideImageAdapter(imagePageViews));
		vpPic.setOnPageChangeListener(this);
		vpPic.setCurrentItem(position);
		// Called directly so the starting page's subtitle, caption and images are set without
		// relying on the pager reporting a selection.
		refreshPic(position);
	}
	
	
	

	View.OnLongClickListener listener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			showDialog(photo);
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};

	
	@Override
	public void onClick(View v) {
		if(v == rlBack){
			finish();
		}else if(v == tvText){
			// The current caption is prefilled. The edited text comes back to onActivityResult
			// under REQUEST_CODE_INTRO.
			DialogUtils.showEditTextDialog(ClerkMyPhotoDetailActivity.this, DialogEditTextActivity.REQUEST_CODE_INTRO, DialogEditTextActivity.TYPE_MULTI_TEXT, "相片说明", "", "添加相片说明", photo.name, true, "", 140, getResources().getString(R.string.btn_add));
		}
		
	}
	
	private void showDialog(final MqPhoto photo) {

		final String[] items = {
				getResources().getString(R.string.btn_photo_info),
				getResources().getString(R.string.btn_photo_move),
				getResources().getString(R.string.btn_photo_delete)						
				};          
		AlertDialog.Builder builder=new AlertDialog.Builder(ClerkMyPhotoDetailActivity.this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {

			// The which index follows the items order: 0 edits the caption, 1 moves the photo to
			// another album, 2 deletes it.
			public void onClick(DialogInterface dialog, int which) {
				if(which==0){
					DialogUtils.showEditTextDialog(ClerkMyPhotoDetailActivity.this, DialogEditTextActivity.REQUEST_CODE_INTRO,DialogEditTextActivity.TYPE_MULTI_TEXT,
							getResources().getString(R.string.dialog_edit_photo_intro_title),
							"", getResources().getString(R.string.dialog_edit_photo_intro_hint),
							photo.name, true, "", 140,
							getResources().getString(R.string.btn_add));
				}
				else if(which==1){
					showAlbumListDialog(ClerkMyPhotoDetailActivity.this, albumList, photo);
				}
				else if(which==2){
					removePhoto(photo);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	
	private void showAlbumListDialog(final Context context, List<MqAlbum> mAlbums, MqPhoto photo) {
		
		// The empty item array makes AlertDialog create a list view. Its rows are then supplied by
		// AlbumListAlertAdapter, which receives the dialog and the photo.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.clerk_my_photo_list_alert_title)
				.setItems(new String[] {}, null);
		AlertDialog dialog = builder.create();		
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		AlbumListAlertAdapter adapter = new AlbumListAlertAdapter(mAlbums, context, dialog, photo, true);
		dialog.getListView().setAdapter(adapter);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	private void removePhoto(final MqPhoto photo) {
		showLoading(R.string.system_loading);
		MqPhotoService.removePhoto(photo.getId(),
				new QnServiceHandler<MqPhoto>() {

					@Override
					public void onComplete(QnServiceResult<MqPhoto> res) {
						hideLoading();
						// An empty errCode means success. Both the album list cache and this
						// album's photo list cache are flagged, with a null albumId keyed as "0".
						if (res.errCode.equals("")) {
							CacheService
									.notifyCacheItemChanged(CacheItem.USER_ALBUM_LIST);
							CacheService
									.notifyCacheItemChanged(
											CacheItem.CLERK_PHOTO_LIST,
											photo.albumId == null ? "0" : photo.albumId.toString());
							ViewUtils.showToast("删除成功！");
							// The pager still holds the deleted photo's page, so the screen closes
							// instead of updating in place.
							ClerkMyPhotoDetailActivity.this
									.finish();
						} else {
							// Non-empty error codes go to the base handler.
							super.onComplete(res);
						}
					}

				});
	}

	private void refreshPic(int position) {
		this.photo = photoList.get(position);
		// Built as "current/total"; for example, position 2 of 10 photos gives "3/10". The part
		// before the slash ("3") gets the 28px dimension, and "/10" gets the 24px dimension.
		String str = String.valueOf(position + 1) + "/"
				+ String.valueOf(photoList.size());
		SpannableString styledString = new SpannableString(str);
		styledString.setSpan(
				new AbsoluteSizeSpan(
						(int) getResources().getDimension(
								R.dimen.text_size_eq_28px)), 0,
				str.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledString.setSpan(
				new AbsoluteSizeSpan(
						(int) getResources().getDimension(
								R.dimen.text_size_eq_24px)), 
								str.indexOf("/"),
								str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvHeaderSubTitle.setText(styledString);
		
		// A null or empty caption clears the text view rather than showing stale text from the
		// previous page.
		if (photo.name == null || photo.name.equals("")) {
			tvText.setText(null);
		} else {
			tvText.setText(photo.name);
		}
		((ProgressBarImageView) imagePageViews.get(position).findViewById(
				R.id.piv)).loadImage(photo.picInfo);
		
		// Loads the pages on either side of the current one, so a swipe shows an image that is
		// already loading.
		if (position > 0) {
			MqPhoto photo = photoList.get(position - 1);
			((ProgressBarImageView) imagePageViews.get(position - 1)
					.findViewById(R.id.piv)).loadImage(photo.picInfo);
		}
		if (position < photoList.size() - 1) {
			MqPhoto photo = photoList.get(position + 1);
			((ProgressBarImageView) imagePageViews.get(position + 1)
					.findViewById(R.id.piv)).loadImage(photo.picInfo);
		}
		// Recycles only the pages exactly five steps away. For example, at position 7 in 20
		// photos, pages 2 and 12 are recycled. Moving one page at a time releases each page as it
		// passes that distance.
		if (position >= 5) {
			((ProgressBarImageView) imagePageViews.get(position - 5)
					.findViewById(R.id.piv)).rceycleImage();
		}
		if (position < photoList.size() - 5) {
			((ProgressBarImageView) imagePageViews.get(position + 5)
					.findViewById(R.id.piv)).rceycleImage();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only OK results from the caption dialog are handled, and the server is called only when
		// the returned text differs from the current caption.
		if (requestCode == DialogEditTextActivity.REQUEST_CODE_INTRO && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			if (!extras.getString("value").equals(photo.name)){
				updatePhoto(photo.getId(), "name", extras.getString("value"));
			}
		}
	}
	private void updatePhoto(Long id, String key, String value) {
		showLoading(R.string.system_loading);
		MqPhotoService.updatePhoto(id, key, value,new QnServiceHandler<MqPhoto>() {

					@Override
					public void onComplete(QnServiceResult<MqPhoto> res) {
						hideLoading();
						if (res.errCode.equals("")) {
							CacheService
									.notifyCacheItemChanged(CacheItem.USER_ALBUM_LIST);
							CacheService.notifyCacheItemChanged(
											CacheItem.CLERK_PHOTO_LIST,
											photo.albumId == null ? "0" : photo.albumId.toString());
							// The caption is taken from the server's returned entity, not from the
							// text that was sent.
							photo.name = res.entity.name;
							tvText.setText(photo.name);
						} else {
							super.onComplete(res);
						}
					}

				});
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		// Keeps the photo field and the preload and recycle window in step with the visible page.
		refreshPic(position);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}	

	
}
