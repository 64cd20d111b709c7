/*
 * A reusable row holder for list adapters. get either inflates the item layout and stores a new
 * holder as that view's tag, or takes the holder back from a recycled view's tag and updates its
 * position. getView caches each findViewById result by id in a SparseArray. Each setter looks up a
 * child through that cache, changes it and returns the holder, so calls can be chained. The image
 * setters cast the context to IHooActivity, so a holder that uses them must be built with such an
 * activity.
 */
package cn.beldavel.ihoo.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.manager.ImageManager;

public class CommonSimpleHolder {
    /**
     * Child views keyed by view id, filled lazily by getView; the entries belong to the single
     * convertView this holder owns.
     */
    private SparseArray<View> vList;
    private View convertView;
    private Context context;
    private int position;


    public CommonSimpleHolder(Context context,int position,int itemLayoutId,ViewGroup parent){
        this.position=position;
        vList=new SparseArray<View>();
        convertView= ViewUtils.buildView(itemLayoutId,context,parent);
        // Tagging the row with its holder is what lets get find the holder again when the list
        // recycles this view.
        convertView.setTag(this);
        this.context=context;
    }

    /**
     * On a recycled view the tag is cast to CommonSimpleHolder and itemLayoutId is ignored, so
     * rows passed through here must all share the layout that holder was built for.
     */
    public static CommonSimpleHolder get(Context context,int position, int itemLayoutId, View convertView,ViewGroup parent){
        if (convertView==null) {
            return new CommonSimpleHolder(context,position,itemLayoutId,parent);
        }else {
            System.out.println("position:"+position+", position"+convertView);
            CommonSimpleHolder holder=(CommonSimpleHolder) convertView.getTag();
            // A recycled row now stands for a different item, so the stored position is
            // overwritten before the holder is reused.
            holder.position=position;
            return (CommonSimpleHolder) convertView.getTag();
        }
    }

    public View getConvertView(){
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId){
        View view= vList.get(viewId);
        // A null result from findViewById is cached as null too, so an id that is absent from the
        // layout is searched again on every call.
        if (view==null){
            view= convertView.findViewById(viewId);
            vList.put(viewId,view);
        }
        // Unchecked cast: if the caller's target type does not match the real view, the
        // ClassCastException is raised at the caller's assignment.
        return (T) view;
    }

    public int getPosition(){
        return position;
    }

    public CommonSimpleHolder setText(int viewId,String text){
        TextView view= getView(viewId);
        view.setText(text);
        return this;
    }

    public CommonSimpleHolder setImage(int viewId, String pathOrUrl) {
    	ImageView view = getView(viewId);
    	// Loads through ImageManager with the photo-list thumbnail type; the context cast requires
    	// the holder to be built with an IHooActivity.
    	ImageManager.loadImageM(pathOrUrl, view, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, ((IHooActivity)context).getWindowManager(), null, null);
    	return this;
    }
    
    public CommonSimpleHolder setImageS(int viewId, String pathOrUrl) {
    	ImageView view = getView(viewId);
    	// Makes the same ImageManager call, with the same thumbnail type, as setImage(int,
    	// String).
    	ImageManager.loadImageM(pathOrUrl, view, ImageManager.DB_BITMAP_TYPE_PHOTO_LIST_THUMB, ((IHooActivity)context).getWindowManager(), null, null);
    	return this;
    }
    
    public CommonSimpleHolder setImage(int viewId, Integer resId) {
    	// A null resource id leaves the image unchanged; the check comes before the Integer is
    	// unboxed for setImageResource.
    	if (resId != null) {
    		ImageView view = getView(viewId);
        	view.setImageResource(resId);
    	}
    	return this;
    }
    
    public CommonSimpleHolder setViewVisibility(int viewId,int visibility){
        View view= getView(viewId);
        view.setVisibility(visibility);
        return this;
    }


    public CommonSimpleHolder setViewBackground(int viewId,int resId){
        View view= getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public CommonSimpleHolder setViewOnClickListen(int viewId, View.OnClickListener listener){
        View view= getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public CommonSimpleHolder setTagObject(int viewId,int key,Object object){
        View view= getView(viewId);
        // The object is stored under the given key on the child view, not on the row view that
        // carries the holder.
        view.setTag(key,object);
        return this;
    }

}
