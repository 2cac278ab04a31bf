/*
 * Holds one account's fields, read directly by DataManager, and picks a display name from the
 * phone, the stored name or the user id.
 */
package com.weltano.yfl.account;

public class Account {

    String mHidePwd;
    long userid;
    String phone;
    long mlocalId;
    String mName;
    boolean mWarning;


    public Account( ) {

    }

    /**
     * Returns the phone if it has non-blank text, otherwise mName, otherwise the user id as text.
     * For example, phone "  ", mName null and userid 42 gives "42".
     */
    public String getName() {
        String name =  phone;
       if (name ==null || name.trim().length()==0){
           name = mName;
       }else {
           return name;
       }
        if (name ==null || name.trim().length()==0){
            name = String.valueOf(userid);
        }
        return name;
    }
    public String getPhone() {
        return  phone;
    }
    public long getUserId() {
        return userid;
    }

}
