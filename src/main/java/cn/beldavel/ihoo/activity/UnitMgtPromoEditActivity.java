/*
 * Lets the user create a new promo or edit an existing one, depending on the "promoId" extra. When
 * it is zero, title and content are restored from draft settings and saved back on each pause.
 * Otherwise the promo is loaded from the server and drafts are switched off. Dates come from a
 * three-wheel dialog as yyyy-MM-dd text. An image goes from camera or gallery to the edit screen,
 * then to a temp upload whose returned URL becomes imageUrl. Publishing checks the input, sends
 * one update call, clears drafts and posts share text through the enabled partner passports before
 * finishing.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.net.http.AsyncHttpResponseHandler;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.thread.QnSimpleTaskHandler;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihold.service.PartnerService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqPromo;
import cn.beldavel.ihquan.service.MqPromoService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 编辑活动
 */
public class UnitMgtPromoEditActivity extends IHooActivity implements View.OnClickListener
{
	private EditText etvTitle;					//标题
	private TextView tvCoCount;					//内容字数
	private EditText etvContent;				//活动内容
	private TextView tvTlCount;					//标题字数
	private EditText etvStartTime;				//活动开始时间
	private EditText etvEndTime;				//活动结束时间
	private ImageView ivPic;					//活动图片
	private Button btnSyn;						//同步
	
	private Button btnPublish;
	
	/**
	 * Each watcher enforces its field's length limit and updates the matching counter label; both
	 * are created in initView.
	 */
	private MaxLengthTextWatcher tvCoCountSN;
	private MaxLengthTextWatcher tvTlCountSN;
	
	/**
	 * Comes from the temp upload or from the loaded promo; null or empty means no image, which
	 * selects the short picture menu.
	 */
	private String imageUrl;
		
	/**
	 * Zero means a new promo, and updatePromo then receives null as the id.
	 */
	private long promoId;//编辑的promoId
	/**
	 * Set only when the detail load succeeds; it stays null for a new promo, so the date dialog
	 * starts at today.
	 */
	private MqPromo promo;//待编辑的promo对象
	
	private WheelView wvMM;
	private WheelView wvDD;
	private WheelView wvYYYY;
	/**
	 * Number of days the day wheel currently offers; 0 makes the next updateDays call rebuild the
	 * day adapter.
	 */
	private int maxDays;
	/**
	 * Year wheel item 0 is beginYear, so item = year - beginYear; for example 2024 is item 123.
	 */
	private int beginYear;//开始显示年
	private int endYear;//最大显示年
	
	private String filePath;
	//临时本地文件，用于存放临时图片
	private final File file = ImageUtils.getTempImageFile();
	
	private final int DIALOG_TYPE_NEW = 1;
	private final int DIALOG_TYPE_EDIT = 2;
	
	/**
	 * Preset from the user's passports in initView, then overwritten by the result of the sync
	 * screen.
	 */
	private Boolean isSendSina=false;
	private Boolean isSendTencent=false;
	
	/**
	 * Bitmap of the last uploaded image: shown on success, recycled on failure and handed to
	 * sendWeiboStatus.
	 */
	private Bitmap photo;

	/**
	 * Cleared in edit mode and after a successful publish, so onPause does not overwrite the
	 * drafts.
	 */
	private boolean needSaveDraft=true;//判断onPause()是否需要保存草稿，默认保存
	
	public UnitMgtPromoEditActivity(){
		
		maxDays=0;//默认有效天数
		beginYear = 1901;
		endYear = 2030;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_promo_edit);
		// A missing extra gives 0, which means new-promo mode.
		promoId = getIntent().getLongExtra("promoId",0);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void initView(){
		etvTitle=(EditText)findViewById(R.id.etvTitle);
		tvTlCount=(TextView)findViewById(R.id.tvTlCount);
		etvContent=(EditText)findViewById(R.id.etvContent);
		tvCoCount=(TextView)findViewById(R.id.tvCoCount);
		btnPublish=(Button)findViewById(R.id.btnPublish);
		etvStartTime=(EditText)findViewById(R.id.etvStartTime);
		etvEndTime=(EditText)findViewById(R.id.etvEndTime);
		ivPic=(ImageView)findViewById(R.id.ivPic);
		btnSyn=(Button)findViewById(R.id.btnSyn);
		
		btnPublish.setOnClickListener(this);
		etvStartTime.setOnClickListener(this);
		etvEndTime.setOnClickListener(this);
		ivPic.setOnClickListener(this);
		btnSyn.setOnClickListener(this);
		
		
		// Title is limited to 28 and content to 10000, with each counter label updated by its
		// watcher.
		tvTlCountSN=new MaxLengthTextWatcher(28,tvTlCount,(byte) 3);
		etvTitle.addTextChangedListener(tvTlCountSN);
		tvCoCountSN=new MaxLengthTextWatcher(10000,tvCoCount,(byte) 3);
		etvContent.addTextChangedListener(tvCoCountSN);
		// New promo: the fields start from the saved draft text.
		if(promoId==0){
			btnPublish.setText(getResources().getString(R.string.btn_publish));
			etvTitle.setText(SettingService.getStringSetting(IHooSettingItem.DRAFT_PROMO_TITLE));//草稿箱中保存的标题
			etvContent.setText(SettingService.getStringSetting(IHooSettingItem.DRAFT_PROMO_CONTENT));//草稿箱中保存的正文
		}else{
			btnPublish.setText(getResources().getString(R.string.btn_modify));
			needSaveDraft=false;//点击编辑活动功能，不使用草稿箱
			showLoading(R.string.system_waiting);
			// Fields are filled only after the load succeeds; append adds the loaded text after
			// anything already in the field.
			MqPromoService.getPromoDetail(promoId, new QnServiceHandler<MqPromo>(){
				@Override
				public void onComplete(QnServiceResult<MqPromo> result)
				{
					hideLoading();
					// An empty errCode means success; any other code is passed to the base
					// handler's onComplete.
					if(result.errCode.equals("")){
						promo=result.entity;
						etvTitle.append(promo.title);
						etvContent.append(promo.content);
						if(promo.beginTime!=null)
							etvStartTime.append(DateTimeUtils.formatDateByPattern(promo.beginTime,"yyyy-MM-dd"));
						if(promo.endTime!=null)
							etvEndTime.append(DateTimeUtils.formatDateByPattern(promo.endTime,"yyyy-MM-dd"));
						// The image is loaded only when picInfo is non-empty, and imageUrl keeps
						// it so an unchanged image is sent back on update.
						if(promo.picInfo!=null&&!promo.picInfo.equals("")){//先判断是否有照片
							imageUrl=promo.picInfo;
							ImageManager.loadImage(imageUrl,ivPic,getWindowManager(),null,null);
						}
					}else{
						super.onComplete(result);
					}
				}
			});
		}

		initHeaderBar();
		
		// Rows of string resource pairs shown by the bottom cloud bar.
		int[][] stringId = new int[][]
		{
			new int[]{R.string.unit_mgt_promo_text1,R.string.unit_mgt_promo_text2},
			new int[]{R.string.unit_mgt_promo_text3,R.string.unit_mgt_promo_text4},
			new int[]{R.string.unit_mgt_promo_text5,R.string.unit_mgt_promo_text6}
		};
		bottomCloudBar.setStringId(stringId);
		bottomCloudBar.initView();
		//准备第三方分享功能，准备数据
		List<MoUserPassport> moUserPassportList = MoUserService.getCurrentUser().moUserPassportList;
		if(moUserPassportList!=null&&moUserPassportList.size()>0){
			for(MoUserPassport moUserPassport : moUserPassportList) {
				if(moUserPassport.siteId.equals(2L)){
					isSendSina=true;
				}else if(moUserPassport.siteId.equals(3L)){
					isSendTencent=true;
				}
			}
		}
	}
	
	//初始化头部Header，根据是否有promoId传值判断是编辑修改活动还是新建活动
	private void initHeaderBar(){
		String editTitle=getResources().getString(R.string.unit_mgt_promo_edit_title);
		String newTitle=getResources().getString(R.string.unit_mgt_promo_new_title);
		editTitle=promoId==0?newTitle:editTitle;
		// The subtitle is the current clerk's unit name, or empty when the user has no clerk.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,editTitle,MoUserService.getCurrentUser().mqClerk!=null?MoUserService.getCurrentUser().mqClerk.unitName:"",null,null,false); 
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Runs on every pause, including when the camera, gallery or sync screen opens, so typed
		// text survives until publish succeeds.
		if(needSaveDraft){//保存草稿箱
			SettingService.setStringSetting(IHooSettingItem.DRAFT_PROMO_TITLE,etvTitle.getText().toString());
			SettingService.setStringSetting(IHooSettingItem.DRAFT_PROMO_CONTENT,etvContent.getText().toString());
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view == btnPublish)//提交数据
		{
			if(!StringUtils.stringIsNotEmpty(etvTitle.getText().toString())){
				ViewUtils.showToast("您还没有输入活动标题");
				return;
			}
			if(!StringUtils.stringIsNotEmpty(etvContent.getText().toString())){
				ViewUtils.showToast("您还没有输入活动内容");
				return;
			}
			//判断活动开始、结束时间是否合理
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				Date start;
				Date end;
				
				// Dates are compared only when both are filled. The end must be strictly after the
				// start, so 2024-05-01 to 2024-05-01 is refused; a parse error falls into the
				// catch.
				if(StringUtils.stringIsNotEmpty(etvStartTime.getText().toString())&&StringUtils.stringIsNotEmpty(etvEndTime.getText().toString())){
					start = sdf.parse(etvStartTime.getText().toString());
					end = sdf.parse(etvEndTime.getText().toString());
					if(!end.after(start)){
						ViewUtils.showToast("活动结束时间早于活动开始时间，请重新设定");
						return;
					}
				}
			} catch (Exception e) {
				ViewUtils.showToast("您设定的时间有错误，请确认后重新设定");
				return;
			}
			showLoading(R.string.system_waiting);
				// A zero promoId sends null to create a new promo. A filled date gets " 00:00:00"
				// appended, e.g. "2024-05-01 00:00:00", and an empty one is sent as null.
				MqPromoService.updatePromo(promoId==0?null:(Long)promoId, etvTitle.getText().toString(), etvContent.getText().toString(), 
						etvStartTime.getText().toString().equals("")?null:etvStartTime.getText().toString()+" 00:00:00",
						etvEndTime.getText().toString().equals("")?null:etvEndTime.getText().toString()+" 00:00:00", imageUrl, new QnServiceHandler<MqPromo>(){
					@Override
					public void onComplete(QnServiceResult<MqPromo> result) {
						hideLoading();
						if(result.errCode.equals("")){
							// In edit mode the flag is already false, so the draft settings are
							// left untouched.
							if(needSaveDraft){//清空草稿箱
								needSaveDraft=false;//清空草稿标志，不再执行onPause()中的保存草稿箱命令。
								SettingService.setStringSetting(IHooSettingItem.DRAFT_PROMO_TITLE,"");
								SettingService.setStringSetting(IHooSettingItem.DRAFT_PROMO_CONTENT,"");
							}
							// Share text is "欢迎参加" + unit name + "的" + title; ShareUtils fits it
							// together with a link built from the saved promo's id.
							StringBuffer sb = new StringBuffer();
							sb.append("欢迎参加").append(MoUserService.getCurrentClerk().unitName).append("的")
								.append(etvTitle.getText().toString());
							String shareText = ShareUtils.getTextForWeiboLength(sb.toString(), IHooManager.getQuanUrlByCurrentUser(null, 
									MoUserService.PROMO_TRACK_SOURCE_WEIBO, "promo_share", "pm", (result.entity!=null)?result.entity.getId():null));
							// Each enabled site posts only if a passport with its siteId is still
							// in the user's list.
							if(isSendSina){
								MoUserPassport sinaPassport = findPassPort(2L);
								if(sinaPassport!=null) sendWeiboStatus(sinaPassport, shareText, imageUrl, photo);
							}
							if(isSendTencent){
								MoUserPassport tencentPassport = findPassPort(3L);
								if(tencentPassport!=null) sendWeiboStatus(tencentPassport, shareText, imageUrl, photo);
							}
							ViewUtils.showToast("处理成功");
							// The activity finishes right after the posts are started; their
							// callbacks only show toasts.
							finish();
						}else{
							super.onComplete(result);
						}
					}
				});
		} else if(view == etvStartTime){
			showSetTimeDialog("start");
		} else if(view == etvEndTime) {
			showSetTimeDialog("end");
		} else if(view == ivPic) {
			// An existing image gives the four-item menu; otherwise only camera and gallery are
			// offered.
			if(imageUrl != null && !imageUrl.equals("")) {
				showCameraDialog(DIALOG_TYPE_EDIT);
			}else {
				showCameraDialog(DIALOG_TYPE_NEW);
			}
		} else if(view == btnSyn){
			Intent intent=new Intent(this,ClerkStatusSyncActivity.class);
			intent.putExtra("isSendSina", isSendSina);
			intent.putExtra("isSendTencent", isSendTencent);
			// The result is handled in onActivityResult, which overwrites both share flags.
			startActivityForResult(intent,REQUEST_CODE_SYN);
		}
	}
	

	/**
	 * 查找第三方登陆对象
	 * @param siteId【第三方对象ID】
	 * @return MoUserPassport【第三方对象】
	 */
	private MoUserPassport findPassPort(Long siteId){
		// Returns the first passport whose siteId equals the argument, or null if none does.
		List<MoUserPassport> moUserPassportList = MoUserService.getCurrentUser().moUserPassportList;
		for(MoUserPassport moUserPassport : moUserPassportList) {
			if(moUserPassport.siteId.equals(siteId)){//查找第三方对象
				return moUserPassport;
			}
		}
		return null;
	}
	
	/**
	 * 发送第三方微博信息
	 * @param moUserPassport 第三方数据account对象
	 * @param comment 分享内容
	 * @param url 图片URL
	 * @param photo 图片
	 */
	private void sendWeiboStatus(final MoUserPassport moUserPassport,String comment,String url, final Bitmap photo) {
		// Posts the comment with the image URL and null as the fourth argument; on success the
		// toast names the site by siteId 2 or 3.
		PartnerService.sendWeiboStatus(moUserPassport, comment, url, null, new QnSimpleTaskHandler() {
			@Override
			public void onSuccess(Object data) {
				
				if(moUserPassport.siteId.equals(2L)) {
					ViewUtils.showToast("已成功分享到新浪微博！");
				} else if(moUserPassport.siteId.equals(3L)) {
					ViewUtils.showToast("已成功分享到腾讯微博！");
				}
			}
			
			
		});
	}
	
	/**
	 * 显示选取时间对话框
	 * @param type start活动开始/end活动结束
	 */
	private void showSetTimeDialog(final String type) {
		//加载自定义View
		View view = LayoutInflater.from(this).inflate(R.layout.view_set_date_dialog, null);
		// The wheels are kept in fields because updateDays and the OK listener read them later.
		wvMM = (WheelView)view.findViewById(R.id.wvMM);
		wvDD = (WheelView)view.findViewById(R.id.wvDD);
		wvYYYY = (WheelView)view.findViewById(R.id.wvYYYY);
		
		//设置年
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this,beginYear,endYear,"%02d");
		// Years run from beginYear to endYear; months and days are cyclic, but years are not.
		wvYYYY.setViewAdapter(yearAdapter);
		
		//设置月
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this,1,12,"%02d");
		wvMM.setViewAdapter(monthAdapter);

		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this,1,31,"%02d");
		wvDD.setViewAdapter(dayAdapter);
		// Reset so the first wheel change rebuilds the day adapter for the selected month.
		maxDays=0;
		
		//设置其他
		wvDD.setCyclic(true);
		wvMM.setCyclic(true);
		
		// Any change of a wheel calls updateDays, so the day range follows the chosen month and
		// year.
		OnWheelChangedListener listener = new OnWheelChangedListener() { 
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvDD.addChangingListener(listener);
		wvMM.addChangingListener(listener);
		wvYYYY.addChangingListener(listener);
		
		Calendar c = Calendar.getInstance();

		//新建活动或活动缺少时间时默认设置为当前日期
		if(promoId==0||promo==null||promo.beginTime==null||promo.endTime==null){
			// Today is the default for a new promo or a promo missing either date. Otherwise the
			// field text is read by fixed positions: "2024-05-09" gives year item 123, month item
			// 4 and day item 8.
			wvYYYY.setCurrentItem(c.get(Calendar.YEAR) - beginYear);
			wvMM.setCurrentItem(c.get(Calendar.MONTH));
			wvDD.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		}else{
			if(type.equals("start")){
				wvYYYY.setCurrentItem(Integer.parseInt(etvStartTime.getText().toString().substring(0,4))-beginYear);
				wvMM.setCurrentItem(Integer.parseInt(etvStartTime.getText().toString().substring(5,7))-1);
				wvDD.setCurrentItem(Integer.parseInt(etvStartTime.getText().toString().substring(8,10))-1);
			}
			
			if(type.equals("end")){
				wvYYYY.setCurrentItem(Integer.parseInt(etvEndTime.getText().toString().substring(0,4))-beginYear);
				wvMM.setCurrentItem(Integer.parseInt(etvEndTime.getText().toString().substring(5,7))-1);
				wvDD.setCurrentItem(Integer.parseInt(etvEndTime.getText().toString().substring(8,10))-1);
			}

		}
		new AlertDialog.Builder(this).setTitle("选择时间").setView(view).setPositiveButton("确定",new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The wheel items are written into a Calendar for now: month item 4, day item 8
				// and year item 123 give "2024-05-09". Padding works by taking the last two
				// characters, e.g. "00"+5 = "005" becomes "05".
				Calendar c = Calendar.getInstance();
				c.set(Calendar.MONTH,wvMM.getCurrentItem());
				c.set(Calendar.DAY_OF_MONTH,wvDD.getCurrentItem()+1);
				c.set(Calendar.YEAR,wvYYYY.getCurrentItem()+beginYear);
				if(type.equals("start")){
					etvStartTime.setText(c.get(Calendar.YEAR)+"-"+("00"+(c.get(Calendar.MONTH)+1)).substring(("00"+(c.get(Calendar.MONTH)+1)).length()-2)+"-"+("00"+c.get(Calendar.DAY_OF_MONTH)).substring(("00"+c.get(Calendar.DAY_OF_MONTH)).length()-2));
				}
				if(type.equals("end")){
					etvEndTime.setText(c.get(Calendar.YEAR)+"-"+("00"+(c.get(Calendar.MONTH)+1)).substring(("00"+(c.get(Calendar.MONTH)+1)).length()-2)+"-"+("00"+c.get(Calendar.DAY_OF_MONTH)).substring(("00"+c.get(Calendar.DAY_OF_MONTH)).length()-2));		
				}
			} 
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int whichButton) { 
				dialog.dismiss(); 
			} 
		}).show().setCanceledOnTouchOutside(true);
	}

	//实时更新时间
	private void updateDays() {
		// Finds how many days the selected month has and rebuilds the day wheel only when that
		// count changes. For example, day 31 with a switch to February 2023 gives maxD 28 and curD
		// = min(28, 31) = 28, so item 27 is selected.
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before year and month, so a current day such as 31 cannot roll the
		// calendar into the next month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, beginYear + wvYYYY.getCurrentItem());
		calendar.set(Calendar.MONTH,wvMM.getCurrentItem());
		int maxD = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (maxD != maxDays){
			maxDays = maxD;
			int curD = Math.min(maxDays, wvDD.getCurrentItem() + 1);
			NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this,1,maxDays,"%02d");
			wvDD.setViewAdapter(dayAdapter);
			wvDD.setCurrentItem(curD - 1, true);
		}
		int m = wvMM.getCurrentItem() + 1;
		int d = wvDD.getCurrentItem() + 1;
		calendar.set(calendar.get(Calendar.YEAR), m - 1, d);
	}

	/**
	 * Menu items: 0 takes a photo into file, 1 picks an image, 2 views the current image, and 3
	 * clears imageUrl and restores the placeholder. The new-image menu has only items 0 and 1.
	 */
	private void showCameraDialog(int dialogType) {
		String[] items;
		if(dialogType == DIALOG_TYPE_NEW) {
			items = new String[]{getResources().getString(R.string.btn_camera),getResources().getString(R.string.btn_image)};
		} else {
			items = new String[]{getResources().getString(R.string.btn_camera),getResources().getString(R.string.btn_image)
					,getResources().getString(R.string.common_menu_show_image),getResources().getString(R.string.btn_delete)};
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择").setItems(items,new DialogInterface.OnClickListener(){
			@Override
				public void onClick(DialogInterface paramDialogInterface,int paramInt){
					if(paramInt == 0) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes straight to file, so its result intent may carry no
						// data.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(intent,REQUEST_CODE_PHOTO_TAKE);
					} else if(paramInt == 1) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						startActivityForResult(intent,REQUEST_CODE_PHOTO_GET); 
					} else if(paramInt == 2) {
						showImgViewerDialog(UnitMgtPromoEditActivity.this,imageUrl);
					} else if(paramInt == 3) {
						ivPic.setImageResource(R.drawable.ic_photo_220);
						imageUrl = null;
					}
				}
			}
		).create();
		dialog.show();
		
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 获取照片结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Camera results may come back with null data, since the image is in file; any other
		// request without data is ignored.
		if(requestCode != REQUEST_CODE_PHOTO_TAKE && data == null) {
			return;			
		}
		// Both taken and picked photos pass through the edit screen first; a picked photo's path
		// is resolved from its content Uri.
		if((requestCode == REQUEST_CODE_PHOTO_TAKE || requestCode == REQUEST_CODE_PHOTO_GET) && resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_CODE_PHOTO_TAKE) {
				showPhotoEdit(file.getPath(),true);//照相
			} else {
				filePath = SystemUtils.getFilePath(this, data.getData());
				showPhotoEdit(filePath,false);//相册
			}
		}else if(requestCode == REQUEST_CODE_PHOTO_EDIT && resultCode == Activity.RESULT_OK) {
			// The edit screen's output is read from file and uploaded with isDeleteFile true.
			Uri uri = Uri.fromFile(file);
			filePath = file.getPath();
			uploadTempImage(uri,true); 
		}else if(requestCode == REQUEST_CODE_SYN && resultCode == Activity.RESULT_OK) {
			// Both flags are replaced, and a missing extra becomes false.
			isSendSina=data.getBooleanExtra("isSendSina", false);
			isSendTencent=data.getBooleanExtra("isSendTencent", false);
		}
	}
	
	/**
	 * 跳转照片编辑页面
	 * @param picPath 图片路径
	 * @param isPhoto 是否为拍照所得
	 */
	private void showPhotoEdit(String picPath,boolean isPhoto) {
		// Its result returns as REQUEST_CODE_PHOTO_EDIT and triggers the upload.
		Intent intent = new Intent(this, UnitPhotoEditActivity.class);
		intent.putExtra("picPath",picPath);
		intent.putExtra("isPhoto",isPhoto);
		startActivityForResult(intent,REQUEST_CODE_PHOTO_EDIT);
	}
	
	/**
	 * 上传临时文件
	 * @param uri 图片文件Uri
	 * @param isDeleteFile 上传失败时是否删除临时文件
	 */
	public void uploadTempImage(final Uri uri,final boolean isDeleteFile){
		try{
			// The bitmap is decoded from file whatever uri is given, and the same bitmap is
			// uploaded, shown and shared.
			photo = BitmapFactory.decodeFile(file.getPath());
			showLoading(R.string.system_loading);
			MoStatusService.uploadTempImageFile(photo, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					Log.i("upload status pic success.");
					hideLoading();
					imageUrl = response;
					ivPic.setImageBitmap(photo);
				}
				// On failure the bitmap is recycled and a toast is shown. The temp file is deleted
				// only when uri points to file and isDeleteFile is true.
				public void onFailure(Throwable error) {
					Log.i("upload status pic failure.");
					if(!photo.isRecycled()){
						photo.recycle();
					}
					hideLoading();
					ViewUtils.showToast("网络异常，请稍候重试。");
					if(uri.getPath().equals(file.getPath())){
						deleteFile();
					}
				}
				
				public void deleteFile() {
					if(isDeleteFile && file != null && file.exists()) {
						file.delete();
					}
				}
			});
		}catch(Exception e){
			// Any exception here is only logged, and the loading indicator stays as it was.
			Log.i("error", e.getMessage());
		}
	}
	
	/**
	 * Removes the shared temp image file if it exists, without checking any flag.
	 */
	public void deleteFile() {
		if(file != null && file.exists()) {
			file.delete();
		}
	}
}
