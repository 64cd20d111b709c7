package cn.beldavel.android.partner.domain;

/**
 * 已发出的微博
 */
public class WeiboStatus {

	private String id;
	private String text;

	public WeiboStatus(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
