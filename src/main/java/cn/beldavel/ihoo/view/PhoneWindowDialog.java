/*
 * Places a phone call and then lays two system-level overlay windows over the screen: a full-width
 * panel that pages through photos or shows a topic with its replies, and a small toast near the
 * top. callPhone starts the dialer and then calls showFlowWindow, which builds the panel,
 * registers a call-state listener and calls showToast. showToast posts timers that expand the
 * panel after 3 s and remove the toast after 8 s. endCall, the right header button and the
 * listener's second idle report all end in hideFloatView, which removes both windows, unregisters
 * the listeners and cancels the timers. The text shown on the left header button serves as the
 * panel's expanded or collapsed state.
 */
package cn.beldavel.ihoo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.SlideImageAdapter;
import cn.beldavel.ihoo.util.CommonUIUtils;
import cn.beldavel.ihquan.entity.MqPhoto;
import cn.beldavel.ihquan.entity.MqTopic;
import cn.beldavel.ihquan.entity.MqTopicReply;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.HackyViewPager;

public class PhoneWindowDialog implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private Activity mContext;
	private View mFloatView;
	private View mToastView;
	private WindowManager wm;
	
	private Button btnHeaderLeft;
	private Button btnHeaderRight;
	private TextView tvHeaderTitle;
	private TextView tvHeaderSubTitle;
	private RelativeLayout rlContent;
	
    private LinearLayout llChangeTab;
	private RelativeLayout rlPhotoContent;
	private RelativeLayout rlTopicContent;
	
	private HackyViewPager vpPic;
	private TextView tvText;
	
	private ImageView ivFace;
	private TextView tvName;
	private TextView tvTopicText;
	private TextView tvTopicTime;
	private TextView tvNoTopicContent;
	private TextView tvChatContentText;
	private TextView tvPhotoText;
	
	private float density;
	
	/**
	 * Replaced by the caller's list in the constructor. refreshPic indexes it directly, so it must
	 * hold at least one photo.
	 */
	private List<MqPhoto> photoList = new ArrayList<MqPhoto>();
	/**
	 * Built with one page per photo in the same order, so index i here matches index i in
	 * photoList. refreshPic relies on that match.
	 */
	private ArrayList<View> imagePageViews = new ArrayList<View>();// 页面
	private SlideImageLayout slideLayout = null;

	private MqPhoto photo;
	private String title;
	
	private TelListener telListener;
	/**
	 * Toggled by each IDLE call-state report. The first IDLE only sets it to true, and the next
	 * IDLE clears it and hangs up.
	 */
	private Boolean isCall = false ;
	
	private MqTopic topic;
	
	/**
	 * Index of the page shown first. It must lie within photoList.
	 */
	private int position;
	private TelephonyManager mTelephonyManager;
	/**
	 * Set only by getTelListener. hideFloatView unregisters it together with telListener.
	 */
	private TelListener mListener;
	
	/**
	 * Only stores the arguments. Nothing is shown until callPhone runs.
	 */
	public PhoneWindowDialog(Activity context,List<MqPhoto> photoList,int position,String title) {
		super();
		mContext = context;
		this.photoList = photoList;
		this.title = title;
		this.position = position;
		
	}
	
	/**
	 * Reads title, topic, photoList and position once, so the setters must run before this. It
	 * must run on a thread with a Looper, because showToast posts to the handler created with the
	 * object.
	 */
	private void showFlowWindow() {
		// 获取WindowManager
		wm = (WindowManager)mContext.getApplicationContext().getSystemService("window");
		// 设置LayoutParams相关参数
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR; // 系统窗口类型,重要
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 不能抢占聚焦点
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = 1;
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 0;
		
		mFloatView = LayoutInflater.from(mContext.getBaseContext()).inflate(R.layout.phone_window_dialog, null);
		mFloatView.setLayoutParams(new ViewGroup.LayoutParams(240,wm.getDefaultDisplay().getHeight()));
		
		btnHeaderLeft = (Button) mFloatView.findViewById(R.id.btnHeaderLeft);
		tvHeaderTitle =  (TextView) mFloatView.findViewById(R.id.tvHeaderTitle);
		tvHeaderSubTitle = (TextView) mFloatView.findViewById(R.id.tvHeaderSubTitle);
		btnHeaderRight = (Button) mFloatView.findViewById(R.id.btnHeaderRight);
		rlPhotoContent = (RelativeLayout) mFloatView.findViewById(R.id.rlPhotoContent);
		vpPic= (HackyViewPager) mFloatView.findViewById(R.id.vpPic);
		tvText= (TextView) mFloatView.findViewById(R.id.tvText);
		rlTopicContent = (RelativeLayout) mFloatView.findViewById(R.id.rlTopicContent);
		ivFace=(ImageView) mFloatView.findViewById(R.id.ivFace);
		tvName= (TextView) mFloatView.findViewById(R.id.tvName);
		tvTopicText= (TextView) mFloatView.findViewById(R.id.tvTopicText);
		tvTopicTime=(TextView) mFloatView.findViewById(R.id.tvTopicTime);
		tvChatContentText =(TextView) mFloatView.findViewById(R.id.tvChatContentText);
		tvPhotoText =(TextView) mFloatView.findViewById(R.id.tvPhotoText);
		llChangeTab = (LinearLayout) mFloatView.findViewById(R.id.llChangeTab);
		rlContent = (RelativeLayout) mFloatView.findViewById(R.id.rlContent);
		
		tvNoTopicContent= (TextView) mFloatView.findViewById(R.id.tvNoTopicContent);
		
		tvHeaderTitle.setText(title);
		
		// Starting on the "show topic" text makes onClick and autoShowRunnable treat the panel as
		// collapsed.
		btnHeaderLeft.setText(R.string.window_dialog_show_window_topic);
		
		rlPhotoContent.setVisibility(View.GONE);
		btnHeaderRight.setVisibility(View.GONE);
		
		btnHeaderLeft.setOnClickListener(this);
		btnHeaderRight.setOnClickListener(this);
		llChangeTab.setOnClickListener(this);
		
		ViewGroup.LayoutParams params = vpPic.getLayoutParams();
		
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		density = PhoneUtils.getDpiDisplayMetrics(QnApplication.appContext)[2];
		int height = windowManager.getDefaultDisplay().getHeight();// 手机屏幕的高度
		
		// Makes the pager the screen height minus 72 dp. Example: a 1920 px screen at density 3.0
		// gives 1920 - 216 = 1704 px.
		params.height = (int) (height - 72.0F * density);
		
		vpPic.setLayoutParams(params);
		
		slideLayout = new SlideImageLayout(mContext);
		imagePageViews = new ArrayList<View>();
		// 将要分页显示的View装入数组中
		for(int i = 0; i < photoList.size(); i++) {
			View view = slideLayout.getSlideImageLayout(photoList.get(i).picInfo,photoList.get(i).width,photoList.get(i).height,null);
			imagePageViews.add(view);
		}
		vpPic.setAdapter(new SlideImageAdapter(imagePageViews));
		vpPic.setOnPageChangeListener(this);
		// refreshPic is called directly so the first pages are filled even when setCurrentItem
		// does not change the page, for example at position 0.
		vpPic.setCurrentItem(position);
		refreshPic(position);
		rlPhotoContent.setVisibility(View.VISIBLE);
		rlTopicContent.setVisibility(View.GONE);
		llChangeTab.setVisibility(View.GONE);
		tvHeaderSubTitle.setVisibility(View.GONE);
		
		// With a topic set, the topic view is shown first and the tab switch becomes visible.
		// Without one, only the photo pager is shown and the tab switch stays hidden.
		if(topic!=null){
			rlPhotoContent.setVisibility(View.GONE);
			rlTopicContent.setVisibility(View.VISIBLE);
			llChangeTab.setVisibility(View.VISIBLE);
			refreshTopicContent();
		}

		telListener=new TelListener() ;
		mTelephonyManager   = (TelephonyManager) mContext .getSystemService(Context.TELEPHONY_SERVICE);
		// Registered before the window is added. telListener is the listener that hideFloatView
		// later unregisters.
		mTelephonyManager.listen(telListener, PhoneStateListener.LISTEN_CALL_STATE);
		// 添加mFloatView
		try {
			// A failure to add the window is only logged. showToast still runs, and mFloatView
			// stays set, so hideFloatView will still try to remove it.
			wm.addView(mFloatView, wmParams);
		}  catch (Exception e) {
			Log.e(e);
		}
		showToast();

	}
	
	public void showToast(){
		
		// Acts only while no toast window exists, so repeated calls add no second toast and post
		// no second pair of timers.
		if(mToastView==null){
			// 获取WindowManager
			wm = (WindowManager)mContext.getApplicationContext().getSystemService("window");
			// 设置LayoutParams相关参数
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR; // 系统窗口类型,重要
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 不能抢占聚焦点
			wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP; // 调整悬浮窗口至顶部居中
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.format = 1;
			wmParams.x =0;
			// Places the toast 82 dp below the top edge, centred horizontally.
			wmParams.y = ViewUtils.dip2px(82);
			
			mToastView = LayoutInflater.from(mContext.getBaseContext()).inflate(R.layout.toast_window, null);
			// 添加mToastView
			try {
				wm.addView(mToastView, wmParams);
			}  catch (Exception e) {
				Log.e(e);
			}
			
			//启动3秒后的执行线程
			handler.postDelayed(autoShowRunnable, 3000);
			// Removes only the toast. autoShowRunnable, posted just before, expands the panel at
			// the 3 s mark.
			handler.postDelayed(hideToastRunnable, 8000);
		}

		
	}
	
    public void setPhotoList(List<MqPhoto> photoList) {
		this.photoList = photoList;
	}
    
   

	/**
	 * Supplies the header title. It only takes effect if set before callPhone.
	 */
	public void setName(String name) {
		this.title = name;
	}

	/**
	 * The topic is read by showFlowWindow and by the tab switch in onClick. It must be set before
	 * callPhone for the topic view to appear.
	 */
	public void setTopic(MqTopic topic) {
		this.topic = topic;
	}

	/**
	 * pohone must be non-null because trim is called on it. ACTION_CALL dials directly, so the app
	 * must hold the call permission, or startActivity throws and no window is shown.
	 */
	public void callPhone(String pohone){
    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+pohone.trim()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
        	// Resetting the flag makes the next IDLE report only set the flag, so the call is not
        	// ended right away.
        	isCall=false;
            mContext.startActivity(intent);
            // Reached only if startActivity returned normally.
            showFlowWindow();
        } catch (Exception  e) {
        	Log.e(e);
		}

	}
	
    /**
     * Reaches the hidden getITelephony method of TelephonyManager by reflection and calls endCall
     * on the object it returns. mTelephonyManager is set only in showFlowWindow. Before that,
     * invoke has no receiver and throws, which the catch turns into just removing the windows.
     */
    public void endCall(){
		try {
			Method method = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[])null);
			method.setAccessible(true);
			// setAccessible on the previous line is needed because the method is not public.
			ITelephony ita = (ITelephony) method.invoke(mTelephonyManager, (Object[])null);
			ita.endCall();
			// Runs when the hang-up returned; on an exception the windows are removed after
			// logging.
			hideFloatView();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "endCallError", e);
			hideFloatView();
		}
    }

	/**
	 * Creates a new listener on each call and overwrites mListener. Only the most recent listener
	 * is unregistered by hideFloatView.
	 */
	public TelListener getTelListener() {
		mListener=new TelListener();
		return mListener;
	}

    /**
     * May be called more than once: the null checks skip any window that has already been removed,
     * and removing timers that are no longer pending has no effect.
     */
    public void hideFloatView(){
        if (mFloatView != null) {
            try {
                wm.removeView(mFloatView);
                // Cleared only after removeView succeeds. The listeners are unregistered in the
                // same try block, after the removal.
                mFloatView = null;
                
    			TelephonyManager mTelephonyManager = (TelephonyManager) mContext .getSystemService(Context.TELEPHONY_SERVICE);
    			mTelephonyManager.listen(telListener, PhoneStateListener.LISTEN_NONE);
    			mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);

            } catch (Exception e) {
                Log.e(e);
            }
        }
        
        if (mToastView != null) {
            try {
                wm.removeView(mToastView);
                mToastView = null;
            } catch (Exception e) {
                Log.e(e);
            }
        }
        
        // Cancels pending timers so autoShowRunnable does not touch the panel views after removal.
        handler.removeCallbacks(autoShowRunnable);
        handler.removeCallbacks(hideToastRunnable);
    }
    
    /**
     * A non-static inner class, so it shares isCall with the dialog. The private constructor
     * limits creation to this class.
     */
    public class TelListener extends PhoneStateListener {
        private TelListener() {
        }

        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:// 当电话闲置的时候自动退出
            	// Example sequence: the listener is registered while idle, so IDLE sets isCall to
            	// true. The call connects with OFFHOOK, which is ignored. When the call ends, IDLE
            	// sees true, clears it and calls endCall.
            	if(isCall){
            		isCall=false;
            		endCall();
            	}else{
            		isCall=true;
            	}
                break;
            // OFFHOOK and RINGING do not change the flag.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Called after a tab switch. It always picks a "hide" text matching the visible content, so
     * the left button reads as expanded.
     */
    private void changeShowWindButton() {
        if (rlPhotoContent.getVisibility() == View.VISIBLE) {
            btnHeaderLeft.setText(R.string.window_dialog_hide_window);
        } else {
            btnHeaderLeft.setText(R.string.window_dialog_hide_window_topic);
        }
    }

	@Override
	public void onClick(View v) {
		if (v == btnHeaderLeft) {
			if(btnHeaderLeft.getText().toString().equals(mContext.getResources().getString(R.string.window_dialog_show_window))){
				btnHeaderLeft.setText(R.string.window_dialog_hide_window);
				rlContent.setVisibility(View.VISIBLE);
				btnHeaderRight.setVisibility(View.VISIBLE);
				tvHeaderSubTitle.setVisibility(View.VISIBLE);
            } else if(btnHeaderLeft.getText().toString().equals(mContext.getResources().getString(R.string.window_dialog_show_window_topic))){
            	btnHeaderLeft.setText(R.string.window_dialog_hide_window_topic);
                rlContent.setVisibility(View.VISIBLE);
                btnHeaderRight.setVisibility(View.VISIBLE);
                tvHeaderSubTitle.setVisibility(View.VISIBLE);
			}else if (btnHeaderLeft.getText().toString().equals(mContext.getResources().getString(R.string.window_dialog_hide_window))) {
				btnHeaderLeft.setText(R.string.window_dialog_show_window);
				rlContent.setVisibility(View.GONE);
				btnHeaderRight.setVisibility(View.GONE);
				tvHeaderSubTitle.setVisibility(View.GONE);
			} else {
				btnHeaderLeft.setText(R.string.window_dialog_show_window_topic);
				rlContent.setVisibility(View.GONE);
				btnHeaderRight.setVisibility(View.GONE);
				tvHeaderSubTitle.setVisibility(View.GONE);
			}
		}else if (v==btnHeaderRight) {
			// Hangs up and removes both windows.
			endCall();
		} else if (v == llChangeTab) {
			if (rlPhotoContent.getVisibility() == View.VISIBLE) {
				rlPhotoContent.setVisibility(View.GONE);
				rlTopicContent.setVisibility(View.VISIBLE);
				llChangeTab.setBackgroundResource(R.drawable.bg_btn_off);
				// topic is dereferenced without a null check. llChangeTab is only made visible
				// when a topic is set.
				if(topic.mqTopicReplyList!=null&&topic.mqTopicReplyList.size()>0){						
					rlTopicContent.setVisibility(View.VISIBLE);
					tvNoTopicContent.setVisibility(View.GONE);
				}else{
					tvNoTopicContent.setVisibility(View.VISIBLE);
					rlTopicContent.setVisibility(View.GONE);
				}
				// The page counter in the subtitle is hidden in the topic view and restored when
				// returning to photos.
				tvHeaderSubTitle.setVisibility(View.GONE);
			} else {
				rlPhotoContent.setVisibility(View.VISIBLE);
				rlTopicContent.setVisibility(View.GONE);
				llChangeTab.setBackgroundResource(R.drawable.bg_btn_on);
				tvNoTopicContent.setVisibility(View.GONE);
				tvHeaderSubTitle.setVisibility(View.VISIBLE);
			}
			changeShowWindButton();
		}
	}
	

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Builds a counter such as "3/10" for position 2 of 10, with the part before "/" in the larger
	 * size. It loads the current page and its neighbours, then releases the pages three away.
	 * Example: at position 5 of 10 it loads 4, 5 and 6 and releases 2 and 8. Pages two away keep
	 * whatever they already hold.
	 */
	private void refreshPic(int position) {
		photo = photoList.get(position);
		String header=((position + 1)+ "/" + photoList.size());
		SpannableString spannableString = new SpannableString(header);
		spannableString.setSpan(new AbsoluteSizeSpan((int)mContext.getResources().getDimension(R.dimen.text_size_eq_28px)), 0, header.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan((int)mContext.getResources().getDimension(R.dimen.text_size_eq_26px)),header.indexOf("/") , header.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvHeaderSubTitle.setText(spannableString);
		
		// The caption is shown only for a non-null, non-empty name.
		if (photo.name!=null&&!photo.name.equals("")) {
			tvText.setText(photo.name);
			tvText.setVisibility(View.VISIBLE);
		}else{
			tvText.setVisibility(View.GONE);
		}
		
		ProgressBarImageView pView = (ProgressBarImageView) imagePageViews.get(position).findViewById(R.id.piv);
		pView.loadImage(photo.picInfo);

		if (position > 0) {
			MqPhoto mPhoto = photoList.get(position - 1);
			pView = (ProgressBarImageView) imagePageViews.get(position - 1).findViewById(R.id.piv);
			pView.loadImage(mPhoto.picInfo);
		}

		if (position < photoList.size() - 1) {
			MqPhoto mPhoto = photoList.get(position + 1);
			pView = (ProgressBarImageView) imagePageViews.get(position + 1).findViewById(R.id.piv);
			pView.loadImage(mPhoto.picInfo);
		}
		
		if(position>=3){
			pView = (ProgressBarImageView) imagePageViews.get(position - 3).findViewById(R.id.piv);
			pView.rceycleImage();
		}
		
		if(position<photoList.size()-3){
			pView = (ProgressBarImageView) imagePageViews.get(position + 3).findViewById(R.id.piv);
			pView.rceycleImage();
		}

	}

	
	/**
	 * Requires topic and topic.moUser to be non-null. A default face by gender is set only when
	 * face is empty; otherwise ivFace is left as it is.
	 */
	public void refreshTopicContent() {
		if (!StringUtils.stringIsNotEmpty(topic.moUser.face)) {
			if ("M".equals(topic.moUser.gender)) {
				ivFace.setImageResource(R.drawable.ic_face_male);
			} else {
				ivFace.setImageResource(R.drawable.ic_face_female);
			}
		}
		CommonUIUtils.refreshNickName(topic.moUser, tvName);
		tvTopicText.setText(topic.content);
		tvTopicTime.setText(DateTimeUtils.formatDateByPattern(topic.createTime, "MM-dd HH:mm"));
		// Cleared first so each call rebuilds the reply list instead of appending to an earlier
		// one.
		tvChatContentText.setText(null);
		if(topic.mqTopicReplyList!=null&&topic.mqTopicReplyList.size()>0){						
			rlTopicContent.setVisibility(View.VISIBLE);
			tvNoTopicContent.setVisibility(View.GONE);
			for(MqTopicReply topicReply:topic.mqTopicReplyList){
				initReplyText(topicReply,tvChatContentText);
			}
		}else{
			tvNoTopicContent.setVisibility(View.VISIBLE);
			rlTopicContent.setVisibility(View.GONE);
		}
		
		// The photo caption comes from the first photo's name.
		if(photoList!=null&&photoList.size()>0){						
			tvPhotoText.setText(photoList.get(0).name);
		}
	}
	
	/**
	 * Appends one line of the form "Tom:hi", adding a newline first only if the view already has
	 * text. A reply with no user is shown under the current user's nickname.
	 */
	private void initReplyText(MqTopicReply topicReply,TextView textView) {
		if (textView.getText()!=null&&!textView.getText().toString().equals("")) {
			textView.append("\n");
		}
		StringBuffer replyContent = new StringBuffer();
		if (topicReply.moUser != null) {
			replyContent.append(topicReply.moUser.nickName);
		} else {
			replyContent.append(MoUserService.getCurrentUser().nickName);
		}
		replyContent.append(":" + topicReply.content);
		SpannableString textSpan = new SpannableString(replyContent.toString());
		textView.append((refreshNickName(textSpan, topicReply.moUser!=null?topicReply.moUser:MoUserService.getCurrentUser(), replyContent.toString())));
	}
	

	/**
	 * Colours the text up to the first ':', so a nickname containing ':' is only partly coloured.
	 * Example: "Tom:hi" colours 0..3. A null moUser.gender gets the female colour.
	 */
	private SpannableString refreshNickName(SpannableString textSpan,MoUser moUser, String content) {
		int color;
		
		if("M".equals(moUser.gender)){
			color=QnApplication.appContext.getResources().getColor(R.color.user_sex_male);
		}else{
			color=QnApplication.appContext.getResources().getColor(R.color.user_sex_female);
		}
		// 设置高亮颜色
		textSpan.setSpan(new ForegroundColorSpan(color), 0,content.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return textSpan;
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}


	/**
	 * Each page change recomputes the counter and the loaded and released pages around the new
	 * index.
	 */
	@Override
	public void onPageSelected(int position) {
		refreshPic(position);
	}
	
	/**
	 * Created with no arguments, so it posts to the Looper of the thread that constructs the
	 * dialog.
	 */
	private Handler handler = new Handler();
	//启动后执行的线程
    private Runnable autoShowRunnable = new Runnable(){
        @Override
        public void run() {
        	// Expands only when the panel is collapsed, so a panel the user already opened is not
        	// toggled closed.
        	if( btnHeaderLeft.getText().toString().equals(mContext.getResources().getString(R.string.window_dialog_show_window))||btnHeaderLeft.getText().toString().equals(mContext.getResources().getString(R.string.window_dialog_show_window_topic))){
        		onClick(btnHeaderLeft);
        	}
        }
    };
    //启动后执行的线程
    private Runnable hideToastRunnable = new Runnable(){
        @Override
        public void run() {
            // Removes only the toast. The panel stays until hideFloatView runs.
            if (mToastView != null) {
                try {
                    wm.removeView(mToastView);
                    mToastView = null;
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        }
    };
}
