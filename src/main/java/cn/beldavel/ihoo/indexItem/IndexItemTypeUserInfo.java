/*
 * Binds one row of the index list that shows a user, in one of two layouts chosen by whether the
 * user carries a clerk record: a plain user card or a clerk card that adds a role label, shop
 * summary and follow button. getView inflates or recycles the row and caches its two sub-layouts
 * in a holder, then hands off to initUserInfo or initClerkInfo; the clerk path also calls initUnit
 * for the shop strip. The context kept from the latest getView call is shared by every click
 * listener and by the follow and unfollow requests, which cast it to IHooActivity to show and hide
 * a loading indicator.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserFavorite;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserFavoriteService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqClerkService;

/**
 * Index 首页 ListView 用户信息 item
 */
public class IndexItemTypeUserInfo extends BaseIndexItemType {
    /**
     * Overwritten on each getView call and read later by listeners and network callbacks, so they
     * use whichever context was passed most recently.
     */
    private Context context;


    /**
     * Row cache stored as the view tag, so a recycled row skips the two findViewById lookups for
     * its alternative sub-layouts.
     */
    private class InfoHolder {
        public RelativeLayout rlUserInfo;
        public RelativeLayout rlClerkInfo;
    }
    /**
     * 初始化View
     * @param convertView View
     * @return InfoHolder Holder
     */
    private InfoHolder initLayout(View convertView) {
        InfoHolder infoHolder = new InfoHolder();
        infoHolder.rlUserInfo = (RelativeLayout) convertView.findViewById(R.id.rlUserInfo);
        infoHolder.rlClerkInfo = (RelativeLayout) convertView.findViewById(R.id.rlClerkInfo);
        return infoHolder;
    }

    /**
     * indexItem.object must be a MoUser, or the cast below throws.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent, IndexItem indexItem,
                        Context context, MqCustomUi customUi) {
        this.context = context;
        InfoHolder infoHolder;
        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its holder attached as the tag for later reuse.
        if (convertView == null) {
            convertView = ViewUtils.buildView(R.layout.index_type_user_info, parent);
            infoHolder = initLayout(convertView);
            convertView.setTag(infoHolder);
        } else {
            infoHolder = (InfoHolder) convertView.getTag();
        }

        // A recycled view that carries no holder tag is returned unbound.
        if (infoHolder == null) return convertView;

        final MoUser moUser = (MoUser) indexItem.object;
        // Each branch hides the other sub-layout, and the init method re-shows its own, because a
        // recycled row may still show whichever layout it had before.
        if (moUser.mqClerk == null) {
            infoHolder.rlClerkInfo.setVisibility(View.GONE);
            initUserInfo(moUser, infoHolder);
        } else {
            infoHolder.rlUserInfo.setVisibility(View.GONE);
            initClerkInfo(moUser, infoHolder);
        }

        // A click on the row outside the more specific child listeners opens the share dialog for
        // this user.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showShareUser(context,null,null,moUser,false);
            }
        });

        return convertView;
    }

    /**
     * 初始化普通用户
     * @param finalMoUser 用户
     * @param infoHolder Holder
     */
    private void initUserInfo(final MoUser finalMoUser, InfoHolder infoHolder) {
        // Set visible explicitly since this row may have been recycled from a clerk row that had
        // hidden this layout.
        infoHolder.rlUserInfo.setVisibility(View.VISIBLE);
        RoundImageView ivFace =
                (RoundImageView) infoHolder.rlUserInfo.findViewById(R.id.ivUserFace);
        RelativeLayout rl1 =
                (RelativeLayout) infoHolder.rlUserInfo.findViewById(R.id.rl1);
        CommonUIUtils.refreshFaceS(finalMoUser,ivFace,context);

        //签名
        String sign = finalMoUser.description;
        // A null or empty description, as judged by StringUtils.stringIsEmpty, is replaced by the
        // fixed placeholder text.
        if (StringUtils.stringIsEmpty(sign)) sign = "此人很懒，什么都没留下";
        TextView tvDescription =
                (TextView) infoHolder.rlUserInfo.findViewById(R.id.tvDescription);
        tvDescription.setText(sign);

        //身价
        String worth = "身价 ";
        // A null worth shows the same prefix followed by "0元", so the label never lacks a number.
        if (finalMoUser.worth != null) {
            worth += StringUtils.initDouble(finalMoUser.worth)+"元";
        } else {
            worth += "0元";
        }
        TextView tvWorth = (TextView) infoHolder.rlUserInfo.findViewById(R.id.tvUserWorth);
        tvWorth.setText(worth);

        //关注的坊间
        String favoriteUnitCount = "0";
        // A null count shows "0" instead of leaving the previous row's value in the recycled text
        // view.
        if (finalMoUser.favoriteUnitCount != null) favoriteUnitCount = finalMoUser.favoriteUnitCount.toString();
        ((TextView)rl1.findViewById(R.id.tvText1)).setText(favoriteUnitCount);

        ivFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showUserProfile(context, finalMoUser.getId(), null, null);
            }
        });

        //监听：身价
        tvWorth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showWorth(context, finalMoUser.getId());
            }
        });

        //监听：关注的坊间
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showFavUnitList(context, finalMoUser.getId());
            }
        });

    }

    /**
     * 初始化加V店员用户
     * @param finalMoUser 用户
     * @param infoHolder Holder
     */
    private void initClerkInfo(final MoUser finalMoUser, final InfoHolder infoHolder) {
        // mqClerk is non-null here because getView only takes this branch when moUser.mqClerk is
        // set; mqUnit, however, may still be null and is checked where used.
        infoHolder.rlClerkInfo.setVisibility(View.VISIBLE);
        final MqClerk mqClerk = finalMoUser.mqClerk;

        RoundImageView ivFace =
                (RoundImageView) infoHolder.rlClerkInfo.findViewById(R.id.ivUserFace);
        Button btnFavorite =
                (Button) infoHolder.rlClerkInfo.findViewById(R.id.btnFavorite);
        RelativeLayout rl1 =
                (RelativeLayout) infoHolder.rlClerkInfo.findViewById(R.id.rl1);
        RelativeLayout rl4 =
                (RelativeLayout) infoHolder.rlClerkInfo.findViewById(R.id.rl4);

        CommonUIUtils.refreshFaceS(finalMoUser, ivFace, context);
        // The clerk level picks the role label: LEVEL_ADMIN and LEVEL_MANAGER each get their own
        // label, and any other value falls back to the ordinary clerk label.
        if(mqClerk.level==MqClerkService.LEVEL_ADMIN){
            ((TextView)infoHolder.rlClerkInfo.findViewById(R.id.tvOwner)).setText("经理");
        }else if(mqClerk.level==MqClerkService.LEVEL_MANAGER){
            ((TextView)infoHolder.rlClerkInfo.findViewById(R.id.tvOwner)).setText("主管");
        }else {
            ((TextView)infoHolder.rlClerkInfo.findViewById(R.id.tvOwner)).setText("店员");
        }
        // The button shows the followed drawable only when a unit exists and its favorited flag is
        // true; a missing unit shows the not-followed drawable.
        btnFavorite.setBackgroundResource(
                mqClerk.mqUnit != null && mqClerk.mqUnit.favorited ? R.drawable.btn_favorited_s
                        : R.drawable.btn_favorite_s);

        ((TextView)infoHolder.rlClerkInfo.findViewById(R.id.tvUnitName)).setText(mqClerk.mqUnit == null ? null : mqClerk.mqUnit.name);

        String worth = "身价 ";
        if (finalMoUser.worth != null) {
            worth += StringUtils.initDouble(finalMoUser.worth)+ "元";
        } else {
            worth += "0元";
        }
        TextView tvWorth =
                (TextView) infoHolder.rlClerkInfo.findViewById(R.id.tvClerkWorth);
        tvWorth.setText(worth);

        String favoriteUnitCount = "0";
        if (finalMoUser.favoriteUnitCount != null)
            favoriteUnitCount = finalMoUser.favoriteUnitCount.toString();
        ((TextView)rl1.findViewById(R.id.tvText1)).setText(favoriteUnitCount);

        // The member count is only written when a unit exists; the shown figure excludes this
        // clerk, so clerkCount 5 displays "4", while null or 0 displays "0".
        if(mqClerk.mqUnit!=null){
            // 其他店员数（不含本人）
            String memberCount = "0";
            if(mqClerk.mqUnit.clerkCount!=null && mqClerk.mqUnit.clerkCount>0){
                memberCount = String.valueOf(mqClerk.mqUnit.clerkCount - 1);
            }
            ((TextView)rl4.findViewById(R.id.tvText4)).setText(memberCount);
        }

        // Fills or hides the shop strip; it reads the same mqClerk.mqUnit that the labels above
        // used.
        initUnit(finalMoUser.mqClerk, infoHolder);

        //监听
        ivFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showUserProfile(context, finalMoUser.getId(), null, null);
            }
        });

        //监听：关注魅店
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MqUnit unit=mqClerk.mqUnit;
                // Following is refused when the current user is the unit's admin or the current
                // clerk's unitId matches this unit's id, e.g. a current clerk with unitId 12
                // tapping a unit whose id is 12 gets the toast.
                if((unit.adminUserId!=null&&MoUserService.getCurrentUser().getId().longValue()==unit.adminUserId.longValue()) ||(MoUserService.getCurrentClerk()!=null&&MoUserService.getCurrentClerk().unitId.longValue()==unit.getId().longValue())){
                    ViewUtils.showToast("自家魅店不能关注！");
                }else{
                    // The local favorited flag decides the direction, so each tap toggles between
                    // the remove and add requests; the flag itself only changes in their
                    // callbacks.
                    if (finalMoUser.mqClerk.mqUnit.favorited) removeFavorite(finalMoUser, infoHolder);

                    else addFavorite(finalMoUser, infoHolder);
                }
            }
        });

        //监听：身价按钮
        infoHolder.rlClerkInfo.findViewById(R.id.tvClerkWorth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showWorth(context, finalMoUser.getId());
            }
        });

        //监听 关注的坊间
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showFavUnitList(context, finalMoUser.getId());
            }
        });

        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    /**
     * Binds the shop strip inside the clerk card: name, an address line built from the unit's
     * address and area id, and listeners that open the unit page, start a chat with the unit
     * admin, or call the unit phone.
     */
    private void initUnit(MqClerk mqClerk,InfoHolder infoHolder) {
        final MqUnit mqUnit = mqClerk.mqUnit;
        final RelativeLayout rlUnit = (RelativeLayout) infoHolder.rlClerkInfo.findViewById(R.id.rlUnit);
        RelativeLayout rlChat = (RelativeLayout) rlUnit.findViewById(R.id.rlChat);
        RelativeLayout rlPhone = (RelativeLayout) rlUnit.findViewById(R.id.rlPhone);

        // With no unit the strip is hidden and no listeners are set, so the early return must come
        // before any use of mqUnit.
        if (mqUnit == null) {
            rlUnit.setVisibility(View.GONE);
            return;
        }
        // Re-shown because a recycled row may have hidden it for a clerk without a unit.
        rlUnit.setVisibility(View.VISIBLE);

        //店铺名字
        TextView tvName = (TextView) rlUnit.findViewById(R.id.tvUnitName);
        tvName.setText(mqUnit.name);
        //中间文字
        String address = CommonUIUtils.initUnitAddress(mqUnit.address, mqUnit.areaId);
        ((TextView)rlUnit.findViewById(R.id.tvUnitText)).setText(address);

        //监听 整条Unit
        rlUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showUnitHome(context, mqUnit.getId());
            }
        });
        //监听 聊天按钮
        rlChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.chatTo(context, mqUnit.adminUserId);
            }
        });

        //监听 电话按钮
        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.call(context, mqUnit.tel);
            }
        });
    }

    /**
     * 关注魅店
     * @param finalMoUser 用户
     * @param infoHolder holder
     */
    private void addFavorite(final MoUser finalMoUser, final InfoHolder infoHolder) {
        ((IHooActivity) context).showLoading(R.string.system_waiting);
        // The first argument 4 is passed as given; the target id is the clerk's unitId, not
        // mqUnit's id.
        MoUserFavoriteService.addFavorite(4,
                finalMoUser.mqClerk.unitId, new QnServiceHandler<MoUserFavorite>() {
                    @Override
                    public void onComplete(QnServiceResult<MoUserFavorite> result) {
                        ((IHooActivity) context).hideLoading();
                        // hideLoading runs before this check so the indicator closes whatever the
                        // result; when errCode equals an empty string the local state and button
                        // are updated here.
                        if (result.errCode.equals("")) {
                            ViewUtils.showToast(R.string.unit_home_add_favorite_success);
                            // Updating the shared model object keeps the follow state correct when
                            // this row is rebound later, since getView reads favorited from it.
                            finalMoUser.mqClerk.mqUnit.favorited = true;
                            // Tells CacheService that the user's favorite-unit list item has
                            // changed.
                            CacheService.notifyCacheItemChanged(CacheItem.USER_FAV_UNIT_LIST);

                            // The button is looked up again through the captured holder and its
                            // drawable derived from the flag just set.
                            Button btnFavorite = (Button) infoHolder.rlClerkInfo
                                    .findViewById(R.id.btnFavorite);
                            btnFavorite.setBackgroundResource(
                                    finalMoUser.mqClerk.mqUnit.favorited
                                            ? R.drawable.btn_favorited_s
                                            : R.drawable.btn_favorite_s);
                        } else {
                            // Any other errCode is handed to the base QnServiceHandler handling.
                            super.onComplete(result);
                        }
                    }
                });
    }

    /**
     * 取消关注魅店
     * @param finalMoUser 用户
     * @param infoHolder holder
     */
    private void removeFavorite(final MoUser finalMoUser, final InfoHolder infoHolder) {
        ((IHooActivity) context).showLoading(R.string.system_waiting);
        // Mirrors addFavorite with the same first argument and unitId, but clears the favorited
        // flag on the matching result.
        MoUserFavoriteService.removeFavorite(4,
                finalMoUser.mqClerk.unitId, new QnServiceHandler<MoUserFavorite>() {
                    @Override
                    public void onComplete(QnServiceResult<MoUserFavorite> result) {
                        ((IHooActivity) context).hideLoading();
                        if (result.errCode.equals("")) {
                            ViewUtils.showToast(R.string.unit_home_remove_favorite_success);
                            // Cleared on the model so the next tap on this row takes the add
                            // branch and a rebind draws the not-followed drawable.
                            finalMoUser.mqClerk.mqUnit.favorited = false;
                            CacheService.notifyCacheItemChanged(CacheItem.USER_FAV_UNIT_LIST);

                            Button btnFavorite = (Button) infoHolder.rlClerkInfo
                                    .findViewById(R.id.btnFavorite);
                            btnFavorite.setBackgroundResource(
                                    finalMoUser.mqClerk.mqUnit.favorited
                                            ? R.drawable.btn_favorited_s
                                            : R.drawable.btn_favorite_s);
                        } else {
                            super.onComplete(result);
                        }
                    }
                });
    }


}
