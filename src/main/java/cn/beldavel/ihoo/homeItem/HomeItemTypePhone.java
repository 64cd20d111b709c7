/*
 * Handles a tap on the phone tile of a shop's home screen by gathering numbers, letting the user
 * pick one and opening the dialer, or by offering a chat with the shop's administrator when there
 * is no number. The numbers are cached in mqCustomUi.mqContactInfoList: onItemClick puts the
 * unit's own tel first, then getContactInfoList appends the numbers it fetches, and later taps
 * reuse that list. initPhone builds the dialog rows in list order, so the row picked in
 * initPhoneList indexes the list directly. showDialog and toChat form the fallback path that looks
 * up the admin clerk and opens a chat.
 */
package cn.beldavel.ihoo.homeItem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitProfileActivity;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqContactInfo;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqContactInfoService;
import cn.beldavel.ihquan.service.MqOperateLogService;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话类型
 * 
 *
 */
public class HomeItemTypePhone extends BaseHomeItemType
{
	public HomeItemTypePhone()
	{
		defaultName="电话";
		defaultIco = "res://"+Integer.toString(R.drawable.btn_tel);
	}

	@Override
	public void onItemClick(final Context context,final MqCustomUi mqCustomUi, MqHomeItem mqHomeItem)
	{
		String tel=mqCustomUi.mqUnit.tel;
			// A non-empty cached list means the numbers were gathered on an earlier tap, so the
			// dialog opens at once with no request.
			if(mqCustomUi.mqContactInfoList!=null&&mqCustomUi.mqContactInfoList.size()!=0)
			{
				initPhoneList(context,mqCustomUi);
			}else {
				if(mqCustomUi.mqContactInfoList==null)
				{
					mqCustomUi.mqContactInfoList=new ArrayList<MqContactInfo>();
				}
				// The unit's tel is added with no name, and that missing name later makes a pick
				// log a unit call instead of counting a contact.
				if(StringUtils.stringIsNotEmpty(tel))
				{
					MqContactInfo contactInfo=new MqContactInfo();
					contactInfo.content=tel;
					mqCustomUi.mqContactInfoList.add(contactInfo);
				}
				// The fetch runs even when tel is empty; if it fails, any tel entry already added
				// stays, so the next tap skips the fetch and lists only that number.
				getContactInfoList(context, mqCustomUi);
			}
	}
	
	/**
	 * 获取联系人电话
	 * @param context
	 * @param mqCustomUi
	 */
	private void  getContactInfoList(final Context context,final MqCustomUi mqCustomUi)
	{
		((BaseActivity)context).showLoading(R.string.system_loading);
		MqContactInfoService.getContactInfoList(mqCustomUi.unitId, MqContactInfoService.TYPE_TEL, new QnServiceHandler<MqContactInfo>()
		{

			@Override
			public void onComplete(QnServiceResult<MqContactInfo> result)
			{
				((BaseActivity)context).hideLoading();
				// An empty errCode marks success; any other result goes to the handler's default
				// onComplete.
				if (result.errCode.equals(""))
				{
					if(result.list!=null&&result.list.size()>0)
					{
						// Fetched contacts go after the unit tel, so a tel plus two contacts gives
						// three rows with the tel first.
						mqCustomUi.mqContactInfoList.addAll(result.list);
						initPhoneList(context,mqCustomUi);
					}else {
						// With nothing fetched, the dialog still opens if the unit tel was added;
						// only a fully empty list falls back to the chat prompt.
						if(mqCustomUi.mqContactInfoList==null||mqCustomUi.mqContactInfoList.size()==0)
						{
							showDialog(mqCustomUi.unitId,context,mqCustomUi);
						}else {
							initPhoneList(context,mqCustomUi);
						}
					}
				} else {
					super.onComplete(result);
				};
			}
		});
	  }
	
	/**
	 * 初始化电话
	 * @param mqCustomUi
	 * @return
	 */
	private CharSequence[] initPhone(MqCustomUi mqCustomUi,Context context)
	{
		List<MqContactInfo> mqContactInfoList = mqCustomUi.mqContactInfoList;
		CharSequence[] phones=new CharSequence[mqContactInfoList.size()];
		for(int i=0;i<mqContactInfoList.size();i++)
		{
			MqContactInfo mqContactInfo = mqContactInfoList.get(i);
			//如果名字不为空显示电话和名字
			if(StringUtils.stringIsNotEmpty(mqContactInfo.name))
			{
				// Two spaces join name and number so that initText can split the styling at the
				// first space.
				phones[i]=initText(mqContactInfo.name+"  "+mqContactInfo.content,context);
			}else {
				phones[i]=mqContactInfo.content;
			}
		}
		return phones;
	}
	
	/**
	 * 初始化电话列表
	 * @param context
	 * @param mqCustomUi
	 */
	private void initPhoneList(final Context context,final MqCustomUi mqCustomUi)
	{
		
		
		final CharSequence[] items=initPhone(mqCustomUi,context);
		AlertDialog telListDialog = new AlertDialog.Builder(context)
		.setTitle("亲，联络谁？")
		.setItems(items, new DialogInterface.OnClickListener()
		{ 
		           public void onClick(DialogInterface dialog, int which)
		           {
		        	   // which is the row index and equals the list index; a row with no number
		        	   // leads to the chat prompt instead.
		        	   if(StringUtils.stringIsNotEmpty(mqCustomUi.mqContactInfoList.get(which).content))
		        	   {
		        		   //保存电话统计
		        		   if(StringUtils.stringIsNotEmpty(mqCustomUi.mqContactInfoList.get(which).name))
		        		   {
		        			   MqContactInfoService.addTelCount(mqCustomUi.mqContactInfoList.get(which).getId(), new QnServiceHandler<MqContactInfo>(){
		        				   @Override
		        				   public void onComplete(QnServiceResult<MqContactInfo> result) { }
		        			   });
		        		   }else {
		        			   
		        			   MqOperateLogService.add(MqOperateLogService.TYPE_CALL_UNIT, mqCustomUi.unitId,null, new QnServiceHandler<MqCustomUi>(){
		        				   @Override
		        				   public void onComplete(QnServiceResult<MqCustomUi> result) { }
		        			   });
						}
		        		   Uri uri=Uri.parse("tel:"+mqCustomUi.mqContactInfoList.get(which).content);
		        	        // ACTION_DIAL only opens the dialer with the number filled in; the
		        	        // user still places the call.
		        	        Intent intent=new Intent(Intent.ACTION_DIAL, uri);
		        	        context.startActivity(intent);
		        	   }else {
		        		   showDialog(mqCustomUi.unitId,context,mqCustomUi);
					}
		        	   
		        	   
		          }
		      }).create();
		telListDialog.show();
		telListDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 申请当家
	 * @param context
	 * @param mqCustomUi
	 */
	private void applyHost(Context context, MqCustomUi mqCustomUi) {
		Intent intent = new Intent(context, UnitProfileActivity.class);
		intent.putExtra("id",mqCustomUi.unitId);
		intent.putExtra("showDialog",true);
		intent.putExtra("mqCustomUi",mqCustomUi);
		context.startActivity(intent);
	}

	  /**
	   * 电话不方便
	   * @param unitId
	   * @param context
	   * @param mqCustomUi
	   */
	  private void  showDialog(final Long unitId,final Context context,final MqCustomUi mqCustomUi)
	  {
		  // Only the 转接 button has a listener, and it starts toChat; 下次 gets null.
		  ViewUtils.alert("亲，电话不方便","可和魅店经理私聊。", new DialogInterface.OnClickListener()
		  {
		 	  
			  public void onClick(DialogInterface dialog, int which) {
				  toChat(unitId,context);
			  }
		  }, "转接", null, "下次", true);
	  }

	  /**
	   * 和经理或管理员聊天
	   * @param unitId 魅店ID
	   * @param context
	   */
	private void toChat(Long unitId,final Context context) {
		// Looks up the unit's admin clerk and, on success, opens a chat with that clerk's userId.
		MqClerkService.getUnitAdminClerk(unitId, new QnServiceHandler<MqClerk>(){
			@Override
			public void onComplete(QnServiceResult<MqClerk> result) {

				if (result.errCode.equals("")) {
					//进入聊天窗口
					DialogUtils.chatTo(context,result.entity.userId);
				}else{
					super.onComplete(result);
				}

			}
		});
	}
	
	private SpannableString initText(String text,Context context)
	{
		SpannableString spannableString=new SpannableString(text);
		// Splits at the first space: in "Li  123" the first space is at index 2, so "Li" gets the
		// 24px size and the rest gets 20px and gray #666666. A space inside the name moves the
		// split into the name.
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), text.indexOf(" "),text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan((int)context.getResources().getDimension(R.dimen.text_size_eq_20px)), text.indexOf(" "),text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan((int)context.getResources().getDimension(R.dimen.text_size_eq_24px)), 0,text.indexOf(" "), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannableString;
	}

}
