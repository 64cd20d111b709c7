/*
 * Lists, reads, adds, updates and deletes a unit's member types, and fetches a unit's default
 * type. Each operation is one static post to its own endpoint, and the handler receives
 * MqMemberType results.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqMemberType;

public class MqMemberTypeService extends BaseService {
	public static final byte STATUS_NOMAL = 1;
	
	public static void getMemberTypeList(Long unitId, QnServiceHandler<MqMemberType> listener) {
		RequestParams arg = new RequestParams();
		// unitId is optional in both getMemberTypeList and getDefaultMemberType; when it is null,
		// the key is omitted.
		if (unitId != null) {
			arg.put("unitId", unitId.toString());
		}
		getHttpClient().postJsonRequest(serviceUrl + "MQMT_GMTL", arg, listener);
	}
	
	public static void getDefaultMemberType(Long unitId, QnServiceHandler<MqMemberType> listener) {
		RequestParams arg = new RequestParams();
		if (unitId != null) {
			arg.put("unitId", unitId.toString());
		}
		getHttpClient().postJsonRequest(serviceUrl + "MQMT_GDMT", arg, listener);
	}
	
	public static void getMemberTypeInfo( Long memberTypeId, QnServiceHandler<MqMemberType> listener){
		RequestParams arg = new RequestParams();
		// memberTypeId is required here and in updateMemberType and deleteMemberType, because
		// toString() on null throws NullPointerException.
		arg.put("memberTypeId", memberTypeId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQMT_GMTI", arg, listener);
	}
	
	public static void addMemberType( String name,  String detail, QnServiceHandler<MqMemberType> listener){
		RequestParams arg = new RequestParams();
		// name and detail are put without null checks. By contrast, updateMemberType sends each of
		// them only when it is non-null.
		arg.put("name", name);
		arg.put("detail", detail);
		getHttpClient().postJsonRequest(serviceUrl + "MQMT_AMT", arg, listener);
	}
	
	public static void updateMemberType(Long memberTypeId, String name,  String detail, boolean setDefaultType, QnServiceHandler<MqMemberType> listener){
		RequestParams arg = new RequestParams();
		arg.put("memberTypeId", memberTypeId.toString());
		if(name != null){
			arg.put("name", name);
		}
		if(detail != null){
			arg.put("detail", detail);
		}
		// "1" is sent only when setDefaultType is true. A false value sends nothing, so this call
		// cannot send an explicit "not default" value.
		if(setDefaultType){
			arg.put("setDefaultType", "1");
		}
		getHttpClient().postJsonRequest(serviceUrl + "MQMT_UMT", arg, listener);
	}
	
	public static void deleteMemberType( Long memberTypeId, QnServiceHandler<MqMemberType> listener){
		RequestParams arg = new RequestParams();
		arg.put("memberTypeId", memberTypeId.toString());
		getHttpClient().postJsonRequest(serviceUrl + "MQMT_DMT", arg, listener);
	}
}
