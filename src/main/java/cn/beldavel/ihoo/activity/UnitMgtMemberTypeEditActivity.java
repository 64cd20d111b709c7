/*
 * Lets a clerk create a new member card type or edit an existing one. The mode depends on whether
 * a serialized MqMemberType arrived under the "data" intent extra. onCreate reads that extra
 * before initView and refreshInfo, because the button label, title and prefilled fields all depend
 * on it. The save button goes to addMemberType when no type was passed and to updateMemberType
 * otherwise. Each shows a loading indicator, calls MqMemberTypeService asynchronously, and on
 * success notifies cache items, shows a toast and finishes; the preview button only hands the
 * typed text to the preview screen without saving.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqMemberType;
import cn.beldavel.ihquan.service.MqMemberTypeService;

/**
 * 创建、修改会员卡类型页面
 * 
 */
public class UnitMgtMemberTypeEditActivity extends IHooActivity implements View.OnClickListener {
	//控件
	private EditText etName;
	private EditText etDetail;
	private Button btnPreview;
	private Button btnAdd;
	private TextView tvNCount;
	private TextView tvDCount;
	//提示最大字数
	private MaxLengthTextWatcher maxLengthWatcher1;
	private MaxLengthTextWatcher maxLengthWatcher2;
	//会员卡类型
	private MqMemberType type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_member_type_edit);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// type stays null when there are no extras, and null is what selects create mode
			// everywhere else in the class.
			type = (MqMemberType) bundle.getSerializable("data");
		}
		initView();
		refreshInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		etName = (EditText) findViewById(R.id.etName);
		tvNCount = (TextView) findViewById(R.id.tvNCount);
		etDetail = (EditText) findViewById(R.id.etDetail);
		tvDCount = (TextView) findViewById(R.id.tvDCount);
		btnPreview = (Button) findViewById(R.id.btnPreview);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		// The name is capped at 30 characters and the detail at 2000, and each watcher updates its
		// own counter view as the text changes.
		maxLengthWatcher1 = new MaxLengthTextWatcher(30, tvNCount,(byte) 3);
		etName.addTextChangedListener(maxLengthWatcher1);
		maxLengthWatcher2 = new MaxLengthTextWatcher(2000, tvDCount,(byte) 3);
		etDetail.addTextChangedListener(maxLengthWatcher2);
		btnAdd.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		
		// A single row holding one pair of string resources, handed to bottomCloudBar before its
		// initView runs.
		int[][]stringId = new int[][]{
			{R.string.unit_mgt_member_type_edit_text1,R.string.unit_mgt_member_type_edit_text2}
		};
		bottomCloudBar.setStringId(stringId);
		bottomCloudBar.initView();
	}
	
	/**
	 * 刷新头部栏
	 */
	private void initHeaderBar() {
		String title = "添加会员卡类型";
		if(type != null) {
			title = type.name;
		}
		// The subtitle falls back to an empty string when the current user has no mqClerk, so no
		// unit name is read from a null clerk.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title,
				MoUserService.getCurrentUser().mqClerk != null?MoUserService.getCurrentUser().mqClerk.unitName:"", null, null, false);
	}
	
	/**
	 * 刷新初始数据
	 */
	private void refreshInfo() {
		if(type != null) {
			etName.setText(type.name);
			etDetail.setText(type.detail);
			headerBar.setMainTitleText(type.name);
			btnAdd.setText(R.string.btn_modify);
		} else {
			headerBar.setMainTitleText("添加会员卡类型");
			btnAdd.setText(R.string.btn_add);
		}
		// Called after setMainTitleText, it sets the title again from the same choice: the type
		// name, or the create label when type is null.
		initHeaderBar();
	}
	
	/**
	 * 创建会员卡类型
	 */
	private void addMemberType() {
		showLoading(R.string.system_loading);
		MqMemberTypeService.addMemberType(etName.getText().toString(), etDetail.getText().toString(),
				new QnServiceHandler<MqMemberType>() {

					@Override
					public void onComplete(QnServiceResult<MqMemberType> result) {
						hideLoading();
						// Only an empty errCode counts as success; any other code goes to the base
						// handler's onComplete instead of finishing.
						if(result.errCode.equals("")) {
							// A new type notifies the type list, the unit home and its menu items,
							// while an update below notifies only the type list.
							CacheService.notifyCacheItemChanged(CacheItem.SHOP_MEMBER_TYPE_LIST);	
							CacheService.notifyCacheItemChanged(CacheItem.UNIT_HOME);
							CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_HOME_MENU_ITEM_LIST);
							ViewUtils.showToast("添加成功");
							finish();
						} else {
							super.onComplete(result);
						}
					}
			
		});
	}
	
	/**
	 * 修改会员卡信息
	 */
	private void updateMemberType() {
		showLoading(R.string.system_loading);
		Boolean isDefault  = false;
		// isDefault is true only when sn is present and equals byte 1; for example sn = 1 gives
		// true, while a null sn or sn = 2 gives false.
		if(type.sn != null && type.sn.equals(Byte.valueOf("1"))) {
			isDefault = true;
		}
		// type.getId() is read here, so this path needs a non-null type, which onClick ensures by
		// only calling it in edit mode.
		MqMemberTypeService.updateMemberType(type.getId(), etName.getText().toString(), etDetail.getText().toString(),
				isDefault, new QnServiceHandler<MqMemberType>() {

					@Override
					public void onComplete(QnServiceResult<MqMemberType> result) {
						hideLoading();
						if(result.errCode.equals("")) {
							CacheService.notifyCacheItemChanged(CacheItem.SHOP_MEMBER_TYPE_LIST);	
							ViewUtils.showToast("修改成功");
							finish();
						} else {
							super.onComplete(result);
						}
					}
			
		});
	}

	@Override
	public void onClick(View v) {
		if(v ==btnPreview) {   //预览
			Intent intent = new Intent(this,UnitMgtMemberTypePreviewActivity.class);
			intent.putExtra("typeName", etName.getText().toString());
			intent.putExtra("text", etDetail.getText().toString());
			// An unsaved type has no id, so the preview gets no memberTypeId and builds its QR
			// code without one.
			if(type != null && type.getId() != null) {
				intent.putExtra("memberTypeId", type.getId());
			}
			startActivity(intent);
		} else if(v == btnAdd) {  //添加、修改
			if(type == null) {   //type为空，创建会员卡类型
				addMemberType();
			} else {    //修改会员卡信息
				updateMemberType();
			}
		}
	}


}
