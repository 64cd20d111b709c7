/*
 * Lists one user's albums in a grid, using relateId from the intent or else the current user.
 * onResume reloads the list from the service only when the cache is stale. Both the header's add
 * button and the empty-list hint open a single-text dialog; onActivityResult turns a non-empty
 * answer into a new album and then reloads the list. Result code 116 instead renames the album
 * whose id is in the albumId field and updates only that entry in the local list.
 */
package cn.beldavel.ihoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.UserMyAlbumListAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqAlbum;
import cn.beldavel.ihquan.service.MqAlbumService;

import java.util.ArrayList;

public class UserMyAlbumListActivity extends IHooActivity implements View.OnClickListener {

	/**
	 * Id of the album that a request-116 result renames.
	 */
	public long albumId ;

	private Long relateId;

	private GridView gvAlbumList;
	private TextView tvNoDataHint;

	private ArrayList<MqAlbum> albumList = new ArrayList<MqAlbum>();

	private UserMyAlbumListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_album_list);
		setCacheInfo(new CacheItem[]{CacheItem.USER_ALBUM_LIST});
		
		// A missing extra reads as 0, and 0 is then replaced by the current user's id.
		relateId = getIntent().getLongExtra("relateId", 0L);
		if (relateId.equals(0L)) {
			relateId = MoUserService.getCurrentUserId();
		}
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCacheExpired()) {
			getAlbumList();
		}
	}

	private void initView() {
		gvAlbumList = (GridView) findViewById(R.id.gvAlbumList);
		tvNoDataHint = (TextView) findViewById(R.id.tvNoDataHint);
		initHeaderBar();

		adapter = new UserMyAlbumListAdapter(UserMyAlbumListActivity.this, albumList);
		gvAlbumList.setAdapter(adapter);

		tvNoDataHint.setVisibility(View.GONE);

		tvNoDataHint.setOnClickListener(this);

	}

	private void initHeaderBar() {
		headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "我的相册",null,
				R.drawable.btn_add_album, null,false);
		headerBar.btnHeaderRight1.setBackgroundResource(R.drawable.btn_add_album);
		headerBar.btnHeaderRight1.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == headerBar.btnHeaderRight1) {
			// Both entry points open the same new-album dialog, and its answer comes back under
			// REQUEST_CODE_NEW_ALBUM.
			DialogUtils.showEditTextDialog(UserMyAlbumListActivity.this, DialogEditTextActivity.REQUEST_CODE_NEW_ALBUM, DialogEditTextActivity.TYPE_SINGLE_TEXT,
					getResources().getString(R.string.dialog_edit_new_album_title),
					"", 
					getResources().getString(R.string.dialog_edit_new_album_hint),
					"", true, "", 15,
					getResources().getString(R.string.btn_ok));
		} else if (view == tvNoDataHint) {
			DialogUtils.showEditTextDialog(UserMyAlbumListActivity.this, DialogEditTextActivity.REQUEST_CODE_NEW_ALBUM, DialogEditTextActivity.TYPE_SINGLE_TEXT,
					getResources().getString(R.string.dialog_edit_new_album_title),
					"",
					getResources().getString(R.string.dialog_edit_new_album_hint),
					"", true, "", 15,
					getResources().getString(R.string.btn_ok));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == DialogEditTextActivity.REQUEST_CODE_NEW_ALBUM && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			// An empty entered name is ignored and no album is created.
			if(bundle.getString("value").equals("")){
				return;
			}
			addAlbum(bundle.getString("value"));
		}else if (requestCode == 116 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle.getString("value").equals("")) {
				return;
			}
			//编辑相册
			updateAlbum(albumId, "name", bundle.getString("value"));
		}
	}
	
	/**获取相册列表**/
	private void getAlbumList(){
		showLoading(R.string.system_loading);
		// On success albumList is cleared and refilled, and an empty result hides the grid behind
		// a clickable hint for creating an album. A failure is passed to the base handler and
		// leaves the old list.
		MqAlbumService.getAlbumList(MqAlbumService.TYPE_USER, relateId, null, new QnServiceHandler<MqAlbum>() {
			@Override
			public void onComplete(QnServiceResult<MqAlbum> result) {
				hideLoading();
				if(result.errCode.equals("")){
					notifyCacheDataUpdated();
					albumList.clear();
					if(result.list != null && result.list.size() > 0 ){
						albumList.addAll(result.list);
						tvNoDataHint.setVisibility(View.GONE);
						gvAlbumList.setVisibility(View.VISIBLE);
					}else{
						tvNoDataHint.setVisibility(View.VISIBLE);
						gvAlbumList.setVisibility(View.GONE);
						tvNoDataHint.setText("还无相册，新建相册");
						tvNoDataHint.setTextColor(getResources().getColor(R.color.list_no_content_can_click));
					}
					adapter.notifyDataSetChanged();
				}else{
					super.onComplete(result);
				}
			}
		});
	}
	
	private void addAlbum(String str){
		showLoading(R.string.system_loading);
		// After a successful add, the whole list is fetched again instead of inserting the new
		// album locally.
		MqAlbumService.addAlbum(MqAlbumService.TYPE_USER, str, new QnServiceHandler<MqAlbum>() {
			@Override
			public void onComplete(QnServiceResult<MqAlbum> result) {
				hideLoading();
				if(result.errCode.equals("")){
					getAlbumList();
				}else{
					super.onComplete(result);
				}
			}
		});
	}

	private void updateAlbum(final Long albumId, String field, String newValue) {
		showLoading(R.string.system_loading);
		// On success only the matching local album's name is replaced, taken from the returned
		// entity, with no reload; albums with a null id are skipped.
		MqAlbumService.updateAlbum(albumId, field, newValue, new QnServiceHandler<MqAlbum>() {
			@Override
			public void onComplete(QnServiceResult<MqAlbum> result) {
				hideLoading();
				if (result.errCode.equals("")) {
					for (MqAlbum mqAlbum : albumList) {
						if (mqAlbum.getId()!=null && mqAlbum.getId().equals(albumId)) {
							mqAlbum.name = result.entity.name;
							break;
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					super.onComplete(result);
				}
			}
		});
	}
}
