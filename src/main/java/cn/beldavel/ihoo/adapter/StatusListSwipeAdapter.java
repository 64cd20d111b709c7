/*
 * Feeds a RecyclerView with status rows from a caller-owned list, where a null entry marks a
 * footer that asks the caller for more data. getItemViewType picks the footer or normal type from
 * that null check, and onCreateViewHolder builds a holder for the matching layout.
 * onBindViewHolder then either shows the footer bar and calls GetMoreListener, or fills a
 * swipeable row with text, up to three thumbnails (via initPic), counts, time and a type icon. The
 * list is held by reference, so the caller's changes appear once the adapter is notified. Delete
 * taps go to the caller's listener, with the row position stored on the tapped view under
 * R.id.tag_id.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldavel.android.image.PicInfoManager;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoStatus;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihoo.util.DialogUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The superclass's mItemManger tracks each row's swipe open/close state. It finds the SwipeLayout
 * inside a row through getSwipeLayoutResourceId.
 */
public class StatusListSwipeAdapter extends RecyclerSwipeAdapter<StatusListSwipeAdapter.SimpleViewHolder> {
	private Context context;
	private List<MoStatus> statusList;
	private View.OnClickListener deleteListener;
	/**
	 * View-type codes returned by getItemViewType and passed to onCreateViewHolder and the holder
	 * constructor.
	 */
	private final int NORMAL_TYPE = 0; //正常条目
	private final int FOOT_TYPE = 1;//尾条目
	/**
	 * Gates the footer branch in onBindViewHolder; it starts true and setFootViewText sets it to
	 * true again.
	 */
	private Boolean isFootView = true;
	private String footViewText = "";
	private GetMoreListener getMoreListener;
	/**
	 * One listener is shared by every row. When a row's swipe opens, it plays a 500 ms Tada
	 * animation on that row's delete icon after a 100 ms delay.
	 */
	private final SimpleSwipeListener swipeOpenListener = new SimpleSwipeListener() {
		@Override
		public void onOpen(SwipeLayout layout) {
			YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.ivDelete));
		}
	};

	/**
	 * Implemented by the caller to load more items. It receives the footer's item view each time
	 * the footer row is bound.
	 */
	public interface GetMoreListener {
		public void getMoreListener(View view);
	}

	public StatusListSwipeAdapter(Context context, List<MoStatus> statusList, GetMoreListener getMoreListener, View.OnClickListener deleteListener) {
		this.statusList = statusList;
		this.context = context;
		this.getMoreListener = getMoreListener;
		this.deleteListener = deleteListener;
	}

	@Override
	public int getItemViewType(int position) {
		// Only a null entry yields the footer type, so the caller appends null to show the footer,
		// and a real status must never be null. For example, a list [a, b, null] gives types 0, 0,
		// 1.
		if (statusList.get(position) == null) {
			return FOOT_TYPE;
		} else {
			return NORMAL_TYPE;
		}
	}

	@Override
	public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.status_list_row_swipe, viewGroup, false);
		View viewFoot = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_footer_more, viewGroup, false);
		// The holder constructor looks up only the views for its type: a footer holder sets just
		// rlFootBar, and a normal holder leaves rlFootBar null.
		if (i == FOOT_TYPE) {
			return new SimpleViewHolder(viewFoot, i);
		} else {
			return new SimpleViewHolder(rowView, i);
		}

	}

	@Override
	public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
		Log.e("holder:" + viewHolder.toString());
		// Runs each time the footer row is bound, for example when it scrolls back into view, so
		// the caller may get repeated load requests.
		if (isFootView && getItemViewType(position) == FOOT_TYPE) {
			viewHolder.rlFootBar.setVisibility(View.VISIBLE);
			if (getMoreListener != null) {
				getMoreListener.getMoreListener(viewHolder.itemView);
			}

		} else {
			final MoStatus statusItem = statusList.get(position);
			// PullOut makes the bottom view slide in beside the surface rather than being revealed
			// under it.
			viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
//		将siwpeLayout里的Bottom2(或其它)左拉显示出来，如果没有这个方法，默认左拉显示的是最后的Layout
			viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewWithTag("Bottom3"));
//		设置滑动监听器
			viewHolder.swipeLayout.removeSwipeListener(swipeOpenListener);
			// Removing the listener first stops a recycled row from collecting a second copy of
			// the shared listener.
			viewHolder.swipeLayout.addSwipeListener(swipeOpenListener);
//		设置双击监听器
			viewHolder.swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
				@Override
				public void onDoubleClick(SwipeLayout layout, boolean surface) {
					Toast.makeText(context, "DoubleClick", Toast.LENGTH_SHORT).show();
				}
			});
			//删除按钮的点击事件
			viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						// The position is the value captured at this bind; the caller reads it
						// from R.id.tag_id to know which entry was tapped.
						v.setTag(R.id.tag_id, position);
						deleteListener.onClick(v);
					}
				}
			});
			// Holders are recycled, so the background, gravity and picture visibility are reset
			// here before a branch below may hide llPic.
			viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.background_white));
			viewHolder.llStatus.setGravity(Gravity.NO_GRAVITY);
			viewHolder.llPic.setVisibility(View.VISIBLE);
			final MoStatus status = statusList.get(position);
			MoUser user = status.moUser;
			// There are three layouts. Empty text shows the fixed label "分享图片" with pictures and
			// 13.33 dp bottom padding. Text without picInfo hides the pictures with no bottom
			// padding. Text with pictures uses 12 dp.
			if (status.text == null || status.text.equals("")) {
				viewHolder.tvText.setText("分享图片");
				initPic(status, viewHolder.llPic, viewHolder);
				viewHolder.llStatus.setPadding(0, ViewUtils.dip2px(1.66f), 0, ViewUtils.dip2px(13.33f));
			} else if (status.picInfo == null || status.picInfo.equals("")) {
				viewHolder.llStatus.setPadding(0, ViewUtils.dip2px(1.66f), 0, ViewUtils.dip2px(0f));
				viewHolder.tvText.setText(status.text);
				viewHolder.llPic.setVisibility(View.GONE);
			} else {
				viewHolder.llStatus.setPadding(0, ViewUtils.dip2px(1.66f), 0, ViewUtils.dip2px(12f));
				viewHolder.tvText.setText(status.text);
				initPic(status, viewHolder.llPic, viewHolder);
			}

			// textIsMore2Line also sets tvText's max lines as a side effect, so it must run on
			// every bind. Two or more lines, or SDK 21 and below, get 4.66 dp bottom padding;
			// otherwise the padding is 7 dp.
			if (textIsMore2Line(status.text, viewHolder.tvText) || Build.VERSION.SDK_INT <= 21) {
				viewHolder.tvText.setPadding(0, 0, 0, ViewUtils.dip2px(4.66f));
			} else {
				viewHolder.tvText.setPadding(0, 0, 0, ViewUtils.dip2px(7f));
			}
			CommonUIUtils.refreshFaceS(user, viewHolder.ivFace, context);
			viewHolder.tvName.setText(user.nickName);
			// The counts come from the entity's toString with a "讨论" or "赞" suffix, for example 3
			// gives "3讨论".
			viewHolder.tvCommentCount.setText(status.commentCount.toString() + "讨论");
			viewHolder.tvLikeCount.setText(status.likeCount.toString() + "赞");
			viewHolder.tvPostTime.setText(DateTimeUtils.initDate(status.postTime));
			// A type equal to MoStatusService.TYPE_USER gets the diary icon; any other type gets
			// the status icon.
			if (status.type.equals(MoStatusService.TYPE_USER)) {
				viewHolder.ivTypeM.setImageResource(R.drawable.ic_diary_ss);
			} else {
				viewHolder.ivTypeM.setImageResource(R.drawable.ic_status_ss);
			}
			viewHolder.llStatusContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the detail dialog by the status id captured at bind time.
					DialogUtils.showStatusDetail(context, status.getId(), true, false);
				}
			});

			// mItemManger is member in RecyclerSwipeAdapter Class
			mItemManger.bindView(viewHolder.itemView, position);
		}
	}

	//设置滑动的区域ID
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same SwipeLayout id, whatever its position.
		return R.id.slLayout;
	}

	//设置脚条目文字，并显示脚条目
	public void setFootViewText(String footViewText) {
		// footViewText is only stored here; setting it also turns the footer branch on.
		this.isFootView = true;
		this.footViewText = footViewText;
	}

	//判断文字是否大于等于两行，用于调整TextView的padding
	private boolean textIsMore2Line(String text, TextView textView) {
		// Resets the shown TextView to two lines first, so a previous bind's one-line limit does
		// not persist. Only the text before the first newline is measured, in an off-screen
		// TextView that is the window width minus 20 dp and uses the 48px text size.
		textView.setMaxLines(2);
		if (text == null) {
			text = "";
		}
		boolean isContainsReturn = false;
		if (text.contains("\n")) {
			isContainsReturn = true;
			text = text.substring(0, text.indexOf("\n"));
		}
		// 44 dp is the threshold for two lines: a measured height above it returns true at once.
		int heightMax = ViewUtils.dip2px(44f);
		TextView textView2 = new TextView(context);
		textView2.setWidth(CommonUIUtils.getWindowWidth(context) - ViewUtils.dip2px(20f));
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_eq_48px));
		textView2.setText(text);
		// The width is fixed by setWidth, so the measured line count reflects wrapping at that
		// width.
		textView2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		if (heightMax < textView2.getMeasuredHeight()) {
			//如果高度大于两行的高度
			return true;
		} else {
			// Example: "Hi\nthere" measures "Hi" as one line and contains a newline, so tvText is
			// cut to one line and the method returns true. Text with no newline that fits within
			// 44 dp returns false.
			if (textView2.getLineCount() <= 2 && isContainsReturn) {
				if (textView2.getLineCount() == 1) {
					textView.setMaxLines(1);
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 初始化长图背景图
	 *
	 * @param bItem
	 * @param llPic
	 */
	private void initPic(MoStatus bItem, LinearLayout llPic, SimpleViewHolder viewHolder) {
		// Clears every slot before filling it, so a recycled row shows none of its previous
		// pictures. INVISIBLE keeps the slot's space; GONE removes the GIF markers.
		for (final ImageView iv : viewHolder.ivPicArr) {
			iv.setVisibility(View.INVISIBLE);
		}
		for (final ImageView iv : viewHolder.ivGifArr) {
			iv.setVisibility(View.GONE);
		}
		// Multiple pictures are parsed as a JSON array, and slots are filled up to the array
		// length or llPic's child count, whichever is smaller. For example, 5 pictures and 3 slots
		// fill the first 3.
		if (ImageManager.hasMultiPic(bItem.picInfo)) {

			try {
				JSONArray arr = new JSONArray(bItem.picInfo);
				for (int i = 0; i < arr.length() && i < llPic.getChildCount(); i++) {
					JSONObject obj = arr.getJSONObject(i);

					viewHolder.ivPicArr[i].getLayoutParams().height = ViewUtils.dip2px(70f);

					// Loads the medium-size URL at a third of the window width by 70 dp. The
					// context must be an IHooActivity for the window-manager cast.
					ImageManager.loadImage(PicInfoManager.getPicUrl(obj.toString(), PicInfoManager.IMAGE_SIZE_MEDIUM),
							viewHolder.ivPicArr[i], ((IHooActivity) context).getWindowManager(),
							Integer.valueOf(CommonUIUtils.getWindowWidth(context) / 3),
							Integer.valueOf(ViewUtils.dip2px(70f)));


					viewHolder.ivPicArr[i].setVisibility(View.VISIBLE);
					// Each slot's GIF marker is driven by the picture's "url" field. A JSON error
					// is logged, and the remaining slots stay hidden.
					ImageUtils.initGIF(obj.getString("url"), viewHolder.ivGifArr[i]);
				}
			} catch (Exception e) {
				Log.e(e);
			}
		} else {
			// A single picture's picInfo is passed as it stands to loadImageM and always goes into
			// slot 0.
			viewHolder.ivPicArr[0].getLayoutParams().height = ViewUtils.dip2px(70f);

			ImageManager.loadImageM(bItem.picInfo, viewHolder.ivPicArr[0],
					((IHooActivity) context).getWindowManager(),
					Integer.valueOf(CommonUIUtils.getWindowWidth(context) / 3),
					Integer.valueOf(ViewUtils.dip2px(70f)));

			viewHolder.ivPicArr[0].setVisibility(View.VISIBLE);
			ImageUtils.initGIF(bItem.picInfo, viewHolder.ivGifArr[0]);
		}
	}

	@Override
	public int getItemCount() {
		// The count includes the null footer entry when it is present.
		return statusList.size();
	}

	@Override
	public void onViewAttachedToWindow(SimpleViewHolder holder) {
		super.onViewAttachedToWindow(holder);
	}

	/**
	 * One holder class serves both view types; fields that do not belong to its type stay null.
	 */
	public class SimpleViewHolder extends RecyclerView.ViewHolder {
		LinearLayout buttonDelete;
		SwipeLayout swipeLayout;
		LinearLayout llStatusContent;
		LinearLayout llStatus;
		LinearLayout llPic;
		TextView tvText;
		ImageView ivFace;
		TextView tvName;
		TextView tvCommentCount;
		TextView tvLikeCount;
		TextView tvPostTime;
		ImageView ivTypeM;
		ImageView[] ivPicArr;
		ImageView[] ivGifArr;
		RelativeLayout rlFootBar;

		public SimpleViewHolder(View itemView, int type) {
			super(itemView);
			if (type == NORMAL_TYPE) {
				swipeLayout = (SwipeLayout) itemView.findViewById(R.id.slLayout);
				buttonDelete = (LinearLayout) itemView.findViewById(R.id.btnDelete);
				llStatusContent = (LinearLayout) itemView.findViewById(R.id.llStatusContent);
				llStatus = (LinearLayout) llStatusContent.findViewById(R.id.llStatus);
				llPic = (LinearLayout) llStatusContent.findViewById(R.id.llPic);
				tvText = (TextView) llStatusContent.findViewById(R.id.tvText);
				ivFace = (ImageView) llStatusContent.findViewById(R.id.ivFace);
				tvName = (TextView) llStatusContent.findViewById(R.id.tvName);
				tvCommentCount = (TextView) llStatusContent.findViewById(R.id.tvCommentCount);
				tvLikeCount = (TextView) llStatusContent.findViewById(R.id.tvLikeCount);
				tvPostTime = (TextView) llStatusContent.findViewById(R.id.tvPostTime);
				ivTypeM = (ImageView) llStatusContent.findViewById(R.id.ivTypeM);
				// The arrays hold 3 slots. Each llPic child must be a RelativeLayout with the
				// picture first and the GIF marker second, and R.id.tag_sn records the slot index.
				ivPicArr = new ImageView[3];
				ivGifArr = new ImageView[3];
				for (int i = 0; i < llPic.getChildCount(); i++) {
					RelativeLayout rlPic = (RelativeLayout) llPic.getChildAt(i);
					ivPicArr[i] = (ImageView) rlPic.getChildAt(0);
					ivGifArr[i] = (ImageView) rlPic.getChildAt(1);
					ivPicArr[i].setTag(R.id.tag_sn, i);
				}
			} else if (type == FOOT_TYPE) {
				rlFootBar = (RelativeLayout) itemView.findViewById(R.id.rlFootBar);
			}
		}
	}

}
