/*
 * Stored backup record extending BaseDomain, with app and user ids, the backup content, a related
 * amount, the last backup time and a version code.
 */
package cn.beldavel.ihclock.entity;

import cn.beldavel.android.core.BaseDomain;
import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;

import java.util.Date;

@Domain(name = "MaDataBackup")
public class MaDataBackup extends BaseDomain<MaDataBackup>{
	private static final long serialVersionUID = 1L;
	@Column(name="appId")
	public Long appId;
	@Column(name="userId")
	public Long userId;
	@Column(name="content")
	public String content;
	@Column(name="relateAmount")
	public Integer relateAmount;
	@Column(name="lastBackupTime")
	public Date lastBackupTime;
	@Column(name="versionCode")
	public Integer versionCode;
}
