package cn.beldavel.ihold.service;

import cn.beldavel.android.service.BaseService;

/**
 * 分享资源Service
 * 
 */
public class MoShareResourceService extends BaseService {
	/**
	 * 电影类型
	 */
	public static final Byte[] TYPE_MOVIE = new Byte[] { (byte) 1, (byte) 11, (byte) 30 };

	/**
	 * 宠物类型
	 */
	public static final Byte[] TYPE_PET = new Byte[] { (byte) 2, (byte) 11, (byte) 30 };

	/**
	 * 段子类型
	 */
	public static final Byte[] TYPE_FUN = new Byte[] { (byte) 3, (byte) 11, (byte) 30 };

	/**
	 * 动漫类型
	 */
	public static final Byte[] TYPE_CARTOON = new Byte[] { (byte) 4, (byte) 11, (byte) 30 };

	/**
	 * 图片类型
	 */
	public static final Byte[] TYPE_IMAGE = new Byte[] { (byte) 11, (byte) 11, (byte) 30 };

	/**
	 * 音乐类型
	 */
	public static final Byte[] TYPE_MUSIC = new Byte[] { (byte) 12, (byte) 11, (byte) 30 };

}
