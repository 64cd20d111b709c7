/*
 * Shows a one-to-one chat with another user and lets the user send text, stickers and photos to
 * them. onCreate reads the target user id from the intent and asks MoChatService for the chat; the
 * reply's callback creates the list adapter, after which each send merges the contents the server
 * returns into chatContentList. That list is the shared state: it is kept sorted by
 * BaseDomain.ComparatorById, so index 0 holds the oldest id and the last index the newest, and the
 * paging and send methods use those ends as cursors. targetUser, moChat and adapter stay null
 * until getChatDetail succeeds. onClick switches the input bar between the soft keyboard, a face
 * grid and a sticker grid inside optArea.
 */
package cn.beldavel.ihoo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.detector.QnGestureDetector;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.entity.MoChatContent;
import cn.beldavel.ihold.entity.MoShareResource;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CartoonAdapter;
import cn.beldavel.ihoo.adapter.FaceImageAdapter;
import cn.beldavel.ihoo.adapter.UserChatDetailAdapter;
import cn.beldavel.ihoo.manager.FaceManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.ChatBubbleListView;
import cn.beldavel.ihoo.view.EmotionKeyboard;
import cn.beldavel.ihquan.entity.MqCategory;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqMemberType;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqOperateLogService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 联系人聊天详情界面
 */
public class UserChatDetailActivity extends IHooActivity implements
        View.OnClickListener {

    // Header 左边 Button
    private RelativeLayout rlBack;
    // Header 中间 Layout rlTitle
    private RelativeLayout rlTitle;
    // Header 中间 大Text
    private TextView tvHeaderTitleCU, tvHeaderTitleCL;
    // Header 中间 ImageView
    private ImageView ivVip;
    // Header 中间 小Text
    private TextView tvHeaderTitleCD, tvHeaderTitleCR;
    // Header 右边 Button
    private Button btnHeaderRight1, btnHeaderRight2;
    // 聊天列表Adapter
    private UserChatDetailAdapter adapter;
    // 聊天列表
    private ChatBubbleListView lvMessageContentList;
    // 聊天内容EditText
    private EditText etInput;
    // 发送按钮
    private Button btnSend;
    // FaceImage控件
    private RelativeLayout optArea;
    // 启用图片添加命令的Button
    private Button btnCartoon, btnKeyboard1, btnCamera, btnFace, btnKeyboard2,
            btnImage;
    /**
     * Both grids sit inside optArea, and the panel handlers show one grid at a time.
     */
    private GridView faceGrid, gvCartoon;
    // 漫画
    private CartoonAdapter socialCartoonAdapter;
    /**
     * Shared by reference with socialCartoonAdapter, so refreshCartoonList clears and refills this
     * same list instead of replacing it.
     */
    private List<MoShareResource> cartoonList = new ArrayList<MoShareResource>();

    /**
     * Replaced by the server list in getChatDetail, then only appended to and re-sorted, so the
     * oldest-first order always holds.
     */
    private List<MoChatContent> chatContentList = new ArrayList<MoChatContent>();
    /**
     * Bitmap decoded in onActivityResult from the camera file or a gallery Uri; the upload branch
     * of sendChat reads this field rather than its own photo parameter.
     */
    private Bitmap photo;

    /**
     * The other party of the chat, chosen in getChatDetail; methods that page history return early
     * while it is null.
     */
    private MoUser targetUser;
    private MoChat moChat;
    private MqCategory category;
    private MqMemberType type;
    /**
     * Read from the intent and defaults to true when the extra is missing.
     */
    private boolean isClerk;// 是否是店员

    /**
     * Built at the end of initView and bound to optArea, the message list, the input and btnFace.
     */
    private EmotionKeyboard mEmotionKeyboard;

    // 调用照相机返回图片文件
    private final File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
    // 选择图片的requestCode
    public final int CROPRESULTCODE = 30;
    private String text = "";
    /**
     * Set only when the intent carries non-empty prefilled content, and consumed once by
     * getChatDetail after the chat has loaded.
     */
    private boolean isAutoSend = false;
    /**
     * Cleared once a history page returns fewer than 10 items, which stops further
     * scroll-triggered loads.
     */
    private boolean hasMore = true;
    /**
     * Read from the intent and defaults to false.
     */
    private boolean isMember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before getChatDetail, because the load callback fills the header views
        // and the list that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_chat_detail);

        // getLongExtra returns 0 when the extra is missing, and the boxed value is compared with
        // 0L, so a missing id closes the screen at once.
        Long targetUserId = getIntent().getLongExtra("targetUserId", 0);
        if (targetUserId.equals(0L)) {
            finish();
            return;
        }
        isClerk = getIntent().getBooleanExtra("isClerk", true);
        isMember = getIntent().getBooleanExtra("isMember",false);
        initView();
        getChatDetail(targetUserId);
        // Prefilled text is placed here, but it is sent only from the getChatDetail callback,
        // because sendChat needs targetUser.
        if (getIntent().hasExtra("content") && StringUtils.stringIsNotEmpty(getIntent().getStringExtra("content"))) {
            etInput.setText(getIntent().getStringExtra("content"));
            // Moves the cursor to the end of the prefilled text so further typing appends to it.
            etInput.setSelection(etInput.getText().toString().length());
            isAutoSend = getIntent().getBooleanExtra("isAutoSend", false);
        }
    }

    @Override
    protected void onResume() {
        // Each time the screen returns, the panel is closed and the keyboard is requested after
        // 1000 ms, and its height is logged 200 ms after that.
        super.onResume();
        optArea.setVisibility(View.GONE);
        showKeyboardDelay(etInput,1000);
        getKeyboardHeight(1200);

    }

    /**
     * One-shot Timer that logs EmotionKeyboard's soft input height after the given delay; the task
     * cancels its own timer so the timer's thread ends after that single run.
     */
    public void getKeyboardHeight(long miliseconds){
        final Timer timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i("height:"+mEmotionKeyboard.getSupportSoftInputHeight());
                timer.cancel();

            }
        },miliseconds);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Looks up every header, input and panel view; later methods assume these fields are
        // non-null.
        btnHeaderRight1 = (Button) findViewById(R.id.btnHeaderRight1);
        btnHeaderRight2 = (Button) findViewById(R.id.btnHeaderRight2);
        lvMessageContentList = (ChatBubbleListView) findViewById(R.id.lvMessageContentList);
        btnSend = (Button) findViewById(R.id.btnSend);
        etInput = (EditText) findViewById(R.id.etInput);
        btnCartoon = (Button) findViewById(R.id.btnCartoon);
        btnKeyboard1 = (Button) findViewById(R.id.btnKeyboard1);
        btnCamera = (Button) findViewById(R.id.btnCamera);
        btnFace = (Button) findViewById(R.id.btnFace);
        btnKeyboard2 = (Button) findViewById(R.id.btnKeyboard2);
        btnImage = (Button) findViewById(R.id.btnImage);
        optArea = (RelativeLayout) findViewById(R.id.optArea);
        faceGrid = (GridView) findViewById(R.id.faceGrid);
        // The face grid gets its adapter here, while the sticker grid gets its adapter below, once
        // socialCartoonAdapter exists.
        faceGrid.setAdapter(new FaceImageAdapter(this));
        gvCartoon = (GridView) findViewById(R.id.gvCartoon);
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        ivVip = (ImageView) findViewById(R.id.ivVip);
        tvHeaderTitleCL = (TextView) findViewById(R.id.tvHeaderTitleCL);
        tvHeaderTitleCR = (TextView) findViewById(R.id.tvHeaderTitleCR);
        tvHeaderTitleCU = (TextView) findViewById(R.id.tvHeaderTitleCU);
        tvHeaderTitleCD = (TextView) findViewById(R.id.tvHeaderTitleCD);

        // btnFace is not registered here; it is handed to EmotionKeyboard at the end of this
        // method.
        rlBack.setOnClickListener(this);
        btnHeaderRight1.setOnClickListener(this);
        btnHeaderRight2.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnCartoon.setOnClickListener(this);
        btnKeyboard1.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        rlTitle.setOnClickListener(this);
        btnImage.setOnClickListener(this);
        etInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Pressing into the input closes every panel and restores the face button;
                // returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showKeyboard(etInput);
                    faceGrid.setVisibility(View.GONE);
                    gvCartoon.setVisibility(View.GONE);
                    btnKeyboard1.setVisibility(View.GONE);
                    btnCartoon.setVisibility(View.GONE);
                    btnKeyboard2.setVisibility(View.GONE);
                    optArea.setVisibility(View.GONE);
                    btnFace.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Passes the text length, or 0 for empty text, so the send button turns active as
                // soon as anything is typed; whitespace-only text is rejected later in onClick.
                initBtnSend(StringUtils.stringIsNotEmpty(etInput.getText().toString())?etInput.getText().toString().length():0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the list header loads the next page of older messages.
        lvMessageContentList.setHeadOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getMoreHistory();
            }
        });
        lvMessageContentList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Older history loads only when the list rests at its first row, more pages exist,
                // the header is showing and scrolling has stopped (state 0 is SCROLL_STATE_IDLE),
                // so a fling past the top triggers one request.
                if (lvMessageContentList.getFirstVisiblePosition() == 0
                        && hasMore) {
                    if (lvMessageContentList.isHeaderShow()) {
                        if (scrollState == 0) {
                            // 刷新数据
                            getMoreHistory();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        socialCartoonAdapter = new CartoonAdapter(this, cartoonList,
                new CartoonAdapter.SocialCartoonListener() {

                    @Override
                    public boolean onClickGroup(View v, MoShareResource cartoon) {
                        // The stored group ids are a comma-joined string; splitting into a set
                        // removes duplicates, the clicked group id is added, and the set is joined
                        // back. For example "3,5" with group 7 becomes a set of 3, 5 and 7, while
                        // a second click on 5 leaves the set unchanged.
                        Set<String> groupIdSet = StringUtils
                                .splitStringIntoSet(
                                        null,
                                        SettingService
                                                .getStringSetting(SettingItem.CARTOON_GROUP_IDS),
                                        ",");

                        groupIdSet.add(cartoon.groupId.toString());
                        SettingService
                                .setStringSetting(SettingItem.CARTOON_GROUP_IDS,
                                        StringUtils.join(groupIdSet, ","));

                        // Reloads the sticker list after the setting changes.
                        refreshCartoonList();
                        return true;
                    }

                    @Override
                    public boolean onClickCartoon(View v, MoShareResource cartoon) {

                        // Sends the sticker by its id, then reuses the btnKeyboard1 click handling
                        // to close the sticker panel and reopen the keyboard.
                        sendChat(null, null, cartoon.getId());
                        UserChatDetailActivity.this.onClick(btnKeyboard1);
                        return false;
                    }
                });
        gvCartoon.setAdapter(socialCartoonAdapter);
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Both calls insert the face at the clicked position; only the last flag differs,
                // chosen by StringUtils.stringHasCode on the current input text.
                if (StringUtils.stringHasCode(etInput.getText().toString()))
                    FaceManager.insertFaceIntoEditText(position, etInput, 21, false);
                else
                    // 设置文字时，不可使用imageSpan否则文字内容为空
                    FaceManager.insertFaceIntoEditText(position, etInput, 21, true);
            }
        });
        // EmotionKeyboard takes over the face button and coordinates optArea with the soft
        // keyboard for the input and the message list.
        mEmotionKeyboard = EmotionKeyboard.with(this)
                .setEmotionView(findViewById(R.id.optArea))//绑定表情面板
                .bindToContent(lvMessageContentList)//绑定内容view
                .bindToEditText(etInput)//判断绑定那种EditView

                .bindToEmotionButton(btnFace)//绑定表情按钮
                .build();
        // Supplies the two images the face button switches between.
        mEmotionKeyboard.setBtnImage(R.drawable.btn_face_s,R.drawable.btn_keyboard_s);
    }

    /**
     *  初始化发送按钮属性，
     * @param count
     */
    private void initBtnSend(int count){
        // Zero or a negative count greys out and disables sending; any positive length enables it.
        if (count<=0){
            btnSend.setBackgroundResource(R.drawable.bg_btn_gray);
            btnSend.setEnabled(false);
        }else{
            btnSend.setBackgroundResource(R.drawable.bg_btn_blue);
            btnSend.setEnabled(true);
        }
    }

    /**
     * 获取聊天记录
     */
    private void getChatDetail(final Long targetUserId) {
        // The loading indicator is hidden first thing in the callback, whether the request
        // succeeded or not.
        showLoading(R.string.system_waiting);
        MoChatService.getChatDetail(targetUserId, null, null, null,
                new QnServiceHandler<MoChat>() {
                    @Override
                    public void onComplete(QnServiceResult<MoChat> result) {
                        hideLoading();
                        // An empty errCode means success; any other code falls through to the base
                        // handler at the end.
                        if (result.errCode.equals("")) {
                            // Records when chats were last fetched, as getNewContent also does.
                            MoChatService.lastChatsUpdateTime = System
                                    .currentTimeMillis();
                            moChat = result.entity;
                            // Removes any pending notification for this chat now that it is open.
                            RemindManager.clearNotificationIfExist((byte) 6,moChat.getId());
                            // 聊天详情获取用户
                            if (MoUserService.getCurrentUser() != null
                                    && MoUserService.getCurrentUser().getId()
                                    .equals(moChat.userId)) {
                                // Picks whichever side is not the current user: if current user 42
                                // equals moChat.userId 42, the target is moChat.targetUser; if
                                // moChat.userId is 17, the target is moChat.user.
                                targetUser = moChat.targetUser;
                            } else {
                                targetUser = moChat.user;
                            }
                            // Without a target the header and every send would fail, so the screen
                            // closes instead.
                            if (targetUser == null) {
                                Log.e("SocialChatDetailActivity.getChatDetail: targetUser is null.");
                                finish();
                                return;
                            }

                            if (moChat.moChatContentList != null) {
                                // Adopts the server's list and sorts it by id ascending, which the
                                // paging cursors depend on.
                                chatContentList = moChat.moChatContentList;
                                Collections.sort(chatContentList,
                                        new BaseDomain.ComparatorById());
                                // A first load under 10 messages means there is nothing older, so
                                // the header is removed; 10 or more keeps a reset header for
                                // pulling older pages.
                                if (chatContentList.size() < 10) {
                                    lvMessageContentList
                                            .removeHeaderView(lvMessageContentList
                                                    .getHeaderView());
                                } else {
                                    lvMessageContentList.resetHeader();
                                }
                            } else {
                                lvMessageContentList
                                        .removeHeaderView(lvMessageContentList
                                                .getHeaderView());
                            }
                            QnGestureDetector gestureDetector = new QnGestureDetector();
                            // adapter is created only here, so every method that calls
                            // notifyDataSetChanged relies on this load having succeeded first.
                            adapter = new UserChatDetailAdapter(UserChatDetailActivity.this,gestureDetector,
                                    chatContentList, moChat);
                            lvMessageContentList.setAdapter(adapter);
                            refreshChatDetail();
                            if (StringUtils
                                    .stringIsNotEmpty(etInput.getText().toString())
                                    && isAutoSend) {
                                // The flag is cleared before sending, so a later reload of the
                                // chat cannot send the same prefilled text again.
                                isAutoSend = false;
                                sendChat(etInput.getText().toString(), null,
                                        null);
                            }
                            // Brings the send button in line with whatever text is already in the
                            // input, for example prefilled text that was not auto-sent.
                            initBtnSend(StringUtils.stringIsNotEmpty(etInput.getText().toString())?etInput.getText().toString().length():0);

                        } else {
                            super.onComplete(result);
                        }

                    }
                });
    }

    /**
     * Returns the loaded chat, or null before getChatDetail succeeds.
     */
    public MoChat getMoChat() {
        return moChat;
    }

    /**
     * 获取更多历史消息
     */
    private void getMoreHistory() {
        // Paging needs the target user's id, so nothing happens before the chat has loaded.
        if (targetUser == null) {
            return;
        }
        Long lastChatId = null;
        if (chatContentList != null && chatContentList.size() != 0) {
            // Index 0 holds the oldest id because of the ascending sort, so its id is the cursor
            // for the next page of older messages.
            lastChatId = chatContentList.get(0).getId();
        }
        // The request is skipped whenever ChatBubbleListView.showGetingMore returns false.
        if (!lvMessageContentList.showGetingMore()) {
            return;
        }
        lvMessageContentList.showGetingMore();
        // Requests up to 10 messages older than lastChatId; getNewContent puts its cursor in the
        // preceding argument to fetch newer ones instead.
        MoChatService.listHistory(targetUser.getId(), 0, 10, null, lastChatId,
                new QnServiceHandler<MoChatContent>() {
                    @TargetApi(21)
                    @Override
                    public void onComplete(QnServiceResult<MoChatContent> result) {
                        // The header is hidden on every reply before the outcome is checked.
                        lvMessageContentList.hideHeader();
                        if (result.errCode.equals("")) {
                            if (result.list != null && result.list.size() != 0) {
                                // A page shorter than 10 is treated as the last one: hasMore is
                                // cleared and the header shows the no-more text; a full page
                                // resets the header for another pull.
                                if (result.list.size() < 10) {
                                    hasMore = false;
                                    lvMessageContentList.notMoreContent("没有更多信息");
                                } else {
                                    lvMessageContentList.resetHeader();
                                }
                                // Older messages are appended and then sorted, which moves them to
                                // the front of the list.
                                chatContentList.addAll(result.list);
                                Collections.sort(chatContentList,
                                        new BaseDomain.ComparatorById());
                                adapter.notifyDataSetChanged();
                                // Keeps the message that was on top in view: with 10 new rows plus
                                // the header row, position 11 is the previous first message,
                                // placed one header height from the top.
                                lvMessageContentList.setSelectionFromTop(result.list.size() + 1, lvMessageContentList.getHeaderViewHeight());
                            } else {
                                // An empty page removes the header and selects the first row after
                                // it.
                                lvMessageContentList
                                        .removeHeaderView(lvMessageContentList
                                                .getHeaderView());
                                lvMessageContentList.setSelection(1);

                            }
                        } else {
                            // A failed request also removes the header, so no further pulls are
                            // offered, before the base handler reports the error.
                            lvMessageContentList
                                    .removeHeaderView(lvMessageContentList
                                            .getHeaderView());
                            lvMessageContentList.setSelection(1);

                            super.onComplete(result);
                        }

                    }
                });
    }

    /**
     * Reloads stickers from MoStatusService; the loading indicator is hidden whatever the result,
     * and on error the current list stays as it is.
     */
    public void refreshCartoonList() {
        showLoading(R.string.system_loading);
        MoStatusService.getCartoonList(new QnServiceHandler<MoShareResource>() {
            @Override
            public void onComplete(QnServiceResult<MoShareResource> result) {
                hideLoading();
                if (result.errCode.equals("")) {
                    cartoonList.clear();
                    cartoonList.addAll(result.list);
                    socialCartoonAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends exactly one kind of message, checked in order: text wins over a sticker id, and a
     * sticker id wins over a photo. sinceId and targetUserId are read first, so this needs a
     * loaded chat.
     */
    public void sendChat(String content, Bitmap photo,
                         Long moShareResourceId) {
        // The newest id in the list is sent as a cursor, so the reply can carry the contents after
        // it and addChatContents can merge them.
        Long sinceId = getLastChatContentId();
        Long targetUserId = targetUser.getId();
        // All three inputs null means there is nothing to send.
        if (content == null && photo == null && moShareResourceId == null) {
            ViewUtils.showToast(R.string.social_chat_no_input);
            return;
        }
        // Always empty in this method, so an empty tag string goes with every send.
        StringBuffer tagIds = new StringBuffer();
        if (content != null) {
            showLoading(R.string.system_waiting);
            MoChatService.sendText(targetUserId, null, tagIds.toString(),
                    null, content, sinceId,
                    new QnServiceHandler<MoChat>() {

                        @Override
                        public void onComplete(QnServiceResult<MoChat> result) {
                            hideLoading();
                            // On success the message-list cache is flagged as changed, returned
                            // contents are merged, the panel closes and the input is cleared,
                            // which also disables the send button through the TextWatcher.
                            if (result.errCode.equals("")) {
                                CacheService
                                        .notifyCacheItemChanged(CacheItem.USER_MESSAGE_LIST);
                                if (result.entity != null
                                        && result.entity.moChatContentList != null
                                        && result.entity.moChatContentList
                                        .size() != 0) {

                                    addChatContents(result.entity.moChatContentList);

                                }

                                optArea.setVisibility(View.GONE);
                                etInput.setText("");

                            } else {
                                super.onComplete(result);
                            }
                        }

                    });
        } else if (moShareResourceId != null) {
            // A sticker is already on the server: it is sent by its id, with no upload.
            sendImage(targetUserId, tagIds.toString(), null, moShareResourceId, sinceId, null);
        } else if (photo != null || moShareResourceId != null) {
            // The photo is uploaded as jpg through ImageManager, and the returned URL is then sent
            // with sendImage.
            String type = "jpg";
            ImageManager.updateImageToOSS(this, this.photo, null, type,
                    new ImageManager.UpdateImageInterface() {
                        @Override
                        public void onSuccess(final String imageUrl) {
                            hideLoading();
                            sendImage(targetUserId,
                                    tagIds.toString(), null,
                                    moShareResourceId, sinceId, imageUrl);
                        }
                    }, null);
        }
    }

    private void sendImage(final Long targetUserId, String tagIds, Bitmap photo,
                           Long moShareResourceId, final Long sinceId,
                           final String imageUrl) {
        // Sends a sticker id or an uploaded image URL; on success it flags the chat-list cache as
        // changed.
        MoChatService.sendImage(targetUserId, null, tagIds, photo,
                moShareResourceId, sinceId, imageUrl, new QnServiceHandler<MoChat>() {

                    @Override
                    public void onComplete(final QnServiceResult<MoChat> result) {
                        hideLoading();
                        if (result.errCode.equals("")) {
                            CacheService
                                    .notifyCacheItemChanged(CacheItem.USER_CHAT_LIST);
                            // Merging and closing the panel are posted to the list's message queue
                            // so they run on the UI thread.
                            lvMessageContentList.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (result.entity != null
                                            && result.entity.moChatContentList != null
                                            && result.entity.moChatContentList
                                            .size() != 0) {
                                        addChatContents(result.entity.moChatContentList);
                                    }
                                    hideKeyboard(etInput);
                                    optArea.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            super.onComplete(result);
                        }
                        // Runs after both success and failure, so the camera file is removed after
                        // every image send attempt.
                        deleteFile();

                    }


                });
    }

    /**
     * Deletes the shared camera file if it exists, so the next capture writes to a new file.
     */
    public void deleteFile() {
        if (file != null && file.exists()) {
            file.delete();
        }
    }


    /**
     * Fetches up to 50 messages newer than the newest id held and appends them; it does nothing
     * before the chat has loaded.
     */
    public void getNewContent() {
        if (targetUser == null) {
            return;
        }
        Long lastChatContentId = getLastChatContentId();
        MoChatService.listHistory(targetUser.getId(), 0, 50, lastChatContentId,
                null, new QnServiceHandler<MoChatContent>() {
                    @Override
                    public void onComplete(QnServiceResult<MoChatContent> result) {
                        if (result.errCode.equals("")) {
                            MoChatService.lastChatsUpdateTime = System
                                    .currentTimeMillis();
                            // An empty reply leaves the list and its scroll position as they are.
                            if (result.list == null || result.list.size() == 0) {
                                // 无新消息
                            } else {
                                chatContentList.addAll(result.list);
                                Collections.sort(chatContentList,
                                        new BaseDomain.ComparatorById());
                                adapter.notifyDataSetChanged();
                                // Scrolls to the last row so the new messages are in view.
                                lvMessageContentList
                                        .setSelection(lvMessageContentList
                                                .getCount());
                            }
                        }
                    }
                });
    }

    /**
     * 通过聊天记录display相应信息
     */
    private void refreshChatDetail() {
        // 初始化Header
        if (targetUser.mqClerk != null) {
            // A target with a clerk record gets a two-line title with the nickname above its
            // unitName; any other target gets the single left-hand title.
            CommonUIUtils.refreshNickName(targetUser, tvHeaderTitleCU);
            tvHeaderTitleCD.setText(targetUser.mqClerk.unitName);

            tvHeaderTitleCD.setVisibility(View.VISIBLE);
            tvHeaderTitleCU.setVisibility(View.VISIBLE);

        } else {
            CommonUIUtils.refreshNickName(targetUser, tvHeaderTitleCL);
            tvHeaderTitleCL.setVisibility(View.VISIBLE);
        }

        // The list is passed again because getChatDetail may have replaced chatContentList after
        // the adapter was created.
        adapter.setTargetUser(targetUser);
        adapter.setChatContentList(chatContentList);
        adapter.notifyDataSetChanged();
        // Selecting past the last message scrolls the list to the newest message.
        lvMessageContentList.setSelection(chatContentList.size());
        category = null;
        //设置右上角icon
        btnHeaderRight2.setVisibility(View.GONE);
        // The dial button appears only when the target has a clerk record.
        if (targetUser.mqClerk != null) {

            btnHeaderRight2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获得消息列表中id最大的一条消息
     */
    public Long getLastChatContentId() {
        // The last element holds the largest id because of the ascending sort; an empty list gives
        // null, which is then passed on as the since cursor.
        if (chatContentList != null && chatContentList.size() != 0) {
            return chatContentList.get(chatContentList.size() - 1).getId();
        } else {
            return null;
        }
    }

    /**
     * 添加消息
     */
    public void addChatContents(List<MoChatContent> chatContents) {
        // New contents are appended and re-sorted, so they may arrive in any order without
        // breaking the oldest-first invariant.
        chatContentList.addAll(chatContents);
        Collections.sort(chatContentList, new BaseDomain.ComparatorById());
        adapter.notifyDataSetChanged();

        // Scrolls to the end so the newly added message is visible.
        lvMessageContentList.setSelection(lvMessageContentList.getCount());
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click registered in initView, and any other click closes the keyboard
        // and panel in the final branch.
        if (view == rlBack) {
            finish();
        } else if (view == btnHeaderRight2) {
            // Dialing stops here with a toast when the target left no phone number.
            if (targetUser.phoneNum == null || targetUser.phoneNum.equals("")){
                ViewUtils.showToast("竟没留电话，不诚恳！");
                return;
            }
            // For a clerk chat the call is logged with MqOperateLogService before dialing; its
            // result is ignored.
            if (moChat.mqClerk != null) {
                MqOperateLogService.add(MqOperateLogService.TYPE_CALL_CLERK,moChat.mqClerk.unitId,moChat.mqClerk.getId(), new QnServiceHandler<MqCustomUi>() {
                    @Override
                    public void onComplete(QnServiceResult<MqCustomUi> result) {

                    }
                });
            }

            Uri uri = Uri.parse("tel:" + targetUser.phoneNum);
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);

        } else if (view == btnSend) {
            String content = etInput.getText().toString();
            // Whitespace-only input is rejected, but valid text is sent untrimmed.
            if (content.trim().equals("")) {
                ViewUtils.showToast(R.string.social_chat_no_input);
                return;
            } else {
                sendChat(content, null, null);
            }
        } else if (view == btnFace) {
            // Opens the face panel in place of the keyboard and swaps the face button for
            // btnKeyboard2.
            hideKeyboard(etInput);
            faceGrid.setVisibility(View.VISIBLE);
            gvCartoon.setVisibility(View.GONE);
            btnKeyboard1.setVisibility(View.GONE);
            btnKeyboard2.setVisibility(View.VISIBLE);
            optArea.setVisibility(View.VISIBLE);
            btnFace.setVisibility(View.GONE);
        } else if (view == btnKeyboard2) {
            faceGrid.setVisibility(View.GONE);
            btnFace.setVisibility(View.VISIBLE);
            btnKeyboard2.setVisibility(View.GONE);
            optArea.setVisibility(View.GONE);
            // The keyboard is requested in a posted runnable so that it opens after the panel has
            // been hidden.
            etInput.post(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(etInput);
                }
            });
        } else if (view == btnCamera) {
            hideKeyboard(etInput);

            // The camera writes a full-size image to the shared file; request code 2 is handled in
            // onActivityResult.
            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri u = Uri.fromFile(file);
            intent1.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(intent1, 2);

        } else if (view == btnCartoon) {
            hideKeyboard(etInput);
            btnCartoon.setVisibility(View.GONE);
            optArea.setVisibility(View.VISIBLE);
            gvCartoon.setVisibility(View.VISIBLE);
            faceGrid.setVisibility(View.GONE);
            btnKeyboard1.setVisibility(View.VISIBLE);
            btnKeyboard2.setVisibility(View.GONE);
            btnFace.setVisibility(View.VISIBLE);
            // Stickers load lazily the first time the panel opens with an empty list.
            if (cartoonList.size() == 0) {
                refreshCartoonList();
            }
        } else if (view == btnKeyboard1) {

            btnCartoon.setVisibility(View.VISIBLE);
            faceGrid.setVisibility(View.GONE);
            btnKeyboard1.setVisibility(View.GONE);
            optArea.setVisibility(View.GONE);
            etInput.post(new Runnable() {

                @Override
                public void run() {
                    showKeyboard(etInput);
                }
            });
        } else if (view == btnHeaderRight1 || view == rlTitle) {
            // The header opens the clerk's home page for a clerk chat, otherwise the target user's
            // home page.
            if (moChat.mqClerk != null) {
                DialogUtils.enterUserHome(this,moChat.mqClerk.userId,true);

            } else {
                DialogUtils.enterUserHome(this,targetUser.getId(),false);
            }
        } else if (view == btnImage) {
            hideKeyboard(etInput);
            // Opens a picker for any image type; the result comes back under CROPRESULTCODE.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            startActivityForResult(intent, CROPRESULTCODE);
        } else {
            hideKeyboard(etInput);
            optArea.setVisibility(View.GONE);
        }
    }

    /**
     * 优化输入区域布局
     */
    private void controlKeyboardLayout(final View root) {
        // Registers a layout listener on root that infers keyboard state from the visible frame.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A drop of more than a third of the root height counts as the keyboard
                        // being open: with a 1920 px root and r.bottom 1100, 820 exceeds 640, so
                        // the panel hides and the window resizes; with r.bottom 1800 the drop is
                        // 120 and the window pans instead.
                        Rect r = new Rect();
                        // 获取顶部视图的可见大小
                        root.getWindowVisibleDisplayFrame(r);
                        // 判断顶部视图被键盘挤压的高度，如果大于1/3以为认为键盘弹起
                        if (root.getRootView().getHeight() - r.bottom > root
                                .getRootView().getHeight() / 3) {
                            optArea.setVisibility(View.GONE);
                            getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        } else {
                            // When the keyboard closes, the panel is shown again only if the face
                            // panel was the one in use.
                            if (btnKeyboard2.getVisibility() == View.VISIBLE)
                                optArea.setVisibility(View.VISIBLE);
                            getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        }
                    }
                });
    }

    /**
     * 弹出申请选项对话框
     */
    private void showDialog() {
        String[] items;
        // Admin clerks get a third option for joining the team; any other chat gets two options.
        if (moChat.mqClerk != null && moChat.mqClerk.level == MqClerkService.LEVEL_ADMIN) {
            items = new String[]{
                    getResources().getString(R.string.message_detail_apply_member),
                    getResources().getString(R.string.message_detail_apply_appointment),
                    getResources().getString(R.string.message_add_clerk_title)};
        } else {
            items = new String[]{
                    getResources().getString(R.string.message_detail_apply_member),
                    getResources().getString(R.string.message_detail_apply_appointment)
            };

        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.message_detail_apply_title))
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The selected index maps to the array order: 0 opens the member
                                // type dialog, 1 prefills an appointment request and 2 asks to
                                // join as a clerk.
                                if (which == 0) {
                                    DialogUtils.showMemberTypeListDialog(UserChatDetailActivity.this, moChat.mqClerk.unitId, moChat.mqClerk,
                                            moChat.mqClerk.unitName);

                                } else if (which == 1) {
                                    // Writes the appointment text and a newline into the input and
                                    // moves the cursor to the end, so the user completes the
                                    // request before sending.
                                    etInput.setText(getResources().getString(R.string.message_appointment) + "\n");
                                    etInput.setSelection(etInput.getText().toString().length());
                                } else if (which == 2) {
                                    showAddClerkDialog();

                                }
                            }
                        }).create();
        dialog.show();
        // Lets a tap outside the dialog dismiss it.
        dialog.setCanceledOnTouchOutside(true);
    }

    private void showCameraDialog() {
        ArrayList<String> names = new ArrayList<String>();
        names.add("拍照");
        names.add("图片");
        names.add("取消");
        DialogUtils.showDialogPopupWindow(this, null, null, names,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Each row carries its label as a tag, and the branch is chosen by
                        // comparing that label; the third label matches neither branch, so no
                        // intent is started.
                        String name = (String) view.getTag(R.id.tag_object);
                        if (name.equals("拍照")) {
                            Intent intent1 = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri u = Uri.fromFile(file);
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, u);
                            startActivityForResult(intent1, 2);
                        } else if (name.equals("图片")) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);

                            startActivityForResult(intent, CROPRESULTCODE);
                        }
                    }
                });
    }

    /**
     * Shows a confirm dialog, and only its positive button sends the join request.
     */
    private void showAddClerkDialog() {
        ViewUtils.alert("申请加入该魅店团队", "成为团队的一员，参与经营，共同发展。",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestAddClerkWithChat();
                    }
                }, "申请", null, "取消", true);

    }

    private void requestAddClerkWithChat() {
        // Asking to join a shop the current clerk already belongs to is refused with a toast.
        if (MoUserService.getCurrentClerk() != null
                && moChat.mqClerk.unitId.equals(MoUserService
                .getCurrentClerk().unitId)) {
            ViewUtils.showToast("亲，这是自己的魅店哦");
            return;
        }
        // The join request goes out with an empty message, and the server returns a single chat
        // content.
        MqClerkService.requestAddClerkWithChat(moChat.mqClerk.getId(), "",
                new QnServiceHandler<MoChatContent>() {
                    @Override
                    public void onComplete(
                            QnServiceResult<MoChatContent> result) {
                        if (result.errCode.equals("")) {
                            CacheService
                                    .notifyCacheItemChanged(CacheItem.USER_CHAT_LIST);
                            if (result.entity != null) {
                                // The single returned entity is wrapped in a list so that
                                // addChatContents can sort it into place.
                                List<MoChatContent> addList = new ArrayList<MoChatContent>();
                                addList.add(result.entity);
                                addChatContents(addList);
                            }
                            hideKeyboard(etInput);
                            optArea.setVisibility(View.GONE);
                            etInput.setText("");
                        } else {
                            super.onComplete(result);
                        }
                    }
                });
    }

    /**
     * Closes both the keyboard and the panel and resets the face button to its face image.
     */
    public void hideKeyBoard() {
        hideKeyboard(etInput);
        optArea.setVisibility(View.GONE);
        btnFace.setBackgroundResource(R.drawable.btn_face_s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results read the shared file rather than data, so this case is handled before the
        // null check below.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            try {
                Uri u = Uri.fromFile(file);
                ContentResolver cr = this.getContentResolver();
                // Decodes the image scaled to the screen's pixel size, then sends it through the
                // photo branch of sendChat.
                int[] wh = PhoneUtils.getPixDisplayMetrics(this);
                this.photo = ImageUtils.decodeStreamToBitmap(cr, u, wh[0], wh[1]);
                sendChat(null, photo, null);
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtils.showToast("图片读取失败");
            }
            // Recycles the camera bitmap once sendChat has returned.
            if (this.photo != null && !this.photo.isRecycled()) {

                this.photo.recycle();

            }
        }

        // A gallery result without data has no Uri to read, so processing stops here.
        if (data == null) {
            return;
        }

        if (requestCode == CROPRESULTCODE && resultCode == RESULT_OK) {
            // The picked Uri is decoded to screen size and sent as a photo; a failure is only
            // printed to the log.
            Uri u = data.getData();
            final ContentResolver cr = this.getContentResolver();
            try {
                int[] wh = PhoneUtils.getPixDisplayMetrics(this);
                photo = ImageUtils.decodeStreamToBitmap(cr, u, wh[0], wh[1]);
                sendChat(null, photo, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
