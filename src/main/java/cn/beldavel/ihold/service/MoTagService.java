/*
 * Most methods wrap a tag request as a POST to serviceUrl and report back through a handler,
 * sending only the filters that are present. initTag works locally instead. It parses a
 * comma-separated list of id|name pairs and appends MoTag objects to a list the caller owns,
 * either directly or after collapsing repeated ids.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.entity.MoUser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签Service
 * 
 */
public class MoTagService extends BaseService {
	public static final int LIMIT=10;

	/**
	 * 获取用户标签
	 * 
	 * @param handler
	 */
	public static void getUserTags(QnServiceHandler<MoTag> handler) {
		RequestParams params = new RequestParams();
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUT_GUT", params, handler);
	}

	/**
	 * 按标签搜索用户
	 * 
	 * @param tag
	 * @param tagId
	 * @param handler
	 */
	public static void getUserListByTag(String tag, String tagId, QnServiceHandler<MoUser> handler) {
		RequestParams params = new RequestParams();
		// Null and empty strings both count as absent, so either filter can be omitted; with both
		// absent the request carries no filter at all.
		if (tag != null && !tag.equals(""))
			params.put("tag", tag);
		if (tagId != null && !tagId.equals(""))
			params.put("tagId", tagId);
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUT_GULBT", params, handler);
	}

	/**
	 * 添加Tag
	 * 
	 * @param tag
	 * @param targetUserIds
	 * @param handler
	 */
	public static void addTag(String tag, String targetUserIds, QnServiceHandler<MoTag> handler) {
		RequestParams params = new RequestParams();
		params.put("tag", tag);
		params.put("targetUserIds", targetUserIds);
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUT_ADD", params, handler);
	}

	/**
	 * 搜索标签
	 * 
	 * @param keyword
	 * @param handler
	 */
	public static void searchTagsByKeywords(String keyword, QnServiceHandler<MoTag> handler) {
		RequestParams params = new RequestParams();
		if (StringUtils.stringIsNotEmpty(keyword))
			params.put("keyword", keyword);
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOTS_STBK", params, handler);
	}

	/**
	 * 初始化标签，一根id，一根名
	 * 
	 * @param tags
	 * @param tag
	 * @param initModel
	 *            true id映射tag模式
	 */
	public static void initTag(List<MoTag> tags, String tag, boolean initModel) {
		// An empty or null input leaves the caller's list unchanged.
		if (StringUtils.stringIsEmpty(tag))
			return;
		// Example: "5|red,7|blue" yields tag 5 named red, then tag 7 named blue, added after
		// whatever the list already holds.
		String[] tagArray = tag.split(",");
		Map<Long, String> tagMap = new LinkedHashMap<Long, String>();

		if (tagArray != null && tagArray.length > 0) {
			for (int i = 0; i < tagArray.length; i++) {
				// The pipe is wrapped in a character class because split takes a regex. Items with
				// nothing after the pipe are skipped, and a non-numeric id throws
				// NumberFormatException.
				String[] idTag = tagArray[i].split("[|]");
				if (idTag != null && idTag.length > 1) {
					// In map mode a repeated id keeps its first position but the last name seen,
					// so "5|a,5|b" gives one tag 5 named b; in list mode both entries are added.
					if (initModel)
						tagMap.put(Long.valueOf(idTag[0]), idTag[1]);
					else {
						MoTag moTag = new MoTag();
						moTag.setId(Long.valueOf(idTag[0]));
						moTag.name = idTag[1];
						tags.add(moTag);
					}
				}
			}
		}

		if (initModel && tagMap != null && tagMap.size() > 0) {
			for (Map.Entry<Long, String> entry : tagMap.entrySet()) {
				MoTag moTag = new MoTag();
				moTag.setId(entry.getKey());
				moTag.name = entry.getValue();
				tags.add(moTag);
			}

		}
	}

	/**
	 * 推荐的状态标签
	 * 
	 * @param type
	 */
	public static void getStatusRecommendTags(Byte type, Long areaId, QnServiceHandler<MoTag> handler) {
		RequestParams params = new RequestParams();
		if(type!=null)
			params.put("type", type.toString());
		if(areaId!=null)
			params.put("areaId", areaId.toString());
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOTS_GSRT", params, handler);
	}

	/**
	 * 推荐的物品标签
	 * 
	 * @param handler
	 */
	public static void getGoodsRecommendTags(QnServiceHandler<MoTag> handler) {
		RequestParams params = new RequestParams();
		getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOTS_GGRT", params, handler);
	}
}
