/*
 * Static helpers that move the user between the app's screens and show its small dialogs and
 * pop-ups. Most methods build an explicit Intent for one activity, copy the arguments that are
 * present into extras under the keys the receiving screen reads, and start it. Some open web pages
 * instead, by passing a "web_page" quan URI to UriManage. Another group first calls an
 * asynchronous service with a QnServiceHandler, and only navigates or opens a dialog inside
 * onComplete once errCode has been checked. Many checks read the logged-in user and clerk from
 * MoUserService, and the popup helpers cast the context to IHooActivity, while RunUriInterface
 * lets the JSON-driven dialog helpers hand a URI back to their caller.
 */
package cn.beldavel.ihoo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoChat;
import cn.beldavel.ihold.entity.MoChatContent;
import cn.beldavel.ihold.entity.MoFeedback;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoChatService;
import cn.beldavel.ihold.service.MoFeedbackService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.AboutActivity;
import cn.beldavel.ihoo.activity.AppMgtAdminWebActivity;
import cn.beldavel.ihoo.activity.AppMgtForumPromoActivity;
import cn.beldavel.ihoo.activity.ChangeUserModeActivity;
import cn.beldavel.ihoo.activity.ClerkCustomerListActivity;
import cn.beldavel.ihoo.activity.ClerkGoodsListActivity;
import cn.beldavel.ihoo.activity.ClerkMyStatusListActivity;
import cn.beldavel.ihoo.activity.ClerkPerformanceListActivity;
import cn.beldavel.ihoo.activity.ClerkRankListActivity;
import cn.beldavel.ihoo.activity.ClerkStatusListActivity;
import cn.beldavel.ihoo.activity.ClerkStatusWriteActivity;
import cn.beldavel.ihoo.activity.DialogEditTextActivity;
import cn.beldavel.ihoo.activity.DialogSelectAreaActivity;
import cn.beldavel.ihoo.activity.DialogSelectCatagoryActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.IndexItemListActivity;
import cn.beldavel.ihoo.activity.MainActivity;
import cn.beldavel.ihoo.activity.MoreGeoUnitListActivity;
import cn.beldavel.ihoo.activity.MoreHotUnitListActivity;
import cn.beldavel.ihoo.activity.MoreHusStatusListActivity;
import cn.beldavel.ihoo.activity.MoreUnitListActivity;
import cn.beldavel.ihoo.activity.QRCodeCaptureActivity;
import cn.beldavel.ihoo.activity.RichEditorActivity;
import cn.beldavel.ihoo.activity.SearchTagsActivity;
import cn.beldavel.ihoo.activity.ShareUserActivity;
import cn.beldavel.ihoo.activity.TagClerkListActivity;
import cn.beldavel.ihoo.activity.TagCouponListActivity;
import cn.beldavel.ihoo.activity.TagGoodsListActivity;
import cn.beldavel.ihoo.activity.TagHomeActivity;
import cn.beldavel.ihoo.activity.TagStatusListActivity;
import cn.beldavel.ihoo.activity.TagUnitListActivity;
import cn.beldavel.ihoo.activity.UnitBusinessCardActivity;
import cn.beldavel.ihoo.activity.UnitClerkListActivity;
import cn.beldavel.ihoo.activity.UnitCouponListActivity;
import cn.beldavel.ihoo.activity.UnitCustomerListActivity;
import cn.beldavel.ihoo.activity.UnitGoodsListActivity;
import cn.beldavel.ihoo.activity.UnitGoodsStatusListActivity;
import cn.beldavel.ihoo.activity.UnitHomeActivity;
import cn.beldavel.ihoo.activity.UnitIntroListActivity;
import cn.beldavel.ihoo.activity.UnitMainUnitListActivity;
import cn.beldavel.ihoo.activity.UnitMgtAccountActivity;
import cn.beldavel.ihoo.activity.UnitMgtAlbumListActivity;
import cn.beldavel.ihoo.activity.UnitMgtClerkAssignActivity;
import cn.beldavel.ihoo.activity.UnitMgtClerkListActivity;
import cn.beldavel.ihoo.activity.UnitMgtClerkProfileActivity;
import cn.beldavel.ihoo.activity.UnitMgtCouponTypeListActivity;
import cn.beldavel.ihoo.activity.UnitMgtGoodsListActivity;
import cn.beldavel.ihoo.activity.UnitMgtHomeActivity;
import cn.beldavel.ihoo.activity.UnitMgtOrderDetailActivity;
import cn.beldavel.ihoo.activity.UnitMgtOrderListActivity;
import cn.beldavel.ihoo.activity.UnitMgtPrizeEditActivity;
import cn.beldavel.ihoo.activity.UnitMgtPrizeManageActivity;
import cn.beldavel.ihoo.activity.UnitMyClerkListActivity;
import cn.beldavel.ihoo.activity.UnitPhotoDetailActivity;
import cn.beldavel.ihoo.activity.UnitPhotoListActivity;
import cn.beldavel.ihoo.activity.UnitProfileActivity;
import cn.beldavel.ihoo.activity.UnitPromoDetailActivity;
import cn.beldavel.ihoo.activity.UnitPromoListActivity;
import cn.beldavel.ihoo.activity.UnitSlaveGoodsListActivity;
import cn.beldavel.ihoo.activity.UnitSlaveUnitListActivity;
import cn.beldavel.ihoo.activity.UnitStatusDetailActivity;
import cn.beldavel.ihoo.activity.UnitStatusListActivity;
import cn.beldavel.ihoo.activity.UnitTopicDetailActivity;
import cn.beldavel.ihoo.activity.UnitTopicListActivity;
import cn.beldavel.ihoo.activity.UserAccountActivity;
import cn.beldavel.ihoo.activity.UserAccountLogActivity;
import cn.beldavel.ihoo.activity.UserApplyMemberActivity;
import cn.beldavel.ihoo.activity.UserCartActivity;
import cn.beldavel.ihoo.activity.UserChatDetailActivity;
import cn.beldavel.ihoo.activity.UserContacterActivity;
import cn.beldavel.ihoo.activity.UserCouponListActivity;
import cn.beldavel.ihoo.activity.UserCouponPreviewActivity;
import cn.beldavel.ihoo.activity.UserCreateUnitActivity;
import cn.beldavel.ihoo.activity.UserDiaryListActivity;
import cn.beldavel.ihoo.activity.UserDiaryWriteActivity;
import cn.beldavel.ihoo.activity.UserFavUnitListActivity;
import cn.beldavel.ihoo.activity.UserFeedBackActivity;
import cn.beldavel.ihoo.activity.UserForgetPasswordActivity;
import cn.beldavel.ihoo.activity.UserGetCouponActivity;
import cn.beldavel.ihoo.activity.UserHomeActivity;
import cn.beldavel.ihoo.activity.UserMyAlbumListActivity;
import cn.beldavel.ihoo.activity.UserMyOrderStatusListActivity;
import cn.beldavel.ihoo.activity.UserMyProfileActivity;
import cn.beldavel.ihoo.activity.UserNoticeListActivity;
import cn.beldavel.ihoo.activity.UserOderStatusSelectOrderActivity;
import cn.beldavel.ihoo.activity.UserOrderDetailActivity;
import cn.beldavel.ihoo.activity.UserOrderListActivity;
import cn.beldavel.ihoo.activity.UserOrderStatusWriteActivity;
import cn.beldavel.ihoo.activity.UserProfileActivity;
import cn.beldavel.ihoo.activity.UserSearchFriendActivity;
import cn.beldavel.ihoo.adapter.ClerkListAlertAdapter;
import cn.beldavel.ihoo.adapter.CommonDialogAlertAdapter;
import cn.beldavel.ihoo.adapter.CommonSimpleAdapter;
import cn.beldavel.ihoo.adapter.CommonSimpleHolder;
import cn.beldavel.ihoo.adapter.DialogSelectMemberTypeAdapter;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.QRCodeManager;
import cn.beldavel.ihoo.manager.UriManage;
import cn.beldavel.ihoo.view.DialogItemPopupWindow;
import cn.beldavel.ihoo.view.ReplyPopupWindow;
import cn.beldavel.ihoo.view.SelectColorPopupWindow;
import cn.beldavel.ihoo.view.SelectDatePopupWindow;
import cn.beldavel.ihoo.view.SelectNumberPopupWindow;
import cn.beldavel.ihoo.view.SharePopupWindow;
import cn.beldavel.ihquan.entity.MgPrize;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqCoupon;
import cn.beldavel.ihquan.entity.MqCouponType;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqMemberType;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.service.MqClerkService;
import cn.beldavel.ihquan.service.MqCouponService;
import cn.beldavel.ihquan.service.MqCouponTypeService;
import cn.beldavel.ihquan.service.MqMemberTypeService;
import cn.beldavel.ihquan.service.MqOperateLogService;
import cn.beldavel.ihquan.service.MqPhotoService;
import cn.beldavel.ihquan.service.MqUnitService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {
    /**
     * Callback through which showDialogByUri, showAlertDialog and showAlertDialogHaveNegativeBtn
     * pass the scanned qrCode, the uri read from the JSON and its close flag back to the caller.
     * The caller decides how that URI is actually run.
     */
    public interface RunUriInterface {
        void runUri(Context context, String qrCode, String uri, boolean close);
    }

    /**
     * Opens the chat screen for targetUserId and passes the isBook and isClerk flags through. This
     * overload gives no feedback: it does nothing when the id is null or 0, or when a user is
     * logged in and the id is that user's own. With no logged-in user, the self check is skipped
     * and the chat opens.
     */
    public static void chatTo(final Context context, final Long targetUserId, final boolean isBook, boolean isClerk) {
        // The comparison with 0 unboxes the Long, so the null test has to come first; reversing
        // the two tests would throw on a null id. An id of 0L is treated like null and opens
        // nothing.
        if (targetUserId != null && targetUserId != 0) {
            //进行容错判断
            if (MoUserService.getCurrentUser() == null || !targetUserId.equals(MoUserService.getCurrentUserId())) {
                Intent intent = new Intent();
                intent.setClass(context, UserChatDetailActivity.class);
                intent.putExtra("targetUserId", targetUserId);
                intent.putExtra("isBook", isBook);
                intent.putExtra("isClerk", isClerk);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Uses the same silent guards as the overload above. content is attached only when it is
     * non-empty, so for null or "" the chat screen finds no "content" extra, while isAutoSend is
     * put in every case.
     */
    public static void chatTo(final Context context, final Long targetUserId, final String content, final boolean isAutoSend) {
        if (targetUserId != null && targetUserId != 0) {
            //进行容错判断
            if (MoUserService.getCurrentUser() == null || !targetUserId.equals(MoUserService.getCurrentUserId())) {
                Intent intent = new Intent();
                intent.setClass(context, UserChatDetailActivity.class);
                intent.putExtra("targetUserId", targetUserId);
                if (StringUtils.stringIsNotEmpty(content)) {
                    intent.putExtra("content", content);
                }
                intent.putExtra("isAutoSend", isAutoSend);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Convenience form that sets only the unit id. It passes null or false for every optional
     * argument of the full overload, and each of those is then skipped.
     */
    public static void showUnitHome(Context context, long unitId) {
        showUnitHome(context, unitId, null, false, null, null, null);
    }

    /**
     * flagKey lets the caller pick the name of one extra boolean. For example, flagKey "fromList"
     * with value true adds the extra fromList=true, while an empty flagKey adds nothing and value
     * is ignored. categoryId and categoryName travel under unitListUnitId and unitListUnitName,
     * and unitListTitle under "title". unitId is a primitive long, so it is always present.
     */
    public static void showUnitHome(Context context, long unitId, String flagKey, boolean value, Long categoryId, String categoryName, String unitListTitle) {
        Intent intent = new Intent(context, UnitHomeActivity.class);
        intent.putExtra("unitId", unitId);
        if (StringUtils.stringIsNotEmpty(flagKey)) {
            intent.putExtra(flagKey, value);
        }
        if (categoryId != null) {
            intent.putExtra("unitListUnitId", categoryId);
        }
        if (StringUtils.stringIsNotEmpty(categoryName)) {
            intent.putExtra("unitListUnitName", categoryName);
        }

        if (StringUtils.stringIsNotEmpty(unitListTitle)) {
            intent.putExtra("title", unitListTitle);
        }
        context.startActivity(intent);
    }

    /**
     * Opens DialogEditTextActivity for a result, which comes back to the calling activity's
     * onActivityResult under requestCode. The same code is also put as an extra so the editor can
     * read it. valueType travels as a byte under "type". The remaining extras are put even when
     * null, so the editor sees the keys with null values. The transition override is called right
     * after startActivityForResult so that it applies to this launch.
     */
    public static void showEditTextDialog(Activity activity, int requestCode, byte valueType, String title, String note, String textHint,
                                          String value, Boolean required, String requiredHint, int maxLength, String btnText) {
        Intent intent = new Intent(activity, DialogEditTextActivity.class);
        intent.putExtra("type", valueType);
        intent.putExtra("title", title);
        intent.putExtra("note", note);
        intent.putExtra("textHint", textHint);
        intent.putExtra("value", value);
        intent.putExtra("required", required);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("btnText", btnText);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("requiredHint", requiredHint);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    /**
     * Puts the same base extras as the first overload. btnLeftText is forwarded under "subTitle",
     * and only when it is non-empty.
     */
    public static void showEditTextDialog(Activity activity, int requestCode, byte valueType, String title, String note, String textHint,
                                          String value, Boolean required, String requiredHint, int maxLength, String btnText, String btnLeftText) {
        Intent intent = new Intent(activity, DialogEditTextActivity.class);
        intent.putExtra("type", valueType);
        intent.putExtra("title", title);
        intent.putExtra("note", note);
        intent.putExtra("textHint", textHint);
        intent.putExtra("value", value);
        intent.putExtra("required", required);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("btnText", btnText);
        intent.putExtra("requestCode", requestCode);
        if (StringUtils.stringIsNotEmpty(btnLeftText)) {
            intent.putExtra("subTitle", btnLeftText);
        }
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    /**
     * Extends the base extras with subTitle, added only when non-empty, and a valueChoosable
     * boolean that is put for every call.
     */
    public static void showEditTextDialog(Activity activity, int requestCode, byte valueType, String title, String note, String textHint,
                                          String value, Boolean required, String requiredHint, int maxLength, String btnText, String subTitle, boolean valueChoosable) {
        Intent intent = new Intent(activity, DialogEditTextActivity.class);
        intent.putExtra("type", valueType);
        intent.putExtra("title", title);
        intent.putExtra("note", note);
        intent.putExtra("textHint", textHint);
        intent.putExtra("value", value);
        intent.putExtra("required", required);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("btnText", btnText);
        intent.putExtra("requestCode", requestCode);
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        intent.putExtra("valueChoosable", valueChoosable);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    /**
     * Starts the area picker for a result. title and areaId are optional, but the three level
     * flags are put in every case, so the picker reads explicit values rather than missing keys.
     */
    public static void showSelectAreaDialog(Activity activity, int requestCode, String title, Long areaId, boolean canSelectCountry, boolean canSelectProvince, boolean canSelectCity) {
        Intent intent = new Intent(activity, DialogSelectAreaActivity.class);
        if (StringUtils.stringIsNotEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (areaId != null) {
            intent.putExtra("areaId", areaId);
        }
        intent.putExtra("canSelectCountry", canSelectCountry);
        intent.putExtra("canSelectProvince", canSelectProvince);
        intent.putExtra("canSelectCity", canSelectCity);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }


    /**
     * Shorthand that passes false for selecting a country, a province and a city.
     */
    public static void showSelectAreaDialog(Activity activity, int requestCode, String title, Long areaId) {
        showSelectAreaDialog(activity, requestCode, title, areaId, false, false, false);
    }

    /**
     * Starts the category picker for a result. defaultId, title and areaId are each added only
     * when present.
     */
    public static void showSelectCateoryDialog(Activity activity, int requestCode, Long defaultId, String title, Long areaId) {
        Intent intent = new Intent(activity, DialogSelectCatagoryActivity.class);
        if (defaultId != null) {
            intent.putExtra("defaultId", defaultId);
        }
        if (StringUtils.stringIsNotEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (areaId != null) {
            intent.putExtra("areaId", areaId);
        }
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    /**
     * Unlike the two silent overloads above, this one explains why nothing opens. It shows one
     * toast for a null or 0 id, and another when the id belongs to the logged-in user.
     */
    public static void chatTo(final Context context, final Long targetUserId) {

        if (targetUserId == null || targetUserId == 0) {
            ViewUtils.showToast("参数错误，请刷新后重试！");
            return;
        }
        //进行容错判断
        if (MoUserService.getCurrentUser() != null && targetUserId.equals(MoUserService.getCurrentUserId())) {
            ViewUtils.showToast("亲，不能自言自语哦！");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, UserChatDetailActivity.class);
        intent.putExtra("targetUserId", targetUserId);

        // When launched from UnitMyClerkListActivity, the chat screen receives isClerk=true. From
        // any other context the isClerk extra is simply absent.
        if (context instanceof UnitMyClerkListActivity) {
            intent.putExtra("isClerk", true);
        }

        context.startActivity(intent);
    }

    /**
     * Opens a member chat: isMember is set to true and password is passed on under "memberInfo". A
     * null or 0 id returns without any message, while trying to chat with oneself shows a toast.
     */
    public static void chatTo(final Context context, final Long targetUserId, String password) {
        if (targetUserId == null || targetUserId == 0) {
            return;
        }
        //进行容错判断
        if (MoUserService.getCurrentUser() != null && targetUserId.equals(MoUserService.getCurrentUserId())) {
            ViewUtils.showToast("亲，不能自言自语哦！");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, UserChatDetailActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        intent.putExtra("isMember", true);
        intent.putExtra("memberInfo", password);

        context.startActivity(intent);
    }

    /**
     * Guided flow for asking to join a unit, with the gates checked in this order. If the current
     * user has no clerk, an alert offers to create a unit. A clerk level of 2 or more gets a
     * permission alert. A unitId equal to the clerk's own unit gets a toast. Otherwise a
     * confirmation dialog appears, and its button sends the request. unitId must not be null,
     * because equals is called on it.
     */
    public static void requestJoinUnit(final Context context, final Long unitId) {
        //未开通魅店提醒开通
        if (MoUserService.getCurrentClerk() == null) {
            // The alert's listener opens the create-unit screen with no prefilled values.
            ViewUtils.alert("申请加盟该魅店", "一步免费开通魅店后就能申请加盟该魅店。", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showCreateUnit(context, null, null, null, null, null);
                }
            });
            return;
        }
        //不是管理员给出提醒
        if (MoUserService.getCurrentClerk().level >= 2) {
            ViewUtils.alert("权限不足", "你的权限不足，只有经理可申请加盟");
            return;
        }
        //是管理员 不能申请加自己的魅店，只能加别人的
        if (unitId.equals(MoUserService.getCurrentClerk().unitId)) {
            ViewUtils.showToast("亲，这是自己的魅店哦");
            return;
        }
        //弹出对话框，确认是否申请加入该魅店
        ViewUtils.alert("申请加盟该魅店",
                "加盟后，该魅店用户会看到你魅店的优惠、活动、团队和风采。",
                "我要加盟",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading overlay goes on BaseActivity.currentActivity, the static
                        // current screen, rather than on context. When that field is null, the
                        // request is still sent, just without an overlay.
                        if (BaseActivity.currentActivity != null)
                            BaseActivity.currentActivity.showLoading(R.string.system_loading);
                        MqUnitService.requestJoin(unitId, new QnServiceHandler<MoChatContent>() {
                            @Override
                            public void onComplete(QnServiceResult<MoChatContent> result) {
                                if (BaseActivity.currentActivity != null)
                                    BaseActivity.currentActivity.hideLoading();
                                // The returned chat content carries two user ids, and the one that
                                // is not the current user's is the other party. Example: if userId
                                // is 7 and belongs to the current user while targetUserId is 9,
                                // the chat opens with 9; if userId were 9, the chat would also
                                // open with 9.
                                if (result.errCode.equals("")) {
                                    chatTo(context, result.entity.userId.equals(MoUserService.getCurrentUserId()) ? result.entity.targetUserId : result.entity.userId);
                                } else {
                                    // Any non-empty errCode is left to the base QnServiceHandler's
                                    // own onComplete.
                                    super.onComplete(result);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Runs two requests in a chain. First it fetches the unit's admin clerk, then it sends that
     * admin an add-clerk request with an empty message, and only after both succeed does it open a
     * chat with the admin's user. If the first call succeeds but returns no admin entity, the flow
     * ends silently.
     */
    public static void requestAddClerkWithChat(final Context context, final Long unitId) {
        MqClerkService.getUnitAdminClerk(unitId, new QnServiceHandler<MqClerk>() {
            @Override
            public void onComplete(QnServiceResult<MqClerk> result) {
                if (result.errCode.equals("")) {
                    if (result.entity != null) {
                        final MqClerk mqClerkAdmin = result.entity;
                        MqClerkService.requestAddClerkWithChat(mqClerkAdmin.getId(), "", new QnServiceHandler<MoChatContent>() {
                            @Override
                            public void onComplete(QnServiceResult<MoChatContent> result) {
                                if (result.errCode.equals("")) {
                                    // The cached USER_CHAT_LIST item is reported as changed as
                                    // soon as the request succeeds, even when the result carries
                                    // no chat entity.
                                    CacheService.notifyCacheItemChanged(CacheItem.USER_CHAT_LIST);
                                    if (result.entity != null) {
                                        // mqClerkAdmin is captured from the outer callback, so the
                                        // chat goes to the admin's userId and not to anything in
                                        // the second result.
                                        chatTo(context, mqClerkAdmin.userId);
                                    }
                                } else {
                                    super.onComplete(result);
                                }
                            }
                        });
                    }
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    /**
     * Overload without a clerk argument; it passes null as me.
     */
    public static void showMemberTypeListDialog(final Context context, final Long unitId, final String unitName) {
        showMemberTypeListDialog(context, unitId, null, unitName);
    }

    /**
     * Validates the request, then loads the unit's member types asynchronously and hands a
     * non-empty list to the list overload. The test unitId == 0 unboxes, so unitId must not be
     * null. When the current user has a clerk in this same unit, the call is refused with a toast.
     */
    public static void showMemberTypeListDialog(final Context context, final Long unitId, final MqClerk me, final String unitName) {
        if (unitId == 0) {
            ViewUtils.showToast("参数不对，请刷新后重试!");
            return;
        }

        if (MoUserService.getCurrentClerk() != null) {
            if (MoUserService.getCurrentClerk().unitId.equals(unitId)) {
                ViewUtils.showToast("亲，这是自己的魅店哦");
                return;
            }
        }

        // The overlay is shown only for BaseActivity contexts. The callback repeats the same
        // instanceof test, so every show is matched by a hide.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.showLoading(R.string.system_loading);
        }

        MqMemberTypeService.getMemberTypeList(unitId, new QnServiceHandler<MqMemberType>() {

            @Override
            public void onComplete(QnServiceResult<MqMemberType> result) {
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    activity.hideLoading();
                }

                if (result.errCode.equals("")) {
                    // A successful response with a null or empty list ends with a toast instead of
                    // an empty dialog.
                    if (result.list != null && result.list.size() > 0) {
                        DialogUtils.showMemberTypeListDialog(context, result.list, me, unitName);
                    } else {
                        ViewUtils.showToast("暂时没有会员卡可以申请！");
                    }
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    /**
     * Shows member types in an AlertDialog. The builder gets an empty item array so that the
     * dialog has a ListView. After show(), that list receives a DialogSelectMemberTypeAdapter,
     * which is also handed the dialog, me and unitName. A null or empty list is refused with a
     * toast before any dialog is built.
     */
    public static void showMemberTypeListDialog(Context context, List<MqMemberType> mqMemberTypeList, MqClerk me, String unitName) {
        if (mqMemberTypeList == null || mqMemberTypeList.size() == 0) {
            ViewUtils.showToast("暂时没有会员卡可以申请！");
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.clerk_list_alertdialog_select_member_type_title)
                .setIcon(0)
                .setItems(new String[]{}, null)
                .create();
        alertDialog.show();

        DialogSelectMemberTypeAdapter dialogSelectMemberTypeAdapter = new DialogSelectMemberTypeAdapter(context, alertDialog,
                mqMemberTypeList, me, unitName);
        ListView dialogListView = alertDialog.getListView();
        dialogListView.setAdapter(dialogSelectMemberTypeAdapter);

        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Builds the toast from value plus optional reward segments: pointChange adds a points segment
     * and glamourChange a glamour segment, in that order. Example: value "OK", pointChange 5 and
     * glamourChange null give "OK，增加5积分". When both changes are null, the toast is just value.
     */
    public static void showResultToast(String value, QnServiceResult<?> result) {
        StringBuffer toast = new StringBuffer();
        toast.append(value);
        if (result.pointChange != null) {
            toast.append("，增加");
            toast.append(result.pointChange);
            toast.append("积分");
        }
        if (result.glamourChange != null) {
            toast.append("，增加");
            toast.append(result.glamourChange);
            toast.append("魅力");
        }
        ViewUtils.showToast(toast.toString());
    }

    /**
     * Non-cancelable, so the back key and outside touches do not close it and the user has to pick
     * a button. The dialog is built on BaseActivity.currentActivity, and context is used only to
     * start the create-unit screen from the positive button.
     */
    public static void askToCreateUnitDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.currentActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("下次开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("免费开通魅店", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showCreateUnit(context, null, null, null, null, null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A non-cancelable dialog on BaseActivity.currentActivity. The negative button opens the
     * create-unit screen prefilled with bigClassId, unless the user already has a clerk, in which
     * case it shows a toast. The positive button logs out through IHooActivity.logout(), and does
     * nothing for other context types.
     */
    public static void showCreateUnitDialog(final Context context, final Long bigClassId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.currentActivity);
        builder.setTitle("做经理");
        builder.setMessage("一个帐号只能开通一个魅店。未开通的，可点击开通魅店；已开通的，可点击注册新号。当前登录的帐号、密码会保存在登录框的下拉菜单里。");
        builder.setCancelable(false);
        builder.setNegativeButton("开通魅店", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (MoUserService.getCurrentClerk() != null) {
                    ViewUtils.showToast("亲已开通魅店了，再注册新号拥有更多魅店！");
                    return;
                }
                showCreateUnit(context, bigClassId, null, null, null, null);
            }
        });
        builder.setPositiveButton("注册新号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (context instanceof IHooActivity) {
                    IHooActivity activity = (IHooActivity) context;
                    activity.logout();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shorthand with the default title and the plain item layout.
     */
    public static void showMoreDialog(Context context, IDialogItem[] dialogArray) {
        showMoreDialog(context, "选择", dialogArray, false);
    }

    /**
     * Shorthand with the default title that forwards the adapter choice.
     */
    public static void showMoreDialog(Context context, IDialogItem[] dialogArray, boolean selectShowAdapter) {
        showMoreDialog(context, "选择", dialogArray, selectShowAdapter);
    }

    /**
     * Builds the item labels from each IDialogItem's getTitle in array order. That way the clicked
     * index which maps straight back to dialogArray[which], whose onClick receives the dialog. The
     * dialog is themed by wrapping context in a ContextThemeWrapper with
     * R.style.AlertDialogCustom.
     */
    public static void showMoreDialog(final Context context, String title, final IDialogItem dialogArray[], boolean selectShowAdapter) {
        String[] choices = new String[dialogArray.length];

        for (int i = 0; i < dialogArray.length; i++) {
            choices[i] = dialogArray[i].getTitle();
        }

        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogArray[which].onClick(dialog);
                    }
                })
                .create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);

        // When selectShowAdapter is true, the shown list gets a CommonDialogAlertAdapter built
        // from the same labels through initDialogItem. This adapter is attached after show(), on
        // the dialog's ListView.
        if (selectShowAdapter) {
            ListView dialogListView = alertDialog.getListView();
            dialogListView.setAdapter(new CommonDialogAlertAdapter(initDialogItem(choices), context));
        }
    }

    /**
     * Turns a label array into two-column rows with an empty second column, the String[][] shape
     * that CommonDialogAlertAdapter is constructed with. Example: {"A","B"} becomes
     * {{"A",""},{"B",""}}, and an empty array gives a zero-length result.
     */
    public static String[][] initDialogItem(String[] strBuild) {
        String[][] stringItem = new String[strBuild.length][2];
        for (int i = 0; i < strBuild.length; i++) {
            stringItem[i][0] = strBuild[i];
            stringItem[i][1] = "";
        }
        return stringItem;
    }

    /**
     * Menu whose actions are chosen by label text. The clicked label is compared with string
     * resources one after another, and the first match wins. A label that matches none of them
     * does nothing, so the labels passed in must equal the resource strings of the current locale
     * exactly. The change-account entry casts context to IHooActivity.
     */
    public static void showMoreDialog(final Context context, final String[] choices) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("选择")
                .setItems(choices, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (choices[which].equals(context.getResources().getString(R.string.dialog_select_write_status))) {
                            sendStatus(context, null, null);
                        } else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_qrcode))) {
                            showQRCodeCapture(context);
                        } else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_to_hot))) {
                            Intent intent = new Intent(context, MoreHusStatusListActivity.class);
                            context.startActivity(intent);
                        } else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_nearby))) {
                            Intent intent = new Intent(context, MoreGeoUnitListActivity.class);
                            context.startActivity(intent);
                        } else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_feedback))) {
                            showFeedBack(context);
                        } else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_help))) {
                            ViewUtils.showToast("敬请期待...");
                        } else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_change_account))) {
                            ((IHooActivity) context).logout();
                        } else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_app_promo))) {
                            showAppMgtForumPromo(context);
                        } else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_add_friend))) {
                            addFriend(context);
                        } else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_web_admin))) {
                            showAppMgtAdminWeb(context);
                        } else if (choices[which].equals(context.getResources().getString(R.string.dialog_select_about))) {
                            showAbout(context);
                        }

                    }
                })
                .create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Fetches the unit's clerk list with the flags and numbers shown and, on a successful
     * non-empty result, shows it through showClerkListDialog. The callback casts context to
     * BaseActivity to hide the loading overlay, so context has to be a BaseActivity. A successful
     * empty result ends silently.
     */
    public static void chatClerk(final Context context, Long unitId) {
        MqClerkService.getClerkList(unitId, true, false, false, 0, 10, null, null, null, new QnServiceHandler<MqClerk>() {

            @Override
            public void onComplete(QnServiceResult<MqClerk> result) {
                ((BaseActivity) context).hideLoading();
                if (result.errCode.equals("")) {
                    if (result.list != null && result.list.size() > 0) {
                        showClerkListDialog(result.list, context);
                    }
                } else {
                    super.onComplete(result);
                }
            }

        });
    }

    /**
     * Lists clerks with ClerkListAlertAdapter. A row click reads the clerk stored on the row view
     * under the R.id.tag_first tag. The dialog closes only when a chat opens. A clerk with no
     * user, no user id, or the current user's own id gets a toast, and the dialog stays open.
     */
    public static void showClerkListDialog(final List<MqClerk> clerkList, final Context context) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.clerk_list_alertdialog_title)
                .setItems(new String[]{}, null)
                .create();
        alertDialog.show();

        ClerkListAlertAdapter albumListAdapter = new ClerkListAlertAdapter(clerkList, context, alertDialog, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MqClerk clerk = (MqClerk) view.getTag(R.id.tag_first);
                if (clerk.moUser != null && clerk.moUser.getId() != null && !clerk.moUser.getId().equals(MoUserService.getCurrentUserId())) {
                    chatTo(context, clerk.moUser.getId());
                    alertDialog.dismiss();
                } else {
                    ViewUtils.showToast(R.string.social_chat_to_self);
                }
            }
        });

        ListView dialogListView = alertDialog.getListView();
        dialogListView.setAdapter(albumListAdapter);

        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Refuses the current clerk's own unit with a toast. Otherwise it loads the unit's coupon
     * types and passes the result list, even a null one, to the list overload, which handles the
     * empty case. unitId must not be null, because equals is called on it.
     */
    public static void showCouponTypeListDialog(Long unitId, final Context context, final String unitName) {
        if (MoUserService.getCurrentClerk() != null) {
            if (unitId.equals(MoUserService.getCurrentClerk().unitId)) {
                ViewUtils.showToast("亲，这是自己的魅店哦");
                return;
            }
        }

        MqCouponTypeService.getCouponTypeList(unitId, false, false, 0, 50, null, null, null, new QnServiceHandler<MqCouponType>() {

            @Override
            public void onComplete(QnServiceResult<MqCouponType> result) {
                if (result.errCode.equals("")) {
                    showCouponTypeListDialog(result.list, context, unitName);
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    /**
     * Shows the coupon type names using CommonDialogAlertAdapter rows. A null or empty list gives
     * a toast and no dialog.
     */
    public static void showCouponTypeListDialog(final List<MqCouponType> couponTypeList, final Context context, final String unitName) {
        if (couponTypeList == null || couponTypeList.size() == 0) {
            ViewUtils.showToast("该站还没有微优惠券哦！");
            return;
        }

        String[][] couponTypeNames = new String[couponTypeList.size()][2];
        for (int i = 0; i < couponTypeList.size(); i++) {
            couponTypeNames[i][0] = couponTypeList.get(i).name;
            couponTypeNames[i][1] = "";
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("亲，领什么微优惠？")
                .setItems(new String[]{}, null)
                .create();
        alertDialog.show();

        ListView listView = alertDialog.getListView();

        CommonDialogAlertAdapter adapter = new CommonDialogAlertAdapter(couponTypeNames, context);
        adapter.setOnClickListener(new CommonDialogAlertAdapter.onClickListener() {
            @Override
            public void onClickListener(View view) {
                // The row view carries its list position under R.id.tag_first, and that position
                // indexes straight into couponTypeList.
                int position = (int) view.getTag(R.id.tag_first);

                MqCouponType couponType = couponTypeList.get(position);
                // This sets unitName on the list's own MqCouponType object, so the list entry
                // itself changes before it is put into the intent under "couponType".
                couponType.unitName = unitName;

                Intent couponIntent = new Intent(context, UserGetCouponActivity.class);
                couponIntent.putExtra("couponType", couponType);
                context.startActivity(couponIntent);

                alertDialog.dismiss();
            }
        });

        listView.setAdapter(adapter);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * userId is put even when null. A null user flag becomes forceUser=false.
     */
    public static void enterUserHome(Context context, Long userId, Boolean user) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("forceUser", user == null ? false : user.booleanValue());
        context.startActivity(intent);
    }

    /**
     * Confirmation dialog whose accepting listener switches the default unit to the current
     * clerk's unit through IHooManager.changeDefaultUnit, passing true as the last argument. The
     * clerk is looked up when the button is pressed, not when the dialog is shown. If there is no
     * clerk at that moment, nothing happens.
     */
    public static void enterMyUnitHome(final Context context, String title, String content) {
        ViewUtils.alert(title, content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (MoUserService.getCurrentClerk() != null) {
                    IHooManager.changeDefaultUnit(context, MoUserService.getCurrentClerk().unitId, MoUserService.getCurrentClerk().unitName, true);
                }
            }
        }, "去", null, "否", true);
    }

    /**
     * Shorthand with the standard title and message.
     */
    public static void enterMyUnitHome(final Context context) {
        enterMyUnitHome(context, "去自己站", "去查看自己魅店吗？");
    }

    //复制到粘贴板上
    public static void copyContent(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard service is cast to the android.text ClipboardManager type imported here.
        // setText replaces the whole clipboard with content, and the toast follows right after.
        cmb.setText(content);
        ViewUtils.showToast("已成功复制到剪贴板");
    }

    /**
     * Sends content to userId as a text message and opens the chat with userId only after the send
     * succeeds. If the send fails, the result goes to the base handler and no chat screen opens.
     */
    public static void sentMessageAndChatTo(final Context context, final Long userId, String content) {
        MoChatService.sendText(userId, null, null, null, content, null, new QnServiceHandler<MoChat>() {
            @Override
            public void onComplete(QnServiceResult<MoChat> result) {
                if (result.errCode.equals("")) {
                    chatTo(context, userId);
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    /**
     * Passes the whole clerk object under "clerk" to the ranking screen.
     */
    public static void showClerkRankList(Context context, MqClerk clerk) {
        Intent rankIntent = new Intent(context, ClerkRankListActivity.class);
        rankIntent.putExtra("clerk", clerk);
        context.startActivity(rankIntent);
    }

    /**
     * Shares a unit. First it logs a TYPE_SHARE_UNIT operation, and the empty handler ignores that
     * result, so sharing goes ahead without waiting. It then picks a picture, a display name and
     * one of two message templates. Any exception in these steps is written through Log.e and the
     * share is abandoned.
     */
    public static void shareUnit(final Long unitId, final String unitName, String unitCustomUrl, final Context context) {
        try {
            MqOperateLogService.add(MqOperateLogService.TYPE_SHARE_UNIT, null, unitId, new QnServiceHandler<MqCustomUi>() {
                @Override
                public void onComplete(QnServiceResult<MqCustomUi> result) {
                }
            });
            String pic_url;
            // A null or empty unitCustomUrl falls back to the fixed default share image address.
            if (StringUtils.stringIsEmpty(unitCustomUrl)) {
                pic_url = "https://img.shop.example/web/img/pic_status_share_default.png";//默认的分享图
            } else {
                pic_url = unitCustomUrl;
            }
            String sn = MoUserService.getCurrentUser().nickName;

            //分享时初始化昵称，若用户还没有昵称，则显示为业务员
            if (sn.equals(MoUserService.getCurrentUser().sn.toString())) {
                sn = "业务员";
            } else {
                sn = MoUserService.getCurrentUser().nickName;
            }
            //若有权限并且分享的是自己店则分享模版功能
            if (MoUserService.getCurrentUser().mqClerk != null && MoUserService.getCurrentUser().mqClerk.unitId.equals(unitId)) {
                ShareUtils.share(
                        context,
                        MoUserService.getCurrentClerk().unitName + "欢迎你",
                        "我是" + MoUserService.getCurrentUser().mqClerk.unitName + "的" + sn + "，欢迎关注我们，乐享互联网+时代的魅都O2O生活。",
                        IHooManager.getQuanUrlByCurrentUser(null, MoUserService.PROMO_TRACK_SOURCE_APP, "unit_home", null, null),
                        null,
                        pic_url);
            }
            //分享别人修改分享模版
            else {
                ShareUtils.share(
                        context,
                        "乐享魅都O2O生活",
                        "我发现" + unitName + "不错，值得推荐。有空来看看，和我一起乐享互联网+时代的魅都O2O生活。",
                        IHooManager.getQuanUrl(unitId, null, MoUserService.getCurrentUserId(), null, MoUserService.PROMO_TRACK_SOURCE_APP, "unit_home", null, null),
                        null,
                        pic_url);
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Opens the unit's clerk list. isShowBtnGoAddFavUnit is stored under "includeSelf" and
     * isShowBtnGoMyHome under "includeSlave". unitId is put even when null. A tagId or areaId of 0
     * is skipped just like null, and the two titles are added only when non-empty.
     */
    public static void showClerkList(Context context, String mainTitle, Long unitId,
                                     String subTitle, Boolean isShowBtnGoAddFavUnit,
                                     Boolean isShowBtnGoMyHome, Long tagId, Long areaId) {
        Intent intent = new Intent(context, UnitClerkListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("mainTitle", mainTitle);
        }
        intent.putExtra("unitId", unitId);
        intent.putExtra("includeSelf", isShowBtnGoAddFavUnit);
        intent.putExtra("includeSlave", isShowBtnGoMyHome);
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        if (tagId != null && tagId != 0) {
            intent.putExtra("tagId", tagId);
        }
        if (areaId != null && areaId != 0) {
            intent.putExtra("areaId", areaId);
        }
        context.startActivity(intent);
    }

    /**
     * The parameters land under different key names: mainTitle goes to "subTitle", type to
     * "mainTitle", onlyPhoto to "itemCode", categoryId to "types" and includeSalve to
     * "includeAll". Empty strings are skipped, but unitId and the flag are always put.
     */
    public static void showStatusList(Context context, Long unitId, String mainTitle, boolean includeSalve,
                                      String type, String onlyPhoto, String categoryId) {
        Intent intent = new Intent(context, UnitStatusListActivity.class);
        intent.putExtra("unitId", unitId);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("subTitle", mainTitle);
        }
        intent.putExtra("includeAll", includeSalve);

        if (StringUtils.stringIsNotEmpty(type)) {
            intent.putExtra("mainTitle", type);
        }

        if (StringUtils.stringIsNotEmpty(onlyPhoto)) {
            intent.putExtra("itemCode", onlyPhoto);
        }
        if (StringUtils.stringIsNotEmpty(categoryId)) {
            intent.putExtra("types", categoryId);
        }

        context.startActivity(intent);
    }

    /**
     * Opens the topic list for forumId, put even when null.
     */
    public static void showTopicList(Context context, Long forumId) {
        Intent intent = new Intent(context, UnitTopicListActivity.class);
        intent.putExtra("forumId", forumId);
        context.startActivity(intent);
    }

    /**
     * Every extra is put without a check, so a null unitName or mainTitle arrives as a null value.
     */
    public static void showPromoList(Context context, Long unitId, String unitName, boolean includeSlave, String mainTitle) {
        Intent intent = new Intent(context, UnitPromoListActivity.class);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("includeAll", includeSlave);
        intent.putExtra("title", mainTitle);
        context.startActivity(intent);
    }

    /**
     * showChatBtn is stored under "returnToPromoList", aryUnitId and aryUnitName under
     * promoListUnitId and promoListUnitName, and includeSalve under "includeAll". Everything is
     * put unconditionally.
     */
    public static void showPromoDetail(Context context, Long promoId, Long unitId,
                                       String unitName, String mainTitle, boolean showChatBtn, Long aryUnitId,
                                       String aryUnitName, boolean includeSalve) {

        Intent intent = new Intent();
        intent.setClass(context, UnitPromoDetailActivity.class);
        intent.putExtra("promoId", promoId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("title", mainTitle);
        intent.putExtra("unitName", unitName);
        intent.putExtra("returnToPromoList", showChatBtn);
        intent.putExtra("promoListUnitId", aryUnitId);
        intent.putExtra("promoListUnitName", aryUnitName);
        intent.putExtra("includeAll", includeSalve);
        context.startActivity(intent);
    }

    /**
     * linkMan goes under "name" and linkStr under "title", each only when non-empty. unitId is
     * always put.
     */
    public static void showSlaveUnitList(Context context, Long unitId, String linkStr, String linkMan) {
        Intent intent = new Intent(context, UnitSlaveUnitListActivity.class);
        intent.putExtra("unitId", unitId);
        if (StringUtils.stringIsNotEmpty(linkMan)) {
            intent.putExtra("name", linkMan);
        }
        if (StringUtils.stringIsNotEmpty(linkStr)) {
            intent.putExtra("title", linkStr);
        }
        context.startActivity(intent);
    }

    /**
     * With a null userId the screen receives no "userId" extra.
     */
    public static void showFavUnitList(Context context, Long userId) {
        Intent favUnitIntent = new Intent(context, UserFavUnitListActivity.class);
        if (userId != null) {
            favUnitIntent.putExtra("userId", userId);
        }
        context.startActivity(favUnitIntent);
    }

    /**
     * Opens the hot-unit list with no extras.
     */
    public static void showHotUnitList(Context context) {
        Intent favUnitIntent = new Intent(context, MoreHotUnitListActivity.class);
        context.startActivity(favUnitIntent);
    }

    /**
     * Puts unitId, name and title unconditionally.
     */
    public static void showMainUnitList(Context context, Long unitId, String name, String title) {
        Intent favUnitIntent = new Intent(context, UnitMainUnitListActivity.class);
        favUnitIntent.putExtra("unitId", unitId);
        favUnitIntent.putExtra("name", name);
        favUnitIntent.putExtra("title", title);
        context.startActivity(favUnitIntent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. Example:
     * "12345" becomes tel:12345. A null or empty number shows a toast and starts nothing.
     */
    public static void call(final Context context, final String telfunction) {
        if (StringUtils.stringIsEmpty(telfunction)) {
            ViewUtils.showToast(R.string.clerk_home_no_phone);
        } else {
            Uri uri = Uri.parse("tel:" + telfunction);
            context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
        }
    }

    /**
     * Passes the whole clerk object under "clerk" to the clerk goods screen.
     */
    public static void showClerkGoodsList(Context context, MqClerk clerk) {
        Intent intent = new Intent(context, ClerkGoodsListActivity.class);
        intent.putExtra("clerk", clerk);
        context.startActivity(intent);
    }

    /**
     * includeSalve is stored under "isIncludeSlave", headTitle under "mainTitle" and headFun under
     * "subTitle". A tagId or areaId of 0 is skipped like null.
     */
    public static void showUnitCouponList(Context context, Long uniId, Boolean includeSalve, Long tagId, Long areaId, String headTitle, String headFun) {
        Intent intent = new Intent(context, UnitCouponListActivity.class);
        intent.putExtra("unitId", uniId);
        intent.putExtra("isIncludeSlave", includeSalve);
        if (tagId != null && tagId != 0) {
            intent.putExtra("tagId", tagId);
        }
        if (areaId != null && areaId != 0) {
            intent.putExtra("areaId", areaId);
        }
        if (StringUtils.stringIsNotEmpty(headTitle)) {
            intent.putExtra("mainTitle", headTitle);
        }
        if (StringUtils.stringIsNotEmpty(headFun)) {
            intent.putExtra("subTitle", headFun);
        }
        context.startActivity(intent);
    }

    /**
     * The same coupon list screen, filtered by goodsId instead of a unit; no unitId extra is set.
     */
    public static void showUnitCouponListByGoodsId(Context context, Long goodsId, String headTitle, String headFun) {
        Intent intent = new Intent(context, UnitCouponListActivity.class);
        intent.putExtra("goodsId", goodsId);
        if (StringUtils.stringIsNotEmpty(headTitle)) {
            intent.putExtra("mainTitle", headTitle);
        }
        if (StringUtils.stringIsNotEmpty(headFun)) {
            intent.putExtra("subTitle", headFun);
        }
        context.startActivity(intent);
    }

    /**
     * Shorthand without a goods id.
     */
    public static void showCouponDetail(Context context, Long couponTypeId, String headTitle, String headFun) {
        showCouponDetail(context, couponTypeId, null, headTitle, headFun);
    }

    /**
     * Opens UserGetCouponActivity for couponTypeId. goodsId is added only when non-null.
     */
    public static void showCouponDetail(Context context, Long couponTypeId, Long goodsId, String headTitle, String headFun) {
        Intent intent = new Intent(context, UserGetCouponActivity.class);
        intent.putExtra("couponTypeId", couponTypeId);
        if (goodsId != null) {
            intent.putExtra("goodsId", goodsId);
        }
        if (StringUtils.stringIsNotEmpty("mainTitle")) {
            intent.putExtra("mainTitle", headTitle);
        }
        if (StringUtils.stringIsNotEmpty("subTitle")) {
            intent.putExtra("subTitle", headFun);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the current user's coupon list with no extras.
     */
    public static void showUserCouponList(Context context) {
        Intent intent = new Intent(context, UserCouponListActivity.class);
        context.startActivity(intent);
    }

    /**
     * couponId is optional, while mqCoupon is put under "coupon" even when it is null.
     */
    public static void showUserCouponDetail(Context context, Long couponId, MqCoupon mqCoupon, String headTitle, String headFun) {
        Intent intent = new Intent(context, UserCouponPreviewActivity.class);
        if (couponId != null) {
            intent.putExtra("couponId", couponId);
        }
        intent.putExtra("coupon", mqCoupon);
        if (StringUtils.stringIsNotEmpty("mainTitle")) {
            intent.putExtra("mainTitle", headTitle);
        }
        if (StringUtils.stringIsNotEmpty("subTitle")) {
            intent.putExtra("subTitle", headFun);
        }
        context.startActivity(intent);
    }

    /**
     * Returns true for a null unitId, or when the current user has a clerk whose unitId has the
     * same value. Comparing the longValue results lets two different Long objects with equal
     * values match. Example: clerk unitId 42 and unitId 42 give true; no clerk with unitId 42
     * gives false.
     */
    public static boolean isMyUnit(Long unitId) {
        return unitId == null || (MoUserService.getCurrentClerk() != null && unitId.longValue() == MoUserService.getCurrentClerk().unitId.longValue());
    }

    /**
     * Loads the album's photos and then opens the viewer at the position of id. The overlay is
     * shown and hidden only for BaseActivity contexts. On success, the intent carries the photo
     * list as "data", the album as "album", the album's name and tel, and showChatButton under
     * "returnToPhotoList".
     */
    public static void showPhotoDetail(final Context context, final Long ablumId, final Long id, final MqCustomUi customUi, final boolean showChatButton) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.showLoading(R.string.system_loading);
        }
        //查询图片
        MqPhotoService.getPhotoListByAlbum(ablumId, new QnServiceHandler<MqAlbum>() {

            @Override
            public void onComplete(QnServiceResult<MqAlbum> result) {
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    activity.hideLoading();
                }
                if (result.errCode.equals("")) {
                    Intent photoIntent = new Intent(context, UnitPhotoDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The list is cast to Serializable to go into the Bundle, so its runtime type
                    // must be serializable or the cast throws.
                    bundle.putSerializable("data", (Serializable) result.entity.mqPhotoList);
                    bundle.putSerializable("album", result.entity);
                    photoIntent.putExtras(bundle);
                    // A photo id that is not in the list opens the viewer at the first photo.
                    photoIntent.putExtra("position", getPhotoIndex(result.entity.mqPhotoList, id));
                    photoIntent.putExtra("name", result.entity.name);
                    photoIntent.putExtra("tel", result.entity.tel);
                    photoIntent.putExtra("returnToPhotoList", showChatButton);
                    context.startActivity(photoIntent);
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    /**
     * Linear search that returns the first index whose photo id has the same value as photoId, and
     * 0 otherwise, including for an empty list. photoId and every id it is checked against must be
     * non-null, because longValue is called on them. Example: ids [5, 8, 9] with photoId 8 return
     * 1, and photoId 7 returns 0.
     */
    private static int getPhotoIndex(List<MqPhoto> photoList, Long photoId) {
        for (int i = 0; i < photoList.size(); i++) {
            if (photoList.get(i).getId().longValue() == photoId.longValue()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Opens the nearby-unit list with no extras.
     */
    public static void showMoreGeoUnitList(Context context) {
        context.startActivity(new Intent(context, MoreGeoUnitListActivity.class));
    }

    /**
     * Opens the full unit list with no extras.
     */
    public static void showMoreUnit(Context context) {
        context.startActivity(new Intent(context, MoreUnitListActivity.class));
    }

    /**
     * forumId is passed under the "unitId" key, and only when it is non-null.
     */
    public static void showTopicDetail(Context context, Long topicId, Long forumId) {
        Intent intent = new Intent(context, UnitTopicDetailActivity.class);
        intent.putExtra("topicId", topicId);
        if (forumId != null) {
            intent.putExtra("unitId", forumId);
        }
        context.startActivity(intent);
    }

    /**
     * showChatButton is stored under "isMyStatus" and showCommentCount under "showComment".
     */
    public static void showStatusDetail(Context context, Long statusId, boolean showChatButton, boolean showCommentCount) {
        Intent intent = new Intent(context, UnitStatusDetailActivity.class);
        intent.putExtra("isMyStatus", showChatButton);
        intent.putExtra("statusId", statusId);
        intent.putExtra("showComment", showCommentCount);
        context.startActivity(intent);
    }

    /**
     * Submits content as feedback with no loading overlay and no context. Success shows a toast
     * confirming the report, and failure goes to the base handler.
     */
    public static void addFeedBack(String content) {
        MoFeedbackService.addFeedBack(content, new QnServiceHandler<MoFeedback>() {
            @Override
            public void onComplete(QnServiceResult<MoFeedback> result) {
                if (result.errCode.equals("")) {
                    ViewUtils.showToast("举报信息已提交，主管会尽快核实并处理。谢谢您对我们工作的支持！");
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    /**
     * Opens the status editor, optionally prefilled: content goes under "content" and contentTag
     * under "tags".
     */
    public static void sendStatus(final Context context, String content, String contentTag) {
        Intent writeStatusIntent = new Intent(context, ClerkStatusWriteActivity.class);
        if (StringUtils.stringIsNotEmpty(content)) {
            writeStatusIntent.putExtra("content", content);
        }
        if (StringUtils.stringIsNotEmpty(contentTag)) {
            writeStatusIntent.putExtra("tags", contentTag);
        }
        context.startActivity(writeStatusIntent);
    }

    /**
     * Opens the unit management home with no extras.
     */
    public static void editMyUnit(Context context) {
        Intent statusListIntent = new Intent(context, UnitMgtHomeActivity.class);
        context.startActivity(statusListIntent);
    }

    /**
     * Shorthand with no price range, level, tag or area, and with includeSalve set to true.
     */
    public static void showGoodsList(Context context, String mainTitle, String subTitle, Long unitId,
                                     String itemCode) {
        showGoodsList(context, mainTitle, subTitle, unitId, null, null, null, true, itemCode, null, null);
    }

    /**
     * priceLower and priceUpper travel as Double extras under "min" and "max", level under
     * "priceLevel", and includeSalve under "includeSelf", each only when non-null. A tagId or
     * areaId of 0 is skipped.
     */
    public static void showGoodsList(Context context, String mainTitle, String subTitle, Long unitId,
                                     Double priceLower, Double priceUpper, Integer level, Boolean includeSalve,
                                     String itemCode, Long tagId, Long areaId) {
        Intent intent = new Intent(context, UnitGoodsListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("mainTitle", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        intent.putExtra("unitId", unitId);
        if (priceLower != null) {
            intent.putExtra("min", priceLower);
        }
        if (priceUpper != null) {
            intent.putExtra("max", priceUpper);
        }
        if (level != null) {
            intent.putExtra("priceLevel", level);
        }
        if (includeSalve != null) {
            intent.putExtra("includeSelf", includeSalve);
        }
        if (StringUtils.stringIsNotEmpty("itemCode")) {
            intent.putExtra("itemCode", itemCode);
        }
        if (tagId != null && tagId != 0) {
            intent.putExtra("tagId", tagId);
        }
        if (areaId != null && areaId != 0) {
            intent.putExtra("areaId", areaId);
        }
        context.startActivity(intent);
    }

    /**
     * Reuses the goods list screen in selection mode, with isSelectGoods set to true. goodsIds
     * carries the preselected items under "selectGoodsIds". max defaults to 1 when null, callback
     * is stored under "dataUri", and a null isWeb becomes false.
     */
    public static void showSelectGoods(Context context, String mainTitle, String subTitle, Long unitId,
                                       String goodsIds, Integer max, String callback, Boolean isWeb, String bcName) {
        Intent intent = new Intent(context, UnitGoodsListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("mainTitle", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        intent.putExtra("unitId", unitId);
        intent.putExtra("isSelectGoods", true);
        if (StringUtils.stringIsNotEmpty(goodsIds)) {
            intent.putExtra("selectGoodsIds", goodsIds);
        }
        intent.putExtra("max", max != null ? max.intValue() : 1);
        intent.putExtra("dataUri", callback);
        intent.putExtra("isWeb", isWeb == null ? false : isWeb.booleanValue());
        if (StringUtils.stringIsNotEmpty(bcName)) {
            intent.putExtra("bcName", bcName);
        }
        context.startActivity(intent);
    }

    /**
     * The same filters as showGoodsList, but the screen takes "title" and "unitName" instead of
     * the main and sub titles, and itemCode is added only when non-empty.
     */
    public static void showSlaveGoodsList(Context context, String title, String unitName, Long unitId,
                                          Double priceLower, Double priceUpper, Integer level, Boolean includeSalve,
                                          String itemCode, Long tagId, Long areaId) {
        Intent intent = new Intent(context, UnitSlaveGoodsListActivity.class);
        if (StringUtils.stringIsNotEmpty(title)) {
            intent.putExtra("title", title);
        }

        if (StringUtils.stringIsNotEmpty(unitName)) {
            intent.putExtra("unitName", unitName);
        }
        intent.putExtra("unitId", unitId);
        if (priceLower != null) {
            intent.putExtra("min", priceLower);
        }
        if (priceUpper != null) {
            intent.putExtra("max", priceUpper);
        }
        if (level != null) {
            intent.putExtra("priceLevel", level);
        }
        if (includeSalve != null) {
            intent.putExtra("includeSelf", includeSalve);
        }
        if (StringUtils.stringIsNotEmpty(itemCode)) {
            intent.putExtra("itemCode", itemCode);
        }
        if (tagId != null && tagId != 0) {
            intent.putExtra("tagId", tagId);
        }
        if (areaId != null && areaId != 0) {
            intent.putExtra("areaId", areaId);
        }
        context.startActivity(intent);
    }

    /**
     * The order can be given by orderId, orderNo or both, and each is optional. A null
     * hasOperateBtns puts isShowButton=true. delayPayAction goes under "action".
     */
    public static void showUserOrderDetail(Context context, Long orderId, String orderNo,
                                           Boolean hasOperateBtns, Boolean clientPaySucceed, String delayPayAction) {
        Intent intent = new Intent(context, UserOrderDetailActivity.class);
        if (orderId != null) {
            intent.putExtra("orderId", orderId);
        }
        if (StringUtils.stringIsNotEmpty(orderNo)) {
            intent.putExtra("orderNo", orderNo);
        }
        intent.putExtra("isShowButton", hasOperateBtns == null ? true : hasOperateBtns.booleanValue());
        if (clientPaySucceed != null) {
            intent.putExtra("clientPaySucceed", clientPaySucceed);
        }
        if (StringUtils.stringIsNotEmpty(delayPayAction)) {
            intent.putExtra("action", delayPayAction);
        }
        context.startActivity(intent);
    }

    /**
     * Shorthand that opens the order list with no filters and not in selection mode.
     */
    public static void showUserOrderList(Context context) {
        showUserOrderList(context, null, false, null, null, null, null, null);
    }

    /**
     * callback is stored under "isSelectOrder", goodsIds under "content", orderIds under "tags"
     * and types under "type". status and rankStatus are added as Byte extras when non-null.
     */
    public static void showUserOrderList(Context context, String mainTitle, boolean callback, Byte status,
                                         Byte rankStatus, String goodsIds, String orderIds, String types) {
        Intent intent = new Intent(context, UserOrderListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("title", mainTitle);
        }
        intent.putExtra("isSelectOrder", callback);

        if (status != null) {
            intent.putExtra("status", status);
        }

        if (rankStatus != null) {
            intent.putExtra("rankStatus", rankStatus);
        }

        if (StringUtils.stringIsNotEmpty(goodsIds)) {
            intent.putExtra("content", goodsIds);
        }

        if (StringUtils.stringIsNotEmpty(orderIds)) {
            intent.putExtra("tags", orderIds);
        }
        if (types != null) {
            intent.putExtra("type", types);
        }
        context.startActivity(intent);
    }

    /**
     * Puts mainTitle under "title" even when null.
     */
    public static void showUnitMgtGoodsList(Context context, String mainTitle) {
        Intent intent = new Intent(context, UnitMgtGoodsListActivity.class);
        intent.putExtra("title", mainTitle);
        context.startActivity(intent);
    }

    /**
     * Puts unitId, unitName and title unconditionally.
     */
    public static void showUnitMgtCoupon(Context context, String unitName, Long unitId, String mainTitle) {
        Intent intent = new Intent(context, UnitMgtCouponTypeListActivity.class);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", mainTitle);
        context.startActivity(intent);
    }

    /**
     * mainTitle, status and type are each added only when present.
     */
    public static void showUnitMgtOrderList(Context context, String mainTitle, Byte status, String type) {
        Intent intent = new Intent(context, UnitMgtOrderListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("mainTitle", mainTitle);
        }
        if (status != null) {
            intent.putExtra("status", status);
        }
        if (type != null) {
            intent.putExtra("type", type);
        }
        context.startActivity(intent);
    }

    /**
     * orderId and orderNo are each added only when present.
     */
    public static void showUnitMgtOrderDetail(Context context, Long orderId, String orderNo, String delayPayAction, String redeemCode) {
        Intent intent = new Intent(context, UnitMgtOrderDetailActivity.class);
        if (orderId != null) {
            intent.putExtra("orderId", orderId);
        }
        if (StringUtils.stringIsNotEmpty(orderNo)) {
            intent.putExtra("orderNo", orderNo);
        }
        if (StringUtils.stringIsNotEmpty("action")) {
            intent.putExtra("action", delayPayAction);
        }
        if (StringUtils.stringIsNotEmpty("redeemCode")) {
            intent.putExtra("redeemCode", redeemCode);
        }
        context.startActivity(intent);
    }

    /**
     * Adds "title" only when mainTitle is non-empty.
     */
    public static void showUnitMgtClerkList(Context context, String mainTitle) {
        Intent intent = new Intent(context, UnitMgtClerkListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("title", mainTitle);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the current user's own status list, with isMyStatus set to true and title put even
     * when null.
     */
    public static void showUserStatusList(Context context, String mainTitle) {
        Intent intent = new Intent(context, ClerkMyStatusListActivity.class);
        intent.putExtra("isMyStatus", true);
        intent.putExtra("title", mainTitle);
        context.startActivity(intent);
    }

    public static void showUserContact(Context context) {
        context.startActivity(new Intent(context, UserContacterActivity.class));
    }

    /**
     * isShowBtnGoAddFavUnit is stored under "isMyStatus". subTitle, mainTitle and types are
     * optional, while userId is always put.
     */
    public static void showClerkStatusList(Context context, String subTitle, Long userId,
                                           boolean isShowBtnGoAddFavUnit, String mainTitle, String types) {
        Intent intent = new Intent(context, ClerkStatusListActivity.class);
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        intent.putExtra("userId", userId);
        intent.putExtra("isMyStatus", isShowBtnGoAddFavUnit);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("mainTitle", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(types)) {
            intent.putExtra("types", types);
        }
        context.startActivity(intent);
    }

    /**
     * Lets the user pick an album. A null or empty list returns without showing anything. Each row
     * shows the album name, and clicking a row opens that album's photos, adds unitName from
     * mqClerk when a clerk was given, and closes the dialog.
     */
    public static void showSlectAlbumList(final Context context, final List<MqAlbum> albumList, final MqClerk mqClerk) {
        if (albumList == null || albumList.size() == 0) {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("选择")
                .setIcon(0)
                .setItems(new String[]{}, null)
                .create();
        alertDialog.show();

        CommonSimpleAdapter<MqAlbum> albumListAdapter = new CommonSimpleAdapter<MqAlbum>(context, albumList, R.layout.common_dialogn_alert_item) {

            @Override
            public void convert(CommonSimpleHolder holder, final MqAlbum album) {
                holder.setText(R.id.tvName, album.name);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent showPhotoList = new Intent(context, UnitPhotoListActivity.class);
                        showPhotoList.putExtra("albumId", album.getId());
                        if (mqClerk != null) {
                            showPhotoList.putExtra("unitName", mqClerk.unitName);
                        }
                        context.startActivity(showPhotoList);
                        alertDialog.dismiss();
                    }
                });
            }
        };
        ListView dialogListView = alertDialog.getListView();
        dialogListView.setAdapter(albumListAdapter);

        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * The id passed as photoId is stored under the "albumId" key.
     */
    public static void showUnitPhotoList(Context context, Long photoId, String unitName) {
        Intent intent = new Intent(context, UnitPhotoListActivity.class);
        intent.putExtra("albumId", photoId);
        if (StringUtils.stringIsNotEmpty(unitName)) {
            intent.putExtra("unitName", unitName);
        }
        context.startActivity(intent);
    }

    /**
     * The parameters map to keys as follows: subUnitId to "itemId", unitLink to "title", the Long
     * unitName to "unitId" and aryUnitName to "unitName".
     */
    public static void showUnitIntroList(Context context, Long subUnitId, Long unitName, String unitLink, String aryUnitName) {
        Intent intent = new Intent(context, UnitIntroListActivity.class);
        intent.putExtra("itemId", subUnitId);
        intent.putExtra("title", unitLink);
        intent.putExtra("unitId", unitName);
        intent.putExtra("unitName", aryUnitName);
        context.startActivity(intent);
    }

    /**
     * needBackAfterChange is stored under "forceUserMode". menuItemId is added under "menu" when
     * non-empty.
     */
    public static void changeUserMode(Context context, boolean needBackAfterChange, String menuItemId) {
        Intent intent = new Intent(context, ChangeUserModeActivity.class);
        intent.putExtra("forceUserMode", needBackAfterChange);
        if (StringUtils.stringIsNotEmpty(menuItemId)) {
            intent.putExtra("menu", menuItemId);
        }
        context.startActivity(intent);
    }

    public static void showAbout(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * Opens this app's store listing through a market: URI built from the package name.
     * FLAG_ACTIVITY_NEW_TASK lets the launch work even when context is not an Activity.
     */
    public static void toGrade(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void addFriend(Context context) {
        context.startActivity(new Intent(context, UserSearchFriendActivity.class));
    }

    public static void showQRCodeCapture(Context context) {
        context.startActivity(new Intent(context, QRCodeCaptureActivity.class));
    }

    public static void showFeedBack(Context context) {
        context.startActivity(new Intent(context, UserFeedBackActivity.class));
    }

    public static void showAppMgtForumPromo(Context context) {
        context.startActivity(new Intent(context, AppMgtForumPromoActivity.class));
    }

    public static void showAppMgtAdminWeb(Context context) {
        context.startActivity(new Intent(context, AppMgtAdminWebActivity.class));
    }

    /**
     * clerkUserId is passed under the plain "id" key.
     */
    public static void showUserProfile(Context context, Long clerkUserId, String memberName, String memberNumber) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("id", clerkUserId);
        if (StringUtils.stringIsNotEmpty("mainTitle")) {
            intent.putExtra("mainTitle", memberName);
        }
        if (StringUtils.stringIsNotEmpty("subTitle")) {
            intent.putExtra("subTitle", memberNumber);
        }
        context.startActivity(intent);
    }

    /**
     * Prefills the create-unit form: bigClassId goes under "categoryId", pwd under "password",
     * phoneCode under "verifyCode", and sn and tel under their own names. Each is added only when
     * present.
     */
    public static void showCreateUnit(Context context, Long bigClassId, Long sn, String tel, String pwd, String phoneCode) {
        Intent createIntent = new Intent(context, UserCreateUnitActivity.class);
        if (bigClassId != null) {
            createIntent.putExtra("categoryId", bigClassId);
        }
        if (sn != null) {
            createIntent.putExtra("sn", sn);
        }
        if (StringUtils.stringIsNotEmpty(tel)) {
            createIntent.putExtra("tel", tel);
        }
        if (StringUtils.stringIsNotEmpty(pwd)) {
            createIntent.putExtra("password", pwd);
        }
        if (StringUtils.stringIsNotEmpty(phoneCode)) {
            createIntent.putExtra("verifyCode", phoneCode);
        }
        context.startActivity(createIntent);
    }

    /**
     * With an order, the write screen opens directly for that order. Without one, the
     * order-selection screen opens first and carries the same optional content and tags.
     */
    public static void showUserOrderStatusWrite(Context context, MqOrder order, String content, String tags) {
        if (order != null) {
            Intent intent = new Intent(context, UserOrderStatusWriteActivity.class);
            intent.putExtra("order", order);
            if (StringUtils.stringIsNotEmpty(content)) {
                intent.putExtra("content", content);
            }
            if (StringUtils.stringIsNotEmpty(tags)) {
                intent.putExtra("tags", tags);
            }
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, UserOderStatusSelectOrderActivity.class);
            if (StringUtils.stringIsNotEmpty(content)) {
                intent.putExtra("content", content);
            }
            if (StringUtils.stringIsNotEmpty(tags)) {
                intent.putExtra("tags", tags);
            }
            context.startActivity(intent);
        }


    }

    /**
     * Opens the current user's own profile with no extras.
     */
    public static void showMyProfile(Context context) {
        context.startActivity(new Intent(context, UserMyProfileActivity.class));
    }

    /**
     * A non-null customUi provides both the unit id, under "id", and itself, under "mqCustomUi".
     * With a null customUi, neither extra is set.
     */
    public static void showUintProfile(Context context, MqCustomUi customUi, String memberName, String memberNumber) {
        Intent unitIntent = new Intent(context, UnitProfileActivity.class);
        if (customUi != null) {
            unitIntent.putExtra("id", customUi.unitId);
            unitIntent.putExtra("mqCustomUi", customUi);
        }
        if (StringUtils.stringIsNotEmpty("mainTitle")) {
            unitIntent.putExtra("mainTitle", memberName);
        }
        if (StringUtils.stringIsNotEmpty("subTitle")) {
            unitIntent.putExtra("subTitle", memberNumber);
        }
        context.startActivity(unitIntent);
    }

    /**
     * Shorthand with no share-tracking fields.
     */
    public static void showGoodsDetail(Context context, Long goodsId, Long clerkId, String headTitle) {
        showGoodsDetail(context, goodsId, clerkId, null, null, null, headTitle);
    }

    /**
     * Builds the goods detail page address. goodsId is the first query parameter, and each
     * non-null optional field is appended as &name=value in a fixed order. Example: goodsId 12 and
     * clerkId 3 with the rest null give the query "goodsId=12&clerkId=3". The page opens through
     * UriManage as a "web_page" quan URI, and an empty headTitle falls back to a default title.
     */
    public static void showGoodsDetail(Context context, Long goodsId, Long clerkId,
                                       Byte stsType, Long stsObjId, Long activityOrderId, String headTitle) {
        StringBuffer url = new StringBuffer("https://web.shop.example/s/MCGD_GDPIA?goodsId=" + goodsId);
        if (clerkId != null) {
            url.append("&clerkId=" + clerkId);
        }
        if (stsType != null) {
            url.append("&stsType=" + stsType);
        }
        if (stsObjId != null) {
            url.append("&stsObjId=" + stsObjId);
        }
        if (activityOrderId != null) {
            url.append("&activityOrderId=" + activityOrderId);
        }
        // Writes the finished address to the log before navigating.
        Log.e("url:" + url.toString());
        UriManage.goTo(context, StringUtils.getQuanUri("web_page", StringUtils.stringIsEmpty(headTitle) ? "商品详情页" : headTitle, null, "pageUrl", url.toString()));
    }

    public static void showMyOrderStatusList(Context context, String title) {
        Intent intent = new Intent(context, UserMyOrderStatusListActivity.class);
        if (StringUtils.stringIsNotEmpty(title)) {
            intent.putExtra("title", title);
        }
        context.startActivity(intent);
    }

    /**
     * unitId is wrapped as the id of a fresh MqClerk and sent under "clerk". A null unitId sends
     * no clerk extra.
     */
    public static void showApplyMember(Context context, Long typeId, Long unitId) {
        Intent intent = new Intent(context, UserApplyMemberActivity.class);
        intent.putExtra("memberTypeId", typeId);
        if (unitId != null) {
            MqClerk clerk = new MqClerk();
            clerk.setId(unitId);
            intent.putExtra("clerk", clerk);
        }
        context.startActivity(intent);
    }

    /**
     * Marks the coupon as used by the clerk. The system_waiting overlay is shown and hidden only
     * for BaseActivity contexts, and a success shows a toast.
     */
    public static void useCoupon(final Context context, Long id, Long clerkId) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.showLoading(R.string.system_waiting);
        }
        MqCouponService.useCouponByClerk(id, clerkId, new QnServiceHandler<MqCoupon>() {
            @Override
            public void onComplete(QnServiceResult<MqCoupon> result) {
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    activity.hideLoading();
                }

                if (result.errCode.equals("")) {
                    ViewUtils.showToast("使用成功");
                } else {
                    super.onComplete(result);
                }
            }
        });
    }

    /**
     * ACTION_VIEW on the parsed uri lets the system choose a handler by the URI's scheme.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Builds the order page query from optional parts in a fixed order: goodsIds comes first
     * without an ampersand, and each later part is prefixed with &. Example: goodsIds "1,2",
     * clerkId 3 and fromCart true give "goodsIds=1,2&clerkId=3&fromCart=true". The page opens as a
     * "web_page" quan URI with a fixed title.
     */
    public static void showAddOrder(Context context, String goodsIds, Long clerkId, Byte stsType, Long stsObjId, Long activityOrderId, Boolean fromCart, Long orderId) {
        StringBuffer url = new StringBuffer();
        if (StringUtils.stringIsNotEmpty(goodsIds)) {
            url.append("goodsIds=" + goodsIds);
        }
        if (clerkId != null) {
            url.append("&clerkId=" + clerkId);
        }
        if (stsType != null) {
            url.append("&stsType=" + stsType);
        }
        if (stsObjId != null) {
            url.append("&stsObjId=" + stsObjId);
        }
        if (activityOrderId != null) {
            url.append("&activityOrderId=" + activityOrderId);
        }
        if (fromCart != null) {
            url.append("&fromCart=" + fromCart);
        }
        if (orderId != null) {
            url.append("&orderId=" + orderId);
        }
        Log.e("url:https://web.shop.example/s/MCGD_TOGPIA?" + url.toString());
        UriManage.goTo(context, StringUtils.getQuanUri("web_page", "下单", null, "pageUrl", "https://web.shop.example/s/MCGD_TOGPIA?" + url.toString()));
    }

    /**
     * Reads a JSON instruction and either shows an alert or runs its URI right away. A null or
     * empty string does nothing. uri, alertTitle and alertText are optional and fall back to "", a
     * default title and "". close is required: getBoolean throws JSONException when it is missing,
     * and that exception is only printed, so nothing is shown or run. A negativeBtn without a
     * positiveBtn falls through to the no-button case.
     */
    public static void showDialogByUri(String jsonObject, final Context context, final String qrCode, final RunUriInterface runUriInterface, final QRCodeManager.OnProcessQRCodeListener listener) {
        if (StringUtils.stringIsEmpty(jsonObject)) {
            return;
        }
        String uri = "";
        boolean close = false;

        try {
            JSONObject dialogObject = new JSONObject(jsonObject);
            if (dialogObject.has("uri")) {
                uri = dialogObject.getString("uri");
            }
            String title = "提示";
            if (dialogObject.has("alertTitle")) {
                title = dialogObject.getString("alertTitle");
            }
            String content = "";
            if (dialogObject.has("alertText")) {
                content = dialogObject.getString("alertText");
            }

            close = dialogObject.getBoolean("close");
            // Example: {"uri":"a","close":false,"positiveBtn":"OK"} has no negativeBtn, so the
            // single-button alert is shown.
            if (dialogObject.has("positiveBtn") && dialogObject.has("negativeBtn")) {
                //显示双按钮
                showAlertDialogHaveNegativeBtn(context, qrCode, uri, title, content, dialogObject, close, runUriInterface, listener);
            } else if (dialogObject.has("positiveBtn")) {
                //显示确定按钮
                showAlertDialog(context, qrCode, uri, title, content, dialogObject, close, runUriInterface, listener);
            } else {
                // With no buttons, the URI runs immediately, and a non-empty alertText is first
                // shown as a toast. Both branches hand off the same uri and close, even when uri
                // is "".
                if (StringUtils.stringIsNotEmpty(content)) {
                    ViewUtils.showToast(content);
                    runUriInterface.runUri(context, qrCode, uri, close);
                } else {
                    runUriInterface.runUri(context, qrCode, uri, close);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Two-button alert with labels read from positiveBtn and negativeBtn. getString throws
     * JSONException if either key is missing, which the has checks in showDialogByUri rule out.
     * The positive button runs the uri whatever its value. The negative button calls
     * listener.onFail(), so listener must not be null on this path.
     */
    public static void showAlertDialogHaveNegativeBtn(final Context context, final String qrCode, final String uri, String title, String content,
                                           JSONObject dialogObject, final boolean close,
                                           final RunUriInterface runUriInterface, final QRCodeManager.OnProcessQRCodeListener listener) throws JSONException {
        ViewUtils.alert(title, content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runUriInterface.runUri(context, qrCode, uri, close);
            }
        }, dialogObject.getString("positiveBtn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFail();
                    }
                },
                dialogObject.getString("negativeBtn"),
                false);
    }

    /**
     * Single-button alert. A non-empty uri is run through runUriInterface. Otherwise, a non-null
     * listener gets onSuccess when close is true and onFail when it is false. With an empty uri
     * and a null listener, the button does nothing beyond the alert's own handling.
     */
    public static void showAlertDialog(final Context context, final String qrCode, final String uri, String title, String content, JSONObject dialogObject, final boolean close, final RunUriInterface runUriInterface, final QRCodeManager.OnProcessQRCodeListener listener) throws JSONException {
        ViewUtils.alert(title, content, dialogObject.getString("positiveBtn"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (StringUtils.stringIsNotEmpty(uri)) {
                    runUriInterface.runUri(context, qrCode, uri, close);
                } else if (listener != null) {
                    if (close) {
                        listener.onSuccess();
                    } else {
                        listener.onFail();
                    }
                }
            }
        }, false);
    }

    /**
     * Opens the goods status list. onlyByPhoto is stored under "hasPic", title under "mainTitle"
     * and subTitle under "subTitle". maxId and sinceId travel as Long extras when non-null, and a
     * tagId or areaId of 0 is skipped.
     */
    public static void showGoodsStatus(Context context, String userIds, String goodsIds, String unitIds,
                                       Boolean onlyByPhoto, Long maxId, Long sinceId, String types,
                                       String title, String subTitle, Long tagId, Long areaId) {
        Intent intent = new Intent(context, UnitGoodsStatusListActivity.class);
        if (StringUtils.stringIsNotEmpty(userIds)) {
            intent.putExtra("userIds", userIds);
        }
        if (StringUtils.stringIsNotEmpty(goodsIds)) {
            intent.putExtra("goodsIds", goodsIds);
        }
        if (StringUtils.stringIsNotEmpty(unitIds)) {
            intent.putExtra("unitIds", unitIds);
        }
        if (onlyByPhoto != null) {
            intent.putExtra("hasPic", onlyByPhoto);
        }
        if (maxId != null) {
            intent.putExtra("maxId", maxId);
        }
        if (sinceId != null) {
            intent.putExtra("sinceId", sinceId);
        }
        if (StringUtils.stringIsNotEmpty(types)) {
            intent.putExtra("types", types);
        }
        if (StringUtils.stringIsNotEmpty(title)) {
            intent.putExtra("mainTitle", title);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        if (tagId != null && tagId != 0) {
            intent.putExtra("tagId", tagId);
        }
        if (areaId != null && areaId != 0) {
            intent.putExtra("areaId", areaId);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the user's notice list with no extras.
     */
    public static void showUserNoticeList(Context context) {
        context.startActivity(new Intent(context, UserNoticeListActivity.class));
    }

    /**
     * Opens the user's own album list with no extras.
     */
    public static void showMyAlbumList(Context context) {
        context.startActivity(new Intent(context, UserMyAlbumListActivity.class));
    }

    /**
     * With a null unitId the screen receives no "unitId" extra.
     */
    public static void showUnitMgtAlbum(Context context, Long unitId) {
        Intent intent = new Intent(context, UnitMgtAlbumListActivity.class);
        if (unitId != null) {
            intent.putExtra("unitId", unitId);
        }
        context.startActivity(intent);
    }

    /**
     * Tag goods list. tagId is added whenever it is non-null, including 0, while an areaId of 0 is
     * skipped like null. mainTitle goes under "title".
     */
    public static void showTagGoodsList(Context context, String mainTitle, String subTitle, Long tagId, Long areaId, String itemCode) {
        Intent intent = new Intent(context, TagGoodsListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("title", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        if (tagId != null) {
            intent.putExtra("tagId", tagId);
        }
        if (areaId != null && areaId != 0) {
            intent.putExtra("areaId", areaId);
        }
        if (StringUtils.stringIsNotEmpty(itemCode)) {
            intent.putExtra("itemCode", itemCode);
        }
        context.startActivity(intent);
    }

    /**
     * Tag clerk list, using the same rules: a tagId of 0 is still sent, an areaId of 0 is not, and
     * mainTitle goes under "title".
     */
    public static void showTagClerkList(Context context, String mainTitle, String subTitle, Long tagId, Long areaId, String itemCode) {
        Intent intent = new Intent(context, TagClerkListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("title", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        if (tagId != null) {
            intent.putExtra("tagId", tagId);
        }
        if (areaId != null && areaId != 0) {
            intent.putExtra("areaId", areaId);
        }
        if (StringUtils.stringIsNotEmpty(itemCode)) {
            intent.putExtra("itemCode", itemCode);
        }
        context.startActivity(intent);
    }

    /**
     * Tag unit list, using the same extra rules as the tag goods and clerk lists.
     */
    public static void showTagUnitList(Context context, String mainTitle, String subTitle, Long tagId, Long areaId, String itemCode) {
        Intent intent = new Intent(context, TagUnitListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("title", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        if (tagId != null) {
            intent.putExtra("tagId", tagId);
        }
        if (areaId != null && areaId != 0) {
            intent.putExtra("areaId", areaId);
        }
        if (StringUtils.stringIsNotEmpty(itemCode)) {
            intent.putExtra("itemCode", itemCode);
        }
        context.startActivity(intent);
    }

    /**
     * Tag status list, which also passes types under "types" when non-empty. tagId is sent for any
     * non-null value, while areaId is sent only when nonzero.
     */
    public static void showTagStatusList(Context context, String mainTitle, String subTitle, Long tagId, Long areaId, String types, String itemCode) {
        Intent intent = new Intent(context, TagStatusListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("title", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        if (tagId != null) {
            intent.putExtra("tagId", tagId);
        }
        if (areaId != null && areaId != 0) {
            intent.putExtra("areaId", areaId);
        }
        if (StringUtils.stringIsNotEmpty(types)) {
            intent.putExtra("types", types);
        }
        if (StringUtils.stringIsNotEmpty(itemCode)) {
            intent.putExtra("itemCode", itemCode);
        }
        context.startActivity(intent);
    }

    /**
     * Tag coupon list, using the same title, tag, area and itemCode rules as the other tag lists.
     */
    public static void showTagCouponList(Context context, String mainTitle, String subTitle, Long tagId, Long areaId, String itemCode) {
        Intent intent = new Intent(context, TagCouponListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("title", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        if (tagId != null) {
            intent.putExtra("tagId", tagId);
        }
        if (areaId != null && areaId != 0) {
            intent.putExtra("areaId", areaId);
        }
        if (StringUtils.stringIsNotEmpty(itemCode)) {
            intent.putExtra("itemCode", itemCode);
        }
        context.startActivity(intent);
    }

    /**
     * context is cast to IHooActivity, so it must be one. The window is anchored to that
     * activity's getBottomPopupView with bottom and horizontally centered gravity and no offset.
     */
    public static void showSharePopupWindow(Context context, String[][] list, SharePopupWindow.OnClickInterface onClickInterface, String url) {
        IHooActivity hooActivity = (IHooActivity) context;

        SharePopupWindow sharePopupWindow = new SharePopupWindow(hooActivity, list, onClickInterface, url);
        sharePopupWindow.showAtLocation(hooActivity.getBottomPopupView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Shows the reply window at the bottom of the IHooActivity and then calls showKeyboard, so the
     * soft keyboard comes up together with the reply field.
     */
    public static void showRelyPopupWindow(Context context, String title, Long id, int type, String relyHint, String firstMoUserInfoKey, Boolean isStatus, Long targetMoUserId) {
        IHooActivity activity = (IHooActivity) context;
        ReplyPopupWindow replyPopupWindow = new ReplyPopupWindow(activity, title, id, type, relyHint, firstMoUserInfoKey, isStatus, targetMoUserId);
        replyPopupWindow.showAtLocation(activity.getBottomPopupView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        replyPopupWindow.showKeyboard();
    }

    /**
     * Item pop-up anchored at the bottom of the IHooActivity, built from dialogArray, arrayList
     * and itemTitle. Clicks are handled by onClickListener.
     */
    public static void showDialogPopupWindow(Context context, String itemTitle, IDialogItem[] dialogArray, ArrayList<String> arrayList, View.OnClickListener onClickListener) {
        IHooActivity activity = (IHooActivity) context;
        DialogItemPopupWindow itemPopupWindow = new DialogItemPopupWindow(activity, dialogArray, arrayList, itemTitle, onClickListener);
        itemPopupWindow.showAtLocation(activity.getBottomPopupView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Colour picker pop-up at the bottom of the IHooActivity, preset to checkedColor.
     */
    public static void showSelectColorPopupWindow(Context context, String itemTitle, String checkedColor, View.OnClickListener onClickListener) {
        IHooActivity activity = (IHooActivity) context;
        SelectColorPopupWindow colorPopupWindow = new SelectColorPopupWindow(activity, itemTitle, checkedColor, onClickListener);
        colorPopupWindow.showAtLocation(activity.getBottomPopupView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * A null isMySelf becomes isShareMyself=false. moUser is put under "user" in every case.
     */
    public static void showShareUser(Context context, String top, String bottom, MoUser moUser, Boolean isMySelf) {
        Intent intent = new Intent(context, ShareUserActivity.class);
        if (StringUtils.stringIsNotEmpty(top)) {
            intent.putExtra("mainTitle", top);
        }
        if (StringUtils.stringIsNotEmpty(bottom)) {
            intent.putExtra("subTitle", bottom);
        }
        intent.putExtra("isShareMyself", isMySelf != null ? isMySelf.booleanValue() : false);
        intent.putExtra("user", moUser);
        context.startActivity(intent);
    }

    /**
     * setOrReset travels as a byte under "action", and tel is added under "phone" when non-empty.
     */
    public static void showUserForgetPassword(Context context, byte setOrReset, String mainTitle, String subTitle, String tel) {
        Intent intent = new Intent(context, UserForgetPasswordActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("mainTitle", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        if (StringUtils.stringIsNotEmpty(tel)) {
            intent.putExtra("phone", tel);
        }
        intent.putExtra("action", setOrReset);
        context.startActivity(intent);
    }

    /**
     * Opens the clerk performance list with no extras.
     */
    public static void showClerkPerformanceList(Context context) {
        Intent intent = new Intent(context, ClerkPerformanceListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Date picker pop-up at the bottom of the IHooActivity. mode, the selected date and the min
     * and max bounds are passed straight to SelectDatePopupWindow.
     */
    public static void showSelectDatePopupWindow(Context context, String title, byte mode, Date selected, Date minDate, Date maxDate, SelectDatePopupWindow.OnOkListener onOkListener) {
        IHooActivity activity = (IHooActivity) context;
        SelectDatePopupWindow selectDateWindow = new SelectDatePopupWindow(activity, title, mode, selected, minDate, maxDate, onOkListener);
        selectDateWindow.showAtLocation(activity.getBottomPopupView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Picker pop-up built from data, defaultList and defaultSelect, shown at the bottom of the
     * IHooActivity. The choice is reported through onOkListener.
     */
    public static void showSelectNumberPopupWindow(Context context, String title, ArrayList<ArrayList<String>> data, String[][] defaultList, Integer[] defaultSelect, SelectNumberPopupWindow.OnOkListener onOkListener) {
        IHooActivity activity = (IHooActivity) context;
        SelectNumberPopupWindow selectNumberPopupWindow = new SelectNumberPopupWindow(activity, title, data, defaultList, defaultSelect, onOkListener);
        selectNumberPopupWindow.showAtLocation(activity.getBottomPopupView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public static void showAlertDailog(Context context, String title, String content, String btnLeft, View.OnClickListener listener, String btnRight, View.OnClickListener cancelListener, boolean isRedPressed) {
        cn.beldavel.ihoo.view.AlertDialog alertDialog = new cn.beldavel.ihoo.view.AlertDialog(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(content);
        alertDialog.setPositiveButton(btnLeft, listener);
        // The second button is added only when isRedPressed is true.
        if (isRedPressed) {
            alertDialog.setNegativeButton(btnRight, cancelListener);
        }
    }

    /**
     * clerkId is passed under the plain "id" key.
     */
    public static void showClerkCustomerList(Context context, Long clerkId, String mainTitle, String subTitle) {
        Intent intent = new Intent(context, ClerkCustomerListActivity.class);
        intent.putExtra("id", clerkId);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("mainTitle", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        context.startActivity(intent);
    }

    /**
     * userId is passed under the plain "id" key.
     */
    public static void showMgtClerkProfile(Context context, Long userId) {
        Intent intent = new Intent(context, UnitMgtClerkProfileActivity.class);
        intent.putExtra("id", userId);
        context.startActivity(intent);
    }

    /**
     * sn is always put, and tel is stored under the "password" key.
     */
    public static void showUnitMgtClerkAssign(Context context, String sn, String tel) {
        Intent intent = new Intent(context, UnitMgtClerkAssignActivity.class);
        intent.putExtra("sn", sn);
        intent.putExtra("password", tel);
        context.startActivity(intent);
    }

    /**
     * Opens the cart with no extras.
     */
    public static void showUserCart(Context context) {
        Intent intent = new Intent(context, UserCartActivity.class);
        context.startActivity(intent);
    }

    /**
     * Requires a logged-in user. If that user has no clerk, a toast appears and no screen opens.
     */
    public static void showUnitCustomerList(Context context) {
        if (MoUserService.getCurrentUser().mqClerk == null) {
            ViewUtils.showToast("请切换成商家身份查看");
            return;
        }
        Intent intent = new Intent(context, UnitCustomerListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same clerk requirement as the unit customer list, but opens the clerk's own customer list
     * with no extras.
     */
    public static void showClerkCustomerList(Context context) {
        if (MoUserService.getCurrentUser().mqClerk == null) {
            ViewUtils.showToast("请切换成商家身份查看");
            return;
        }
        Intent intent = new Intent(context, ClerkCustomerListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the diary editor, adding content and tags only when they are non-empty.
     */
    public static void writeDiary(Context context, String content, String tags) {
        Intent writeIntent = new Intent(context, UserDiaryWriteActivity.class);
        if (StringUtils.stringIsNotEmpty(content)) {
            writeIntent.putExtra("content", content);
        }
        if (StringUtils.stringIsNotEmpty(tags)) {
            writeIntent.putExtra("tags", tags);
        }
        context.startActivity(writeIntent);
    }

    /**
     * id is put under "userId" even when null. The titles are added only when non-empty.
     */
    public static void showUserDiaryList(Context context, Long id, String mainTitle, String subTitle) {
        Intent intent = new Intent(context, UserDiaryListActivity.class);
        intent.putExtra("userId", id);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("mainTitle", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the user account screen with no extras.
     */
    public static void showUserAccount(Context context) {
        Intent intent = new Intent(context, UserAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the unit account management screen with no extras.
     */
    public static void showUnitAccount(Context context) {
        Intent intent = new Intent(context, UnitMgtAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the worth rules web page for userId. toString is called on userId, so it must not be
     * null.
     */
    public static void showWorth(Context context, Long userId) {
        UriManage.goTo(context, StringUtils.getQuanUri("web_page", "身价规则", null, "pageUrl", "https://web.shop.example/s/MCUS_WIPIA?userId=" + userId.toString()));
    }


    /**
     * The page title is title followed by a detail suffix. activityId is turned into text with
     * toString and must not be null.
     */
    public static void showActivity(Context context, String title, Long activityId) {
        UriManage.goTo(context, StringUtils.getQuanUri("web_page", title + "详情", null, "pageUrl", "https://web.shop.example/s/MCAC_ACDPIA?activityId=" + activityId.toString()));
    }

    /**
     * mainTitle, subTitle and dataUri are each added only when non-empty.
     */
    public static void showIndexItemList(Context context, String mainTitle, String subTitle, String dataUri) {
        Intent intent = new Intent(context, IndexItemListActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("mainTitle", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(subTitle)) {
            intent.putExtra("subTitle", subTitle);
        }
        if (StringUtils.stringIsNotEmpty(dataUri)) {
            intent.putExtra("dataUri", dataUri);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the group-buy detail page. grouponId must not be null, because toString is called on
     * it.
     */
    public static void showGrouponDetail(Context context, Long grouponId, String title) {
        UriManage.goTo(context, StringUtils.getQuanUri("web_page", title, null, "pageUrl", "https://web.shop.example/s/MCGP_GPDPIA?grouponId=" + grouponId.toString()));
    }

    /**
     * Opens the unit business card screen with unitId.
     */
    public static void showUnitBusinessCard(Context context, Long unitId) {
        Intent intent = new Intent(context, UnitBusinessCardActivity.class);
        intent.putExtra("unitId", unitId);
        context.startActivity(intent);
    }

    /**
     * Switches the static IHooActivity.mainActivity to its more tab, then brings MainActivity
     * forward. mainActivity must be set before this is called.
     */
    public static void showMoreActivity(Context context) {
        IHooActivity.mainActivity.changeMainTab("menu_tabs_more_home", R.id.main_radio_more_home);
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * tagId and areaId are both put even when null.
     */
    public static void showTagHome(Long tagId, Long areaId, Context context) {
        Intent intent = new Intent(context, TagHomeActivity.class);
        intent.putExtra("tagId", tagId);
        intent.putExtra("areaId", areaId);
        context.startActivity(intent);
    }

    /**
     * Opens the current user's account log with no extras.
     */
    public static void showMyUserAccountLog(Context context) {
        Intent intent = new Intent(context, UserAccountLogActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the game earnings web page with a fixed title.
     */
    public static void showMgtGameInfo(Context context) {
        UriManage.goTo(context, StringUtils.getQuanUri("web_page", "娃娃机收益", null, "pageUrl", "https://web.shop.example/s/MCUG_UMEIA"));
    }

    /**
     * Opens the prize management screen with no extras.
     */
    public static void showUnitMgtPrizeManage(Context context) {
        Intent intent = new Intent(context, UnitMgtPrizeManageActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null mgPrize sends no "mgPrize" extra.
     */
    public static void showUnitMgtPrizeEdit(Context context, MgPrize mgPrize) {
        Intent intent = new Intent(context, UnitMgtPrizeEditActivity.class);
        if (mgPrize != null) {
            intent.putExtra("mgPrize", mgPrize);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the current clerk's own clerk list with no extras.
     */
    public static void showMyClerkList(Context context) {
        Intent intent = new Intent(context, UnitMyClerkListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the promotion effect web page with the given title.
     */
    public static void showUnitPromotionEffectPage(Context context, String title) {
        UriManage.goTo(context, StringUtils.getQuanUri("web_page", title, null, "pageUrl", "https://web.shop.example/s/MCUT_UPEPIA?"));
    }

    /**
     * With a goodsId, the edit page address carries it as a query parameter; without one, the bare
     * page address is opened. Both go through UriManage as "web_page" URIs.
     */
    public static void showUnitMgtGoodsEdit(Context context, String title, Long goodsId) {
        if (goodsId != null) {
            UriManage.goTo(context, StringUtils.getQuanUri("web_page", title, null, "pageUrl", "https://web.shop.example/s/MCGD_UEGP?goodsId=" + goodsId));
        } else {
            UriManage.goTo(context, StringUtils.getQuanUri("web_page", title, null, "pageUrl", "https://web.shop.example/s/MCGD_UEGP"));
        }
    }

    /**
     * editTet is stored under "text", and isWeb is put in every case. mainTitle and bcName are
     * added only when non-empty.
     */
    public static void showRichEditor(Context context, String mainTitle, String editTet, boolean isWeb, String bcName) {
        Intent intent = new Intent(context, RichEditorActivity.class);
        if (StringUtils.stringIsNotEmpty(mainTitle)) {
            intent.putExtra("mainTitle", mainTitle);
        }
        if (StringUtils.stringIsNotEmpty(editTet)) {
            intent.putExtra("text", editTet);
        }
        intent.putExtra("isWeb", isWeb);
        if (StringUtils.stringIsNotEmpty(bcName)) {
            intent.putExtra("bcName", bcName);
        }
        context.startActivity(intent);
    }

    /**
     * isWeb is always put. bcName, and title under "mainTitle", are added only when non-empty.
     */
    public static void SearchTag(Context context, boolean isWeb, String bcName, String title) {
        Intent intent = new Intent(context, SearchTagsActivity.class);
        intent.putExtra("isWeb", isWeb);
        if (StringUtils.stringIsNotEmpty(bcName)) {
            intent.putExtra("bcName", bcName);
        }
        if (StringUtils.stringIsNotEmpty(title)) {
            intent.putExtra("mainTitle", title);
        }
        context.startActivity(intent);
    }
}
