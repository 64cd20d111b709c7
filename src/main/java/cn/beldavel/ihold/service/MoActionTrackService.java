/*
 * Records user actions as local MoActionTrack rows and later sends all stored rows to the server
 * in one JSON request. add must run first, because upload reads whatever add has saved. When the
 * upload succeeds, every stored track is deleted. When it fails, the rows stay, and a new
 * UPLOAD_TRACK row records the error code and the number of tracks sent, so it goes out with the
 * next upload.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoActionTrack;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoActionTrackService extends BaseService {

	/**
	 * 操作失败
	 */
	public static final byte RESULT_FAIL = 0;
	/**
	 * 操作成功
	 */
	public static final byte RESULT_SUCCESS = 1;

	/**
	 * 添加track
	 * 
	 * @param code
	 *            代码
	 * @param result
	 *            结果 1 成功0 失败
	 * @param relateType
	 *            数据类型 
	 * @param relateId
	 *            相关ID
	 * @param relateNum
	 *            相关数字
	 * @param relateText
	 *            相关描述
	 * @param relateData
	 *            相关数据
	 */
	public static void add(String code, Integer result, Byte relateType, Long relateId, String relateText, Integer relateNum, String... relateData) {
		MoActionTrack track = new MoActionTrack();
		track.code = code;
		// A non-null result is narrowed to a byte, and a null result stays null.
		track.result = result == null ? null : result.byteValue();
		track.relateId = relateId;
		track.relateType = relateType;
		track.relateNum = relateNum;
		track.relateText = relateText;

		// relateData is read as alternating key and value strings. For example, ("a","1","b","2")
		// becomes "|a=1|b=2|", and an odd count such as ("a","1","b") becomes "|a=1|b|".
		if (relateData != null && relateData.length > 0) {
			StringBuffer relateDataStr = new StringBuffer();
			int i = 0;
			for (String str : relateData) {
				if (i % 2 == 0) {
					relateDataStr.append("|");
					relateDataStr.append(str);
				} else {
					relateDataStr.append("=");
					relateDataStr.append(str);
				}
				i++;
			}
			relateDataStr.append("|");
			track.relateData = relateDataStr.toString();
		}
		// The absolute action time is stored here; upload later turns it into an age.
		track.actionTime = new Date(System.currentTimeMillis());
		track.save();
	}

	/**
	 * 上传track,
	 */
	public static void upload() {
		RequestParams requestParams = new RequestParams();
		putDeviceAppParams(requestParams);

		List<MoActionTrack> tracks = MoActionTrack.queryAll(MoActionTrack.class);
		// With no stored tracks, no request is sent.
		if (tracks == null || tracks.size() == 0) {
			return;
		}
		// The count is captured as final so the asynchronous callback can report how many tracks
		// the failed request held.
		final int length = tracks.size();

		try {
			JSONObject content = new JSONObject();
			JSONArray trackArray = new JSONArray();
			for (MoActionTrack track : tracks) {
				JSONObject eachTrack = new JSONObject();
				// tos is the track's age in milliseconds at upload time; an action saved 5000 ms
				// earlier sends 5000. actionTime must be set, which add always does.
				eachTrack.put("tos", System.currentTimeMillis() - track.actionTime.getTime());

				// Only non-null fields are sent, under short keys: code, rst, type, id, num, data,
				// text.
				if (track.code != null) {
					eachTrack.put("code", track.code);
				}
				if (track.result != null) {
					eachTrack.put("rst", track.result.byteValue());
				}
				if (track.relateType != null) {
					eachTrack.put("type", track.relateType.byteValue());
				}
				if (track.relateId != null) {
					eachTrack.put("id", track.relateId);
				}
				if (track.relateNum != null) {
					eachTrack.put("num", track.relateNum);
				}
				if (track.relateData != null) {
					eachTrack.put("data", track.relateData);
				}
				if (track.relateText != null) {
					eachTrack.put("text", track.relateText);
				}
				trackArray.put(eachTrack);
			}
			content.put("tracks", trackArray);
			requestParams.put("content", content.toString());
		} catch (Exception e) {
			Log.e(e);
			return;
		}

		MoActionTrackService.getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOTR_ADD", requestParams, new QnServiceHandler<MoActionTrack>() {

			@Override
			public void onComplete(QnServiceResult<MoActionTrack> result) {
				// An empty errCode means success.
				if (result.errCode.equals("")) {
					/* 删除track */
					MoActionTrack.deleteAll(MoActionTrack.class);
				} else {
					// The failure is saved with result 0 (RESULT_FAIL), the error code as text and
					// the track count as number.
					MoActionTrackService.add("UPLOAD_TRACK", 0, null, null, result.errCode, length);
				}
			}
		});
	}
}
