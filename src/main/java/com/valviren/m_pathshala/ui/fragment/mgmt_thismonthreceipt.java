package com.valviren.m_pathshala.ui.fragment;

import com.valviren.m_pathshala.R;

/**
 * Management screen listing this month's receipts by ledger with amounts, the twin of
 * mgmt_thismonthbill (whose layouts it uses): the Receipt & Payment screen on its own page,
 * cached per user under "mMonthlyRecipt".
 */
public class mgmt_thismonthreceipt extends mgmt_collectionandpayments {

    public mgmt_thismonthreceipt() {
        page = "/mgmt/andmonthreceipt.php";
        table = "mMonthlyRecipt";
        layout = R.layout.mgmt_thismonthbill;
        rowLayout = R.layout.mgmt_thismonthbill_row;
    }

    /**
     * The argument is not used; every call returns a fresh fragment.
     */
    public static mgmt_thismonthreceipt newInstance(String text) {
        return new mgmt_thismonthreceipt();
    }
}
