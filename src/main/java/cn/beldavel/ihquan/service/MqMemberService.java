/*
 * Sends membership requests for a unit. These cover listing a unit's member users and the current
 * user's memberships, a request/agree pair carried through chat content, updating and deleting a
 * member, and checking membership status in a unit. Each static call builds its own params and
 * posts once to its own endpoint. Results reach the handler typed per call as MoUser, MqMember,
 * MoChatContent or MqMemberType. agreeAddMemberWithChat identifies the request by a chat content
 * id rather than a member id.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoChatContent;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihquan.entity.MqMember;
import cn.beldavel.ihquan.entity.MqMemberType;

public class MqMemberService extends BaseService {	
	/**
	 * memberTypeId, start and limit are all optional; if all three are null, the request carries
	 * no fields.
	 */
	public static void getUnitMemberUserList(Long memberTypeId, Integer start, Integer limit, QnServiceHandler<MoUser> listener){
		RequestParams arg = new RequestParams();
		if(memberTypeId != null){
			arg.put("memberTypeId", memberTypeId.toString());
		}
		if(start != null){
			arg.put("start", start.toString());
		}		
		if(limit != null){
			arg.put("limit", limit.toString());
		}
		getHttpClient().postJsonRequest(serviceUrl + "MQMB_GUMUL", arg, listener);
	}
	
	public static void getUserMemberList( QnServiceHandler<MqMember> listener){
		RequestParams arg = new RequestParams();
		getHttpClient().postJsonRequest(serviceUrl + "MQMB_GUML", arg, listener);
	}
	
	/**
	 * 请求成为会员，并生成消息（mo_chat_content）
	 * 
	 * @param clerkId
	 * @param memberTypeId 可空
	 * @param listener
	 */
	public static void requestAddMemberWithChat(Long clerkId,Long memberTypeId, QnServiceHandler<MoChatContent> listener){
		RequestParams arg = new RequestParams();
		// clerkId is required. It is dereferenced unconditionally, so a null value throws
		// NullPointerException before any request is made.
		arg.put("clerkId", clerkId.toString());				
		if (memberTypeId != null) {
			arg.put("memberTypeId", memberTypeId.toString());
		}				
		getHttpClient().postJsonRequest(serviceUrl + "MQMB_RAMWC", arg, listener);
	}
	
	/**
	 * 同意消息中的会员请求
	 * 
	 * @param chatContentId
	 * @param listener
	 */
	public static void agreeAddMemberWithChat(Long chatContentId,  QnServiceHandler<MoChatContent> listener){
		RequestParams arg = new RequestParams();
		arg.put("chatContentId", chatContentId.toString());		
		getHttpClient().postJsonRequest(serviceUrl + "MQMB_AAMWC", arg, listener);
	}	
	
	/**
	 * 更新会员的会员类型和卡号
	 * 
	 * @param memberId
	 * @param memberTypeId 可空
	 * @param oriCardNum 客户拿到的卡上的卡号
	 * @param listener
	 */
	public static void updateMember(Long memberId, Long memberTypeId,String oriCardNum,  QnServiceHandler<MqMember> listener){
		RequestParams arg = new RequestParams();
		// memberId is required, and null throws NullPointerException here. memberTypeId and
		// oriCardNum are sent only when given, and a null leaves that key out of the request.
		arg.put("memberId", memberId.toString());
		if (memberTypeId != null) {
			arg.put("memberTypeId", memberTypeId.toString());
		}
		if (oriCardNum != null) {
			arg.put("oriCardNum", oriCardNum);
		}
		getHttpClient().postJsonRequest(serviceUrl + "MQMB_UM", arg, listener);
	}
	
	/**
	 * 删除会员
	 * 
	 * @param memberId
	 * @param listener
	 */
	public static void deleteMember( Long memberId, QnServiceHandler<MqMember> listener){
		RequestParams arg = new RequestParams();
		// A null memberId throws NullPointerException before anything is posted.
		arg.put("memberId", memberId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQMB_DM", arg, listener);
	}
	
	/**
	 * 检查用户在该单位的会员状态
	 * 
	 * @param sourceUnitId
	 * @param listener
	 */
	public static void checkUserMemberStatusByUnitId(Long sourceUnitId,QnServiceHandler<MqMemberType> listener){
		RequestParams arg = new RequestParams();
		// The parameter is named sourceUnitId here, but it is sent under the key "unitId".
		arg.put("unitId", sourceUnitId.toString());		
		getHttpClient().postJsonRequest(serviceUrl + "MQMB_CUMSBU", arg, listener);
	}
}
