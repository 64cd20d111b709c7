/*
 * Collects a shop name, an area and a category, then creates a unit, either for the logged-in user
 * or by registering a new account together with the unit. Registration data (sn, tel, password,
 * verifyCode) and an optional preset category come in through the intent. The area defaults to the
 * one matching the last stored location. Area and category are picked in dialogs started for a
 * result and written back in onActivityResult. onClick validates the form and picks createUnit or
 * registerAndCreateunit depending on whether a current user exists.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoUserPassportService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.service.MqCategoryService;
import cn.beldavel.ihquan.service.MqUnitService;

/**
 * 创建魅店页面
 */

public class UserCreateUnitActivity extends IHooActivity implements
		View.OnClickListener {

	private Button btnCreate;
	private EditText etUnitName;
	private TextView tvUnitNameCount;
	private TextView tvArea;
	private TextView tvCategory;

	/**
	 * Last stored location; when present, its lat, lon and location text are sent with the new
	 * unit.
	 */
	private QnLocation qnLocation;
	private MoArea moArea;// 上次定位的默认区域
	private MqCategory category;

	private MaxLengthTextWatcher maxLengthWatcher;
	/**
	 * Registration fields passed in by the launching screen and used only by
	 * registerAndCreateunit.
	 */
	private Long sn;
	private String tel;
	private String password;
	private String verifyCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so these values are already in place while the base onCreate
		// runs.
		autoLogin = false;
		mustLogin = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_create_unit);

		// 初始化界面
		initView();

		Intent intent = this.getIntent();
		// An id of 0, which is also the default for a missing extra, leaves category null, so the
		// user must pick one in the dialog before creating.
		Long categoryId = 0L;
		if (intent != null && intent.hasExtra("categoryId")) {
			categoryId = intent.getLongExtra("categoryId", 0);
		}
		if (categoryId != 0) {
			category = MqCategoryService.getUnitCategoryByNameId(categoryId,
					null);
			if (category != null) {
				tvCategory.setText(category.name);
			}
		}

		if (intent.hasExtra("sn")) {
			sn = intent.getLongExtra("sn", 0);
		}
		if (intent.hasExtra("tel")) {
			tel = intent.getStringExtra("tel");
		}
		if (intent.hasExtra("password")) {
			password = intent.getStringExtra("password");
		}
		if (intent.hasExtra("verifyCode")) {
			verifyCode = intent.getStringExtra("verifyCode");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		etUnitName = (EditText) this.findViewById(R.id.etUnitName);
		tvUnitNameCount = (TextView) this.findViewById(R.id.tvUnitNameCount);
		tvArea = (TextView) this.findViewById(R.id.tvArea);
		tvCategory = (TextView) this.findViewById(R.id.tvCategory);
		btnCreate = (Button) this.findViewById(R.id.btnCreate);

		// 初始化标题栏
		initHeaderBar();

		int[][] stringId = new int[][] { {
				R.string.user_create_unit_text_1,
				R.string.user_create_unit_text_2 }, };
		bottomCloudBar.setStringId(stringId);
		bottomCloudBar.initView();

		// Watches the name field with a limit of 30 and updates tvUnitNameCount as the text
		// changes.
		maxLengthWatcher = new MaxLengthTextWatcher(30, tvUnitNameCount,
				(byte) 3);
		etUnitName.addTextChangedListener(maxLengthWatcher);

		btnCreate.setOnClickListener(this);
		tvArea.setOnClickListener(this);
		tvCategory.setOnClickListener(this);

		// 获取默认第一条定位记录
		qnLocation = IHooApplication.appContext.getLastPositionLocation();
		// Without a stored location, or one with no matching area, moArea stays null and an area
		// must be chosen in the dialog.
		if (qnLocation != null) {
			moArea = MoAreaService.getAreaByLocation(qnLocation);// 获取上次定位的区域对象
			if (moArea != null) {
				tvArea.setText(MoAreaService.getDisplayName(moArea.getId()));
			}
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "免费开启魅店",
				null, null, null, false);
	}

	public void onClick(View view) {
		if (view == btnCreate) {
			// 检测添加名称
			if (StringUtils.stringIsEmpty(etUnitName.getText().toString())) {
				ViewUtils.showToast("亲、魅店名称还没输入哦！");
				return;
			}

			// 检测区域和类型
			if (moArea == null || category == null) {
				// Both checks return early with a toast, so past this point neither moArea nor
				// category is null.
				ViewUtils.showToast("请选择区域和类型！");
				return;
			}

			// 获取区域
			Long areaId = null;
			Double lat = null;
			Double lon = null;
			String address = null;
			if (moArea != null) {
				areaId = moArea.getId();
			}

			// 获取经度和纬度
			if (qnLocation != null) {
				lat = qnLocation.lat;
				lon = qnLocation.lon;
				address = qnLocation.location;
			}

			// 处理categoryId
			Long categoryId = category.getId();
			// A category whose id is 0 is sent as null.
			if (categoryId == 0) {
				categoryId = null;
			}

			// With no current user, registration and unit creation happen in one call; otherwise
			// the unit is created for the current user.
			if (MoUserService.getCurrentUser() == null) {
				this.registerAndCreateunit(etUnitName.getText().toString(),
						areaId, lat, lon, address, categoryId);
			} else {
				this.createUnit(etUnitName.getText().toString(), areaId, lat,
						lon, address, categoryId);
			}
		} else if (view == tvArea) {
			// The current area id preselects the dialog; without one, the fixed id 127 is passed.
			DialogUtils.showSelectAreaDialog(this,
					REQUEST_CODE_SELECT_AREA, "选择所在区域",
					moArea != null ? moArea.getId() : Long.valueOf(127L));
		} else if (view == tvCategory) {
			// The category dialog gets the current category id and area id, and either may be
			// null.
			DialogUtils.showSelectCateoryDialog(this,
					REQUEST_CODE_SELECT_CATAGORY,
					category != null ? category.getId() : null, "选择服务类目",
					moArea != null ? moArea.getId() : null);
		}
	}

	/**
	 * 创建魅店
	 */
	private void createUnit(final String unitName, Long areaId, Double lat,
			Double lon, String address, Long categoryId) {
		// The callback calls hideLoading first, whatever the result.
		showLoading(R.string.system_loading);
		MqUnitService.createUnit(unitName, areaId, categoryId, address, lat,
				lon, new QnServiceHandler<MqClerk>() {
					@Override
					public void onComplete(QnServiceResult<MqClerk> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							// A result without an entity leaves the screen open with nothing
							// changed.
							if (result.entity != null) {
								// 修改本地数据并转换用户模式
								MoUserService.getCurrentUser().mqClerk = result.entity;
								// Steps run in order: attach and save the clerk, set
								// MainActivity's red-point flag, mark the cached home item as
								// changed, switch the default unit to the new one, save the local
								// account, change the user mode, then finish.
								MoUserService.getCurrentUser().save();
								MainActivity.showContacterRedPoint = true;
								CacheService
										.notifyCacheItemChanged(CacheItem.USER_MY_HOME);

								IHooManager.changeDefaultUnit(
										UserCreateUnitActivity.this,
										result.entity.unitId,
										result.entity.unitName, false);
								IHooManager.saveCurrentUserToLocalAccount(null);

								DialogUtils.changeUserMode(
										UserCreateUnitActivity.this, false,
										"enterMyHome");
								UserCreateUnitActivity.this.finish();
							}
						} else {
							super.onComplete(result);
						}
					}

				});
	}

	/**
	 * 注册并创建魅店
	 */
	private void registerAndCreateunit(final String unitName, Long areaId,
			Double lat, Double lon, String address, Long categoryId) {
		showLoading(R.string.system_loading);
		MoUserService.registerAndCreateUnit(sn, unitName, areaId, categoryId,
				address, lat, lon, tel, password, verifyCode,
				new QnServiceHandler<MoUser>() {
					@Override
					public void onComplete(QnServiceResult<MoUser> result) {
						hideLoading();
						if (result.errCode.equals("")) {
							// initLoginUser is called with the returned user before getCurrentUser
							// is read below to attach the clerk.
							MoUserService.initLoginUser(result.entity, true);
							if (result.entity.mqClerk != null) {
								MqClerk mqClerk = result.entity.mqClerk;
								MoUserService.getCurrentUser().mqClerk = mqClerk;
								MoUserService.getCurrentUser().save();
								IHooManager.changeDefaultUnit(
										UserCreateUnitActivity.this,
										mqClerk.unitId, mqClerk.unitName, false);
							}
							// 保存到账号信息
							String userKey;
							// The stored passport is keyed by the nickname when it is not empty,
							// otherwise by the sn; for example, a user with no nickname and sn
							// 1001 is stored under "1001".
							if (StringUtils
									.stringIsNotEmpty(result.entity.nickName)) {
								userKey = result.entity.nickName;
							} else {
								userKey = result.entity.sn.toString();
							}
							MoUserPassport mup = (MoUserPassport) MoUserPassport
									.querySingle(
											MoUserPassport.class,
											"userName=?",
											new String[] { userKey });
							// Writes happen only when no passport exists for the key, or it is
							// removed or not the default. A new row gets the name and site 1. In
							// each written case MoUserPassportService.resetDeault runs first, then
							// the row gets the password and is marked default. A passport that is
							// present, not removed and already default is left untouched,
							// including its password.
							if (mup == null || mup.isRemoved
									|| !mup.isDefault) {
								MoUserPassportService.resetDeault();
								if (mup == null) {
									mup = new MoUserPassport();
									mup.userName = userKey;
									mup.siteId = 1L;
									mup.isRemoved = false;
								}
								mup.password = password;
								mup.isRemoved = false;
								mup.isDefault = true;
								mup.save();
							}
							// 组装account对象
							MoUserService.initLoginUser(result.entity, true);
							IHooManager.saveCurrentUserToLocalAccount(password);

							ViewUtils.showToast(R.string.register_success);
							Intent intent = new Intent(
									UserCreateUnitActivity.this,
									MainActivity.class);
							// Opens MainActivity with showHomeRedPoint set, then closes this
							// screen.
							intent.putExtra("showHomeRedPoint", true);

							startActivity(intent);
							UserCreateUnitActivity.this.finish();
						} else if (result.errCode
								.equals("member.login.version.too.low")) {
							// The version-too-low error calls mustUpdateVersion instead of the
							// base handler.
							mustUpdateVersion();
						} else {
							super.onComplete(result);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SELECT_AREA
				&& resultCode == Activity.RESULT_OK) {
			// An area id of 0 means no area came back, and the current area is kept.
			Long areaId = data.getLongExtra("areaId", 0);
			if (areaId == 0) {
				return;
			}
			moArea = MoAreaService.getAreaById(areaId);
			tvArea.setText(MoAreaService.getDisplayName(moArea.getId()));
		} else if (requestCode == REQUEST_CODE_SELECT_CATAGORY
				&& resultCode == Activity.RESULT_OK) {
			// The category dialog returns the whole MqCategory serialized in the result, and it
			// replaces any preset category.
			category = (MqCategory) data.getSerializableExtra("mqCategory");
			tvCategory.setText(category.name);
		}
	}

}
