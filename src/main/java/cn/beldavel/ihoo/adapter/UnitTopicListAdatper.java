/*
 * Binds MqTopic items to rows that show the author's nickname followed by the content, a time-ago
 * stamp, up to four picture thumbnails with GIF flags and an overflow mask, reply, like and share
 * counts, and a top or elite flag. The click and long-click listeners come from the caller and are
 * shared by every row; each row carries its topic under R.id.tag_mqTopic so they can tell rows
 * apart. When a topic has no user, the current user from MoUserService supplies the nickname and
 * gender colour. initText builds the "nickname: content" string, and refreshNickName styles the
 * part up to the colon, both for the first text and through EllipsizeText's SpannableText
 * callback.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.android.view.SquareLayout;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.view.EllipsizeText;
import cn.beldavel.ihquan.entity.MqTopic;
import cn.beldavel.ihquan.service.MqTopicService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitTopicListAdatper extends BaseAdapter
{
    private Context context;
    private List<MqTopic> topicList;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longListener;

    public UnitTopicListAdatper(Context context, List<MqTopic> list,
            View.OnClickListener l, View.OnLongClickListener longListener)
    {
        this.context = context;
        this.topicList = list;
        this.clickListener = l;
        this.longListener = longListener;
    }

    public int getCount()
    {
        return topicList.size();
    }

    public Object getItem(int position)
    {
        return topicList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View v, ViewGroup parent)
    {
        TopicHolder holder = null;

        if (v == null)
        {
            v = ViewUtils.buildView(R.layout.topic_list_item);

            holder = new TopicHolder();

            holder.tvText = (EllipsizeText) v.findViewById(R.id.tvText);
            holder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            // Both arrays hold four slots, filled from llPic's children in the loop below, so the
            // layout must give llPic at most four children.
            holder.ivPicArr = new ImageView[4];
            holder.ivGifArr = new ImageView[4];
            holder.ivMask = (ImageView) v.findViewById(R.id.ivMask);
            holder.llPic = (LinearLayout) v.findViewById(R.id.llPic);
            holder.tvCount = (TextView) v.findViewById(R.id.tvCount);
            holder.rlBottom = (RelativeLayout) v.findViewById(R.id.rlBottom);
            holder.ivFlag = (ImageView) v.findViewById(R.id.ivFlag);
            holder.tvLikeCount = (TextView) v.findViewById(R.id.tvLikeCount);
            holder.tvShareCount = (TextView) v.findViewById(R.id.tvShareCount);

            v.setTag(holder);

            // Each child of llPic is a SquareLayout whose child 0 is the picture and child 1 the
            // GIF flag. The picture is tagged with its index under R.id.tag_sn.
            for (int i = 0; i < holder.llPic.getChildCount(); i++)
            {
                SquareLayout sl = (SquareLayout) holder.llPic.getChildAt(i);
                holder.ivPicArr[i] = ((ImageView) sl.getChildAt(0));
                holder.ivGifArr[i] = ((ImageView) sl.getChildAt(1));
                holder.ivPicArr[i].setTag(R.id.tag_sn, Integer.valueOf(i));
            }
        }
        else
        {
            holder = (TopicHolder) v.getTag();
        }

        final MqTopic topic = topicList.get(position);
        // A null topic or a view without a holder is returned without binding.
        if (topic == null || holder == null)
        {
            return v;
        }

        if (topic.moUser == null || topic.moUser.getId().equals(
                MoUserService.getCurrentUserId()))
        {
            MoUserService.getCurrentUser();
        }

        // The callback styles any text EllipsizeText passes it, using the topic's user or the
        // current user in the same way initText does.
        holder.tvText.setText("");
        holder.tvText.setSpannableText(new EllipsizeText.SpannableText()
        {

            @Override
            public SpannableString setSpannable(String text)
            {
                SpannableString sp = new SpannableString(text);
                sp = refreshNickName(sp,
                        topic.moUser != null ? topic.moUser : MoUserService.getCurrentUser(),
                        text);

                return sp;
            }
        });
        // Empty content is replaced in the topic object itself by a fixed string, so the change
        // stays in the shared list for later binds.
        if (StringUtils.stringIsNotEmpty(topic.content))
        {
            holder.tvText.setText(initText(topic));
            holder.tvText.setVisibility(View.VISIBLE);
        }
        else
        {
            topic.content = "\u5206\u4eab\u56fe\u7247";
            holder.tvText.setText(initText(topic));
        }
        holder.tvText.setMaxLines(8);
        // The stamp is based on lastReplyTime, not on when the topic was created.
        holder.tvTime.setText(DateTimeUtils.getTimeAgo(topic.lastReplyTime,
                "MM-dd"));

        // Rows with pictures get 18.33dp of top padding on the bottom bar; rows without get
        // 5.33dp. Both use 14.66dp at the bottom.
        if (StringUtils.stringIsNotEmpty(topic.picInfo))
        {
            holder.llPic.setVisibility(View.VISIBLE);
            holder.rlBottom.setPadding(0, ViewUtils.dip2px(18.33f), 0,
                    ViewUtils.dip2px(14.66f));

            // Every slot, GIF flag and the mask are hidden first, so a recycled row shows only
            // this topic's pictures.
            for (ImageView iv : holder.ivPicArr)
            {
                iv.setVisibility(View.GONE);
            }
            for (ImageView iv : holder.ivGifArr)
            {
                iv.setVisibility(View.GONE);
            }
            holder.ivMask.setVisibility(View.GONE);

            // For a multi-picture topic, picInfo is parsed as a JSON array and at most the first
            // four entries are loaded at medium size. For example, six pictures fill slots 0 to 3
            // and show the mask, because 6 > 4. If parsing fails, the error is logged and any
            // slots filled before the failure stay visible.
            if (ImageManager.hasMultiPic(topic.picInfo))
            {
                try
                {
                    JSONArray arr = new JSONArray(topic.picInfo);
                    for (int i = 0; i < arr.length() && i < 4; i++)
                    {
                        JSONObject picObj = arr.getJSONObject(i);
                        ImageManager.loadImage(
                                PicInfoManager.getPicUrl(picObj.toString(), PicInfoManager.IMAGE_SIZE_MEDIUM),
                                holder.ivPicArr[i],
                                ((IHooActivity) context).getWindowManager(),
                                null, null);
                        holder.ivPicArr[i].setVisibility(View.VISIBLE);
                        // 初始化GIF标志
                        initGIF(picObj.getString("url"), holder.ivGifArr[i]);
                    }

                    if (arr.length() > 4)
                    {
                        holder.ivMask.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    Log.e(e);
                }
            }
            else
            {
                // For a single picture, slot 0 shows it and slot 1 is made INVISIBLE rather than
                // GONE, so slot 1 still takes its layout space. The GIF check here receives the
                // whole picInfo string rather than an extracted url.
                ImageManager.loadImageM(topic.picInfo, holder.ivPicArr[0],
                        ((IHooActivity) context).getWindowManager(), null, null);
                holder.ivPicArr[0].setVisibility(View.VISIBLE);
                holder.ivPicArr[1].setVisibility(View.INVISIBLE);

                // 初始化GIF标志
                initGIF(topic.picInfo, holder.ivGifArr[0]);
            }
        }
        else
        {
            holder.llPic.setVisibility(View.GONE);
            holder.rlBottom.setPadding(0, ViewUtils.dip2px(5.33f), 0,
                    ViewUtils.dip2px(14.66f));
        }
        // The counts are objects converted with toString, so each must be non-null.
        holder.tvCount.setText(topic.replyCount.toString());
        holder.tvLikeCount.setText(topic.likeCount.toString());
        holder.tvShareCount.setText(topic.shareCount.toString());

        v.setTag(R.id.tag_mqTopic, topic);

        v.setOnClickListener(clickListener);
        v.setOnLongClickListener(longListener);

        // Top takes precedence over elite: a topic that is both shows ic_top. status and type must
        // not be null.
        if (topic.status.equals(MqTopicService.STATUS_TOPIC_TOP))
        {
            holder.ivFlag.setVisibility(View.VISIBLE);
            holder.ivFlag.setImageResource(R.drawable.ic_top);
        }
        else if (topic.type.equals(MqTopicService.TYPE_TOPIC_ELITE))
        {
            holder.ivFlag.setVisibility(View.VISIBLE);
            holder.ivFlag.setImageResource(R.drawable.ic_elite);
        }
        else
        {
            holder.ivFlag.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * A non-empty url shows or hides the flag by file type; an empty url leaves the flag
     * unchanged, and getView has already hidden every flag before calling this.
     */
    private void initGIF(String url, ImageView ivGif)
    {
        if (StringUtils.stringIsNotEmpty(url))
        {
            if (ImageUtils.isGifFile(url))
            {
                ivGif.setVisibility(View.VISIBLE);
            }
            else
            {
                ivGif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds "nickname: content" from the topic's user, or from the current user when there is
     * none. For example, nickname "Amy" with content "hi" gives "Amy: hi".
     */
    private SpannableString initText(MqTopic topic)
    {
        StringBuffer sb = new StringBuffer();
        if (topic.moUser != null)
        {
            sb.append(topic.moUser.nickName);
        }
        else
        {
            sb.append(MoUserService.getCurrentUser().nickName);
        }

        sb.append(": " + topic.content);
        SpannableString sp = new SpannableString(sb.toString());
        sp = refreshNickName(sp,
                topic.moUser != null ? topic.moUser : MoUserService.getCurrentUser(),
                sb.toString());

        return sp;
    }

    /**
     * Both spans run from 0 to indexOf(": ") + 1, which covers the nickname and its colon. For
     * "Amy: hi", indexOf is 3, so the spans cover "Amy:". Gender "M" selects the male colour; any
     * other value, including null, selects the female colour. The user must not be null.
     */
    private SpannableString refreshNickName(SpannableString sp, MoUser user,
            String s)
    {
        sp.setSpan(
                new AbsoluteSizeSpan((int) QnApplication
                        .appContext
                        .getResources()
                        .getDimension(R.dimen.text_size_eq_40px)),
                0,
                s.indexOf(": ") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if ("M".equals(user.gender))
        {
            sp.setSpan(
                    new ForegroundColorSpan(
                            QnApplication.appContext.getResources()
                                    .getColor(R.color.user_sex_male)),
                    0,
                    s.indexOf(": ") + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            sp.setSpan(
                    new ForegroundColorSpan(QnApplication.appContext
                            .getResources().getColor(R.color.user_sex_female)),
                    0,
                    s.indexOf(": ") + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sp;
    }

    /**
     * Caches the row's views at inflation, including the four picture and GIF slots taken from
     * llPic.
     */
    private class TopicHolder
    {
        public EllipsizeText tvText;
        public TextView tvTime;
        public LinearLayout llPic;
        public ImageView[] ivPicArr;
        public ImageView[] ivGifArr;
        public RelativeLayout rlBottom;
        public ImageView ivMask;
        public TextView tvCount;
        public TextView tvLikeCount;
        public TextView tvShareCount;
        public ImageView ivFlag;
    }

}
