/*
 * Defines what the host uses to drive an editor: HTML in and out, batched image insertion, image
 * replacement by media id, and settings set from outside. onAttach casts the host Activity to
 * EditorFragmentListener, so a host that does not implement it fails there with
 * ClassCastException. Subclasses report back through mEditorFragmentListener, including
 * onEditorFragmentInitialized once the editor is ready.
 */
package cn.beldavel.ihoo.view.wordPressEditor;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.view.DragEvent;

import java.util.ArrayList;

import org.wordpress.android.util.helpers.MediaFile;

/**
 * 富文本编辑器Fragment的接口: 内容以HTML读写, 图片以MediaFile插入或替换。
 * 宿主Activity须实现EditorFragmentListener, 编辑器就绪后回调onEditorFragmentInitialized。
 */
public abstract class EditorFragmentAbstract extends Fragment {

	public abstract void setTitlePlaceholder(CharSequence placeholderText);

	public abstract void setContentPlaceholder(CharSequence placeholderText);

	/** 设置正文HTML */
	public abstract void setContent(CharSequence html);

	/** 取正文HTML; 编辑器视图尚未建立时抛IllegalEditorStateException */
	public abstract CharSequence getContent() throws EditorFragment.IllegalEditorStateException;

	/**
	 * 在光标处插入一张图片(与同一批的其它图片一起, 在finishAppendMediaFile时放入正文)。
	 *
	 * @param mediaFile   图片, 须已设置mediaId
	 * @param mediaUrl    本地路径或网络地址
	 * @param imageLoader 未使用, 图片由编辑器自行加载
	 */
	public abstract void appendMediaFile(MediaFile mediaFile, String mediaUrl, Object imageLoader);

	/** 一批appendMediaFile结束 */
	public abstract void finishAppendMediaFile();

	/** 用mediaUrl的图片替换正文中id为mediaIdToReplace的图片 */
	public abstract void changeMediaFile(MediaFile mediaFile, String mediaUrl, String mediaIdToReplace);

	/**
	 * Set in onAttach and null before it, so subclasses may call it only after attaching.
	 */
	protected EditorFragmentListener mEditorFragmentListener;
	protected boolean mFeaturedImageSupported;
	/**
	 * Stored as a string; EditorFragment parses it as a whole number of dp, so the value must be
	 * numeric when images load.
	 */
	protected String mBlogSettingMaxImageWidth;
	protected boolean mDebugModeEnabled;
	protected boolean mIsLocalDraft;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mEditorFragmentListener = (EditorFragmentListener) activity;
	}

	public void setFeaturedImageSupported(boolean featuredImageSupported) {
		mFeaturedImageSupported = featuredImageSupported;
	}

	/** 正文中图片的最大显示宽度(dp) */
	public void setBlogSettingMaxImageWidth(String blogSettingMaxImageWidth) {
		mBlogSettingMaxImageWidth = blogSettingMaxImageWidth;
	}

	public void setDebugModeEnabled(boolean debugModeEnabled) {
		mDebugModeEnabled = debugModeEnabled;
	}

	public void setLocalDraft(boolean isLocalDraft) {
		mIsLocalDraft = isLocalDraft;
	}

	/**
	 * 编辑器回调宿主Activity的接口
	 */
	public interface EditorFragmentListener {
		/**
		 * EditorFragment calls this from onActivityCreated, after its content view exists.
		 */
		void onEditorFragmentInitialized();

		void onSettingsClicked();

		void onAddMediaClicked();

		void onMediaRetryClicked(String mediaId);

		void onMediaUploadCancelClicked(String localMediaId, boolean isVideoPress);

		void onFeaturedImageChanged(long mediaId);

		void onVideoPressInfoRequested(String videoId);

		String onAuthHeaderRequested(String url);

		void saveMediaFile(MediaFile mediaFile);

		/**
		 * EditorFragment reports IMAGE_EDITED here when an image in the text is tapped, right
		 * before onChangeMedia.
		 */
		void onTrackableEvent(TrackableEvent event);

		/** 点击了正文中的图片, 要更换它 */
		void onChangeMedia(String localMediaId);
	}

	/**
	 * 拖放媒体到编辑器的回调接口
	 */
	public interface EditorDragAndDropListener {
		void onMediaDropped(ArrayList<Uri> mediaUri);

		void onRequestDragAndDropPermissions(DragEvent dragEvent);
	}

	/** 统计用的编辑器事件 */
	public enum TrackableEvent {
		/** 点击正文中的图片进行更换 */
		IMAGE_EDITED
	}
}
