// Stand-in for the drawer library's list entry (com.mpathshala.Model.HelpItem), whose own copy is
// not served; written from its caller MainActivity. An entry is an item, a sub-header or a separator.
package com.mpathshala.Model;

public class HelpItem {
    private final String name;
    private final int icon;
    private final boolean header;
    private final boolean separator;

    HelpItem(String name, int icon, boolean header, boolean separator) {
        this.name = name;
        this.icon = icon;
        this.header = header;
        this.separator = separator;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isSeparator() {
        return separator;
    }
}
