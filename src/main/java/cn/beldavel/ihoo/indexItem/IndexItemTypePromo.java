/*
 * Renders a promotion row. It inflates a layout with an image and two texts, then binds the
 * MqPromo from the item on every call, recycled rows included.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqPromo;

public class IndexItemTypePromo extends BaseIndexItemType {

	
	private PromoHolder initLayout(View view){
		PromoHolder holder = new PromoHolder();
		holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		return holder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			IndexItem indexItem, Context context, MqCustomUi mqCustomUi) {
		PromoHolder holder = null;
		View rootView = null;
		if(convertView == null){
			rootView = ViewUtils.buildView(R.layout.index_type_promo_item, parent);
			holder = initLayout(rootView);
			rootView.setTag(holder);
		}else{
			rootView = convertView;
			holder = (PromoHolder) rootView.getTag();
		}
		if(holder == null)
			return rootView;
		MqPromo mqPromo = (MqPromo) indexItem.object;
		// An empty picture URL shows the bundled promo drawable instead, which also replaces any
		// image left on a recycled row.
		if(StringUtils.stringIsEmpty(mqPromo.picInfo)){
			holder.ivPic.setImageResource(R.drawable.btn_promo);
		}else{
			ImageManager.loadImageM(mqPromo.picInfo, holder.ivPic, ((IHooActivity)context).getWindowManager(), null, null);
		}
		holder.tvTitle.setText(mqPromo.title);
		// The body text goes through subStringByGbkBytes with a limit of 40 and a trailing
		// ellipsis.
		holder.tvInfo.setText(StringUtils.subStringByGbkBytes(mqPromo.content, 40, "…"));
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return rootView;
	}

	
	private class PromoHolder{
		public ImageView ivPic;
		public TextView tvTitle;
		public TextView tvInfo;
	}
	
}
