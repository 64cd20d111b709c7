/*
 * Renders one feed row for a MoStatus in one of three layouts inflated from a single XML file. The
 * first is a banner for guide, activity, trial and vote statuses; the second is a text row with an
 * optional thumbnail; the third is a grid of up to three pictures. The two-argument constructor
 * inflates the layout and caches child views in initView. initData then hides all three
 * containers, shows one, fills it through initActivityContent, initOrderContent or
 * initStatusContent, and installs a ripple-complete click handler. Image loading casts the context
 * field to IHooActivity to reach its window manager, so the view must be hosted by that activity.
 */
package cn.beldavel.ihoo.commonView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.indexItem.BaseIndexItemType;
import cn.beldavel.ihoo.indexItem.IndexItem;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RippleView;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusItemView extends RelativeLayout {
    /**
     * Used for resources, measuring and image loading, and cast to IHooActivity when images load;
     * set by the two-argument constructor or by setContext.
     */
    private Context context;
    /**
     * When set, a completed ripple calls this listener instead of the default navigation in
     * onClickItem.
     */
    private OnClickListener onClickListener;
    /**
     * Optional; it is told about a click only when initData was also given a non-null IndexItem,
     * whose code it receives as a string.
     */
    private BaseIndexItemType indexItemType;
    private RippleView rvContent;
    private LinearLayout llStatusContent;
    private LinearLayout llStatus;
    private LinearLayout llPicS;
    /**
     * Parallel arrays of length three: index i holds the picture and its GIF badge from the i-th
     * cell of the picture row.
     */
    private ImageView[] ivPicArr, ivGifArr;
    private TextView tvTextS;
    private ImageView ivFaceS, ivMask;
    private TextView tvNameS;
    private TextView tvUnitS;
    private TextView tvViewCountS;
    private TextView tvCommentCountS;
    private TextView tvLikeCountS;
    private TextView tvPostTimeS;

    private RelativeLayout rlOrderContent;
    private TextView tvTextO;
    private ImageView ivPicO;
    private RoundImageView ivFaceO;
    private TextView tvNameO;
    private TextView tvUnitO;
    private TextView tvViewCountO;
    private TextView tvCommentCountO;
    private TextView tvLikeCountO;
    private TextView tvPostTimeO;
    private RelativeLayout rlActivityContent;
    private ImageView ivPicA;
    private TextView tvTitleA;
    private RelativeLayout rlTitleA;

    private TextView tvNameA, tvTextA, tvCommentCountA;
    private RoundImageView ivFaceA;
    private ImageView ivTypeMA;
    private ImageView ivTypeMS;
    private ImageView ivTypeO;
    private LinearLayout rlBottomO;
    private TextView tvLineBottom;

    public StatusItemView(Context context) {
        super(context);
    }

    /**
     * Inflates the shared row layout into this view and caches its children; the bind methods
     * below rely on these references.
     */
    public StatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.status_item_view, this);
        initView();

    }

    /**
     * Replaces the context used for resources and image loading; it must still be an IHooActivity
     * when pictures are loaded.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Each of the three containers reuses the same child ids, so every lookup below is scoped to
     * its own container to get the right instance.
     */
    private void initView() {
        rvContent = (RippleView) findViewById(R.id.rvContent);
        ivPicArr = new ImageView[3];
        ivGifArr = new ImageView[3];

        ivMask = (ImageView) findViewById(R.id.ivMask);
        tvLineBottom = (TextView) findViewById(R.id.tvLineBottom);


        llStatusContent = (LinearLayout) findViewById(R.id.llStatusContent);
        llStatus = (LinearLayout) llStatusContent.findViewById(R.id.llStatus);
        llPicS = (LinearLayout) llStatusContent.findViewById(R.id.llPic);
        tvTextS = (TextView) llStatusContent.findViewById(R.id.tvText);
        ivFaceS = (ImageView) llStatusContent.findViewById(R.id.ivFace);
        tvNameS = (TextView) llStatusContent.findViewById(R.id.tvName);
        tvUnitS = (TextView) llStatusContent.findViewById(R.id.tvUnitName);
        tvViewCountS = (TextView) llStatusContent.findViewById(R.id.tvViewCount);
        tvCommentCountS = (TextView) llStatusContent.findViewById(R.id.tvCommentCount);
        tvLikeCountS = (TextView) llStatusContent.findViewById(R.id.tvLikeCount);
        tvPostTimeS = (TextView) llStatusContent.findViewById(R.id.tvPostTime);
        ivTypeMS = (ImageView) llStatusContent.findViewById(R.id.ivTypeM);

        // Each child of the picture row must be a RelativeLayout holding the picture at index 0
        // and the GIF badge at index 1, with at most three such cells. A fourth cell would
        // overflow the length-three arrays. The cell index is stored under tag_sn.
        for (int i = 0; i < llPicS.getChildCount(); i++) {
            RelativeLayout layout = (RelativeLayout) llPicS.getChildAt(i);
            ivPicArr[i] = (ImageView) layout.getChildAt(0);
            ivGifArr[i] = (ImageView) layout.getChildAt(1);
            ivPicArr[i].setTag(R.id.tag_sn, i);
        }

        rlOrderContent = (RelativeLayout) findViewById(R.id.rlOrderContent);
        ivPicO = (ImageView) rlOrderContent.findViewById(R.id.ivPic);
        ivTypeO = (ImageView) rlOrderContent.findViewById(R.id.ivType);
        tvTextO = (TextView) rlOrderContent.findViewById(R.id.tvText);
        ivFaceO = (RoundImageView) rlOrderContent.findViewById(R.id.ivFace);
        tvNameO = (TextView) rlOrderContent.findViewById(R.id.tvName);
        tvUnitO = (TextView) rlOrderContent.findViewById(R.id.tvUnitName);
        tvViewCountO = (TextView) rlOrderContent.findViewById(R.id.tvViewCount);
        tvCommentCountO = (TextView) rlOrderContent.findViewById(R.id.tvCommentCount);
        tvLikeCountO = (TextView) rlOrderContent.findViewById(R.id.tvLikeCount);
        tvPostTimeO = (TextView) rlOrderContent.findViewById(R.id.tvPostTime);
        rlBottomO = (LinearLayout) rlOrderContent.findViewById(R.id.rlBottom);

        rlActivityContent = (RelativeLayout) findViewById(R.id.rlActivityContent);
        ivPicA = (ImageView) rlActivityContent.findViewById(R.id.ivPic);
        tvTitleA = (TextView) rlActivityContent.findViewById(R.id.tvTitle);
        rlTitleA = (RelativeLayout) rlActivityContent.findViewById(R.id.rlTitle);
        tvNameA = (TextView) rlActivityContent.findViewById(R.id.tvName);
        tvTextA = (TextView) rlActivityContent.findViewById(R.id.tvText);
        ivFaceA = (RoundImageView) rlActivityContent.findViewById(R.id.ivFace);
        ivTypeMA = (ImageView) rlActivityContent.findViewById(R.id.ivTypeM);
        tvCommentCountA = (TextView) rlActivityContent.findViewById(R.id.tvCommentCount);
    }

    /**
     * Rebinds this row for one status; moStatus must be non-null with a non-null type, while item
     * may be null, in which case read state is neither shown nor recorded.
     */
    public void initData(final MoStatus moStatus, final IndexItem item) {
        // Rows can be rebound with another status, so the order, status and activity containers
        // are hidden before one layout is chosen below.
        rlOrderContent.setVisibility(GONE);
        llStatusContent.setVisibility(GONE);
        rlActivityContent.setVisibility(GONE);

        // Guide, activity, trial and vote statuses take the banner layout regardless of their
        // pictures.
        if (moStatus.type.equals(MoStatusService.TYPE_GUIDE)
                || moStatus.type.equals(MoStatusService.TYPE_ACTIVITY)
                || moStatus.type.equals(MoStatusService.TYPE_TRIAL)
                || moStatus.type.equals(MoStatusService.TYPE_VOTE)
                ) {
            //指南和活动等
            rlActivityContent.setVisibility(VISIBLE);
            initActivityContent(moStatus);
        } else if (moStatus.type.byteValue() == 2
                || !ImageManager.hasMultiPic(moStatus.picInfo)) {
            // Type byte 2, or any status without several pictures, falls to the text-and-thumbnail
            // layout; only the remaining multi-picture statuses reach the grid.
            rlOrderContent.setVisibility(VISIBLE);
            initOrderContent(moStatus, item);
        } else {
            llStatusContent.setVisibility(VISIBLE);
            initStatusContent(moStatus, item);
        }


        // The handler runs after the ripple animation finishes, and it captures this call's status
        // and item, so rebinding replaces it.
        rvContent.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (item != null) {
                    item.isRead = true;
                }
                // Greys the caption of whichever text layout the same test in initData selected.
                // An example is a multi-picture status of type byte 2, which greys tvTextO.
                if (moStatus.type.byteValue() != 2
                        && ImageManager.hasMultiPic(moStatus.picInfo)) {
                    tvTextS.setTextColor(context.getResources().getColor(R.color.list_item_text_color_isread));
                } else {
                    tvTextO.setTextColor(context.getResources().getColor(R.color.list_item_text_color_isread));
                }

                // The index type is notified before navigation, so it sees the click even when an
                // external listener takes over.
                if (indexItemType != null && item != null)
                    indexItemType.onClickItem(moStatus, String.valueOf(item.code));

                if (onClickListener != null) {
                    onClickListener.onClick(rippleView);
                } else {
                    onClickItem(moStatus);
                }

            }
        });
    }

    public void setOnClicklistener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setBaseIndexItemType(BaseIndexItemType indexItemType) {
        this.indexItemType = indexItemType;
    }

    /**
     * A status with a non-empty relUri is opened through UriManage. Any other status opens the
     * detail dialog by id, with both flags false.
     */
    private void onClickItem(BaseDomain data) {
        MoStatus status = (MoStatus) data;
        // 外部地址
        if (StringUtils.stringIsNotEmpty(status.relUri)) {
            UriManage.goTo(context, status.relUri);
        } else {
            DialogUtils.showStatusDetail(context, status.getId(), false, false);
        }
    }

    /**
     * Reached only for statuses that are not banner types, are not type byte 2 and have several
     * pictures. moUser must be non-null because its nickname is read without a check.
     */
    private void initStatusContent(final MoStatus moStatus, final IndexItem item) {
        MoUser moUser = moStatus.moUser;

        llStatus.setGravity(Gravity.NO_GRAVITY);
        llPicS.setVisibility(View.VISIBLE);
        // Three cases decide caption, pictures and bottom padding. Empty text gives the
        // placeholder caption with pictures and 16.66dp padding. Text without picInfo hides the
        // picture row and uses no padding. Text with picInfo shows both and uses 16.66dp.
        if (moStatus.text == null || moStatus.text.equals("")) {
            tvTextS.setText("分享图片");
            initPic(moStatus, context);
            llStatus.setPadding(0, 0, 0, ViewUtils.dip2px(16.66f));
        } else {
            if (moStatus.picInfo == null || moStatus.picInfo.equals("")) {
                llStatus.setPadding(0, 0, 0, ViewUtils.dip2px(0));
                tvTextS.setText(initText(moStatus.text));
                llPicS.setVisibility(View.GONE);
            } else {
                llStatus.setPadding(0, 0, 0, ViewUtils.dip2px(16.66f));
                tvTextS.setText(initText(moStatus.text));
                initPic(moStatus, context);
            }
        }

        // Short captions on SDK levels above 21 get 8dp bottom padding and all others 4.66dp. The
        // check also caps the caption at two lines, or at one.
        if (!textIsMore2Line(moStatus.text, tvTextS) && Build.VERSION.SDK_INT > 21) {
            tvTextS.setPadding(0, 0, 0, ViewUtils.dip2px(8));
        } else {
            tvTextS.setPadding(0, 0, 0, ViewUtils.dip2px(4.66f));
        }

        // The unread colour is set first so that a reused row never keeps the grey of a previously
        // read status.
        tvTextS.setTextColor(context.getResources().getColor(R.color.list_item_text_color));
        if (item != null && item.isRead) {
            tvTextS.setTextColor(context.getResources().getColor(R.color.list_item_text_color_isread));
        }
        CommonUIUtils.refreshFaceS(moUser, ivFaceS, context);

        tvNameS.setText(moUser.nickName);
        tvUnitS.setVisibility(View.GONE);
        // The unit name appears only for type byte 1, which needs moUser.mqClerk to be non-null;
        // for other types it stays hidden.
        if (moStatus.type.byteValue() == 1) {
            tvUnitS.setText(moUser.mqClerk.unitName);
            tvUnitS.setVisibility(View.VISIBLE);
        }
        // A null view count shows as 0, so the label never reads null.
        tvViewCountS.setText((moStatus.viewCount == null ? "0" : moStatus.viewCount.toString()) + " 阅读");

        if (moStatus.commentCount != null && moStatus.commentCount > 0) {
            tvCommentCountS.setText(moStatus.commentCount.toString() + "讨论");
            tvCommentCountS.setVisibility(View.VISIBLE);
        }
        tvCommentCountS.setVisibility(View.GONE);
        if (moStatus.likeCount != null && moStatus.likeCount > 0) {
            tvLikeCountS.setText(moStatus.likeCount.toString() + "赞");
            tvLikeCountS.setVisibility(View.VISIBLE);
        }
        tvLikeCountS.setVisibility(View.GONE);
        tvPostTimeS.setText(DateTimeUtils.initDate(moStatus.postTime));

        // The small type icon depends on type byte 2, then TYPE_USER, and otherwise falls back to
        // the generic status icon.
        if (moStatus.type.byteValue() == 2) {
            ivTypeMS.setImageResource(R.drawable.ic_order_status_ss);
        } else if (moStatus.type.equals(MoStatusService.TYPE_USER)) {
            ivTypeMS.setImageResource(R.drawable.ic_diary_ss);
        } else {
            ivTypeMS.setImageResource(R.drawable.ic_status_ss);
        }
    }

    /**
     * Lays out caption, optional thumbnail and bottom bar by hand from the window width, because
     * the caption width depends on whether a thumbnail takes space.
     */
    private void initOrderContent(final MoStatus moStatus, IndexItem item) {
        final int windowWidth = CommonUIUtils.getWindowWidth(context);
        RelativeLayout.LayoutParams rlBottomLayoutParams = (RelativeLayout.LayoutParams) rlBottomO.getLayoutParams();

        // Any non-null picInfo, even an empty string, takes the thumbnail branch here.
        if (moStatus.picInfo != null) {
            // The thumbnail is one third of the width left after 26dp and 6dp. For example, a
            // 1080px window at 3x density gives (1080 - 78 - 18) / 3 = 328px wide and (int)(328 *
            // 0.65) = 213px tall.
            int imageWidth = (windowWidth - ViewUtils.dip2px(26) - ViewUtils.dip2px(6)) / 3;
            ImageManager.loadImageM(moStatus.picInfo, ivPicO, ((IHooActivity) context).getWindowManager(), imageWidth, (int) (imageWidth * 0.65));
            // The caption takes the rest of the row. With the numbers above that is 1080 - 328 -
            // 78 = 674px.
            tvTextO.getLayoutParams().width = windowWidth - imageWidth - ViewUtils.dip2px(26);
            ivPicO.setVisibility(View.VISIBLE);
            // addRule with the same verb replaces the earlier anchor, so on a reused row the
            // bottom bar moves between the thumbnail and the caption.
            rlBottomLayoutParams.addRule(RelativeLayout.BELOW, R.id.ivPic);
            rlBottomLayoutParams.topMargin = ViewUtils.dip2px(3);
        } else {
            // With no thumbnail the caption spans the window less 26dp, and the bottom bar sits
            // 8dp under it.
            tvTextO.getLayoutParams().width = windowWidth - ViewUtils.dip2px(26);
            ivPicO.setVisibility(View.GONE);
            rlBottomLayoutParams.addRule(RelativeLayout.BELOW, R.id.tvText);
            rlBottomLayoutParams.topMargin = ViewUtils.dip2px(8);
        }
        tvTextO.setText(initText(moStatus.text));
        // Same padding rule as the grid layout; here it also caps tvTextO at two lines, or at one.
        if (!textIsMore2Line(moStatus.text, tvTextO) && Build.VERSION.SDK_INT > 21) {
            tvTextO.setPadding(0, 0, 0, ViewUtils.dip2px(8));
        } else {
            tvTextO.setPadding(0, 0, 0, ViewUtils.dip2px(4.66f));
        }

        tvTextO.setTextColor(context.getResources().getColor(R.color.list_item_text_color));
        if (item != null && item.isRead) {
            tvTextO.setTextColor(context.getResources().getColor(R.color.list_item_text_color_isread));
        }
        MoUser moUser = moStatus.moUser;
        CommonUIUtils.refreshFaceS(moUser, ivFaceO, context);

        tvNameO.setText(moUser.nickName);
        tvUnitO.setVisibility(View.GONE);
        if (moStatus.type.byteValue() == 1) {
            tvUnitO.setText(moUser.mqClerk.unitName);
            tvUnitO.setVisibility(View.VISIBLE);
        }
        tvViewCountO.setText((moStatus.viewCount == null ? "0" : moStatus.viewCount.toString()) + " 阅读");
        tvCommentCountO.setVisibility(View.GONE);

        if (moStatus.commentCount != null && moStatus.commentCount > 0) {
            tvCommentCountO.setText(moStatus.commentCount.toString() + "讨论");
            tvCommentCountO.setVisibility(View.VISIBLE);
        }
        tvCommentCountO.setVisibility(View.GONE);

        if (moStatus.likeCount != null && moStatus.likeCount > 0) {
            tvLikeCountO.setText(moStatus.likeCount.toString() + "赞");
            tvLikeCountO.setVisibility(View.VISIBLE);
        }
        tvLikeCountO.setVisibility(View.GONE);
        tvPostTimeO.setText(DateTimeUtils.initDate(moStatus.postTime));

        if (moStatus.type.byteValue() == 2) {
            ivTypeO.setImageResource(R.drawable.ic_order_status_ss);
        } else if (moStatus.type.equals(MoStatusService.TYPE_USER)) {
            ivTypeO.setImageResource(R.drawable.ic_diary_ss);
        } else {
            ivTypeO.setImageResource(R.drawable.ic_status_ss);
        }
    }

    /**
     * The banner always shows the picture, sized to the window width before the big image is
     * requested.
     */
    private void initActivityContent(final MoStatus moStatus) {
        ivPicA.setVisibility(View.VISIBLE);
        // toCut is decided by ImageUtils from picInfo and the window width, and it selects how the
        // title overlay and picture heights are set below.
        boolean toCut = ImageUtils.initImageViewWH(moStatus.picInfo, CommonUIUtils.getWindowWidth(context), ivPicA);
        ImageManager.loadImage(PicInfoManager.getPicUrl(moStatus.picInfo, PicInfoManager.IMAGE_SIZE_BIG), ivPicA, ((IHooActivity) context).getWindowManager(), null, null);

        final MqActivity activity = moStatus.relActivity;
        // When toCut is true the overlay matches the already set picture height and the picture
        // gets an 18dp top margin. Otherwise both take the height ImageUtils computes for the
        // window width.
        if (activity != null && StringUtils.stringIsNotEmpty(activity.title)) {
            if (toCut) {
                rlTitleA.getLayoutParams().height = ivPicA.getLayoutParams().height;
                ((RelativeLayout.LayoutParams) ivPicA.getLayoutParams()).topMargin = ViewUtils.dip2px(18);
            } else {
                int height = ImageUtils.getImageHeight(moStatus.picInfo, CommonUIUtils.getWindowWidth(context));
                rlTitleA.getLayoutParams().height = height;
                ivPicA.getLayoutParams().height = height;
            }
            tvTitleA.setText(activity.title);
        } else {
            // With no activity or an empty title the overlay still tracks the picture height, so
            // the blank title covers the same area.
            tvTitleA.setText("");
            rlTitleA.getLayoutParams().height = ivPicA.getLayoutParams().height;
        }
        ((ImageView) rlActivityContent.findViewById(R.id.ivType)).setVisibility(View.VISIBLE);
        // Guide and activity statuses set all three icons; trial and vote statuses only hide the
        // corner icon, and ivTypeM and ivTitle keep their current images.
        if (moStatus.type.equals(MoStatusService.TYPE_GUIDE)) {
            ((ImageView) rlActivityContent.findViewById(R.id.ivType)).setImageResource(R.drawable.ic_guide_s);
            ivTypeMA.setImageResource(R.drawable.ic_guide_ss);
            ((ImageView) rlActivityContent.findViewById(R.id.ivTitle)).setImageResource(R.drawable.ic_guide_m);
        } else if (moStatus.type.equals(MoStatusService.TYPE_ACTIVITY)) {
            ((ImageView) rlActivityContent.findViewById(R.id.ivType)).setImageResource(R.drawable.ic_activity_s);
            ivTypeMA.setImageResource(R.drawable.ic_activity_ss);
            ((ImageView) rlActivityContent.findViewById(R.id.ivTitle)).setImageResource(R.drawable.ic_activity_m);
        } else {
            rlActivityContent.findViewById(R.id.ivType).setVisibility(GONE);
        }
        // The description line is hidden unless the status carries non-empty text, so a reused row
        // never shows an older description.
        tvTextA.setVisibility(GONE);
        if (StringUtils.stringIsNotEmpty(moStatus.text)) {
            tvTextA.setVisibility(VISIBLE);
            tvTextA.setText(moStatus.text);
        }

        // The author block is filled only when moUser is present; otherwise its views keep their
        // earlier content.
        if (moStatus.moUser != null) {
            MoUser moUser = moStatus.moUser;
            CommonUIUtils.refreshFaceS(moUser, ivFaceA, context);
            tvNameA.setText(moUser.nickName);
            tvCommentCountA.setText((moStatus.commentCount == null ? "0" : moStatus.commentCount.toString()) + "讨论");
            tvNameA.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the author's home page, passing whether the author lacks an mqClerk
                    // record.
                    DialogUtils.enterUserHome(context, moStatus.userId,moUser.mqClerk==null);
                }
            });
        }
        CommonUIUtils.setLayoutParams(tvTextA, null, ViewUtils.dip2px(5));
    }

    /**
     * Fills the grid from picInfo, which is a JSON array for multiple pictures and a single
     * picture record otherwise.
     */
    private void initPic(MoStatus moStatus, Context context) {
        // Pictures go INVISIBLE rather than GONE so empty cells keep their width and the filled
        // cells keep their one-third size.
        for (ImageView iv : ivPicArr) {
            iv.setVisibility(View.INVISIBLE);
        }
        for (ImageView iv : ivGifArr) {
            iv.setVisibility(View.GONE);
        }
        ivMask.setVisibility(View.GONE);
        int windowWidth = CommonUIUtils.getWindowWidth(context);
        int imageWidth = (windowWidth - ViewUtils.dip2px(26) - ViewUtils.dip2px(6)) / 3;
        // Each array entry is turned back into a JSON string so PicInfoManager can build its
        // medium-size URL the same way it does for a single record.
        if (ImageManager.hasMultiPic(moStatus.picInfo)) {
            try {
                JSONArray jsonArray = new JSONArray(moStatus.picInfo);
                int len = jsonArray.length();
                // At most three entries are shown; extra pictures are ignored. An array of two
                // fills cells 0 and 1 and leaves cell 2 invisible.
                for (int i = 0; i < len && i < 3; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    int imageHeight = (int) (imageWidth * 0.65);// 宽高比例0.65
                    ivPicArr[i].getLayoutParams().height = imageHeight;
                    ImageManager.loadImage(PicInfoManager.getPicUrl(object.toString(), PicInfoManager.IMAGE_SIZE_MEDIUM), ivPicArr[i], ((IHooActivity) context).getWindowManager(), imageWidth, imageHeight);
                    ivPicArr[i].setVisibility(View.VISIBLE);
                    // The GIF badge is decided from the entry's url field; an entry without it
                    // throws and ends the loop.
                    ImageUtils.initGIF(object.getString("url"), ivGifArr[i]);
                }
            } catch (Exception e) {
                // A parse or load error is only logged; cells filled before the failure stay
                // visible.
                Log.e(e);
            }
        } else {
            // A single picture fills only the first cell at the same one-third width and 0.65
            // height ratio as the multi-picture case.
            int imageHeight = (int) (imageWidth * 0.65);// 宽高比例0.65
            ivPicArr[0].getLayoutParams().height = imageHeight;
            ImageManager.loadImageM(moStatus.picInfo, ivPicArr[0], ((IHooActivity) context).getWindowManager(), imageWidth, imageHeight);
            ivPicArr[0].setVisibility(View.VISIBLE);
            ivPicArr[1].setVisibility(View.INVISIBLE);
            ImageUtils.initGIF(moStatus.picInfo, ivGifArr[0]);
        }
    }

    /**
     * Decides whether a caption counts as more than two lines by measuring the raw text in an
     * off-screen TextView. As side effects it sets textView's maximum to two lines, or to one for
     * a single line ending before a blank line.
     */
    private boolean textIsMore2Line(String text, TextView textView) {
        textView.setMaxLines(2);

        // A blank line counts as extra length even when the text is short.
        boolean isMoreRow = text != null && text.contains("\n\n");
        initText(text);

        // The fixed 44dp limit stands for two lines at the list text size; measured heights above
        // it count as more than two lines.
        int maxheigth = ViewUtils.dip2px(44);// 两行应占的高度

        // The probe uses the window width less 20dp and the list text size, so its wrapping
        // follows the row's caption.
        TextView tvInspector = new TextView(context);
        tvInspector.setWidth(CommonUIUtils.getWindowWidth(context) - ViewUtils.dip2px(20));
        tvInspector.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.text_size_eq_48px));
        tvInspector.setText(text);
        // Unspecified measure specs let the probe take its natural height for the fixed width.
        tvInspector.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));// 算出应占的高度
        // For example, text that wraps to three lines measures taller than 44dp and returns true
        // at once.
        if (maxheigth < tvInspector.getMeasuredHeight()) {
            return true;
        } else {
            // Text of up to two lines returns true only if it contains a blank line. For
            // "ab\n\ncd" the raw text probably measures three lines, which already exceeds the
            // height limit; a probe of one line also drops textView to a single line.
            if (tvInspector.getLineCount() <= 2 && isMoreRow) {
                if (tvInspector.getLineCount() == 1)
                    textView.setMaxLines(1);
                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * Shortens only the first blank line to one line break and replaces null or empty text with
     * the placeholder caption.
     */
    private String initText(String text) {
        // For example, "a\n\nb\n\nc" becomes "a\nb\n\nc"; later blank lines stay.
        if (text != null && text.contains("\n\n")) {
            text = text.substring(0, text.indexOf("\n\n")) + "\n" + text.substring(text.indexOf("\n\n") + 2, text.length());
        } else if (text == null || StringUtils.stringIsEmpty(text)) {
            text = "分享图片";
        }
        return text;
    }
}
