package cn.beldavel.ihoo.view.wordPressEditor;

/**
 * 标记接口: 实现它的编辑器可以接收本地图片的上传进度。
 * RichEditorActivity据此(instanceof)决定是否为新插入的图片登记上传。
 */
public interface EditorMediaUploadListener {
}
