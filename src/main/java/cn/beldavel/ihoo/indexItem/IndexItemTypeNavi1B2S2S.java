/*
 * Drives a navigation row of five image buttons, one large and four small, built from
 * index_type_navi_1b2s2s. Each bind sets the button backgrounds from imageResId, makes this class
 * the click listener of every button and tags each button with its index, 0 to 4. A tap reads that
 * index; index 4 opens the main unit list dialog with the unit id and unit name from the last
 * customUi passed to getView.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;

/**
 * 一大两小两小 按钮 视图
 */
public class IndexItemTypeNavi1B2S2S extends BaseIndexItemType implements View.OnClickListener {
	/**
	 * Background drawables in button order; initData assigns them only when the item code is 34.
	 */
	private Integer[] imageResId;
	private Context context;
	private MqCustomUi mqCustomUi;
	/**
	 * 底部按钮管理类
	 */
	private class FootNaviHolder{
		public ImageView ivBtn1;
		public ImageView ivBtn2;
		public ImageView ivBtn3;
		public ImageView ivBtn4;
		public ImageView ivBtn5;
		public ImageView[] ivPicArr;
	}

	/**
	 * 初始化布局
	 */
	private FootNaviHolder initLayout(View contentView){
		FootNaviHolder holder = new FootNaviHolder();
		holder.ivBtn1 = (ImageView) contentView.findViewById(R.id.ivBtn1);
		holder.ivBtn2 =  (ImageView) contentView.findViewById(R.id.ivBtn2);
		holder.ivBtn3 =  (ImageView) contentView.findViewById(R.id.ivBtn3);
		holder.ivBtn4 =  (ImageView) contentView.findViewById(R.id.ivBtn4);
		holder.ivBtn5 =  (ImageView) contentView.findViewById(R.id.ivBtn5);
		return  holder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			IndexItem item, Context context, MqCustomUi customUi) {
		this.context = context;
		this.mqCustomUi = customUi;
		FootNaviHolder holder;
		if (convertView==null) {
			convertView = ViewUtils.buildView(R.layout.index_type_navi_1b2s2s, parent);
			holder = initLayout(convertView);
			
			// The array fixes the order ivBtn1 to ivBtn5, which is the index order the tags and
			// imageResId follow.
			holder.ivPicArr = new ImageView[]{holder.ivBtn1,holder.ivBtn2,holder.ivBtn3,holder.ivBtn4,holder.ivBtn5};
			convertView.setTag(holder);
		}else {
			holder = (FootNaviHolder) convertView.getTag();
		}
			
		if (holder == null) {
			return convertView;
		}
		initData(item, holder);
		return convertView;
	}

	/**
	 * 初始化数据
	 */
	private void initData(IndexItem item,FootNaviHolder holder) {
		// The literal is boxed to Byte, so equals matches only when code is a Byte holding 34.
		if (item.code.equals((byte) 34)) {
			imageResId = new Integer[]{R.drawable.ic_member_card_m,R.drawable.ic_topic_m,R.drawable.ic_photo_m,
					R.drawable.ic_intro_m,R.drawable.ic_main_unit_m};
		}
		for (int i = 0; i < holder.ivPicArr.length; i++) {
			holder.ivPicArr[i].setBackgroundResource(imageResId[i]);
			holder.ivPicArr[i].setOnClickListener(this);
			holder.ivPicArr[i].setTag(R.id.tag_id,Integer.valueOf(i));
		}
	}

	@Override
	public void onClick(View view) {
		// Views without an index tag are ignored.
		Integer id = (Integer) view.getTag(R.id.tag_id);
		if (id==null) {
			return;
		}
		switch (id) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				// Uses the unit id and unit name from the latest getView, with the title "加盟圈".
				DialogUtils.showMainUnitList(context,mqCustomUi.unitId,mqCustomUi.mqUnit.name,"加盟圈");
				break;
		}
	}
}
