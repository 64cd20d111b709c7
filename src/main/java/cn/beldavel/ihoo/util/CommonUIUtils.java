/*
 * Static helpers that fill Android views from user, clerk, order, promotion and goods entities,
 * and compute small display values such as price ranges, masked phone numbers, star icons and
 * screen sizes. The view methods take an entity and a target view, then set text, color, image or
 * visibility from the entity's fields. They fall back to a resource or fixed text when a field is
 * null or empty. Colors and drawables come from the application-wide QnApplication.appContext.
 * Methods that load images or read the window cast the passed Context to IHooActivity, so they
 * need an activity of that type. The cart count is kept in SettingService under one setting key,
 * read and written by a matching pair of methods.
 */
package cn.beldavel.ihoo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.phone.QnContact;
import cn.beldavel.android.phone.QnContactService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.DateTimeUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoArea;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserPassport;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.enums.IHooSettingItem;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.entity.MqPromo;
import cn.beldavel.ihquan.service.MqGoodsService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUIUtils {
	
	/**
	 * Same as the three-argument form, with the name shown in full.
	 */
	public static void refreshNickName(MoUser moUser, TextView nickNameText){
		refreshNickName(moUser, nickNameText,false);
	}
	
	
	/**
	 * Text is chosen by priority: friend note, then nick name, then the serial number. With
	 * isHideName the name or number keeps only its first character plus "XX", so "Alice" becomes
	 * "AXX"; the friend note is never masked. The text color is male only for gender "M"; null or
	 * any other value gives the female color.
	 */
	public static void refreshNickName(MoUser moUser, TextView nickNameText,boolean isHideName){
		if (StringUtils.stringIsNotEmpty(moUser.friendNote)) {
			nickNameText.setText(moUser.friendNote);
		} else if (StringUtils.stringIsNotEmpty(moUser.nickName)) {
			if(isHideName){
				nickNameText.setText(moUser.nickName.substring(0, 1)+"XX");
			}else{
				nickNameText.setText(moUser.nickName);
			}
		} else {
			if(isHideName){
				nickNameText.setText(moUser.sn.toString().substring(0, 1)+"XX");
			}else{
				nickNameText.setText(moUser.sn.toString());
			}
			
		}
		int sexColor;
		if (moUser != null && moUser.gender != null && moUser.gender.equals("M")) {
			sexColor = R.color.user_sex_male;
		}else{
			sexColor = R.color.user_sex_female;
		}
		nickNameText.setTextColor(QnApplication.appContext.getResources().getColor(sexColor));
	}

	/**
	 * Joins the trimmed department and position with "-", so "Sales" and "Lead" give "Sales-Lead".
	 * Either one alone is shown without the dash, and when both are empty the no-department
	 * placeholder string is shown.
	 */
	public static void refreshClerkPosition(MqClerk clerk, TextView positionView) {
		StringBuffer positionDisp = new StringBuffer();
		if (StringUtils.stringIsNotEmpty(clerk.department)) {
			positionDisp.append(StringUtils.trimToEmpty(clerk.department));
		}
		if (StringUtils.stringIsNotEmpty(clerk.position)) {
			if(positionDisp.length() > 0){
				positionDisp.append("-");
			}
			positionDisp.append(StringUtils.trimToEmpty(clerk.position));
		}
		if(positionDisp.length() == 0){
			positionDisp.append(ViewUtils.getStringByResID(R.string.common_no_department_position));
		}
		
		positionView.setText(positionDisp.toString());
	}
	
	public static void refreshClerkPosition(MqClerk clerk, TextView positionView,TextView departmentView) {
		StringBuffer positionDisp = new StringBuffer();
		// Both views are cleared first so that text from an earlier call, for example on a reused
		// list row, does not remain when a field is empty.
		departmentView.setText(null);
		positionView.setText(null);
		if (StringUtils.stringIsNotEmpty(clerk.department)) {
			departmentView.setText(StringUtils.trimToEmpty(clerk.department));
		}
		if (StringUtils.stringIsNotEmpty(clerk.position)) {
			// The dash goes in front of the position only when a department exists, so "Sales" and
			// "Lead" show "Sales" and "-Lead" in the two views side by side.
			if(StringUtils.stringIsNotEmpty(clerk.department)){
				positionDisp.append("-");
			}
			positionView.setText(positionDisp.append(StringUtils.trimToEmpty(clerk.position)).toString());
		}
		
		// With neither field set, the placeholder goes in the department view, capped at 100dp
		// wide, and the position view stays empty.
		if(!StringUtils.stringIsNotEmpty(clerk.department)
				&& !StringUtils.stringIsNotEmpty(clerk.position)){
			departmentView.setText(R.string.common_no_department_position);
			departmentView.setMaxWidth(ViewUtils.dip2px(100.0F));
			positionView.setText(null);
		}
	}
	
	/**
	 * Any non-null gender other than "F" counts as male here; only null or "F" gives the female
	 * text and color.
	 */
	public static void refreshGender(MoUser moUser, TextView sexText) {
		int sexColor, sexString;
		if (moUser != null && moUser.gender != null && !moUser.gender.equals("F")) {
			sexColor = R.color.user_sex_male;
			sexString = R.string.common_male_1;
		} else {
			sexColor = R.color.user_sex_female;
			sexString = R.string.common_female_1;
		}
		sexText.setTextColor(QnApplication.appContext.getResources().getColor(sexColor));
		sexText.setText(sexString);
	}
	
	/**
	 * A null user changes nothing, and each null ImageView is skipped, so callers can pass only
	 * the icons they show.
	 */
	public static void refreshRelationIco(MoUser moUser, ImageView friendIco, ImageView contactIco, ImageView tagIco){
		if (moUser == null) {
			return;
		}
		if (friendIco != null) {
			if (MoUserService.isMyFriend(moUser.getId())) {
				friendIco.setVisibility(View.VISIBLE);
			}else{
				friendIco.setVisibility(View.GONE);
			}
		}

		if (contactIco != null) {
			// The contact icon shows when the user carries a non-empty phone number or
			// MoUserService lists them as a contact.
			if ((moUser.phoneNum != null && !moUser.phoneNum.equals("")) 
					|| MoUserService.isMyContacts(moUser.getId())) {
				contactIco.setVisibility(View.VISIBLE);
			}else{
				contactIco.setVisibility(View.GONE);
			}
			
		}

		if (tagIco != null) {
			// The tag icon needs friendTags to be exactly "1"; null or any other value hides it.
			if ("1".equals(moUser.friendTags)) {
				tagIco.setVisibility(View.VISIBLE);
			}else{
				tagIco.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A non-empty face URL is loaded through ImageManager with the activity's window manager.
	 * Otherwise a default face is set, and it is male only for gender "M".
	 */
	public static void refreshFaceS(MoUser moUser, ImageView faceImageS, Context context){
		if (moUser.face != null && !moUser.face.equals("")) {
			ImageManager.loadImageS(moUser.face, faceImageS, ((IHooActivity)context).getWindowManager(),
					null, null);
		} else {
			if (moUser != null && moUser.gender != null) {
				if (moUser.gender.equals("M")) {
					faceImageS.setImageResource(R.drawable.ic_face_male);
				}else{
					faceImageS.setImageResource(R.drawable.ic_face_female);
				}
			}else{
				faceImageS.setImageResource(R.drawable.ic_face_female);
			}
		}
	}
	
	/**
	 * Works like refreshFaceS but uses the medium loader. greyScale is passed to the loader and is
	 * also applied to the default face.
	 */
	public static void refreshFaceM(MoUser moUser, ImageView faceImageM, boolean greyScale, Context context){
		if (moUser.face != null && !moUser.face.equals("")) {
			ImageManager.loadImageM(moUser.face, faceImageM, false, greyScale, ((IHooActivity)context).getWindowManager(), null, null);
		} else {
			int img = R.drawable.ic_face_female;
			if (moUser != null && moUser.gender != null) {
				if (moUser.gender.equals("M")) {
					img = R.drawable.ic_face_male;
				}
			}

			if (greyScale) {
				// The grey default is made by taking the drawable's bitmap and handing it to
				// ImageManager.setColorFilter along with the target view.
				BitmapDrawable drawable = (BitmapDrawable) QnApplication.appContext.getResources().getDrawable(img);
			    ImageManager.setColorFilter(drawable.getBitmap(), greyScale, faceImageM);
			} else {
				faceImageM.setImageResource(img);
			}
		}
	}
	
	public static void refreshFaceM(MoUser moUser, ImageView faceImageM, Context context){
		refreshFaceM(moUser, faceImageM, false, context);
	}
	
	/**
	 * Only the loading branch sets the view visible; the default-logo branch leaves visibility as
	 * it was.
	 */
	public static void refreshLogo(String logoPic, ImageView logoIco, Context context){
		if (StringUtils.stringIsNotEmpty(logoPic)) {
			logoIco.setVisibility(View.VISIBLE);
			ImageManager.loadImageS(logoPic, logoIco, ((IHooActivity)context).getWindowManager(), null, null);
		} else {
			logoIco.setImageResource(R.drawable.ic_unit_default_100);
		}
	}
	
	
	/**
	 * Status codes are 3 for chat, 1 for online and 2 for hidden. Null or any other value falls
	 * through to the offline text and color.
	 */
	public static void refreshOnlineText(Byte userOnlineStatus, TextView task_status_list) {
		if (userOnlineStatus != null && userOnlineStatus.equals((byte) 3)) {
			task_status_list.setText(R.string.user_online_status_chat);
			task_status_list.setTextColor(QnApplication.appContext.getResources().getColor(R.color.user_online_status_chat));
		} else if (userOnlineStatus != null && userOnlineStatus.equals((byte) 1)) {
			task_status_list.setText(R.string.user_online_status_online);
			task_status_list.setTextColor(QnApplication.appContext.getResources().getColor(R.color.user_online_status_online));
		} else if (userOnlineStatus != null && userOnlineStatus.equals((byte) 2)) {
			task_status_list.setText(R.string.user_online_status_hide);
			task_status_list.setTextColor(QnApplication.appContext.getResources().getColor(R.color.user_online_status_hide));
		} else {
			task_status_list.setText(R.string.user_online_status_offline);
			task_status_list.setTextColor(QnApplication.appContext.getResources().getColor(R.color.user_online_status_offline));
		}
	}
	
	public static void refreshOnlineText(MoUser userOnlineStatus, TextView task_status_list) {
	    // Passes the fixed status 1, which selects the online text and color.
	    Byte onlineStatus = (byte) 1;
	    refreshOnlineText(onlineStatus, task_status_list);
	}
	
	/**刷新优惠计划的时间期限*/
	public static void refreshPromoTime(MqPromo temp, TextView promoTimeText){
		// All dates are formatted as yyyy-MM-dd. Both dates give "begin ~ end", and begin alone
		// gives begin. End alone uses createTime as the start. With no dates, createTime alone is
		// shown. End alone without createTime, or no dates and no createTime, gives empty text.
		if(temp.beginTime != null || temp.endTime != null){
			if(temp.beginTime != null && temp.endTime != null){
				promoTimeText.setText(DateTimeUtils.formatDateByPattern(
						temp.beginTime, "yyyy-MM-dd") + " ~ " + DateTimeUtils
						.formatDateByPattern(temp.endTime, "yyyy-MM-dd"));
			}else if(temp.beginTime != null){
				promoTimeText.setText(DateTimeUtils.formatDateByPattern(
						temp.beginTime, "yyyy-MM-dd"));
			}else if(temp.endTime != null && temp.createTime != null){
				promoTimeText.setText(DateTimeUtils.formatDateByPattern(
						temp.createTime, "yyyy-MM-dd") + " ~ " + DateTimeUtils
						.formatDateByPattern(temp.endTime, "yyyy-MM-dd"));
			}else{
				promoTimeText.setText("");
			}
		}else{
			if(temp.createTime != null){
				promoTimeText.setText(DateTimeUtils.formatDateByPattern(
						temp.createTime, "yyyy-MM-dd"));
			}else{
				promoTimeText.setText("");
			}
		}
		
	}
	
	public static void refreshSn(MoUser user, TextView snText){
		if(snText != null){
			// Groups the digits by three and then turns the commas into spaces, so 12345678
			// becomes "12,345,678" and then "12 345 678". A null TextView skips the work.
			DecimalFormat df = new DecimalFormat(",###");
			String result = df.format(user.sn);
			result = result.replace(',', ' ');
			snText.setText(result);
		}
	}
	
	public static String getLocationPhoneNum() {
        TelephonyManager phoneMgr = (TelephonyManager) QnApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the SIM line number first. When that is null or empty, it queries contacts with
        // the my_profile account type, most recently contacted first, and returns the first one's
        // phone number. With no such contact, the original null or empty value is returned.
        String phoneNum = phoneMgr.getLine1Number();
        if (phoneNum == null || phoneNum.equals("")) {
            List<QnContact> contacts = new ArrayList<QnContact>();
            String selection = "account_type='vnd.sec.contact.my_profile'";
            String OrderBy = "last_time_contacted desc ";
            contacts = QnContactService.getContact(selection, null, OrderBy, QnApplication.appContext);
            if (contacts == null || contacts.size() == 0) {
                return phoneNum;
            }
            QnContact me = contacts.get(0);
            return me.phoneNumber;
        } else {
            return phoneNum;
        }
    }
	
	/**是否是店员*/
	public static Boolean isClerk(MoUser user){
		if(user.mqClerk != null){
			return true;
		}
		return false;
	}
	
	/**是否是管理员*/
	public static Boolean isAdmin(MqClerk clerk){
		// Level 1 is treated as admin here; isManager checks level 2, and showClerkLevelAlert
		// warns for levels 2 and 3.
		if(clerk.level.byteValue() == 1){
			return true;
		}
		return false;
	}
	
	/**初始化星级图片*/
	public static void initStars(Context ct, ImageView[] starsImageViewArray,Integer stars, String type) {
		// A null or zero rating defaults to 60, which with five views lights three stars.
		int score = 60;
		if(stars != null && stars != 0){
			score = stars;
		}
		// View i is compared against the threshold (i+1)*20, so five views cover 20, 40, 60, 80
		// and 100.
		for(int i = 0; i < starsImageViewArray.length; i ++){
			starsImageViewArray[i].setImageResource(getStarImage(ct, score,(i + 1) * 20,type));
		}
	}
	
	public static int getStarImage(Context ct, Integer score, int measure, String type){
		// For threshold m, the star is lit when the score is at least m or within 5 below it. It
		// is half when within 15 below, and empty otherwise. With score 70, m=80 gives 70%80=70,
		// which is at least 65, so the star is half. m=100 gives 70, which is below 85, so that
		// star is empty. A non-empty type picks drawables named with that suffix and falls back to
		// the _s ones when missing.
		if(score / measure > 0 || score % measure >= measure - 5){
			if(StringUtils.stringIsNotEmpty(type)){
				return getResId(ct, "ic_star_light_" + type, "ic_star_light_s");
			}else{
				return R.drawable.ic_star_light_s;
			}
		}else{
			if(score % measure >= measure - 15){
				if(StringUtils.stringIsNotEmpty(type)){
					return getResId(ct, "ic_star_half_" + type, "ic_star_half_s");
				}else{
					return R.drawable.ic_star_half_s;
				}
			}else{
				if(StringUtils.stringIsNotEmpty(type)){
					return getResId(ct, "ic_star_" + type, "ic_star_s");
				}else{
					return R.drawable.ic_star_s;
				}
			}
		}
	}

	public static void initPayType(MqOrder temp, TextView payType) {
		// Pay type codes: 1 is cash, 2 Alipay, 3 or 4 WeChat Pay, 5 account balance and 99 free.
		// Anything else shows "other".
		if (temp.payType.byteValue() == 2) {
			payType.setText("支付宝支付");
		} else if (temp.payType.byteValue() == 1) {
			payType.setText("现金支付");
		} else if (temp.payType.byteValue() == 3
				|| temp.payType.byteValue() == 4) {
			payType.setText("微信支付");
		} else if (temp.payType.byteValue() == 99) {
			payType.setText("免费");
		} else if (temp.payType.byteValue() == 5) {
			payType.setText("账户余额");
		} else {
			payType.setText("其他");
		}
	}
	
	public static int getWindowWidth(Context context) {
		// The context must be an IHooActivity; the value comes from the default display's metrics,
		// in pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		((IHooActivity)context).getWindowManager().getDefaultDisplay().getMetrics(  metrics);
		return metrics.widthPixels;
	}
	
	public static int getWindowHeight(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((IHooActivity)context).getWindowManager().getDefaultDisplay().getMetrics(  metrics);
		return metrics.heightPixels;
	}
	
	public static String getHomeItemTitle(List<MqHomeItem> homeItemList, String defaultTitle, byte itemType){
		// A null or empty list gives the default.
		if(homeItemList == null || homeItemList.size() == 0){
			return defaultTitle;
		}
		for(MqHomeItem temp:homeItemList){
			// The first item whose itemType matches decides the title: its name if non-empty, else
			// the default. Later items of the same type are not looked at.
			if(temp.itemType.byteValue() == itemType){
				if(StringUtils.stringIsNotEmpty(temp.name)){
					return temp.name;
				}else{
					return defaultTitle;
				}
			}
		}
		return defaultTitle;
	}
	
	public static void showClerkLevelAlert(MqClerk clerk){
		// Only levels 2 and 3 trigger an alert, naming which roles hold the permission; other
		// levels show nothing.
		if(clerk.level.byteValue() == 2){
			ViewUtils.alert("提示", "经理有此权限");
		}else if(clerk.level.byteValue() == 3){
			ViewUtils.alert("提示", "经理、主管有此权限");
		}
	}
	
	public static boolean isManager(MqClerk clerk){
		return clerk.level.byteValue() == 2;
	}
	
	public static MoUserPassport findPassPort(Long siteId){
		// Scans the current user's passports and returns the first whose siteId equals the given
		// one, or null when none matches.
		for(MoUserPassport passport : MoUserService.getCurrentUser().moUserPassportList){
			if(passport.siteId.equals(siteId)){
				return passport;
			}
		}
		return null;
	}
	
	public static void refreshTextView(TextView textView, String text, String defaultText){
		if(StringUtils.stringIsEmpty(text)){
			textView.setText(defaultText);
		}else{
			textView.setText(text);
		}
	}
	
	public static void initAmountFaceText(Double amount, TextView amountText){
		// A null or zero amount shows the no-minimum-spend text; otherwise it shows "满<amount>可用",
		// meaning usable once the amount is reached.
		if(amount != null && amount.doubleValue() != 0.0){
			amountText.setText("满" + StringUtils.initDouble(amount) + "可用");
		}else{
			amountText.setText("无使用门槛");
		}
	}
	
	/**地址为空时用地区（含上级地区）名称代替*/
	public static String initUnitAddress(String address, Long areaId){
		// A non-empty address is returned as is; otherwise the area name is used, prefixed with
		// its parent's name with no separator and only one level up. No address and no resolvable
		// area gives "".
		if(StringUtils.stringIsNotEmpty(address)){
			return address;
		}
		if(areaId != null){
			MoArea area = MoAreaService.getAreaById(areaId);
			if(area != null){
				if(area.parentId == null){
					return area.name;
				}
				return MoAreaService.getAreaById(area.parentId).name + area.name;
			}
		}
		return "";
	}
	
	public static String initPriceRangeName(Double minPrice, Double maxPrice){
		// Zero prices count as unset. Min only gives "<min>以上" (and above), max only gives
		// "<max>以下" (and below), both give "<min>~<max>", and neither gives "价格不限" (any price).
		boolean hasMin = minPrice != null && minPrice.doubleValue() != 0.0;
		boolean hasMax = maxPrice != null && maxPrice.doubleValue() != 0.0;
		if(!hasMin && !hasMax){
			return "价格不限";
		}
		if(hasMin){
			if(hasMax){
				return StringUtils.initDouble(minPrice) + "~" + StringUtils.initDouble(maxPrice);
			}
			return StringUtils.initDouble(minPrice) + "以上";
		}
		return StringUtils.initDouble(maxPrice) + "以下";
	}
	
	/**数量大于99时显示n*/
	public static void refreshNumHint(int num, TextView numText, RelativeLayout numLayout){
		// Zero or a negative count hides both the badge layout and its text.
		if(num > 0){
			numLayout.setVisibility(View.VISIBLE);
			numText.setVisibility(View.VISIBLE);
			if(num > 99){
				numText.setText("n");
			}else{
				numText.setText(String.valueOf(num));
			}
		}else{
			numLayout.setVisibility(View.GONE);
			numText.setVisibility(View.GONE);
		}
	}
	
	public static boolean checkBinProperty(Integer value, int binProperty){
		if(value != null){
    		// True only when every bit of binProperty is set in value. For example, 12 with mask 4
    		// gives 12&4=4, which is true; with mask 6 it gives 4, which is false. A null value is
    		// false.
    		return (value & binProperty) == binProperty;
    	}
		return false;
	}
	
	public static int getResId(Context context, String name, String defResId){
		// A looked-up id of 0 is taken as not found, and the defResId name is tried instead; that
		// lookup can also give 0.
		int result = ViewUtils.getResIdByName(context, name, context.getPackageName());
		if(result == 0){
			result = ViewUtils.getResIdByName(context, defResId, context.getPackageName());
		}
		return result;
	}
	

	/**
	 * Returns {picWidth, picWidth, picHeight} for a two-column grid. The width is half the window
	 * width less 1.66dp; the height is two thirds of that half width. For a 1080px window the half
	 * is 540, so the height is 360.
	 */
	public static int[] computeGoodsPicWHPadding(Context context){
		int[] result = new int[3];
		int width = (int) (((double)getWindowWidth(context))/2.0);	
		int picWidth = (int)((double)width - ViewUtils.dip2px(1.66F));
		int picHeight = (int)(((double)width/3.0) * 2.0);
		result[0] = picWidth;
		result[1] = picWidth;
		result[2] = picHeight;
		Log.i("computePicPadding width:" + picWidth + " CommonUIUtils.getWindowWidth(context)/2:" + picHeight);
		return result;
			
	}
	
	
	public static boolean isPhone(String phoneString){
		// Matches exactly 11 digits starting with 1; the anchors make find() act like a
		// whole-string match.
		String reg = "^[1][0-9]{10}$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(phoneString);
		return matcher.find();
	}
	
	
    public static String initPhone(String phone){
    	// An 11-character phone keeps characters 0-1, then "****", then characters 7-10, so
    	// "13812345678" gives "13****5678". Other lengths are returned unchanged.
    	if(phone.length() == 11){
    		return phone.substring(0, 2) + "****" + phone.substring(7);
    	}else{
    		return phone;
    	}
    }
    
    /**判断类型是否在栈顶*/
    public static boolean isTopByClassName(Context context,String className){
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one running task and compares the class name of that task's top activity with
        // className.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        String aName =runningTasks.get(0).topActivity.getClassName();
        if(StringUtils.stringIsNotEmpty(aName) && aName.equals(className)){
        	return true;
        }else{
        	return false;
        }
    }
    
    /**设置view的Margin*/
    public static void setLayoutParams(View view, Integer top, Integer buttom){
    	// Margins are changed only below API 21 or on Flyme; elsewhere the call does nothing. Only
    	// RelativeLayout and LinearLayout params are handled, and a null top or bottom leaves that
    	// margin as it was.
    	if(Build.VERSION.SDK_INT < 21 || AndroidSystemUtils.isFlyme()){
    		if(view.getLayoutParams() instanceof RelativeLayout.LayoutParams){
        		RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        		if(top != null){
        			tempParams.topMargin = top;
        		}
        		if(buttom != null){
        			tempParams.bottomMargin = buttom;
        		}
        	}else if(view.getLayoutParams() instanceof LinearLayout.LayoutParams){
        		LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        		if(top != null){
        			tempParams.topMargin = top;
        		}
        		if(buttom != null){
        			tempParams.bottomMargin = buttom;
        		}
        	}
    	}
    }
    
    
    /**获取本地存储的数量*/
    public static Integer getUserCartSize(){
    	Integer num = SettingService.getIntegerSetting(IHooSettingItem.USER_CART_SIZE);
		// A missing setting reads as 0.
		if(num == null){
			return 0;
		}else{
			return num;
		}
    }
    
    /**修改本地存储的数量*/
    public static void updateLocalUserCartSize(Integer num){
    	// A null count is stored as 0, matching what getUserCartSize returns for a missing value.
    	num = num == null ? 0 : num;
    	SettingService.setIntegerSetting(IHooSettingItem.USER_CART_SIZE, num);
    }
    
    /**标志位包含4、8或128中任一位时返回true*/
    public static Boolean isNeedClerkOrBookTime(Integer bitValue){
    	// Checks the three goods flags in turn and returns true at the first one that is set.
    	if(checkBinProperty(bitValue, MqGoodsService.BIN_PROPERTY_NEED_SELECT_CLERK)){
    		return true;
    	}else if(checkBinProperty(bitValue, MqGoodsService.BIN_PROPERTY_NEED_BOOK_TIME)){
    		return true;
    	}else if(checkBinProperty(bitValue, MqGoodsService.BIN_PROPERTY_ACTIVITY_APPLY)){
    		return true;
    	}
    	return false;
    }
    
    /**简介为空时显示的默认描述*/
    public static String getDescription(String des){
    	if(StringUtils.stringIsEmpty(des)){
    		return "此人很懒，什么都没留下";
    	}
    	return des;
    }
    
    //获取版本号
    public static String getVersionCode(Context ctx) {
	
		// Returns the versionCode as a string, or "" when the package lookup throws.
		int versionCode ;
		String v = "";
		try {
			PackageInfo packageInfo = ctx.getPackageManager().
					getPackageInfo(ctx.getPackageName(),0);
			versionCode = packageInfo.versionCode;
			v = versionCode+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}
}
