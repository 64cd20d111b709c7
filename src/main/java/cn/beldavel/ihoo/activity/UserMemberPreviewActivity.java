/*
 * Shows one member card that the launching intent passes as the Serializable extra "data". The
 * screen fills in the header, the type name and detail, the unit name, an optional original card
 * number, a grouped nine-digit card number and a QR code for a member link. onCreate binds the
 * views first, and only when extras exist does it read the member and call refreshInfo, which sets
 * up the header and finally the QR image. The header's more button opens a menu that can share the
 * QR bitmap, chat with a clerk, open the unit home, or message the unit's admin clerk to ask for a
 * physical card to be bound.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CommonDialogAlertAdapter;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqMember;
import cn.beldavel.ihquan.service.MqClerkService;

public class UserMemberPreviewActivity extends IHooActivity {

	private RelativeLayout rlCard;
	private ImageView ivSign;
	private TextView tvUnitName; //微会员名
	private TextView tvTypeName; //类型名
	private TextView tvNO1;	//原卡号
	private TextView tvNO2;	//IHOO卡号
	private ImageView ivQr;
	private TextView tvText;
	private TextView tvNO;
	
	private MqMember member;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_member_preview);
		initView();		
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, member stays null and neither the fields nor the more button are set up,
		// because initHeaderBar and every menu action read member.
		if(bundle!=null){
			member = (MqMember) bundle.getSerializable("data");
			refreshInfo();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		rlCard = (RelativeLayout) findViewById(R.id.rlCard);
		ivSign = (ImageView) findViewById(R.id.ivSign);
		tvUnitName = (TextView) findViewById(R.id.tvUnitName); //微会员名
		tvTypeName = (TextView) findViewById(R.id.tvTypeName); //类型名
		tvNO1 = (TextView) findViewById(R.id.tvNO1);	//原卡号
		tvNO2 = (TextView) findViewById(R.id.tvNO2);	//IHOO卡号
		ivQr = (ImageView) findViewById(R.id.ivQr);
		tvText = (TextView) findViewById(R.id.tvText);
		tvNO = (TextView) findViewById(R.id.tvNO);
		
		// Two rows of two string resource ids for the bottom bar, handed over before the bar's own
		// initView call.
		int[][] stringResId = {{R.string.user_member_preview_text1, R.string.user_member_preview_text2},
				{R.string.user_member_preview_text3, R.string.user_member_preview_text4}};
		bottomCloudBar.setStringId(stringResId);
		bottomCloudBar.initView();
	}
	
	private void initHeaderBar(){
		// member must already be set here: the title is fixed and the member's unitName is passed
		// as the second text.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER,"微会员卡" ,member.unitName, null, null, false);
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMoreDialog();
			}
		});
	}
	
	private void refreshInfo(){
		
		initHeaderBar();
		
		tvTypeName.setText(member.mqMemberType.name);
		
		tvText.setText(member.mqMemberType.detail); 
		
		tvUnitName.setText(member.unitName);
		
		// tvNO is only ever made visible in this branch; with no original number, tvNO keeps
		// whatever visibility the layout gives it.
		if(StringUtils.stringIsNotEmpty(member.oriCardNum)){
			tvNO1.setText(member.oriCardNum);
			tvNO.setVisibility(View.VISIBLE);
			tvNO1.setVisibility(View.VISIBLE);
		}else{
			tvNO1.setVisibility(View.GONE);
		}
		
		//微卡号：id 左补零取后 9 位，按 3 位分组
		StringBuffer buffer1 = new StringBuffer("000000000");
		// Example: id 12345 gives "00000000012345", the last nine characters are "000012345", and
		// the two inserts turn it into "000 012 345"; ids longer than nine digits keep only their
		// last nine.
		buffer1.append(member.getId().toString());
		StringBuffer buffer2 = new StringBuffer(buffer1.substring(buffer1.length()-9,buffer1.length()));
		buffer2.insert(3, " ");	
		// Position 7 already counts the space inserted at position 3, so the groups come out as
		// 3-3-3.
		buffer2.insert(7, " ");
		tvNO2.setText(ViewUtils.getStringByResID(R.string.user_member_type_preview_no2, buffer2));

		initQR();
	}
	
	private void initQR(){
		Long userId = MoUserService.getCurrentUserId();
		// The QR image is 110 dp on a side, converted to pixels for the current screen.
		int dimension = ViewUtils.dip2px(110);
	    // Any exception from building the link or the QR bitmap is only logged, and ivQr is left
	    // without a new image.
	    try {
	    	// The link carries the unit, member type and member id, plus the current user id and a
	    	// QR-code tracking source with the "member_preview" tag.
	    	String url = IHooManager.getMemberUrl(member.unitId,member.memberTypeId, member.getId() , null, userId, null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "member_preview");
			Bitmap bitmap=QRCodeUtils.createQRCode(url,dimension,true);
			ivQr.setImageBitmap(bitmap);
		} catch (Exception e) {
			Log.e("error",String.valueOf(e.getMessage()),e);
		}
	}
	
	private void showMoreDialog(){
		final String[] str = { getString(R.string.dialog_select_share) , getString(R.string.dialog_select_chat) , getString(R.string.dialog_select_enter_into_unit) , getString(R.string.dialog_select_apply_bind_card) };
		final String[] choices = str;
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择").setItems(choices, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 	// The tapped entry is matched by its label text rather than by index, so the
				 	// action follows the label wherever it sits in str.
				 	if(choices[which].equals(getResources().getString(R.string.dialog_select_apply_bind_card))){
				 		//申请绑定实体卡
				 		chatToUnitHost();
				 	}
					else if(choices[which].equals(getResources().getString(R.string.dialog_select_enter_into_unit))){
						DialogUtils.showUnitHome(UserMemberPreviewActivity.this, member.unitId.longValue());
					}
					else if(choices[which].equals(getResources().getString(R.string.dialog_select_chat))){
						DialogUtils.chatClerk(UserMemberPreviewActivity.this, member.unitId);
					}
					else if(choices[which].equals(getResources().getString(R.string.dialog_select_share))){
						BitmapDrawable drawable =(BitmapDrawable)ivQr.getDrawable();
						// Shares the member type's name and detail with a link built for the
						// member type id, using the bitmap currently shown in ivQr as the image.
						ShareUtils.share(UserMemberPreviewActivity.this,member.mqMemberType.name , member.mqMemberType.detail, IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP , "member_share" , "mb" , member.mqMemberType.getId()), drawable.getBitmap() , null);
				 	}
				}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// The list adapter is replaced with one built from label/subtitle pairs; taps are still
		// handled by the listener given to setItems.
		CommonDialogAlertAdapter adapter = new CommonDialogAlertAdapter(initDialogItem(choices) , UserMemberPreviewActivity.this);
		dialog.getListView().setAdapter(adapter);
		dialog.setCanceledOnTouchOutside(true);
		
	}
	
	/**
	 * Builds one [label, subtitle] row per choice; only the apply-bind-card label gets the
	 * subtitle "申请绑定实体卡", and every other row gets "". With the four menu choices, only the last
	 * row has a subtitle.
	 */
	private String[][] initDialogItem(String[] str){
		String[][] strr = new String[str.length][2];
		for(int i=0; i<str.length;i++){
			strr[i][0] = str[i];
			if(str[i].equals(getResources().getString(R.string.dialog_select_apply_bind_card))){
				strr[i][1] = "申请绑定实体卡";
			}else{
				strr[i][1] = "";
			}
		}
		return strr;
	}
	
	// 联系店主
	private void chatToUnitHost() {
		// Looks up the unit's admin clerk. An empty errCode means success, and a successful result
		// with no entity does nothing. If that clerk is the current user, a toast is shown instead
		// of a message; otherwise the fixed request text is sent to the clerk. A non-empty errCode
		// is passed to the base handler.
		Long unitId = member.unitId;
		MqClerkService.getUnitAdminClerk(unitId,new QnServiceHandler<MqClerk>(){
			@Override
			public void onComplete(QnServiceResult<MqClerk> result) {
				if(result.errCode.equals("")){
					if(result.entity!=null){
						MqClerk clerk = result.entity;
						if(clerk.userId.equals(MoUserService.getCurrentUserId())){
							ViewUtils.showToast("亲，这是自己的魅店哦！");
						}else{
							sendChat("我要申请绑定会员卡！", clerk.userId);
						}
					}
				}else{
					super.onComplete(result);
				}
			}
		});
	}
	
	/**
	 * Does nothing when str is null. Otherwise it shows a loading indicator, sends str as a text
	 * message to userId, and hides the indicator whatever the outcome; on success it opens the
	 * chat with that user.
	 */
	public void sendChat(final String str , final Long userId){
		// Nothing is ever appended, so the topic id sent is always the empty string.
		StringBuffer topicId = new StringBuffer();
		if(str!=null){
			showLoading(R.string.system_waiting);
			MoChatService.sendText(userId, null,
					topicId.toString(),null, str,null,
					new QnServiceHandler<MoChat>() {
						@Override	
						public void onComplete(QnServiceResult<MoChat> result) {
							hideLoading();
							if (result.errCode.equals("")) {
								DialogUtils.chatTo(UserMemberPreviewActivity.this, userId);
							} else {
								super.onComplete(result);
							}
						}
					});
		}
	}

}
