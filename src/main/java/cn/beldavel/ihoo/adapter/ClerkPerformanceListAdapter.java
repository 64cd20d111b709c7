/*
 * Binds a ranked list of MqClerk records to rows that show an avatar, a name, a creation date,
 * four counters and a rank label; tapping a row opens that clerk's user home. List order is the
 * ranking: position 0 shows "1st", 1 shows "2nd", 2 shows "3rd", and later rows show plain
 * numbers. Each counter line is built from a format string and styled with spans. The signed-in
 * user's own row shows a fixed label in orange instead of the nickname. The context must be an
 * IHooActivity, because avatars are loaded with its window manager.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqClerk;

import java.util.List;

/**
 * 数据分析-店员绩效列表
 * 
 */
public class ClerkPerformanceListAdapter extends BaseAdapter
{

	private Context		context;
	/**
	 * Rows follow this list's order; each index plus one is the rank shown.
	 */
	private List<MqClerk>	clerkList;

	public ClerkPerformanceListAdapter(Context context, List<MqClerk> clerkList)
	{
		this.context = context;
		this.clerkList = clerkList;
	}

	@Override
	public int getCount()
	{
		return clerkList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return clerkList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = ViewUtils.buildView(R.layout.clerk_performance_list_item);
			ClerkPerformanceHolder item = new ClerkPerformanceHolder();

			item.ivFace = (ImageView) convertView.findViewById(R.id.ivFace);
			item.tvName = (TextView) convertView.findViewById(R.id.tvName);
			// The layout's original name colors are saved once, so initName can restore them after
			// a current-user row turned the text orange.
			item.tvNameColors = item.tvName.getTextColors();
			item.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			item.tvChatCount = (TextView) convertView.findViewById(R.id.tvChatCount);
			item.tvCustomer = (TextView) convertView.findViewById(R.id.tvCustomer);
			item.tvPhoneCount = (TextView) convertView.findViewById(R.id.tvPhoneCount);
			item.tvStatusCount = (TextView) convertView.findViewById(R.id.tvStatusCount);
			item.tvOrderId = (TextView) convertView.findViewById(R.id.tvOrderId);
			item.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(item);
		}
		ClerkPerformanceHolder mHolder = (ClerkPerformanceHolder) convertView.getTag();

		final MqClerk clerk = clerkList.get(position);

		// A null entry is returned without binding.
		if (clerk == null) return convertView;

		refreshClerkPerformance(mHolder, clerk);
		// Cleared first because the top three ranks are appended rather than set.
		mHolder.tvOrderId.setText("");

		// Positions 0 to 2 get an English ordinal suffix that initTextSize draws smaller; position
		// 1 gives "2nd". From position 3 on, the plain number is set, so position 3 gives "4".
		if (position == 0)
		{
			mHolder.tvOrderId.append(initTextSize(String.valueOf(position + 1) + "st"));
		}
		else if (position == 1)
		{
			mHolder.tvOrderId.append(initTextSize(String.valueOf(position + 1) + "nd"));
		}
		else if (position == 2)
		{
			mHolder.tvOrderId.append(initTextSize(String.valueOf(position + 1) + "rd"));
		}
		else
		{
			mHolder.tvOrderId.setText(String.valueOf(position + 1));
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the user home for the clerk's userId.
				DialogUtils.enterUserHome(context, clerk.userId, false);
			}
		});

		return convertView;
	}

	/**
	 * 设置序号
	 * 
	 * @param title
	 * @return
	 */
	private SpannableString initTextSize(String title)
	{
		SpannableString spannableString = new SpannableString(title);
		// Only strings longer than two characters are styled, and only their last two characters
		// get the text_size_eq_40px absolute size. In "1st" the span covers "st", indices 1 to 3.
		if (title.length() > 2)
		{
			spannableString.setSpan(new AbsoluteSizeSpan((int) (QnApplication.appContext.getResources().getDimension(R.dimen.text_size_eq_40px))), title.length() - 2, title.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * 刷新
	 */
	private void refreshClerkPerformance(ClerkPerformanceHolder mHolder, MqClerk clerk)
	{
		// Without a face URL, the default avatar follows the clerk's gender.
		if (StringUtils.stringIsNotEmpty(clerk.moUser.face))
		{
			ImageManager.loadImageS(clerk.moUser.face, mHolder.ivFace, ((IHooActivity) context).getWindowManager(), null, null);
		}
		else
		{
			if ("M".equals(clerk.moUser.gender)) mHolder.ivFace.setImageResource(R.drawable.ic_face_male);
			else
				mHolder.ivFace.setImageResource(R.drawable.ic_face_female);
		}
		// Cleared because initName appends to the existing text.
		mHolder.tvName.setText(null);
		initName(clerk, mHolder);
		// The creation time is formatted as yyyy-MM-dd and inserted into the date format string.
		mHolder.tvDate.setText(ViewUtils.getStringByResID(R.string.clerk_my_performance_date, DateTimeUtils.formatDateByPattern(clerk.createTime, "yyyy-MM-dd")));
		// Each counter has toString called on it, so each one must be non-null here.
		initTextView(R.string.clerk_my_performance_chat_all, clerk.chatAll.toString(), mHolder.tvChatCount);
		initTextView(R.string.clerk_my_performance_customer, clerk.toutAmount.toString(), mHolder.tvCustomer);
		initTextView(R.string.clerk_my_performance_phone, clerk.callAll.toString(), mHolder.tvPhoneCount);
		// The status count is read from the clerk's own user.
		initTextView(R.string.clerk_my_performance_status, clerk.moUser.statusCount.toString(), mHolder.tvStatusCount);
	}

	/**
	 * 设置人名
	 * 
	 * @param holder
	 */
	private void initName(MqClerk clerk, ClerkPerformanceHolder holder)
	{
		MoUser user = clerk.moUser;
		String name = clerk.moUser.nickName;
		// The title visibility and name color are reset first, because the current-user branch
		// below hides the title and recolors the name on what may be a recycled row.
		holder.tvTitle.setVisibility(View.VISIBLE);
		holder.tvName.setTextColor(holder.tvNameColors);
		// 性别
		int color = R.color.user_sex_female;
		if (user != null && user.gender != null)
		{
			// This branch is reached only when gender is set. If the user id equals the signed-in
			// user's id, the row shows the format text with "我" in orange, hides the title, and
			// returns before the nickname is added.
			if (user.getId() != null && MoUserService.getCurrentUserId() != null && MoUserService.getCurrentUserId().equals(user.getId()))
			{
				String text = ViewUtils.getStringByResID(R.string.clerk_performance_list_text, "我");
				holder.tvName.setText(text);
				holder.tvName.setTextColor(Color.parseColor("#ff6600"));
				holder.tvTitle.setVisibility(View.GONE);
				return;
			}
			if (user.gender.equals("M"))
			{
				color = R.color.user_sex_male;
			}
		}
		SpannableString spannableString = new SpannableString(name);
		// The gender color is applied only to names longer than two characters; a two-character
		// nickname keeps the restored default color.
		if (name.length() > 2)
		{
			spannableString.setSpan(new ForegroundColorSpan(QnApplication.appContext.getResources().getColor(color)), 0, name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.tvName.append(spannableString);
	}

	/**
	 * 初始化TextView状态文字
	 * 
	 * @param format
	 * @param title
	 * @param textView
	 */
	private void initTextView(int format, String title, TextView textView)
	{
		textView.setText(null);
		String s = null;
		// The scheme-3 string replaces the format only when the format is clerk_home_member and
		// the UI scheme setting is 3; every other format is used as given.
		if (format == R.string.clerk_home_member && SettingService.getByteSetting(SettingItem.CATEGORY_UI_SCHEME) == 3)
		{
			s = ViewUtils.getStringByResID(R.string.clerk_home_member_scheme3, title);
		}
		else
		{
			s = ViewUtils.getStringByResID(format, title);
		}
		SpannableString spannableString = new SpannableString(s);
		// For strings longer than two characters, text from index 3 to the end is colored black.
		// For a five-character string the span covers indices 3 and 4; for exactly three
		// characters the span is empty.
		if (s.length() > 2)
		{
			spannableString.setSpan(new ForegroundColorSpan(QnApplication.appContext.getResources().getColor(R.color.black)), 3, s.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.append(spannableString);
	}

	private class ClerkPerformanceHolder
	{
		public ImageView	ivFace;
		public TextView		tvName;
		public TextView		tvDate;
		public TextView		tvChatCount;
		public TextView		tvCustomer;
		public TextView		tvPhoneCount;
		public TextView		tvStatusCount;
		public TextView		tvGlamour;
		public TextView		tvOrderId;
		public TextView		tvTitle;
		public ColorStateList	tvNameColors;
	}
}
