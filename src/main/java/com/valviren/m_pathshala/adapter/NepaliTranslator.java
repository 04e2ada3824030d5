package com.valviren.m_pathshala.adapter;

public class NepaliTranslator {

    private static final String[] MONTHS = {"बैशाख", "जेठ", "असार", "साउन", "भदौ", "असोज",
            "कात्तिक", "मंसिर", "पुस", "माघ", "फागुन", "चैत"};

    /**
     * Writes the digits 0-9 as Devanagari digits; Integer.parseInt reads them back.
     */
    public static String getNumber(String number) {
        StringBuilder nepali = new StringBuilder();
        for (char c : number.toCharArray()) {
            nepali.append(c >= '0' && c <= '9' ? (char) ('०' + c - '0') : c);
        }
        return nepali.toString();
    }

    /**
     * The name of a BS month (1 to 12).
     */
    public static String getMonth(int month) {
        return MONTHS[month - 1];
    }
}
