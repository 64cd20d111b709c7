/*
 * Shows two tag areas: the selected tags, which can be deleted, and gray recommended tags, which
 * are copied into the selection when tapped. Tags also reach the selection from SearchTagsActivity
 * through onActivityResult and addTag. list and recommendList are the same list objects their
 * TagAdapters render, so they are refilled in place and followed by notifyDataChanged. newTags
 * tracks only the tags added through addTag. Callers seed both areas with initSelectTag and
 * initRecommendTag, then read the selection through getTags, getNewTags and getSelectedTag.
 */
package cn.beldavel.ihoo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoTag;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.SearchTagsActivity;
import cn.beldavel.ihoo.adapter.TagAdapter;
import cn.beldavel.ihoo.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class TagRecommendFragment extends IFragment {
    private RelativeLayout rlAddTag;
    private TagFlowLayout tfLayout,tfCommendLayout;
    private TextView tvTitle,tvNote;
    private TagAdapter adapter,recommendAdapter;
    private List<MoTag> list=new ArrayList<>();
    private List<MoTag> newTags=new ArrayList<>();
    private List<MoTag> recommendList=new ArrayList<>();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tag_recommend_fragment, container, false);
        rlAddTag=(RelativeLayout)view.findViewById(R.id.rlAddTag);
        tfLayout=(TagFlowLayout)view.findViewById(R.id.tfLayout);
        tfCommendLayout=(TagFlowLayout)view.findViewById(R.id.tfCommendLayout);
        tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        tvNote=(TextView)view.findViewById(R.id.tvNote);
        tvTitle.setText("相关标签");
        // A non-empty "title" argument replaces the default heading, and a non-empty "note"
        // argument shows tvNote with that text.
        if(getArguments()!=null&&StringUtils.stringIsNotEmpty(getArguments().getString("title"))){
        	tvTitle.setText(getArguments().getString("title"));
        }
        tvNote.setVisibility(View.GONE);
        if(getArguments()!=null&&StringUtils.stringIsNotEmpty(getArguments().getString("note"))){
        	tvNote.setVisibility(View.VISIBLE);
        	tvNote.setText(getArguments().getString("note"));
        }
        // Both tag areas stay hidden until their lists receive tags.
        tfLayout.setVisibility(View.GONE);
        initTagAdapter(container);
        tfLayout.setAdapter(adapter);
        
        tfCommendLayout.setVisibility(View.GONE);
        initRecommendTagAdapter(container);
        tfCommendLayout.setAdapter(recommendAdapter);
        
        rlAddTag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mActivity,SearchTagsActivity.class);
				TagRecommendFragment.this.startActivityForResult(intent, IHooActivity.REQUEST_CODE_SELECT_TAG);
			}
		});
        
        return view;
    }
    
    /**
     * Tapping a selected tag reads the MoTag stored under R.id.tag_object on its view and deletes
     * it.
     */
    private void initTagAdapter(ViewGroup container){
    	adapter=new TagAdapter(list,mActivity,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoTag moTag=(MoTag)v.getTag(R.id.tag_object);
				delete(moTag);
			}
		},true ,container);
    }
    
    /**
     * A tapped recommendation goes through addTag, so a name already selected is ignored. The
     * recommendation stays in recommendList and keeps showing.
     */
    private void initRecommendTagAdapter(ViewGroup container){
    	recommendAdapter=new TagAdapter(recommendList,mActivity,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoTag moTag=(MoTag)v.getTag(R.id.tag_object);
				addTag(moTag);
			}
		},false, container);
    	recommendAdapter.setBackground(R.drawable.bg_tag_item_gray, null);
    	recommendAdapter.setTextColor(R.color.tag_text_color_gray, null);
    }
    
	/**
	 * Replaces the recommended tags with a copy of the given list.
	 */
	public void initRecommendTag(List<MoTag> myTagWithStatus) {
		initTag(recommendList, myTagWithStatus, tfCommendLayout, recommendAdapter);
	}
	
	/**
	 * Clears the first list and refills it from the second, keeping the list object the adapter
	 * holds. It shows the layout only when the second list is non-empty. The second list must be
	 * non-null, or addAll throws.
	 */
	private void initTag(List<MoTag> myTagWithStatus,List<MoTag> tagList,TagFlowLayout layout,TagAdapter tagAdapter){
		if(myTagWithStatus==null){
			myTagWithStatus=new ArrayList<>();
		}
		myTagWithStatus.clear();
		myTagWithStatus.addAll(tagList);
		if (tagList.size() > 0) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
		tagAdapter.notifyDataChanged();
	}
    
	/**
	 * Replaces the selected tags with a copy of the given list. These are not added to newTags.
	 */
	public void initSelectTag(List<MoTag> selectedTagWithStatus) {
		initTag(list, selectedTagWithStatus, tfLayout, adapter);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==IHooActivity.REQUEST_CODE_SELECT_TAG){
			if(resultCode==Activity.RESULT_OK){
				MoTag tag=(MoTag)data.getSerializableExtra("tag");
				addTag(tag);
			}
		}
	}
	
	/**
	 * Matches duplicates by name only. A name already selected returns early but still leaves the
	 * selected area visible.
	 */
	public void addTag(MoTag tag){
		tfLayout.setVisibility(View.VISIBLE);
		if(list==null){
			list=new ArrayList<>();
		}
		
		if(list.size()>0){
			for(MoTag objTag:list){
				if(objTag.name.equals(tag.name)){
					return;
				}
			}
		}
		
		list.add(tag);
		newTags.add(tag);
		adapter.notifyDataChanged();
	}
	
	/**
	 * Returns "" when there are no tags, or null after a toast when there are more than 10.
	 * Otherwise it joins the tags with commas, giving the name when the id is null or 0 and "tag_"
	 * plus the id otherwise. For example, ids 5 and 0 named a and b give "tag_5,b".
	 */
	public String getTags(){
		if(list==null||list.size()==0){
			return "";
		}
		if(list.size()>10){
			ViewUtils.showToast("标签数不能超过10个");
			return null;
		}
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<list.size();i++){
			MoTag tag=list.get(i);
			if(i==0){
				buffer.append((tag.getId()==null||tag.getId()==0)?tag.name:"tag_"+tag.getId().toString());
			}else{
				buffer.append(","+((tag.getId()==null||tag.getId()==0)?tag.name:"tag_"+tag.getId().toString()));
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Encodes each tag added by addTag as id|name, using 0 when the id is null or 0. For example,
	 * "0|b,5|a".
	 */
	public String getNewTags(){
		if(newTags==null||newTags.size()==0){
			return "";
		}
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<newTags.size();i++){
			MoTag tag=newTags.get(i);
			if(i==0){
				buffer.append((tag.getId()==null||tag.getId()==0)?"0|"+tag.name:tag.getId()+"|"+tag.name);
			}else{
				buffer.append(","+((tag.getId()==null||tag.getId()==0)?"0|"+tag.name:tag.getId()+"|"+tag.name));
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * For each id|name entry of tagIds, in order, emits the first selected tag whose id string
	 * equals the id part, as id|name. Entries with no match are dropped. For example, "5|x,7|y"
	 * with only tag a of id 5 gives "5|a".
	 */
	public String getSelectedTag(String tagIds){
		if(StringUtils.stringIsEmpty(tagIds)||list==null||list.size()==0){
			return "";
		}
		String[] tagIdArr=tagIds.split(",");
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<tagIdArr.length;i++){
			String tagId=tagIdArr[i];
			String[] tagIdName=tagId.split("[|]");
			for(MoTag tag:list){
				if(tag.getId()!=null&&tagIdName[0].equals(tag.getId().toString())){
					if(buffer.length()>0){
						buffer.append(","+((tag.getId()==null||tag.getId()==0)?"0|"+tag.name:tag.getId()+"|"+tag.name));
					}else{
						buffer.append((tag.getId()==null||tag.getId()==0)?"0|"+tag.name:tag.getId()+"|"+tag.name);
					}
					break;
				}
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Removes the first name match from list and from newTags, then hides the selected area once
	 * list is empty. Recommendations are left alone.
	 */
	private void delete(MoTag moTag){
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				if(list.get(i).name.equals(moTag.name)){
					list.remove(i);
					break;
				}			
			}
		}
		
		if(newTags!=null&&newTags.size()>0){
			for(int i=0;i<newTags.size();i++){
				if(newTags.get(i).name.equals(moTag.name)){
					newTags.remove(i);
					break;
				}			
			}
		}
		
		adapter.notifyDataChanged();
		if(list.size()==0){
			tfLayout.setVisibility(View.GONE);
		}
	}
}
