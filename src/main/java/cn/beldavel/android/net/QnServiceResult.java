package cn.beldavel.android.net;

import cn.beldavel.android.core.BaseDomain;

import java.util.List;

/**
 * The response message from beldavel server.
 * 
 * @param <T>
 */
public class QnServiceResult<T extends BaseDomain<?>> {

	/**
	 * Empty means success. onComplete expects it to be non-null, so set it when using the no-arg
	 * constructor.
	 */
	public String errCode;

	public String errMsg;
	public Integer pointBalance;
	public Integer pointChange;
	public Integer glamourBalance;
	public Integer glamourChange;

	public Integer rowCount;

	public Integer pageCount;

	public String string;

	public Boolean hasNewRemind;

	/**
	 * DO contained in the response. If not exists, it is null.
	 */
	public T entity;
	/**
	 * DOs that contained in the response. If not exists, it is null.
	 */
	public List<T> list;

	public QnServiceResult() {
	}

	public QnServiceResult(String errCode, String errMsg) {
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

}
