/*
 * Renders one row that holds up to two goods side by side. The first bind builds a horizontal
 * LinearLayout with two padded containers, each wrapping an inflated goods_list_item, and later
 * binds reuse those containers through GoodsHolder. Each shown goods gets its data, the add option
 * and a click that opens the goods detail dialog. That click passes the clerk id from the custom
 * UI user when one is present.
 */
package cn.beldavel.ihoo.indexItem;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.commonView.GoodsItemView;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqGoods;

import java.util.List;

/**
 * 商品视图
 *
 */
public class IndexItemTypeGoods extends BaseIndexItemType {
    /**
     * Holds the context from the latest getView call.
     */
    private Context context;

    private GoodsHolder initLayout(View contentView,Context context){
        GoodsHolder holder= new GoodsHolder();
        holder.llGoods = (LinearLayout) contentView;
        holder.llGoods.setBackgroundColor(contentView.getResources().getColor(R.color.bgcolor_float));

        // Exactly two slots are built, both with weight 1 so they split the row width evenly. Each
        // has 1.66dp of padding on its inner edge, which leaves a 3.32dp gap between the cards.
        for (int i = 0; i < 2; i++) {
            RelativeLayout rlContainer= new RelativeLayout(context);
            LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rlLp.weight = 1;
            if (i==0) {
                rlContainer.setPadding(0, 0,ViewUtils.dip2px(1.66f), 0);

            }else {
                rlContainer.setPadding(ViewUtils.dip2px(1.66f), 0, 0, 0 );

            }
            rlContainer.setLayoutParams(rlLp);
            RelativeLayout rlItem = (RelativeLayout) ViewUtils.buildView(R.layout.goods_list_item, context,holder.llGoods);
            // Each goods card fills its container's width and has a fixed height of 288.66dp,
            // converted to pixels.
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(288.66f));
            rlItem.setLayoutParams(rllp);
            rlContainer.addView(rlItem);
            holder.llGoods.addView(rlContainer);
        }
        holder.llGoods.setGravity(Gravity.CENTER_VERTICAL);

        return holder;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent, final IndexItem item, final Context context, final MqCustomUi customUi) {
        this.context = context;
        GoodsHolder holder;
        if (convertView == null) {
            convertView = new LinearLayout(context);
            holder = initLayout(convertView,context);
            convertView.setTag(holder);
        } else {
            holder = (GoodsHolder) convertView.getTag();
        }

        if (holder == null) {
            return convertView;
        }

        // The unchecked cast assumes a List<MqGoods>; a null or empty list returns the row without
        // binding anything.
        List<MqGoods> mqGoodsList = (List<MqGoods>)item.object;

        if (mqGoodsList==null||mqGoodsList.size()==0) {
            return convertView;
        }
        for (int i = 0; i < mqGoodsList.size(); i++) {
            final MqGoods goods = mqGoodsList.get(i);
            // Child i is the padded container built in initLayout. The click listener and tag
            // therefore go on the container, and the card is found inside it by id.
            RelativeLayout rlItem = (RelativeLayout)holder.llGoods.getChildAt(i);
            GoodsItemView goodsItemView = (GoodsItemView) rlItem.findViewById(R.id.goodsItemView);
            goodsItemView.setIsShowAdd(true);
            goodsItemView.initData(goods);
            rlItem.setTag(R.id.tag_object,goods);
            rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clerk id is read at tap time from customUi, and it is null when the user
                    // or the clerk is absent.
                    Long clerkId = (customUi.moUser!=null && customUi.moUser.mqClerk!=null)?customUi.moUser.mqClerk.getId():null;
                    DialogUtils.showGoodsDetail(context,goods.getId(),clerkId,null);
                }
            });
        }
        // 只有一个商品时隐藏右侧项，复用视图时重新显示
        View rightChild = holder.llGoods.getChildAt(1);
        // With one goods, size 1 is below the two children, so the right slot turns invisible but
        // keeps its width, and the left card stays half width; with two goods the slot is shown
        // again.
        rightChild.setVisibility(mqGoodsList.size() < holder.llGoods.getChildCount() ? View.INVISIBLE : View.VISIBLE);

        return  convertView;
    }





    /**
     * 视图管理类
     */
    private class GoodsHolder{
        public LinearLayout llGoods;
    }

}
