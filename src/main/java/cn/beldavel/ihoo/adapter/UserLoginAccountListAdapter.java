/*
 * Shows saved login accounts, each held as a JSONObject, as rows with an avatar, a nickname and a
 * unit name. getView copies the object's fields into a temporary MoUser so it can reuse
 * CommonUIUtils.refreshNickName and the gender-based avatar fallback. A row that binds
 * successfully is tagged with its JSONObject and given the listener supplied by the caller. That
 * listener gets the taps and can read the account back from R.id.tag_object.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.view.RoundImageView;

import java.util.List;

import org.json.JSONObject;

public class UserLoginAccountListAdapter extends BaseAdapter {
	private List<JSONObject> accountList;
	private android.content.Context context;
	/**
	 * Attached to each row that binds successfully; the adapter only passes it on and has no click
	 * handling of its own.
	 */
	private View.OnClickListener clickListener;

	public UserLoginAccountListAdapter(Context context, List<JSONObject> list,
			View.OnClickListener clickListener) {
		this.accountList = list;
		this.context = context;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return accountList.size();
	}

	@Override
	public Object getItem(int position) {
		return accountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserLoginAccountHolder holder = null;
		View view = convertView;

		if (view == null) {
			view = ViewUtils.buildView(R.layout.user_login_account_list_row, context);
			// New rows get a fixed height of 63.33 dp, converted to pixels, and a width that fills
			// the list.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					ViewUtils.dip2px(63.33f)));

			holder = new UserLoginAccountHolder();
			holder.rivFace = (RoundImageView) view.findViewById(R.id.rivFace);
			holder.tvName = (TextView) view.findViewById(R.id.tvName);
			holder.tvUnitName = (TextView) view.findViewById(R.id.tvUnitName);
			holder.ivUnit = (ImageView) view.findViewById(R.id.ivUnit);

			view.setTag(holder);
		} else {
			holder = (UserLoginAccountHolder) view.getTag();
		}

		if (holder == null || accountList.get(position) == null) {
			return view;
		}

		// A missing "gender", "nickName" or "sn" key makes getString/getLong throw. The exception
		// is logged and the row is returned cleared, with no account tag or listener.
		try {
			JSONObject object = accountList.get(position);
			MoUser moUser = new MoUser();

			// 用户头像
			if (object.has("face")) {
				moUser.face = object.getString("face");
			}
			// gender, nickName and sn are required keys, while face above and unitName below are
			// optional and read only when present.
			moUser.gender = object.getString("gender");
			moUser.nickName = object.getString("nickName");
			moUser.sn = object.getLong("sn");

			String unitName = "";
			if (object.has("unitName")) {
				unitName = object.getString("unitName");
			}

			// The avatar is cleared before a placeholder is set or an image is loaded, so a
			// recycled row does not keep the previous account's picture.
			holder.rivFace.setImageBitmap(null);
			if (moUser.face == null || moUser.face.equals("")) {
				if ("M".equals(moUser.gender)) {
					holder.rivFace.setImageResource(R.drawable.ic_face_male);
				} else {
					holder.rivFace.setImageResource(R.drawable.ic_face_female);
				}
			} else {
				// Loading requires the context to be an IHooActivity, because the loader uses its
				// WindowManager.
				ImageManager.loadImageS(moUser.face, holder.rivFace,
						((IHooActivity) context).getWindowManager(), null, null);
			}

			// 昵称显示处理
			CommonUIUtils.refreshNickName(moUser, holder.tvName);

			// 所属单位显示认证图标标记
			holder.ivUnit.setVisibility(View.GONE);
			// The unit text and badge are reset first and come back only for a non-empty unitName,
			// so {"unitName":""} leaves both hidden.
			holder.tvUnitName.setText(null);
			if (StringUtils.stringIsNotEmpty(unitName)) {
				holder.tvUnitName.setText(unitName);
				holder.ivUnit.setVisibility(View.VISIBLE);
			}

			view.setTag(R.id.tag_object, object);
			view.setOnClickListener(clickListener);
		} catch (Exception e) {
			Log.e(e);
			holder.rivFace.setImageBitmap(null);
			holder.tvName.setText(null);
			holder.tvUnitName.setText(null);
			holder.ivUnit.setVisibility(View.GONE);
			view.setTag(R.id.tag_object, null);
			view.setOnClickListener(null);
		}

		return view;
	}

	private class UserLoginAccountHolder {
		public RoundImageView rivFace;
		public TextView tvName;
		public TextView tvUnitName;
		public ImageView ivUnit;
	}
}
