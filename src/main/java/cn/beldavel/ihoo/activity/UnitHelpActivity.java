/*
 * Shows a help page whose titles, paragraphs and pictures are looked up at runtime by base
 * resource name through MqCategoryService instead of being fixed in the layout. onCreate inflates
 * the layout, and initView then finds every view, sets the header and calls refreshView, which
 * fills the views. The picture for the fourth section is handled differently: one of two
 * containers is shown, depending on the stored CATEGORY_UI_SCHEME setting.
 */
package cn.beldavel.ihoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.service.SettingService;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqCategoryService;

/**
 * 单位使用帮助页面
 *
 */
public class UnitHelpActivity extends IHooActivity {
	
	/**
	 * View references found once in initView; each tvTextXY is filled from the key
	 * shop_help_text_X_Y and each tvTitleN from shop_help_title_N.
	 */
	private ImageView ivPic1;
	private ImageView ivPic2;
	private ImageView ivPic3;
	private ImageView ivPic4;
	private ImageView ivPic5;
	private ImageView ivPic6;
	private TextView tvTitle1;
	private TextView tvTitle2;
	private TextView tvTitle3;
	private TextView tvTitle4;
	private TextView tvTitle5;
	private TextView tvTitle6;
	private TextView tvTitle7;
	private TextView tvText11;
	private TextView tvText12;
	private TextView tvText13;
	private TextView tvText14;
	private TextView tvText15;
	private TextView tvText16;
	private TextView tvText17;
	private TextView tvText21;
	private TextView tvText22;
	private TextView tvText31;
	private TextView tvText32;
	private TextView tvText33;
	private TextView tvText34;
	private TextView tvText35;
	private TextView tvText41;
	private TextView tvText42;
	private TextView tvText43;
	private TextView tvText51;
	private TextView tvText52;
	private TextView tvText53;
	private TextView tvText54;
	private TextView tvText61;
	private TextView tvText62;
	private TextView tvText63;
	/**
	 * Two alternative containers for the fourth section's picture; refreshView leaves exactly one
	 * of them visible.
	 */
	private RelativeLayout rlPic4;
	private RelativeLayout rlPic4S3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.unit_help);
		this.initView();
	}

	private void initView() {
		
		tvTitle1 = (TextView) this.findViewById(R.id.tvTitle1);
		ivPic1 = (ImageView) this.findViewById(R.id.ivPic1);
		tvText11 = (TextView) this.findViewById(R.id.tvText11);
		tvText12 = (TextView) this.findViewById(R.id.tvText12);
		tvText13 = (TextView) this.findViewById(R.id.tvText13);
		tvText14 = (TextView) this.findViewById(R.id.tvText14);
		tvText15 = (TextView) this.findViewById(R.id.tvText15);
		tvText16 = (TextView) this.findViewById(R.id.tvText16);
		tvText17 = (TextView) this.findViewById(R.id.tvText17);
		tvTitle2 = (TextView) this.findViewById(R.id.tvTitle2);
		tvTitle3 = (TextView) this.findViewById(R.id.tvTitle3);
		ivPic2 = (ImageView) this.findViewById(R.id.ivPic2);
		tvText21 = (TextView) this.findViewById(R.id.tvText21);
		tvText22 = (TextView) this.findViewById(R.id.tvText22);
		tvTitle4 = (TextView) this.findViewById(R.id.tvTitle4);
		ivPic3 = (ImageView) this.findViewById(R.id.ivPic3);
		tvText31 = (TextView) this.findViewById(R.id.tvText31);
		tvText32 = (TextView) this.findViewById(R.id.tvText32);
		tvText33 = (TextView) this.findViewById(R.id.tvText33);
		tvText34 = (TextView) this.findViewById(R.id.tvText34);
		tvText35 = (TextView) this.findViewById(R.id.tvText35);
		tvTitle5 = (TextView) this.findViewById(R.id.tvTitle5);
		ivPic4 = (ImageView) this.findViewById(R.id.ivPic4);
		tvText41 = (TextView) this.findViewById(R.id.tvText41);
		tvText42 = (TextView) this.findViewById(R.id.tvText42);
		tvText43 = (TextView) this.findViewById(R.id.tvText43);
		tvTitle6 = (TextView) this.findViewById(R.id.tvTitle6);
		ivPic5 = (ImageView) this.findViewById(R.id.ivPic5);
		tvText51 = (TextView) this.findViewById(R.id.tvText51);
		tvText52 = (TextView) this.findViewById(R.id.tvText52);
		tvText53 = (TextView) this.findViewById(R.id.tvText53);
		tvText54 = (TextView) this.findViewById(R.id.tvText54);
		tvTitle7 = (TextView) this.findViewById(R.id.tvTitle7);
		ivPic6 = (ImageView) this.findViewById(R.id.ivPic6);
		tvText61 = (TextView) this.findViewById(R.id.tvText61);
		tvText62 = (TextView) this.findViewById(R.id.tvText62);	
		tvText63 = (TextView) this.findViewById(R.id.tvText63);	
		rlPic4S3 = (RelativeLayout) this.findViewById(R.id.rlPic4S3);
		rlPic4 = (RelativeLayout) this.findViewById(R.id.rlPic4);	
		// Must run after every findViewById above, because refreshView calls methods on each of
		// these fields and a missing lookup would fail there.
		initHeaderBar();	
		refreshView();
	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, this.getResources().getString(R.string.common_help), null, null, null, false);	
	}

	/**
	 * ivPic4 is not filled through initImageView; its section gets its picture by choosing between
	 * rlPic4 and rlPic4S3 below.
	 */
	private void refreshView() {
		initImageView(ivPic1, "help1");
		initImageView(ivPic2, "help2");
		initImageView(ivPic3, "help3");		
		initImageView(ivPic5, "help5");
		initImageView(ivPic6, "help6");		
		initTextView(tvTitle1, "shop_help_title_1");
		initTextView(tvTitle2, "shop_help_title_2");
		initTextView(tvTitle3, "shop_help_title_3");
		initTextView(tvTitle4, "shop_help_title_4");
		initTextView(tvTitle5, "shop_help_title_5");
		initTextView(tvTitle6, "shop_help_title_6");
		initTextView(tvTitle7, "shop_help_title_7");
		initTextView(tvText11, "shop_help_text_1_1");
		initTextView(tvText12, "shop_help_text_1_2");
		initTextView(tvText13, "shop_help_text_1_3");
		initTextView(tvText14, "shop_help_text_1_4");
		initTextView(tvText15, "shop_help_text_1_5");
		initTextView(tvText16, "shop_help_text_1_6");
		initTextView(tvText17, "shop_help_text_1_7");
		initTextView(tvText21, "shop_help_text_2_1");
		initTextView(tvText22, "shop_help_text_2_2");
		initTextView(tvText31, "shop_help_text_3_1");
		initTextView(tvText32, "shop_help_text_3_2");
		initTextView(tvText33, "shop_help_text_3_3");
		initTextView(tvText34, "shop_help_text_3_4");
		initTextView(tvText35, "shop_help_text_3_5");
		initTextView(tvText51, "shop_help_text_5_1");
		initTextView(tvText52, "shop_help_text_5_2");
		initTextView(tvText53, "shop_help_text_5_3");
		initTextView(tvText54, "shop_help_text_5_4");		
		initTextView(tvText61, "shop_help_text_6_1");
		initTextView(tvText62, "shop_help_text_6_2");
		initTextView(tvText63, "shop_help_text_6_3");
		// A scheme value of 3 shows the alternate container; any other value shows the default
		// one.
		if(SettingService.getByteSetting(SettingItem.CATEGORY_UI_SCHEME) == 3) {
			rlPic4.setVisibility(View.GONE);
			rlPic4S3.setVisibility(View.VISIBLE);
		} else {
			rlPic4.setVisibility(View.VISIBLE);
			rlPic4S3.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes the generated R.drawable class and a base name to the service and shows the drawable
	 * id it returns.
	 */
	private void initImageView(ImageView iv, String rId) {
		iv.setImageResource(MqCategoryService.getUISchemeDrawable(R.drawable.class, rId));
	}

	/**
	 * Same lookup as initImageView, but against R.string; the result goes straight to setText.
	 */
	private void initTextView(TextView tv, String rId) {
		tv.setText(MqCategoryService.getUISchemeString(R.string.class, rId));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
