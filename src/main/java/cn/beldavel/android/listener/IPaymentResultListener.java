/*
 * Single callback that reports a payment outcome as a Boolean, which may be null.
 */
package cn.beldavel.android.listener;

public interface IPaymentResultListener {

	public void onPayment(Boolean paySuccess);

}
