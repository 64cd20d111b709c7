/*
 * Reads administrative areas from the local MoArea table by id, type, parent or name. It walks the
 * parent chain from county to city to province, either to pick the area matching a device location
 * or to build a combined display name. getUnitAreaList instead posts a query to the server and
 * hands the reply to the caller's handler.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.entity.MoArea;

import java.util.List;

public class MoAreaService extends BaseService {
	/**
	 * 区域类型：国家
	 */
	public static final byte TYPE_COUNTRY = 1;
	/**
	 * 区域类型：省份
	 */
	public static final byte TYPE_PROVINCE = 2;
	/**
	 * 区域类型：地市
	 */
	public static final byte TYPE_CITY = 3;
	/**
	 * 区域类型：区县
	 */
	public static final byte TYPE_COUNTY = 4;

	/**
	 * 中国
	 */
	public static final long AREA_ID_CHINA = 3524l;

	/**
	 * 获得对应区域数据
	 * 
	 * @param areaId
	 *            区域id
	 * @return 区域，没有则为未知区域
	 */
	public static MoArea getAreaById(Long areaId) {
		// A missing id gives a placeholder area that keeps the requested id, has country type and
		// is named "未知区域", so this never returns null.
		MoArea area = MoArea.load(MoArea.class, areaId);
		if (area == null) {
			area = new MoArea();
			area.setId(areaId);
			area.type = MoAreaService.TYPE_COUNTRY;
			area.name = "未知区域";
		}
		return area;
	}

	/**
	 * 获取省份列表
	 * 
	 * @return
	 */
	public static List<MoArea> getProvinceList() {
		// The type is passed as a string, here "2".
		return MoArea.query(MoArea.class, "type=?", new String[] { Byte.toString(MoAreaService.TYPE_PROVINCE) });
	}

	/**
	 * 获取对应类型的地区列表
	 * 
	 * @param parentId
	 *            父级区域Id
	 * @return
	 */
	public static List<MoArea> getAreaListByParentId(Long parentId) {
		// parentId must not be null, because toString on null throws. Children named "市辖区" are
		// left out.
		return MoArea.query(MoArea.class, "parentId=? and name <> ?", new String[] { parentId.toString(), "市辖区" });
	}

	/**
	 * 获取坐标对应的区域数据
	 * 
	 * @return
	 */
	public static MoArea getAreaByLocation(QnLocation location) {
		if (location == null) {
			return null;
		}
		// Matching starts from the county name alone; with no county, the result is null.
		String area = location.county;
		if (StringUtils.stringIsEmpty(area)) {
			return null;
		}
		if (area.length() == 2) {
			area = area.substring(0, 1) + "　" + area.substring(1, 2);
		}
		List<MoArea> areas = MoArea.query(MoArea.class, "name=?", new String[] { area });
		if (areas != null && areas.size() == 1) {
			return areas.get(0);
		}
		// When several rows share the name, the first whose parent is named like the location's
		// city wins. Failing that, the first whose grandparent is named like the province wins,
		// and otherwise the first row.
		if (areas != null && areas.size() > 1) {
			String city = location.city;
			if (StringUtils.stringIsNotEmpty(city)) {
				for (MoArea a : areas) {
					if (a != null && a.parentId != null) {
						MoArea parent = MoArea.load(MoArea.class, a.parentId);
						if (parent != null && parent.name != null && parent.name.equals(city)) {
							return a;
						}
					}
				}
			}
			String province = location.province;
			if (StringUtils.stringIsNotEmpty(province)) {
				for (MoArea a : areas) {
					if (a != null && a.parentId != null) {
						MoArea parent = MoArea.load(MoArea.class, a.parentId);
						if (parent != null && parent.parentId != null) {
							MoArea parentParent = MoArea.load(MoArea.class, parent.parentId);
							if (parentParent != null && parentParent.name != null && parentParent.name.equals(province)) {
								return a;
							}
						}
					}
				}
			}
			return areas.get(0);
		}
		// A null or empty query result gives null.
		return null;
	}

	/**
	 * 获取对应区域的组合名称
	 * 
	 * @param areaId
	 *            区域Id
	 * @return 例如“广东省 - 广州市”
	 */
	public static String getDisplayName(Long areaId, String separator) {
		// An unknown id gives an empty string.
		MoArea area = MoArea.load(MoArea.class, areaId);
		if (area == null) {
			return "";
		}
		// A null parent id ends the chain early, so an area with no parents yields just its own
		// name.
		MoArea parentArea = area.parentId == null ? null : MoArea.load(MoArea.class, area.parentId);
		MoArea parentParentArea = parentArea == null || parentArea.parentId == null ? null : MoArea.load(MoArea.class, parentArea.parentId);
		// 构建区域名称
		StringBuffer areaString = new StringBuffer();
		if (parentParentArea != null) {
			areaString.append(parentParentArea.name);
		}
		// The parent is skipped when it is named "市辖区" or "县", or when it repeats the
		// grandparent's name. For example, with grandparent "北京市", parent "市辖区" and area "东城区",
		// the result is "北京市 - 东城区".
		if (parentArea != null && !parentArea.name.equals("市辖区") && !parentArea.name.equals("县") && !parentArea.name.equals(areaString.toString())) {
			if (areaString.length() != 0) {
				areaString.append(separator);
			}
			areaString.append(parentArea.name);
		}
		// The separator is added only after a non-empty prefix. With "广东省", "广州市" and "天河区" the
		// result is "广东省 - 广州市 - 天河区".
		if (areaString.length() != 0) {
			areaString.append(separator);
		}
		areaString.append(area.name);
		return areaString.toString();
	}

	/**
	 * 获取对应区域的组合名称
	 * 
	 * @param areaId
	 *            区域Id
	 * @return 例如“广东省 - 广州市”
	 */
	public static String getDisplayName(Long areaId) {
		return getDisplayName(areaId, " - ");
	}

	/**
	 * 根据参数获取可用单位所在区域的列表
	 * 
	 * @param categoryId
	 *            商品分类
	 * @param mainUnitId
	 *            主体单位id
	 * @param slaveUnitId
	 *            附属单位id
	 * @param allMainSlave
	 *            属商品/主商品
	 * @param excludeIds
	 *            排除id（eg:already+ids)
	 * @param handler
	 *            处理器
	 */
	public static void getUnitAreaList(String keyword, Long categoryId, Long mainUnitId, Long slaveUnitId, boolean allMainSlave, String excludeIds, QnServiceHandler<MoArea> handler) {
		RequestParams requestParams = new RequestParams();
		// The keyword is always put; the other filters are sent only when they are set.
		requestParams.put("keyword", keyword);
		if (categoryId != null) {
			requestParams.put("categoryId", categoryId.toString());
		}
		if (mainUnitId != null) {
			requestParams.put("mainUnitId", mainUnitId.toString());
		}
		if (slaveUnitId != null) {
			requestParams.put("slaveUnitId", slaveUnitId.toString());
		}
		// allMainSlave is sent only as "1" when true; when false the parameter is left out.
		if (allMainSlave) {
			requestParams.put("allMainSlave", "1");
		}
		if (StringUtils.stringIsNotEmpty(excludeIds)) {
			requestParams.put("excludeIds", excludeIds);
		}
		// The result is delivered to the caller's handler rather than returned.
		getHttpClient().postJsonRequest(serviceUrl + "MOAS_GUAL", requestParams, handler);
	}
}
