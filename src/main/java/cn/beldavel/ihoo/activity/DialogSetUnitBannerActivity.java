/*
 * Lets the user edit a unit banner's heading and subheading, each limited to maxLength characters
 * with a live counter, and returns both texts to the caller. The fields are prefilled from the
 * "headerText" and "headerSubText" extras, and OK sends the same keys back with RESULT_OK. A help
 * picture and help text are looked up by name through MqCategoryService.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqCategoryService;

public class DialogSetUnitBannerActivity extends IHooActivity implements OnClickListener{
	
	private EditText etInput1 ,etInput2;
	private TextView tvCount1,tvCount2;
	private Button btnOk;
	private ImageView  ivPic1;
	private TextView tvText11;
	private MaxLengthTextWatcher maxLengthWatcher1,maxLengthWatcher2;
	/**
	 * One limit shared by both input fields.
	 */
	private int maxLength = 30 ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_shop_banner);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		etInput1 = (EditText) findViewById(R.id.etInput1);
		tvCount1 = (TextView) findViewById(R.id.tvCount1);
		etInput2 = (EditText) findViewById(R.id.etInput2);
		tvCount2 = (TextView) findViewById(R.id.tvCount2);
		btnOk = (Button) findViewById(R.id.btnOk);
		ivPic1 = (ImageView) findViewById(R.id.ivPic1);
		tvText11 = (TextView) findViewById(R.id.tvText11);
		
		initHeaderBar();
		// Each watcher is bound to its own counter view; the (byte) 3 argument is passed unchanged
		// to MaxLengthTextWatcher.
		maxLengthWatcher1 = new MaxLengthTextWatcher(maxLength, tvCount1, (byte) 3);
		etInput1.addTextChangedListener(maxLengthWatcher1);
		maxLengthWatcher2 = new MaxLengthTextWatcher(maxLength, tvCount2, (byte) 3);
		etInput2.addTextChangedListener(maxLengthWatcher2);
		
		// Only non-empty extras prefill a field, so an empty value leaves the field blank.
		if(getIntent().getStringExtra("headerText") != null && !getIntent().getStringExtra("headerText").equals("")){
			etInput1.setText(getIntent().getStringExtra("headerText"));
		}
		if(getIntent().getStringExtra("headerSubText") != null && !getIntent().getStringExtra("headerSubText").equals("")){
			etInput2.setText(getIntent().getStringExtra("headerSubText"));
		}
		
		initImageView(ivPic1, "help1");
		initTextView(tvText11, "shop_help_text_1_1");
		btnOk.setOnClickListener(this);
	}
	
	private void initHeaderBar() {
		// The subtitle shows the current clerk's unit name.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources().getString(
				R.string.dialog_set_unit_banner_title),
				MoUserService.getCurrentClerk().unitName, null, null, false);
	}
	
	
	/**
	 * Resolves the drawable by name against R.drawable through the UI scheme lookup.
	 */
	private void initImageView(ImageView iv , String uiName){
		iv.setImageResource(MqCategoryService.getUISchemeDrawable(R.drawable.class, uiName));
		
	}
	
	private void initTextView(TextView tv, String uiName){
		tv.setText(MqCategoryService.getUISchemeString(R.string.class,uiName));
	}

	@Override
	public void onClick(View v) {
		// Both texts are returned as typed, even when empty.
		if(v == btnOk){
			Intent intent = new Intent();
			intent.putExtra("headerText", etInput1.getText().toString());
			intent.putExtra("headerSubText", etInput2.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
}
