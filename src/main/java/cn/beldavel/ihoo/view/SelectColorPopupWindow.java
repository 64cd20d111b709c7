/*
 * Shows a bottom popup with a fixed palette of hex colors, drawn as round swatches six to a row.
 * The constructor stores the title, the current color and the click listener, inflates the layout,
 * and calls initView to set up the window. initView calls addView, which first creates the rows
 * and then places each swatch into its row. Tapping a swatch passes its view, with the color
 * string in tag R.id.tag_object, to the caller's listener and closes the popup. Releasing a touch
 * above the hsv view also dismisses it.
 */
package cn.beldavel.ihoo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

import java.util.ArrayList;

public class SelectColorPopupWindow extends PopupWindow {

	/**
	 * Each entry is parsed by Color.parseColor, both for the swatch bitmap and for the selection
	 * border.
	 */
	private static final ArrayList<String> items = new ArrayList<>();
	static {
		items.add("#F1692F");   
		items.add("#0079FE");  
		items.add("#6CE1FE");  
		items.add("#FFD300"); 
		items.add("#4BD800");
		items.add("#FF2B3B");
		items.add("#985100");
		items.add("#8657F6");
		items.add("#009E49");
		items.add("#009FB8");
		items.add("#0064CE");
		items.add("#E6B900");
		items.add("#FE9400");
		items.add("#D41F0F");
		items.add("#000000");
		items.add("#656565");
		items.add("#989898");
		items.add("#C0C0C0");
	}
	
	private View mMenuView;
	private TextView tvTitle;
	
	private LinearLayout llContent;
	private Activity context;
	
	private String selectedColor;
	private View.OnClickListener onClickListener;
	private String title;

	public SelectColorPopupWindow(Activity context, String title, String selectedColor, View.OnClickListener itemsOnClick) {
		super(context);
		
		this.context = context;
		
		this.title = title;
		this.selectedColor = selectedColor;
		this.onClickListener = itemsOnClick;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.common_dialog_item_popup_window, null);
		
		initView();
	}

	private void initView() {
		tvTitle = (TextView) mMenuView.findViewById(R.id.tvTitle);
		llContent = (LinearLayout) mMenuView.findViewById(R.id.llContent);

		// The title row stays hidden unless a non-empty title was given.
		tvTitle.setVisibility(View.GONE);
		
		if (StringUtils.stringIsNotEmpty(title)) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}

		addView();

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		this.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A touch released above the top of the hsv view counts as outside the panel and
				// dismisses the popup.
				int height = mMenuView.findViewById(R.id.hsv).getTop();
				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	private void addView() {
		llContent.removeAllViews();
		if (items == null || items.size() <= 0) {
			return;
		}

		// Uses ceiling division: 18 colors make 3 rows, and 19 would make 4.
		int number = items.size() / 6 + (items.size() % 6 > 0 ? 1 : 0);

		for (int i = 0; i < number; i++) {
			addLinearlayout();
		}

		// The 1-based i maps to row ceil(i/6)-1: i=6 goes to row 0, i=7 to row 1 and i=18 to row
		// 2. The rows must already exist.
		for (int i = 1; i < items.size() + 1; i++) {
			int index = 0;
			if(i > 0){
				index = i / 6 + (i % 6 > 0 ? 1 : 0) - 1;
			}
			Log.e("j:"+i+" index:"+index);
			addTextView(index, items.get(i - 1));
		}
	}

	private void addLinearlayout() {

		LinearLayout linearLayout = new LinearLayout(context);
		// Each row is a horizontal strip 60dp high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(60));
		params.gravity = Gravity.CENTER_VERTICAL;
		
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		llContent.addView(linearLayout);
	}

	private void addTextView(int key, final String color) {
		// key must be the index of a row that addLinearlayout has already added.
		LinearLayout LinearLayout = (LinearLayout) llContent.getChildAt(key);
		
		RoundImageView roundImageView = new RoundImageView(context);
		
		// Only an exact string match counts, so "#f1692f" would not mark "#F1692F". The match
		// draws a white inner border and a 3dp outer border in the swatch's own color.
		if(StringUtils.stringIsNotEmpty(selectedColor) && selectedColor.equals(color)){
			roundImageView.setmBorderInsideColor(Color.parseColor("#ffffff"));
			roundImageView.setmBorderOutsideColor(Color.parseColor(color));
			roundImageView.setmBorderThickness(ViewUtils.dip2px(3));
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dip2px(50), ViewUtils.dip2px(50));
		// Weight 1 spreads the 50dp swatches evenly across the row.
		params.weight = 1;
		roundImageView.setLayoutParams(params);
		// The tag carries the color string for the caller's listener.
		roundImageView.setTag(R.id.tag_object, color);
		roundImageView.setImageBitmap(createColorBitmap(color, ViewUtils.dip2px(50), ViewUtils.dip2px(50)));
		roundImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener a tap does nothing and the popup stays open.
				if(onClickListener != null){
					onClickListener.onClick(v);
					dismiss();
				}
			}
		});
		LinearLayout.addView(roundImageView);
	}

	private Bitmap createColorBitmap(String color, int width, int height){
		// Makes a solid square bitmap filled with the parsed color, which RoundImageView then
		// displays.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.parseColor(color));
		return bitmap;
	}

}
