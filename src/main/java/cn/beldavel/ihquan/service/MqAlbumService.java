/*
 * Album operations, each a single static call that fills RequestParams and posts them with
 * postJsonRequestWithOmitUl to serviceUrl plus an action code, with the reply going to the
 * handler. The type constants are 1 for users and 3 for units, not 1 and 2.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihquan.entity.MqAlbum;

/**
 * <b>相册</b>
 */
public class MqAlbumService extends BaseService {

	/**
	 * <b>获取相册列表</b>
	 * @param type {@link #TYPE_USER}、{@link #TYPE_UNIT}
	 * @param relateId userId或unitId
	 * @param albumIds albumId清单，为NULL时不传
	 */
	public static void getAlbumList(Byte type, Long relateId, String albumIds, final QnServiceHandler<MqAlbum> qnServiceHandler) {
		// type and relateId are required, because both are converted with toString and a null
		// throws before any request is made.
		RequestParams params = new RequestParams();
		params.put("type", type.toString());
		params.put("relateId", relateId.toString());
		// relateId is read as a userId when type is TYPE_USER (1) and as a unitId when type is
		// TYPE_UNIT (3). albumIds is sent only when it is non-null.
		if (null != albumIds)
			params.put("albumIds", albumIds);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQAB_GAL", params, qnServiceHandler);
	}

	/**
	 * <b>添加相册</b>
	 * @param type 类型，参考 {@link #TYPE_USER}、{@link #TYPE_UNIT}
	 * @param name 名称
	 */
	public static void addAlbum(Byte type, String name, final QnServiceHandler<MqAlbum> qnServiceHandler) {
		// Only the type and name are sent, and no owner ID is passed with them.
		RequestParams params = new RequestParams();
		params.put("type", type.toString());
		params.put("name", name);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQAB_ADD", params, qnServiceHandler);
	}

	/**
	 * <b>更新相册</b>
	 * @param albumId 相册ID
	 * @param fieldName 字段名称
	 * @param value 字段值
	 */
	public static void updateAlbum(Long albumId, String fieldName, String value, final QnServiceHandler<MqAlbum> qnServiceHandler) {
		RequestParams params = new RequestParams();
		params.put("albumId", albumId.toString());
		// The caller's fieldName becomes the parameter key, so one call changes one field. For
		// example, updateAlbum(7L, "name", "Summer", h) posts albumId=7 and name=Summer to
		// MQAB_UPDATE.
		params.put(fieldName, value);
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQAB_UPDATE", params, qnServiceHandler);
	}

	/**
	 * <b>删除相册</b>
	 */
	public static void removeAlbum(Long albumId, final QnServiceHandler<MqAlbum> qnServiceHandler) {
		RequestParams params = new RequestParams();
		// Removal is keyed only by albumId, which must be non-null.
		params.put("albumId", albumId.toString());
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQAB_REMOVE", params, qnServiceHandler);
	}

	/**
	 * <b>增加拨号次数</b>
	 */
	public static void addTelCount(Long albumId, final QnServiceHandler<MqAlbum> qnServiceHandler) {
		RequestParams params = new RequestParams();
		// Like removeAlbum, this sends only albumId, here to the MQAB_ATC action.
		params.put("albumId", albumId.toString());
		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MQAB_ATC", params, qnServiceHandler);
	}

	/**
	 * 相册类型：用户
	 */
	public static final byte	TYPE_USER	= 1;
	/**
	 * 相册类型：机构（公司）
	 */
	public static final byte	TYPE_UNIT	= 3;
}
