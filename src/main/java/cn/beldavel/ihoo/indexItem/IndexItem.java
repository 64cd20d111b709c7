/*
 * Serializable holder for one index row: its type code, nested code, payload object, read flag,
 * and optional click and refresh callbacks set by the caller.
 */
package cn.beldavel.ihoo.indexItem;

import android.view.View;

import java.io.Serializable;

public class IndexItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 封装可能的刷新动作 */
    public  interface onRefreshInterface{
		public void onRefresh(View indexItemView);
	}

	public String title;

	public String ico;

	public Byte type;
	// 内嵌类型
	public Byte code;

	public Object object;

	public Integer currentIndex;

	public boolean isRead ;

	public boolean showLine ;

	public View.OnClickListener onClickListener;

	public onRefreshInterface refreshInterface;
}
