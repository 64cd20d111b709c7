/*
 * Shows a full-width popup of tappable rows over a translucent backdrop. Rows come either from
 * IDialogItem objects, which get their own click handling and an added cancel row, or from plain
 * strings whose clicks go to one shared listener. When both are given, the IDialogItem array is
 * used. The constructor stores the inputs and builds the view through initView and addView.
 * Tapping any row, or the area above the rows, closes the popup.
 */
package cn.beldavel.ihoo.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.dialogItem.IDialogItem;

import java.util.ArrayList;

public class DialogItemPopupWindow extends PopupWindow{

	private View mMenuView;
	private Activity context;
	private String title;
	private LinearLayout llContent;
	private TextView tvTitle;
	private View.OnClickListener onClickListener;
	private ArrayList<String> items;
	private IDialogItem[] dialogItems;
	
	public DialogItemPopupWindow(Activity context,IDialogItem[] dialogItems, ArrayList<String> items,String title,View.OnClickListener onClickListener ) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(
		R.layout.common_dialog_item_popup_window, null);
		this.context=context;
		this.dialogItems=dialogItems;
		this.title=title;
		this.items=items;
		this.onClickListener=onClickListener;
		// With no rows at all the view is never built and no content view is set.
		if((dialogItems==null || dialogItems.length==0) && (items==null || items.size()==0)){
			dismiss();
			return;
		}else{
			initView();
		}
		
	}
	
	private void initView(){
		//title
		tvTitle=(TextView)mMenuView.findViewById(R.id.tvTitle);
		//dialogItems
		llContent=(LinearLayout)mMenuView.findViewById(R.id.llContent);
		
		tvTitle.setVisibility(View.GONE);
		if(StringUtils.stringIsNotEmpty(title)){
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
		addView();
		
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED); 

	    this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		//点击内容区域上方时关闭弹窗
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
		// Every touch is consumed, and only a release above the top of the hsv child dismisses.
		// For example, with the hsv top at 600, a release at y 300 closes the popup and one at y
		// 700 does not.
		public boolean onTouch(View v, MotionEvent event) {
		
		int height = mMenuView.findViewById(R.id.hsv).getTop();
		int y=(int) event.getY();
		if(event.getAction()==MotionEvent.ACTION_UP){
			if(y<height){
				dismiss();
			}
		}
		return true;
		}
		});		
	}
	
	private void addView(){
		llContent.removeAllViews();
		// IDialogItem rows come first, each followed by a divider, and then a null entry adds the
		// white cancel row with no divider after it. Strings get a divider after every row,
		// including the last.
		if(dialogItems!=null && dialogItems.length>0){
			for(int i=0,len=dialogItems.length;i<len;i++){
				addTextView(dialogItems[i]);
				addLine();
			}
			addTextView(null);
		}else if(items!=null && items.size()>0){
			for(int i=0,len=items.size();i<len;i++){
				addTextViewItem(items.get(i));
				addLine();
			}
		}
	}
	
	/**
	 * A null item means the cancel row: white background, the text 取消, and a click that only
	 * dismisses. Real items get a gray background and call their own onClick.
	 */
	private void addTextView(final IDialogItem iDialogItem){
		TextView textTitle = new TextView(context);
		textTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ViewUtils.dip2px(38.66f)));
		textTitle.setGravity(Gravity.CENTER);
		textTitle.setIncludeFontPadding(false);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.text_size_eq_40px));
		textTitle.setTextColor(context.getResources().getColor(R.color.black));
		textTitle.setBackgroundColor(iDialogItem!=null?context.getResources().getColor(R.color.background_gray):Color.WHITE);
		textTitle.setText(iDialogItem==null?"取消":iDialogItem.getTitle());
		
     	textTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(iDialogItem==null){
						dismiss();
					}else{
						// The handler receives a DialogInterface whose cancel and dismiss both
						// close this popup. The popup is dismissed after onClick returns in any
						// case, so the handler need not close it.
						iDialogItem.onClick(new DialogInterface(){

							@Override
							public void cancel() {
									DialogItemPopupWindow.this.dismiss();
							}

							@Override
							public void dismiss() {
									DialogItemPopupWindow.this.dismiss();
							}
							
						});
						dismiss();
					}
					
				}
			});
     	
     	llContent.addView(textTitle);
	}

	
	private void addTextViewItem(String itemContnt){
		TextView textTitle = new TextView(context);
		textTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ViewUtils.dip2px(38.66f)));
		textTitle.setGravity(Gravity.CENTER);
		textTitle.setIncludeFontPadding(false);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.text_size_eq_40px));
		textTitle.setTextColor(context.getResources().getColor(R.color.black));
		// A string equal to 取消 gets the white cancel-row style and any other string the gray one,
		// so items must be non-null here.
		textTitle.setBackgroundColor(!itemContnt.equals("取消")?context.getResources().getColor(R.color.background_gray):Color.WHITE);
		textTitle.setText(itemContnt);
		// The clicked view is passed to onClickListener, which can read the chosen string from
		// this tag. The popup closes whether or not a listener was given.
		textTitle.setTag(R.id.tag_object, itemContnt);
     	textTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onClickListener!=null){
						onClickListener.onClick(v);
					}
					dismiss();
				}
			});
     	
     	llContent.addView(textTitle);
	}
	
	private void addLine(){
		TextView tvTitle = new TextView(context);
		// A divider 0.66dp tall, in the gray line color.
		tvTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ViewUtils.dip2px(0.66f)));
		tvTitle.setBackgroundColor(context.getResources().getColor(R.color.gray_line));
		llContent.addView(tvTitle);
	}
}
