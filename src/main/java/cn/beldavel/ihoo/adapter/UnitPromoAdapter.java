/*
 * Binds MqPromo items to rows that show the title, trimmed content, time and, when enabled, the
 * unit name. Tapping a row opens UnitPromoDetailActivity with the promo id, unit id, title and a
 * unit name. The caller's long-click listener is attached only to promos that have no unitName of
 * their own. Each row keeps its holder as the plain tag and its current promo under
 * R.id.tag_object.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.UnitPromoDetailActivity;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihquan.entity.MqPromo;

import java.util.List;

public class UnitPromoAdapter extends BaseAdapter
{
    private Context context;
    private List<MqPromo> list;
    private String title;
    private View.OnLongClickListener listener;
    private String unitName;
    private Boolean hasCludeAll;

    public UnitPromoAdapter(Context context, List<MqPromo> list, String title,
            View.OnLongClickListener listener, String unitName, Boolean hasCludeAll)
    {
        this.list = list;
        this.context = context;
        this.title = title;
        this.listener = listener;
        // An empty or null unitName leaves the field null. The click handler uses this field as
        // its fallback when a promo has no unitName.
        if (StringUtils.stringIsNotEmpty(unitName))
        {
            this.unitName = unitName;
        }
        // hasCludeAll is unboxed in getView, so it must not be null.
        this.hasCludeAll = hasCludeAll;
    }

    public int getCount()
    {
        return list.size();
    }

    public Object getItem(int position)
    {
        return list.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View v, ViewGroup parent)
    {
        ShopPromoHolder holder = null;
        // Read before the holder work so the click listener below can capture this row's promo.
        final MqPromo MqPromo = list.get(position);

        if (v == null)
        {
            v = ViewUtils.buildView(R.layout.unit_promo_item);
            holder = new ShopPromoHolder();
            holder.tvIntroTitle = (TextView) v
                    .findViewById(R.id.tvIntroTitle);
            holder.tvIntroContent = (TextView) v
                    .findViewById(R.id.tvIntroContent);
            holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            holder.tvUnitName = (TextView) v.findViewById(R.id.tvUnitName);
            v.setTag(holder);
        }
        else
        {
            holder = (ShopPromoHolder) v.getTag();
        }

        if (holder == null)
        {
            return v;
        }

        // Updated on every bind, so a recycled row always carries the promo it currently shows.
        v.setTag(R.id.tag_object, MqPromo);

        holder.tvIntroTitle.setText(MqPromo.title);
        holder.tvIntroContent.setText(StringUtils.trimToEmpty(MqPromo.content));
        CommonUIUtils.refreshPromoTime(MqPromo, holder.tvTime);

        // When hasCludeAll is false, tvUnitName is never written and keeps whatever text the
        // layout inflated it with.
        if (hasCludeAll)
        {
            holder.tvUnitName.setText(MqPromo.unitName);
        }

        v.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(context, UnitPromoDetailActivity.class);
                intent.putExtra("promoId", MqPromo.getId());
                intent.putExtra("unitId", MqPromo.unitId);
                intent.putExtra("title", title);
                // The promo's own unitName wins. For example, a promo with unitName "A" sends "A",
                // while a promo with an empty unitName sends the name given to the constructor,
                // which may be null.
                if (StringUtils.stringIsNotEmpty(MqPromo.unitName))
                {
                    intent.putExtra("unitName", MqPromo.unitName);
                }
                else
                {
                    intent.putExtra("unitName", unitName);
                }
                context.startActivity(intent);
            }
        });

        // A promo with a non-empty unitName never gets a long-click, even when a listener exists.
        // The else branch also clears the listener and long-clickability, so a recycled row does
        // not keep the long-click set by an earlier bind.
        if (StringUtils.stringIsEmpty(MqPromo.unitName) && listener != null)
        {
            v.setOnLongClickListener(listener);
        }
        else
        {
            v.setOnLongClickListener(null);
            v.setLongClickable(false);
        }

        return v;
    }

    /**
     * Caches the four text views found at inflation.
     */
    class ShopPromoHolder
    {
        public TextView tvIntroTitle;
        public TextView tvIntroContent;
        public TextView tvTime;
        public TextView tvUnitName;
    }

}
