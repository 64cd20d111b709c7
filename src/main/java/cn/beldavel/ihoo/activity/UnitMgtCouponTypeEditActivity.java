/*
 * Lets a merchant create a new coupon type or edit an existing one, choosing the mode by whether a
 * serialized "couponType" extra is present. onCreate picks the mode and initView wires the views
 * and listeners; in edit mode refreshView copies the entity into the form, and the amount, date
 * and quantity fields are locked. onClick is the single dispatcher. It opens number and date
 * pickers that write back into the shared type entity and the text fields, toggles the provide
 * mode, launches a preview, or validates the form and sends it to MqCouponTypeService. On success
 * the service callbacks invalidate cached lists and close the screen.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonBottomBar;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.SelectDatePopupWindow;
import cn.beldavel.ihoo.view.SelectNumberPopupWindow;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.service.MqCouponTypeService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class UnitMgtCouponTypeEditActivity extends IHooActivity implements View.OnClickListener {
    private android.widget.EditText etvTitle;
    private android.widget.TextView tvTlCount;
    private android.widget.EditText etvContent;
    private android.widget.TextView tvCoCount;
    private android.widget.TextView etvFaceValue;
    private android.widget.TextView tvFvCount;
    private android.widget.TextView etvStartTime;
    private android.widget.TextView etvEndTime;
    private android.widget.EditText etvLimitAmount;
    private android.widget.TextView tvLaCount;
    private CommonBottomBar bottomBar;
    private LinearLayout rlContent;
    private MaxLengthTextWatcher tvTlCountSN, tvCoCountSN, tvLaCountSN;
    /**
     * Shared working copy of the coupon. The face-value picker writes orderAmount and faceValue
     * straight into it, and saving reads those two fields rather than re-parsing the displayed
     * text.
     */
    public MqCouponType type;
    /**
     * True until onCreate finds a "couponType" extra. It decides which fields may be edited, the
     * bottom button label, and whether saving adds or updates.
     */
    private Boolean isNew = true;
    /**
     * The pattern needs seconds, so callers append ":00" or ":59" to the minute-level date text
     * before parsing. Numeric fields parse without leading zeros, so text shown as "yyyy-M-d
     * HH:mm" is accepted.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Picker columns, built lazily on the first face-value tap and reused afterwards. Index 0
     * holds threshold amounts and index 1 holds discount amounts.
     */
    private ArrayList<ArrayList<String>> arrays;
    /**
     * Prefix and suffix labels for the two picker columns, threshold first, then discount.
     */
    private static final String[][] selectNumTexts = new String[][]{{"满", "元"}, {"减", "元"}};
    private ImageView ivProvidePublic, ivProvideActivity;
    private LinearLayout llProvideActivity, llProvidePublic;
    /**
     * Chosen provide mode: true is sent to the service as provideType 1 and false as 3. The two
     * radio icons are always switched together with it.
     */
    private boolean isTypePublic = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_mgt_coupon_type_edit);

        // 获取传过来的信息类信息
        if (getIntent().hasExtra("couponType")) {
            // Editing an existing coupon: the entity comes from the extra and isNew becomes false,
            // which later locks the fixed fields.
            this.type = (MqCouponType) getIntent().getSerializableExtra("couponType");
            this.isNew = false;
        } else {
            // A new coupon starts empty, so orderAmount and faceValue stay null until the
            // face-value picker sets them.
            this.type = new MqCouponType();
        }

        // initView reads isNew, so it must run after the mode has been decided above.
        initView();
    }

    private void initView() {
        // 初始化控件
        this.rlContent = (LinearLayout) findViewById(R.id.rlContent);
        this.etvTitle = (android.widget.EditText) findViewById(R.id.etvTitle);
        this.tvTlCount = (android.widget.TextView) findViewById(R.id.tvTlCount);
        this.etvContent = (android.widget.EditText) findViewById(R.id.etvContent);
        this.tvCoCount = (android.widget.TextView) findViewById(R.id.tvCoCount);
        this.etvFaceValue = (android.widget.TextView) findViewById(R.id.etvFaceValue);
        this.tvFvCount = (android.widget.TextView) findViewById(R.id.tvFvCount);
        this.etvStartTime = (android.widget.TextView) findViewById(R.id.etvStartTime);
        this.etvEndTime = (android.widget.TextView) findViewById(R.id.etvEndTime);
        this.etvLimitAmount = (android.widget.EditText) findViewById(R.id.etvLimitAmount);
        this.tvLaCount = (android.widget.TextView) findViewById(R.id.tvLaCount);
        this.llProvideActivity = (LinearLayout) findViewById(R.id.llProvideActivity);
        this.ivProvidePublic = (ImageView) findViewById(R.id.ivProvidePublic);
        this.llProvidePublic = (LinearLayout) findViewById(R.id.llProvidePublic);
        this.ivProvideActivity = (ImageView) findViewById(R.id.ivProvideActivity);
        this.bottomBar = (CommonBottomBar) findViewById(R.id.bottomBar);

        this.etvStartTime.setOnClickListener(this);
        this.etvEndTime.setOnClickListener(this);
        this.etvFaceValue.setOnClickListener(this);
        this.llProvideActivity.setOnClickListener(this);
        this.llProvidePublic.setOnClickListener(this);

        // Each watcher is bound to its counter TextView with a maximum of 20, 1000 and 5
        // characters respectively; the quantity watcher also takes the "张" unit.
        this.tvTlCountSN = new MaxLengthTextWatcher(20, this.tvTlCount, (byte) 3);
        this.etvTitle.addTextChangedListener(this.tvTlCountSN);
        this.tvCoCountSN = new MaxLengthTextWatcher(1000, this.tvCoCount, (byte) 3);
        this.etvContent.addTextChangedListener(this.tvCoCountSN);
        this.tvLaCountSN = new MaxLengthTextWatcher(5, this.tvLaCount, (byte) 1, "张");
        this.etvLimitAmount.addTextChangedListener(this.tvLaCountSN);

        // New coupons default to the public provide mode; existing ones get their icons from
        // provideType inside refreshView.
        if (this.isNew) {
            this.ivProvidePublic.setImageResource(R.drawable.ic_selected_s);
            this.ivProvideActivity.setImageResource(R.drawable.ic_not_selected_s);
        } else {
            // Edit mode makes face value, quantity and dates non-focusable and gray, since a
            // published coupon keeps them fixed. The quantity field gets a click listener only in
            // this branch, so a tap there shows the "cannot change" toast.
            this.etvFaceValue.setFocusable(false);
            this.etvLimitAmount.setFocusable(false);
            this.etvStartTime.setFocusable(false);
            this.etvEndTime.setFocusable(false);
            this.etvFaceValue.setTextColor(getResources().getColor(R.color.gray));
            this.etvLimitAmount.setTextColor(getResources().getColor(R.color.gray));
            this.etvStartTime.setTextColor(getResources().getColor(R.color.gray));
            this.etvEndTime.setTextColor(getResources().getColor(R.color.gray));
            refreshView();
            this.etvLimitAmount.setOnClickListener(this);
        }

        // bottomCloudBar and headerBar are inherited from IHooActivity rather than looked up in
        // this layout.
        int[][] stringIds = {{R.string.unit_mgt_coupon_type_list_text_1_1, R.string.unit_mgt_coupon_type_list_text_1_2}};
        this.bottomCloudBar.setStringId(stringIds);
        this.bottomCloudBar.initView();

        initHeaderBar();
        initBottomBar();

        controlKeyboardLayout(this.rlContent);

        // On finger-up the caret is moved to just before the last character. Posting the move lets
        // it run after the EditText's own touch handling, which would otherwise leave the caret
        // where the user tapped. Returning false keeps that default handling, including focus and
        // the keyboard.
        this.etvLimitAmount.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("setOnTouchListener");
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (etvLimitAmount.length() > 0) {
                        etvLimitAmount.post(new Runnable() {
                            public void run() {
                                etvLimitAmount.setSelection(etvLimitAmount.length() - 1);
                            }
                        });
                    }
                }
                return false;
            }
        });
    }

    private void initHeaderBar() {
        if (this.isNew) {

        }
        // The header title is the same in both modes.
        this.headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "微优惠券", null, null, null, false);
    }

    private void initBottomBar() {
        this.bottomBar.initBottomBar(null, null,
                R.drawable.ic_preview_m, R.drawable.bg_btn_right_angle_green, this.isNew ? "确认添加" : "修改", null, null, null, null, null);
        this.bottomBar.rlBtn1.setOnClickListener(this);
        this.bottomBar.rlBtn2.setOnClickListener(this);
    }

    // 监听键盘位置的变化，键盘弹出时隐藏底部栏
    private void controlKeyboardLayout(final View root) {
        // Runs on every layout pass of root and treats the soft keyboard as open when the part
        // hidden below the visible frame exceeds a third of the root height. For example, a root
        // height of 1920 with a visible bottom of 1000 gives 920 > 640, so the bar is hidden.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                root.getWindowVisibleDisplayFrame(r);

                int heightDiff = root.getRootView().getHeight() - r.bottom;
                if (heightDiff > root.getRootView().getHeight() / 3) {
                    // Hiding is posted so the visibility change does not happen inside the current
                    // layout pass; showing the bar again is applied at once.
                    bottomBar.post(new Runnable() {
                        public void run() {
                            bottomBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills the form from type in edit mode and re-runs the header and bottom bar setup. It calls
     * methods on limitAmount and provideType directly, so both must be non-null on an existing
     * entity.
     */
    private void refreshView() {
        initHeaderBar();
        initBottomBar();

        this.etvTitle.setText(this.type.name);

        if (this.type.orderAmount != null) {
            // A threshold coupon reads, for example, "满100元减20元"; without an orderAmount the text
            // switches to the no-threshold form.
            this.etvFaceValue.setText("满" + StringUtils.initDouble(type.orderAmount) + "元减" + StringUtils.initDouble(type.faceValue) + "元");
        } else {
            this.etvFaceValue.setText("无门槛 立减" + StringUtils.initDouble(type.faceValue) + "元");
        }

        this.etvEndTime.setText(DateTimeUtils.formatDateByPattern(this.type.endTime, "yyyy-M-d HH:mm"));
        this.etvStartTime.setText(DateTimeUtils.formatDateByPattern(this.type.startTime, "yyyy-M-d HH:mm"));
        this.etvLimitAmount.setText(this.type.limitAmount.toString());
        this.etvContent.setText(this.type.detail);

        // Only provide types 1 and 3 are handled; any other value leaves isTypePublic at its
        // default true and the icons as the layout set them.
        if (this.type.provideType.byteValue() == (byte) 1) {
            this.isTypePublic = true;
            this.ivProvidePublic.setImageResource(R.drawable.ic_selected_s);
            this.ivProvideActivity.setImageResource(R.drawable.ic_not_selected_s);
        } else if (this.type.provideType.byteValue() == (byte) 3) {
            this.isTypePublic = false;
            this.ivProvidePublic.setImageResource(R.drawable.ic_not_selected_s);
            this.ivProvideActivity.setImageResource(R.drawable.ic_selected_s);
        }
    }

    public void onClick(View v) {
        // Save runs the checks in order and stops at the first failure with a toast. The title is
        // not among the checks.
        if (v == this.bottomBar.rlBtn2) {
            if (StringUtils.stringIsEmpty(this.etvContent.getText().toString())) {
                ViewUtils.showToast("您还没有输入微优惠券内容");
                return;
            }

            if (StringUtils.stringIsEmpty(this.etvFaceValue.getText().toString())) {
                ViewUtils.showToast("您还没有输入微优惠券满减");
                return;
            }

            if (StringUtils.stringIsEmpty(this.etvStartTime.getText().toString())) {
                ViewUtils.showToast("您还没有设定微优惠券开始日期");
                return;
            }

            if (StringUtils.stringIsEmpty(this.etvEndTime.getText().toString())) {
                ViewUtils.showToast("您还没有设定微优惠券结束日期");
                return;
            }

            if (StringUtils.stringIsEmpty(this.etvLimitAmount.getText().toString())) {
                ViewUtils.showToast("您还没有输入微优惠券派发数");
                return;
            }

            // The quantity text may carry the "张" unit, so StringUtils.initText is applied before
            // converting to a number; a value of zero is rejected.
            if (Integer.valueOf(StringUtils.initText(this.etvLimitAmount.getText().toString(), "张")).intValue() == 0) {
                ViewUtils.showToast("亲，优惠券派发数量不能为0哦！");
                return;
            }

            // 时间验证
            Date now = new Date();
            try {
                // Start gets ":00" and end gets ":59", so an end picked as "23:59" covers the
                // whole final minute, up to 23:59:59.
                Date startTime = this.sdf.parse(this.etvStartTime.getText().toString() + ":00");
                Date endTime = this.sdf.parse(this.etvEndTime.getText().toString() + ":59");

                // 如果是新增的话需要验证结束日期要大于现在的日期
                if (this.isNew) {
                    // Only new coupons must end in the future; an edited coupon is not held to
                    // this.
                    if (!endTime.after(now)) {
                        ViewUtils.showToast("优惠券结束时间应大于当前时间，请重新设定");
                        return;
                    }
                }

                // 验证结束日期晚于开始日期
                if (!endTime.after(startTime)) {
                    ViewUtils.showToast("微优惠券结束日期早于微优惠券开始日期，请重新设定");
                    return;
                }

                // Add sends the amounts held in type, as set by the picker, along with unit id 1.
                // Update sends only the id, title, detail, dates and provide mode, which are the
                // fields that stay editable.
                if (this.isNew) {
                    this.addCouponType(this.etvTitle.getText().toString(), this.etvContent.getText().toString(), startTime, endTime, this.type.faceValue, Integer.valueOf(StringUtils.initText(this.etvLimitAmount.getText().toString(), "张")), 1l, type.orderAmount);
                } else {
                    this.updateCouponType(this.type.getId(), this.etvTitle.getText().toString(), this.etvContent.getText().toString(), startTime, endTime);
                }
            } catch (Exception ex) {
                // Any exception in the block, such as date text that cannot be parsed, ends with
                // this date-error toast.
                ViewUtils.showToast("您设定的日期有错误，请确认后重新设定");
                return;
            }
        } else if (v == this.etvFaceValue) {
            if (this.isNew) {
                // Column 0 keeps "0" as its first value, meaning no threshold. Column 1 replaces
                // it with "1", so the discount can never be zero.
                if (arrays == null) {
                    arrays = new ArrayList<ArrayList<String>>();
                    arrays.add(initData(null));
                    arrays.add(initData(1));
                }
                Integer[] defaultValues = new Integer[3];
                // Preselects the current amounts. getIndexByContent falls back to index 0 when a
                // value is null or absent, so a new coupon opens at the "0" threshold; the third
                // default is always 0.
                defaultValues[0] = type != null ? getIndexByContent(arrays.get(0), type.orderAmount) : 0;
                defaultValues[1] = type != null ? getIndexByContent(arrays.get(1), type.faceValue) : 0;
                defaultValues[2] = 0;
                DialogUtils.showSelectNumberPopupWindow(UnitMgtCouponTypeEditActivity.this, "优惠金额", arrays, selectNumTexts, defaultValues, new SelectNumberPopupWindow.OnOkListener() {
                    public void onClick(String first, String second, String third, PopupWindow pw) {
                        // Choosing "0" as the threshold stores a null orderAmount. For example,
                        // "0" and "20" give "无门槛 立减20元", while "100" and "20" give the threshold
                        // text.
                        Double orderAmount = !first.equals("0") ? Double.valueOf(first) : null;
                        type.orderAmount = orderAmount;
                        type.faceValue = Double.valueOf(second);
                        if (type.orderAmount == null) {
                            etvFaceValue.setText("无门槛 立减" + StringUtils.initDouble(type.faceValue) + "元");
                        } else {
                            etvFaceValue.setText("满" + StringUtils.initDouble(type.orderAmount) + "元减" + StringUtils.initDouble(type.faceValue) + "元");
                        }
                        pw.dismiss();
                    }
                });
            } else {
                ViewUtils.showToast("亲，微优惠券发布后，满减不可修改！");
            }

            return;
        } else if (v == this.etvStartTime) {
            if (this.isNew) {

                // Dates can be picked from now up to the fixed maximum. The picker opens on the
                // date already in the field, or on now when the field is empty.
                Date minDate = new Date();
                Date maxDate = DateTimeUtils.getDate("2050-12-31 23:59:59");
                DialogUtils.showSelectDatePopupWindow(this, "开始日期", (byte) 1, minDate, maxDate,
                        StringUtils.stringIsNotEmpty(this.etvStartTime.getText().toString()) ? DateTimeUtils.getDate(this.etvStartTime.getText().toString() + ":00") : new Date(), new SelectDatePopupWindow.OnOkListener() {
                            public void onClick(String year, String month, String day, Long stamp, PopupWindow pw) {
                                // Start dates snap to the beginning of the chosen day.
                                etvStartTime.setText(year + "-" + month + "-" + day + " " + "00:00");
                                pw.dismiss();
                            }
                        });
            } else {
                ViewUtils.showToast("亲，微优惠券发布后，日期段不可修改！");
            }
        } else if (v == this.etvEndTime) {
            if (this.isNew) {
                Date minDate = new Date();
                Date maxDate = DateTimeUtils.getDate("2050-12-31 23:59:59");
                DialogUtils.showSelectDatePopupWindow(this, "结束日期", (byte) 1, minDate, maxDate,
                        StringUtils.stringIsNotEmpty(this.etvEndTime.getText().toString()) ? DateTimeUtils.getDate(this.etvEndTime.getText().toString() + ":00") : new Date(), new SelectDatePopupWindow.OnOkListener() {
                            public void onClick(String year, String month, String day, Long stamp, PopupWindow pw) {
                                // End dates snap to the last minute of the chosen day, which the
                                // save check then extends to 23:59:59.
                                etvEndTime.setText(year + "-" + month + "-" + day + " " + "23:59");
                                pw.dismiss();
                            }
                        });
            } else {
                ViewUtils.showToast("亲，微优惠券发布后，日期段不可修改！");
            }
        } else if (v == this.bottomBar.rlBtn1) {
            // Preview passes the current, possibly incomplete, form as strings, sending empty
            // fields blank or leaving them out. A ParseException only prints the stack trace, and
            // the preview is not opened.
            try {
                Intent intent = new Intent(this, UnitMgtCouponTypePreviewActivity.class);

                intent.putExtra("title", this.etvTitle.getText().toString());

                Date startDate = null;
                if (StringUtils.stringIsNotEmpty(this.etvStartTime.getText().toString())) {
                    startDate = sdf.parse(this.etvStartTime.getText().toString() + ":59");
                }

                intent.putExtra("startTime", startDate != null ? DateTimeUtils.formatDateByPattern(startDate, "M月d日") : "");

                Date endDate = null;
                if (StringUtils.stringIsNotEmpty(this.etvEndTime.getText().toString())) {
                    endDate = sdf.parse(this.etvEndTime.getText().toString() + ":59");
                }

                if (endDate == null) {
                    intent.putExtra("endTime", "结束日期");
                } else if (startDate != null && (startDate.getYear() != endDate.getYear() || startDate.getMonth() != endDate.getMonth() || startDate.getDate() != endDate.getDate()) || startDate == null) {
                    intent.putExtra("endTime", endDate != null ? DateTimeUtils.formatDateByPattern(endDate, "M月d日") : "");
                } else {
                    intent.putExtra("endTime", "");
                }
                intent.putExtra("content", this.etvContent.getText().toString());
                if (this.type != null && this.type.faceValue != null) {
                    intent.putExtra("faceValue", StringUtils.initDouble(this.type.faceValue));
                }
                if (this.type != null && this.type.orderAmount != null) {
                    intent.putExtra("orderAmount", StringUtils.initDouble(this.type.orderAmount));
                }
                if (StringUtils.stringIsNotEmpty(this.etvLimitAmount.getText().toString())) {
                    // Spaces and the unit are removed, then the value is normalized through
                    // Integer, so for example "010" becomes "10".
                    intent.putExtra("limitAmount", Integer.valueOf(StringUtils.initText(this.etvLimitAmount.getText().toString().replaceAll(" ", ""), "张")).toString());
                }
                if (this.type != null && this.type.getId() != null) {
                    intent.putExtra("couponTypeId", this.type.getId());
                }
                if (this.type != null && this.type.mqUnit != null) {
                    intent.putExtra("unit", this.type.mqUnit);
                }
                startActivity(intent);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (v == this.etvLimitAmount) {
            ViewUtils.showToast("亲，微优惠券发布后，派发数量不可修改！");
        } else if (v == this.llProvidePublic) {
            // A click on the option that is already selected returns early; otherwise the flag and
            // both icons switch together.
            if (this.isTypePublic) {
                return;
            }
            this.isTypePublic = true;
            ivProvidePublic.setImageResource(R.drawable.ic_selected_s);
            ivProvideActivity.setImageResource(R.drawable.ic_not_selected_s);
        } else if (v == this.llProvideActivity) {
            if (!this.isTypePublic) {
                return;
            }
            this.isTypePublic = false;
            ivProvidePublic.setImageResource(R.drawable.ic_not_selected_s);
            ivProvideActivity.setImageResource(R.drawable.ic_selected_s);
        }
    }

    /**
     * Linear search that compares each entry with the amount formatted by StringUtils.initDouble,
     * the same formatting used for the displayed text. It returns 0 for null input, an empty list
     * or no match, so an unmatched amount preselects the first row.
     */
    private int getIndexByContent(ArrayList<String> list, Double content) {
        if (list == null || list.size() == 0 || content == null) {
            return 0;
        }
        int L = list.size();
        for (int i = 0; i < L; i++) {
            if (list.get(i).equals(StringUtils.initDouble(content))) {
                Log.i("getIndexByContent i:" + i);
                return i;
            }
        }
        return 0;
    }

    // 添加微优惠券类型
    private void addCouponType(String name, String detail, Date startTime, Date endTime, Double faceValue, Integer limitAmount, Long unitId, Double orderAmount) {
        // A blocking loading indicator is shown for the add request and hidden at the start of the
        // callback, whatever the outcome.
        this.showLoading(R.string.system_loading, false);

        MqCouponTypeService.addCouponType(name, detail, startTime, endTime,
                faceValue, limitAmount, unitId, orderAmount,
                this.isTypePublic ? (byte) 1 : (byte) 3, new QnServiceHandler<MqCouponType>() {
                    @Override
                    public void onComplete(QnServiceResult<MqCouponType> result) {
                        hideLoading();
                        // An empty errCode means success: the coupon list, unit home and menu
                        // caches are marked stale so those screens reload, then this screen
                        // closes. Any other code is passed to QnServiceHandler's default handling.
                        if (result.errCode.equals("")) {
                            CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_COUPON_TYPE_LIST);
                            CacheService.notifyCacheItemChanged(CacheItem.UNIT_HOME);
                            CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_HOME_MENU_ITEM_LIST);
                            ViewUtils.showToast("微优惠券添加成功！");
                            finish();
                        } else {
                            super.onComplete(result);
                        }
                    }
                });
    }

    // 修改优惠券类型
    private void updateCouponType(Long typeId, String name, String detail, Date startTime, Date endTime) {
        // Unlike add, no loading indicator is shown here, and only the coupon list cache is
        // invalidated on success.
        MqCouponTypeService.updateCouponType(typeId, name, detail, startTime, endTime, this.isTypePublic ? (byte) 1 : (byte) 3,
                new QnServiceHandler<MqCouponType>() {
                    @Override
                    public void onComplete(QnServiceResult<MqCouponType> result) {
                        if (result.errCode.equals("")) {
                            CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_COUPON_TYPE_LIST);
                            ViewUtils.showToast("微优惠券修改成功！");
                            finish();
                        } else {
                            super.onComplete(result);
                        }
                    }
                });
    }


    // 满、减的金额选项
    private ArrayList<String> initData(Integer defaultInt) {
        // Builds 53 amount strings: 0 to 200 in steps of 5 (41 entries), 300 to 1000 in steps of
        // 100 (8 entries), then 2000 to 5000 in steps of 1000 (4 entries).
        ArrayList<String> tmpData = new ArrayList<String>();
        for (int i = 0, L = 41; i < L; i++) {
            tmpData.add(0 + 5 * i + "");
        }
        for (int i = 41, L = 49; i < L; i++) {
            tmpData.add(200 + 100 * (i - 40) + "");
        }
        for (int i = 49, L = 53; i < L; i++) {
            tmpData.add(1000 + 1000 * (i - 48) + "");
        }
        // A non-null defaultInt replaces the leading "0", so initData(1) starts with "1", "5",
        // "10".
        if (defaultInt != null) {
            tmpData.remove(0);
            tmpData.add(0, String.valueOf(defaultInt));
        }

        return tmpData;
    }
}
