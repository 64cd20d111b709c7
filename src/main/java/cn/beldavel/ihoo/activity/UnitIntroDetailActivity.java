/*
 * Shows one intro content item fetched by the "contentId" extra; the "title" and "unitName" extras
 * label the header and the share text. initView binds the views, sets the header and starts the
 * request, and setView fills in the text and shows the picture only when one exists. contentItem
 * stays null until the load succeeds, so the "more" dialog does nothing before then. Back can
 * optionally reopen the intro list for the same unit.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.dialogItem.DialogItemCopy;
import cn.beldavel.ihoo.dialogItem.DialogItemReportIllegal;
import cn.beldavel.ihoo.dialogItem.DialogItemShare;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqIntroContent;
import cn.beldavel.ihquan.service.MqIntroService;

/**
 * 商家介绍内容
 */
public class UnitIntroDetailActivity extends IHooActivity implements View.OnClickListener {
	private long contentId;
	private String title, unitName; 
	
	private RelativeLayout rlBack;
	private TextView tvTitle, tvContent;
	private ImageView ivPic;
	private MqIntroContent contentItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_intro_detail);
		// A missing extra gives 0, and that value is passed to the service unchanged.
		contentId = getIntent().getLongExtra("contentId", 0L);
		title = getIntent().getStringExtra("title");
		unitName = getIntent().getStringExtra("unitName");
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvContent = (TextView)findViewById(R.id.tvContent);
		ivPic = (ImageView)findViewById(R.id.ivPic);
		rlBack = (RelativeLayout)findViewById(R.id.rlBack);
		
		initHeaderBar();
		rlBack.setOnClickListener(this);
		ivPic.setOnClickListener(this);
		tvContent.setOnClickListener(this);
		
		getData();
	}
	
	private void initHeaderBar(){
		// The header shows the list title with the unit name as a second line, so it can be drawn
		// before the content loads.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, unitName, null, null, true);
		headerBar.bindMoreBtnClick(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog();
			}
		}); 
	}
	
	/**
	 * 获取数据
	 */
	private void getData(){
		showLoading(R.string.system_waiting);
		MqIntroService.getIntroContentDetail(contentId, new QnServiceHandler<MqIntroContent>(){
			@Override
			public void onComplete(QnServiceResult<MqIntroContent> res) {
				hideLoading();
				// On success the entity is stored and then rendered; on failure the default
				// handler runs and contentItem stays null.
				if(res.errCode.equals("")){
					contentItem = res.entity;
					setView();
				}else{
					super.onComplete(res);
				}
			}
		});
	}
	
	/**
	 * 设置界面
	 */
	private void setView(){
		tvTitle.setText(contentItem.title);
		tvContent.setText(contentItem.content);
		// With no picInfo the image view is set to GONE so that it takes no space; otherwise the
		// medium-size URL is loaded into it.
		if(StringUtils.stringIsNotEmpty(contentItem.picInfo)){
			ivPic.setVisibility(View.VISIBLE);
			ImageManager.loadImage(ImageManager.getMediumPicUrl(contentItem.picInfo), ivPic, getWindowManager(), null, null);
		}else{
			ivPic.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示对话框
	 */
	private void showDialog(){
		if(contentItem == null){
			return;
		}
		// Offers a share item with a tracked link keyed by the content id, a copy item with the
		// title and body joined by CRLF, and a report item tagged with the content id. It is
		// reached from the header's more button and from a tap on the body text.
		DialogUtils.showMoreDialog(
				this, 
				new IDialogItem[]{
					new DialogItemShare(this, unitName + "的" + title, contentItem.title, IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP, "intro_share", "ic", contentItem.getId()), null, ImageManager.getMediumPicUrl(contentItem.picInfo), null),
					new DialogItemCopy(this, new StringBuffer().append(contentItem.title).append("\r\n").append(contentItem.content).toString()),
					new DialogItemReportIllegal(this, "IntroContentId: " + contentItem.getId())
				},
				true
        );
	}
	
	@Override
	public void onClick(View v) {
		if(v == rlBack){
			// When "returnToIntroList" is set and the content has loaded, back reopens the list
			// activity: "introItemId" is passed on as "itemId", and the unit id comes from the
			// loaded content. The activity finishes either way.
			if(getIntent().getBooleanExtra("returnToIntroList", false) && contentItem != null){
				Intent intent = new Intent(this, UnitIntroListActivity.class);
				intent.putExtra("itemId", getIntent().getLongExtra("introItemId", 0L));
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("unitId", contentItem.unitId);
				intent.putExtra("unitName", getIntent().getStringExtra("unitName"));
				startActivity(intent);
			}
			finish();
		}else if(v == ivPic){
			// Opens the full-size viewer on the same picInfo that setView loaded as a medium
			// image.
			IHooActivity.showImgViewerDialog(this, contentItem.picInfo);
		}else if(v == tvContent){
			showDialog();
		}
	}
}
