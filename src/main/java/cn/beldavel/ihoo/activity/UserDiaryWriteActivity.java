/*
 * Composes and publishes a diary post: text capped at 500, up to 9 photos, recommended tags and a
 * recommended product, each hosted in its own fragment. onCreate restores the saved draft,
 * resolves areaId from the last known location or falls back to the saved index area, and then
 * requests recommended tags. onPause keeps saving the input as a draft until a successful send
 * clears needSaveDraft. Publishing runs from onClick through an optional image upload to
 * sendStatus. On success, sendStatus clears the draft, marks a new status, notifies the
 * USER_MY_DIARY cache item that the diary list registers, and finishes. Two change callbacks
 * switch the publish button between blue and gray depending on whether there is text or photos.
 */
package cn.beldavel.ihoo.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.MaxLengthTextWatcher;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoTagService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.IHooApplication;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.fragment.SelectGoodsFragment;
import cn.beldavel.ihoo.fragment.SelectPhotoFragment;
import cn.beldavel.ihoo.fragment.TagRecommendFragment;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqGoods;

import java.util.ArrayList;
import java.util.List;

public class UserDiaryWriteActivity extends IHooActivity implements View.OnClickListener {
    private RelativeLayout rlContent, bottomBar;
    private EditText etInput;
    private TextView tvCount;
    private SelectPhotoFragment selectPhotoFragment;
    private TagRecommendFragment tagFragment;
    private SelectGoodsFragment selectGoodsFragment;
    /**
     * Blocks a second submit while a request is in flight. It is reset on both success and
     * failure.
     */
    private boolean isSending = false;
    private MaxLengthTextWatcher maxLengthWatcher;
    private MqGoods mqGoods;
    /**
     * Cleared after a successful send, so the onPause run by finish() does not write the sent text
     * back as a draft.
     */
    private boolean needSaveDraft = true;
    /**
     * tags first holds the recommended tag string and is replaced by the user's selection on
     * publish. content holds the optional "content" intent extra.
     */
    private String tags, content;
    /**
     * Read from the last known location's area, or from the saved index area when no area is
     * found.
     */
    private Long areaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_diary_write);
        initView();
        // Restores the saved draft. A successful tag load replaces it only with a "content" extra.
        etInput.setText(SettingService.getStringSetting(IHooSettingItem.DRAFT_STATUS));
        QnLocation lastLocation = IHooApplication.appContext.getLastPositionLocation();
        if (lastLocation != null) {
            MoArea area = MoAreaService.getAreaByLocation(lastLocation);
            if (area != null) {
                areaId = area.getId();
            }
        }
        if (areaId == null) {
            areaId = SettingService.getLongSetting(IHooSettingItem.INDEX_AREA_ID);
        }

        // content is read before the tag request is started, so the callback can use it.
        if (getIntent().hasExtra("content")) {
            content = getIntent().getStringExtra("content");
        }
        getStatusRecommendTags();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so leaving the screen in any way keeps the unsent text for next
        // time.
        if (needSaveDraft) {
            SettingService.setStringSetting(IHooSettingItem.DRAFT_STATUS, etInput.getText().toString());
        }
    }

    private void initView() {
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        etInput = (EditText) findViewById(R.id.etInput);
        tvCount = (TextView) findViewById(R.id.tvCount);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        // Caps input at 500 and reports the current length to changeInterface, which toggles the
        // publish button.
        maxLengthWatcher = new MaxLengthTextWatcher(500, tvCount, (byte) 3, null, changeInterface);
        etInput.addTextChangedListener(maxLengthWatcher);
        initHeaderBar();
        // Each fragment is created with its arguments and then placed into its container through
        // setFragment.
        if (tagFragment == null) {
            tagFragment = new TagRecommendFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择热门标签");
            tagFragment.setArguments(bundle);
        }
        setFragment(R.id.fLayout, tagFragment);
        if (selectPhotoFragment == null) {
            selectPhotoFragment = new SelectPhotoFragment();
            selectPhotoFragment.setChangeInterface(pChangeInterface);
            Bundle bundle = new Bundle();
            bundle.putInt("maxCanSelect", 9);
            selectPhotoFragment.setArguments(bundle);
        }
        setFragment(R.id.selectPhotoLayout, selectPhotoFragment);
        if (selectGoodsFragment == null) {
            selectGoodsFragment = new SelectGoodsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 3);
            bundle.putBoolean("isShowText", true);
            bundle.putString("title", "推荐相关商品");
            bundle.putString("contentText", "提身价、获打赏、领优惠券，还有佣金哦");
            selectGoodsFragment.setArguments(bundle);
        }
        setFragment(R.id.gfLayout, selectGoodsFragment);
        controlKeyboardLayout(rlContent);
    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "发布日记",
                "", R.drawable.bg_btn_blue,
                null, false);
        // The header's right drawable becomes a text button. Its background is later toggled by
        // the two change callbacks.
        headerBar.btnHeaderRight1.setText("发布");
        headerBar.btnHeaderRight1.setOnClickListener(this);
    }

    /**
     * 将fragment设置到指定布局
     *
     * @param layoutId
     */
    private void setFragment(int layoutId, Fragment fragment) {
        // replace swaps out whatever fragment the container held. The commit is asynchronous, so
        // the fragment is not attached when this returns.
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(layoutId, fragment);
        ft.commit();
    }

    private void getStatusRecommendTags() {
        // The tags are requested for the saved index area setting, and the result arrives in the
        // callback below.
        MoTagService.getStatusRecommendTags((byte) 3, SettingService.getLongSetting(IHooSettingItem.INDEX_AREA_ID),
                new QnServiceHandler<MoTag>() {
                    @Override
                    public void onComplete(QnServiceResult<MoTag> result) {
                        if (result.errCode.equals("")) {
                            // Tags from the intent are put in front of the recommended ones.
                            // Example: "a" from the intent and "b,c" from the result give "a,b,c".
                            tags = getIntent().hasExtra("tags") ? getIntent().getStringExtra("tags") + "," + result.string : result.string;
                            initTags(tags);
                            // A non-empty "content" extra replaces the restored draft; without
                            // one the draft stays.
                            if (StringUtils.stringIsNotEmpty(content)) {
                                etInput.setText(content);
                            }
                            // The product fragment is set up only after a successful tag load.
                            selectGoodsFragment.initShowNoContentOneLine();
                        }
                        else {
                            super.onComplete(result);
                        }
                    }
                });
    }

    private void initTags(String tagsStr) {
        // An empty string leaves the tag fragment untouched.
        if (StringUtils.stringIsEmpty(tagsStr)) {
            return;
        }
        ArrayList<MoTag> tagList = new ArrayList<MoTag>();
        // The combined string is parsed into the recommended list. Tags from the intent are then
        // parsed separately and added one by one through addTag.
        MoTagService.initTag(tagList, tagsStr, true);
        tagFragment.initRecommendTag(tagList);

        if (getIntent().hasExtra("tags")) {
            String tagsCurrent = getIntent().getStringExtra("tags");
            if (StringUtils.stringIsEmpty(tagsCurrent)) {
                return;
            }
            List<MoTag> tagListCurrent = new ArrayList<MoTag>();
            MoTagService.initTag(tagListCurrent, tagsCurrent, false);
            if (tagListCurrent.size() == 0) {
                return;
            }
            for (MoTag tag : tagListCurrent) {
                tagFragment.addTag(tag);
            }
        }
    }

    /**
     * 监听布局变化，判断键盘是否弹出
     */
    private void controlKeyboardLayout(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The window's visible frame is compared with the root view's height. Whatever
                // lies below rect.bottom is covered, for example by the soft keyboard.
                Rect rect = new Rect();
                // 获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                // 若不可视区域高度大于1/3屏幕高度，则键盘显示
                if (rootInvisibleHeight > root.getRootView().getHeight() / 3) {
                    bottomBar.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Validates and sends the post. The text must be non-blank after trimming unless picUrls is
     * non-empty.
     */
    private void sendStatus(String picUrls, String[] picKeyList) {
        String text = etInput.getText().toString();
        if (text.trim().equals("") && StringUtils.stringIsEmpty(picUrls)) {
            ViewUtils.showToast(R.string.view_dialog_input_required);
            return;
        }

        // isSending makes repeated taps during a send do nothing.
        if (!isSending) {
            isSending = true;
            showLoading(R.string.system_waiting);
            // The product id is sent only when a product was chosen. tags and areaId come from the
            // fields set in onClick and onCreate.
            MoStatusService.sendStatus(text, picUrls, null, null, null, null, null, null, false, null, null,
                    mqGoods != null ? mqGoods.getId() : null, tags, areaId, new QnServiceHandler<MoStatus>() {
                        @Override
                        public void onComplete(QnServiceResult<MoStatus> result) {
                            hideLoading();
                            if (result.errCode.equals("")) {
                                // This timestamp is set to now after a successful send.
                                MoStatusService.lastFollowStatusUpdateTime = System.currentTimeMillis();
                                needSaveDraft = false;
                                // The stored draft is emptied as well, so the next compose screen
                                // starts blank.
                                SettingService.setStringSetting(IHooSettingItem.DRAFT_STATUS, "");
                                isSending = false;

                                String content = StringUtils.stringIsEmpty(text)
                                        && MoUserService.getCurrentClerk() != null ? (MoUserService
                                        .getCurrentClerk().unitName + "的图片风采，更多点击查看！") : text;

                                SettingService.setBooleanSetting(SettingItem.HAS_SELF_NEW_STATUS, true);
                                // The toast, the cache notification and finish() are posted
                                // through a header view, so they run on the UI thread.
                                headerBar.rlBackGap.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewUtils.showToast("发布成功，在发现-评选，将日记分享到微信拉票，获打赏！");
                                        CacheService.notifyCacheItemChanged(CacheItem.USER_MY_DIARY);
                                        finish();
                                    }
                                });
                            }
                            else {
                                // Resetting the flag lets the user retry after a failure.
                                isSending = false;
                                super.onComplete(result);
                            }
                        }
                    });
        }
    }

    MaxLengthTextWatcher.ChangeInterface changeInterface = new MaxLengthTextWatcher.ChangeInterface() {
        @Override
        public void change(int num) {
            // Any text turns the button blue. Zero text turns it gray only when no photo is
            // selected.
            if (num > 0) {
                headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_blue);
            }
            else if (num == 0 && StringUtils.stringIsEmpty(selectPhotoFragment.getSelectPicsPath())) {
                headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
            }
        }
    };
    SelectPhotoFragment.ChangeInterface pChangeInterface = new SelectPhotoFragment.ChangeInterface() {
        @Override
        public void change(boolean notNull) {
            // Selected photos turn the button blue. Clearing them turns it gray only when the
            // input is also empty.
            if (notNull) {
                headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_blue);
            }
            else if (!notNull && etInput.getText().toString().length() == 0) {
                headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.bg_btn_gray);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // The selected paths are read once here, before any upload starts.
        String picsPath = selectPhotoFragment.getSelectPicsPath();// 上传前获取
        if (view == headerBar.btnHeaderRight1) {
            // This check does not trim, so whitespace-only text passes here. sendStatus later
            // rejects it if there are no photos.
            if (StringUtils.stringIsEmpty(etInput.getText().toString()) && StringUtils.stringIsEmpty(picsPath)) {
                ViewUtils.showToast(R.string.view_dialog_input_required);
                return;
            }
            tags = tagFragment.getTags();
            // A null from tagFragment.getTags() stops the publish.
            if (tags == null) {
                return;
            }
            mqGoods = selectGoodsFragment.getMqGoods();
            Log.i("picPath:" + picsPath);
            // Without photos the post is sent directly. Otherwise the images are uploaded first.
            if (StringUtils.stringIsEmpty(picsPath)) {
                sendStatus(null, null);
            }
            else {
                // The paths are split on a literal "|" (the brackets stop it acting as regex
                // alternation). The upload starts at index 0 with an empty result list, and
                // onSuccess joins the uploaded image URLs with "|" for sendStatus.
                ImageManager.updateTempImagesToOSS(picsPath.split("[|]"), 0, new ArrayList<String>(), this,
                        new ImageManager.uploadTempImageInterface() {
                            @Override
                            public void onSuccess(List<String> images, String[] keyList) {
                                sendStatus(StringUtils.join(images, "|"), keyList);
                            }
                        });
            }
        }
    }
}
