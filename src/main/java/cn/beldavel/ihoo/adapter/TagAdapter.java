/*
 * Builds one chip view per MoTag for a FlowLayout, styled by the tag's isSelected flag and
 * optionally showing a delete icon. Backgrounds and text colors can be changed through the setters
 * and apply to views built afterwards. A tap goes to the caller's listener first and then calls
 * notifyDataChanged, so a change the listener makes, such as flipping isSelected, is redrawn.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.flowlayout.FlowLayout;

import java.util.List;

public class TagAdapter extends cn.beldavel.ihoo.view.flowlayout.TagAdapter {

	private List<MoTag>list;
	private Context context;
	private  View.OnClickListener listener;
	private boolean showDelete;
	private ViewGroup viewGroup;
	private int selectBackground=R.drawable.bg_tag_item;
	private int background=R.drawable.bg_tag_not_selected;
	private int selectTextColor=R.color.tag_item_name;
	private int textColor=R.color.tag_text_color;
	/**
	 * The list is passed to the superclass and also kept here so getView can look up tags by
	 * position.
	 */
	public TagAdapter(List<MoTag> datas, Context context,
			View.OnClickListener listener, boolean showDelete, ViewGroup viewGroup) {
		super(datas);
		this.list=datas;
		this.context=context;
		this.listener=listener;
		this.showDelete=showDelete;
		this.viewGroup=viewGroup;
	}

	@Override
	public View getView(FlowLayout parent, int position, Object o) {
		
		// Each call builds a new view, and it uses the constructor's viewGroup rather than the
		// FlowLayout parameter as the layout parent.
		RelativeLayout rr=(RelativeLayout) ViewUtils.buildView(R.layout.tag_list_item, viewGroup, false);
		TextView tvTagName=(TextView) rr.findViewById(R.id.tvTagName);
		MoTag mo=list.get(position);
		tvTagName.setText(mo.name);
		rr.findViewById(R.id.ivDelete).setVisibility(View.GONE);
		if(showDelete){
			rr.findViewById(R.id.ivDelete).setVisibility(View.VISIBLE);
		}
		// The unselected style is always applied first and is then overwritten for a selected tag,
		// so a recycled style cannot leak through.
		tvTagName.setBackgroundResource(background);
		tvTagName.setTextColor(context.getResources().getColor(textColor));
		if (mo.isSelected) {
			tvTagName.setBackgroundResource(selectBackground);
			tvTagName.setTextColor(context.getResources().getColor(selectTextColor));
		}
		// Lets the click listener read which MoTag was tapped from R.id.tag_object.
		rr.setTag(R.id.tag_object,mo);
		if (listener != null) {
			rr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    notifyDataChanged();
                }

            });
		}
			
		return rr;
	}
	/**
	 * Takes drawable resource ids; a null argument keeps the current value, so only one of the
	 * pair can be changed.
	 */
	public void setBackground(Integer background,Integer selectBackground) {
		if(background!=null){
			this.background = background;
		}
		if(selectBackground!=null){
			this.selectBackground = selectBackground;
		}
	}

	/**
	 * Takes color resource ids, which getView resolves with getColor; a null argument keeps the
	 * current value.
	 */
	public void setTextColor(Integer textColor,Integer selectTextColor) {
		if(textColor!=null){
			this.textColor = textColor;
		}
		if(selectTextColor!=null){
			this.selectTextColor = selectTextColor;
		}
	}
}
