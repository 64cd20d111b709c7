/*
 * Shows goods in a two-column grid, loaded page by page from one of three sources: a data URI, a
 * status-recommended list keyed by type, or a query filtered by unit, tag, area and item code. In
 * selection mode, taps add or remove goods in selectedList up to max. The header button then
 * either returns the first pick as the activity result or, when isWeb is set, broadcasts every
 * pick as JSON. Otherwise taps open a goods detail dialog and the header shows a cart button.
 * Every loader ends in initSucceed, which merges the page into list and rebuilds the header.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.GoodsListAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.PullToRefreshAndMoreGridView;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqGoodsService;

import java.util.ArrayList;
import java.util.List;

public class UnitGoodsListActivity extends IHooActivity implements OnClickListener
{
	/**
	 * Page size for both paged loaders; a page of exactly this many goods shows the footer so more
	 * can be requested.
	 */
	private static final int	LIMIT	= 10;

	/**
	 * Request code for UnitMgtGoodsEditActivity; onActivityResult reloads the grid only for this
	 * code with RESULT_OK.
	 */
	private static final int REQUEST_CODE_ADD = 1;

	private PullToRefreshAndMoreGridView	gvList;
	private RelativeLayout					rlNoContent;			// 无内容提示

	private Button btnToTop;

	private GoodsListAdapter	adapter;
	/**
	 * Backs the adapter; when isShowAddGoods is set it may end with a null placeholder, which is
	 * why paging offsets subtract one.
	 */
	private List<MqGoods>		list				= new ArrayList<MqGoods>();

	private String itemCode;

	private Long unitId;
	private Long tagId;
	private Long areaId;
	private Long categoryId;

	/**
	 * Goods currently picked; cleared when a page with start 0 loads, filled by initGoodsList from
	 * selectGoodsIds and by taps.
	 */
	private List<MqGoods> selectedList = new ArrayList<MqGoods>();

	/** 选中的条目数 **/
	private int selectSize;

	/**
	 * Stays null unless the intent has a "type" extra; a non-null type together with isSelectGoods
	 * selects the recommend loader.
	 */
	private Byte type;
	private String dataUri;

	private String mainTitle;
	private String subTitle;

	/** 是否为选择商品 **/
	private Boolean	isSelectGoods	= false;
	/** 默认添加商品 **/
	private Boolean	isShowAddGoods	= false;

	/** 可选条数 **/
	private int max;

	/** 初始已选的商品ids **/
	private String selectGoodsIds;

	private boolean includeSelf;

	/**
	 * Built lazily by initGoodsBpSuit; each entry is the fields of one suit, and index 1 is the
	 * label shown and compared.
	 */
	private List<String[]>	goodsBpSuits;

	/** 是否由网页调用 **/
	private Boolean	isWeb		= false;
	/** 通知方式 **/
	private String	bcName;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.unit_goods_list);

	    // getLongExtra yields 0 when the extra is absent, so 0 means "not given" in the check
	    // below.
	    unitId = getIntent().getLongExtra("unitId", 0L);
	    tagId = getIntent().getLongExtra("tagId", 0L);
	    areaId = getIntent().getLongExtra("areaId", 0L);
	    if(getIntent().hasExtra("dataUri"))
	    	dataUri = getIntent().getStringExtra("dataUri");
	    if(getIntent().hasExtra("type"))
	    	type = getIntent().getByteExtra("type",(byte)1);

	    // Finishes when no source is usable: no unitId, not both tagId and areaId, no dataUri and
	    // no type. For example unitId=0, tagId=5, areaId=0 with no URI or type finishes here,
	    // before any view is set up.
	    if (unitId == 0 && (tagId == 0 || areaId == 0) && StringUtils.stringIsEmpty(dataUri) && type == null)
		{
			finish();
			return;
		}
	    
	    if(getIntent().hasExtra("mainTitle"))
	    	mainTitle = getIntent().getStringExtra("mainTitle");
	    if(getIntent().hasExtra("subTitle"))
	    	subTitle = getIntent().getStringExtra("subTitle");
	    
	    if(getIntent().hasExtra("isShowAddGoods"))
	    	isShowAddGoods = getIntent().getBooleanExtra("isShowAddGoods", false);
	    
	    includeSelf = getIntent().getBooleanExtra("includeSelf", true);

	    isSelectGoods = getIntent().getBooleanExtra("isSelectGoods", false);
	    
	    if(getIntent().hasExtra("selectGoodsIds"))
	    	selectGoodsIds = getIntent().getStringExtra("selectGoodsIds");
	    
	    if(getIntent().hasExtra("itemCode"))
	    	itemCode = getIntent().getStringExtra("itemCode");
	    
	    // The default of 1 makes selection single-choice: a new tap replaces the previous pick
	    // instead of being blocked.
	    max = getIntent().getIntExtra("max",1);
	    
	    if(getIntent().hasExtra("dataUri"))
	    	dataUri = getIntent().getStringExtra("dataUri");
	    
	    isWeb = getIntent().getBooleanExtra("isWeb", false);
	    
	    if(getIntent().hasExtra("bcName"))
	    	bcName = getIntent().getStringExtra("bcName");

	    initView();
	    // A data URI takes precedence over type; onGetMore and onActivityResult repeat this
	    // precedence, so all three must change together.
	    if(StringUtils.stringIsNotEmpty(dataUri))
	    	getGoodsListByUri(0);
	    else if(isSelectGoods && type != null)
	    	getStatusRecommendGoods();
	    else
	        getGoodsList(0);
    }

	private void initView()
	{
		gvList = (PullToRefreshAndMoreGridView) findViewById(R.id.gvList);
		rlNoContent = (RelativeLayout) findViewById(R.id.rlNoContent);

		btnToTop = (Button) findViewById(R.id.btnToTop);
		btnToTop.setVisibility(View.GONE);
		btnToTop.setOnClickListener(this);

		adapter = new GoodsListAdapter(this, list, listener, getIntent().getStringExtra("unitName"), !isSelectGoods);
		// Half the window width less 1.66dp per column leaves room for the 3dp horizontal spacing
		// set below, so two columns fit.
		gvList.setColumnWidth(CommonUIUtils.getWindowWidth(this) / 2 - ViewUtils.dip2px(1.66f));
		gvList.setVerticalSpacing(ViewUtils.dip2px(3));
		gvList.setHorizontalSpacing(ViewUtils.dip2px(3));
		gvList.setAdapter(adapter);
		gvList.setOnGetMoreListener(new PullToRefreshAndMoreGridView.OnGetMoreListener()
		{
			@Override
			public void onGetMore()
			{
				// The next offset is the item count, minus one for the trailing null placeholder;
				// 10 goods plus placeholder gives size 11 and start 10.
				if(StringUtils.stringIsNotEmpty(dataUri))
					getGoodsListByUri(isShowAddGoods?list.size()-1:list.size());
				else if(isSelectGoods && type != null)
				{
					// The recommend list is not paged, so the footer is simply closed.
					gvList.LoadCompleted();
					gvList.hideFootView();
				}
				else
					getGoodsList(isShowAddGoods ? list.size() - 1 : list.size());
			}

			@Override
			public void onScrollShowTopButton(boolean showTop, GridView lvList)
			{
			}
		});
	}

	public void refreshUserCartSize()
	{
		headerBar.refreshUserCartSize();
	}

	/**
	 * Header栏
	 */
	private void initHeaderBar()
	{
		// In selection mode the right header button becomes the confirm button and shows
		// picked/max.
		if (isSelectGoods)
		{
			// 选择功能进入
			if(StringUtils.stringIsEmpty(mainTitle))
				mainTitle = "选择商品";

			headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mainTitle, subTitle, R.drawable.bg_btn_blue, null,false);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dip2px(27.33f));
			lp.rightMargin = ViewUtils.dip2px(13.33f);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			headerBar.btnHeaderRight1.setLayoutParams(lp);

			// selectSize takes the larger of the picked goods and the preselected id count, so ids
			// not yet loaded still count; "3,7,9" with only 7 loaded gives 3, shown as "3/5 确定"
			// when max is 5.
			selectSize = selectedList != null ? selectedList.size() : 0;
			if(StringUtils.stringIsNotEmpty(selectGoodsIds))
			{
				String [] arr = selectGoodsIds.split(",");
				if(selectedList != null && arr.length > selectedList.size())
					selectSize = arr.length;
			}
			headerBar.btnHeaderRight1.setText(selectSize + "/" + max + " 确定");
			headerBar.btnHeaderRight1.setOnClickListener(this);
			// With nothing picked the button turns gray and loses its listener, so confirm cannot
			// fire.
			if (selectSize == 0)
			{
				headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
				headerBar.btnHeaderRight1.setOnClickListener(null);
			}
		}
		else
		{
			if(StringUtils.stringIsEmpty(mainTitle))
				mainTitle = "魅店商品";

			headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, mainTitle, subTitle, null, null,false);

			// 购物车
			headerBar.showUserCart(headerBar.btnHeaderRight1);
			refreshUserCartSize();
			headerBar.btnHeaderRight1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Admin clerks are asked to switch to a customer identity, other clerks to
					// register a customer account; only users with no clerk see the cart dialog.
					if (MoUserService.getCurrentUser().mqClerk != null && MoUserService.getCurrentUser().mqClerk.level.equals(MqClerkService.LEVEL_ADMIN))
					{
						ViewUtils.showToast("请切换顾客身份查看购物车！");
					}
					else if (MoUserService.getCurrentUser().mqClerk != null)
					{
						ViewUtils.showToast("请注册顾客账号查看购物车！");
					}
					else
					{
						DialogUtils.showUserCart(UnitGoodsListActivity.this);
					}
				}
			});
		}
	}

	/**
	 * 获取商品列表
	 */
	private void getGoodsList(final int start)
	{
		showLoading(R.string.system_loading);
		// Fetches LIMIT goods from offset start with the unit, item code, tag and area filters.
		MqGoodsService.getGoodsList(unitId, false, null, false, null, null, null, start, LIMIT, null, null, itemCode, tagId, areaId, new QnServiceHandler<MqGoods>()
		{
			@Override
			public void onComplete(QnServiceResult<MqGoods> result)
			{
				hideLoading();
				// LoadCompleted runs before the error check so the pull and footer state resets on
				// failure as well.
				gvList.LoadCompleted();

				// An empty errCode means success; any other code goes to the base handler's error
				// handling.
				if (result.errCode.equals(""))
					initSucceed(result, start);
				else
					super.onComplete(result);
			}
		});
	}
	/**
	 * 获取商品列表
	 * @param start
	 */
	private void getGoodsListByUri(final int start)
	{
		showLoading(R.string.system_loading);
		MqGoodsService.getGoodsListByUri(dataUri, start, LIMIT, new QnServiceHandler<MqGoods>()
		{
			@Override
			public void onComplete(QnServiceResult<MqGoods> result)
			{
				hideLoading();
				gvList.LoadCompleted();

				if (result.errCode.equals(""))
					initSucceed(result, start);
				else
					super.onComplete(result);
			}
		});
	}
	/**
	 * 获取状态推荐商品列表
	 */
	private void getStatusRecommendGoods(){
		if(this.type == null){
			finish();
			return;
		}
		showLoading(R.string.system_loading);
		// Uses the area stored in the INDEX_AREA_ID setting, not the intent's areaId, and treats
		// the result as a first page (start 0).
		MqGoodsService.getStatusRecommendGoods(type, SettingService.getLongSetting(IHooSettingItem.INDEX_AREA_ID), new QnServiceHandler<MqGoods>()
		{
			@Override
			public void onComplete(QnServiceResult<MqGoods> result)
			{
				hideLoading();
				gvList.LoadCompleted();

				if (result.errCode.equals(""))
					initSucceed(result, 0);
				else
					super.onComplete(result);
			}
		});
	}
	/**
	 * 加载成功
	 *
	 * @param start
	 * @param result
	 */
	private void initSucceed(QnServiceResult<MqGoods> result, int start)
	{
		// A start of 0 replaces list and selection; a later page is appended. In selection mode
		// every page goes through initGoodsList so preselected ids get marked.
		if (result.list != null && result.list.size() > 0)
		{
			if (start == 0)
			{
				list.clear();
				selectedList.clear();
			}
			// Drops the trailing placeholder so the new goods land before it; it is re-added after
			// the merge.
			if (list.size() > 0 && list.get(list.size() - 1) == null)
				list.remove(list.size() - 1);

			list.addAll(list.size(), isSelectGoods?initGoodsList(result.list):result.list);

			gvList.setVisibility(View.VISIBLE);
			rlNoContent.setVisibility(View.GONE);

			// A page shorter than LIMIT is taken as the last one, so the footer is hidden.
			if (result.list.size() == LIMIT)
				gvList.showFootView();
			else
				gvList.hideFootView();

			adapter.notifyDataSetChanged();

			if (start == 0)
			{
				// Posted so the selection is applied on a later pass of the main thread, after the
				// data change above.
				gvList.post(new Runnable()
				{
					@Override
					public void run()
					{
						gvList.setSelection(1);
					}
				});
			}

			// The null entry at the end becomes the "add goods" cell: tapping a view whose tag is
			// null calls addGoods.
			if (isShowAddGoods)
				list.add(null);
		}
		else if (start == 0)
		{
			gvList.setVisibility(View.GONE);
			rlNoContent.setVisibility(View.VISIBLE);
			((ImageView) rlNoContent.findViewById(R.id.ivPic)).setImageResource(R.drawable.ic_add_xl);

			TextView tvText = (TextView) rlNoContent.findViewById(R.id.tvText);
			// For a clerk choosing goods, the panel prompts to add goods and becomes clickable,
			// leading to addGoods through onClick.
			if (isSelectGoods && MoUserService.getCurrentClerk() != null)
			{
				String text = "还没商品\n有商品才可以选择奖品\n添加商品";
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// Colors the two characters starting at the first "添加", which sits on the last
				// line of the text.
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#02aea0")), text.indexOf("添加"), text.indexOf("添加") + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvText.setText(style);
				
				rlNoContent.setOnClickListener(this);
			}
			else
				tvText.setText("暂无商品");
		}
		else
		{
			// An empty later page only reports that there is nothing more and closes the footer.
			ViewUtils.showToast("暂无更多商品");
			gvList.hideFootView();
		}

		// Runs after every successful callback, empty or not, so the header count reflects the
		// reset or merged selection.
		initHeaderBar();
	}

	/**
	 * Grid item taps; the tapped view's R.id.tag_object tag carries its MqGoods, or null for the
	 * add cell.
	 */
	OnClickListener listener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getTag(R.id.tag_object) == null)
			{
				addGoods();
			}
			else
			{
				MqGoods goods = (MqGoods) v.getTag(R.id.tag_object);

				if (isSelectGoods)
				{
					if (goods.isSelected)
					{
						goods.isSelected = false;
						// Removing the goods also removes its id from selectGoodsIds: "3,7,9"
						// minus 7 becomes ",3,9," and then "3,9" once the outer commas are
						// trimmed.
						selectedList.remove(goods);
						selectSize--;
						if(selectGoodsIds != null)
							selectGoodsIds = ("," + selectGoodsIds + ",").replace("," + goods.getId() + ",", ",").replaceAll("^,+|,+$", "");
					}
					else
					{
						// The cap applies only when max > 1. With max == 1 the previous pick is
						// cleared and selectGoodsIds dropped, so preselected ids stop counting.
						if (selectSize == max && max > 1)
						{
							ViewUtils.showToast("只能选" + max + "个商品");
							return;
						}
						else if (max == 1)
						{
							if(selectedList != null && selectedList.size() == 1){
								selectedList.get(0).isSelected = false;
								selectedList.remove(0);
							}
							selectGoodsIds = null;
							selectSize = 0;
						}
						goods.isSelected = true;
						selectedList.add(goods);
						selectSize++;
					}
					headerBar.btnHeaderRight1.setText(selectSize + "/" + max + " 确定");
					adapter.notifyDataSetChanged();

					// Re-enables or grays out the confirm button to match the new count.
					if (selectSize == 0)
					{
						headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
						headerBar.btnHeaderRight1.setOnClickListener(null);
					}
					else
					{
						headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_blue);
						headerBar.btnHeaderRight1.setOnClickListener(UnitGoodsListActivity.this);
					}
				}
				else
				{
					DialogUtils.showGoodsDetail(UnitGoodsListActivity.this, goods.getId(),null,null);
				}
			}
		}
	};

	/**
	 * 选择添加
	 */
	public void showGoodsSuitDialog()
	{
		// Menu items are the suit labels plus a cancel entry; a cancel tap matches no suit and
		// this listener does nothing for it.
		initGoodsBpSuit();

		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < goodsBpSuits.size(); i++)
		{
			items.add(goodsBpSuits.get(i)[1]);
		}
		items.add("取消");
		
		OnClickListener listener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String goodsType = (String) v.getTag(R.id.tag_object);
				for (int i = 0; i < goodsBpSuits.size(); i++)
				{
					if (goodsType.equals(goodsBpSuits.get(i)[1]))
					{
						Intent intent = new Intent(UnitGoodsListActivity.this, UnitMgtGoodsEditActivity.class);
						intent.putExtra("title", goodsType);
						intent.putExtra("goodsType", (byte) 2);
						startActivityForResult(intent, REQUEST_CODE_ADD);
						return;
					}
				}
			}
		};

		DialogUtils.showDialogPopupWindow(this, null, null, items, listener);
	}

	/**
	 * 初始化商品类型列表
	 */
	private void initGoodsBpSuit()
	{
		// Parsed once per activity from the "goodsBpSuit" app parameter: '#' separates suits and
		// '|' separates fields. "[|]" is a regex character class, so the pipe is matched
		// literally.
		if (goodsBpSuits == null)
		{
			goodsBpSuits = new ArrayList<String[]>();

			String set = SettingService.getAppParamSetting("goodsBpSuit");

			String[] suits = set.split("#");
			for (int i = 0; i < suits.length; i++)
			{
				String[] suit = suits[i].split("[|]");
				goodsBpSuits.add(suit);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reloads from the first page with the same source precedence as onCreate.
		if (requestCode == REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK)
		{
	        if(StringUtils.stringIsNotEmpty(dataUri))
	        	getGoodsListByUri(0);
	        else if(isSelectGoods && type != null)
	        	getStatusRecommendGoods();
	        else
	            getGoodsList(0);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnToTop)
		{
			gvList.setSelection(0);
		}
		else if(v == headerBar.btnHeaderRight1)
		{
			if(selectedList == null || selectedList.size() == 0)
			{
				ViewUtils.showToast("请选择商品");
				return;
			}
			
			// Outside web mode only the first picked goods is returned, under the "goods" extra,
			// even when several are picked.
			if(!isWeb)
			{
				Intent intent = new Intent();
				intent.putExtra("goods", selectedList.get(0));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			else
			{
				Intent it = new Intent();
				// Broadcast action is bcName or a default. The payload is one JSON object for a
				// single pick, or a JSON array for several.
				it.setAction(StringUtils.stringIsNotEmpty(bcName)?bcName:"quan.bc.selected_goods");
				StringBuffer sb = new StringBuffer();
				if(selectedList.size() > 1)
				{
					sb.append("[");
					for(int i=0, n=selectedList.size(); i<n; i++)
					{
						MqGoods temp = selectedList.get(i);
						if(i > 0)
							sb.append(",");
						
						sb.append(temp.toJSON().toString());
					}
					sb.append("]");
				}
				else
				{
					sb.append(selectedList.get(0).toJSON().toString());
				}
				it.putExtra("webNotificationData", sb.toString());
				
				sendBroadcast(it);
				finish();
			}
		}
		else if (v == rlNoContent)
		{
			addGoods();
		}
	}

	/**
	 * Marks goods whose id string equals any entry of selectGoodsIds and returns the same list. A
	 * repeated id adds the same goods to selectedList once per repeat.
	 */
	private List<MqGoods> initGoodsList(List<MqGoods> list)
	{
		if(selectGoodsIds != null)
		{
			String [] goodsIds = this.selectGoodsIds.split(",");
			for(int j=0; j<goodsIds.length;j++)
				for(MqGoods goods : list)
				{
					if(goods.getId().toString().equals(goodsIds[j]))
					{
						selectedList.add(goods);
						goods.isSelected = true;
					}
				}
		}
		return list;
	}
	
	/**
	 * Opens the goods editor for a result; on RESULT_OK onActivityResult reloads the grid.
	 */
	private void addGoods()
	{
		Intent intent = new Intent(this, UnitMgtGoodsEditActivity.class);
		intent.putExtra("title", "添加商品");
		intent.putExtra("goodsType", (byte) 2);
		startActivityForResult(intent, REQUEST_CODE_ADD);
	}
}
