// Stand-in for the drawer library's item list (com.mpathshala.Model.HelpLiveo), whose own copy is
// not served; written from its caller MainActivity. Items, sub-headers and separators all take a position.
package com.mpathshala.Model;

import java.util.ArrayList;
import java.util.List;

public class HelpLiveo {
    private final List<HelpItem> help = new ArrayList<>();

    public void add(String name, int icon) {
        help.add(new HelpItem(name, icon, false, false));
    }

    public void addSubHeader(String name) {
        help.add(new HelpItem(name, 0, true, false));
    }

    public void addSeparator() {
        help.add(new HelpItem(null, 0, false, true));
    }

    public HelpItem get(int position) {
        return help.get(position);
    }

    public List<HelpItem> getHelp() {
        return help;
    }
}
