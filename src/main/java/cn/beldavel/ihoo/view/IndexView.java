/*
 * Shows a server-defined page of mixed items in a list inside an optional pull-to-refresh frame.
 * newLayout takes an MqCustomUi, turns each MqIndexItem into an IndexItem followed by a spacer
 * row, drops repeats by type and id, and hands the rows to a UnitIndexItemAdapter. The footer bar
 * then requests further pages by offset from mqCustomUi.dataUri. Each page is appended through
 * addMore and added to mqCustomUi.mqIndexItemList, so the next offset grows, and the page may be
 * written to the cache. Read marks come from a comma-separated setting that is loaded before any
 * rows are built.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.cache.CacheUtil;
import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.service.MoTagService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.adapter.UnitIndexItemAdapter;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.indexItem.BaseIndexItemType;
import cn.beldavel.ihoo.indexItem.IndexItem;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.ptr.PtrDefaultHandler;
import cn.beldavel.ihoo.view.ptr.PtrFrameLayout;
import cn.beldavel.ihoo.view.ptr.PtrHandler;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqIndexItem;
import cn.beldavel.ihquan.service.MqIndexItemService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IndexView extends RelativeLayout {
	
	/**
	 * Rows handed to the adapter; newLayout rebuilds them and addMore extends them.
	 */
	public List<IndexItem> list = new ArrayList<IndexItem>();
	
	private Context context;
	
	private View view;
	
	/**
	 * Keys of the form type_id for rows already placed; cleared by each newLayout but kept across
	 * addMore, so a later page cannot repeat an earlier row.
	 */
	private Set<String> idSet = new HashSet<String>();
	
	/**
	 * Read from the layout attribute in the constructor; the pull header and refresh handler are
	 * installed only when this is true.
	 */
	private boolean pullToRefresh = false;
	
	public PtrFrameLayout pfLayout;
	private PullToRefreshHeaderView header;
	
	private ListView lvList;
	private TextView tvNoDataHint;
	
	private ListFootMoreBar footView;
	private MqCustomUi mqCustomUi;
	
	public static final Integer LIMIT = 10;
	/**
	 * Page size for more requests; newLayout turns a null argument into 10 and
	 * getIndexItemListByUri turns 0 into 10.
	 */
	private Integer pageCount = LIMIT;
	private String areaId;
	private String pageName = "";
	private String type;
	public static final String DEFAULT_TYPE = "-1";
	/**
	 * Ids marked read, stored as type_id strings; initReadId loads them and isReadItem checks
	 * them.
	 */
	private Set<String> readIds = new HashSet<String>();
	private PullToRefreshInterface pullToRefreshInterface;
	
	public static final String PAGE_TYPE_UNIT_HOME 		= "unithome";
	public static final String PAGE_TYPE_USER_HOME 		= "userhome";
	public static final String PAGE_TYPE_TAG_HOME 		= "taghome";
	public static final String PAGE_TYPE_INDEX_HOME 		= "home";
	public static final String PAGE_TYPE_INDEX_ITEM_LIST 	= "indexItemList";
	public static final String PAGE_TYPE_MORE_HOME		= "morehome";
	
	public void setContext(Context context) {
		this.context = context;
	}

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Index 0 is the first attribute of the IndexView styleable; a missing attribute keeps the
		// false default, and the array is recycled before inflation.
		TypedArray  typeArray = context.obtainStyledAttributes(attrs, R.styleable.IndexView);
		pullToRefresh  = typeArray.getBoolean(0, pullToRefresh);
		typeArray.recycle();
		initView();
	}
	
	private void initView(){
		view = View.inflate(context, R.layout.common_simple_pulltorefersh_list, this);
		// 列表布局里的页头是给用它做整页的界面的, 嵌在界面里时界面有自己的页头
		view.findViewById(R.id.headerBar).setVisibility(View.GONE);
		
        pfLayout = (PtrFrameLayout) view.findViewById(R.id.pfLayout);
        lvList = (ListView) view.findViewById(R.id.listview);
        tvNoDataHint = (TextView) view.findViewById(R.id.tvNoDataHint);
        
        // A footer is built here, so footView is set from construction on and initFootView
        // normally only hides it.
        footView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);
        lvList.addFooterView(footView);
        
        if(pullToRefresh){
        	initPullToRefresh();
        }
        
        pfLayout.setVisibility(View.VISIBLE);
        lvList.setVisibility(View.VISIBLE);
	}

	private UnitIndexItemAdapter adapter;
	/**
	 * 初始化下拉组件
	 */
	private void initPullToRefresh(){
		header = new PullToRefreshHeaderView(context);
        // The header closes 200 ms after the refresh ends, and horizontal drags never start a
        // pull.
        pfLayout.setDurationToCloseHeader(200);
        pfLayout.setHeaderView(header);
        pfLayout.addPtrUIHandler(header);
        pfLayout.disableWhenHorizontalMove(true);
        pfLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                //刷新代码
            	if(pullToRefreshInterface!=null){
            		pullToRefreshInterface.onRefresh();
            	}
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only while the content is scrolled to its top, as judged by the
                // default handler.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
	}
	
	/**
	 * Replaces the whole list frame with the hint text; a later newLayout with items hides the
	 * hint again.
	 */
	public void initNoContent(String noContent){
		tvNoDataHint.setText(noContent);
		tvNoDataHint.setVisibility(View.VISIBLE);
		pfLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 数据装入进listview
	 * @param footView
	 * @param refreshInterface
	 * @param mqCustomUi
	 * @param pageCount
	 * @param pageName
	 * @param type
	 * @param areaId
	 * void
	 */
	public void newLayout(final ListFootMoreBar footView, final IndexItem.onRefreshInterface refreshInterface, MqCustomUi mqCustomUi, Integer pageCount, String pageName, String type, String areaId){
		// These settings are stored even when the early return below fires.
		this.mqCustomUi	= mqCustomUi;
		
		this.pageCount 	= pageCount != null ? pageCount : 10;
		this.pageName 	= pageName;
		this.type		= type;
		this.areaId		= areaId;
		
		// With no items the method returns here, and the rows already shown stay as they were.
		if(mqCustomUi == null || mqCustomUi.mqIndexItemList == null || mqCustomUi.mqIndexItemList.size() == 0) {
			return;
		}
		
		if(header==null){
			header = new PullToRefreshHeaderView(context);
		}
		// Only the home page gets the release prompt text on the header; pageName must not be null
		// at this point.
		if(pageName.equals(PAGE_TYPE_INDEX_HOME)){
			header.mRefreshText1 = "松开推荐";
		}else{
			header.mRefreshText1 = "";
		}
		
		if(lvList == null){
			ViewUtils.showToast("请刷新后，重试");
			return;
		}
		
		tvNoDataHint.setVisibility(View.GONE);
		pfLayout.setVisibility(View.VISIBLE);
		// Runs before the rows are rebuilt so the footer starts hidden; initMoreView may show it
		// again.
		initFootView(footView);
		
		List<MqIndexItem> mqIndexItemList = mqCustomUi.mqIndexItemList;	
		// Clearing both collections makes each newLayout a fresh page, so the duplicate check
		// starts over.
		list.clear();
		idSet.clear();
		
		// Must run before initData, which reads readIds through isReadItem.
		initReadId();
		/** 初始化列表数据 */
		initData(mqIndexItemList, refreshInterface);
		
		/** 设置底部加载更多 */
		initMoreView(mqIndexItemList);
		

		
		// A new adapter is built on each call, pointing at the same list that addMore later
		// extends.
		adapter = new UnitIndexItemAdapter(context, list, mqCustomUi);
		lvList.setAdapter(adapter);
		
		adapter.notifyDataSetChanged();
		final ListView listview = lvList;
		//滚动到顶部
		if(list.size()>0){
			// Posted so the selection is applied after the list has laid out with its new adapter.
			lvList.post(new Runnable() {
		        @Override
		        public void run() {
		        	listview.setSelection(0);
		        }
		    });
		}
	}
	
	/**
	 * Maps each MqIndexItem to one row by its type. Nulls, unmatched types, and types whose
	 * required mqCustomUi field is null add nothing. Only coupon, status, groupon and activity
	 * rows get a read flag, looked up as the type text, an underscore, then the id; for example,
	 * type T with id 42 checks "T_42".
	 */
	private void initData(List<MqIndexItem> mqIndexItemList, IndexItem.onRefreshInterface refreshInterface){
		int length = mqIndexItemList.size();
		for(int i=0;i<length;i++){
			MqIndexItem mqIndexItem = mqIndexItemList.get(i);
			if(mqIndexItem == null) {
				continue;
			}
			
			if(mqIndexItem.type.equals(MqIndexItemService.TYPE_UNIT_INFO) && mqCustomUi.mqUnit != null){
				initIndexItem(mqCustomUi.mqUnit, BaseIndexItemType.ITEM_TYPE_INFO, mqIndexItem, null, null, false);
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_COUPON)){
				initIndexItem(mqIndexItem.mqCouponType, BaseIndexItemType.ITEM_TYPE_COUPON, mqIndexItem, null, null, isReadItem(mqIndexItem.type + "_" + mqIndexItem.mqCouponType.getId().toString()));
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_CLERK)){
				initIndexItem(mqIndexItem.mqClerkList, BaseIndexItemType.ITEM_TYPE_CLERK, mqIndexItem, null, null, false);
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_UNIT)){
				initIndexItem(mqIndexItem.mqUnit, BaseIndexItemType.ITEM_TYPE_UNIT, mqIndexItem, null, null, false);
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_NAVI_MULTI_BTN)){
				initIndexItem(mqIndexItem, BaseIndexItemType.ITEM_TYPE_NAVI_MULTI_BTN, mqIndexItem, onClickListener, null, false);
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_HOME_NAVI_FLAT_IMG)){
				initIndexItem(mqIndexItem, BaseIndexItemType.ITEM_TYPE_NAVI_FLAT_IMG, mqIndexItem, onClickListener, null, false);
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_GOODS)){
				// A goods row uses the goods list when present and falls back to the single goods.
				initIndexItem(mqIndexItem.mqGoodsList == null ? mqIndexItem.mqGoods : mqIndexItem.mqGoodsList, BaseIndexItemType.ITEM_TYPE_GOODS, mqIndexItem, null, null, false);
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_STATUS)){
				initIndexItem(mqIndexItem.moStatus, BaseIndexItemType.ITEM_TYPE_STATUS, mqIndexItem, null, null, isReadItem(mqIndexItem.type.toString() + "_" + mqIndexItem.moStatus.getId().toString()));
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_HOME_NAVI_FOOT)){
				initIndexItem(mqIndexItem, BaseIndexItemType.ITEM_TYPE_NAVI_1B2S2S, mqIndexItem, onClickListener, null, false);
			}
			else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_CLERK_UNIT_INFO) && mqCustomUi.moUser != null){
				// A clerk unit row shows the page's own unit rather than one carried by the item,
				// and it is gated on moUser.
				initIndexItem(mqCustomUi.mqUnit, BaseIndexItemType.ITEM_TYPE_UNIT, mqIndexItem, onClickListener, null, false);
			}
			else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_HOME_NAVI_TAG) && mqCustomUi.tags != null){
				ArrayList<MoTag> tags = new ArrayList<MoTag>();
				// Tags are copied into a fresh list by the tag service before becoming a pager
				// row; this is the only row that gets the refresh callback.
				MoTagService.initTag(tags, mqCustomUi.tags,false);
				initIndexItem(tags, BaseIndexItemType.ITEM_TYPE_NAVI_TAG_VIEW_PAGER, mqIndexItem, null, refreshInterface, false);
			}
			else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_GROUPON)){
				initIndexItem(mqIndexItem.mqGroupon, BaseIndexItemType.ITEM_TYPE_GROUPON, mqIndexItem, null, null, isReadItem(mqIndexItem.type + "_" + mqIndexItem.mqGroupon.getId().toString()));
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_ACTIVITY)){
				initIndexItem(mqIndexItem.mqActivity, BaseIndexItemType.ITEM_TYPE_ACTIVITY, mqIndexItem, null, null, isReadItem(mqIndexItem.type + "_" + mqIndexItem.mqActivity.getId().toString()));
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_TITLE_BAR)){
				initIndexItem(mqIndexItem.relateData, BaseIndexItemType.ITEM_TYPE_TITLE_BAR, mqIndexItem, null, null, false);
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_USER_INFO)&&mqCustomUi.moUser != null){
				initIndexItem(mqCustomUi.moUser, BaseIndexItemType.ITEM_TYPE_USER_INFO, mqIndexItem, null, null, false);
			}else if(mqIndexItem.type.equals(MqIndexItemService.TYPE_TAG_INFO) && mqCustomUi.moTag != null){
				initIndexItem(mqCustomUi.moTag, BaseIndexItemType.ITEM_TYPE_TAG_INFO, mqIndexItem, null, null, false);
			}
		}
	}
	
	/**
	 * Because the constructor always sets footView, this usually just hides the existing footer;
	 * the argument is used, and added to the list, only when no footer exists yet.
	 */
	private void initFootView(ListFootMoreBar footView){
		if(this.footView != null){
			this.footView.hide();
			return;
		}
		if(footView != null){
			this.footView = footView;
		}else{
			this.footView = (ListFootMoreBar) ViewUtils.buildView(R.layout.view_list_foot_more);
		}
		lvList.addFooterView(this.footView);
		this.footView.hide();
	}
		
	/** 间隔 */
	private void initSpace(Byte suffixType){
		
		// A spacer is row type 14 with the item's suffixType as its object and no code or
		// listener.
		IndexItem item = getNewIndexItem((byte) 14, null, suffixType, null, null);
		list.add(item);
	}
	
	/**
	 * 添加一项及其后的间隔，重复的项会被移除
	 * @param object
	 * @param type
	 * @param mqIndexItem
	 * @param onClickListener
	 * @param refreshInterface
	 * @param isRead
	 */
	private <T> void initIndexItem(Object object, Byte type, MqIndexItem mqIndexItem, View.OnClickListener onClickListener, IndexItem.onRefreshInterface refreshInterface, boolean isRead){
		if(object!=null){
			IndexItem c = getNewIndexItem(type, mqIndexItem.type, object, null, onClickListener, refreshInterface, isRead);
			list.add(c);
			initSpace(mqIndexItem.suffixType);
			
			if(object instanceof BaseDomain){
				BaseDomain bd = (BaseDomain)object;
				if(bd.getId() == null){
					return;
				}
				String id = mqIndexItem.type.toString() + "_" + bd.getId() ;
				if(!idSet.add(id)){
					// Each removal targets the element that is currently last: first the spacer,
					// then the row.
					list.remove(list.get(list.size()-1));
					list.remove(list.get(list.size()-1));
				}
				idSet.add(id);
			}
		}
	}
	
	/**
	 * 是否加载更多数据
	 */
	private void initMoreView(List<MqIndexItem> mqIndexItems){
		
			// The footer becomes active only when the page has more than six items. For example,
			// with six items it only resets its loading state and stays hidden, while with seven
			// it is shown with the more hint.
			if(footView == null){
				return;
			}
			
			if(mqIndexItems == null || mqIndexItems.size() == 0 || mqIndexItems.size()<=6){
				footView.hideLoading();
				return;
			}
			
			footView.show();
			footView.getTvHint().setText("更多");
			footView.getTvHint().setTextColor(context.getResources().getColor(R.color.text_hint));
			
			// A tap, or the scroll listener reaching the end, starts a load: the spinner shows and
			// getMore requests the next page.
			footView.setListener(new ListFootMoreBar.OnGetMoreListener() {
				
				@Override
				public void onGetMore() {
					footView.showLoading();
					getMore();
				}
			});
			
			lvList.setOnScrollListener(footView.listScrollListener);
			if(mqCustomUi == null || mqCustomUi.mqIndexItemList == null || mqCustomUi.mqIndexItemList.size() == 0){
				hidingMoreView();
			}
	}
	
	/**
	 * 隐藏加载更多的view
	 * void
	 */
	public void hidingMoreView(){
		// Ends paging: with no listener and no scroll listener the footer no longer loads. It
		// either opens extUri through the shared jump listener or shows the end-of-list text with
		// its own click handler removed.
		footView.setListener(null);
		footView.getTvHint().setTextColor(context.getResources().getColor(R.color.black));
		lvList.setOnScrollListener(null);
		if(StringUtils.stringIsNotEmpty(mqCustomUi.extUri)){
			footView.getTvHint().setText("点击查看更多");
			// The jump listener reads the tag_object and tag_first tags of the clicked view, so
			// the footer navigates only if one of those tags is set on it.
			footView.setOnClickListener(onClickListener);
		}else{
			footView.getTvHint().setText("我们是有底线的");
			footView.setOnClickListener(null);
		}
	}
	
	/** 跳转 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The target comes from the tagged item's extUri, or else from the tag_first value;
			// with neither, the click is ignored.
			MqIndexItem item = (MqIndexItem)view.getTag(R.id.tag_object);
			String uri = item != null ? item.extUri : null;
			if(StringUtils.stringIsEmpty(uri)){
				Object first = view.getTag(R.id.tag_first);
				uri = first != null ? first.toString() : null;
				if(StringUtils.stringIsEmpty(uri)){
					return;
				}
			}
			// Select links open an in-page picker instead of navigating.
			if(uri.startsWith("iquan://select_")){
				selectManage(uri);
				return;
			}
			
			if(mqCustomUi.moUser != null){
				// The user's nickname is URI-encoded and appended as a query parameter; for
				// example, "a" becomes "a?nickName=..." and "a?x=1" becomes "a?x=1&nickName=...".
				uri = uri + (uri.contains("?") ? "&" : "?") + "nickName=" + Uri.encode(mqCustomUi.moUser.nickName);
			}
			UriManage.goTo(context, uri);
		}
	};
	
	/**
	 * Only select_album links are handled: an album dialog is shown for every item that carries a
	 * non-empty album list, using the current user's clerk.
	 */
	private void selectManage(String uri){
		if(uri.startsWith("iquan://select_album")){
			if(mqCustomUi.mqIndexItemList == null){
				return;
			}
			
			for(int m=0;m<mqCustomUi.mqIndexItemList.size();m++){
				final MqIndexItem temp = mqCustomUi.mqIndexItemList.get(m);
				if(temp.mqAlbumList != null && temp.mqAlbumList.size() > 0){
					DialogUtils.showSlectAlbumList(context, temp.mqAlbumList, mqCustomUi.moUser.mqClerk);
				}
			}
		}
	}
	
	public void refreshComplete(){
		pfLayout.refreshComplete();
	}
	
	/**
	 * The scroll to the top is posted to run later, while the frame's refresh is started at once.
	 */
	public void autoRefresh() {
		final ListView listview = lvList;
		//滚动到顶部
		pfLayout.post(new Runnable() {
	        @Override
	        public void run() {
	        	listview.smoothScrollToPosition(0);
	        }
	    });
		pfLayout.autoRefresh();
    }
	
	public void setPullToRefreshInterface(
			PullToRefreshInterface pullToRefreshInterface) {
		this.pullToRefreshInterface = pullToRefreshInterface;
	}
	
	public static interface PullToRefreshInterface{
		public void onRefresh();
	}
	
	/**
	 * Appends a further page against the existing idSet, so rows already on screen are skipped;
	 * newLayout must already have built the adapter.
	 */
	public void addMore(List<MqIndexItem> mqIndexItems){
		if(mqIndexItems == null || mqIndexItems.size() == 0) {
			return;
		}
		initData(mqIndexItems, null);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 创建列表项
	 * @param index
	 * @param type
	 * @param object
	 * @param url
	 * @param onClickListener
	 * @return IndexItem
	 */
	public IndexItem getNewIndexItem(byte index, Byte type, Object object, String url,  View.OnClickListener onClickListener){
		return getNewIndexItem(index, type, object, url, onClickListener, null, false);
	}
	/**
	 * index becomes the row type and type becomes its code; ico is set only for a non-empty url.
	 */
	public IndexItem getNewIndexItem(byte index, Byte type, Object object, String url,  View.OnClickListener onClickListener, IndexItem.onRefreshInterface refreshInterface, boolean isRead){
		IndexItem c = new IndexItem();
		c.type = index;
		c.code = type;
		c.object = object;
		c.onClickListener = onClickListener;
		c.refreshInterface = refreshInterface;
		c.isRead = isRead;

		if(StringUtils.stringIsNotEmpty(url)){
			c.ico = url;
		}
		return c;
	}
	
	private void getMore(){
		// The offset equals the items loaded so far, and refreshList appends each page; so with 10
		// loaded, start is 10, and after another page of 10 it is 20.
		final int start = mqCustomUi.mqIndexItemList.size();
		Log.i("start:"+start);
		getIndexItemListByUri(start);
	}
	
	private void getIndexItemListByUri(Integer start){
		// A page size of 0 is treated as 10.
		MqIndexItemService.getIndexItemListByUri(mqCustomUi.dataUri, start, pageCount == 0 ? 10 : pageCount, new QnServiceHandler<MqIndexItem>(){
			@Override
			public void onComplete(QnServiceResult<MqIndexItem> serviceResult) {
				footView.hideLoading();
				// An empty errCode means success, and an empty page ends paging through
				// hidingMoreView. Expired data makes the hosting context reload, so that context
				// must be an IHooActivity.
				if(serviceResult.errCode.equals("")){
					if(serviceResult.list == null || serviceResult.list.size() == 0){
						hidingMoreView();
						return;
					}
					
					refreshList(serviceResult.list);
					
					
					// Only the new page, wrapped as an MqCustomUi object, is cached, under the key
					// built in setCache.
					MqCustomUi custom = new MqCustomUi();
					custom.mqIndexItemList = new ArrayList<MqIndexItem>();
					custom.mqIndexItemList.addAll(serviceResult.list);
					setCache("{\"MqCustomUi\":"+custom.toJSON().toString()+"}");
					Log.e("{\"MqCustomUi\":"+custom.toJSON().toString()+"}");
				}else if(serviceResult.errCode.equals("system.data.expired")){
					((IHooActivity)IndexView.this.context).refresh();
				}else{
					// Any other error code goes to the handler's default handling.
					super.onComplete(serviceResult);
				}
			}
		});
	}
	
	private void refreshList(List<MqIndexItem> custom){
		if(custom != null && custom.size() > 0){
			addMore(custom);
			// addMore runs first, and this append then makes the next getMore offset count this
			// page.
			mqCustomUi.mqIndexItemList.addAll(mqCustomUi.mqIndexItemList.size(), custom);
		}
	}
	
	/**
	 * Writes only for the home page and the "more" page, keyed by user id, page name, type and
	 * area id with a fixed _1 suffix.
	 */
	private void setCache(String json){
		if(StringUtils.stringIsNotEmpty(pageName)){
			if(pageName.equals(PAGE_TYPE_INDEX_HOME) || pageName.equals("more")){
				CacheUtil.write(MoUserService.getCurrentUserId().toString()+"_"+pageName+"_"+type+"_"+areaId+"_1", json);
			}
		}
	}
	
	/**
	 * 从本地获取列表所有已读id 
	 */
	private void initReadId(){
		// The setting holds ids joined by commas; an empty value returns early and leaves readIds
		// as it was.
		String ids = SettingService.getStringSetting(IHooSettingItem.USER_READ_LIST_ITEM_TYPE_ID);
		
		Log.e("ids:"+ids);
		if(StringUtils.stringIsEmpty(ids)){
			return;
		}
		if(readIds == null) {
			readIds = new HashSet<String>();
		}
		// Splitting into a set removes repeats, and the joined set is written back, so the stored
		// string loses duplicates and takes the HashSet's order.
		readIds.clear();
		String[] arr = ids.split(",");
		for(int i=0;i<arr.length;i++){
			readIds.add(arr[i]);
		}
		StringBuilder newIds = new StringBuilder();
		for(String id : readIds){
			if(newIds.length()>0){
				newIds.append(",");
			}
			newIds.append(id);
		}
		SettingService.setStringSetting(IHooSettingItem.USER_READ_LIST_ITEM_TYPE_ID,newIds.toString());
	}
	
	private boolean isReadItem(String id){
		// Empty ids are never read; otherwise membership in readIds decides.
		if(StringUtils.stringIsEmpty(id)){
			return false;
		}
		if(readIds.contains(id)){
			//已读
			return true;
		}
		return false;
	}
}
