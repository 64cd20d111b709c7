/*
 * Edits the share text for a spread page and hands it back to the caller through setResult. The
 * caller passes "type", plus "title" and "text" to prefill the fields. TYPE_APP, which is also the
 * default, hides the title row. TYPE_QR shows both fields and requires both to be filled. Pressing
 * OK checks the fields, puts the edited strings into the result intent and finishes with
 * RESULT_OK.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

/**
 * 店员编辑分享文案Activity
 *
 */
public class ClerkSpreadEditContentActivity extends IHooActivity implements View.OnClickListener {
	/**App，不能编辑标题*/
	public static final int TYPE_APP = 1;
	/**二维码，能编辑标题*/
	public static final int TYPE_QR = 2;
	private int type;
	private EditText etInput1,etInput2;
	private MaxLengthTextWatcher maxLengthWatcher1,maxLengthWatcher2;
	//标题，内容
	private TextView tvCount1,tvCount2;
	private Button btnOk;
	
	private RelativeLayout rlInput1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clerk_spread_edit_content);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		rlInput1=(RelativeLayout) findViewById(R.id.rlInput1);
		etInput1 = (EditText) findViewById(R.id.etInput1);
		tvCount1 = (TextView) findViewById(R.id.tvCount1);
		etInput2 = (EditText) findViewById(R.id.etInput2);
		tvCount2 = (TextView) findViewById(R.id.tvCount2);
		btnOk = (Button) findViewById(R.id.btnOk);
		// The title is limited to 30 and the content to 90, with each count shown in its own
		// TextView.
		maxLengthWatcher1=new MaxLengthTextWatcher(30, tvCount1,(byte) 3);
		etInput1.addTextChangedListener(maxLengthWatcher1);
		maxLengthWatcher2=new MaxLengthTextWatcher(90, tvCount2,(byte) 3);
		etInput2.addTextChangedListener(maxLengthWatcher2);
		
		initHeaderBar();
		refreshText();
		btnOk.setOnClickListener(this);
	}

	/**初始化标题栏*/
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, getResources().getString(R.string.clerk_spread_edit_content_title), null, null, null, false);
	}
	
	/**根据参数刷新，显示相应内容*/
	private void refreshText() {
		// A missing extra defaults to 1, which is TYPE_APP. Any value other than 1 or 2 leaves
		// both fields empty and the title row at its layout visibility.
		type=getIntent().getIntExtra("type", 1);
		if(type==TYPE_APP) {
			rlInput1.setVisibility(View.GONE);
			etInput2.setText(getIntent().getStringExtra("text"));
		}else if(type==TYPE_QR) {
			rlInput1.setVisibility(View.VISIBLE);
			etInput1.setText(getIntent().getStringExtra("title"));
			etInput2.setText(getIntent().getStringExtra("text"));
		}
		// Puts the cursor at the end of the prefilled text, so it must run after the setText
		// calls.
		etInput1.setSelection(etInput1.getText().toString().length());
		etInput2.setSelection(etInput2.getText().toString().length());
	}

	public void onClick(View v) {
		if (v == btnOk) {
			// toString never returns null, so in practice this is the empty check. The content is
			// required for every type, and it is checked before the title.
			if(etInput2.getText().toString()==null|| etInput2.getText().toString().equals("")) {
				ViewUtils.showToast("内容不能为空");
				return;
			}
			
			Intent data = new Intent();
			if (type==TYPE_APP) {
				data.putExtra("text", etInput2.getText().toString());
			} else if (type==TYPE_QR) {
				// Only TYPE_QR requires a title. For TYPE_APP the title field is hidden and is not
				// returned.
				if(etInput1.getText().toString()==null||etInput1.getText().toString().equals("")) {
					ViewUtils.showToast("标题不能为空");
					return;
				}
				data.putExtra("title",  etInput1.getText().toString());
				data.putExtra("text", etInput2.getText().toString());
			} 
			// For a type other than 1 or 2 the result carries no extras but is still RESULT_OK.
			setResult(RESULT_OK, data);
			finish();
		} 
	}


}
