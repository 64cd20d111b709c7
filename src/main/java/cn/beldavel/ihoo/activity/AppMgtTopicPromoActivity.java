/*
 * Lets a user load a topic by its numeric id, shows its text and picture, and shares it with a
 * tracking link built for the current user. Tapping load calls MqTopicService asynchronously, and
 * the callback stores the result in mqTopic and fills the input box and image. Share reads that
 * shared field, so it only works after a load has succeeded. The share text is limited by a length
 * watcher that updates a counter view. The header button swaps this screen for the forum promotion
 * screen.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqTopic;
import cn.beldavel.ihquan.service.MqTopicService;

public class AppMgtTopicPromoActivity extends IHooActivity implements View.OnClickListener {

	/**
	 * Maximum share text length given to the watcher, which reports the count in tvCount.
	 */
	private static final int MAXLENGTH 							= 100;
	/* 输入框 */
	private EditText etInput = null;	
	private EditText etTopicId = null;	
	/* 字数 */
	private TextView tvCount = null;
	private ImageView ivPic = null;
	/* 按钮 */
	private Button btnShare = null;	
	private Button btnLoad = null;

	private MaxLengthTextWatcher maxLengthWatcher = null;

	/**
	 * Stays null until a load succeeds, and share refuses to run while it is null.
	 */
	private MqTopic mqTopic = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_mgt_topic_promo);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult:"+data);		
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		/* 文本框 */
		etInput = (EditText) findViewById(R.id.etInput);
		tvCount = (TextView) findViewById(R.id.tvCount);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnLoad = (Button) findViewById(R.id.btnLoad);
		etTopicId = (EditText) findViewById(R.id.etTopicId);
		ivPic = (ImageView) findViewById(R.id.ivPic);
		
		// bottomCloudBar and headerBar are not declared here, so they are inherited from
		// IHooActivity.
		bottomCloudBar.setStringId(new int[][]{
				{R.string.unit_topic_reply_text_1_1,R.string.unit_topic_reply_text_1_2}
		});
		bottomCloudBar.initView();
		/* 长度计数器 */
		maxLengthWatcher = new MaxLengthTextWatcher(MAXLENGTH, tvCount, (byte) 3);
		etInput.addTextChangedListener(maxLengthWatcher);
		
		/* 按钮 */
		btnShare.setOnClickListener(this);
		btnLoad.setOnClickListener(this);
		
		headerBar.btnHeaderRight1.setText("论坛推广");
		headerBar.btnHeaderRight1.setOnClickListener(this);
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "主题推广", null, R.drawable.btn_blue_60, null, false);
	}
	
	/**
	 * 按钮点击
	 */
	@Override
	public void onClick(View v) {
		if(v==btnShare){
			// Guards every later mqTopic access, including the forum name and the topic id.
			if(mqTopic==null){
				ViewUtils.showToast("主题还未载入！");
				return;
			}
			//无图时分配默认图
			String picUrl = StringUtils.stringIsNotEmpty(mqTopic.picInfo)?PicInfoManager.getPicUrl(mqTopic.picInfo, PicInfoManager.IMAGE_SIZE_MEDIUM):"http://img.example/pic/other/hg_topic_promo_default_1.jpg";
			// Shares the forum name, the text as edited in etInput rather than the topic's stored
			// content, the user-specific topic link with an extra pc parameter appended, and the
			// chosen picture URL.
			ShareUtils.share(this
					, mqTopic.mqForum.name
					, etInput.getText().toString()
					, IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP, "inner_promo", "tm", mqTopic.getId())+"&pc=hg2"
					, null
					, picUrl);
		}
		else if(v==headerBar.btnHeaderRight1){
			// Finishing here makes the two promo screens replace each other instead of stacking.
			startActivity(new Intent(this,AppMgtForumPromoActivity.class));
			finish();
		}
		else if(v==btnLoad){
			// An empty id gets its own message before parsing is attempted.
			if(StringUtils.stringIsEmpty(etTopicId.getText().toString())){
				ViewUtils.showToast("主题Id不能为空!");
				return;
			}
			final Long topicId;
			try{
				// For example "123" becomes 123L, while "12a", "1.5" or a value past the long
				// range throws and shows the format message.
				topicId = Long.valueOf(etTopicId.getText().toString());
			}catch(NumberFormatException e){
				ViewUtils.showToast("主题Id格式不正确!");
				return;
			}
			// Both branches of the callback below hide this indicator.
			showLoading(R.string.system_loading);
			// Only the topic entity from the result is used on this screen.
			MqTopicService.getTopicAndReplies(
					topicId
					, null
					, "asc"
					, 0
					, 1
					, new QnServiceHandler<MqTopic>() {
				@Override
				public void onComplete(QnServiceResult<MqTopic> result) {
					AppMgtTopicPromoActivity.this.hideLoading();
					// An empty errCode means success; any other code goes to the base handler.
					if(result.errCode.equals("")){
						// A later successful load replaces the earlier topic, and a failed load
						// leaves the previous one in place for sharing.
						mqTopic = result.entity;
						// A fixed fallback text is used so the box never keeps the previous
						// topic's text.
						if(StringUtils.stringIsNotEmpty(mqTopic.content))
							etInput.setText(mqTopic.content);
						else
							etInput.setText("分享图片");
						// Without picture info, a placeholder drawable replaces any earlier image.
						if(StringUtils.stringIsNotEmpty(mqTopic.picInfo)){
							ImageManager.loadImage(PicInfoManager.getPicUrl(mqTopic.picInfo, PicInfoManager.IMAGE_SIZE_MEDIUM)
									, ivPic, getWindowManager()
									, null, null);
						}
						else
							ivPic.setImageResource(R.drawable.ic_photo_x1_220);
						
					}
					else{
						super.onComplete(result);
					}
				}
			});
		}
	}
}
