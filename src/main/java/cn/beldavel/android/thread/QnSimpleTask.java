/*
 * A Runnable that keeps a QnSimpleTaskHandler; its own run does nothing.
 */
package cn.beldavel.android.thread;

public class QnSimpleTask implements Runnable {

	protected QnSimpleTaskHandler handler;

	public QnSimpleTask(QnSimpleTaskHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
	}

}
