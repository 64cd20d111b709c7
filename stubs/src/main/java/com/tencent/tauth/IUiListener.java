// Stand-in for com.tencent.tauth.IUiListener (QQ Connect SDK; plain stand-in).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
