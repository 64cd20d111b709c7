/*
 * Shows one membership-card type with a QR preview and lets the user apply for it through a clerk,
 * share it, or contact a clerk. The type comes from the "data" extra, from a lookup by
 * "memberTypeId", or from a default-type lookup; once it is set, refreshInfo fills the header,
 * texts and QR code. Applying and the "联络" menu item branch the same way: use the preset clerk,
 * else fetch the clerk list, else reuse the cached list. The fields type, clerk and clerkList are
 * shared by these paths, and the methods that read type directly only run after it has been set.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoChatContent;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.ClerkListAlertAdapter;
import cn.beldavel.ihoo.dialogItem.DialogItemShare;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.QRCodeUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqMemberType;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqMemberService;
import cn.beldavel.ihquan.service.MqMemberTypeService;

import java.util.ArrayList;
import java.util.List;

public class UserApplyMemberActivity extends IHooActivity implements View.OnClickListener{

	private TextView tvTypeName;
	private TextView tvDetail;
	private Button btnApply;
	private RelativeLayout rlCard;
	private ImageView ivSign;
	
	private TextView tvUnitName;
	private TextView tvNO1;
	private TextView tvNO2;
	private ImageView ivQr;
	
	/**
	 * Clerk passed in the intent; when non-null, applying and contacting skip the clerk list.
	 */
	private MqClerk clerk;
	/**
	 * Filled only by a successful, non-empty fetch, then reused so later taps don't query again.
	 */
	private List<MqClerk> clerkList=new ArrayList<MqClerk>();
	/**
	 * Null until one of the three loading paths sets it; the network paths set it asynchronously.
	 */
	private MqMemberType type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_apply_member);
		initView();
		Bundle b=getIntent().getExtras();
		// A serialized type takes priority and is shown at once, with no request.
		if (b!=null && b.getSerializable("data")!=null) {
			type=(MqMemberType) b.getSerializable("data");
			refreshInfo();
		} else if (getIntent().hasExtra("memberTypeId")) {
			// getLongExtra falls back to 0 if the value is not a long.
			getMemberType(getIntent().getLongExtra("memberTypeId", 0));
		}else {
			// Only reached while type is still null, so the unit id passed here is null.
			getDefaultMemberType();
		}
		clerk=(MqClerk) getIntent().getSerializableExtra("clerk");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		tvTypeName=(TextView) findViewById(R.id.tvTypeName);
		tvDetail=(TextView) findViewById(R.id.tvDetail);
		btnApply=(Button) findViewById(R.id.btnApply);
		rlCard=(RelativeLayout) findViewById(R.id.rlCard);
		ivSign=(ImageView) findViewById(R.id.ivSign);
		tvUnitName=(TextView) findViewById(R.id.tvUnitName);
		tvNO1=(TextView) findViewById(R.id.tvNO1);
		tvNO2=(TextView) findViewById(R.id.tvNO2);
		ivQr=(ImageView) findViewById(R.id.ivQr);
		int[][] stringIds={{R.string.user_apply_member_text1,R.string.user_apply_member_text2},
				{R.string.user_apply_member_text3,R.string.user_apply_member_text4}};
		bottomCloudBar.setStringId(stringIds);
		bottomCloudBar.initView();
		btnApply.setOnClickListener(this);
		headerBar.bindMoreBtnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}
	
	private void initHeaderBar(){
		// Reads type.unitName, so this must only run once type is set, as it does from
		// refreshInfo.
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "申请", type.unitName, null, null, false);
	}
	
	private void refreshInfo(){
		initHeaderBar();
		tvDetail.setText(type.detail);
		tvTypeName.setText(type.name);
		tvUnitName.setText(type.unitName);
		initQR();
	}
	
	private void initQR(){
		long guid=MoUserService.getCurrentUserId();
		// The 110dp QR side is converted to pixels for the current screen density.
		int size=ViewUtils.dip2px(110);
		try {
			// The preview code uses the QR track source with the "member_preview" tag; if encoding
			// throws, the error is logged and ivQr keeps its previous image.
			Bitmap bitmap=QRCodeUtils.createQRCode(IHooManager.getMemberUrl(type.unitId, type.getId(), null, null, guid, null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "member_preview"), size, true);
			ivQr.setImageBitmap(bitmap);
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		if (v==btnApply) {
			apply();
		}
	}
	
	private void showDialog(){
		if (type==null) {
			return;
		}
		// The shared QR image is larger than the preview, 180dp.
		int size=ViewUtils.dip2px(180);
		Bitmap bitmap=null;
		try {
			// If this throws, bitmap stays null and the share item is still built with it.
			bitmap=QRCodeUtils.createQRCode(IHooManager.getMemberUrl(type.unitId, type.getId(), null, null, MoUserService.getCurrentUserId(), null, MoUserService.PROMO_TRACK_SOURCE_QRCODE, "member_share"), size, true);
		} catch (Exception e) {
			Log.e(e);
		}
		DialogUtils.showMoreDialog(this,
				new IDialogItem[]{
					new DialogItemShare(this,
						type.unitName+"的会员卡",
						"发现"+type.unitName+"的"+type.name+"很实惠，必须推荐，申请后出示即可使用。",
						IHooManager.getMemberUrl(type.unitId, type.getId(), null, null, MoUserService.getCurrentUserId(), null, MoUserService.PROMO_TRACK_SOURCE_APP, "member_share"),
						bitmap,
						null,
						null),
					new IDialogItem(){

						@Override
						public String getTitle() {
							return "联络";
						}

						@Override
						public void onClick(
								DialogInterface dialogInterface) {
							// Same three-way choice as apply, but the clerk picked from the list
							// opens a chat instead of sending an application.
							if(clerk!=null)
								DialogUtils.chatTo(UserApplyMemberActivity.this, clerk.userId);
							else if(clerkList==null||clerkList.size()==0){
								UserApplyMemberActivity.this.getClerkList(listenerChat,R.string.clerk_list_alertdialog_title);
							}else{
								showClerkListDialog(UserApplyMemberActivity.this,clerkList, listenerChat,R.string.clerk_list_alertdialog_title);
							}
						}

						@Override
						public void getTitleSize() {}
				}},
				true);
	}
	
	View.OnClickListener listenerApply=new View.OnClickListener() {
		public void onClick(View v) {
			// Expects the clicked row view to carry its MqClerk under the tag_first key.
			MqClerk clerk = (MqClerk) v.getTag(R.id.tag_first);
			requestAddMemberWithChat(clerk);
		}
	};
	
	View.OnClickListener listenerChat=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MqClerk clerk = (MqClerk) v.getTag(R.id.tag_first);
			DialogUtils.chatTo(UserApplyMemberActivity.this, clerk.userId);
		}
	};
	
	private void apply(){
		if(clerk!=null)
			requestAddMemberWithChat(clerk);
		else if(clerkList==null||clerkList.size()==0){
			// The fetched list is shown in a dialog whose rows trigger listenerApply.
			getClerkList(listenerApply,R.string.clerk_list_alertdialog_apply_member_title);
		}else{
			showClerkListDialog(UserApplyMemberActivity.this,clerkList, listenerApply,R.string.clerk_list_alertdialog_apply_member_title);
		}
	}
	
	private void getClerkList(View.OnClickListener listener,int res){
		if (type==null) {
			return;
		}
		MqClerkService.getClerkList(type.unitId, true, false, false, 0, 10, null, null, null, new QnServiceHandler<MqClerk>(){
			public void onComplete(QnServiceResult<MqClerk> result) {
				// Loading is hidden before the result is checked, so it is cleared on success and
				// on error.
				UserApplyMemberActivity.this.hideLoading();
				if (result.errCode.equals("")) {
					// An empty or null list leaves clerkList unchanged and shows no dialog, so the
					// next tap fetches again.
					if(result.list!=null&&result.list.size()>0){
						clerkList =result.list;
						showClerkListDialog(UserApplyMemberActivity.this,clerkList, listener,res);
					}
				} else {
					// Errors go to the default QnServiceHandler handling.
					super.onComplete(result);
				}
			};
		});
	}
	
	private void showClerkListDialog(Context context,List<MqClerk> data,View.OnClickListener listener,int res){   
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(res)
		.setIcon(0)
		.setItems(new String[0], null).create();
		// The dialog is created with an empty item array so it has a list view for the custom
		// adapter to fill.
		dialog.show();
		// the empty item list only creates the ListView; the adapter supplies the clerks
		dialog.getListView().setAdapter(new ClerkListAlertAdapter(data,context,dialog,listener));
		dialog.setCanceledOnTouchOutside(true);
    }
	
	private void getMemberType(Long memberTypeId){
		MqMemberTypeService.getMemberTypeInfo(memberTypeId, new QnServiceHandler<MqMemberType>(){
			public void onComplete(QnServiceResult<MqMemberType> result) {
				if (result.errCode.equals("")) {
					// A success with no entity leaves type unset and the screen blank.
					if(result.entity!=null){
						type=result.entity;
						refreshInfo();
					}
				} else {
					super.onComplete(result);
				}
			};
		});
	}
	
	private void getDefaultMemberType(){
		// With type still null, as when called from onCreate, the default type is requested
		// without a unit id.
		MqMemberTypeService.getDefaultMemberType(type == null ? null : type.unitId, new QnServiceHandler<MqMemberType>(){
			public void onComplete(QnServiceResult<MqMemberType> result) {
				if (result.errCode.equals("")) {
					if(result.entity!=null){
						type=result.entity;
						refreshInfo();
					}
				} else {
					super.onComplete(result);
				}
			};
		});
	}
	
	private void requestAddMemberWithChat(MqClerk clerk){
		if (type==null) {
			return;
		}
		// Needs both the clerk and type ids; on success the chat opens with the target user named
		// in the returned chat content.
		MqMemberService.requestAddMemberWithChat(clerk.getId(), type.getId(), new QnServiceHandler<MoChatContent>(){
			public void onComplete(QnServiceResult<MoChatContent> result) {
				if (result.errCode.equals("")) {
					DialogUtils.chatTo(UserApplyMemberActivity.this, result.entity.targetUserId);
				} else {
					super.onComplete(result);
				}
			};
		});
	}

}
