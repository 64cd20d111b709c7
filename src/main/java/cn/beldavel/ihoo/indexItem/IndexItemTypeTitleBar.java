/*
 * Renders a title bar row from a JSON string in the item, with an optional "ico" image URL and an
 * optional "title" text. Each bind resets icon visibility, title margin and title text, so a
 * recycled row does not keep the previous item's values.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihquan.entity.MqCustomUi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标题栏
 *
 */
public class IndexItemTypeTitleBar extends BaseIndexItemType {

	private Context context;
	private MqCustomUi mqCustomUi;

	private TitleHolder initLayout(View view){
		TitleHolder holder = new TitleHolder();
		holder.ivIco = (ImageView) view.findViewById(R.id.ivIco);
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
		holder.tvLine = (TextView) view.findViewById(R.id.tvLine);
		return holder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			IndexItem indexItem, Context context, MqCustomUi mqCustomUi) {
		this.context = context;
		this.mqCustomUi = mqCustomUi;
		TitleHolder holder = null;
		View rootView = null;
		if(convertView == null){
			rootView = ViewUtils.buildView(R.layout.index_type_title_bar, parent);
			holder = initLayout(rootView);
			rootView.setTag(holder);
		}else{
			rootView = convertView;
			holder = (TitleHolder) rootView.getTag();
		}
		if(holder == null)
			return rootView;
		try {
			JSONObject jsonObject = new JSONObject((String)indexItem.object);
			// With an icon, it is loaded at 26dp square and the title moves to 48.33dp from the
			// left to clear it. Without one, the icon is removed from layout and the title sits
			// 15dp in.
			if(jsonObject.has("ico")){
				holder.ivIco.setVisibility(View.VISIBLE);
				ImageManager.loadImage(jsonObject.getString("ico"), holder.ivIco
						, ((IHooActivity) context).getWindowManager(), ViewUtils.dip2px(26), ViewUtils.dip2px(26));
				((RelativeLayout.LayoutParams)holder.tvTitle.getLayoutParams()).leftMargin = ViewUtils.dip2px(48.33f);
			}else{
				holder.ivIco.setVisibility(View.GONE);
				((RelativeLayout.LayoutParams)holder.tvTitle.getLayoutParams()).leftMargin = ViewUtils.dip2px(15);
			}
			if(jsonObject.has("title")){
				holder.tvTitle.setText(jsonObject.getString("title"));
			}else{
				// A missing title clears the text rather than leaving an earlier one.
				holder.tvTitle.setText("");
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged; the row keeps what it showed before, or the layout
			// defaults for a new row.
			e.printStackTrace();
		}
		return rootView;
	}
	
	private class TitleHolder{
		public ImageView ivIco,ivArrow;
		public TextView tvTitle,tvLine;
	}
	
}
