/*
 * Holds the state returned around a sign-in as several int fields, each behind a getter and
 * setter. No member reads more than one field, and nothing here enforces the 0/1 meaning given for
 * issign.
 */
package com.weltano.yfl.entity;

public class SignInEntity extends Entity{
    /**
     * days and signdays are separate fields; neither setter updates the other.
     */
    private int days;
    /**
     * 赠送分红金额
     */
    private int rewardmoney;
    /**
     * 0：今日未签到，1：今日已签到
     */
    private int issign;
    /**
     * issuccess is an int, not a boolean, and any value is accepted.
     */
    private int issuccess;
    /**
     * money, rewardmoney and signinrewardmoney are three independent amounts; no sum or difference
     * is computed here.
     */
    private int money;
    private int signdays;
    private int signinrewardmoney;

    public void setSigninrewardmoney(int signinrewardmoney) {
        this.signinrewardmoney = signinrewardmoney;
    }

    public int getSigninrewardmoney() {
        return signinrewardmoney;
    }

    public void setSigndays(int signdays) {
        this.signdays = signdays;
    }
    public int getSigndays() {
        return signdays;
    }
    public void setMoney(int money) {
        this.money = money;
    }
    public int getMoney() {
        return money;
    }
    public void setIssuccess(int issuccess) {
        this.issuccess = issuccess;
    }
    public int getIssuccess() {
        return issuccess;
    }
    public void setIssign(int issign) {
        this.issign = issign;
    }
    public int getIssign() {
        return issign;
    }
    public void setDays(int days) {
        this.days = days;
    }
    public int getDays() {
        return days;
    }
    public void setRewardmoney(int rewardmoney) {
        this.rewardmoney = rewardmoney;
    }
    public int getRewardmoney() {
        return rewardmoney;
    }
}
