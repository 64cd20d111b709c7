/*
 * Lets the user build a list of tags. Tapping the add area opens SearchTagsActivity for a result,
 * onActivityResult passes the picked tag to addTag, and tapping a shown tag deletes it. list holds
 * every shown tag and is the same list object the TagAdapter renders, so it is changed in place
 * and then notifyDataChanged is called. newTags holds only the tags added through addTag. initTag
 * seeds the list, and callers read the result as strings through getTags, getNewTags and
 * getSelectedTag.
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

public class TagFragment extends IFragment {
    private RelativeLayout rlAddTag;
    private TagFlowLayout tfLayout;
    private TextView tvTitle;
    private TagAdapter adapter;
    private List<MoTag> list=new ArrayList<>();
    private List<MoTag> newTags=new ArrayList<>();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tag_fragment, container, false);
        rlAddTag=(RelativeLayout)view.findViewById(R.id.rlAddTag);
        tfLayout=(TagFlowLayout)view.findViewById(R.id.tfLayout);
        tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText("相关标签");
        // A non-empty "title" argument replaces the default heading.
        if(getArguments()!=null&&StringUtils.stringIsNotEmpty(getArguments().getString("title"))){
        	tvTitle.setText(getArguments().getString("title"));
        }
        // The tag area stays hidden until initTag or addTag supplies a tag.
        tfLayout.setVisibility(View.GONE);
        initTagAdapter(container);
        tfLayout.setAdapter(adapter);
        
        rlAddTag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mActivity,SearchTagsActivity.class);
				TagFragment.this.startActivityForResult(intent, IHooActivity.REQUEST_CODE_SELECT_TAG);
			}
		});
        
        return view;
    }
    
    /**
     * Tapping a rendered tag reads the MoTag stored under R.id.tag_object on its view and deletes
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
	 * Copies into the existing list instead of replacing it, because the adapter holds that list
	 * object. Seeded tags are not added to newTags, and a null argument throws.
	 */
	public void initTag(List<MoTag> myTagWithStatus) {
		if(this.list==null){
			this.list=new ArrayList<>();
		}
		this.list.clear();
		this.list.addAll(myTagWithStatus);
		if (myTagWithStatus.size() > 0) {
			tfLayout.setVisibility(View.VISIBLE);
		} else {
			tfLayout.setVisibility(View.GONE);
		}
		adapter.notifyDataChanged();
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
	 * Duplicates are matched by name only. Picking a tag already shown returns early but still
	 * leaves the tag area visible.
	 */
	private void addTag(MoTag tag){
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
	 * Otherwise it returns a comma list where a tag with id null or 0 gives its name and any other
	 * tag gives "tag_" plus its id. For example, tag a with id 5 and tag b with id 0 give
	 * "tag_5,b".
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
	 * b with no id then a with id 5 gives "0|b,5|a".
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
	 * For each id|name entry of tagIds, in order, emits the first shown tag whose id string equals
	 * the id part, as id|name. Entries with no match are dropped and repeated ids repeat. For
	 * example, "5|x,7|y" with only tag a of id 5 shown gives "5|a".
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
	 * Removes the first name match from list and from newTags, then hides the area once list is
	 * empty.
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
