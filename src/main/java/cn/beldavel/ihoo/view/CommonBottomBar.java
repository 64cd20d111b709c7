/*
 * Builds a bottom bar of up to three buttons plus a fallback text line, inflated from a layout
 * into this LinearLayout. Both constructors run initView to cache the child views, and callers
 * then configure everything with one initBottomBar call. Each button goes through setRlBtn, which
 * shows the button only when it has text or an icon. After the three buttons are set,
 * initBottomBar keeps empty slots as invisible placeholders, or shows the content text when no
 * button is visible.
 */
package cn.beldavel.ihoo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;

public class CommonBottomBar extends LinearLayout{

	public LinearLayout rlBottomBar;
	private LayoutInflater inflater;
	private Context context;
	public RelativeLayout rlBtn1,rlBtn2,rlBtn3;
	private ImageView ivIco1,ivIco2,ivIco3;
	private TextView tvText1,tvText2,tvText3;
	private TextView tvContent;
	
	public CommonBottomBar(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public CommonBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}
	
	private void initView(){
		 inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // With this view as the root, the inflated children are attached here and inflate returns
		 // this view itself, so rlBottomBar is the bar and not a separate child.
		 rlBottomBar = (LinearLayout)inflater.inflate(R.layout.common_bottom_btn,this);
		 rlBtn1 = (RelativeLayout)rlBottomBar.findViewById(R.id.rlBtn1);
		 rlBtn2 = (RelativeLayout)rlBottomBar.findViewById(R.id.rlBtn2);
		 rlBtn3 = (RelativeLayout)rlBottomBar.findViewById(R.id.rlBtn3);
		 
		 ivIco1=(ImageView)rlBottomBar.findViewById(R.id.ivIco1);
		 ivIco2=(ImageView)rlBottomBar.findViewById(R.id.ivIco2);
		 ivIco3=(ImageView)rlBottomBar.findViewById(R.id.ivIco3);
		 tvText1=(TextView)rlBottomBar.findViewById(R.id.tvText1);
		 tvText2=(TextView)rlBottomBar.findViewById(R.id.tvText2);
		 tvText3=(TextView)rlBottomBar.findViewById(R.id.tvText3);
		 tvContent=(TextView)rlBottomBar.findViewById(R.id.tvContent);
	}
	
	
	//初始化
	public void initBottomBar(Integer backGroud1,String text1,Integer ico1,Integer backGroud2,String text2,Integer ico2,Integer backGroud3,String text3,Integer ico3,String textContent){
		// Everything starts hidden so a repeat call leaves nothing from an earlier configuration
		// on screen; setRlBtn can only switch a button on.
		rlBtn1.setVisibility(GONE);
		rlBtn2.setVisibility(GONE);
		rlBtn3.setVisibility(GONE);
		tvContent.setVisibility(GONE);
		setRlBtn(rlBtn1, tvText1, ivIco1, backGroud1, text1, ico1);
		setRlBtn(rlBtn2, tvText2, ivIco2, backGroud2, text2, ico2);
		setRlBtn(rlBtn3, tvText3, ivIco3, backGroud3, text3, ico3);
		
		// Only these three cases are adjusted. For example, text only for button 3 leaves buttons
		// 1 and 2 GONE, so both become INVISIBLE and still take their space in the row. Buttons 1
		// and 3 shown together are left as they are.
		if(rlBtn1.getVisibility()==GONE && rlBtn2.getVisibility()==VISIBLE && rlBtn3.getVisibility()==GONE){
			//只有中间一个按钮时保留左边按钮的占位
			rlBtn1.setVisibility(INVISIBLE);
		}else if(rlBtn1.getVisibility()==GONE && rlBtn2.getVisibility()==GONE && rlBtn3.getVisibility()==GONE){
			//只有要显示的textcontent
			tvContent.setVisibility(VISIBLE);
			tvContent.setText(textContent);
		}else if(rlBtn1.getVisibility()==GONE && rlBtn2.getVisibility()==GONE && rlBtn3.getVisibility()==VISIBLE){
			//只有右边按钮时保留左边两个按钮的占位
			rlBtn1.setVisibility(INVISIBLE);
			rlBtn2.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * The button becomes VISIBLE when its text is non-empty or its icon id is non-null; otherwise
	 * it keeps its current visibility, which after initBottomBar is GONE. The background is
	 * applied in both cases.
	 */
	public void setRlBtn(RelativeLayout rlBtn,TextView tvText,ImageView ivIco,Integer backGroud,String text,Integer ico){
		setViewBackground(rlBtn, backGroud);
		Boolean ivIsShow=setImage(ivIco, ico);
		// Black is set first because an earlier text-only call on the same views may have turned
		// the text white.
		tvText.setTextColor(Color.BLACK);
		if (setTextContent(tvText, text) ||  ivIsShow){
			rlBtn.setVisibility(VISIBLE);
			
			// Text-only buttons get the larger 44px text, no left margin, a 2.66dp top margin and
			// white text; buttons with an icon use the 35px size.
			if (!ivIsShow){
				RelativeLayout.LayoutParams llpParams = (RelativeLayout.LayoutParams) tvText
						.getLayoutParams();
				tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_eq_44px));
				llpParams.topMargin = ViewUtils.dip2px(2.66f);
				llpParams.leftMargin = 0;
				tvText.setTextColor(Color.WHITE);
				
			}else{
				tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_eq_35px));
			}
		}
	}
	
	public void setViewBackground(View view , Integer backGroud){
    	// A null id leaves the current background, such as the one from the layout, untouched.
    	if (backGroud != null){
    		view.setBackgroundResource(backGroud);
    	}
    }
	
	 /**
	  * Returns true only for a string that StringUtils reports as non-empty; otherwise it hides
	  * the view and returns false, which setRlBtn reads as "no text".
	  */
	 public Boolean setTextContent(TextView tvTextView,String textContent){
       
       	 if(StringUtils.stringIsNotEmpty(textContent)){
       		tvTextView.setVisibility(VISIBLE); 
       		tvTextView.setText(textContent);
       		return true;
       		
       	 }else{
       		tvTextView.setVisibility(GONE); 
       		return false;
       	 }
      
    }
	
	 public Boolean setImage(ImageView ivImageView, Integer imageId) {
       
         if (imageId != null){
        	 ivImageView.setVisibility(VISIBLE);
         	ivImageView.setImageResource(imageId);
         	return true;
         }else{
        	 ivImageView.setVisibility(GONE);
         	return false;
         }   
     }
}
