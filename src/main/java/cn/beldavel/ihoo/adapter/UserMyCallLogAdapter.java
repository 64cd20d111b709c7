/*
 * Binds a list of MqAlbum records to rows showing a logo, name, spaced-out phone number and last
 * call time. A view holder kept in each row's tag lets recycled rows skip the findViewById
 * lookups. Every row gets the shared click listener, and the row's album is stored under
 * R.id.tag_object so that listener can tell which record was tapped. The context must be an
 * IHooActivity, because the image load casts it.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihquan.entity.MqAlbum;

import java.util.List;

public class UserMyCallLogAdapter extends BaseAdapter {

	final private Context context;
	final private View.OnClickListener listener;
	final private List<MqAlbum> list;

	public UserMyCallLogAdapter(Context c, List<MqAlbum> list, View.OnClickListener l) {
		this.list = list;
		this.context = c;
		this.listener = l;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MqAlbum museumCall = list.get(position);

		CallLogHolder holder = null;
		// New rows get a fresh holder saved in their tag; recycled rows reuse the holder already
		// stored there.
		if (convertView == null) {
			convertView = ViewUtils.buildView(R.layout.user_my_call_log_item);

			holder = new CallLogHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTel = (TextView) convertView.findViewById(R.id.tvTel);
			holder.tvLastTime = (TextView) convertView.findViewById(R.id.tvLastTime);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);

			convertView.setTag(holder);
		} else {
			holder = (CallLogHolder) convertView.getTag();
		}
		// A recycled view whose tag holds no holder is handed back without being filled.
		if (holder == null) {
			return convertView;
		}
		convertView.setTag(R.id.tag_object, museumCall);
		convertView.setOnClickListener(listener);

		/** 填充数据 */
		ImageManager.loadImageM(museumCall.picInfo, holder.ivLogo, ((IHooActivity) context).getWindowManager(), null, null);
		holder.tvName.setText(museumCall.name);
		// 电话号码分段显示，中间用空格隔开
		StringBuffer tel = new StringBuffer(museumCall.tel == null ? "" : museumCall.tel);
		// The second check uses the original length, and position 7 counts the space already
		// inserted, so "13812345678" becomes "138 12345678" and then "138 1234 5678". A
		// seven-digit number gets only one space, and a null tel shows as empty text.
		if (tel != null && tel.length() > 3) {
			tel.insert(3, " ");
		}
		if (museumCall.tel != null && museumCall.tel.length() > 7) {
			tel.insert(7, " ");
		}
		holder.tvTel.setText(tel.toString());
		// lastCallTime is shown as month-day hour:minute.
		holder.tvLastTime.setText(DateTimeUtils.formatDateByPattern(museumCall.lastCallTime, "MM-dd HH:mm"));
		return convertView;
	}

	class CallLogHolder {
		public ImageView ivLogo;
		public TextView tvName;
		public TextView tvTel;
		public TextView tvLastTime;
	}
}
