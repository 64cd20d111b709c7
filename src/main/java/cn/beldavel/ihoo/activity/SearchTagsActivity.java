/*
 * Searches tags by keyword and returns either a chosen result or a new tag named after the
 * searched text. A search fills the shared list through MoTagService and refreshes the adapter,
 * which also reveals the "add tag" row. Tapping a result or the add row returns the tag. With
 * isWeb the tag is broadcast as text; otherwise it is returned as a MoTag result under "tag".
 * Either way the activity finishes.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihold.service.MoTagService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.CommonSimpleAdapter;
import cn.beldavel.ihoo.adapter.CommonSimpleHolder;
import cn.beldavel.ihoo.view.CommonHeaderBar;

import java.util.ArrayList;
import java.util.List;

public class SearchTagsActivity extends IHooActivity implements View.OnClickListener{
    private RelativeLayout rlBack,rlAddTag;
    private EditText etInput;
    private TextView btnSearch,tvTagName;
    private ListView lvList;
    private CommonSimpleAdapter<MoTag> adapter;
    private List<MoTag> list = new ArrayList<MoTag>();
    private boolean isWeb;
    private String bcName;
    private String mainTitle;
    /**
     * Matches whitespace, a comma or a vertical bar; used to reject new tag names.
     */
    private final String reg = "\\s|\\,|\\|";
    /**
     * Used to reject new tag names that begin with "tag_".
     */
    private final String tagReg = "^tag_";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tag);
        isWeb=getIntent().getBooleanExtra("isWeb", false);
        if(getIntent().hasExtra("bcName"))
            bcName = getIntent().getStringExtra("bcName");
        if(getIntent().hasExtra("mainTitle"))
            mainTitle = getIntent().getStringExtra("mainTitle");
        initView();
    }

    private void initView(){
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        etInput = (EditText) findViewById(R.id.etInput);
        btnSearch = (TextView) findViewById(R.id.btnSearch);
        rlAddTag = (RelativeLayout) findViewById(R.id.rlAddTag);
        tvTagName = (TextView) findViewById(R.id.tvTagName);
        lvList = (ListView) findViewById(R.id.lvList);

        initHeaderBar();
        initAdapter();
        lvList.setAdapter(adapter);
        rlBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        rlAddTag.setOnClickListener(this);
        // Both the list and the add row stay hidden until a search completes.
        rlAddTag.setVisibility(View.GONE);
        lvList.setVisibility(View.GONE);
    }

    private void initHeaderBar(){
        String title = StringUtils.stringIsNotEmpty(mainTitle)?mainTitle:"选择标签";
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, title, "", null, null,false);

    }

    private void initAdapter(){
        // The adapter wraps list itself, so searches clear and refill it in place and then notify.
        adapter = new CommonSimpleAdapter<MoTag>(SearchTagsActivity.this,list,R.layout.search_tag_item) {
            @Override
            public void convert(CommonSimpleHolder holder, final MoTag item) {
                holder.getConvertView().setPadding(0, 0, 0, 0);
                holder.setText(R.id.tvTagName, item.name);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //标签选择
                        if(isWeb){//如果是web页面，传递标签数据给web页面
                            // Web callers get "id|name", so id 5 and name "shoe" are sent as
                            // "5|shoe"; a newly created tag sends only its name.
                            retrunValueInWeb(item.getId()+"|"+item.name);
                        }else {
                            returnValue(item);
                        }
                    }
                });
            }

        };
    }

    private void searchTagsByKeywords(final String keyWord){
        showLoading(R.string.system_loading);//显示加载
        //查询标签
        MoTagService.searchTagsByKeywords(keyWord, new QnServiceHandler<MoTag>(){
            @Override
            public void onComplete(QnServiceResult<MoTag> qnServiceResult) {
                hideLoading(); //隐藏加载
                // The add row is shown after every completed search, even a failed one.
                rlAddTag.setVisibility(View.VISIBLE);//显示创建标签按钮
                // An empty errCode means success; any other code is left to the base handler.
                if(qnServiceResult.errCode.equals("")){ //如果没有错误
                    if(list==null) //如果列表为空，初始化列表
                        list = new ArrayList<MoTag>();
                    list.clear(); //清除所有列表
                    MoTagService.initTag(list,qnServiceResult.string,true); //搜索标签填充列表
                    adapter.notifyDataSetChanged();
                    if(list.size()>0) //如果列表大于0，显示列表
                        lvList.setVisibility(View.VISIBLE);
                    else //如果列表等于0，不显示列表
                        lvList.setVisibility(View.GONE);
                    // The add row keeps the searched keyword, so creating a tag uses this text,
                    // not whatever is in the input now.
                    tvTagName.setText(keyWord);//设置标签名称为搜索文字
                }else{
                    super.onComplete(qnServiceResult);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==rlBack){ //如果是标签返回，关闭当前页面
            finish();
        }else if(v==btnSearch){ //如果是查询标签按钮
            if(StringUtils.stringIsEmpty(etInput.getText().toString())){ //判断输入内容是否为空，为空提示
                ViewUtils.showToast("请输入标签名称");
                return;
            }
            hideKeyboard(etInput); //隐藏软键盘，调用searchTagsByKeywords(String keyWord)方法搜索标签
            searchTagsByKeywords(etInput.getText().toString());

        }else if(v==rlAddTag){ //如果是创建标签
            String tagName = tvTagName.getText().toString(); //获取TextView的名称，判断合法性，不合法提示用户
            if(StringUtils.stringIsEmpty(tagName)){
                ViewUtils.showToast("请输入标签");
                return;
            }else if(StringUtils.hasFace(tagName)){
                ViewUtils.showToast("标签不能包含表情");
                return;
            }else if(StringUtils.hasSpecialChar(reg,tagName)){
                ViewUtils.showToast("标签不能包含空格,逗号（,）或竖线（｜）");
                return;
            }else if(StringUtils.hasSpecialChar(tagReg,tagName)){
                ViewUtils.showToast("不能以tag_开头");
                return;
            }else if(StringUtils.lengthByGbkBytes(tagName)>20){
                Log.i("tag length:"+StringUtils.lengthByGbkBytes(tagName));
                ViewUtils.showToast("标签字符数过长，应小于10个字符");
                return;
            }
            if(isWeb){
                retrunValueInWeb(tagName);
            }else{
                MoTag mt = new MoTag();
                // A new tag is returned with id 0 and the typed name.
                mt.setId(0L);
                mt.name = tagName;
                returnValue(mt);
            }


        }
    }





    /**
     * Puts the tag under "tag" with RESULT_OK, hides the keyboard and finishes.
     */
    private void returnValue(MoTag mt){ //将创建或者搜索的标签返回主页面
        Intent intent = new Intent();
        intent.putExtra("tag",mt);
        setResult(RESULT_OK,intent);
        hideKeyboard(etInput);
        finish();
    }

    private void retrunValueInWeb(final String tagName) {//将创建和搜索的标签返回web页面
        // The broadcast and finish run on the UI thread; the action is "bcName" or a default one,
        // and delivery is limited to this app's package.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(StringUtils.stringIsNotEmpty(bcName)? bcName:"quan.bc.tag_selector");
                intent.setPackage(getPackageName());
                intent.putExtra("webNotificationData", tagName);
                sendBroadcast(intent);//将返回值传入web
                finish();
            }
        });

    }
}
