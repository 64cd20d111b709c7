/*
 * Composes and publishes a store status made of text (500 limit), up to 9 photos, an optional
 * goods item and tags. onCreate restores a saved draft, picks an area id from the last location or
 * else the stored index area, and asynchronously fetches recommended tags. The publish button
 * first requires text or photos plus tags. If photos are selected, it uploads them to OSS before
 * sendStatus posts the status. On success the draft is cleared, the status is shared to each
 * partner site whose send flag is on and whose passport exists, and the screen finishes. The
 * publish button turns blue when text or photos exist and gray when both are empty.
 */
package cn.beldavel.ihoo.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.thread.QnSimpleTaskHandler;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoTagService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihold.service.PartnerService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.fragment.SelectGoodsFragment;
import cn.beldavel.ihoo.fragment.SelectPhotoFragment;
import cn.beldavel.ihoo.fragment.TagRecommendFragment;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqGoods;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店动态发布页面
 */
public class ClerkStatusWriteActivity extends IHooActivity implements View.OnClickListener {
	
	private EditText 			etInput;				//输入文字控件
	private TextView 			tvCount;				//已输入的文字统计
	private MaxLengthTextWatcher maxLengthWatcher;		//输入字数监听
	private TagRecommendFragment tagFragment;			//推荐标签
	private SelectPhotoFragment  selectPhotoFragment;	//选取的图片
	private SelectGoodsFragment selectGoodsFragment;	//选取的商品
	private RelativeLayout 	rlContent;		    //主体布局
	
	private Boolean syncToAlbum = false;	// 是否同步到相册
	/**
	 * Blocks a second send while one is in flight; it is reset on both success and failure so a
	 * failed send can be retried.
	 */
	private boolean isSending = false;		//是否正在发送状态信息
	
	private Long areaId;//地区id
	
	/**
	 * Holds the fetched recommended-tag text until publish, where it is replaced by the tags
	 * chosen in tagFragment.
	 */
	private String tags;	// 当前标签
	
	/** 是否需要分享新浪 */
	private Boolean isSendSina = false;
	/** 是否需要分享腾讯 */
	private Boolean isSendTencent = false;
	
	private String content;//预置的输入内容
	/** 是否保存草稿*/
	private boolean needSaveDraft = true;
	
	private MqGoods mqGoods; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_status_write);
		
		initView();	  
		// The restored draft may be replaced later by the "content" extra once the tag request
		// succeeds.
		String statusDraff = SettingService.getStringSetting(IHooSettingItem.DRAFT_STATUS);
		etInput.setText(statusDraff);
		
		// The location-derived area wins; the stored index area is used only when there is no
		// location or no matching area.
		QnLocation qnLocation = IHooApplication.appContext.getLastPositionLocation();
		if (qnLocation != null) {
			MoArea moArea = MoAreaService.getAreaByLocation(qnLocation);
			if (moArea != null) areaId = moArea.getId();
		}
		if (areaId == null) {
			areaId = SettingService.getLongSetting(IHooSettingItem.INDEX_AREA_ID);
		}
		
		// Defaults to "" so the non-empty check in the tag callback skips the overwrite when no
		// extra was passed.
		content = "";
		if (getIntent().hasExtra("content")){
			content = getIntent().getStringExtra("content");
		}
		
		getStatusRecommendTags();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(needSaveDraft){
			String StatusContent = etInput.getText().toString();
			SettingService.setStringSetting(IHooSettingItem.DRAFT_STATUS, StatusContent);
		}
	}
	
	/**
	 * 初始化页面布局
	 */
	private void initView() {
		rlContent = (RelativeLayout)findViewById(R.id.rlContent);
		etInput=(EditText) findViewById(R.id.etInput);			//输入文字控件
		tvCount=(TextView) findViewById(R.id.tvCount);			//已输入的文字统计
		// The watcher limits input to 500 and reports the typed count to changeInterface, which
		// recolours the publish button.
		maxLengthWatcher= new MaxLengthTextWatcher(500, tvCount, (byte) 3, null,changeInterface);
		etInput.addTextChangedListener(maxLengthWatcher);
		
		initHeaderBar(); 	//初始化头部条
		initShare();
		// Fragments are created only if still null, and each is placed into its container with
		// setFragment.
		if(tagFragment==null){
			tagFragment = new TagRecommendFragment();
		}
		setFragment(R.id.fLayout, tagFragment);	
		
		if(selectPhotoFragment==null){
			selectPhotoFragment = new SelectPhotoFragment();
			selectPhotoFragment.setChangeInterface(pChangeInterface);
			Bundle bundle2 = new Bundle();
			// The photo fragment gets its selection limit of 9 as an argument before it is
			// attached.
			bundle2.putInt("maxCanSelect", 9);
			selectPhotoFragment.setArguments(bundle2);	
		}
		setFragment(R.id.selectPhotoLayout, selectPhotoFragment);
		
		if(selectGoodsFragment==null){
			selectGoodsFragment = new SelectGoodsFragment();
		}
		setFragment(R.id.gfLayout, selectGoodsFragment);
		//监听布局变化
		controlKeyboardLayout(rlContent);
	}
	
	/** 初始化头部条*/
	private void initHeaderBar() {
		String title = getResources().getString(R.string.clerk_status_write_title);
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, "", R.drawable.bg_btn_gray, null, false);
		headerBar.btnHeaderRight1.setText("发布");
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}
	
	private void setFragment(int rid,Fragment fragment){
		FragmentManager fragmentManager=getFragmentManager();
		FragmentTransaction transaction= fragmentManager.beginTransaction();
		// Replaces whatever is in the container; commit schedules the transaction rather than
		// running it immediately.
		transaction.replace(rid, fragment);
		transaction.commit();
	}
	
	
	//获取有没有新浪和腾迅的绑定信息，有绑定信息就发送
	private void initShare(){
		// Defaults sharing to on for every bound site; the sync screen can later change these
		// flags through REQUEST_CODE_SYN.
		List<MoUserPassport> moUserPassportList = MoUserService.getCurrentUser().moUserPassportList;
		if (moUserPassportList != null && moUserPassportList.size() > 0) {
			for (MoUserPassport moUserPassport : moUserPassportList) {
				if (moUserPassport.siteId.equals(2L)) {
					isSendSina = true;					
				} else if (moUserPassport.siteId.equals(3L)) {
					isSendTencent = true;					
				}
			}
		}
	}
	//获取店员针对某一类型的的推荐标签
	private void getStatusRecommendTags(){
		// With no current clerk, no tags are fetched and tags stays null until publish.
		if (MoUserService.getCurrentClerk() == null) return;
		// The request uses the stored index area id, not the location-derived areaId.
		MoTagService.getStatusRecommendTags((byte) 1, 
				SettingService.getLongSetting(IHooSettingItem.INDEX_AREA_ID),
				new QnServiceHandler<MoTag>() {

			@Override
			public void onComplete(
					QnServiceResult<MoTag> qnServiceResult) {
				if (qnServiceResult.errCode.equals("")) {
					tags = qnServiceResult.string;//标签texts
					if(getIntent().hasExtra("tags")){
						String tts = getIntent().getStringExtra("tags");
						// Extra tags are put before the fetched ones, e.g. extra "a" and fetched
						// "b,c" give "a,b,c".
						tags = tts + "," + tags;
					}
					initTags(tags);
					
					// A "content" extra replaces the draft restored in onCreate; without one the
					// draft stays.
					if(StringUtils.stringIsNotEmpty(content)){
						etInput.setText(content);
					}
					selectGoodsFragment.initShowNoContentOneLine();//更新商品fragment UI
				} else {
					super.onComplete(qnServiceResult);
				}
			}
		});
	}
	
	/**
	 * 监听输入的文字改变监听
	 */ 
	MaxLengthTextWatcher.ChangeInterface changeInterface = new MaxLengthTextWatcher.ChangeInterface() {
		@Override
		public void change(int num) {
			// Zero characters turn the button gray only if no photos are selected either, so a
			// photo-only status keeps it blue.
			if (num > 0) {
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_blue);
			} else if (num == 0) {
				String picPath = selectPhotoFragment.getSelectPicsPath();
				if(StringUtils.stringIsEmpty(picPath)) headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
			}
		}
	};
	/**
	 * 选择图片改变监听
	 */
	SelectPhotoFragment.ChangeInterface pChangeInterface = new SelectPhotoFragment.ChangeInterface() {
		
		@Override
		public void change(boolean flag) {
			// Mirrors the text watcher: photos present means blue, and no photos means gray only
			// when the text is also empty.
			if (flag) {
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_blue);
			} else if(!flag){
				String statusContent = etInput.getText().toString();
				if(statusContent.length()==0)
					headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
			}
		}
	};
	
	/**
	 * 监听布局变化，计算可见区域与根布局的高度差
	 */
	private void controlKeyboardLayout(final View root) {  
		root.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {  
			@Override 
			public void onGlobalLayout() {  
				Rect r = new Rect();  
				root.getWindowVisibleDisplayFrame(r);  
				int screenHeight = root.getRootView().getHeight();  
				// For example, a root height of 1920 with a visible frame bottom of 1100 gives
				// 820.
				int heightDifference = screenHeight - r.bottom;  
			}
		}); 
	}
	
	/**
	 * 接收分享到社交网络的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sync results overwrite both send flags. A goods result is stored, but publish replaces
		// mqGoods with the goods fragment's selection.
		if (requestCode == REQUEST_CODE_SYN && resultCode == RESULT_OK) {
			isSendSina = data.getBooleanExtra("isSendSina", false);
			isSendTencent = data.getBooleanExtra("isSendTencent", false);
		}else if(requestCode == REQUEST_CODE_SELECT_GOODS && resultCode == RESULT_OK){
			mqGoods = (MqGoods)data.getSerializableExtra("goods");
		}
	}
	
	/**查看选中商品，根据选择的商品增加标签*/
	public void changeGoodsAddTags(){
		// Joins the selected recommended tags, the custom tags and the goods tags with commas. For
		// example, "a", "b" and "c,d" give "a,b,c,d", which initTags then rebuilds.
		StringBuffer sTags = new StringBuffer();
		//已选中的推荐标签
		if(StringUtils.stringIsNotEmpty(tags)){
			sTags.append(tagFragment.getSelectedTag(tags));
		}
		//自定义的标签
		String nTags = tagFragment.getNewTags();
		if(StringUtils.stringIsNotEmpty(nTags)){
			sTags.append(sTags.length() > 0 ? "," + nTags : nTags);
		}
		//商品添加进来的标签
		if(mqGoods != null && StringUtils.stringIsNotEmpty(mqGoods.tags)){
			sTags.append(sTags.length() > 0 ? "," + mqGoods.tags : mqGoods.tags);
		}
		initTags(sTags.toString());
	}
	
	/**
	 * 初始化推荐标签，并添加传入的标签
	 */
	private void initTags(String textTags){
		// Empty input leaves the tag fragment unchanged. Otherwise the text is parsed with the
		// flag true into a fresh list for the fragment. Any non-empty "tags" extra is then parsed
		// with the flag false, and each of its tags is added.
		if (StringUtils.stringIsEmpty(textTags)) return;
		ArrayList<MoTag> tagsList = new ArrayList<MoTag>();
		MoTagService.initTag(tagsList,textTags,true);
		tagFragment.initRecommendTag(tagsList);
		if(getIntent().hasExtra("tags")){
			String textTagsExt = getIntent().getStringExtra("tags");
			if (StringUtils.stringIsEmpty(textTagsExt)) 
				return;
			List<MoTag> oldMoTagsExt = new ArrayList<MoTag>();
			MoTagService.initTag(oldMoTagsExt,textTagsExt,false);
			if (oldMoTagsExt.size() == 0) 
				return;
			//把所有的标签都添加进去
			for (MoTag t : oldMoTagsExt) {
				tagFragment.addTag(t);
			}
		}
	}
	
	/**
	 * 发送动态
	 */
	private void sendStatus(String picUrls,final String[] localUrls){
		final String statusContent = etInput.getText().toString();
		// Whitespace-only text counts as empty here, and the status is rejected only if there are
		// also no picture urls.
		if (statusContent.trim().equals("") && StringUtils.stringIsEmpty(picUrls)) {
			ViewUtils.showToast(R.string.view_dialog_input_required);
			return;
		}
		Log.i("tags:" + tags);
		if(!isSending){//防止高速点击，重复发布状态
			isSending = true;
			showLoading(R.string.system_waiting);
			
			MoStatusService.sendStatus(statusContent, picUrls, null, null, null, 
					null, null, null, syncToAlbum, 
					null, null, 
					mqGoods != null ? mqGoods.getId() : null, tags,  areaId, new QnServiceHandler<MoStatus>() {

						@Override
						public void onComplete(
								QnServiceResult<MoStatus> qnServiceResult) {
							hideLoading();
							if (qnServiceResult.errCode.equals("")) {
								// On success the draft flag and stored draft are cleared before
								// finish, so onPause cannot save the sent text again.
								MoStatusService.lastFollowStatusUpdateTime = System.currentTimeMillis();
								needSaveDraft = false;
								SettingService.setStringSetting(IHooSettingItem.DRAFT_STATUS, "");
								isSending = false;
								String sendWeiboContent = statusContent;
								// A status with no text gets a fallback share text, using the
								// clerk's unitName when a clerk exists.
								if(StringUtils.stringIsEmpty(statusContent)){
									if(MoUserService.getCurrentClerk() != null){
										sendWeiboContent = MoUserService.getCurrentClerk().unitName + "的图片风采，更多点击查看！";
									}else{
										sendWeiboContent = "我的图片风采，更多点击查看！";
									}
								}
								if (isSendSina) {
									// Sharing happens only when a passport for the site is found.
									// It uses the first local image path (or "") and text cut by
									// subStringByGbkBytes to 260.
									MoUserPassport moUserPassport = CommonUIUtils.findPassPort(2L);
									if (moUserPassport != null){
										String url = "";
										if(localUrls != null &&localUrls.length > 0){
											url = StringUtils.stringIsNotEmpty(localUrls[0]) ? localUrls[0]:"";
										}
										sendWeiboStatus(moUserPassport, StringUtils.subStringByGbkBytes(sendWeiboContent, 260), url, null);
									} 
								}
								if (isSendTencent) {
									MoUserPassport moUserPassport = CommonUIUtils.findPassPort(3L);
									if (moUserPassport != null){
										String url = "";
										if(localUrls != null &&localUrls.length > 0){
											url = StringUtils.stringIsNotEmpty(localUrls[0]) ? localUrls[0] : "";
										}
										sendWeiboStatus(moUserPassport, StringUtils.subStringByGbkBytes(sendWeiboContent, 260), url, null);
									}
								}
								SettingService.setBooleanSetting(SettingItem.HAS_SELF_NEW_STATUS, true);
								// The toast and finish are posted to the view's queue rather than
								// run inline in the callback.
								headerBar.rlBackGap.post(new Runnable() {
		
									@Override
									public void run() {
										ViewUtils.showToast(R.string.system_send_succeed);
										finish();
									}
								});
							} else {
								// On failure only the send guard is reset, so the text stays in
								// the field and is saved as a draft on pause.
								isSending = false;
								super.onComplete(qnServiceResult);
							}
						}
			});
			
		}
	}
	
	
	private void sendWeiboStatus(final MoUserPassport moUserPassport, String body, String picPath, Bitmap bitmap) {
		// The bitmap parameter is not forwarded; null is passed in its place, and success shows a
		// toast naming the site.
		PartnerService.sendWeiboStatus(moUserPassport, body, picPath, null, new QnSimpleTaskHandler() {
			@Override
			public void onSuccess(Object result) {
				if (moUserPassport.siteId.equals(2L)) {
					ViewUtils.showToast("已成功分享到新浪微博！");
				} else if (moUserPassport.siteId.equals(3L)) {
					ViewUtils.showToast("已成功分享到腾讯微博！");
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		String selectPicsPath = selectPhotoFragment.getSelectPicsPath();
		// Only the publish button is handled here.
		if(v==headerBar.btnHeaderRight1){
			if(StringUtils.stringIsEmpty(etInput.getText().toString()) && StringUtils.stringIsEmpty(selectPicsPath)){
				ViewUtils.showToast(R.string.view_dialog_input_required);
				return;
			}
			tags = tagFragment.getTags();
			// A null tag result returns silently, while an empty one shows a prompt.
			if(tags == null){
				return;
			}
			if(StringUtils.stringIsEmpty(tags)){
				ViewUtils.showToast("请选择标签");
				return;
			}
			Log.i("picPath:" + selectPicsPath);
			mqGoods = selectGoodsFragment.getMqGoods();
			if(StringUtils.stringIsEmpty(selectPicsPath)){
				this.sendStatus(null,null);
			}else{
				// Picture paths are "|"-separated, e.g. "a.jpg|b.jpg" gives two paths. Uploading
				// starts at index 0 with an empty name list, and the uploaded names are joined
				// back with "|" as the status picture urls.
				ImageManager.updateTempImagesToOSS(selectPicsPath.split("[|]"),
						0, new ArrayList<String>(), ClerkStatusWriteActivity.this, 
						new ImageManager.uploadTempImageInterface() {

					@Override
					public void onSuccess(List<String> names, String[] localUrls) {
						sendStatus(StringUtils.join(names, "|"),localUrls);
					}
				});
			}
		}
	}

}
