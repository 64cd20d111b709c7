/*
 * Uploads the user's backup content and fetches the latest backup. Both calls use the
 * postJsonRequestWithOmitAll variant of the BaseService HTTP client, and results arrive in a
 * MaDataBackup handler. Each request is labelled with the application id from QnApplication, and
 * backup also sends the installed version code.
 */
package cn.beldavel.ihclock.service;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.ihclock.entity.MaDataBackup;

public class MaDataBackupService extends BaseService {

    public static final int LIMIT = 10;

    /**
     * 用户备份数据
     *
     * @param content
     * @param relateAmount
     * @param handler
     */

    public static void backup(String content, Integer relateAmount,
                              final QnServiceHandler<MaDataBackup> handler) {
        final RequestParams params = new RequestParams();
        // The app id and version code are read at call time, so every upload carries the values of
        // the build that is running.
        params.put("appId", QnApplication.getAppId(null).toString());
        params.put("versionCode", Integer.toString(SettingService.getAppVersionCode(null)));
        params.put("content", content);
        // relateAmount is optional and its key is omitted when it is null.
        if (relateAmount != null) {
            params.put("relateAmount", relateAmount.toString());
        }

        getHttpClient().postJsonRequestWithOmitAll(
                serviceUrl + "MADB_BACKUP",
                params,
                handler);
    }

    /**
     * 获取用户最新备份的数据
     *
     * @param handler
     */

    public static void getBackupData(final QnServiceHandler<MaDataBackup> handler) {
        final RequestParams params = new RequestParams();
        // Only the app id is sent for the fetch; no version, paging or content accompanies it.
        params.put("appId", QnApplication.getAppId(null).toString());
        getHttpClient().postJsonRequestWithOmitAll(
                serviceUrl + "MADB_GETBD",
                params,
                handler);
    }

}
