/*
 * Holds one line of a student's account statement as strings: date, voucher number, description,
 * bill amount, payment and balance, set by the constructor and read through getters. Amounts are
 * kept as text, so any sum needs parsing first.
 */
package com.valviren.m_pathshala;

public class studentStatement {
    String date;
    String voucherNo;
    String description;
    String billamount;
    String payment;
    String balance;

    public studentStatement(String date, String voucherNo, String description, String billamount, String payment, String balance) {
        this.date = date;
        this.voucherNo=voucherNo;
        this.description = description;
        this.billamount = billamount;
        this.payment = payment;
        this.balance=balance;
    }

    public String getDate() {
        return date;
    }
    public String getVoucherNo() {
        return voucherNo;
    }
    public String getDescription() {
        return description;
    }

    public String getBillamount() {
        return billamount;
    }

    public String getPayment() { return payment; }

    public String getBalance(){return balance;}
}
