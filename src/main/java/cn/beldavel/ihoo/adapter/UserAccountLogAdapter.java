/*
 * Shows a user's account log entries, one row each with a hint, the balance, a signed amount and
 * the time.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUserAccountLog;
import cn.beldavel.ihoo.R;

import java.util.List;

@SuppressWarnings("unused")
public class UserAccountLogAdapter extends BaseAdapter {
	private List<MoUserAccountLog>	list;
	private Context					context;

	public UserAccountLogAdapter(List<MoUserAccountLog> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserAccountLogHolder holder;
		if (convertView == null) {

			convertView = ViewUtils.buildView(R.layout.user_account_log_item, parent);
			holder = new UserAccountLogHolder();

			holder.tvHint = (TextView) convertView.findViewById(R.id.tvHint);
			holder.tvBalance = (TextView) convertView.findViewById(R.id.tvBalance);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);

			convertView.setTag(holder);
		} else {
			// 获取holder
			holder = (UserAccountLogHolder) convertView.getTag();
		}

		// A reused view without a holder tag is returned unfilled.
		if (holder == null)
			return convertView;

		MoUserAccountLog log = list.get(position);
		holder.tvHint.setText(log.hint);
		// The balance is formatted through StringUtils.initDouble, while the amount below is
		// appended as is.
		holder.tvBalance.setText("余额：" + StringUtils.initDouble(log.balance));
		String prefix = "";
		// The sign depends on type: 2 or 4 show '+', 1, 3 or 5 show '-', and a null or any other
		// type shows the amount unsigned. For example, type 3 prefixes '-'.
		if (log.type != null && (log.type.byteValue() == 2 || log.type.byteValue() == 4)) {
			prefix = "+";
		} else if (log.type != null && (log.type.byteValue() == 1
				|| log.type.byteValue() == 3 || log.type.byteValue() == 5)) {
			prefix = "-";
		}
		holder.tvAmount.setText(prefix + log.amount);
		// Creation time is shown to the minute in the yyyy-MM-dd HH:mm pattern.
		holder.tvDate.setText(DateTimeUtils.formatDateByPattern(log.createTime, "yyyy-MM-dd HH:mm"));

		return convertView;
	}

	private class UserAccountLogHolder {
		public TextView	tvHint;
		public TextView	tvBalance;
		public TextView	tvAmount;
		public TextView	tvDate;
	}
}
