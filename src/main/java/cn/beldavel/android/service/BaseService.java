/*
 * Base for service classes, supplying shared static pieces: byte codes naming each kind of cached
 * object, a process-wide last connection time and service URL, and accessors that delegate to
 * QnApplication.appContext for the HTTP client and location. Its putDeviceAppParams stamps a
 * request with device and app identity plus a signature. Every member is static, so subclasses
 * share one copy of each field. The accessors need appContext to be set before use.
 */
package cn.beldavel.android.service;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.entity.Setting;
import cn.beldavel.android.net.QnHttpClient;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.util.CryptoUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihold.enums.SettingItem;

import java.util.Locale;

public class BaseService {

	/**
	 * 缓存专用 user
	 */
	public static final byte OBJ_TYPE_USER = 1;	
	/**
	 * 缓存专用 商户
	 */
	public static final byte OBJ_TYPE_UNIT = 2;
	/**
	 * 缓存专用 商品
	 */
	public static final byte OBJ_TYPE_GOODS = 3;	
	/**
	 * 缓存专用 主题
	 */
	public static final byte OBJ_TYPE_STATUS = 4;	
	/**
	 * 缓存专用 团购
	 */
	public static final byte OBJ_TYPE_ACTIVITY = 5;	
	/**
	 * 缓存专用 无券团购
	 */
	public static final byte OBJ_TYPE_GROUPON = 6;	
	/**
	 *	缓存专用 订单
	 */
	public static final byte OBJ_TYPE_ORDER = 7;	
	/**
	 * 缓存专用 优惠卡消费
	 */
	public static final byte OBJ_TYPE_REWARD = 8;
	/**
	 * 缓存专用 优惠卡及优惠抵金券消费类型
	 */
	public static final byte OBJ_TYPE_COUPON_TYPE = 9;
	/**
	 * 缓存专用 售货员
	 */
	public static final byte OBJ_TYPE_CLERK = 10;	
	/**
	 * 缓存专用 商户标识标签
	 */
	public static final byte OBJ_TYPE_TAG_AND_TAB = 11;	
	/**
	 * 缓存专用 商户团购类型
	 */	
	public static final byte OBJ_TYPE_TAG = 12;
	/**
	 * 缓存专用 商户团购分组
	 */	
	public static final byte OBJ_TYPE_TAB = 13;
	/**
	 * 缓存专用 商户团购评论
	 */
	public static final byte OBJ_TYPE_COMMENT = 14;	
	/**
	 * 缓存专用 系统管理员
	 */
	public static final byte OBJ_TYPE_SYS_USER = 15;	
	/**
	 * 缓存专用 供货商
	 */
	public static final byte OBJ_TYPE_PROVIDER = 16;	
	/**
	 * 缓存专用 团购中奖
	 */
	public static final byte OBJ_TYPE_AWARD = 17;	
	/**
	 * 缓存专用 地点选择
	 */
	public static final byte OBJ_TYPE_PLACE = 18;	
	/**
	 * 缓存专用 参加团购
	 */
	public static final byte OBJ_TYPE_COIN_ORDER = 19;
	/**
	 * 缓存专用 首页模板
	 */
	public static final byte OBJ_TYPE_INDEX_SCHEME = 20;
	/**
	 * 缓存专用 首页模板
	 */
	public static final byte OBJ_TYPE_INDEX_TEMPLATE = 21;
	/**
	 * 缓存专用 首页内容项或提示
	 */
	public static final byte OBJ_TYPE_INDEX_ITEM = 22;
	/**
	 * 缓存专用 众筹
	 */
	public static final byte OBJ_TYPE_COIN = 23;
	/**
	 * 缓存专用 活动票
	 */
	public static final byte OBJ_TYPE_TICKET = 24;
	/**
	 * 缓存专用 机器
	 */
	public static final byte OBJ_TYPE_MACHINE = 25;
	/**
	 * 缓存专用 营销金账户 
	 */
	public static final byte OBJ_TYPE_CASH = 31;
	/**
	 * 缓存专用 免费商品
	 */
	public static final byte OBJ_TYPE_FREE_GOODS = 32;
	/*
	 * 缓存专用 9.9/19.9团购类型
	*/
	public static final byte OBJ_TYPE_FREE_GROUPON = 33;
	
	/**
	 * 前次连接时间
	 */
	public static long lastConnectTime = 0;
	
	 /**
     * 获取HTTP请求实例
     * @return
     */
    protected static QnHttpClient getHttpClient(){
    	// Throws NullPointerException if called before QnApplication.appContext is assigned.
    	return QnApplication.appContext.getHttpClient();
    }
    
    /**
     * Static and initially null, so one value is shared by every subclass for the whole process.
     */
    public static String serviceUrl = null;
    
    /**
	 * 获取当前位置，如果最新位置无法取得，则取上次位置
	 */
	protected static QnLocation getLastPositionLocation() {
		return QnApplication.appContext.getLastPositionLocation();
	}
	
	 /**
	  * 将设备信息及应用信息向HTTP请求中附加
	  * @param requestParams
	  */
	public static void putDeviceAppParams(RequestParams requestParams){
		String deviceId = SettingService.getDeviceId();
		String androidId = SettingService.getAndroidId();
		String macAddress = SettingService.getMacAddress();

        Long appId = QnApplication.getAppId(null);
        String appBranch = QnApplication.getAppBranch(null);
        Integer appVersionCode = SettingService.getAppVersionCode(null);

        // Server-side time in epoch milliseconds, sent both as a parameter and inside the
        // signature, so each signature is tied to the moment it was built.
        String pst = Long.toString(QnApplication.getServerSideTime().getTime());
        
        // Each parameter name passes through StringUtils.reverse before use, so the literal
        // written here is not the name the server receives; editing a literal changes the name on
        // the wire.
        requestParams.put(StringUtils.reverse("edoCecived"), deviceId);
        requestParams.put(StringUtils.reverse("edoCeciveDbus"), androidId);
        requestParams.put(StringUtils.reverse("cam"), macAddress);
        // appId and appVersionCode are boxed, so a null from either getter throws
        // NullPointerException on these conversions.
        requestParams.put(StringUtils.reverse("dIppa"), appId.toString());
        requestParams.put(StringUtils.reverse("hcnarBppa"), appBranch);
        requestParams.put(StringUtils.reverse("edoCnoisrev"), Integer.toString(appVersionCode));
        requestParams.put(StringUtils.reverse("epyTecived"), Byte.toString((byte) 1));
        requestParams.put(StringUtils.reverse("pst"), pst);

        // 增加DeviceToken
        String pushDeviceToken = SettingService.getStringSetting(SettingItem.PUSH_DEVICE_TOKEN);
        // The push token fields are added only when a token is stored, and they are not covered by
        // the signature below.
        if (StringUtils.stringIsNotEmpty(pushDeviceToken)){
        	requestParams.put(StringUtils.reverse("nekoTeciveDhsup"), pushDeviceToken);
        	requestParams.put(StringUtils.reverse("mroftalPhsup"), Byte.toString((byte) 1));
        }
        
    	// 签名生成
    	StringBuffer builder = new StringBuffer();
        // The signed text is the communication key, then the seven values in exactly this order
        // with no separators, then the key again. A null string value appends "null". The device
        // type and push fields are not part of it.
        builder.append(Setting.COMMUNICATION_KEY)
        		.append(deviceId).append(androidId).append(macAddress)
        		.append(appId).append(appBranch).append(appVersionCode)
        		.append(pst).append(Setting.COMMUNICATION_KEY)
        		;
        
        // The MD5Encode result is upper-cased with the default locale before being added to the
        // request.
        requestParams.put(StringUtils.reverse("ngis"),
                CryptoUtils.MD5Encode(builder.toString()).toUpperCase(Locale.getDefault()));
	}
	
}
