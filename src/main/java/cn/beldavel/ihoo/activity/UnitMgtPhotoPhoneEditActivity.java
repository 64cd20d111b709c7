/*
 * Lets the clerk enter or change an album's phone number and returns it to the caller as the
 * "value" extra with RESULT_OK. The "type" extra picks add or edit mode. Edit mode pre-fills the
 * number, shows the date, and puts a dial icon on the header button, which dials whatever is in
 * the input. Input length is limited to maxLength by a MaxLengthTextWatcher that also updates the
 * counter view.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldavel.android.phone.QnContactService;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.service.MqCategoryService;

/**
 * 店编辑电话页面
 */
public class UnitMgtPhotoPhoneEditActivity extends IHooActivity implements View.OnClickListener {
	
	/**
	 * Mode values read from the "type" extra.
	 */
	public static final int TYPE_ADD = 1; 
	public static final int TYPE_EDIT = 2; 
	/**
	 * Request code the caller uses when starting this screen; the photo list checks the same
	 * value, 100, in its result handler.
	 */
	public static final int INTENT_TYPE_PHONE = 100; 

	private EditText etInput;
	private Button btnOk;
	private TextView tvCount,tvDialCount,tvDate,tvText;
	// 最大输入字数
	private int maxLength = 15;
	private int type;
	private MaxLengthTextWatcher maxLengthWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_mgt_photo_phone_edit);
		// A missing "type" extra defaults to 1, which is TYPE_ADD.
		type = getIntent().getIntExtra("type", 1);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		etInput = (EditText) findViewById(R.id.etInput);
		tvCount = (TextView) findViewById(R.id.tvCount);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvDialCount = (TextView) findViewById(R.id.tvDialCount);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvText = (TextView) findViewById(R.id.tvText);
		
		tvText.setVisibility(View.GONE);
		tvDate.setVisibility(View.GONE);
		
		// Shows the "count" extra, or 0 when it is absent.
		tvDialCount.setText(String.valueOf(getIntent().getIntExtra("count", 0)));
		
		etInput.setHint(MqCategoryService.getUISchemeString(
				R.string.class, "unit_mgt_photo_phone_edit_hint"));
		
		if (type == TYPE_ADD) {
			btnOk.setText("添加电话到此图片栏目");
		} else if(type == TYPE_EDIT){
			btnOk.setText("编辑电话到此图片栏目");
			etInput.setText(getIntent().getStringExtra("phone"));
			// Puts the cursor after the pre-filled number.
			etInput.setSelection(etInput.getText().toString().length());
			tvDate.setText(getIntent().getStringExtra("date"));
			tvText.setVisibility(View.VISIBLE);
			tvDate.setVisibility(View.VISIBLE);
		}
		
		initHeaderBar();
		bottomCloudBar.setStringId(new int[][] { { 
			R.string.unit_mgt_photo_phone_edit_text2,
			R.string.unit_mgt_photo_phone_edit_text3 },
		});
		bottomCloudBar.initView();		
		// 输入限制
		maxLengthWatcher = new MaxLengthTextWatcher(maxLength, tvCount, (byte)2);
		etInput.addTextChangedListener(maxLengthWatcher);
		
		// The listener is set in both modes, but only edit mode gives the header button its dial
		// icon.
		headerBar.btnHeaderRight1.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	private void initHeaderBar() {
		if (type == TYPE_ADD) {
			headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
					getResources()
							.getString(R.string.unit_mgt_photo_phone_edit_title1),
					MoUserService.getCurrentUser().mqClerk != null ? MoUserService
							.getCurrentUser().mqClerk.unitName : "",
					null, null, false);
		} else if (type == TYPE_EDIT) {
			headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,
					getResources()
							.getString(R.string.unit_mgt_photo_phone_edit_title1),
					MoUserService.getCurrentUser().mqClerk != null ? MoUserService
							.getCurrentUser().mqClerk.unitName : "",
					R.drawable.btn_phone_s, null, false);
			headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_phone_s);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == headerBar.btnHeaderRight1) {
			QnContactService.showDial(etInput.getText().toString(),UnitMgtPhotoPhoneEditActivity.this);
		} else if (v == btnOk) {
			Intent data = new Intent();
			// Returns the raw text, which is an empty string if the input was cleared; the caller
			// compares it with the current tel before updating.
			data.putExtra("value", etInput.getText().toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
