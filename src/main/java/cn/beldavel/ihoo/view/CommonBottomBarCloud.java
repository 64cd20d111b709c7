/*
 * Fills a bottom panel with one row per pair of string resource ids, each row showing an orange
 * first text and a grey second text side by side. init inflates the layout; callers pass the pairs
 * with setStringId, then call initView to build the rows. The rlCloud area can be tinted
 * separately.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

public class CommonBottomBarCloud extends RelativeLayout{
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * inflate with this view as the root returns this view, so rlBar is the panel itself.
	 */
	public RelativeLayout rlBar;
	private LinearLayout llContent;
	private RelativeLayout rlCloud;
	private int[][] StringId;

	
	public CommonBottomBarCloud(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public CommonBottomBarCloud(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	
	private void init(){
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rlBar = (RelativeLayout)inflater.inflate(R.layout.common_bottom_bar_cloud, this);
		llContent = (LinearLayout)rlBar.findViewById(R.id.llContent);
		rlCloud = (RelativeLayout)rlBar.findViewById(R.id.rlCloud);
	}
	
	public void setStringId(int[][] StringId){
		this.StringId = StringId;
	}
	
	public void setRlCloudBackground(int resourceId){
		// Takes a color resource id, not a drawable, and resolves it to a color value.
		rlCloud.setBackgroundColor(context.getResources().getColor(resourceId));
	}
	
	public void initView(){
		// Does nothing until setStringId has supplied a non-empty array. Rows are appended without
		// clearing llContent, so a second call adds a second full set.
		if(StringId==null||StringId.length==0)return;
		
		for(int i=0;i<StringId.length;i++){
			LinearLayout rlContent = new LinearLayout(context);
			rlContent.setOrientation(LinearLayout.HORIZONTAL);
			rlContent.setPadding((int)getResources().getDimension(R.dimen.common_bottom_bar_cloud_layout_left), 0, (int)getResources().getDimension(R.dimen.common_bottom_bar_cloud_layout_right), 0);
			// Each inner array needs at least two ids, and only the first two are read;
			// {{a,b},{c,d}} yields two rows.
			initTextView(StringId[i][0], StringId[i][1], rlContent);
			llContent.addView(rlContent);
		}
	}
	
	private void initTextView(int StringId1,int StringId2,LinearLayout rlContent){
		final TextView tvTitle = new TextView(context);
		RelativeLayout.LayoutParams llpParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llpParams.leftMargin = (int)getResources().getDimension(R.dimen.common_bottom_bar_cloud_tv1_leftMargin);
		tvTitle.setLayoutParams(llpParams);
		tvTitle.setText(StringId1);
		tvTitle.setTextColor(Color.parseColor("#ff6600"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_eq_36px));
		
		rlContent.addView(tvTitle);
		
		final TextView tvTitle2 = new TextView(context);
		// This left padding sets the gap between the two texts; the 2dp line spacing below applies
		// when the second text wraps.
		tvTitle2.setPadding((int)getResources().getDimension(R.dimen.common_bottom_bar_cloud_tv2_left), 0, 0, 0);
		tvTitle2.setText(StringId2);
		tvTitle2.setTextColor(Color.parseColor("#999999"));
		tvTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_eq_36px));
		tvTitle2.setLineSpacing(ViewUtils.dip2px(2f), 1f);
		
		rlContent.addView(tvTitle2);
	}
}
