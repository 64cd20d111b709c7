/*
 * Connects the app to external partner sites: a numeric site ID is mapped to a partner code, which
 * selects a request object from PartnerHelper. Authorization runs on the caller's thread, while
 * fetching the current user and posting a status are submitted to ThreadManager as background
 * tasks that report back through a QnSimpleTaskHandler.
 */
package cn.beldavel.ihold.service;

import android.graphics.Bitmap;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.partner.PartnerHelper;
import cn.beldavel.android.partner.domain.PartnerParam;
import cn.beldavel.android.partner.domain.WeiboStatus;
import cn.beldavel.android.partner.domain.WeiboUser;
import cn.beldavel.android.thread.QnSimpleTask;
import cn.beldavel.android.thread.QnSimpleTaskHandler;
import cn.beldavel.android.thread.ThreadManager;
import cn.beldavel.ihold.entity.MoUserPassport;

public class PartnerService {
	/**
	 * 微博授权接入
	 * @param siteId
	 * @param context
	 */
	public static void toAuthorize(Long siteId, BaseActivity context, Class<?> redirectActivity) {
		// The Long site ID is unboxed for getPartnerCodeBySiteId, so a null ID throws
		// NullPointerException; it is caught here, logged and swallowed, and the caller gets no
		// result or signal.
		try {
			String partnerCode = getPartnerCodeBySiteId(siteId);
			PartnerHelper
					.getPartnerWeiboRequest(partnerCode)
					.toAuthorize(siteId, context, redirectActivity);
					
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	/**
	 * 获取微博用户信息
	 * @param siteId
	 * @param url
	 * @param handler
	 */
	public static void getWeiboUser(final Long siteId, final String url, QnSimpleTaskHandler handler) {
		ThreadManager.submit(new QnSimpleTask(handler) {
			@Override
			public void run() {
				try {
					String partnerCode = getPartnerCodeBySiteId(siteId);
					WeiboUser weiboUser = PartnerHelper
							.getPartnerWeiboRequest(partnerCode)
							.getCurrentUser(url);
					// 到达这里即成功
					this.handler.sendSuccessMessage(weiboUser);
					
				} catch (Exception e) {
					Log.e(e);
					// The handler receives only the exception message, which can be null for
					// exceptions created without one.
					this.handler.sendFailureMessage(e.getMessage());
				}
				
				
			}
		});
	}
	
	/**
	 * 发送微博
	 * @param passport
	 * @param content
	 * @param picInfoUrl
	 * @param large
	 * @param handler
	 */
	public static void sendWeiboStatus(final MoUserPassport passport, final String content, final String picInfoUrl, final Bitmap large, QnSimpleTaskHandler handler) {
		ThreadManager.submit(new QnSimpleTask(handler) {
			@Override
			public void run() {
				try {
					PartnerParam param = new PartnerParam();
					// The passport's token pair authorizes the post, and passport.siteId picks the
					// partner in the call below.
					param.setToken(passport.token);
					param.setTokenSecret(passport.tokenSecret);
					
					WeiboStatus status = PartnerHelper
							.getPartnerWeiboRequest(getPartnerCodeBySiteId(passport.siteId))
							.sendStatus(param, content, PicInfoManager.getPicUrl(picInfoUrl), large);
					
					// 到达这里即成功
					this.handler.sendSuccessMessage(status);
					
				} catch (Exception e) {
					Log.e(e);
					this.handler.sendFailureMessage(e.getMessage());
				}
				
				
			}
		});
	}
	
	/**
	 * 根据SiteID获取对应的Partner代码
	 * @param siteId
	 * @return
	 */
	public static String getPartnerCodeBySiteId(long siteId) {
		// Only IDs 2 to 5 are mapped; for example, 3 returns "tencent_weibo".
		if (siteId == (long) 2)
			return "sina_weibo";
		if (siteId == (long) 3)
			return "tencent_weibo";
		if (siteId == (long) 4)
			return "qq_connect";
		if (siteId == (long) 5)
			return "wx_connect";
		
		// Any other ID, including 0 and 1, yields null, so callers must handle an unmapped site.
		return null;
	}
}
