/*
 * Validates phone numbers and emails by regex and grades usernames and passwords into enum
 * verdicts, so callers can show a specific reason. Checks run in a fixed order and the first
 * failing one decides the verdict; for example, a 4-character username yields SHORTAGE before any
 * pattern is tried.
 */
package com.weltano.yfl.utils;

import android.text.TextUtils;

public class FormatUtils {

  public static boolean checkPhoneNumber(String phoneNumber){
  	if (TextUtils.isEmpty(phoneNumber))
  		return false;
  	// Accepts exactly 11 digits: a leading 1, one of the listed two-digit prefixes, then 8 more
  	// digits.
  	return phoneNumber.matches("^1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|7[0678])\\d{8}$");
  }

  public static boolean checkEmail(String email){
  	if (TextUtils.isEmpty(email))
  		return false;
  	return email.matches("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
  }

  public static Username checkUserName(String username) {
    if (TextUtils.isEmpty(username))
      return Username.NULL;
    if (username.length() < 6)
      return Username.SHORTAGE;
    //判断用户名是否以数字开头
    if (username.matches("^\\d+.*"))
      return Username.BEGIN_WITH_DIGITAL;
    //判断用户名是否以字母或下划线开头，数字字母下划线组合
    if (username.matches("^[a-zA-Z_][a-zA-Z0-9_]{5,}$")) 
      return Username.VALID;
    return Username.INVALID;
  }

  public static Password checkPassword(String password) {
    if (TextUtils.isEmpty(password))
      return Password.NULL;
    if (password.length() < 6)
      return Password.SHORTAGE;
    //判断密码是否全为数字
    if (password.matches("\\d+"))
      return Password.ONLY_DIGITAL;
    //判断密码是否全为字母
    if (password.matches("[a-zA-Z]+"))
      return Password.ONLY_LETTER;
    //判断密码是否为数字字母组合
    if (password.matches("^[a-zA-Z0-9]{6,}$"))
      return Password.VALID;
    return Password.INVALID;
  }

  public static enum Username {
    NULL, SHORTAGE, BEGIN_WITH_DIGITAL, INVALID, VALID
  }

  public static enum Password {
    NULL, SHORTAGE, LONGAGE, ONLY_DIGITAL, ONLY_LETTER, INVALID, VALID
  }

}
