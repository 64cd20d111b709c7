/*
 * Wraps the platform DialogFragment with one public close method that still works after the host
 * has saved state.
 */
package cn.beldavel.ihoo.view.wordPressEditor;

import android.app.DialogFragment;

/**
 * 编辑器中图片设置的对话框, 以tag "image-settings"加入FragmentManager,
 * 返回键时由宿主Activity调用dismissFragment关闭。
 */
public class ImageSettingsDialogFragment extends DialogFragment {
	/** 关闭对话框(状态已保存时也可关闭) */
	public void dismissFragment() {
		dismissAllowingStateLoss();
	}
}
