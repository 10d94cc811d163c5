/*
 * Serializable holder for one game's name, image address, title, description, download URL and
 * extra data. Every field starts as an empty string, so an instance built with the no-argument
 * constructor has no null fields.
 */
package com.tencent.singlegame.adsdk.logic;

import java.io.Serializable;

public class GameItem implements Serializable { // 单个游戏的封装类,游戏信息

	public GameItem(){	
	}
	public GameItem(String sGameName,String sGameImg,String sGameTitle,String sGameDesc,String sGameDownloadUrl,String sExtend) {
		this.sGameName = sGameName;
		this.sGameImg = sGameImg;
		this.sGameTitle = sGameTitle;
		this.sGameDesc = sGameDesc;
		this.sGameDownloadUrl = sGameDownloadUrl;
		this.sExtend = sExtend;
	}
	public String sGameName = "";//游戏名称
	public String sGameImg = "";//游戏图片的地址
	public String sGameTitle = "";//游戏简介标题
	public String sGameDesc = "";//游戏简介
	public String sGameDownloadUrl = "";//游戏下载地址
	public String sExtend = "";//扩展信息
}
