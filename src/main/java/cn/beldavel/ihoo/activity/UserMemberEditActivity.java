/*
 * Collects a member's name, phone and birthday and submits them as the member profile. initView
 * wires the widgets, length watchers and bottom bar, then getUserInfo fetches the current profile
 * and refreshView prefills its non-empty fields. Tapping the birthday field opens a three-wheel
 * date dialog. The year, month and day wheels share one change listener, updateDays, which keeps
 * the day wheel sized to the chosen month. Confirming writes the date back as yyyy-MM-dd. The OK
 * button checks name and phone, then updateUserInfo submits and closes the activity when the
 * update completes.
 */
package cn.beldavel.ihoo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 会员卡申请
 */
public class UserMemberEditActivity extends IHooActivity implements View.OnClickListener {

	private EditText etName;

	private TextView tvNameCount;

	private EditText etPhone;

	private TextView tvPhoneCount;

	private EditText tvBirthday;

	private Button btnOk;

	private MoUser user;

	/**
	 * One watcher per field, each bound to its own counter label and both created with 15 as the
	 * length argument.
	 */
	private MaxLengthTextWatcher maxLengthWatcherN;

	private MaxLengthTextWatcher maxLengthWatcherP;

	/**
	 * 日期选择器
	 */
	private WheelView wvYYYY;
	private WheelView wvMM;
	private WheelView wvDD;
	/**
	 * Number of days currently on the day wheel. Starting at 0 guarantees that the first
	 * updateDays call builds a day adapter sized to the real month.
	 */
	private int maxDays = 0;
	/**
	 * Year wheel item i stands for year beginYear + i, so 1990 is item 89; endYear is the
	 * adapter's upper bound.
	 */
	private int beginYear = 1901;
	private int endYear = 2030;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_member_edit);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		etName = (EditText) findViewById(R.id.etName);
		tvNameCount = (TextView) findViewById(R.id.tvNameCount);
		etPhone = (EditText) findViewById(R.id.etPhone);
		tvPhoneCount = (TextView) findViewById(R.id.tvPhoneCount);
		tvBirthday = (EditText) findViewById(R.id.tvBirthday);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvBirthday.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		maxLengthWatcherN = new MaxLengthTextWatcher(15, tvNameCount, (byte) 3);
		etName.addTextChangedListener(maxLengthWatcherN);
		maxLengthWatcherP = new MaxLengthTextWatcher(15, tvPhoneCount, (byte) 1);
		etPhone.addTextChangedListener(maxLengthWatcherP);

		initHeaderBar();

		int[][] stringIds = { { R.string.user_member_edit_text_1_1, R.string.user_member_edit_text_1_2 } };
		bottomCloudBar.setStringId(stringIds);
		bottomCloudBar.initView();

		getUserInfo();
	}

	/**
	 * NavigationBar初始化
	 */
	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "申请信息", "被申请的商家才可见", null, null, false);
	}

	private void refreshView() {
		// Without member info nothing is prefilled, and each field is filled only when its stored
		// value is non-empty.
		if (user.moUserInfo == null) {
			return;
		}
		if (StringUtils.stringIsNotEmpty(user.moUserInfo.name)) {
			etName.setText(user.moUserInfo.name);
		}
		if (StringUtils.stringIsNotEmpty(user.moUserInfo.phoneNum)) {
			etPhone.setText(user.moUserInfo.phoneNum);
		}
		if (StringUtils.stringIsNotEmpty(user.moUserInfo.birthday)) {
			tvBirthday.append(user.moUserInfo.birthday);
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		MoUserService.getMyProfile(new QnServiceHandler<MoUser>() {
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					user = result.entity;
					refreshView();
				} else {
					super.onComplete(result);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		if (tvBirthday == v) {
			showSetTimeDialog();
		} else if (btnOk == v) {
			// Name and phone are required but birthday is not, so the birthday goes out as
			// whatever the field holds, possibly nothing.
			if (StringUtils.stringIsEmpty(etName.getText().toString())) {
				ViewUtils.showToast("称呼不能为空，需填写！");
				return;
			}
			if (StringUtils.stringIsEmpty(etPhone.getText().toString())) {
				ViewUtils.showToast("电话不能为空，需填写！");
				return;
			}
			updateUserInfo(etName.getText().toString(), tvBirthday.getText().toString(), etPhone.getText()
					.toString());
		}
	}

	/**
	 * 修改用户信息
	 * 
	 * @param name
	 * @param birthday
	 * @param phone
	 */
	private void updateUserInfo(String name, String birthday, String phone) {
		showLoading(R.string.system_waiting);
		MoUserService.updateMyMemberProfile(name, birthday, phone, new QnServiceHandler<MoUser>() {
			@Override
			public void onComplete(QnServiceResult<MoUser> result) {
				hideLoading();
				// After a successful update the activity closes. Any other result goes to the base
				// handler and leaves the form open for another try.
				if (result.errCode.equals("")) {
					ViewUtils.showToast("会员信息更新成功！");
					finish();
				} else {
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * 时间选择器
	 */
	private void showSetTimeDialog() {
		// The dialog view is inflated fresh on each opening, and the wheel fields are reassigned
		// so that updateDays always works on the wheels currently shown.
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.view_set_date_dialog, null);
		wvMM = (WheelView) timepickerview.findViewById(R.id.wvMM);
		wvDD = (WheelView) timepickerview.findViewById(R.id.wvDD);
		wvYYYY = (WheelView) timepickerview.findViewById(R.id.wvYYYY);
		// 年
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, beginYear, endYear, "%02d");
		wvYYYY.setViewAdapter(yearAdapter);
		// 月
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12, "%02d");
		wvMM.setViewAdapter(monthAdapter);
		// 日
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 31, "%02d");
		wvDD.setViewAdapter(dayAdapter);
		// Day and month wrap around at their ends; the year wheel does not.
		wvDD.setCyclic(true);
		wvMM.setCyclic(true);
		OnWheelChangedListener listener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvDD.addChangingListener(listener);
		wvMM.addChangingListener(listener);
		wvYYYY.addChangingListener(listener);

		Calendar calendar = Calendar.getInstance();
		// The month item is zero-based like Calendar.MONTH, and the day item is the day minus 1.
		// With no birthday, today is preselected. Otherwise the text is read at fixed yyyy-MM-dd
		// positions, so "1990-05-17" selects year item 89, month item 4 and day item 16.
		if (StringUtils.stringIsEmpty(tvBirthday.getText().toString())) {
			wvYYYY.setCurrentItem(calendar.get(Calendar.YEAR) - beginYear);
			wvMM.setCurrentItem(calendar.get(Calendar.MONTH));
			wvDD.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		} else {
			wvYYYY.setCurrentItem(Integer.parseInt(tvBirthday.getText().toString().substring(0, 4)) - beginYear);
			wvMM.setCurrentItem(Integer.parseInt(tvBirthday.getText().toString().substring(5, 7)) - 1);
			wvDD.setCurrentItem(Integer.parseInt(tvBirthday.getText().toString().substring(8, 10)) - 1);
		}

		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each part is padded by taking the last two characters of "00" plus the
						// value: month 5 gives "005", cut to "05"; month 12 gives "0012", cut to
						// "12".
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.MONTH, wvMM.getCurrentItem());
						calendar.set(Calendar.DAY_OF_MONTH, wvDD.getCurrentItem() + 1);
						calendar.set(Calendar.YEAR, beginYear + wvYYYY.getCurrentItem());
						tvBirthday.setText(calendar.get(Calendar.YEAR)
								+ "-"
								+ ("00" + (calendar.get(Calendar.MONTH) + 1)).substring(("00" + (calendar
										.get(Calendar.MONTH) + 1)).length() - 2)
								+ "-"
								+ ("00" + calendar.get(Calendar.DAY_OF_MONTH)).substring(("00" + calendar
										.get(Calendar.DAY_OF_MONTH)).length() - 2));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show().setCanceledOnTouchOutside(true);
	}

	/**
	 * 根据年月更新当月天数
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, beginYear + wvYYYY.getCurrentItem());
		calendar.set(Calendar.MONTH, wvMM.getCurrentItem());
		// Setting the year and month on a Calendar and asking for the actual maximum gives that
		// month's length, for example 28 for February 1990 and 29 for February 2000.
		int mD = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day adapter is rebuilt only when the month length changes. The selected day is
		// clamped to the new length, so day 31 becomes day 28 (item 27) on a switch to a 28-day
		// February.
		if (mD != maxDays) {
			maxDays = mD;
			int curDays = Math.min(mD, wvDD.getCurrentItem() + 1);
			NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, mD, "%02d");
			wvDD.setViewAdapter(dayAdapter);
			wvDD.setCurrentItem(curDays - 1, true);
		}
		int cMM = wvMM.getCurrentItem() + 1;
		int cdd = wvDD.getCurrentItem() + 1;
		calendar.set(calendar.get(Calendar.YEAR), cMM - 1, cdd);
	}
}
