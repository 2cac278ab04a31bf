/*
 * Holds the profile returned at login: a numeric id and session token, account and channel
 * details, contact and personal fields, numeric region codes, int fields named for phone, QQ,
 * Weibo and email binding, and account and pay status codes. It is a flat getter/setter bean with
 * no validation and no derived values, so every getter returns exactly what was assigned. Unset
 * numeric fields read as 0 and unset strings read as null. Callers therefore cannot tell a missing
 * value from a real 0 by looking at this object alone.
 */
package com.weltano.yfl.entity;

/**
 * 登录返回的用户信息
 */
public class UserInfoEntity extends Entity {

	/**
	 * A long, unlike the int user ids in the other entities here, so ids beyond the int range
	 * survive. Code that compares it with an int id must widen that int rather than cast this
	 * value down.
	 */
	private long userid;
	/**
	 * Kept as a plain string; the class has no expiry or issue time alongside it.
	 */
	private String token;
	private String username;
	/**
	 * An integer code whose values are not defined in this class; check what the server sends
	 * before branching on it.
	 */
	private int accounttype;
	private String channelid;
	private String email;
	private String head;
	private String phone;
	private String nickname;
	private String realname;
	private String cardid;
	/**
	 * An int code rather than an enum. Because 0 is also the value when nothing was sent, 0 alone
	 * cannot separate "unknown" from a real code.
	 */
	private int gender;
	/**
	 * Kept as a string, so no date parsing or format check happens here.
	 */
	private String birthday;
	/**
	 * Country, province and city are numeric codes rather than names; turning them into display
	 * text needs a lookup outside this class.
	 */
	private int country;
	private int province;
	private int city;
	/**
	 * Also an int code with no mapping in this class.
	 */
	private int blood;
	private String zipcode;
	private String qq;
	private String sinamicroblog;
	private String education;
	private String school;
	private String sf;
	private String address;
	/**
	 * Both dates stay as strings in whatever format the response used, so sorting or comparing
	 * them needs parsing first.
	 */
	private String createdate;
	private String lastlogindate;
	private String signature;
	private int qid;
	private String qanswer;
	/**
	 * The four isbind fields are ints, not booleans, so callers compare them against a number; an
	 * absent value reads as 0.
	 */
	private int isbindphone;
	private int isbindqq;
	private int isbindsinamb;
	private int isbindemail;
	/**
	 * Status and paystatus are separate int codes with no meaning defined here; changing how one
	 * is read does not affect the other.
	 */
	private int status;
	private int paystatus;

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public long getUserid() {
		return userid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setAccounttype(int accounttype) {
		this.accounttype = accounttype;
	}

	public int getAccounttype() {
		return accounttype;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getHead() {
		return head;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRealname() {
		return realname;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getCardid() {
		return cardid;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGender() {
		return gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public int getCountry() {
		return country;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getProvince() {
		return province;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getCity() {
		return city;
	}

	public void setBlood(int blood) {
		this.blood = blood;
	}

	public int getBlood() {
		return blood;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getQq() {
		return qq;
	}

	public void setSinamicroblog(String sinamicroblog) {
		this.sinamicroblog = sinamicroblog;
	}

	public String getSinamicroblog() {
		return sinamicroblog;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getEducation() {
		return education;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSchool() {
		return school;
	}

	public void setSf(String sf) {
		this.sf = sf;
	}

	public String getSf() {
		return sf;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setLastlogindate(String lastlogindate) {
		this.lastlogindate = lastlogindate;
	}

	public String getLastlogindate() {
		return lastlogindate;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSignature() {
		return signature;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public int getQid() {
		return qid;
	}

	public void setQanswer(String qanswer) {
		this.qanswer = qanswer;
	}

	public String getQanswer() {
		return qanswer;
	}

	public void setIsbindphone(int isbindphone) {
		this.isbindphone = isbindphone;
	}

	public int getIsbindphone() {
		return isbindphone;
	}

	public void setIsbindqq(int isbindqq) {
		this.isbindqq = isbindqq;
	}

	public int getIsbindqq() {
		return isbindqq;
	}

	public void setIsbindsinamb(int isbindsinamb) {
		this.isbindsinamb = isbindsinamb;
	}

	public int getIsbindsinamb() {
		return isbindsinamb;
	}

	public void setIsbindemail(int isbindemail) {
		this.isbindemail = isbindemail;
	}

	public int getIsbindemail() {
		return isbindemail;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setPaystatus(int paystatus) {
		this.paystatus = paystatus;
	}

	public int getPaystatus() {
		return paystatus;
	}
}
