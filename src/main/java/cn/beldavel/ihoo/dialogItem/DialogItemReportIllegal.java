/*
 * Dialog entry that reports content as illegal by submitting it as a feedback record through
 * MoFeedbackService, with a toast on success.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoFeedback;
import cn.beldavel.ihold.service.MoFeedbackService;
import cn.beldavel.ihoo.R;

public class DialogItemReportIllegal extends BaseDialogItem {

	private String content;

	public DialogItemReportIllegal(Context context, String content) {
		this.context = context;
		this.content = content;
		title = getContext().getString(R.string.dialog_report_illegal);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		// The call returns at once; the result arrives later in onComplete, and the dialog is
		// never dismissed here.
		MoFeedbackService.addFeedBack("reportIllegal: " + content,
				new QnServiceHandler<MoFeedback>() {
					@Override
					public void onComplete(QnServiceResult<MoFeedback> serviceResult) {
						// An empty errCode shows the thank-you toast; any other code goes to the
						// base handler's onComplete.
						if (serviceResult.errCode.equals("")) {
							ViewUtils.showToast("举报信息已提交，主管会尽快核实并处理。谢谢您对我们工作的支持！");
						} else
							super.onComplete(serviceResult);
					}
				});
	}

}
