/*
 * Lists the locally cached data sets, each backed by one CacheItem and identified by its constant
 * name.
 */
package cn.beldavel.ihoo.enums;

import cn.beldavel.android.service.CacheService;
import cn.beldavel.ihold.enums.CacheItem;

/**
 * 客户端需本地缓存的数据
 * 
 */
public enum IHooCacheData implements CacheService.QnCacheData {

	USER_FRIENDS_LIST(CacheItem.USER_FRIENDS_LIST), // 好友列表
	USER_IDOLS_LIST(CacheItem.USER_IDOLS_LIST), // 关注列表
	USER_FANS_LIST(CacheItem.USER_FANS_LIST), // 粉丝列表
	USER_MESSAGE_LIST(CacheItem.USER_CHAT_LIST), // 聊天列表
	USER_MY_PROFILE(CacheItem.USER_MY_PROFILE);// 我的资料

	private String cacheDataCode;
	private CacheService.QnCacheItem[] cacheItems;// 缓存项

	private IHooCacheData(CacheService.QnCacheItem... cacheItems) {
		// toString is not overridden, so the code is the constant name, e.g. USER_MESSAGE_LIST
		// even though its item is USER_CHAT_LIST; renaming a constant changes its code.
		cacheDataCode = toString();
		this.cacheItems = cacheItems;
	}

	@Override
	public String getCacheDataCode() {
		return cacheDataCode;
	}

	@Override
	public CacheService.QnCacheItem[] getCacheItems() {
		return cacheItems;
	}
}
