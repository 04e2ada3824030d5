/*
 * Binds studentStatement entries to account rows showing a date, voucher number, balance, an
 * amount, a description and an icon that tells payment entries from the rest. getView inflates a
 * row once, caches its child views in a ViewHolder kept in the view's tag, and on every call
 * refills them from the item at the position. Both the amount shown and the icon depend on the
 * entry's payment value.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.studentStatement;

import java.util.ArrayList;

public class StudentStatementAdapter extends ArrayAdapter<studentStatement> {
    private ArrayList<studentStatement> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {

        TextView date;
        TextView voucherNo;
        TextView balance;
        TextView billamount;
        ImageView imgBillIcon;
        TextView amount;
        TextView due_amount;
        TextView deecription;
    }

    public StudentStatementAdapter(ArrayList<studentStatement> data, Context context) {
        super(context, R.layout.student_accountrow_new, data);

        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        studentStatement statement = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.student_accountrow_new, parent, false);
            viewHolder.date = (TextView) convertView.findViewById(R.id.student_account_date);
            viewHolder.voucherNo = (TextView) convertView.findViewById(R.id.voucherno);
            viewHolder.balance = (TextView) convertView.findViewById(R.id.student_account_balance);
            viewHolder.billamount = (TextView) convertView.findViewById(R.id.student_account_amount);
            viewHolder.imgBillIcon = (ImageView) convertView.findViewById(R.id.imgBillIcon);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.due_amount = (TextView) convertView.findViewById(R.id.due_amount);
            viewHolder.deecription=(TextView) convertView.findViewById(R.id.student_account_description);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The date appears in its toString form, with no formatting applied.
        viewHolder.date.setText(statement.getDate().toString());
        // For example, voucher number 42 is shown as "Voucher No: 42".
        viewHolder.voucherNo.setText("Voucher No: "+statement.getVoucherNo());
        viewHolder.balance.setText(statement.getBalance());
        // The bill amount is always written first, so a recycled row that showed an earlier
        // payment gets this entry's value unless the check below replaces it.
        viewHolder.billamount.setText(statement.getBillamount());
        viewHolder.deecription.setText(statement.getDescription());

        // The payment text is parsed as a float: any non-zero value, e.g. "250.00" giving 250.0,
        // puts the payment in the amount field and shows the bill icon, while "0" or "0.00" keeps
        // the bill amount and shows the receipt icon. Both branches set the icon, so a reused row
        // never keeps a stale one. Text that is not a number throws NumberFormatException, and a
        // null payment throws before parsing.
        if (Float.parseFloat(statement.getPayment().toString()) != 0.0f) {
            viewHolder.billamount.setText(statement.getPayment());
            viewHolder.imgBillIcon.setImageResource(R.drawable.ic_shortcut_bill_circle);
        } else {
            viewHolder.imgBillIcon.setImageResource(R.drawable.ic_shortcut_receipt_circle);
        }

        return convertView;
    }
}
