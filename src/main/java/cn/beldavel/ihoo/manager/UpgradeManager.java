/*
 * Checks the server for a newer app version and drives the upgrade prompt. checkNewVersion posts
 * device parameters, a manual flag and the stored settings sign. On success it records the upload
 * time through SettingManager. It then either shows upgradeNotice on an available activity or
 * stores the version in MainActivity.newVersion. The caller's listener receives the raw result
 * last, whatever the outcome. upgradeNotice asks the user to confirm, then starts a
 * DownloadApkProgressDialog for the version's url.
 */
package cn.beldavel.ihoo.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.net.QnHttpClient;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.DownloadApkProgressDialog;
import cn.beldavel.ihold.entity.MoAppVersion;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.MainActivity;
import cn.beldavel.ihoo.activity.WelcomeActivity;

import java.util.Date;

/**
 * iquan版本升级管理类
 */
public class UpgradeManager {
	/**
	 * 检查最新版本
	 *
	 * @param isCollectionMobileInfo 是否上传手机信息
	 * @param showTipMessage         是否需要提示
	 * @param listener： 版本检测完成
	 */
	public static void checkNewVersion(boolean isCollectionMobileInfo, final boolean showTipMessage, final QnServiceHandler<MoAppVersion> listener) {
		QnHttpClient httpClient = QnApplication.appContext.getHttpClient();
		RequestParams param = MoUserService.getDeviceInfoParams(isCollectionMobileInfo);
		// A manual check, one that shows tips, is sent as "1", and a silent one as "0".
		param.put("manual", showTipMessage ? "1" : "0");
		param.put("appSettingSign", SettingService.getStringSetting(SettingItem.APP_SETTING_SIGN)); //全局编号，用于后台判断是否需要更新
		httpClient.postJsonRequestWithOmitAll(BaseService.serviceUrl + "MOAV_CNV", param, new QnServiceHandler<MoAppVersion>() {
			@Override
			public void onComplete(QnServiceResult<MoAppVersion> serviceResult) {
				if (serviceResult.errCode.equals("")) {
					// The timestamp is written on any successful response, whether or not a newer
					// version came back.
					SettingManager.setLastUploadDeviceInfoTime(new Date());
					if (serviceResult.entity != null) { // 服务器上的版本比当前版本新
						// The prompt is shown when tips were requested or the main activity
						// exists, and some activity is there to host it. For example, a silent
						// check with mainActivity null stores the version instead of prompting.
						if ((showTipMessage || IHooActivity.mainActivity != null) && (BaseActivity.currentActivity != null || IHooActivity.mainActivity != null)) { // 显示提示
							// The current activity is preferred over the main activity as the
							// dialog's context.
							upgradeNotice(BaseActivity.currentActivity != null ? BaseActivity.currentActivity : IHooActivity.mainActivity, serviceResult.entity);
						} else { // 不显示提示
							MainActivity.newVersion = serviceResult.entity;
						}
					} else {
						// 已经是最新版本了
						if (showTipMessage) {
							// The message is formatted with the installed version name.
							ViewUtils.showToast(ViewUtils.getStringByResID(R.string.system_upgrade_no_new_version,
									SettingService.getAppVersionName(QnApplication.appContext)));
						}
					}
				} else {
					// Server errors are shown only for manual checks; silent checks stay quiet.
					if (showTipMessage) {
						ViewUtils.showToast(serviceResult.errMsg);
					}
				}
				// Runs after all UI handling, for success, no-update and error alike.
				if (listener != null) {
					listener.onComplete(serviceResult);
				}
			}
		});
	}

	/**
	 * 显示升级提醒
	 *
	 * @param context
	 * @param newVersion
	 */
	public static void upgradeNotice(final Context context, final MoAppVersion newVersion) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.system_upgrade_title);
		dialog.setMessage(ViewUtils.getStringByResID(R.string.system_upgrade_content, newVersion.versionName, newVersion.description));
		// The back key cannot dismiss the prompt, so the user must choose one of the two buttons.
		dialog.setCancelable(false);
		dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Records when the user declined, under LAST_REJECT_UPGRADE.
				SettingService.setDateSetting(SettingItem.LAST_REJECT_UPGRADE, new Date());
				// Declining on the welcome screen also closes that screen.
				if (context instanceof WelcomeActivity) {
					((WelcomeActivity) context).finish();
				}
			}
		});
		dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DownloadApkProgressDialog downloadDialog = new DownloadApkProgressDialog(context, newVersion.url, null, R.string.system_upgrade_faild);
				downloadDialog.setTitle(ViewUtils.getStringByResID(R.string.system_upgrade_downloading_title));
				downloadDialog.setMessage(ViewUtils.getStringByResID(R.string.system_upgrade_downloading_content));
				downloadDialog.setButton(ViewUtils.getStringByResID(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling the download only dismisses its dialog.
						dialog.cancel();
					}
				});
				downloadDialog.show();
			}
		});
		// 升级Button的相关提示事件
		AlertDialog upgradeDialog = dialog.create();
		upgradeDialog.show();
	}
}
