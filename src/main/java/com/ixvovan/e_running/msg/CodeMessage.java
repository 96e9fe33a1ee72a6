/*
 * Carries a barcode code together with optional user info, balance and text values. CodePager
 * reads only getCode from it.
 */
package com.ixvovan.e_running.msg;

import com.ixvovan.e_running.bean.UserJson;

public class CodeMessage {
	private String code;
	private String money;
	private UserJson infoJson;
	private String editText;
	public String nearBus;
	/**
	 * Starts as true; setTAG is the only method that changes it.
	 */
	public boolean tag = true;

	public CodeMessage(String code) {
		this.code = code;
	}
	public CodeMessage() {
	}
	
	public String getCode() {
		return code;
	}
	public void setUserInfo(UserJson userInfo) {
		this.infoJson=userInfo;
	}
	public UserJson getUserInfo(){
		return this.infoJson;
	}
	public void setMoney(String money){
		this.money=money;
	}
	public String getMoney(){
		return this.money;
	}
	public void setFindBus(String busline){
		
	}
	public void setTAG(boolean tag){
		this.tag=tag;
	}
	public boolean getTAG(){
		return tag;
	}
	public void setText(String text){
		this.editText=text;
	}
	public String getText(){
		return this.editText;
	}
	
}
