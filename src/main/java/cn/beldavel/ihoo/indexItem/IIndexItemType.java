/*
 * Contract for row renderers: bind an IndexItem into a reused or new view and return that view.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.beldavel.ihquan.entity.MqCustomUi;

public interface IIndexItemType {

	public View getView(int position, View view, ViewGroup parent,
			IndexItem item, Context context,MqCustomUi mqCustomUi);

}
