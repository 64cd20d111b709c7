/*
 * Builds server requests for unit and goods category lists, and reads the same two kinds of
 * categories from the locally stored app setting JSON into two static caches. The filter and
 * lookup methods all read those caches through getCategoryListFromLocal(type, false), which parses
 * the setting on first use. clearCategoryListCache, or passing refresh as true, makes the next
 * read parse the setting again. The remaining helpers find Android resource ids by reflection on
 * static fields of a class the caller passes in. They build each field name from a category id or
 * an item name plus a scheme suffix, and return a default when the field can't be read.
 */
package cn.beldavel.ihquan.service;

import cn.beldavel.R;
import cn.beldavel.android.QnApplication;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihquan.entity.MqCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单位分类
 */
public class MqCategoryService extends BaseService {

  // 状态
  public static final byte STATUS_NOMAL = 1; // 正常
  public static final byte STATUS_REMOVED = 9; // 已删除
  public static final long CATEGORY_ID_FEMALE = 7L;
  public static final long CATEGORY_ID_MALE = 7L;
  public static final long CATEGORY_ID_OTHER = 7L;

  // 类别
  public static final byte TYPE_UNIT = 1; // 单位
  public static final byte TYPE_GOODS = 2; // 商品

  // UI小部件方案
  public static final byte UI_SCHEME_NORMAL = 1; // 通常
  public static final byte UI_SCHEME_TAKEOUT = 2; // 外卖
  public static final byte UI_SCHEME_SCHOOL_CLUB = 3; // 校园会所

  // 类别按位位字段
  public static final Integer BP_FLAG_HAS_CHILD = 1; // 有子类别
  /**
   * Both flags are single bits tested with & against MqCategory.bp; the three-argument and
   * four-argument getCategoryListFromLocal drop categories with bit 2 set when hideInEditor is
   * true.
   */
  public static final Integer BP_FLAG_HIDE_IN_EDITOR = 2; // 不能在编辑窗口中使用（如填加单位），仅能在列表窗口中使用（如删选列表）

  // 缓存的单位分类列表
  private static List<MqCategory> unitCategoryList = new ArrayList<MqCategory>();
  // 缓存的商品分类列表
  private static List<MqCategory> goodsCategoryList = new ArrayList<MqCategory>();


  /**
   * 获取单位分类列表
   * 
   * @param allMainSlave
   *          如果areaId为空，是否不区分主次商圈都获取，否则如果mainUnitId和slaveUnitId都为空，则获取乡级单位分类
   * @param excludeIds
   *          需要删除的分类Id，用","分隔
   */
  public static void getUnitCategoryList(String keyword, Long areaId, Long mainUnitId, Long slaveUnitId, boolean allMainSlave,
          String excludeIds, QnServiceHandler<MqCategory> handler) {
    // keyword is always put; every other criterion is added only when it is present, so a null
    // Long or a false flag leaves its key out of the request, and allMainSlave goes out as "1".
    RequestParams params = new RequestParams();
    params.put("keyword", keyword);
    if (areaId != null) {
      params.put("areaId", areaId.toString());
    }
    if (mainUnitId != null) {
      params.put("mainUnitId", mainUnitId.toString());

    }
    if (slaveUnitId != null) {
      params.put("slaveUnitId", slaveUnitId.toString());
    }
    if (allMainSlave) {
      params.put("allMainSlave", "1");
    }
    if (StringUtils.stringIsNotEmpty(excludeIds)) {
      params.put("excludeIds", excludeIds);
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCG_GUCL", params, handler);
  }

  /**
   * 获取商品分类列表
   * 
   * @param allMainSlave
   *          如果areaId为空，是否不区分主次商圈都获取，否则如果mainUnitId和slaveUnitId都为空，则获取乡级商品分类
   * @param excludeIds
   *          需要删除的分类Id，用","分隔
   */
  public static void getGoodsCategoryList(String keyword, Long areaId, Long mainUnitId, Long slaveUnitId, boolean allMainSlave,
          String excludeIds, QnServiceHandler<MqCategory> handler) {
    // Same parameter rules as getUnitCategoryList; only the action code posted to differs.
    RequestParams params = new RequestParams();
    params.put("keyword", keyword);
    if (areaId != null) {
      params.put("areaId", areaId.toString());
    }
    if (mainUnitId != null) {
      params.put("mainUnitId", mainUnitId.toString());

    }
    if (slaveUnitId != null) {
      params.put("slaveUnitId", slaveUnitId.toString());
    }
    if (allMainSlave) {
      params.put("allMainSlave", "1");
    }
    if (StringUtils.stringIsNotEmpty(excludeIds)) {
      params.put("excludeIds", excludeIds);
    }
    getHttpClient().postJsonRequest(BaseService.serviceUrl + "MQCG_GGCL", params, handler);
  }

  /**
   * 删除本地分类缓存列表
   */
  public static void clearCategoryListCache() {
    // Emptying both caches makes the next local read of either type parse the setting again,
    // because an empty cache triggers a reload.
    goodsCategoryList.clear();
    unitCategoryList.clear();

  }

  /**
   * 获取本地分类列表
   * 
   * @param refresh 是否刷新缓存
   */
  public static List<MqCategory> getCategoryListFromLocal(byte type, boolean refresh) {
    // Any type other than TYPE_GOODS, including an unknown value, selects the unit cache.
    List<MqCategory> categoryList = type == TYPE_GOODS ? goodsCategoryList : unitCategoryList;
    // The reload runs when the cache is empty or refresh is true, so a setting whose array is
    // empty is parsed again on every call.
    if (categoryList.size() == 0 || refresh) {
      // The shared list is cleared in place, so callers holding it see the new contents; a JSON
      // error partway through leaves only the categories parsed before it.
      categoryList.clear();
      try {
        // The setting is one JSON object string; goods categories sit under goodsCategories and
        // unit categories under mqCategories.
        JSONObject appSetting = new JSONObject(SettingService.getStringSetting(SettingItem.APP_SETTING_INFO));
        JSONArray categories;
        if (type == TYPE_GOODS) {
          categories = appSetting.getJSONArray("goodsCategories");
        } else {
          categories = appSetting.getJSONArray("mqCategories");
        }
        int c = categories.length();
        for (int i = 0; i < c; i++) {
          JSONObject jo = categories.getJSONObject(i);
          MqCategory category = new MqCategory();
          // id and name are required: a missing key throws JSONException, which ends the loop.
          category.setId(jo.getLong("id"));
          category.name = jo.getString("name");
          // prop, sn and bp are optional and stay unset on the category when their key is absent.
          if (jo.has("prop")) {
            category.prop = jo.getString("prop");
          }
          if (jo.has("sn")) {
            category.sn = jo.getInt("sn");
          }
          if (jo.has("bp")) {
            category.bp = jo.getInt("bp");
          }
          // isNull() is also true for an explicit JSON null, so such a category stays top-level.
          if (!jo.isNull("parentId")) {
            category.parentId = jo.optLong("parentId"); // 如果是null，则返回0
          }
          categoryList.add(category);
        }
      } catch (JSONException e) {
        // The error is only logged, so the caller still gets the cache with whatever was added
        // before the failure, possibly nothing.
        Log.e(e);
      }
    }
    // Returns the static cache itself rather than a copy, so a caller that modifies it changes
    // what every later lookup sees.
    return categoryList;
  }

  /**
   * 获取指定父类别的本地分类列表
   * 
   * @param parentId 上级分类ID
   * @param hideInEditor 此参数为true时表示分类是用在编辑器中的，因为如果加上了BP_FLAG_HIDE_IN_EDITOR标志位的分类不能在编辑器上出现
   */
  public static List<MqCategory> getCategoryListFromLocal(byte type, Long parentId, boolean hideInEditor) {
    // Delegates with no set of allowed ids, so only the parent and editor-flag filters apply.
    return getCategoryListFromLocal(type, parentId, hideInEditor, null);
  }

  /**
   * 获取指定父类别的本地分类列表
   * 
   * @param parentId 上级分类ID
   * @param hideInEditor 此参数为true时表示分类是用在编辑器中的，因为如果加上了BP_FLAG_HIDE_IN_EDITOR标志位的分类不能在编辑器上出现
   */
  public static List<MqCategory> getCategoryListFromLocal(byte type, Long parentId, boolean hideInEditor, Set<Long> includeCategoryIds) {
    // Builds a new list on each call; the cache is only read here.
    List<MqCategory> categoryList = new ArrayList<MqCategory>();
    List<MqCategory> allList = getCategoryListFromLocal(type, false); // 不刷新缓存
    for (MqCategory category : allList) {
      // parentId为空或0时只取第一级分类（父ID为空），否则只取父ID与之相等的分类
      if (!((parentId == null || parentId == 0) && category.parentId != null)
              && (parentId == null || parentId == 0 || parentId.equals(category.parentId))
              // 只有当编辑模式且bp字段存在时才按BP_FLAG_HIDE_IN_EDITOR过滤
              // 关于什么是编辑模式，请参见Boolean型参数hideInEditor的注释
              && (!hideInEditor || category.bp == null || (category.bp & BP_FLAG_HIDE_IN_EDITOR) == 0)
              // 只有当包含的分类ID集合不为空时才过滤
              && (includeCategoryIds == null || includeCategoryIds.contains(category.getId()))) {
        // Example: with parentId 5, hideInEditor true and no id set, a category with parentId 5
        // and bp 3 is skipped because 3 & 2 is nonzero, while one with bp 1 or no bp is kept.
        categoryList.add(category);
      }
    }
    return categoryList;
  }

  /**
   * 根据名称与ID获取分类
   */
  public static MqCategory getCategoryByNameId(byte type, Long categoryId, String categoryName) {
    // Returns the first category whose name equals categoryName or whose id equals categoryId. For
    // TYPE_UNIT, if nothing matches, the result is the last category seen with id
    // CATEGORY_ID_OTHER; otherwise it is null.
    MqCategory result = null;
    for (MqCategory category : getCategoryListFromLocal(type, false)) {
      if (category.name.equals(categoryName) || category.getId().equals(categoryId)) {
        result = category;
        break;
      }
      if (type == TYPE_UNIT && category.getId().equals(CATEGORY_ID_OTHER))
        result = category;
    }
    return result;
  }

  /**
   * 根据名称与ID获取单位分类
   */
  public static MqCategory getUnitCategoryByNameId(Long categoryId, String categoryName) {
    // Same search as getCategoryByNameId with the unit type fixed, but a category with a null id
    // is never compared by id.
    MqCategory result = null;
    for (MqCategory category : getCategoryListFromLocal(TYPE_UNIT, false)) {
      if (category.name.equals(categoryName) || category.getId() != null && category.getId().equals(categoryId)) {
        result = category;
        break;
      }
      if (category.getId() != null && category.getId().equals(CATEGORY_ID_OTHER))
        result = category;
    }
    return result;
  }

  /**
   * 根据名称与ID获取商品分类
   */
  public static MqCategory getGoodsCategoryByNameId(Long categoryId, String categoryName) {
    // No fallback category here: if nothing matches, null is returned. A null categoryId skips the
    // id test, so the search is by name alone.
    MqCategory result = null;
    for (MqCategory category : getCategoryListFromLocal(TYPE_GOODS, false)) {
      if (category.name.equals(categoryName) || categoryId != null && category.getId().longValue() == categoryId) {
        result = category;
        break;
      }
    }
    return result;
  }

  /**
   * 获取用户的推广和追踪标识符对应的默认分类Id
   */
  public static void getDefaultCategoryIdByPromoTrack(QnServiceHandler<MqCategory> handler) {
    // Sends only the device and app parameters that putDeviceAppParams adds, with no category
    // criteria, through the omit-all post variant.
    RequestParams params = new RequestParams();
    putDeviceAppParams(params);
    getHttpClient().postJsonRequestWithOmitAll(BaseService.serviceUrl + "MQCG_GDCBP", params, handler);
  }

  /**
   * 获取Item对应的String资源
   * 
   * @param scheme 方案
   * @param itemName Item字段名
   */
  public static String getUISchemeString(Class<?> clazz, byte scheme, String itemName) {
    // 如果有与方案对应的字符串则取它，否则取通常的字符串
    if (scheme != MqCategoryService.UI_SCHEME_NORMAL) { // 不是通常方案则必须先尝试取特别方案

      // For scheme 2 and item title, the field read is title_scheme2; its static value is turned
      // into text, parsed as an int and used as the string resource id.
      try {
        int id = Integer.parseInt(clazz.getDeclaredField(itemName + "_scheme" + Byte.toString(scheme)).get(null).toString());
        return QnApplication.appContext.getResources().getString(id);
      } catch (Exception ex) {
        // 取不到，继续尝试取通常方案字符串
      }
    }

    // Any failure of the scheme attempt ends up here: a missing field, a value that isn't a
    // number, or a missing resource. The lookup is then retried with the bare item name.
    try {
      int id = Integer.parseInt(clazz.getDeclaredField(itemName).get(null).toString());
      return QnApplication.appContext.getResources().getString(id);
    } catch (Exception ex) {
      // The empty string means neither field could be read as a string resource.
      return "";
    }
  }

  /**
   * 获取Item对应的String资源，方案取自设置
   * 
   * @param itemName Item字段名
   */
  public static String getUISchemeString(Class<?> clazz, String itemName) {
    // The scheme comes from the CATEGORY_UI_SCHEME setting rather than from the caller.
    return getUISchemeString(clazz, SettingService.getByteSetting(SettingItem.CATEGORY_UI_SCHEME), itemName);
  }

  /**
   * 获取Item对应的drawable资源
   * 
   * @param scheme 方案
   * @param itemName Item字段名
   */
  public static int getUISchemeDrawable(Class<?> clazz, byte scheme, String itemName) {

    // 如果有与方案对应的图像则取它，否则取通常的图像
    if (scheme != MqCategoryService.UI_SCHEME_NORMAL) { // 不是通常方案则必须先尝试取特别方案
      // The field value is returned directly as a drawable id; unlike the string version, no
      // resource lookup checks it.
      try {
        // 反射加载各类别对应的图像
        return Integer.parseInt(clazz.getDeclaredField(itemName + "_scheme" + Byte.toString(scheme)).get(null).toString());
      } catch (Exception ex) {
        // 取不到，继续尝试取通常方案图像
      }
    }

    try {
      // 反射加载各类别对应的图像
      return Integer.parseInt(clazz.getDeclaredField(itemName).get(null).toString());
    } catch (Exception ex) {
      // The loading placeholder drawable is returned when neither the scheme field nor the plain
      // field can be read.
      return R.drawable.bg_pic_loading;
    }
  }

  /**
   * 获取Item对应的drawable资源，方案取自设置
   * 
   * @param itemName Item字段名
   */
  public static int getUISchemeDrawable(Class<?> clazz, String itemName) {
    return getUISchemeDrawable(clazz, SettingService.getByteSetting(SettingItem.CATEGORY_UI_SCHEME), itemName);
  }

  /**
   * 根据类别获取图标，如果无法获取则返回默认值
   * 
   * @param category 见ic_category_XX_40中的XX值，一般为分类ID
   */
  public static int getCategoryIcon40(Class<?> clazz, long category, int defValue) {
    // For category 12 the field read is ic_category_12_40; any reflection or parse failure leaves
    // defValue as the result.
    int result = defValue;
    try {
      // 反射加载各类别对应的图像
      result = Integer.parseInt(clazz.getDeclaredField("ic_category_" + Long.toString(category) + "_40").get(null).toString());
    } catch (Exception ex) {
    }
    return result;
  }

  /**
   * 根据类别获取按钮图标，如果无法获取则返回默认值
   * 
   * @param category 见btn_category_XX_90中的XX值，一般为分类ID
   */
  public static int getCategoryBtn90(Class<?> clazz, long category, int defValue) {
    // Same pattern with the btn_category_ prefix and _90 suffix; a failure leaves defValue.
    int result = defValue;
    try {
      // 反射加载各类别对应的图像
      result = Integer.parseInt(clazz.getDeclaredField("btn_category_" + Long.toString(category) + "_90").get(null).toString());
    } catch (Exception ex) {
    }
    return result;
  }

  /**
   * 根据类别获取颜色，如果无法获取则返回默认值
   * 
   * @param category 见category_XX中的XX值，一般为分类ID
   */
  public static int getCategoryColor(Class<?> clazz, long category, int defValue, String suffix) {
    // Unlike the other category lookups this uses getField, which finds public fields, inherited
    // ones included. It also logs each failure before returning defValue.
    int result = defValue;
    try {
      // 反射加载各类别对应的颜色
      result = Integer.parseInt(clazz.getField("category_" + Long.toString(category) + suffix).get(null).toString());
    } catch (Exception ex) {
      Log.e(ex);
    }
    return result;
  }

  /**
   * 根据类别获取背景图片，如果无法获取则返回默认值
   * 
   * @param category 见bg_category_XX中的XX值，一般为分类ID
   */
  public static int getCategoryBg(Class<?> clazz, long category, int defValue, String suffix) {
    // The suffix is appended right after the id: category 3 with suffix _big reads
    // bg_category_3_big.
    int result = defValue;
    try {
      // 反射加载各类别对应的图像
      result = Integer.parseInt(clazz.getDeclaredField("bg_category_" + Long.toString(category) + suffix).get(null).toString());
    } catch (Exception ex) {
    }
    return result;
  }

  /**
   * 根据类别获取图标，如果无法获取则返回默认值
   * 
   * @param category 见ic_category_XX中的XX值，一般为分类ID
   */
  public static int getCategoryIc(Class<?> clazz, long category, int defValue, String suffix) {
    // Same pattern as getCategoryIcon40 but with the suffix chosen by the caller, so a suffix of
    // _40 reads the same field.
    int result = defValue;
    try {
      // 反射加载各类别对应的图像
      result = Integer.parseInt(clazz.getDeclaredField("ic_category_" + Long.toString(category) + suffix).get(null).toString());
    } catch (Exception ex) {
    }
    return result;
  }

  /**
   * 通过分类ID获取UI方案
   */
  public static byte getUISchemeByCategoryId(Long parentCategoryId) {
    if (parentCategoryId == null) {
      return MqCategoryService.UI_SCHEME_NORMAL;
    }
    return MqCategoryService.UI_SCHEME_NORMAL;
  }
}
