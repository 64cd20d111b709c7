/*
 * Static helpers for status feeds, posting, uploads and share resources, plus local lookups of
 * categories and media files. Most methods copy their arguments into a RequestParams and post it
 * to serviceUrl plus an endpoint name; the caller's handler receives the asynchronous reply, so
 * none of these calls returns server data. The list queries share a paging scheme: "start" and
 * "limit", with maxId and sinceId left out when 0. The upload helpers read
 * BaseService.lastConnectTime to decide whether to attach the token. The category helpers parse a
 * JSON array kept in settings, and getExternalFileList pages through a MediaStore query.
 */
package cn.beldavel.ihold.service;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.AsyncHttpResponseHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.ihold.entity.MoAt;
import cn.beldavel.ihold.entity.MoComment;
import cn.beldavel.ihold.entity.MoShareResource;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoStatusCategory;
import cn.beldavel.ihold.enums.SettingItem;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static; requests go through getHttpClient() and serviceUrl from BaseService.
 */
public class MoStatusService extends BaseService {

	/**
	 * Default page size sent as "limit". getStatusList always sends "10", while overloads that
	 * take a limit fall back to it only when theirs is null (or, in getUnitTimeline, null or 0).
	 */
	public static final int LIMIT = 10;

	/**
	 * Compared with the "level" field of the category entries read by getStatusCategory and
	 * getStatusCategoryByNameId.
	 */
	public static final byte STATUS_CATEGORY_LEVEL_1 = 1; // 分类等级
	public static final byte STATUS_CATEGORY_LEVEL_2 = 2;

	public static final long STATUS_CATEGORY_ID_QA = 1; // 一对一问答
	public static final long STATUS_CATEGORY_ID_ACTIVITY = 2;// 活动邀请

	/**
	 * Status type codes; none is referenced inside this class.
	 */
	public static final byte TYPE_NOMAL = 1;//普通状态
	public static final byte TYPE_ORDER = 2;//预约状态
	public static final byte TYPE_USER = 3;//个人状态
	public static final byte TYPE_GUIDE = 4;
	public static final byte TYPE_ACTIVITY = 5;//活动状态
	public static final byte TYPE_TRIAL = 6;//免费体验状态
	public static final byte TYPE_VOTE = 7;//投票状态

	/**
	 * Sent as "type" on every getAtMeStatusList call.
	 */
	public static final String AT_TYPE_WEIBO = "1";

	public static long lastFollowStatusUpdateTime;

	/**
	 * maxId and sinceId are unboxed by the != 0 tests, so both must be non-null; passing 0 leaves
	 * that bound out. categoryIds is sent whenever non-null, even if empty, and limit is always
	 * LIMIT.
	 */
	public static void getStatusList(String categoryIds, boolean hasPic,
			Long maxId, Long sinceId, int start,
			QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		if (categoryIds != null)
			params.put("categoryIds", categoryIds);

		if (hasPic)
			params.put("hasPic", "1");

		if (maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != 0)
			params.put("sinceId", sinceId.toString());

		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(LIMIT));

		getHttpClient().postJsonRequest(serviceUrl + "MOST_HOME_TL", params,
				handler);
	}

	/**
	 * Strings are sent only when non-empty. maxId, sinceId and areaId are skipped when null or 0,
	 * but tagId is sent for any non-null value, 0 included. Example: limit null gives "10" and
	 * limit 5 gives "5".
	 */
	public static void getStatusList(String userIds, String goodsIds, String unitIds, boolean hasPic,
									 Long maxId, Long sinceId, int start, Integer limit, String types, Long tagId,
									 Long areaId, String itemCode, QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		if (StringUtils.stringIsNotEmpty(userIds))
			params.put("userIds", userIds);

		if (StringUtils.stringIsNotEmpty(goodsIds))
			params.put("goodsIds", goodsIds);

		if (StringUtils.stringIsNotEmpty(unitIds))
			params.put("unitIds", unitIds);

		if (hasPic)
			params.put("hasPic", "1");

		if (maxId != null && maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != null && sinceId != 0)
			params.put("sinceId", sinceId.toString());

		if (StringUtils.stringIsNotEmpty(itemCode))
			params.put("itemCode", itemCode);

		params.put("start", String.valueOf(start));
		params.put("limit", limit != null ? limit.toString() : String.valueOf(LIMIT));

		if (StringUtils.stringIsNotEmpty(types)) {
			params.put("types", types);
		}

		if (tagId != null) {
			params.put("tagId", tagId.toString());
		}

		if (areaId != null && areaId != 0) {
			params.put("areaId", areaId.toString());
		}

		getHttpClient().postJsonRequest(serviceUrl + "MOST_GSTL", params,
						handler);
	}

	/**
	 * userId is required because toString is called on it; unlike the first getStatusList, null
	 * maxId or sinceId is accepted and simply omitted.
	 */
	public static void getUserTimeline(Long userId, String categoryIds, boolean hasPic,
			Long maxId, Long sinceId, int start,
			QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId.toString());
		if (categoryIds != null)
			params.put("categoryIds", categoryIds);

		if (hasPic)
			params.put("hasPic", "1");

		if (maxId != null && maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != null && sinceId != 0)
			params.put("sinceId", sinceId.toString());

		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(LIMIT));

		getHttpClient().postJsonRequest(serviceUrl + "MOST_USER_TL", params,
				handler);
	}

	public static void getUnitTimeline(Long unitId, String categoryIds, boolean hasPic, boolean includeAll, Long maxId,
									   Long sinceId, int start, Integer limit, String itemCode, String types,
									   QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		params.put("unitId", unitId.toString());
		if (StringUtils.stringIsNotEmpty(categoryIds))
			params.put("categoryIds", categoryIds);

		if (hasPic)
			params.put("hasPic", "1");

		if (includeAll)
			params.put("includeAll", "1");

		if (maxId != null && maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != null && sinceId != 0)
			params.put("sinceId", sinceId.toString());

		if (StringUtils.stringIsNotEmpty(itemCode)) {
			params.put("itemCode", itemCode);
		}

		params.put("start", String.valueOf(start));

		// Example: limit 0 or null sends "10", while limit 30 sends "30".
		if (limit != null && limit != 0) {
			params.put("limit", String.valueOf(limit));
		} else {
			params.put("limit", String.valueOf(LIMIT));
		}

		if (StringUtils.stringIsNotEmpty(types)) {
			params.put("types", types);
		}

		getHttpClient().postJsonRequest(serviceUrl + "MOST_UNIT_TL", params,
						handler);
	}

	/**
	 * Same parameter rules as the first getStatusList, including non-null maxId and sinceId; only
	 * the endpoint differs.
	 */
	public static void userFavoriteUnitTimeline(String categoryIds,
			boolean hasPic, Long maxId, Long sinceId, int start,
			QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		if (categoryIds != null)
			params.put("categoryIds", categoryIds);

		if (hasPic)
			params.put("hasPic", "1");

		if (maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != 0)
			params.put("sinceId", sinceId.toString());

		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(LIMIT));

		getHttpClient().postJsonRequest(serviceUrl + "MOST_UFU_TL", params,
				handler);
	}

	/**
	 * Same parameter rules as userFavoriteUnitTimeline, posted to a different endpoint.
	 */
	public static void hotUnitTimeline(String categoryIds,
			boolean hasPic, Long maxId, Long sinceId, int start,
			QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		if (categoryIds != null)
			params.put("categoryIds", categoryIds);

		if (hasPic)
			params.put("hasPic", "1");

		if (maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != 0)
			params.put("sinceId", sinceId.toString());

		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(LIMIT));

		getHttpClient().postJsonRequest(serviceUrl + "MOST_HU_TL", params,
				handler);
	}

	/**
	 * types and itemCode are added only when non-empty, and the page size is fixed at LIMIT.
	 */
	public static void getUserStatusList(Long userId, String categoryIds,
			boolean hasPic, Long maxId, Long sinceId, int start, String types,
			String itemCode, QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId.toString());
		if (categoryIds != null)
			params.put("categoryIds", categoryIds);

		if (hasPic)
			params.put("hasPic", "1");

		if (maxId != null && maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != null && sinceId != 0)
			params.put("sinceId", sinceId.toString());

		if (StringUtils.stringIsNotEmpty(types)) {
			params.put("types", types);
		}

		if (StringUtils.stringIsNotEmpty(itemCode)) {
			params.put("itemCode", itemCode);
		}

		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(LIMIT));

		getHttpClient().postJsonRequest(serviceUrl + "MOST_GUSL", params,
				handler);
	}

	/**
	 * maxId, sinceId and start are all unboxed or dereferenced, so none may be null; "type" always
	 * carries AT_TYPE_WEIBO.
	 */
	public static void getAtMeStatusList(Long maxId, Long sinceId, Long start,
			QnServiceHandler<MoAt> handler) {
		RequestParams params = new RequestParams();
		if (maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != 0)
			params.put("sinceId", sinceId.toString());

		params.put("start", start.toString());
		params.put("limit", String.valueOf(LIMIT));
		params.put("type", MoStatusService.AT_TYPE_WEIBO);
		getHttpClient().postJsonRequest(serviceUrl + "MOAT_MTNS", params,
				handler);
	}

	/**
	 * Resolves the Uri to a file path and streams that file as the "image" part. Any exception,
	 * such as an unresolvable path or a missing file, is logged and passed to handler.onFailure,
	 * and no request is sent.
	 */
	public static void uploadTempImageFile(Context context, Uri imageUri,
			final AsyncHttpResponseHandler handler) {
		InputStream stream = null;
		try {
			RequestParams params = new RequestParams();
			String filePath = SystemUtils.getFilePath(context, imageUri);
			stream = new FileInputStream(filePath);

			// The extension test ignores case, so "photo.GIF" uploads as tempImage.gif; every
			// other file is named tempImage.jpg.
			if (filePath.toLowerCase(Locale.getDefault()).endsWith(".gif"))
				params.put("image", stream, "tempImage.gif");
			else
				params.put("image", stream, "tempImage.jpg");

			// Example: if the last server exchange was 200000 ms ago, which is over 180000, the
			// token and device params are added. At 100000 ms they are left out. A lastConnectTime
			// of 0 always adds them.
			if (BaseService.lastConnectTime == 0
					|| System.currentTimeMillis() - BaseService.lastConnectTime > 180000) {
				// 对超过3分钟时间而没有与服务器交互的请求验证身份
				params.put("token",
						SettingService.getStringSetting(SettingItem.USER_TOKEN));
				BaseService.putDeviceAppParams(params);
			}
			// A random value from 0 to 1000000, so successive uploads usually carry different "t"
			// values.
			params.put("t", Long.toString(Math.round(Math.random() * 1000000)));
			getHttpClient().post(serviceUrl + "MOST_UPLOAD", params, handler);
		} catch (Exception err) {
			Log.e(err);
			handler.onFailure(err);
		} finally {
			// A failure to close is only logged and never reaches the handler.
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					Log.e(e);
				}
		}
	}

	public static void uploadTempImageFile(Bitmap bitmap,
			AsyncHttpResponseHandler handler) {
		// A null bitmap is reported as success with an empty body and sends no request.
		if (bitmap == null) {
			handler.onSuccess("");
			return;
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 80 into memory, so the whole image is held as a byte array
		// before posting.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		RequestParams params = new RequestParams();

		params.put("image",
				new ByteArrayInputStream(stream.toByteArray()),
				"tempImage.jpg");

		if (BaseService.lastConnectTime == 0
				|| System.currentTimeMillis() - BaseService.lastConnectTime > 180000) {
			// 对超过3分钟时间而没有与服务器交互的请求验证身份
			params.put("token", SettingService.getStringSetting(SettingItem.USER_TOKEN));
			BaseService.putDeviceAppParams(params);
		}
		params.put("t", Long.toString(Math.round(Math.random() * 1000000)));
		getHttpClient().post(serviceUrl + "MOST_UPLOAD", params, handler);  
	}

	/**
	 * Posts a new status. userId comes from MoUserService.getCurrentUserId(), and text, imgUrl and
	 * categoryId are put even when null; the other fields are optional.
	 */
	public static void sendStatus(String text, String imgUrl,
                                  String atUserIds, String tags, Long pictureId, String categoryId,
                                  Long shareResourceId, QnLocation location, boolean syncToAlbum,
                                  Long orderId, Integer rank, Long goodsId, String extraTags, Long areaId,
                                  QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		params.put("userId", MoUserService.getCurrentUserId().toString());
		params.put("text", text);
		params.put("imgUrl", imgUrl);

		// tags is skipped when null or empty, and atUserIds below follows the same rule.
		if (tags != null && !tags.equals(""))
			params.put("tags", tags);

		if (atUserIds != null && !atUserIds.equals(""))
			params.put("atUserIds", atUserIds);

		params.put("categoryId", categoryId);
		if (pictureId != null && pictureId != 0)
			params.put("pictureId", Long.toString(pictureId));

		if (shareResourceId != null && shareResourceId != 0)
			params.put("shareResourceId", Long.toString(shareResourceId));

		if (syncToAlbum) {
			params.put("syncToAlbum", "1");
		}

		QnLocation currentLocation = getLastPositionLocation();

		// Location precedence: an explicit location wins and is sent with accuracy "0". Otherwise
		// the last known position is used only when the geo status is 1, adding its accuracy and,
		// when present, weather and temperature. With neither, no position fields are sent.
		if (location != null) {
			params.put("lon", location.lon.toString());
			params.put("lat", location.lat.toString());
			params.put("accuracy", "0");
			params.put("location",
					location.location);
		} else {
			if (currentLocation != null
					&& MoUserService.getGeoStatus().equals((byte) 1)) {
				params.put("lon", currentLocation.lon.toString());
				params.put("lat", currentLocation.lat.toString());
				params.put("accuracy", currentLocation.accuracy.toString());
				params.put("location",
						 currentLocation.location);
				if (currentLocation.weather != null)
					params.put("weather", currentLocation.weather);
				
				if (currentLocation.temp != null)
					params.put("temp", currentLocation.temp.toString());
			}
		}

		if (orderId != null && orderId != 0)
			params.put("orderId", orderId.toString());

		if (rank != null)
			params.put("rank", rank.toString());

		if (goodsId != null)
			params.put("goodsId", goodsId.toString());

		// extraTags uses the same "tags" key as tags above, so when both are non-empty both puts
		// target one key.
		if (StringUtils.stringIsNotEmpty(extraTags))
			params.put("tags", extraTags);

		if (areaId != null && areaId != 0)
			params.put("areaId", areaId.toString());

		// Posted with postJsonRequestWithOmitAll rather than the postJsonRequest used by the
		// timeline queries.
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOST_UPDATE",
				params, handler);

	}

	/**
	 * statusId is required; userId, start and limit are omitted when null, and orderDir goes out
	 * under the lowercase key "orderdir".
	 */
	public static void show(Long statusId, Long userId, Integer start,
			Integer limit, String orderDir, QnServiceHandler<MoStatus> handler) {
		RequestParams p = new RequestParams();
		p.put("statusId", statusId.toString());
		if (userId != null)
			p.put("userId", userId.toString());

		if (orderDir != null)
			p.put("orderdir", orderDir);

		if (start != null)
			p.put("start", start.toString());

		if (limit != null)
			p.put("limit", limit.toString());

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOST_SHOW", p,
				handler);
	}

	/**
	 * Same paging rules as getAtMeStatusList: maxId, sinceId and start must be non-null, and 0
	 * drops maxId or sinceId.
	 */
	public static void getCommentMeStatusList(Long maxId, Long sinceId,
			Long start, QnServiceHandler<MoComment> handler) {
		RequestParams params = new RequestParams();
		if (maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != 0)
			params.put("sinceId", sinceId.toString());

		params.put("start", start.toString());
		params.put("limit", String.valueOf(LIMIT));
		getHttpClient().postJsonRequest(serviceUrl + "MOCM_CTM", params,
				handler);
	}

	/**
	 * Same paging rules as getCommentMeStatusList, with status results and the omit-all post
	 * variant.
	 */
	public static void getRepostMeStatusList(Long maxId, Long sinceId,
			Long start, QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		if (maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != 0)
			params.put("sinceId", sinceId.toString());

		params.put("start", start.toString());
		params.put("limit", String.valueOf(LIMIT));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOST_RPME",
				params, handler);
	}

	/**
	 * autoComment is always sent as "1" or "0", and tags is put unconditionally.
	 */
	public static void sendRepeat(long statusId, String text, boolean autoComment, String tags,QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		params.put("statusId", Long.toString(statusId));
		params.put("text", text);
		params.put("tags", tags);
		params.put("autoComment", autoComment ? "1": "0");
		QnLocation currentLocation = getLastPositionLocation();

		// Position is attached only when a last position exists and the geo status is 1; unlike
		// sendStatus, no weather or temperature is added.
		if (currentLocation != null
				&& MoUserService.getGeoStatus().equals((byte) 1)) {
			params.put("lon",
							 currentLocation.lon.toString());
			params.put("lat",
					 currentLocation.lat.toString());
			params.put("accuracy",
					currentLocation.accuracy.toString());
			params.put("location", currentLocation.location);
		}

		getHttpClient().postJsonRequestWithOmitUl(serviceUrl + "MOST_REPOST",
				params, handler);
	}

	public static void remove(long statusId,
			QnServiceHandler<MoStatus> handler) {

		RequestParams params = new RequestParams();
		// Only the status id is sent.
		params.put("statusId", Long.toString(statusId));
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOST_REMOVE",
				params, handler);
	}

	/**
	 * type is always sent; maxId, sinceId and start must be non-null, and 0 drops maxId or
	 * sinceId.
	 */
	public static void getHotStatusList(String type, Long maxId, Long sinceId,
			Long start, QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		if (maxId != 0)
			params.put("maxId", maxId.toString());

		if (sinceId != 0)
			params.put("sinceId", sinceId.toString());

		params.put("start", start.toString());
		params.put("limit", String.valueOf(LIMIT));
		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOST_HOT_TL", params, handler);
	}

	/**
	 * hasPic is a Boolean unboxed by the if test, so it must be non-null. start is omitted when
	 * null, limit is always LIMIT, and onlyFollow is sent as "1" only when true.
	 */
	public static void getNearStatusList(double lon, double lat, Integer start,
			Boolean hasPic, String categoryIds, boolean onlyFollow,
			QnServiceHandler<MoStatus> handler) {
		RequestParams params = new RequestParams();
		params.put("lon", String.valueOf(lon));
		params.put("lat", String.valueOf(lat));
		if (start != null)
			params.put("start", start.toString());

		params.put("limit", String.valueOf(LIMIT));
		
		if (hasPic)
			params.put("hasPic", "1");

		if (categoryIds != null)
			params.put("categoryIds", categoryIds);

		if (onlyFollow){
			params.put("onlyFollow", "1");
		}

		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOST_NSL", params, handler);
	}

	/**
	 * 获取状态类别列表，如果parentId或level为null或空字符串，则该查询条件忽略
	 */
	public static void getCategory(String parentId, String level,
			QnServiceHandler<MoStatusCategory> handler) {
		RequestParams params = new RequestParams();
		if (parentId != null && !parentId.equals(""))
			params.put("parentId", String.valueOf(parentId));

		if (level != null && !level.equals(""))
			params.put("level", String.valueOf(level));

		getHttpClient().postJsonRequestWithOmitAll(
				serviceUrl + "MOSC_GCL", params, handler);
	}

	/**
	 * 根据查询条件从设置项中获取类别列表，如果参数 parentId 和 level 都为null，则获取所有列表
	 */
	public static List<MoStatusCategory> getStatusCategory(Long parentId,
			Byte level) {
		List<MoStatusCategory> resultList = new ArrayList<MoStatusCategory>();
		// When the setting is an empty string, the method returns an empty list without parsing.
		String json = SettingService
				.getStringSetting(SettingItem.STATUS_CATEGORY_JSON_STRING);
		if (!json.equals("")) {
			JSONArray array;
			try {
				array = new JSONArray(json);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = array.getJSONObject(i);
					// optLong yields 0 when an entry has no parentId, so such entries match a
					// parentId filter of 0.
					Long pId = obj.optLong("parentId");
					byte iLevel = (byte) obj.getInt("level");

					// Example: parentId 1 with level null keeps every entry whose parentId is 1.
					// Adding level 2 also requires that entry's level to be 2.
					if ((parentId == null || parentId.equals(pId))
							&& (level == null || level.equals(iLevel))) {

						MoStatusCategory mc = new MoStatusCategory();
						mc.setId(obj.getLong("id"));
						mc.level = iLevel;
						mc.name = obj.getString("name");
						mc.orderFlag = (byte) obj.getInt("orderFlag");
						mc.parentId = pId;
						resultList.add(mc);
					}

				}

			} catch (JSONException err) {
				// A malformed array or an entry missing id, name, level or orderFlag stops the
				// scan. Entries matched before it are still returned.
				Log.e(err);
			}
		}

		return resultList;
	}

	/**
	 * 根据名字或id从设置项中获取分类实体
	 * 
	 * @return 如果name或id不存在，则返回null，否则返回MoStatusCategory对象
	 */
	public static MoStatusCategory getStatusCategoryByNameId(
			String name, Long id) {
		// Returns the first entry, in stored order, whose name equals name or whose id equals id;
		// either match is enough. With name "A" and id 5, an entry with id 5 named "B" that comes
		// before "A" is returned. A null name never matches by name.
		String json = SettingService
				.getStringSetting(SettingItem.STATUS_CATEGORY_JSON_STRING);
		if (!json.equals("")) {
			JSONArray array;
			try {
				array = new JSONArray(json);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = array.getJSONObject(i);
					String mName = obj.getString("name");
					Long mId = obj.getLong("id");

					if (mName.equals(name) || mId.equals(id)) {
						MoStatusCategory mc = new MoStatusCategory();
						mc.setId(obj.getLong("id"));
						mc.level = (byte) obj.getInt("level");
						mc.name = obj.getString("name");
						mc.orderFlag = (byte) obj.getInt("orderFlag");
						mc.parentId = obj.optLong("parentId");
						return mc;
					}

				}

			} catch (JSONException err) {
				// A parse error is logged and yields null, the same as no match.
				Log.e(err);
			}
		}

		return null;
	}

	/**
	 * 根据uri从媒体库获取本地文件列表
	 */
	public static List<MoShareResource> getExternalFileList(Uri uri,
			int limit, int offset, byte type, Context context) {

		// limit and offset are appended to the sort clause, ordering by _ID. Example: limit 20 and
		// offset 40 gives "_id limit 20 offset 40", so rows 41 to 60 are returned.
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, MediaStore.Images.Media._ID + " limit " + limit
						+ " offset " + offset);
		List<MoShareResource> resultList = new ArrayList<MoShareResource>();

		try {
			while (cursor.moveToNext()) {
				String picId = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String picName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
				String picPath = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// 判断文件是否存在
				File f = new File(picPath);
				// Rows whose DATA path is gone from disk are skipped, so a page can hold fewer
				// than limit entries.
				if (!f.exists()) {
					continue;
				}

				String thumbnailPath = "";
				MoShareResource p = new MoShareResource();
				// Only a type equal to the first element of TYPE_IMAGE counts as an image. Any
				// other type gets the TYPE_MUSIC default categories and an empty thumbnail path.
				if (type == MoShareResourceService.TYPE_IMAGE[0].byteValue()) {
					// 如果是图片，获取其thumbnail的url
					Cursor thumbnailCursor = context.getContentResolver()
							.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
									null,
									MediaStore.Images.Thumbnails.IMAGE_ID
											+ "=?", new String[] { picId }, null);
					try {
						// If several thumbnail rows exist, the last one read wins; with none,
						// thumbnailPath stays "".
						while (thumbnailCursor != null && thumbnailCursor.moveToNext()) {
							thumbnailPath = thumbnailCursor.getString(thumbnailCursor.getColumnIndexOrThrow("_data"));
						}
					} finally {
						if (thumbnailCursor != null)
							thumbnailCursor.close();
					}
					p.defaultCategoryId1 = MoShareResourceService.TYPE_IMAGE[1].longValue();
					p.defaultCategoryId2 = MoShareResourceService.TYPE_IMAGE[2].longValue();
				} else {
					p.defaultCategoryId1 = MoShareResourceService.TYPE_MUSIC[1].longValue();
					p.defaultCategoryId2 = MoShareResourceService.TYPE_MUSIC[2].longValue();
				}
				p.setId(Long.valueOf(picId));
				p.name = picName;
				p.filePath = picPath;
				p.fileThumbnailPath = thumbnailPath;
				p.isSelected = false;
				p.type = type;
				resultList.add(p);
			}

		} catch (IllegalArgumentException e) {
			// A missing column makes getColumnIndexOrThrow throw. The error is printed and the
			// loop ends, and entries gathered so far are returned.
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// 如果取到数量等于limit，则在list最后增加一个标识（name为null），用于查看更多
		if (resultList.size() == limit) {
			MoShareResource p = new MoShareResource();
			p.type = resultList.get(0).type;
			p.name = null;
			resultList.add(p);
		}
		return resultList;
	}

	public static void listShareResource(Byte type, int start, int limit,
			QnServiceHandler<MoShareResource> handler) {
		// type is omitted when null; start and limit are sent exactly as given, with no LIMIT
		// default.
		RequestParams params = new RequestParams();
		if (type != null)
			params.put("type", String.valueOf(type));

		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		getHttpClient().postJsonRequest(serviceUrl + "MOSR_LSR", params,
				handler);
	}

	/**
	 * 获取漫画列表
	 */
	public static void getCartoonList(QnServiceHandler<MoShareResource> handler) {
		RequestParams params = new RequestParams();
		// The group ids are read from settings and sent unchanged.
		params.put("groupIds",
				SettingService.getStringSetting(SettingItem.CARTOON_GROUP_IDS));
		getHttpClient().postJsonRequest(serviceUrl + "MOSR_GCL", params, handler);
	}

	public static void getStatusListByUri(String uri,Integer start,Integer limit,QnServiceHandler<MoStatus> handler){
		RequestParams params = new RequestParams();
		
		// uri is sent only when non-empty; start and limit are always sent through String.valueOf.
		if(StringUtils.stringIsNotEmpty(uri))
			params.put("uri", uri);
		
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		getHttpClient().postJsonRequest(serviceUrl + "MOST_GSLBURI", params, handler);
	}
}
