/*
 * Binds a list of home items into colored panels, each showing one status or topic at a time, and
 * handles taps on those panels. getView inflates or recycles a row and resets what a previous bind
 * left behind. It then picks text, a thumbnail grid, one large image or a placeholder, based on
 * the item's type and the entry at its extIntData index. Thumbnail taps open an image viewer,
 * topic content opens its detail page, and the refresh area advances extIntData and rebinds,
 * fetching more topics on the first advance. The context must be an IHooActivity, since image
 * loading casts it to reach the window manager.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.SquareLayout;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitTopicDetailActivity;
import cn.beldavel.ihoo.activity.UnitTopicListActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.view.EllipsizeText;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.entity.MqTopic;
import cn.beldavel.ihquan.service.MqHomeItemService;
import cn.beldavel.ihquan.service.MqOperateLogService;
import cn.beldavel.ihquan.service.MqTopicService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreHotStatusAndTopicAdatper extends BaseAdapter implements View.OnClickListener{
	private List<MqHomeItem> homeItemList;
	private Context context;
	//面板背景颜色数组
	private String[] panelBgColor = {"#81CAED","#FFA39C","#918EFF","#A0D280"};
	//面板标题颜色数组
	private String[] titleTextColor = {"#991D80A0","#99B93351","#994A4F9D","#995B9933"};
	
	public MoreHotStatusAndTopicAdatper(Context context,List<MqHomeItem> homeItems){
		this.context = context;
		this.homeItemList = homeItems;
	}

	@Override
	public int getCount() {
		return homeItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return homeItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		HotStatusAndTopicHolder holder = null;
		if(convertView == null){
			view = ViewUtils.buildView(R.layout.more_hot_status_and_topic_item);
			holder = new HotStatusAndTopicHolder();
			holder.tvContent = (EllipsizeText)view.findViewById(R.id.tvContent);
			holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
			holder.llPanel = (LinearLayout)view.findViewById(R.id.llPanel);
			holder.llRefresh = (RelativeLayout)view.findViewById(R.id.llRefresh);
			holder.llcontent = (LinearLayout)view.findViewById(R.id.llcontent);
			holder.ivMask = (ImageView)view.findViewById(R.id.ivMask);
			// Keeps the layout's original padding so each bind can restore it after showMaking has
			// replaced it with its own.
			holder.contentPadding = new int[]{holder.tvContent.getPaddingLeft(), holder.tvContent.getPaddingTop(), holder.tvContent.getPaddingRight(), holder.tvContent.getPaddingBottom()};
			
			holder.llPic = (LinearLayout)view.findViewById(R.id.llPic);
			holder.ivPicBig = (ImageView)view.findViewById(R.id.ivPicBig);
			holder.ivPicArr = new ImageView[4];
			holder.ivGifArr = new ImageView[4];
			
			// The layout's llPic must hold four SquareLayouts, each with the picture as first
			// child and the GIF badge as second, because both arrays are sized for four.
			for(int i =0; i < holder.llPic.getChildCount(); i++){
				SquareLayout squareLayout = (SquareLayout)holder.llPic.getChildAt(i);
				holder.ivPicArr[i] = (ImageView)squareLayout.getChildAt(0);
				holder.ivGifArr[i] = (ImageView)squareLayout.getChildAt(1);
				holder.ivPicArr[i].setTag(R.id.tag_sn, i);
			}
			int index = 0;
			// Tags each thumbnail with its slot index, which onClick passes to the image viewer
			// together with the picture info.
			for(ImageView ivPic : holder.ivPicArr){
				ivPic.setOnClickListener(this);
				ivPic.setTag(R.id.tag_flag, index);
				index += 1;
			}
			//话题行数限制为8行
			holder.tvContent.setMaxLines(8);
			
			holder.llRefresh.setOnClickListener(this);
			holder.llcontent.setOnClickListener(this);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (HotStatusAndTopicHolder)convertView.getTag();
		}
		// A null entry returns the row without binding anything to it.
		MqHomeItem homeItem = homeItemList.get(position);
		if(homeItem == null){
			return view;
		}
		// Colors cycle by position through the four-entry arrays; position 5 gives 5 % 4 = 1, the
		// second panel and title color.
		holder.llPanel.setBackgroundColor(Color.parseColor(panelBgColor[position % panelBgColor.length]));
		holder.tvTitle.setTextColor(Color.parseColor(titleTextColor[position % titleTextColor.length]));
		holder.tvTitle.setText(homeItem.name);
		// The refresh area carries the whole item, which onClick reads in its last branch.
		holder.llRefresh.setTag(R.id.tag_object, homeItem);
		initIvGif(holder);
		// Undoes the larger minimum height and changed padding that showMaking may have left on a
		// recycled row.
		holder.tvContent.setMinHeight(0);
		holder.tvContent.setPadding(holder.contentPadding[0], holder.contentPadding[1], holder.contentPadding[2], holder.contentPadding[3]);
		if(homeItem.itemType.equals(MqHomeItemService.ITEM_TYPE_MORE_STATUS)){
			if(homeItem.moStatusList != null && homeItem.moStatusList.size() > 0){
				// extIntData is the index of the entry on show; it starts at 0 the first time the
				// item is bound.
				if(homeItem.extIntData == null){
					homeItem.extIntData = 0;
				}
				MoStatus moStatus = homeItem.moStatusList.get(homeItem.extIntData);
				// Status content does not open a topic: clearing both tags stops a recycled row
				// from opening the topic it showed before.
				holder.llcontent.setTag(R.id.tag_object, null);
				holder.llcontent.setTag(R.id.tag_id, null);
				if(StringUtils.stringIsNotEmpty(moStatus.text)){
					holder.tvContent.setText(moStatus.text);
					holder.tvContent.setVisibility(View.VISIBLE);
					holder.ivPicBig.setVisibility(View.GONE);
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// The text's bottom margin switches to a separate dimension when a picture
					// grid follows it.
					lp.bottomMargin = (int) context.getResources().getDimension(R.dimen.more_hot_status_and_topic_item_tvContent_bottomMargin);
					if(StringUtils.stringIsNotEmpty(moStatus.picInfo)){
						holder.llPic.setVisibility(View.VISIBLE);
						this.showPics(moStatus.picInfo, holder);
						lp.bottomMargin = (int) context.getResources().getDimension(R.dimen.more_hot_status_and_topic_item_tvContent_bottomMargin_pic);
					}else{
						holder.llPic.setVisibility(View.GONE);
					}
					holder.tvContent.setLayoutParams(lp);
				}else if(StringUtils.stringIsNotEmpty(moStatus.picInfo)){
					holder.tvContent.setVisibility(View.GONE);
					holder.llPic.setVisibility(View.GONE);
					holder.ivPicBig.setVisibility(View.VISIBLE);
					holder.ivPicBig.setAdjustViewBounds(true);
					ImageManager.loadImage(PicInfoManager.getPicUrl(moStatus.picInfo, PicInfoManager.IMAGE_SIZE_ORIGINAL), holder.ivPicBig, ((IHooActivity)context).getWindowManager(), null, null);
				}else{
					showMaking(holder);
				}
			}else{
				showMaking(holder);
			}
		}else{
			if(homeItem.mqTopicList != null && homeItem.mqTopicList.size() > 0){
				if(homeItem.extIntData == null){
					homeItem.extIntData = 0;
				}
				MqTopic topic = homeItem.mqTopicList.get(homeItem.extIntData);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) context.getResources().getDimension(R.dimen.more_hot_status_and_topic_item_tvContent_bottomMargin);
				if(topic != null){
					// Both tags are needed: onClick checks tag_id to choose the topic branch and
					// reads the topic from tag_object.
					holder.llcontent.setTag(R.id.tag_object, topic);
					holder.llcontent.setTag(R.id.tag_id, homeItem.unitId);
					holder.tvContent.setText(topic.content);
					holder.tvContent.setVisibility(View.VISIBLE);
					holder.ivPicBig.setVisibility(View.GONE);
					
					if(StringUtils.stringIsNotEmpty(topic.picInfo)){
						holder.llPic.setVisibility(View.VISIBLE);
						this.showPics(topic.picInfo, holder);
						lp.bottomMargin = (int) context.getResources().getDimension(R.dimen.more_hot_status_and_topic_item_tvContent_bottomMargin_pic);
					}else{
						holder.llPic.setVisibility(View.GONE);
					}
					holder.tvContent.setLayoutParams(lp);
				}else{
					showMaking(holder);
				}
			}else{
				showMaking(holder);
			}
		}
		return view;
	}
	
	/**
	 * Placeholder for items with nothing to show: error text with a 58 dp minimum height and 10 dp
	 * top padding, no pictures, and cleared tags so tapping the content area opens nothing.
	 */
	private void showMaking(HotStatusAndTopicHolder holder){
		holder.tvContent.setText(R.string.error_making);
		holder.tvContent.setVisibility(View.VISIBLE);
		holder.llPic.setVisibility(View.GONE);
		holder.ivPicBig.setVisibility(View.GONE);
		holder.tvContent.setMinHeight(ViewUtils.dip2px(58));
		holder.tvContent.setPadding(0, ViewUtils.dip2px(10), 0, 0);
		holder.llcontent.setTag(R.id.tag_object, null);
		holder.llcontent.setTag(R.id.tag_id, null);
	}
	private void showPics(String picInfo, HotStatusAndTopicHolder holder){
		// Hides all four slots first so a recycled row shows only the current entry's pictures.
		for(ImageView imageView : holder.ivPicArr){
			imageView.setVisibility(View.GONE);
		}
		holder.ivMask.setVisibility(View.GONE);
		// Multiple pictures arrive as a JSON array of objects with a url and optional p, w and h.
		if(ImageManager.hasMultiPic(picInfo)){//多图
			try {
				JSONArray array = new JSONArray(picInfo);
				for(int i = 0; i< array.length(); i++){
					// At most four thumbnails are shown; a six-picture array fills slots 0 to 3
					// and then turns the mask on below.
					if(i > 3){
						break;
					}
					JSONObject jObject = array.getJSONObject(i);
					String originUrl = jObject.getString("url");
					// An entry with an empty url leaves its slot hidden.
					if(StringUtils.stringIsNotEmpty(originUrl)){
						byte type = (byte) 1;
						// The size type defaults to 1 when p is absent; a missing w or h is passed
						// as null.
						if(jObject.has("p")){
							type = (byte) jObject.getInt("p");
						}
						String imageUrl = PicInfoManager.getPicUrlBySize(
								originUrl,
								jObject.has("w") ? Integer.valueOf(jObject.getInt("w")) : null,
								jObject.has("h") ? Integer.valueOf(jObject.getInt("h")) : null,
								type,(byte) 2);
						ImageManager.loadImage(imageUrl, holder.ivPicArr[i], ((IHooActivity)context).getWindowManager(), null,null);
						holder.ivPicArr[i].setVisibility(View.VISIBLE);
						// Every slot stores the full picInfo string, not its own URL; onClick
						// hands it with the slot index to showImgViewerDialog.
						holder.ivPicArr[i].setTag(R.id.tag_imageUrl, picInfo);
						if(ImageUtils.isGifFile(originUrl)){
							holder.ivGifArr[i].setVisibility(View.VISIBLE);
						}else{
							holder.ivGifArr[i].setVisibility(View.GONE);
						}
					}
				}
				if(array.length() > 4){
					holder.ivMask.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// A parse failure is only logged; slots filled before it stay visible.
				Log.e(e);
			}
		}else{//单图
			// A single picture always uses slot 0 at medium size.
			String imageUrl = ImageManager.getMediumPicUrl(picInfo);
			ImageManager.loadImage(imageUrl, holder.ivPicArr[0], ((IHooActivity)context).getWindowManager(), null,
					null);
			holder.ivPicArr[0].setVisibility(View.VISIBLE);
			holder.ivPicArr[0].setTag(R.id.tag_imageUrl, picInfo);
			if(ImageUtils.isGifFile(imageUrl)){
				holder.ivGifArr[0].setVisibility(View.VISIBLE);
			}else{
				holder.ivGifArr[0].setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Runs on every bind because showPics sets badges only for the slots it fills, and the other
	 * paths never touch them.
	 */
	private void initIvGif(HotStatusAndTopicHolder holder){
		//隐藏所有gif标识
		for(int i = 0; i < holder.ivGifArr.length; i ++){
			holder.ivGifArr[i].setVisibility(View.GONE);
		}
	}
	/**
	 * Caches a row's views and its original content padding, stored as the row's tag.
	 */
	private class HotStatusAndTopicHolder{
		public LinearLayout llPanel;
		public EllipsizeText tvContent;
		public TextView tvTitle;
		public RelativeLayout llRefresh;
		public LinearLayout llcontent;
		public ImageView ivMask;
		public LinearLayout llPic;
		public ImageView ivPicBig;
		public ImageView[] ivPicArr;
		public ImageView[] ivGifArr;
		public int[] contentPadding;
	}
	@Override
	public void onClick(View v) {
		// Thumbnails are the only ImageViews given this listener; the refresh and content areas
		// are layouts.
		if(v instanceof ImageView){
			Integer index = (Integer) v.getTag(R.id.tag_flag);
			String imageUrl = (String) v.getTag(R.id.tag_imageUrl);
			if(index != null && StringUtils.stringIsNotEmpty(imageUrl)){
				IHooActivity.showImgViewerDialog(context, imageUrl, index);
			}
		}else if(v.getTag( R.id.tag_id) != null){
			MqTopic topic = (MqTopic) v.getTag(R.id.tag_object);
			if(topic != null){
				Intent intent = new Intent(context, UnitTopicDetailActivity.class);
				intent.putExtra("topicId", topic.getId());
				intent.putExtra("unitId", (Long) v.getTag(R.id.tag_id));
				intent.putExtra("returnToList", true);
				context.startActivity(intent);
			}
		}else{
			final MqHomeItem mqHomeItem = (MqHomeItem) v.getTag(R.id.tag_object); 
			// Only topic items with a topic list can be refreshed; tapping a status item's refresh
			// area does nothing.
			if(mqHomeItem == null || !mqHomeItem.itemType.equals(MqHomeItemService.ITEM_TYPE_MORE_TOPIC) || mqHomeItem == null || mqHomeItem.mqTopicList == null){
				return;
			}
			if(mqHomeItem.extIntData == null){
				mqHomeItem.extIntData = 0;
			}
			// The first advance requests topics from the current list size up to 15 in all: with 3
			// loaded, offset is 3 and limit 12. Results are appended when the request completes.
			if(mqHomeItem.extIntData == 0){//首次刷新时加载剩余话题
				int offset = mqHomeItem.mqTopicList.size();
				int limit = 15 - offset;
				MqTopicService.getTopicList(mqHomeItem.itemId, MqTopicService.TYPE_TOPIC_ELITE, offset, limit, new QnServiceHandler<MqTopic>(){
					@Override
					public void onComplete(QnServiceResult<MqTopic> result) {
						// An empty errCode means success; any other result goes to the base
						// handler.
						if(result.errCode.equals("")){
							if(result.list != null && result.list.size() > 0){
								mqHomeItem.mqTopicList.addAll(result.list);
							}
						}else{
							super.onComplete(result);
						}
					}
					
				});
			}
			// With 3 topics the index steps 0, 1, 2; a tap at index 2 opens the forum's full topic
			// list instead.
			if(mqHomeItem.extIntData < mqHomeItem.mqTopicList.size() -1){
				mqHomeItem.extIntData ++;
				// notifyDataSetChanged rebinds the row at the new index, then the refresh is
				// logged with that index and the log's result is ignored.
				notifyDataSetChanged();
				MqOperateLogService.add(MqOperateLogService.TYPE_MORE_HOT_TOPIC_REFRESH, mqHomeItem.unitId, Long.valueOf(mqHomeItem.extIntData), new QnServiceHandler<MqCustomUi>(){

					@Override
					public void onComplete(QnServiceResult<MqCustomUi> result) {
					}
					
				});
			}else{
				//打开更多话题
				Intent intent = new Intent(context, UnitTopicListActivity.class);
				intent.putExtra("forumId", mqHomeItem.itemId);
				context.startActivity(intent);
			}
		}
		
	}

}
