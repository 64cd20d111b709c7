/*
 * Shows one status post and its discussion: the post itself (author, text, up to ten pictures,
 * linked goods, store, rating, tags and group buy, plus counters) is inflated once as a header of
 * a ListView, and the comments fill the list below it. onCreate reads the status id from the
 * Intent and ties the page's cache to it. onResume calls getStatus when that cache has expired,
 * and its callback stores the status and rebuilds the header through refreshHeaderView. Scrolling
 * to the end pages in more comments through getCommentsForStatus, and a single onClick routes taps
 * on the post, like, share, reward, comment and back views. back reports the outcome to the
 * caller, including the deleted status when delete succeeded.
 */
package cn.beldavel.ihoo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoComment;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserLike;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoCommentService;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihold.service.MoTagService;
import cn.beldavel.ihold.service.MoUserLikeService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.StatusCommentAdapter;
import cn.beldavel.ihoo.adapter.TagAdapter;
import cn.beldavel.ihoo.dialogItem.DialogItemCopy;
import cn.beldavel.ihoo.dialogItem.DialogItemReportIllegal;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.BroadcastReceiverManager;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.util.ShareUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihoo.view.flowlayout.TagFlowLayout;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqGoods;
import cn.beldavel.ihquan.entity.MqGroupon;
import cn.beldavel.ihquan.entity.MqRank;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqGoodsService;
import cn.beldavel.ihquan.service.MqOperateLogService;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitStatusDetailActivity extends IHooActivity implements View.OnClickListener {

    /**
     * Listens for new-comment broadcasts; onResume registers it and onPause unregisters it, so it
     * is only active while the page is in the foreground.
     */
    private BroadcastReceiverManager broadcastReceiverManager1;
    /**
     * Listens for reward-success broadcasts; registered once in onResume and kept across pauses
     * until onDestroy.
     */
    private BroadcastReceiverManager broadcastReceiverManager2;

    /**
     * Post header added to lvList above the comments; inflated on the first refreshHeaderView and
     * reused after that.
     */
    private View headerView;

    private TextView tvLikeCount;
    public RelativeLayout rlGoods;
    public RelativeLayout rlUnit;
    public RelativeLayout rlRank;
    public RelativeLayout rlGroupon;
    private RelativeLayout rlReward;
    private RoundImageView rivFace;
    private ImageView ivType;
    private ImageView ivUnit;
    private TextView tvUnitName;
    private LinearLayout llClerkInfo;
    private TextView tvName;
    private TextView tvText;
    private RelativeLayout rlContent;
    private RelativeLayout rlStatus;
    private TextView tvViewCount;
    private TextView tvTime;
    private TextView tvReward;
    private TextView tvWorth;
    private RelativeLayout rlBottom;
    private TagFlowLayout tfLayout;

    private LinearLayout llPic;
    /**
     * The picture arrays hold one entry per child of llPic; initHeaderView fills them, and their
     * length of ten caps how many pictures the header can show.
     */
    private ImageView[] ivPicArr = new ImageView[10];
    private RelativeLayout[] slPicArr = new RelativeLayout[10];
    private ImageView[] ivGifArr = new ImageView[10];
    private ListView lvList;
    private TextView etComment;
    private RelativeLayout rlComment;
    private RelativeLayout rlNumHintC;
    private RelativeLayout rlNumHintL;
    private RelativeLayout rlNumHintR;
    private TextView tvNumHintC;
    private TextView tvNumHintL;
    private TextView tvNumHintR;

    private RelativeLayout rlLike;
    private RelativeLayout rlShare;

    /**
     * Sort order passed to both the status request and the comment paging request.
     */
    private String orderdir = "desc";

    /**
     * Last status loaded by getStatus; stays null until the first successful response, so handlers
     * that read it assume a load has finished.
     */
    private MoStatus status;
    private Long statusId;
    private StatusCommentAdapter adapter;
    private boolean isMyStatus;

    /**
     * Page size, used for the comments returned with the status and for each later page.
     */
    private static final int LIMIT = 10;
    /**
     * Backing list for the adapter; it can hold a single null entry as a placeholder when the
     * status came with no comment list.
     */
    private List<MoComment> list = new ArrayList<MoComment>();

    /**
     * Set only after a successful delete; back reads it to decide whether to return the status to
     * the caller.
     */
    private boolean isDelete = false;
    /**
     * Guards changeUserLike so a second tap while a like request is running does nothing.
     */
    private Boolean isLikeLoading = false;

    /**
     * When true, every successful getStatus scrolls the list to the first comment.
     */
    private Boolean showComment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_status_detail);

        // A missing extra reads as 0, which closes the activity before any view or cache setup.
        statusId = getIntent().getLongExtra("statusId", 0L);
        if (statusId == null || statusId == 0L) {
            finish();
            return;
        }

        isMyStatus = getIntent().getBooleanExtra("isMyStatus", false);
        showComment = getIntent().getBooleanExtra("showComment", false);

        // The cache is keyed by this status id; onResume uses it to decide on a reload, and
        // broadcastAccountReward notifies the same item and key.
        setCacheInfo(statusId.toString(), CacheItem.UNIT_STATUS_COMMENT);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume this is the only place the status gets loaded; later resumes reload
        // only when the cache is reported expired.
        if (isCacheExpired()) {
            getStatus(0);
        }

        if (broadcastReceiverManager1 == null) {
            broadcastReceiverManager1 = new BroadcastReceiverManager(this);
            broadcastReceiverManager1.registerAction("quan.bc.has_new_comment");
        }

        if (broadcastReceiverManager2 == null) {
            broadcastReceiverManager2 = new BroadcastReceiverManager(this);
            broadcastReceiverManager2.registerAction("quan.bc.account.reward.succeed");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("unregisterReceiver...........");
        // Pairs with the registration in onResume; the field is cleared so the next onResume
        // registers a fresh receiver.
        unregisterReceiver(broadcastReceiverManager1);
        broadcastReceiverManager1 = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because onDestroy can run after an onCreate that finished early, where onResume
        // never registered this receiver.
        if (broadcastReceiverManager2 != null) {
            unregisterReceiver(broadcastReceiverManager2);
        }
        broadcastReceiverManager2 = null;
    }

    @Override
    public void refresh() {
        // Reloads from the first page, which also resets the comment list through
        // refreshHeaderView.
        getStatus(0);
    }

    @Override
    public void onBackPressed() {
        // back already sets the result and calls finish, so the result is in place before the
        // default back handling runs.
        back();
        super.onBackPressed();
    }

    /**
     * Handles the reward-success broadcast. extras must be a JSON object with relObjType and
     * relObjId; only a reward with type "4" whose id equals this status id notifies the cache
     * change, so the next onResume reloads the post with its new reward totals. Other rewards are
     * ignored, and malformed JSON is printed and dropped.
     */
    public void broadcastAccountReward(String extras) {
        if (StringUtils.stringIsEmpty(extras)){
            ViewUtils.showToast("参数有误，请刷新后重试");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(extras);
            if (jsonObject.has("relObjType") && jsonObject.has("relObjId")){
                String relObjType = jsonObject.getString("relObjType");
                String relObjId = jsonObject.getString("relObjId");

                // Type 4 matches the relObjType the reward page is opened with in onClick.
                if (relObjType.equals(String.valueOf(4)) && relObjId.equals(status.getId().toString())){
                    CacheService.notifyCacheItemChanged(CacheItem.UNIT_STATUS_COMMENT, status.getId().toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        rlStatus = (RelativeLayout) findViewById(R.id.rlStatus);
        lvList = (ListView) findViewById(R.id.lvList);

        etComment = (TextView) findViewById(R.id.etComment);
        rlComment = (RelativeLayout) findViewById(R.id.rlComment);

        rlShare = (RelativeLayout) findViewById(R.id.rlShare);
        rlLike = (RelativeLayout) findViewById(R.id.rlLike);

        rlNumHintC = (RelativeLayout) findViewById(R.id.rlNumHintC);
        tvNumHintC = (TextView) findViewById(R.id.tvNumHintC);

        rlNumHintL = (RelativeLayout) findViewById(R.id.rlNumHintL);
        tvNumHintL = (TextView) findViewById(R.id.tvNumHintL);

        // Paging needs the status to be loaded, since it compares against status.commentCount.
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once scrolling stops at the last item
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == adapter.getCount() - 1) {
                    // Stops once as many rows as the status reports comments are loaded; the next
                    // page starts at the current row count with LIMIT rows.
                    if (list != null && list.size() < status.commentCount) {
                        getCommentsForStatus(statusId, null, list.size(), LIMIT, orderdir);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // ListView positions include the header row and the adapter count does not, hence
                // the second minus one. With the header and 10 comments, first=5 and visible=6
                // reach position 10, giving index 9, which equals adapter.getCount() - 1 and
                // triggers paging when scrolling stops.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }
        });

        etComment.setOnClickListener(this);
        rlComment.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        rlLike.setOnClickListener(this);
    }

    /**
     * 刷新页面
     */
    private void refreshHeaderView() {
        // Called after each successful getStatus. It needs status to be set, builds the header
        // only the first time, then rewrites every field, section and counter from the current
        // status and resets the comment list to the comments delivered with it.
        initHeaderBar();
        MoUser moUser = this.status.moUser;
        // Falls back to the signed-in user when the status carries no author object.
        if (moUser == null){
            moUser = MoUserService.getCurrentUser();
        }

        if (headerView == null) {
            initHeaderView();
            lvList.addHeaderView(headerView);
        }

        //初始化头像
        CommonUIUtils.refreshFaceS(moUser, rivFace, this);
        // ivType ends up hidden in every branch; for status type 3 the share button label is
        // changed as well.
        ivType.setVisibility(View.GONE);
        if (status.type.equals(MoStatusService.TYPE_ORDER)) {
            ivType.setImageResource(R.drawable.ic_order_status_s);
        } else if (status.type.equals(MoStatusService.TYPE_NOMAL)) {
            ivType.setImageResource(R.drawable.ic_status_s);
        }
        if(status.type.byteValue() == 3) {
            ((TextView)findViewById(R.id.tvShareTitle)).setText("分享");
        }else{
            ivType.setVisibility(View.GONE);
        }

        ivUnit.setVisibility(View.GONE);
        // The store name row shows only for authors linked to a store clerk; llClerkInfo starts
        // hidden in initHeaderView.
        if(moUser.mqClerk != null) {
            llClerkInfo.setVisibility(View.VISIBLE);
            tvUnitName.setText(moUser.mqClerk.unitName);
            ivUnit.setVisibility(View.VISIBLE);
        }
        CommonUIUtils.refreshNickName(moUser, tvName);
        tvWorth.setText(moUser.worth != null ? ("身价 " + StringUtils.initDouble(moUser.worth) + "元") : "身价 0元");
        tvWorth.setOnClickListener(this);
        //初始化文本
        if (StringUtils.stringIsNotEmpty(status.text)) {
            tvText.setText(status.text);
        } else {
            tvText.setText("分享图片");
            headerBar.setMainTitleText("分享图片");
        }

        tvViewCount.setText(((status.viewCount != null ? status.viewCount.toString() : "0") + " 阅读"));
        tvTime.setText(DateTimeUtils.getTimeAgo(status.postTime, "MM-dd HH:mm"));
        //初始化图片
        initPic();

        rlContent.setOnClickListener(this);
        tvText.setOnClickListener(this);
        rlBottom.setOnClickListener(this);
        // Every one of the ten picture slots must have been filled by initHeaderView, so llPic
        // needs at least ten children.
        for (ImageView iv : ivPicArr) {
            iv.setOnClickListener(this);
        }

        initGoods(status);// R.id.rlGoods   商品
        initUnit(status);// R.id.rlUnit    门店
        initRank(status); //R.id.rlRank    评价
        initTags(status); //R.id.tfLayout  标签流式布局

        initGroupon(status); //R.id.rlGroupon 拼团

        // The comment badge hides only when the count is 0 and no comments came with the status;
        // otherwise it shows commentCount.
        if (status.commentCount == 0 && (status.commentList == null || status.commentList.size() == 0)) {
            rlNumHintC.setVisibility(View.GONE);
        } else {
            rlNumHintC.setVisibility(View.VISIBLE);
            tvNumHintC.setText(status.commentCount.toString());
        }

        if (status.likeCount == null || status.likeCount == 0) {
            rlNumHintL.setVisibility(View.GONE);
        } else {
            rlNumHintL.setVisibility(View.VISIBLE);
            tvNumHintL.setText(status.likeCount.toString());
        }

        if (status.rewardCount == null || status.rewardCount == 0) {
            rlNumHintR.setVisibility(View.GONE);
        } else {
            rlNumHintR.setVisibility(View.VISIBLE);
            tvNumHintR.setText(status.rewardCount.toString());
        }

        // The reward line stays in the layout as INVISIBLE rather than GONE. Its noun follows the
        // status type: 2 gives 体验, 3 gives 日记, anything else gives 风采.
        if (status.rewardAmount == null || status.rewardAmount == 0) {
            tvReward.setVisibility(View.INVISIBLE);
        } else {
            tvReward.setVisibility(View.VISIBLE);
            String str = "风采";
            if (status.type.byteValue() == 2){
                str = "体验";
            } else if (status.type.byteValue() == 3){
                str = "日记";
            }

            tvReward.setText("本" + str + "已被打赏" + status.rewardAmount.toString() + "元，单次打赏不能超过ta的身价");
        }

        // The adapter is created on the first refresh with that status and reused afterwards;
        // later refreshes only change the list contents.
        if (adapter == null) {
            adapter = new StatusCommentAdapter(this, list, status);//R.id.lvList     评论列表
            lvList.setAdapter(adapter);
        }

        // Each refresh replaces any pages loaded by scrolling with the comments that came with the
        // status. When none came, a single null entry keeps the list non-empty, and
        // getCommentsForStatus drops it once real comments arrive.
        list.clear();
        if(status.commentList != null) {
            list.addAll(status.commentList);
        }else{
            list.add(null);
        }
        adapter.notifyDataSetChanged();

        // Only one of the two views gets the spacing adjustment: the tag layout when tags are
        // shown, otherwise the picture row.
        if(tfLayout.getVisibility() == View.VISIBLE) {
            CommonUIUtils.setLayoutParams(tfLayout, ViewUtils.dip2px(26), null);
        }else{
            CommonUIUtils.setLayoutParams(llPic, ViewUtils.dip2px(5), null);
        }
    }

    /**
     * Title follows the status type: order status gives 体验详情, user status gives 日记详情, and any
     * other type keeps 风采详情.
     */
    private void initHeaderBar(){
        String title = "风采详情";
        if (status.type.equals(MoStatusService.TYPE_ORDER)){
            title = "体验详情";
        } else if (status.type.equals(MoStatusService.TYPE_USER)){
            title = "日记详情";
        }
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, null, null, null, false);
    }

    private void initHeaderView(){
        // Inflated without a parent because lvList.addHeaderView attaches it later in
        // refreshHeaderView.
        headerView = LayoutInflater.from(UnitStatusDetailActivity.this).inflate(R.layout.unit_status_detail_head, null);
        rlContent = (RelativeLayout)headerView.findViewById(R.id.rlContent);
        rivFace = (RoundImageView) headerView.findViewById(R.id.rivFace);
        ivType = (ImageView)headerView.findViewById(R.id.ivType);
        tvName = (TextView)headerView.findViewById(R.id.tvName);
        tvUnitName = (TextView)headerView.findViewById(R.id.tvUnitName);
        tvText = (TextView)headerView.findViewById(R.id.tvText);
        tvViewCount = (TextView) headerView.findViewById(R.id.tvViewCount);
        tvTime = (TextView)headerView.findViewById(R.id.tvTime);
        tvWorth = (TextView)headerView.findViewById(R.id.tvWorth);

        rlBottom = (RelativeLayout) headerView.findViewById(R.id.rlBottom);

        rlGoods = (RelativeLayout)headerView.findViewById(R.id.rlGoods);

        rlUnit = (RelativeLayout)headerView.findViewById(R.id.rlUnit);
        rlRank = (RelativeLayout)headerView.findViewById(R.id.rlRank);
        tfLayout = (TagFlowLayout)headerView.findViewById(R.id.tfLayout);
        llClerkInfo = (LinearLayout)headerView.findViewById(R.id.llClerkInfo);
        ivUnit = (ImageView)headerView.findViewById(R.id.ivUnit);
        llPic = (LinearLayout)headerView.findViewById(R.id.llPic);

        rlReward = (RelativeLayout)headerView.findViewById(R.id.rlReward);
        rlNumHintR = (RelativeLayout)headerView.findViewById(R.id.rlNumHintR);
        tvNumHintR = (TextView)headerView.findViewById(R.id.tvNumHintR);
        tvReward = (TextView)headerView.findViewById(R.id.tvReward);

        rlGroupon = (RelativeLayout)headerView.findViewById(R.id.rlGroupon);

        llClerkInfo.setVisibility(View.GONE);

        // Each llPic child is expected to be a RelativeLayout whose first child is the picture and
        // whose second is the GIF marker; more than ten children would overrun the arrays.
        for (int i=0; i<llPic.getChildCount(); i++){
            slPicArr[i] = (RelativeLayout) llPic.getChildAt(i);
            ivPicArr[i] = (ImageView)((RelativeLayout)llPic.getChildAt(i)).getChildAt(0);
            ivGifArr[i] = (ImageView)((RelativeLayout)llPic.getChildAt(i)).getChildAt(1);
        }

        // The back button lives in the activity's header bar but is wired here, so it only
        // responds once the first status has loaded.
        headerBar.rlBack.setOnClickListener(this);
        rlReward.setOnClickListener(this);
    }

    /**
     * Shows the linked goods card, or hides it when the status has none. A tap opens the goods
     * detail with the status id and (byte) 4 as the related object.
     */
    private void initGoods(final MoStatus moStatus) {
        final MqGoods mqGoods = moStatus.relGoods;

        if(mqGoods == null){
            rlGoods.setVisibility(View.GONE);
            return;
        }else{
            rlGoods.setVisibility(View.VISIBLE);
        }

        TextView tvGoodsTitle = (TextView)rlGoods.findViewById(R.id.tvGoodsTitle);
        TextView tvGoodsText = (TextView)rlGoods.findViewById(R.id.tvGoodsText);

        tvGoodsTitle.setText("零售价\u00A5" + StringUtils.initDouble(mqGoods.price));
        tvGoodsText.setText(mqGoods.name);

        rlGoods.findViewById(R.id.ivCoupon).setVisibility(View.GONE);
        // The coupon icon shows only when a coupon status is present and differs from
        // MqGoodsService.COUPON_TYPE_STATUS_NONE.
        if (mqGoods.couponTypeStatus != null && !mqGoods.couponTypeStatus.equals(MqGoodsService.COUPON_TYPE_STATUS_NONE)) {
            rlGoods.findViewById(R.id.ivCoupon).setVisibility(View.VISIBLE);
        }
        rlGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showGoodsDetail(UnitStatusDetailActivity.this, mqGoods.getId(), null, (byte) 4, moStatus.getId(), null, null);
            }
        });
    }

    /** 初始化门店信息 （门店列表...）  */
    private void initUnit(final MoStatus status) {
        // Hides the store card when no store is linked. Otherwise the card opens the store home,
        // the chat button opens a chat with the store's admin user, and the phone button dials
        // only when a number is present.
        final MqUnit mqUnit = status.relUnit;
        if(mqUnit == null){
            rlUnit.setVisibility(View.GONE);
            return;
        }else{
            rlUnit.setVisibility(View.VISIBLE);
        }

        RelativeLayout rlChat = (RelativeLayout)rlUnit.findViewById(R.id.rlChat);
        RelativeLayout rlPhone = (RelativeLayout)rlUnit.findViewById(R.id.rlPhone);
        TextView tvUnitName = (TextView)rlUnit.findViewById(R.id.tvUnitName);
        TextView tvUnitText = (TextView)rlUnit.findViewById(R.id.tvUnitText);

        tvUnitName.setText(mqUnit.name);
        tvUnitText.setText(CommonUIUtils.initUnitAddress(mqUnit.address, mqUnit.areaId));

        rlUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showUnitHome(UnitStatusDetailActivity.this, mqUnit.getId());
            }
        });

        rlChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.chatTo(UnitStatusDetailActivity.this, mqUnit.adminUserId);
            }
        });
        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.stringIsNotEmpty(mqUnit.tel)) {
                    DialogUtils.call(UnitStatusDetailActivity.this, mqUnit.tel);
                } else {
                    ViewUtils.showToast("亲，电话不方便");
                }
            }
        });
    }

    /** 初始化评价信息 （星级评价等...） */
    private void initRank(final MoStatus status) {
        // The rating card shows five stars filled from mqRank.rank and is hidden when the status
        // has no rating.
        final MqRank mqRank = status.relRank;
        if(mqRank == null){
            rlRank.setVisibility(View.GONE);
            return;
        }else{
            rlRank.setVisibility(View.VISIBLE);
        }

        ImageView[] ivStarArr = {(ImageView)rlRank.findViewById(R.id.ivStar1),
                (ImageView)rlRank.findViewById(R.id.ivStar2),
                (ImageView)rlRank.findViewById(R.id.ivStar3),
                (ImageView)rlRank.findViewById(R.id.ivStar4),
                (ImageView)rlRank.findViewById(R.id.ivStar5),};
        CommonUIUtils.initStars(UnitStatusDetailActivity.this, ivStarArr, mqRank.rank, "m");
    }

    /**初始化图片信息  */
    private void initPic() {
        // An empty picInfo hides the whole picture row and leaves the slot visibility as it was.
        if(StringUtils.stringIsNotEmpty(status.picInfo)){
            llPic.setVisibility(View.VISIBLE);
        }else{
            llPic.setVisibility(View.GONE);
            return;
        }

        // All slots are hidden first so a refresh with fewer pictures does not leave old slots
        // showing.
        for(RelativeLayout iv : slPicArr){
            iv.setVisibility(View.GONE);
        }

        // A multi-picture picInfo is a JSON array. Each entry's JSON goes to setImageView, and its
        // url goes to the GIF check. Any parse or index error is logged, and the slots filled so
        // far stay visible.
        if(ImageManager.hasMultiPic(status.picInfo)) {
            try {
                JSONArray jaPicInfos = new JSONArray(status.picInfo);
                for(int i = 0; i < jaPicInfos.length() && i < 18; i++) {
                    JSONObject joPicInfo = jaPicInfos.getJSONObject(i);
                    String imgUrl = joPicInfo.getString("url");
                    slPicArr[i].setVisibility(View.VISIBLE);
                    setImageView(joPicInfo.toString(), ivPicArr[i]);
                    ImageUtils.initGIF(imgUrl, ivGifArr[i]);
                }
            } catch (Exception e){
                Log.e(e);
            }
        } else {
            // A single-picture picInfo is passed as a whole to both setImageView and the GIF
            // check.
            slPicArr[0].setVisibility(View.VISIBLE);
            setImageView(status.picInfo, ivPicArr[0]);
            ImageUtils.initGIF(status.picInfo, ivGifArr[0]);
        }
    }

    /**
     * Sizes the view for a target width of the window minus 26dp, then loads the big variant of
     * the picture. For a 1080px window at density 3 that width is 1080 - 78 = 1002px. If
     * initImageViewWH reports it could not size the view, the height is taken from getImageHeight
     * instead, and a result of 0 leaves the layout height unchanged.
     */
    private void setImageView(String imgUrl, ImageView iv){
        Boolean isInit = ImageUtils.initImageViewWH(imgUrl, CommonUIUtils.getWindowWidth(UnitStatusDetailActivity.this)-ViewUtils.dip2px(26), iv);
        ImageManager.loadImage(PicInfoManager.getPicUrl(imgUrl, PicInfoManager.IMAGE_SIZE_BIG), iv, getWindowManager(), null, null);

        if (!isInit){
            int height = ImageUtils.getImageHeight(imgUrl, CommonUIUtils.getWindowWidth(UnitStatusDetailActivity.this)-ViewUtils.dip2px(26));
            if (height != 0){
                iv.getLayoutParams().height = height;
            }
        }
    }

    /** 初始化标签信息 */
    private void initTags(MoStatus status) {
        // An empty tags string hides the tag layout. This visibility also decides the spacing step
        // at the end of refreshHeaderView.
        if(StringUtils.stringIsEmpty(status.tags)){
            tfLayout.setVisibility(View.GONE);
            return;
        }

        ArrayList<MoTag> tagList = new ArrayList<MoTag>();
        //初始化 个性标签集合
        MoTagService.initTag(tagList, status.tags, true);

        TagAdapter tagAdapter = new TagAdapter(tagList, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tag view carries its MoTag under R.id.tag_object. The tag home opens for
                // the area saved as INDEX_AREA_ID.
                MoTag mo = (MoTag) v.getTag(R.id.tag_object);
                Long areaId = SettingService.getLongSetting(IHooSettingItem.INDEX_AREA_ID);
                DialogUtils.showTagHome(mo.getId(), areaId, UnitStatusDetailActivity.this);
            }
        }, false, null);
        tagAdapter.setBackground(R.drawable.bg_tag_not_selected, R.drawable.bg_tag_select);
        tagAdapter.setTextColor(R.color.tag_text_color, R.color.tag_text_select_color);
        tfLayout.setAdapter(tagAdapter);
    }

    /** 初始化拼团信息 */
    private void initGroupon(final MoStatus status) {
        // Hides the group-buy card when none is linked; otherwise it shows the price and title and
        // opens the group-buy detail on tap.
        if(status.relGroupon == null){
            rlGroupon.setVisibility(View.GONE);
            return;
        }

        final MqGroupon mqGroupon = status.relGroupon;
        rlGroupon.setVisibility(View.VISIBLE);

        TextView tvGrouponTitle = (TextView)rlGroupon.findViewById(R.id.tvGrouponTitle);
        TextView tvGrouponText = (TextView)rlGroupon.findViewById(R.id.tvGrouponText);

        tvGrouponTitle.setText("拼团价\u00A5" + StringUtils.initDouble(mqGroupon.price));
        tvGrouponText.setText(mqGroupon.title);

        rlGroupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showGrouponDetail(UnitStatusDetailActivity.this, mqGroupon.getId(), "拼团详情");
            }
        });
    }

    /** 获取状态详情 */
    private void getStatus(final int start) {
        // Loads the status together with a page of its comments from start and LIMIT. On success
        // the cache is marked updated, status is replaced, and the header and list are rebuilt. On
        // failure the base handler handles the result and the page closes, because there is
        // nothing to show.
        showLoading(R.string.system_loading);
        MoStatusService.show(statusId, null, start, LIMIT, orderdir, new QnServiceHandler<MoStatus>(){

            @Override
            public void onComplete(QnServiceResult<MoStatus> result) {
                hideLoading();

                if(result.errCode.equals("")) {
                    notifyCacheDataUpdated();
                    status = result.entity;
                    refreshHeaderView();

                    // Runs after refreshHeaderView so the list already holds the header and
                    // comments it scrolls to.
                    if(showComment){
                        toCommentList();
                    }

                }else{
                    super.onComplete(result);
                    finish();
                }
            }
        });
    }

    /** 状态评论列表 */
    private void getCommentsForStatus(Long statusId, Long userId, final Integer start, Integer limit, String orderdir) {
        // Fetches one page of comments. A start of 0 replaces the list. Otherwise rows are
        // appended after the existing ones, and the null placeholder is removed first when a
        // non-empty page arrives. An empty page leaves the list as it is. Failures go to the base
        // handler.
        MoCommentService.commentsForStatus(statusId, userId, start, limit, orderdir, new QnServiceHandler<MoComment>(){

            @Override
            public void onComplete(QnServiceResult<MoComment> result) {
                if(result.errCode.equals("")) {
                    if(start == 0){
                        list.clear();
                    }

                    if(result.list != null && result.list.size() > 0) {
                        if(list != null && list.size() == 1 && list.get(0) == null){
                            list.clear();
                        }
                        list.addAll(list.size(), result.list);
                    }
                    adapter.notifyDataSetChanged();

                }else{
                    super.onComplete(result);
                }
            }
        });
    }

    /** 显示功能选择菜单（举报、复制、删除） */
    private void showMoerDialog() {
        //复制
        DialogItemCopy copyItem = new DialogItemCopy(UnitStatusDetailActivity.this, status.text);

        //举报
        DialogItemReportIllegal reportItem = new DialogItemReportIllegal(UnitStatusDetailActivity.this, "StatusId: " + status.getId());

        //删除
        IDialogItem deleteItem = new IDialogItem() {

            @Override
            public void onClick(DialogInterface dialog) {
                delete(status.getId());
            }

            @Override
            public String getTitle() {
                return getResources().getString(R.string.dialog_select_delete);
            }

            @Override
            public void getTitleSize() {
            }
        };

        IDialogItem[] items = {};
        // Own posts that are not order statuses offer copy and delete; all other posts offer copy
        // and report.
        if (isMyStatus && !status.type.equals(MoStatusService.TYPE_ORDER)) { //自己发布的且非体验可删除
            items = new IDialogItem[]{copyItem, deleteItem};
        } else if (status.moUser.mqClerk != null) {
            // Links the clerk back to its user object before the menu is shown; both non-own
            // branches build the same items.
            status.moUser.mqClerk.moUser = status.moUser;
            items = new IDialogItem[]{copyItem, reportItem};
        } else {
            items = new IDialogItem[]{copyItem, reportItem};
        }
        //显示窗口
        DialogUtils.showDialogPopupWindow(this, null, items, null, null);
    }

    /** 删除状态 */
    private void delete(Long statusId) {
        // On success it marks the clerk's status list cache as changed and leaves through
        // onBackPressed. Because isDelete is now set, back returns the deleted status to the
        // caller. Failures go to the base handler.
        MoStatusService.remove(statusId, new QnServiceHandler<MoStatus>(){

            @Override
            public void onComplete(QnServiceResult<MoStatus> result) {
                if(result.errCode.equals("")){
                    ViewUtils.showToast("删除成功！");
                    isDelete = true;
                    CacheService.notifyCacheItemChanged(CacheItem.CLERK_MY_STATUS); //刷新主界面 - 店员

                    onBackPressed();
                }else{
                    super.onComplete(result);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == etComment){ 	//评论
            // Opens the reply popup for this status with the 讨论 title.
            DialogUtils.showRelyPopupWindow(this, "讨论", status.getId(), 1, null, null, false, null);

        }else if(v == rlComment){ //讨论
            toCommentList();

        }else if(v == tvText || v == rlBottom){ //点击状态，弹出'复制、删除'选项
            showMoerDialog();

        }else if(v == rlContent){ //点击内容框 - 进入用户主页
            // Status types 2 and 3 open the author's home with its picture view flag set.
            Boolean isImg = false;
            if(status.type.byteValue() == 3 || status.type.byteValue() == 2){
                isImg = true;
            }
            DialogUtils.enterUserHome(this, status.userId, isImg);

        }else if(v == rlLike){ 	//喜欢
            changeUserLike(status);

        } else if (v == rlReward){
            //跳转至打赏页面  参数：交易对象 类型 、ID
            UriManage.goTo(this, StringUtils.getQuanUri("web_page", "打赏", null, "pageUrl", "https://web.app.example/s/MCRW_TRPIA?relObjType=4&relObjId=" + status.getId()));

        } else if(v == rlShare){ //分享
            share();

        } else if(v == headerBar.rlBack){
            back();
        }else if (v == tvWorth){
            DialogUtils.showWorth(this, status.userId);
        } else{
            // Only picture views reach this branch. The index of the tapped slot tells the image
            // viewer which picture of picInfo to open first.
            for(int i = 0; i < 18; i++){
                if(v == ivPicArr[i]){
                    IHooActivity.showImgViewerDialog(this, status.picInfo, i);
                    break;
                }
            }
        }
    }

    /** 喜欢 */
    private void changeUserLike(final MoStatus status) {
        // Returns at once while a like request is running or before a status has loaded.
        if (isLikeLoading || status == null){
            return;
        }

        isLikeLoading = true;
        showLoading(R.string.system_loading);
        // The author's clerk id is sent when the author is a store clerk, and null otherwise.
        MoUserLikeService.likeClerkStatus(status.getId(), status.moUser.mqClerk == null ? null : status.moUser.mqClerk.getId(), new QnServiceHandler<MoUserLike>(){

            @Override
            public void onComplete(QnServiceResult<MoUserLike> result) {
                hideLoading();
                isLikeLoading = false;
                if(result.errCode.equals("")){
                    // A returned entity means a new like, which is counted locally (a missing
                    // count becomes 1). A null entity means the like was not added, and the
                    // message depends on whether the author is a clerk. The shake animation plays
                    // in both cases.
                    if(result.entity != null){
                        rlNumHintL.setVisibility(View.VISIBLE);
                        if(status.likeCount == null) {
                            status.likeCount = 1;
                        } else {
                            status.likeCount = status.likeCount + 1;
                        }
                        tvNumHintL.setText(status.likeCount.toString());

                        ViewUtils.showToast(R.string.status_praise_success);
                    }else{
                        if (status.moUser.mqClerk != null) {
                            ViewUtils.showToast(R.string.status_had_praise);
                        } else {
                            ViewUtils.showToast("亲，喜欢我可以称赞我的其他笔记");
                        }
                    }

                    YoYo.with(Techniques.Tada)
                            .duration(500)
                            .delay(100)
                            .playOn(rlLike.findViewById(R.id.ivLike));
                }else{
                    // An error mentioning phone verification offers to open phone verification for
                    // the current user's number; other errors go to the base handler.
                    if(result.errMsg.contains("手机号码验证")){
                        ViewUtils.alert("提示", "手机号需验证后才能点赞", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                DialogUtils.showUserForgetPassword(UnitStatusDetailActivity.this, (byte) 1, "电话", null, MoUserService.getCurrentUser().phoneNum);
                            }
                        }, "验证手机", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, "取消", true);
                    }else {
                        super.onComplete(result);
                    }
                }
            }
        });
    }


    /** 分享 */
    private void share() {
        // Falls back to a default share image when the status has no medium picture.
        String picUrl = ImageManager.getMediumPicUrl(status.picInfo);
        picUrl = StringUtils.stringIsEmpty(picUrl) ? "https://img.app.example/web/img/pic_status_share_default.png" : picUrl;
        String title = status.text;

        // The share text starts with the author's nickname; status types 1, 2 and 3 add a matching
        // sentence, and any other type shares just the nickname.
        StringBuffer sb = new StringBuffer(status.moUser.nickName);
        if (status.type.byteValue() == 1) {
            sb.append("的风采，点击查看ta的更多风采、美照。");
        } else if (status.type.byteValue() == 2) {
            sb.append("的体验，点击查看ta的更多体验、美照。");
        } else if (status.type.byteValue() == 3) {
            sb.append("的日记，点击查看ta的更多日记、美照。");
        }
        String content = sb.toString();

        //分享链接
        String quanUrl = IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP, "status_share", "st", status.getId());
        ShareUtils.share(this, title, content, quanUrl, null, picUrl, null, null);
    }

    /** 返回事件 */
    private void back() {
        // Always returns RESULT_OK; only a deleted status adds the status extra, so callers can
        // tell deletion from a plain exit.
        Intent intent = new Intent();
        if(isDelete){
            intent.putExtra("status", status);
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    /** 跳转到评论列表 */
    private void toCommentList() {
        // Posted so the selection applies after the list has laid out its new rows; position 1 is
        // the first row after the header.
        lvList.post(new Runnable() {
            @Override
            public void run() {
                lvList.setSelection(1);
            }
        });
    }

    /** 分享 - 结束 */
    @Override
    public void onShareCompleted(boolean success) {
        if(success) {
            // A successful share is logged against the author's store when the author is a clerk,
            // and against no store otherwise; the log response is ignored.
            MqOperateLogService.add(MqOperateLogService.TYPE_SHARE_STATUS, status.moUser.mqClerk == null ? null : status.moUser.mqClerk.unitId, status.getId(), new QnServiceHandler<MqCustomUi>(){

                @Override
                public void onComplete(QnServiceResult<MqCustomUi> result) {
                }
            });

            ViewUtils.showToast("亲，分享成功");

        }else{
            ViewUtils.showToast("亲，分享失败");
        }
    }
}
