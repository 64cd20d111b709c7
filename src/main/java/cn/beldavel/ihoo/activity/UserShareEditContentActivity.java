/*
 * Edits share content and hands it back to the caller. The "type" extra selects the mode: TYPE_APP
 * edits only the text, while TYPE_QR also shows and edits a title. Each field has a
 * MaxLengthTextWatcher that updates its counter view. On OK, the activity checks the required
 * fields, sets RESULT_OK with a "text" extra, plus "title" for TYPE_QR, and then finishes.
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

public class UserShareEditContentActivity extends IHooActivity implements View.OnClickListener {
	private RelativeLayout rlInput1;
	private EditText etInput1;
	private TextView tvCount1;
	private EditText etInput2;
	private TextView tvCount2;
	private Button btnOk;
	private MaxLengthTextWatcher maxLengthWatcher1;
	private MaxLengthTextWatcher maxLengthWatcher2;
	
	public static final int TYPE_APP = 1;
	public static final int TYPE_QR = 2;
	/**
	 * Read from the intent in refreshText and used again in onClick to choose which extras to
	 * return.
	 */
	private int type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_share_edit_content);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		rlInput1 = (RelativeLayout) findViewById(R.id.rlInput1);
		etInput1 = (EditText) findViewById(R.id.etInput1);
		tvCount1 = (TextView) findViewById(R.id.tvCount1);
		etInput2 = (EditText) findViewById(R.id.etInput2);
		tvCount2 = (TextView) findViewById(R.id.tvCount2);
		btnOk = (Button) findViewById(R.id.btnOk);
		
		// The title is capped at 30 characters and the text at 90, each with its own counter view.
		maxLengthWatcher1 = new MaxLengthTextWatcher(30, tvCount1, (byte)3);
		etInput1.addTextChangedListener(maxLengthWatcher1);
		maxLengthWatcher2 = new MaxLengthTextWatcher(90, tvCount2, (byte)3);
		etInput2.addTextChangedListener(maxLengthWatcher2);
		
		//初始化HeaderBar布局
		initHeaderBar();
		// Runs after the watchers are attached, so the prefilled text also passes through them.
		refreshText();
		btnOk.setOnClickListener(this);
	}
	
	//初始化HeaderBar布局
	private void initHeaderBar(){
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "修改内容", null, null, null, false);
	}
	
	private void refreshText(){
		// Defaults to TYPE_APP when the extra is absent.
		type = getIntent().getIntExtra("type", 1);
		if(type == TYPE_APP){
			rlInput1.setVisibility(View.GONE);
			etInput2.setText(getIntent().getStringExtra("text"));
		} else if(type == TYPE_QR){
			rlInput1.setVisibility(View.VISIBLE);
			etInput1.setText(getIntent().getStringExtra("title"));
			etInput2.setText(getIntent().getStringExtra("text"));
		}
		// Puts the cursor after any prefilled text.
		etInput1.setSelection(etInput1.getText().toString().length());
		etInput2.setSelection(etInput2.getText().toString().length());
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnOk){
			// The text is required in every mode.
			if(etInput2.getText().toString() == null || etInput2.getText().toString().equals("")){
				ViewUtils.showToast(R.string.user_share_edit_no_content);
				return;
			}
			Intent intent = new Intent();
			if(type == TYPE_APP){
				intent.putExtra("text", etInput2.getText().toString());
			} else if(type == TYPE_QR){
				// A title is required only in TYPE_QR mode; any type other than 1 or 2 returns an
				// intent with no extras.
				if(etInput1.getText().toString() == null || etInput1.getText().toString().equals("")){
					ViewUtils.showToast(R.string.user_share_edit_no_title);
					return;
				}
				intent.putExtra("title", etInput1.getText().toString());
				intent.putExtra("text", etInput2.getText().toString());
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
