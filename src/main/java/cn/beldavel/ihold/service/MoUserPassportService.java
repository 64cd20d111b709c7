/*
 * Mixes local lookups over stored passport records with server requests for binding third-party
 * accounts. The local part reads and updates MoUserPassport rows through their query helpers,
 * skipping removed rows, and offers name and email-domain suggestions while the user types.
 * resetDeault depends on queryDefault to find the row to clear. The remote part posts site ids and
 * tokens to serviceUrl and reports through a handler.
 */
package cn.beldavel.ihold.service;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.http.RequestParams;
import cn.beldavel.android.service.BaseService;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.entity.MoUserPassport;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户账号信息http service协议
 * 
 */
public class MoUserPassportService extends BaseService {
    /**
     * Email domains offered as suggestions, filled once by the static block when the class loads.
     */
    public static List<String> emailList = new ArrayList<String>();

    static {
        emailList.add("sina.com");
        emailList.add("163.com");
        emailList.add("hotmail.com");
        emailList.add("qq.com");
        emailList.add("gmail.com");
        emailList.add("sohu.com");
    }
    
    /**
     * 将默认的账号设为否
     */
    public static void resetDeault(){
    	// Clears the default flag on the row queryDefault returns and saves it; if there is no
    	// default row, nothing changes.
    	MoUserPassport moUserPassport=queryDefault();
    	if(moUserPassport!=null){
    		moUserPassport.isDefault=false;
    		moUserPassport.save();
    	}
    }
    
    

    /**
     * 查询默认的用户信息信息
     * 
     * @return
     */
    public static MoUserPassport queryDefault() {
    	// The flags are matched as the strings "1" and "0", so the match is a row marked default
    	// and not removed; the result is cast to MoUserPassport.
    	return (MoUserPassport) MoUserPassport.querySingle(MoUserPassport.class,
                "isDefault=? and isRemoved=?", new String[] { "1", "0" });
    }
   

    /**
     * 提示用户输入系统名称
     * 
     * @param keyword
     * @return
     */
    public static List<String> getUserNameListByKeyword(String keyword) {
        List<String> userNames = new ArrayList<String>();
        if (null == keyword || keyword.equals("")) {
            return userNames;
        }
        // The keyword can match anywhere in the name: "bob" is bound as %bob% in the like clause,
        // and removed rows are excluded.
        List<?> list = MoUserPassport.query(MoUserPassport.class, "userName like ? and isRemoved=?",
                new String[] { "%" + keyword + "%", "0" }, null, null);
        for (Object moUserPassport : list)
            userNames.add(((MoUserPassport) moUserPassport).userName);
        return userNames;
    }

    /**
     * 提示用户输入email
     * 
     * @param keyword
     * @return
     */
    public static List<String> getEmailListByKeyword(String keyword) {
        List<String> tempList = new ArrayList<String>();
        // A null or empty keyword returns the whole domain list itself.
        if (null == keyword || "".equals(keyword))
            return emailList;
        // Matching ignores case, so "QQ" finds qq.com, and "co" matches all six domains because
        // each ends in .com.
        keyword = keyword.toLowerCase();
        for (String tempEmail : emailList) {
            if (tempEmail.toLowerCase().contains(keyword))
                tempList.add(tempEmail);
        }
        return tempList;

    }
    /**
     * 手机端绑定第三方账号
     * 
     * @param siteId
     * 第三方id
     * 
     * @param siteUserId
     * 第三方用户id
     * @param partnerToken
     * @param partnerTokenSecret
     * @param expiresTime
     *            【秒】
     */
    public static void bindPartnerFromMobile(          
            Long siteId,
            String siteUserId,
            String partnerToken,
            String partnerTokenSecret,
            Long expiresTime,QnServiceHandler<MoUserPassport> handler) {
        RequestParams params = new RequestParams();
        params.put("siteId", siteId.toString());
        params.put("siteUserId", siteUserId);
        params.put("partnerToken", partnerToken);
        params.put("partnerTokenSecret", partnerTokenSecret);
        // siteId must be non-null because toString is called on it. expiresTime, given in seconds,
        // is left out when null.
        if(expiresTime!=null)
            params.put("expiresTime", expiresTime.toString());
        getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUP_BPFM", params, handler);
    }
    /**
     * 手机端解除第三方账号绑定
     * 
     * @param siteId
     * 第三方id
     * @param handler
     */
    public static void removePartnerFromMobile(          
            Long siteId,QnServiceHandler<MoUserPassport> handler) {
        RequestParams params = new RequestParams();
        params.put("siteId", siteId.toString());
        getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOUP_RPFM", params, handler);
    }
    /**
     * 查找第三方平台好友
     * @param siteId
     * @param handler
     */
    public static void findFriendInPartnerSite(Long siteId,QnServiceHandler<MoUser> handler){
        RequestParams params = new RequestParams();
        params.put("siteId", siteId.toString());
        getHttpClient().postJsonRequestWithOmitAll(serviceUrl + "MOSF_FFIPS", params, handler);
    }
    
}
