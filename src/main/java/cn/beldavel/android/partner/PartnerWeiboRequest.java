package cn.beldavel.android.partner;

import android.graphics.Bitmap;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.partner.domain.PartnerParam;
import cn.beldavel.android.partner.domain.WeiboStatus;
import cn.beldavel.android.partner.domain.WeiboUser;

/**
 * 合作方微博接入：授权、取授权用户、发微博。由 PartnerHelper 按合作方代码给出。
 */
public interface PartnerWeiboRequest {

	/**
	 * 授权页面结果的 requestCode，调用方在 onActivityResult 中按它取回跳转地址
	 */
	int REQUEST_CODE_AUTHORIZE = 1001;

	/**
	 * 打开授权页面 redirectActivity（extra: "url" 授权地址, "siteId"），
	 * 以 REQUEST_CODE_AUTHORIZE 等待其返回带授权信息的跳转地址
	 */
	void toAuthorize(Long siteId, BaseActivity context, Class<?> redirectActivity) throws Exception;

	/**
	 * 从授权后的跳转地址中取得用户及令牌信息（可能访问网络，勿在主线程调用）
	 */
	WeiboUser getCurrentUser(String url) throws Exception;

	/**
	 * 发一条微博（访问网络，勿在主线程调用）
	 */
	WeiboStatus sendStatus(PartnerParam param, String content, String picUrl, Bitmap large) throws Exception;
}
