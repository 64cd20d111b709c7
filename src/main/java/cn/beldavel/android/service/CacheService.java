/*
 * Decides when locally cached data must be fetched again by keeping two static timestamp maps.
 * notifyCacheDataUpdated records when a data set was loaded, notifyCacheItemChanged records when
 * an object kind changed, and isCacheExpired compares both against each item's default period.
 * Callers load data, call notifyCacheDataUpdated, and check isCacheExpired before reusing it. Keys
 * are a code, optionally followed by "|" and a cacheKey, so one data code can have several
 * independently timed caches.
 */
package cn.beldavel.android.service;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 对需要缓存的数据提供从服务器读取数据或用服务要通知更新的功能
 *
 */
public class CacheService {
	
	/**
	 * 对象变化本地记录
	 */
	private static Map<String, Long> cacheItemLastChangeTimeMap = new HashMap<String, Long>();
	
	/**
	 * 数据更新标记
	 */
	private static Map<String, Long> cacheDataLastUpdateTimeMap = new HashMap<String, Long>();
	
	/**
	 * 检查缓存本地数据是否已过时，不宜更新
	 * @param data
	 * @return 是 /否
	 */
	public static boolean isCacheExpired(QnCacheData data, String cacheKey)
	{
		// 如果数据不存在，则为过时
		if (data == null)
		{
			return true;
		}
		// Zero means no time was recorded, so data never marked as updated, or cleared by
		// resetCacheDataTime, is always treated as expired.
		long lastUpdateTime = 0;
		// 获取最后更新的时间
		if (cacheDataLastUpdateTimeMap.containsKey(getCacheDataMapKey(data, cacheKey)))
		{
			lastUpdateTime = cacheDataLastUpdateTimeMap.get(getCacheDataMapKey(data, cacheKey));
		}
		// 如果无缓存时间，为过时
		if (lastUpdateTime == 0)
		{
			return true;
		}
		
		QnCacheItem[] items = data.getCacheItems();
		// 缓存对象为空时，永不过时
		if (items != null && items.length != 0)
		{
			for (QnCacheItem item : items)
			{
				// 检查过期时间
				long defaultExpiredPeriod = item.getDefaultExpiredPeriod();
				// Example: loaded at 1000 with period 60000 and now at 62000 gives 61000 > 60000,
				// so the data is expired; a null period throws NullPointerException when unboxed.
				if (System.currentTimeMillis() - lastUpdateTime > defaultExpiredPeriod)
				{
					return true;
				}
				
				// 检查是否有对象更新
				long itemLastChangeTime = 0;
				if (cacheItemLastChangeTimeMap.containsKey(getCacheItemMapKey(item, cacheKey)))
				{
					itemLastChangeTime = cacheItemLastChangeTimeMap.get(getCacheItemMapKey(item, cacheKey));
				}
				
				// A change stamped after the load forces a reload; one in the same millisecond as
				// the load does not, because the test is strict.
				if (itemLastChangeTime > lastUpdateTime)
				{
					return true;
				}
			}
		}
		
		// Reached only when the item array is null or empty, or when every item is within its
		// period and unchanged since the load.
		return false;
	}

    /**
     * 通知数据已更新，重置缓存过期日期
     *
     * @param data
     */
    public static void notifyCacheDataUpdated(QnCacheData data, String cacheKey) {
        // 如果数据不存在，则忽略
        if (data == null) {
            return;
        }
        cacheDataLastUpdateTimeMap.put(getCacheDataMapKey(data, cacheKey), System
                .currentTimeMillis());
    }
	
	/**
	 * 通知对象已更新，重置对象更改日期
	 * @param item
	 */
	public static void notifyCacheItemChanged(QnCacheItem item, String cacheKey)
	{
		// 如果数据不存在，则忽略
		if (item == null)
		{
			return;
		}
		cacheItemLastChangeTimeMap.put(getCacheItemMapKey(item, cacheKey), System.currentTimeMillis());

        // The change time is recorded even before the application context exists; only the
        // forwarding is skipped then.
        if (QnApplication.appContext != null) {
            QnApplication.appContext.onCacheItemChanged(item, cacheKey);
        }
	}
	
	/**
	 * 通知对象已更新，重置对象更改日期
	 * @param item
	 */
	public static void notifyCacheItemChanged(QnCacheItem item)
	{
		notifyCacheItemChanged(item, null);
	}
	
	/**
	 * 获取对象缓存键值
	 * @param item
	 * @return
	 */
	private static String getCacheItemMapKey(QnCacheItem item, String cacheKey)
	{
		if (StringUtils.stringIsNotEmpty(cacheKey))
		{
			// Example: code "goods" with cacheKey "42" gives "goods|42", while a cacheKey that
			// fails stringIsNotEmpty gives plain "goods".
			return new StringBuffer().append(item.getCode()).append("|").append(cacheKey).toString();
		}
		else
		{
			return item.getCode();
		}
	}

    /**
     * 通过DataCode清除记录的时间
     *
     * @param data
     * @param cacheKey
     */
    public static void resetCacheDataTime(QnCacheData data, String cacheKey) {
        // 如果数据不存在，则忽略
        if (data == null) {
            return;
        }
        // Removing the entry makes the next isCacheExpired read zero and report expired.
        cacheDataLastUpdateTimeMap.remove(getCacheDataMapKey(data, cacheKey));
    }

    /**
     * 获取数据缓存键值
     *
     * @param data
     * @return
     */
    private static String getCacheDataMapKey(QnCacheData data, String cacheKey) {
        if (StringUtils.stringIsNotEmpty(cacheKey)) {
            return new StringBuffer().append(data.getCacheDataCode()).append("|").append(cacheKey)
                    .toString();
        } else {
            return data.getCacheDataCode();
        }
    }
	
	/**
	 * getCode keys the change map, so two kinds sharing a code would share change times.
	 */
	public interface QnCacheItem
	{
		/**
		 * 返回本对象的代码（每种唯一）
		 * @return
		 */
		String getCode();

		/**
		 * 获取默认的无通知条件下缓存过期时间
		 * @return 时间长度（毫秒）
		 */
		Long getDefaultExpiredPeriod();
	}

	public interface QnCacheData
	{
		/**
		 * 返回本对象的代码（每种唯一）
		 * @return
		 */
		String getCacheDataCode();

		/**
		 * 获取缓存的内容对象
		 * @return
		 */
		QnCacheItem[] getCacheItems();
	}
}
