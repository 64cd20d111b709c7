/*
 * Lets the user add a goods item or edit an existing one. When the intent carries "goodsId", it
 * loads that item first; it then loads the recommended tags, fills the form, and on save checks
 * the inputs, uploads the chosen photos and submits the item. Control runs from onCreate to
 * initView, then the optional getGoodsDetail, then getGoodsRecommendTags, and finally initGoods,
 * so the form is filled only after those network calls succeed. The goods field is shared by every
 * step: it stays null until it is loaded or created in initGoods, and it is overwritten from the
 * inputs just before upload. The two delivery options are stored only as the image shown on two
 * icons, and getGoodsBP turns them into the bit flags 32 and 512.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoTagService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.fragment.SelectPhotoFragment;
import cn.beldavel.ihoo.fragment.TagRecommendFragment;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.service.MqGoodsService;

import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick handles the clerk picker, both delivery toggles and the header's right button,
 * which is registered in initHeaderBar.
 */
public class UnitMgtGoodsEditActivity extends IHooActivity implements View.OnClickListener{
	private EditText etGoodsName,etGoodsPrice,etGoodsOriPrice,etGoodsDescription;
	private TextView tvGNCount,tvGPCount,tvGOCount;
	private MaxLengthTextWatcher tvGNCountSN,tvGPCountSN,tvGOCountSN;
	private TextView tvGoodsClerk,tvPhotoTitle;
	private SelectPhotoFragment selectPhotoFragment;
	/**
	 * Set only when editing; a value of 0 from the intent makes the screen close at once.
	 */
	private Long goodsId;
	private MqGoods goods;
	private TextView tvGDCount;
	private MaxLengthTextWatcher tvGDCountSN;
	private LinearLayout llToHome,llToShop;
	private ImageView ivToHome,ivToShop;
	/**
	 * Starts as an ArrayList because showClerk casts it to ArrayList to put it in a Bundle.
	 * onActivityResult replaces it with the list the picker returns.
	 */
	private List<MqClerk> clerkList = new ArrayList<>();
	private LinearLayout llContent;
	/**
	 * Set just before photo upload starts and cleared in the updateGoods callback, so a second tap
	 * on save in between shows a toast instead of submitting again.
	 */
	private boolean isLoading = false;
	private TextView tvPhotoNote,tvToHome,tvToShop;
	/**
	 * Holds the recommended tags filled by getGoodsRecommendTags; initGoods passes them to
	 * tagFragment only when the list is non-empty.
	 */
	private List<MoTag> tagList = new ArrayList<>();
	private TagRecommendFragment tagFragment ;
	/**
	 * Read from the intent only in add mode; it picks the type stamped on the new MqGoods and sets
	 * isServiceGoods.
	 */
	private Byte goodsType;
	/**
	 * Copied from goods.bp when the tag request returns, so it is set only if goods was already
	 * loaded; initGoods tests it for the need-select-clerk flag to show or hide the clerk row.
	 */
	private Integer goodsSuit;
	private boolean isClerkGoods = false;//有员工
	private boolean isServiceGoods = false;//服务商品
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView runs before either branch, so the fragments and text watchers exist before any
		// network callback calls initGoods.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_goods_edit);
		setCacheInfo(new CacheItem[]{CacheItem.UNIT_MGT_MENU_LIST});
		initView();
		if(getIntent().hasExtra("goodsId")){
			// A missing or zero id counts as invalid and closes the screen before any request is
			// made.
			goodsId = getIntent().getLongExtra("goodsId", 0);
			if(goodsId == 0){
				finish();
				return;
			}
			getGoodsDetail();
		}else{
			// A missing extra gives the default 0, which the check below treats as invalid and
			// closes the screen.
			goodsType = getIntent().getByteExtra("goodsType", (byte)0);
			if(goodsType == MqGoodsService.TYPE_SERVICE){
				isServiceGoods = true;
			}
			if(goodsType==null||goodsType.equals((byte) 0)){
			    finish();
			    return;
			}
			isClerkGoods = false;
			getGoodsRecommendTags();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		llContent = (LinearLayout) findViewById(R.id.llContent);
		//获取EditText
		etGoodsName = (EditText) findViewById(R.id.etGoodsName);
		tvGNCount = (TextView) findViewById(R.id.tvGNCount);
		etGoodsPrice = (EditText) findViewById(R.id.etGoodsPrice);
		tvGPCount = (TextView) findViewById(R.id.tvGPCount);
		etGoodsOriPrice = (EditText) findViewById(R.id.etGoodsOriPrice);
		tvGOCount = (TextView) findViewById(R.id.tvGOCount);
		etGoodsDescription = (EditText) findViewById(R.id.etGoodsDescription);
		tvGDCount = (TextView) findViewById(R.id.tvGDCount);
		tvGoodsClerk = (TextView) findViewById(R.id.tvGoodsClerk);
		llToHome = (LinearLayout) findViewById(R.id.llToHome);
		llToShop = (LinearLayout) findViewById(R.id.llToShop);
		tvPhotoTitle = (TextView) findViewById(R.id.tvPhotoTitle);
		tvPhotoNote = (TextView) findViewById(R.id.tvPhotoNote);
		tvToHome = (TextView) findViewById(R.id.tvToHome);
		tvToShop = (TextView) findViewById(R.id.tvToShop);
		ivToHome = (ImageView) findViewById(R.id.ivToHome);
		ivToShop = (ImageView) findViewById(R.id.ivToShop);
		//实例化限制文本长度Watcher
		tvGNCountSN = new MaxLengthTextWatcher(100, tvGNCount, (byte)3,null,changeInterface);
		//添加到EditText
		etGoodsName.addTextChangedListener(tvGNCountSN);
		//实例化限制文本长度Watcher
		tvGPCountSN = new MaxLengthTextWatcher(5, tvGPCount, (byte)1,null,changeInterface);
		//添加到EditText
		etGoodsPrice.addTextChangedListener(tvGPCountSN);
		//实例化限制文本长度Watcher
		tvGOCountSN = new MaxLengthTextWatcher(5, tvGOCount, (byte)1);
		//添加到EditText
		etGoodsOriPrice.addTextChangedListener(tvGOCountSN);
		//实例化限制文本长度Watcher
		tvGDCountSN = new MaxLengthTextWatcher(2000, tvGDCount, (byte)3,null,changeInterface);
		//添加到EditText
		etGoodsDescription.addTextChangedListener(tvGDCountSN);
		/**
		 * 标签选择
		 */
		if(tagFragment==null){
			tagFragment = new TagRecommendFragment();
			Bundle bundle=new Bundle();  
			bundle.putString("title", "选择分类标签");
			bundle.putString("note", "注：无分类标签时，请先添加标签");
			tagFragment.setArguments(bundle);
		}
		// A FragmentTransaction commit is scheduled rather than run at once; the fragments are
		// touched again only from initGoods, after a network reply.
		setFragment(R.id.fLayout,tagFragment);
		if(selectPhotoFragment == null){
			selectPhotoFragment = new SelectPhotoFragment();
			Bundle args = new Bundle();
			args.putInt("maxCanSelect", 5);
			// initView runs before getGoodsDetail, so goods is still null here; the edited item's
			// photos reach the fragment through initPicInfo in initGoods.
			if(goods != null){
				args.putString("picInfo", goods.picInfo);
			}
			selectPhotoFragment.setArguments(args);
		}
		setFragment(R.id.selectPhotoLayout, selectPhotoFragment);
		tvGoodsClerk.setOnClickListener(this);
		llToShop.setOnClickListener(this);
		llToHome.setOnClickListener(this);
		controlKeyboardLayout(llContent);
	}
	private void setFragment(int id,Fragment fragment){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(id, fragment);
		transaction.commit();
	}
	private void initHeaderBar(){
		// The title comes from the intent's "title" extra when present. The right button is the
		// save button, and its background turns blue or gray through changeInterface.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getIntent().hasExtra("title")?getIntent().getStringExtra("title"):"添加商品", null, R.drawable.bg_btn_gray, null ,false);
		// This is called at the top of initGoods, before add mode creates goods, so the label
		// shows edit only when an item was loaded.
		headerBar.btnHeaderRight1.setText(goods!=null?"修改":"添加");
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	/**
	 * Called only from the tag request's success callback, after goods is loaded in edit mode or
	 * still null in add mode.
	 */
	private void initGoods() {
		initHeaderBar();
		tvPhotoTitle.setText(isServiceGoods?"选择服务商品图片":"选择商品图片");
		tvPhotoNote.setText("注："+(isServiceGoods?"服务商品":"商品")+"图片尺寸不得小于800X400像素");
		if(goods != null){
			initTextView(etGoodsName, goods.name, isServiceGoods?"服务商品名称，必填":"商品名称，必填");
			initTextView(etGoodsPrice, StringUtils.initDouble(goods.price), isServiceGoods?"服务商品价格，必填":"商品价格，必填");
			initTextView(etGoodsOriPrice, StringUtils.initDouble(goods.oriPrice), isServiceGoods?"服务商品原价，选填":"商品原价，选填");
			initTextView(etGoodsDescription, goods.description, isServiceGoods?"服务商品描述，必填":"商品描述，必填");
			// The icons are checked only for flags already present on the loaded item; unselected
			// is the layout's default state.
			initSelected();
			if(goods.mqClerkList != null){
				clerkList.addAll(goods.mqClerkList) ;
			}
			initClerk(clerkList);
			selectPhotoFragment.initPicInfo(goods.picInfo);
			if(StringUtils.stringIsNotEmpty(goods.tags)){
				ArrayList<MoTag> selectTag = new ArrayList<>();
				MoTagService.initTag(selectTag, goods.tags, true);
				tagFragment.initSelectTag(selectTag);
			}
		}else{
			// Add mode creates the object that onClick fills from the inputs; its null id later
			// marks the save as an add.
			goods = new MqGoods();
			initTextView(etGoodsName, null, isServiceGoods?"服务商品名称，必填":"商品名称，必填");
			initTextView(etGoodsPrice, null, isServiceGoods?"服务商品价格，必填":"商品价格，必填");
			initTextView(etGoodsOriPrice, null, isServiceGoods?"服务商品原价，选填":"商品原价，选填");
			initTextView(etGoodsDescription, null, isServiceGoods?"服务商品描述，必填":"商品描述，必填");
			initTextView(tvGoodsClerk, null, R.string.unit_mgt_goods_clerk_hint);
			// Only the service and entity types are stamped; any other non-zero goodsType leaves
			// goods.type unset.
			if(goodsType==MqGoodsService.TYPE_SERVICE){
				goods.type = MqGoodsService.TYPE_SERVICE;
			}else if(goodsType==MqGoodsService.TYPE_ENTITY){
				goods.type = MqGoodsService.TYPE_ENTITY;
			}
		}
		if(isServiceGoods){
			tvToHome.setText("到家");
			tvToShop.setText("到店");
		}else{
			tvToHome.setText("本地配送");
			tvToShop.setText("到店消费");
		}
		if(CommonUIUtils.checkBinProperty(goodsSuit, MqGoodsService.BIN_PROPERTY_NEED_SELECT_CLERK)){
			findViewById(R.id.rlGoodsClerk).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.rlGoodsClerk).setVisibility(View.GONE);
		}
		if(tagList != null && tagList.size() > 0){
			tagFragment.initRecommendTag(tagList);
		}
		// Sets the save button's initial colour from the filled fields, since filling the fields
		// above could not rely on the watchers for this.
		changeInterface.change(0);
	}
	
	private void controlKeyboardLayout(final View root) {
	    root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	        	Rect r = new Rect();
	            //r will be populated with the coordinates of your view that area still visible.
	            root.getWindowVisibleDisplayFrame(r);

	            int heightDiff = root.getRootView().getHeight() - r.bottom;
	            int screenHeight = root.getRootView().getHeight();

	            int wholeScreenHeight = screenHeight / 3;
	        }
	    });
	}
	
	private void initSelected() {
		// Bit 32 is the to-home option and bit 512 the to-shop option, the same values getGoodsBP
		// adds up on save.
		if(goods.checkBinProperty(32)){
			refreshSelected(ivToHome, true);
		}
		if(goods.checkBinProperty(512)){
			refreshSelected(ivToShop, true);
		}
	}

	/**
	 * Builds the display text from each clerk's nickname; for two clerks it gives "A； B", and an
	 * empty list falls back to the hint.
	 */
	private void initClerk(List<MqClerk> clerkList) {
		StringBuffer sb = new StringBuffer();
		if(clerkList != null && clerkList.size() > 0){
			
			for(MqClerk clerk : clerkList){
				if(sb.length() > 0){
					sb.append("； ");
				}
				// Assumes each clerk has a non-null moUser.
				sb.append(clerk.moUser.nickName);
			}
		}
		initTextView(tvGoodsClerk, sb.toString(), R.string.unit_mgt_goods_clerk_hint);
	}

	/**
	 * An empty value clears the text so the hint, given here as a string resource id, shows
	 * instead.
	 */
	private void initTextView(TextView tv,String value,int hint){
		if(StringUtils.stringIsNotEmpty(value)){
			tv.setText(value);
		}else{
			tv.setText(null);
			tv.setHint(hint);
		}
	}
	/**
	 * Same as the overload above, but it takes the hint as a literal string.
	 */
	private void initTextView(TextView tv,String value,String hint){
		if(StringUtils.stringIsNotEmpty(value)){
			tv.setText(value);
		}else{
			tv.setText(null);
			tv.setHint(hint);
		}
	}
	/**
	 * 获得商品细节
	 */
	private void getGoodsDetail() {
		showLoading(R.string.system_loading);
		MqGoodsService.getGoodsDetail(goodsId, true, null, null, new QnServiceHandler<MqGoods>() {
			@Override
			public void onComplete(QnServiceResult<MqGoods> result) {
				// The loading dialog is hidden on every result before branching. An empty errCode
				// means success; any other errCode goes to the handler's default processing.
				hideLoading();
				if(result.errCode.equals("")){
					if(result.entity!=null){
						goods = result.entity;
						// The tag request is chained here so that initGoods runs only once goods
						// is available.
						getGoodsRecommendTags();
					}else{
						ViewUtils.showToast("请稍后重试！");
						return;
					}
				}else{
					super.onComplete(result);
				}
			}
		});
	}
	
	private void getGoodsRecommendTags(){
		MoTagService.getGoodsRecommendTags(new QnServiceHandler<MoTag>() {
			public void onComplete(QnServiceResult<MoTag> result) {
				if(result.errCode.equals("")){
					if(goods!=null){
						goodsSuit = goods.bp;
					}
					if(StringUtils.stringIsNotEmpty(result.string)){
						if(tagList==null){
							tagList = new ArrayList<>();
						}
						// The list is cleared before refilling so repeated loads don't duplicate
						// tags; an empty tag string leaves it as it was.
						tagList.clear();
						MoTagService.initTag(tagList, result.string, false);
					}
					// The form is filled even when no tags came back, but not when the tag request
					// fails.
					initGoods();
				}else{
					super.onComplete(result);
				}
			}
		});
	} 
	
	/**
	 * 返回值处理
	 * @param requestCode	
	 * @param resultCode
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_SELECT_CLERK&&resultCode == RESULT_OK){
			// Replaces the selection rather than merging, so the picker's result, which was seeded
			// with the current list in showClerk, becomes the whole set.
			clerkList = (List<MqClerk>) data.getExtras().getSerializable("data");
			initClerk(clerkList);
		}
	}
	
	
    
	/**
	 * This is a field initializer, so it exists before onCreate runs and is never null when
	 * initView passes it to the watchers.
	 */
	MaxLengthTextWatcher.ChangeInterface changeInterface = new MaxLengthTextWatcher.ChangeInterface() {
		
		@Override
		public void change(int count) {
			// The button turns blue only when photos are chosen and the name, price and
			// description are all non-empty; the original price and the clerks are not checked
			// here.
			if(StringUtils.stringIsNotEmpty(selectPhotoFragment.getSelectPicsPath()) &&
					etGoodsName.getText().toString().length() > 0 && 
					etGoodsPrice.getText().toString().length() > 0 &&
					etGoodsDescription.getText().toString().length() > 0
					){
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_blue);
			}else{
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
			}
			
		}
	};
	
	public void uploadTempImages(String path,final MqGoods goods,final Integer bp){
		// The regex "[|]" matches a literal pipe, so "a.jpg|b.jpg" becomes two paths; the uploaded
		// URLs are joined back with "|" and passed to updateGoods.
		ImageManager.updateTempImagesToOSS(path.split("[|]"), (byte)0, new ArrayList<String>(), UnitMgtGoodsEditActivity.this, new ImageManager.uploadTempImageInterface() {
			
			@Override
			public void onSuccess(List<String> picAllUrl,String[] detail) {
				updateGoods(goods,bp,StringUtils.join(picAllUrl, "|"));
			}
			
		});
	}
	
	/**
	 * 选择框选中状态
	 */
	private void refreshSelected(ImageView iv,boolean bool){
		if(bool){
			iv.setImageResource(R.drawable.ic_selected_s);
		}else{
			iv.setImageResource(R.drawable.ic_not_selected_s);
		}
	}
	
	/**
	 * 展示团队成员名单
	 */
	private void showClerk() {
		// isReturn asks the picker to hand its choice back through onActivityResult under
		// REQUEST_CODE_SELECT_CLERK.
		Intent intent = new Intent(UnitMgtGoodsEditActivity.this, DialogSelectTeamMemberActivity.class);
		Bundle data = new Bundle();
		data.putSerializable("data", (ArrayList<MqClerk>) clerkList);
		intent.putExtras(data);
		intent.putExtra("isReturn", true);
		intent.putExtra("title", "选择服务人");
		intent.putExtra("hint", "请选择服务人");
		intent.putExtra("isShowSelf", true);
		startActivityForResult(intent, REQUEST_CODE_SELECT_CLERK);
	}
	
	/**
	 * 拼接clerkIds
	 * @return
	 */
	private String initClerkIds(){
		StringBuffer sb = new StringBuffer();
		for(MqClerk clerk : clerkList){
			if(sb.length() > 0){
				sb.append(",");
			}
			sb.append(clerk.getId().toString());
		}
		return sb.toString();
	}
	
	/**
	 * 更新商品
	 * @param bp 
	 * @param picUrls 
	 */
	private void updateGoods(final MqGoods goods, Integer bp, String picUrls) {
		// The clerk ids and the tags are read here, after the upload, so changes made during the
		// upload are included.
		String clerkIds = initClerkIds();
		String tags = tagFragment.getTags();
		showLoading(R.string.system_loading);
		Log.e("picUrls:"+picUrls);
		MqGoodsService.updateGoods(goods, clerkIds, picUrls, bp, tags, new QnServiceHandler<MqGoods>() {
			public void onComplete(QnServiceResult<MqGoods> result) {
				hideLoading();
				isLoading = false;
				if(result.errCode.equals("")){
					Intent intent = new Intent();
                    // The returned entity takes couponTypeStatus from the local goods before it is
                    // passed back to the caller as the "goods" extra.
                    result.entity.couponTypeStatus = goods.couponTypeStatus;
					intent.putExtra("goods", result.entity);
					setResult(Activity.RESULT_OK, intent);
					// The toast and finish are posted to the view's queue and run after this
					// callback returns. The null id check tells an add from an edit.
					headerBar.rlBackGap.post(new Runnable() {
						
						@Override
						public void run() {
							if(goods.getId() == null){
								ViewUtils.showToast("添加商品成功");
							}else{
								ViewUtils.showToast("修改商品成功");
							}
							finish();
						}
					});
				}else{
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * 选定商品属性(服务方式)
	 * @return
	 */
	private Integer getGoodsBP() {
		// Adds 32 for to-home and 512 for to-shop, so both give 544 and none gives 0, which the
		// save check rejects.
		Integer bp = 0;
		if(ivToHome.getDrawable().getCurrent().getConstantState().equals(
				getResources().getDrawable(R.drawable.ic_selected_s).getConstantState())){
			bp += 32;
		}
		if(ivToShop.getDrawable().getCurrent().getConstantState().equals(
				getResources().getDrawable(R.drawable.ic_selected_s).getConstantState())){
			bp += 512;
		}
		Log.e("bp:"+bp);
		return bp;
	}

	@Override
	public void onClick(View v) {
		if(v == tvGoodsClerk){
			showClerk();
		}else if(v == llToHome){
			// In edit mode the delivery options cannot be toggled, and onClick also sends a null
			// bp on save.
			if(goods.getId() != null){
				ViewUtils.showToast("编辑时该属性能修改！");
				return;
			}
			// Toggles by reading the current image: if it matches ic_selected_s the icon becomes
			// unselected, and otherwise selected.
			refreshSelected(ivToHome, !ivToHome.getDrawable().getCurrent().getConstantState().equals(
					getResources().getDrawable(R.drawable.ic_selected_s).getConstantState()));
		}else if(v == llToShop){
			if(goods.getId() != null){
				ViewUtils.showToast("编辑时该属性能修改！");
				return;
			}
			refreshSelected(ivToShop, !ivToShop.getDrawable().getCurrent().getConstantState().equals(
					getResources().getDrawable(R.drawable.ic_selected_s).getConstantState()));
		}else if(v == headerBar.btnHeaderRight1){
			Log.e("picPath:"+selectPhotoFragment.getSelectPicsPath());
			final String picPath = selectPhotoFragment.getSelectPicsPath();
			if(StringUtils.stringIsEmpty(picPath)){
				ViewUtils.showToast("请上传商品图片");
				return;
			}
			if(StringUtils.stringIsEmpty(etGoodsName.getText().toString())){
				ViewUtils.showToast("请输入商品名称");
				return;
			}

			// The price must lie between 0.01 and 100000; for example 0.005 is rejected as too low
			// and 100000.5 as too high.
			if(StringUtils.stringIsEmpty(etGoodsPrice.getText().toString())||Double.valueOf(etGoodsPrice.getText().toString())<0.01){
			    ViewUtils.showToast("请输入商品现价,价格必须大于０.01");
                return;
			}else if(Double.valueOf(etGoodsPrice.getText().toString())>100000){
			    ViewUtils.showToast("请输入小于10万的价格");
			    return;
			}
			
			if(getGoodsBP() == 0){
				ViewUtils.showToast("请选择服务方式");
				return;
			}
			if(StringUtils.stringIsEmpty(etGoodsDescription.getText().toString())){
				ViewUtils.showToast("请输入商品描述");
				return;
			}
			if(findViewById(R.id.rlGoodsClerk).getVisibility() == View.VISIBLE && (clerkList == null || clerkList.size() == 0)){
				ViewUtils.showToast("请选择服务人");
				return;
			}
			// goods is written from the inputs before the isLoading check, so a repeated tap
			// overwrites the same values and then stops.
			goods.name = etGoodsName.getText().toString();
			goods.price = Double.valueOf(etGoodsPrice.getText().toString());
			if(StringUtils.stringIsNotEmpty(etGoodsOriPrice.getText().toString())){
				goods.oriPrice = Double.valueOf(etGoodsOriPrice.getText().toString());
			}else{
				goods.oriPrice = null;
			}
			goods.description = etGoodsDescription.getText().toString(); 
			if(isLoading){
				ViewUtils.showToast("正在保存，请耐心等待");
				return;
			}
			isLoading = true;
			// Only a new item sends the delivery flags; an edit passes null for bp.
			uploadTempImages(picPath,goods,goods.getId()==null ? getGoodsBP():null);
			
		}
	}
}
