/*
 * Shows an area-scoped home index whose content comes from MqCustomUiService for the current tag
 * and area and is laid out by IndexView. onResume compares the cached areaId with the
 * INDEX_AREA_ID setting. If they match, only the header title is updated; otherwise the area is
 * reloaded and a refresh is scheduled. Refreshing goes through IndexView's pull-to-refresh
 * callback into getMoreCustomUi. A successful response writes its areaId back to the setting,
 * rebuilds the layout, loads the selectable area ids and updates the title. Tag buttons call
 * refreshByTag and the area window calls onAreaSelected; both change tagId or the area before
 * fetching again.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.dialogItem.DialogItemAbout;
import cn.beldavel.ihoo.dialogItem.DialogItemAddFriend;
import cn.beldavel.ihoo.dialogItem.DialogItemFeedback;
import cn.beldavel.ihoo.dialogItem.DialogItemLogout;
import cn.beldavel.ihoo.dialogItem.DialogItemMoreUnit;
import cn.beldavel.ihoo.dialogItem.DialogItemQrcode;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.indexItem.IndexItem;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.IndexView;
import cn.beldavel.ihoo.view.SelectAreaWindow;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqCustomUiService;

import java.util.HashSet;
import java.util.Set;

/**
 * 微商风云首页Activity
 * 
 * 显示所选区域微商的最新动态
 */
public class MoreHomeActivity extends IHooActivity implements View.OnClickListener, SelectAreaWindow.OnAreaSelectedListener {

	/**
	 * Created lazily on the first title click and reused after that, so its open state survives
	 * between clicks.
	 */
	private SelectAreaWindow selectAreaWindow;
	/**
	 * Drives the header title and the preselected area in the area window; replaced by area
	 * lookups, responses and user selection, and refreshMenu allows for null.
	 */
	private MoArea moArea = new MoArea();
	/**
	 * Ids parsed from the response's comma-separated areaIds and passed to the area window; null
	 * when the response has none.
	 */
	private Set<Long> selectableAreaIds = null;
	/**
	 * Mirrors the INDEX_AREA_ID setting; each successful response overwrites it with the returned
	 * area.
	 */
	private Long areaId;
	/**
	 * Null until a tag button is pressed; while null, the first tag in the response is used as the
	 * tag id passed to the layout.
	 */
	private Long tagId;
	
	private IndexView indexView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.more_home);
		
		this.setSwipeBackEnable(false);
		
		initView();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initHeaderBar();
		headerBar.refreshUserCartSize();
		
		// The first resume always takes the else branch, because areaId starts as null.
		if (areaId != null && areaId.equals(SettingService.getLongSetting(IHooSettingItem.INDEX_AREA_ID))) {
			this.refreshMenu();
		} else {
			areaId = SettingService.getLongSetting(IHooSettingItem.INDEX_AREA_ID);
			moArea = MoAreaService.getAreaById(areaId);
			
			// The refresh is posted to run 200 ms later on the view's message queue rather than
			// immediately.
			indexView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refresh();
				}
			}, 200);
		}
	}
	
	/**
	 * 刷新热门标签及内容
	 */
	@Override
	public void refresh() {
		super.refresh();
		// The actual request is issued by the PullToRefreshInterface registered in initView, which
		// calls getMoreCustomUi.
		indexView.autoRefresh();
	}
	
	/**
	 * 初始化UI元素
	 */
	private void initView() {
		indexView = (IndexView) this.findViewById(R.id.ivLayout);
		
		indexView.setContext(this);
		
		// 刷新接口实现
		indexView.setPullToRefreshInterface(new IndexView.PullToRefreshInterface() {
			
			@Override
			public void onRefresh() {
				// Reads the fields at call time, so refreshByTag must set tagId and areaId before
				// it triggers the refresh.
				getMoreCustomUi(tagId, areaId);
			}
		});
	}
	
	/**
	 * 获取热门标签及内容接口
	 * 
	 * @param tagId
	 * @param areaId
	 */
	private void getMoreCustomUi(final Long tagId, final Long areaId) {
		// The parameters shadow the fields; the areaId passed in goes to newLayout, while the
		// field is replaced by the response's areaId.
		MqCustomUiService.getMoreCustomUiByTag(tagId, areaId, new QnServiceHandler<MqCustomUi>() {
			
			@Override
			public void onComplete(QnServiceResult<MqCustomUi> result) {
				// Ends the refresh state twice: once right away and again 100 ms later through the
				// delayed helper.
				refreshComplete(indexView);
				//根据返回码作出相应操作
				indexView.refreshComplete();
				// An empty errCode means success; any other code is handed to the base handler's
				// onComplete.
				if (result.errCode.equals("")) {
					final MqCustomUi entity = result.entity;
					MoreHomeActivity.this.areaId = entity.areaId;
					
					// Saving the returned area lets the next onResume find a match and skip
					// reloading.
					SettingService.setLongSetting(IHooSettingItem.INDEX_AREA_ID, entity.areaId);
					
					// With no tag chosen, tags such as "12|A,15|B" give "12", taken from the first
					// field of the first entry; if no tag can be found, "0" is passed to the
					// layout.
					String tagIdText = "";
					if (tagId == null && StringUtils.stringIsNotEmpty(entity.tags)) {
						String[] tags = entity.tags.split(",");
						String[] items = tags[0].split("[|]");
						if (StringUtils.stringIsNotEmpty(items[0])) {
							tagIdText = items[0];
						}
					} else if (tagId != null) {
						tagIdText = tagId.toString();
					}
					indexView.newLayout(null, new IndexItem.onRefreshInterface() {
						
						@Override
						public void onRefresh(View button) {
							refreshByTag(button);
						}
					}, entity, result.pageCount, "morehome", StringUtils.stringIsNotEmpty(tagIdText)?tagIdText.toString():"0", areaId.toString());
					
					// Must run before refreshMenu, because it replaces moArea, and the title is
					// read from moArea.
					initAreaAndCategory(entity);
					
					refreshMenu();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * 按标签刷新
	 * 
	 * @param button
	 */
	private void refreshByTag(View button) {
		// 标签
		MoTag tag = (MoTag) button.getTag(R.id.tag_object);
		
		// A button without a tag object, or no current area, cancels the reload.
		if (tag == null || moArea == null) {
			// 参数错误，返回
			ViewUtils.showToast("参数错误，请稍后重试");
			return;
		}
		tagId = tag.getId();
		// The area comes from moArea, so a selection made in the area window carries into later
		// tag refreshes.
		areaId = moArea.getId();
		refresh();
	}
	
	/**
	 * 刷新userCart数量
	 */
	public void refreshUserCartSize() {
		headerBar.refreshUserCartSize();
	}
	
	/**
	 * 初始化Header
	 */
	private void initHeaderBar() {
		// 两侧按钮
		headerBar.rlBack.setVisibility(View.GONE);
		headerBar.rlBackGap.setVisibility(View.GONE);
		
		headerBar.setTitleImage(R.drawable.ic_more_home_title);
		
		headerBar.btnHeaderRight3.setBackgroundResource(R.drawable.ic_write_white);
		headerBar.btnHeaderRight3.setOnClickListener(this);
		
		// The second right button shows the cart; its clicks go through onClick to the identity
		// checks.
		headerBar.showUserCart(headerBar.btnHeaderRight2);
		headerBar.btnHeaderRight2.setOnClickListener(this);
		
		headerBar.ivMore.setImageResource(R.drawable.ic_more_white);
		headerBar.bindMoreBtnClick(this);
		
		// 方案B-TL-L-A-BB-M
		headerBar.applyScheme(CommonHeaderBar.SCHEME_B_TLLAI_BB_M);
		// Clicking the title block opens or closes the area selection window.
		headerBar.rlHeaderTitleLLAndImg.setOnClickListener(this);
	}
	
	public void showMoreDialog() {
		// The dialog entries appear in the order listed in the array.
		DialogUtils.showMoreDialog(this, new IDialogItem[]{ new DialogItemMoreUnit(this), new DialogItemAddFriend(this), new DialogItemQrcode(this), new DialogItemFeedback(this), new DialogItemAbout(this), new DialogItemLogout(this) });
	}
	
	/**
	 * 初始化区域和类别
	 * 
	 * @param entity
	 */
	private void initAreaAndCategory(MqCustomUi entity) {
		// "3,7" produces {3, 7}; an empty or null string clears the set.
		if (StringUtils.stringIsNotEmpty(entity.areaIds)) {
			this.selectableAreaIds = new HashSet<Long>();
			String[] areaIds = entity.areaIds.split(",");
			for (String areaId : areaIds) {
				selectableAreaIds.add(Long.valueOf(areaId));
			}
		} else {
			this.selectableAreaIds = null;
		}
		
		if (entity.areaId != null) {
			this.moArea = MoAreaService.getAreaById(entity.areaId);
		}
		
		Long categoryId = null;
		if (entity.categoryId != null) {
			
			categoryId = entity.categoryId;
		}
	}
	
	/**
	 * 显示区域选择框
	 */
	private void showSelectAreaWindow() {
		// The window height is the screen height minus 200 dp.
		if (selectAreaWindow == null) {
			selectAreaWindow = new SelectAreaWindow(this, this, CommonUIUtils.getWindowHeight(this) - ViewUtils.dip2px(200), 1);
			selectAreaWindow.setOutsideTouchable(true);
		}
		// A second click while the window is shown hides and dismisses it, so the title acts as a
		// toggle.
		if (selectAreaWindow.isShow()) {
			selectAreaWindow.hide();
			selectAreaWindow.dismiss();
		} else {
			selectAreaWindow.showAsDropDown(headerBar, moArea, this.selectableAreaIds, true, true, true);
		}
	}
	
	/**
	 * 刷新头部菜单
	 * 
	 */
	private void refreshMenu() {
		// With no area, or an unknown-area name, the title falls back to a fixed city name and the
		// text color is left unchanged.
		if (moArea == null || moArea.name.equals("未知区域")) {
			headerBar.tvHeaderTitle.setText("嘉兴");
			return;
		}
		String areaName = moArea.name;
		// Removes a single trailing administrative suffix, so "嘉兴市" becomes "嘉兴".
		if (areaName.endsWith("市") || areaName.endsWith("区") || areaName.endsWith("县") || areaName.endsWith("省")) {
			areaName = areaName.substring(0, areaName.length() - 1);
		}
		
		headerBar.tvHeaderTitle.setText(areaName);
		
		headerBar.tvHeaderTitle.setTextColor(this.getResources().getColor(R.color.black));
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are told apart by comparing the view with each header control.
		if (v == headerBar.rlHeaderTitleLLAndImg) {
			this.showSelectAreaWindow();
		} else if (v == headerBar.rlMore) {
			this.showMoreDialog();
		} else if (v == headerBar.btnHeaderRight3) {// 发送状态
			// 如果当前用户是店员则跳转至写风云界面，否则写日志
			if (CommonUIUtils.isClerk(MoUserService.getCurrentUser())) {
				DialogUtils.sendStatus(this, null, null);
			} else {
				DialogUtils.writeDiary(this, null, null);
			}
		} else if (v == headerBar.btnHeaderRight2) {
			// Admin clerks are told to switch identity, other clerks are told to register a
			// customer account, and only users who are not clerks open the cart.
			if (MoUserService.getCurrentUser().mqClerk != null && MoUserService.getCurrentUser().mqClerk.level.equals(MqClerkService.LEVEL_ADMIN)) {
				ViewUtils.showToast("请切换顾客身份查看！");
				return;
			}
			if (MoUserService.getCurrentUser().mqClerk != null) {
				ViewUtils.showToast("请注册顾客账号查看！");
				return;
			}
			DialogUtils.showUserCart(this);
		}
	}
	
	/**
	 * 刷新完成延时调用
	 */
	private void refreshComplete(final IndexView layout) {
		// Ends the refresh state again 100 ms after the response arrives.
		layout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				layout.refreshComplete();
			}
		}, 100);
	}
	
	@Override
	public void onAreaSelected(MoArea area) {
		// Fetches directly with the selected area instead of going through autoRefresh, and keeps
		// the current tagId.
		this.moArea = area;
		refreshMenu();
		getMoreCustomUi(tagId, this.moArea.getId());
	}
}
