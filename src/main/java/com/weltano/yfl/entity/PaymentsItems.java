/*
 * Holds five int money totals with getters and setters and no arithmetic between them.
 */
package com.weltano.yfl.entity;

public class PaymentsItems extends Entity{
    /**
     * total is stored on its own; nothing derives it from intotal and outtotal or keeps the three
     * consistent when one changes.
     */
    private int total;
    private int intotal;
    private int outtotal;
    private int intoday;
    private int outtoday;
    public void setTotal(int total) {
        this.total = total;
    }
    public int getTotal() {
        return total;
    }
    public void setIntotal(int intotal) {
        this.intotal = intotal;
    }
    public int getIntotal() {
        return intotal;
    }
    public void setOuttotal(int outtotal) {
        this.outtotal = outtotal;
    }
    public int getOuttotal() {
        return outtotal;
    }
    public void setIntoday(int intoday) {
        this.intoday = intoday;
    }
    public int getIntoday() {
        return intoday;
    }
    public void setOuttoday(int outtoday) {
        this.outtoday = outtoday;
    }
    public int getOuttoday() {
        return outtoday;
    }
}
