/*
 * Adapter for one column of a multi-level picker. Each row shows names[position] and stores
 * objs[position] and the name as tags. A click reports the level, that object, the name and
 * windowListSize to the OnListSelectedListener. Text colour and background depend on the level, on
 * whether the name equals selectedName, and on the whole country, province and city labels. names
 * and objs are read at the same index, so names must have at least as many entries as objs. After
 * setSelectedName, refreshListViewCurrentSelected restyles the visible rows without rebinding, and
 * notifyDataSetChanged also scrolls lv to the selected name.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

import java.util.List;

public class Dialog3ListSelectAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ListView lv;
	/**
	 * Highlight text colour for the selected row and, when isInitAllColor is set, for the
	 * whole-region labels.
	 */
	private int color = 0xFF00b0a3;
	private Boolean isInitAllColor = true;
	private byte windowListSize = 1;// 窗口内平分大小，默认为1，3平分为3
	private int level;
	private List<?> objs;
	private String[] names;
	private String selectedName;
	/**
	 * Row height in pixels, set by every constructor: 46.66dp, or 52.66dp in the constructor that
	 * takes only isShowOther.
	 */
	private int lineHeight;
	private OnListSelectedListener listener;
	private Boolean isShowOther;
	private int selectBg1;
	private int selectBg2;

	/**
	 * Default colour and default gray and white select drawables, with the extra 其他 row off.
	 */
	public Dialog3ListSelectAdapter(Context context, int level, ListView lv, List<?> objs, String[] names, OnListSelectedListener listener) {
		this.context = context;
		this.level = level;
		this.objs = objs;
		this.names = names;
		this.listener = listener;
		this.lv = lv;
		lineHeight = ViewUtils.dip2px(46.66f);
		isShowOther = false;
		selectBg1 = R.drawable.bg_select_list_gray;
		selectBg2 = R.drawable.bg_select_list_white;
	}
	
	public Dialog3ListSelectAdapter(Context context, int level, ListView lv, List<?> objs, String[] names, OnListSelectedListener listener, int initAllColor, int selectBg1, int selectBg2) {
		this.color = initAllColor;
		this.context = context;
		this.level = level;
		this.objs = objs;
		this.names = names;
		this.listener = listener;
		this.lv = lv;
		lineHeight = ViewUtils.dip2px(46.66f);
		isShowOther = false;;
		this.selectBg1 = selectBg1;
		this.selectBg2 = selectBg2;
	}
	
	public Dialog3ListSelectAdapter(Context context, int level, ListView lv, List<?> objs, String[] names, OnListSelectedListener listener, Boolean isShowOther) {
		this.context = context;
		this.level = level;
		this.objs = objs;
		this.names = names;
		this.listener = listener;
		this.lv = lv;
		lineHeight = ViewUtils.dip2px(52.66f);
		this.isShowOther = isShowOther;
		selectBg1 = R.drawable.bg_select_list_gray;
		selectBg2 = R.drawable.bg_select_list_white;
	}
	
	public Dialog3ListSelectAdapter(Context context, int level, ListView lv, List<?> objs, String[] names, OnListSelectedListener listener, Boolean isShowOther, int initAllColor, int selectBg1, int selectBg2) {
		this.color = initAllColor;
		this.context = context;
		this.level = level;
		this.objs = objs;
		this.names = names;
		this.listener = listener;
		this.lv = lv;
		lineHeight = ViewUtils.dip2px(46.66f);
		this.isShowOther = isShowOther;
		this.selectBg1 = selectBg1;
		this.selectBg2 = selectBg2;
	}
	
	public Dialog3ListSelectAdapter(Context context, int level, ListView lv, List<?> objs, String[] names, OnListSelectedListener listener, Boolean isShowOther, int initAllColor, int selectBg1, int selectBg2, Boolean isInitAllColor) {
		this.color = initAllColor;
		this.context = context;
		this.level = level;
		this.objs = objs;
		this.names = names;
		this.listener = listener;
		this.lv = lv;
		lineHeight = ViewUtils.dip2px(46.66f);
		this.isShowOther = isShowOther;
		this.selectBg1 = selectBg1;
		this.selectBg2 = selectBg2;
		this.isInitAllColor = isInitAllColor;
	}
	
	public Dialog3ListSelectAdapter(Context context, int level, ListView lv, List<?> objs, String[] names, OnListSelectedListener listener, Boolean isShowOther, int initAllColor, int selectBg1, int selectBg2, Boolean isInitAllColor, byte windowListSize) {
		this.color = initAllColor;
		this.context = context;
		this.level = level;
		this.objs = objs;
		this.names = names;
		this.listener = listener;
		this.lv = lv;
		lineHeight = ViewUtils.dip2px(46.66f);
		this.isShowOther = isShowOther;
		this.selectBg1 = selectBg1;
		this.selectBg2 = selectBg2;
		this.isInitAllColor = isInitAllColor;
		this.windowListSize = windowListSize;
	}
	
	@Override
	public int getCount() {
		return objs.size();
	}

	@Override
	public Object getItem(int position) {
		return objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Dialog3ListSelectHolder holder = null;
		// getCount comes from objs, but names is read at the same index, so a shorter names array
		// fails here.
		String name = names[position];
		Object obj = objs.get(position);
		
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.dialog_3list_select_item);
			// AbsListView.LayoutParams give every row the fixed lineHeight.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
			holder = new Dialog3ListSelectHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			// The adapter is the click handler for every row; onClick takes the item data from the
			// tags set further down.
			convertView.setOnClickListener(this);
			convertView.setTag(holder);

		} else {
			holder = (Dialog3ListSelectHolder) convertView.getTag();
		}

		if (holder == null) {
			return convertView;
		} else {
			// A recycled row built from the add layout keeps that layout for an ordinary name;
			// only its subtitle is hidden here.
			if (holder.tvSubName != null) {
				holder.tvSubName.setVisibility(View.GONE);
			}
			
			// The 其他 row gets a new view from a different layout on each bind, replacing
			// convertView, with its own holder and a visible subtitle.
			if (isShowOther && name.equals("其他")) {
				convertView = ViewUtils.buildView(R.layout.dialog_3list_select_add);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
				holder = new Dialog3ListSelectHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tvAddTitle);
				holder.tvSubName = (TextView) convertView.findViewById(R.id.tvAddSubTitle);
				holder.tvSubName.setText("需求多的会增加到分类");
				holder.tvSubName.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(this);
				convertView.setTag(holder);
			}
			
			holder.tvName.setText(name);
			// Must run after the holder is in the default tag, because refreshViewBackgroud reads
			// the holder from view.getTag().
			refreshViewBackgroud(name, convertView);
			convertView.setTag(R.id.tag_object, obj);
			convertView.setTag(R.id.tag_name, name);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Reads the tags written in getView, so the reported object and name are those of the last
		// bind of this row.
		Object obj = v.getTag(R.id.tag_object);
		String name = (String) v.getTag(R.id.tag_name);
		if (listener != null) {
			listener.onSelectet(level, obj, name, windowListSize);
		}
	}
	
	class Dialog3ListSelectHolder {
		public TextView tvName;
		public TextView tvSubName;
	} 
	
	public static interface OnListSelectedListener {
		public void onSelectet(int tag, Object obj, String name, byte windowListSize);
	}
	
	/**
	 * The steps run in order, and later ones override earlier ones. First, the whole-region labels
	 * get color if isInitAllColor is set, and other names are black. Next, the selected name gets
	 * color and the bg_2 background, while other rows take bg_1, bg_2 or bg_3 by level (any level
	 * besides 1 and 2 gets bg_3). Last, the 其他 row gets green text when isShowOther is set.
	 */
	public void refreshViewBackgroud(String name, View view) {
		
		if (isInitAllColor && name != null && (name.equals(ViewUtils.getStringByResID(R.string.common_whole_country)) || name.equals(ViewUtils.getStringByResID(R.string.common_whole_province)) || name.equals(ViewUtils.getStringByResID(R.string.common_whole_city)))) {
			((Dialog3ListSelectHolder) view.getTag()).tvName.setTextColor(color);
		} else {
			((Dialog3ListSelectHolder) view.getTag()).tvName.setTextColor(Color.BLACK);
		}
		
		if (name.equals(selectedName)) {
			view.setBackgroundColor(context.getResources().getColor(R.color.dialog_3list_select_bg_2));
			((Dialog3ListSelectHolder) view.getTag()).tvName.setTextColor(color);
		} else {
			if (level == 1) {
				view.setBackgroundColor(context.getResources().getColor(R.color.dialog_3list_select_bg_1));
			} else if (level == 2) {
				view.setBackgroundColor(context.getResources().getColor(R.color.dialog_3list_select_bg_2));
			} else {
				view.setBackgroundColor(context.getResources().getColor(R.color.dialog_3list_select_bg_3));
			}
		}
		
		if (isShowOther && name.equals("其他")) {
			((Dialog3ListSelectHolder) view.getTag()).tvName.setTextColor(Color.parseColor("#268C3A"));
		}
	}
	
	/**
	 * Restyles only the children currently attached to the ListView; rows off screen pick up the
	 * selection on their next getView.
	 */
	public void refreshListViewCurrentSelected(ListView listView) {
		if (listView == null) { return; }
		int size = listView.getChildCount();
		for (int i=0; i<size; i++) {
			try {
				View view = listView.getChildAt(i);
				if (view != null) {
					// Children without a name tag are skipped.
					String name = (String) view.getTag(R.id.tag_name);
					if (name != null) {
						refreshViewBackgroud(name, view);
					}
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	/**
	 * After the base call, scrolls lv to the first index in names equal to selectedName. For
	 * example, names {A, B, C} with C selected gives setSelection(2). Nothing happens when lv is
	 * null, the selection is empty or no name matches.
	 */
	@Override
    public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	    
	    if (lv != null && StringUtils.stringIsNotEmpty(selectedName)) {
	    	Integer position = null;
	    	int i = 0;
	    	for (String str : names) {
	    		if (selectedName.equals(str)) {
	    			position = i;
	    			break;
	    		}
	    		i++;
	    	}
	    	if (position != null) {
	    		lv.setSelection(position);
	    	}
        }
    }

	public String getSelectedName() {
    	return selectedName;
    }

	public void setSelectedName(String selectedName) {
    	this.selectedName = selectedName;
    }

	public List<?> getObjs() {
    	return objs;
    }

	public String[] getNames() {
    	return names;
    }

	/**
	 * This value is passed back to the listener on each later click.
	 */
	public void setWindowListSize(byte windowListSize) {
    	this.windowListSize = windowListSize;
    }

}
