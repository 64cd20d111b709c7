/*
 * Turns scanned QR text into an action for the user. Empty text shows a toast and reports failure.
 * Non-empty text goes to MoQRCodeService.parseQRCode, and a successful result string is passed to
 * DialogUtils.showDialogByUri. Its callback either parses again with refresh set, when the uri
 * starts with the refresh scheme, or opens the uri through UriManage. It then reports to the
 * listener according to needRungUri.
 */
package cn.beldavel.ihoo.manager;

import android.content.Context;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoQRCodeService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;

/**
 * 二维码管理类
 */
public class QRCodeManager {

	public interface OnProcessQRCodeListener {
		public void onSuccess();

		public void onFail();
	}

	/**
	 * 处理二维码内容
	 *
	 * @param context
	 * @param qrCode
	 * @param listener
	 */
	public static void processQRCode(Context context, String qrCode, OnProcessQRCodeListener listener) {
		// A null listener makes the call do nothing: no toast and no request.
		if (listener == null) {
			return;
		}
		if (StringUtils.stringIsNotEmpty(qrCode)) {
			// The first parse always passes refresh as false; only the dialog's refresh uri leads
			// to a parse with true.
			parseQRCode(context, qrCode, false, listener);
		} else {
			// 没有识别到二维码信息
			ViewUtils.showToast(R.string.qrcode_capture_failed);
			listener.onFail();
		}
	}

	/**
	 * 解析二维码内容
	 *
	 * @param context
	 * @param qrCode
	 * @param refresh
	 * @param listener
	 */
	public static void parseQRCode(final Context context, final String qrCode, Boolean refresh, final OnProcessQRCodeListener listener) {
		MoQRCodeService.parseQRCode(qrCode, refresh, new QnServiceHandler<MoUser>() {
			@Override
			public void onComplete(QnServiceResult<MoUser> serviceResult) {
				// An empty errCode means success. On success with an empty result string, the
				// method returns without calling the listener.
				if (serviceResult.errCode.equals("")) {
					if (StringUtils.stringIsEmpty(serviceResult.string)) {
						return;
					}
					// The listener is also handed to DialogUtils, so the dialog code can report
					// through it too.
					DialogUtils.showDialogByUri(serviceResult.string, context, qrCode, new DialogUtils.RunUriInterface() {
						@Override
						public void runUri(Context context, String qrCode, String uri, boolean needRungUri) {
							if (StringUtils.stringIsNotEmpty(uri) && uri.startsWith("iquan://refresh")) { // 进入刷新二维码内容
								// After this nested parse starts, control still reaches the
								// needRungUri check below, so this callback reports to the
								// listener as well as the nested parse.
								parseQRCode(context, qrCode, true, listener);
							} else { // 使用uri地址进入其它页面
								UriManage.goTo(context, uri);
							}
							if (needRungUri) {
								listener.onSuccess();
							} else {
								listener.onFail();
							}
						}
					}, listener);
				} else {
					// Errors go to the handler's default handling; the listener is not called from
					// this branch.
					super.onComplete(serviceResult);
				}
			}
		});
	}
}
