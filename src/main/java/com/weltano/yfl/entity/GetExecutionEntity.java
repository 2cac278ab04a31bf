/*
 * Carries integer counters and view indicators for the sign-in, task, reward, welfare and gift
 * sections, plus three paired progress values. All members are plain setters and getters. The
 * class computes nothing and checks no range.
 */
package com.weltano.yfl.entity;

public class GetExecutionEntity extends Entity {
	private int signview;
	private int taskview;
	private int rewardview;
	private int downrewardview;
	private int bnftmoney;
	/**
	 * Three values each have a companion Sum field (taskone and taskoneSum, tasktwo and
	 * tasktwoSum, step and stepSum). Nothing here relates a value to its Sum, so any ratio a
	 * caller forms must handle a Sum of 0 itself.
	 */
	private int taskone;
	private int taskoneSum;
	private int tasktwo;
	private int tasktwoSum;
	private int step;
	private int stepSum;
	private int welfareview;
	/**
	 * GiftBagBadgeEntity has a field of the same name; the two classes hold separate copies and
	 * nothing here keeps them in step.
	 */
	private int freegiftbagview;
	private int realproductview;

	public int getRealproductview() {
		return realproductview;
	}

	public void setRealproductview(int realproductview) {
		this.realproductview = realproductview;
	}

	public int getFreegiftbagview() {
		return freegiftbagview;
	}

	public void setFreegiftbagview(int freegiftbagview) {
		this.freegiftbagview = freegiftbagview;
	}

	public void setWelfareview(int welfareview) {
		this.welfareview = welfareview;
	}

	public int getWelfareview() {
		return welfareview;
	}

	public void setSignview(int signview) {
		this.signview = signview;
	}

	public int getSignview() {
		return signview;
	}

	public void setTaskview(int taskview) {
		this.taskview = taskview;
	}

	public int getTaskview() {
		return taskview;
	}

	public void setRewardview(int rewardview) {
		this.rewardview = rewardview;
	}

	public int getRewardview() {
		return rewardview;
	}

	public void setDownrewardview(int downrewardview) {
		this.downrewardview = downrewardview;
	}

	public int getDownrewardview() {
		return downrewardview;
	}

	public void setBnftmoney(int bnftmoney) {
		this.bnftmoney = bnftmoney;
	}

	public int getBnftmoney() {
		return bnftmoney;
	}

	public void setTaskoneSum(int taskoneSum) {
		this.taskoneSum = taskoneSum;
	}

	public int getTaskoneSum() {
		return taskoneSum;
	}

	public void setTaskone(int taskone) {
		this.taskone = taskone;
	}

	public int getTaskone() {
		return taskone;
	}

	public void setTasktwoSum(int tasktwoSum) {
		this.tasktwoSum = tasktwoSum;
	}

	public int getTasktwoSum() {
		return tasktwoSum;
	}

	public void setTasktwo(int tasktwo) {
		this.tasktwo = tasktwo;
	}

	public int getTasktwo() {
		return tasktwo;
	}

	public void setStepSum(int stepSum) {
		this.stepSum = stepSum;
	}

	public int getStepSum() {
		return stepSum;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getStep() {
		return step;
	}
}
