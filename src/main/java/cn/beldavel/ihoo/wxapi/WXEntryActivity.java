/*
 * Handles results that the WeChat SDK delivers to this activity. Every launch or new intent is
 * read as a SendAuth response, and then the activity finishes. A response with no openId and an
 * errCode of 0 opens the login screen with the auth code. A response that has an openId is
 * reported to the current BaseActivity as a share result.
 */
package cn.beldavel.ihoo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.log.Log;
import cn.beldavel.ihoo.activity.AppLoginActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * onReq：接受微信的请求；
 * onResp：接受微信的返回；
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    
    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handleIntent( this.getIntent() );
        
    }
    
    @Override
    protected void onNewIntent( Intent intent)
    {
        super.onNewIntent(intent);
        this.handleIntent( intent );
    }
    
    @Override
    public void onReq( BaseReq req )
    {
        // onReq and onResp only log, and results are read in handleIntent instead.
        Log.e( "onReq" );
    }
    
    @Override
    public void onResp( BaseResp resp )
    {
        Log.e( "onResp" );
    }
    
    private void handleIntent(Intent intent) 
    {
        SendAuth.Resp  resp = new SendAuth.Resp( intent.getExtras() );
        String code = resp.openId;
        // Whether openId is present decides the branch; a missing openId with a nonzero errCode
        // starts nothing.
        if( code == null )
        {
            if( resp.errCode == 0 )
            {
                //登录主界面
                Intent intent2 = new Intent( this, AppLoginActivity.class );
                intent2.putExtra( "WeiXinLoginCode", resp.code );
                startActivity( intent2 );
            }
        }
        else
        {
            if( BaseActivity.currentActivity != null )
            {
                //分享成功或失败的事件
                BaseActivity.currentActivity.onShareCompleted( resp.errCode == 0 );
            }

        }
        // Finishes on every branch, including a failed login.
        this.finish(); 
        
    }
}
