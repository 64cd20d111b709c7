/*
 * Starts a payment for an order and reports the outcome through IPaymentResultListener. Only type
 * 2 is handled. The sign string is fetched from the server when the order has none, taken from the
 * order when present, or else taken from the separate paySignString argument. toAlipay runs the
 * blocking PayTask.pay on a new thread and posts the raw result to a Handler. The Handler converts
 * the result status into onPayment(true), onPayment(null) or onPayment(false).
 */
package cn.beldavel.ihoo.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.beldavel.android.listener.IPaymentResultListener;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.payment.alipay.PayResult;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.service.MqOrderService;

import com.alipay.sdk.app.PayTask;

/**
 * 支付管理类
 */
public class PaymentService {
    /**
     * Message codes that let the Handler tell a pay result apart from a check message.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * 发起支付请求
     *
     * @param activity
     * @param type
     * @param order
     * @param listener
     */
    public static void toPay(final Activity activity, final byte type, final MqOrder order, final String paySignString, final IPaymentResultListener listener) {
        // For any other type, the method returns without calling the listener.
        if (type == 2) { // 阿里支付
            if (order != null && StringUtils.stringIsEmpty(order.paySignString)) { // 需要去服务器上拉取
                MqOrderService.getPaySignString(order.getId(), type, new QnServiceHandler<MqOrder>() {
                    @Override
                    public void onComplete(QnServiceResult<MqOrder> serviceResult) {
                        if (serviceResult.errCode.equals("") && StringUtils.stringIsNotEmpty(serviceResult.string)) { // 拉取成功
                            // Stores the fetched sign and type on the order, because toAlipay
                            // reads the sign from the order.
                            order.paySignString = serviceResult.string;
                            order.payType = type;
                            toAlipay(activity, order, null, listener);
                        } else {
                            super.onComplete(serviceResult);
                            // After the default error handling, the listener is told the payment
                            // failed.
                            listener.onPayment(false);
                        }
                    }
                });
            } else if (order != null && StringUtils.stringIsNotEmpty(order.paySignString)) { // 可以直接支付
                toAlipay(activity, order, null, listener);
            } else if (StringUtils.stringIsNotEmpty(paySignString)) {
                toAlipay(activity, null, paySignString, listener);
            } else {
                // On this path the user sees only a toast; the listener is not called.
                ViewUtils.showToast("参数有误，请刷新后重试");
            }
        }
    }


    /**
     * 去使用阿里支付
     *
     * @param activity
     * @param paySignString
     * @param listener
     */
    private static void toAlipay(final Activity activity, final MqOrder order, final String paySignString, final IPaymentResultListener listener) {
        // A Handler built with no arguments binds to the calling thread's Looper. toPay must
        // therefore run on a thread with a Looper, usually the main thread, and handleMessage then
        // runs there.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        if (order != null) {
                            // Clearing the sign after every result means a later toPay on the same
                            // order fetches a fresh sign from the server.
                            order.paySignString = null;
                        }
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                        if (TextUtils.equals(resultStatus, "9000")) {
                            listener.onPayment(true);
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                            if (TextUtils.equals(resultStatus, "8000")) {
                                // A null result tells the listener the outcome is still pending.
                                listener.onPayment(null);
                            } else {
                                listener.onPayment(false);
                            }
                        }
                        break;
                    }
                    case SDK_CHECK_FLAG: {
                        Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow ends, which is why it runs off the
                // calling thread.
                PayTask alipay = new PayTask(activity);
                String result = null;
                // The order's sign takes precedence. If there is neither an order nor a sign,
                // result stays null and PayResult receives null.
                if (order != null) {
                    result = alipay.pay(order.paySignString);
                } else if (StringUtils.stringIsNotEmpty(paySignString)) {
                    result = alipay.pay(paySignString);
                }
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result back to the Handler's thread, where handleMessage runs.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
