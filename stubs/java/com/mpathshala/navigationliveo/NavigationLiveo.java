// Stand-in for the drawer library's activity (com.mpathshala.navigationliveo.NavigationLiveo), the
// maker's own copy of a drawer library, which is not served. Written from its caller MainActivity
// (and DashBoard's cast): a Toolbar as the action bar, a DrawerLayout whose list shows the HelpItems,
// a header, a footer, and the `container` that holds the screens.
package com.mpathshala.navigationliveo;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mpathshala.Model.HelpItem;
import com.mpathshala.interfaces.OnItemClickListener;
import com.mpathshala.interfaces.OnPrepareOptionsMenuLiveo;
import com.valviren.m_pathshala.R;

import java.util.ArrayList;
import java.util.List;

public abstract class NavigationLiveo extends AppCompatActivity {
    protected View rlback;
    protected TextView userName;
    protected ImageView userPhoto;
    protected TextView mTitleFooter;

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private View mDrawerPanel;
    private ListView mList;
    private View mFooter;
    private ImageView mIconFooter;

    private OnItemClickListener mOnItemClick;
    private OnPrepareOptionsMenuLiveo mOnPrepareOptionsMenu;
    private List<HelpItem> mHelpItems = new ArrayList<>();
    private int mStartingPosition;
    private int mCurrentPosition;
    private int mColorIcon;
    private int mColorSelected;
    private int mColorSubHeader;

    /** Called from onCreate once the drawer's views exist; the subclass builds its drawer here. */
    public abstract void onInt(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_liveo);

        mToolbar = (Toolbar) findViewById(R.id.nliveo_toolbar);
        setSupportActionBar(mToolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.nliveo_drawer);
        mDrawerPanel = findViewById(R.id.nliveo_panel);
        mList = (ListView) findViewById(R.id.nliveo_list);
        rlback = findViewById(R.id.nliveo_header);
        userName = (TextView) findViewById(R.id.nliveo_user_name);
        userPhoto = (ImageView) findViewById(R.id.nliveo_user_photo);
        mFooter = findViewById(R.id.nliveo_footer);
        mIconFooter = (ImageView) findViewById(R.id.nliveo_footer_icon);
        mTitleFooter = (TextView) findViewById(R.id.nliveo_footer_title);

        // The hamburger opens the drawer; opening or closing it prepares the options menu again,
        // so the listener sees whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.nliveo_drawer_open, R.string.nliveo_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
                closeDrawer();
            }
        });

        onInt(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mOnPrepareOptionsMenu != null) {
            mOnPrepareOptionsMenu.onPrepareOptionsMenu(menu, mCurrentPosition,
                    !mDrawerLayout.isDrawerOpen(mDrawerPanel));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void selectItem(int position) {
        mCurrentPosition = position;
        ((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
        if (mOnItemClick != null) {
            mOnItemClick.onItemClick(position);
        }
    }

    public NavigationLiveo with(OnItemClickListener listener) {
        mOnItemClick = listener;
        return this;
    }

    public NavigationLiveo startingPosition(int position) {
        mStartingPosition = position;
        return this;
    }

    public NavigationLiveo addAllHelpItem(List<HelpItem> items) {
        mHelpItems = items;
        return this;
    }

    public NavigationLiveo colorItemIcon(int colorRes) {
        mColorIcon = ContextCompat.getColor(this, colorRes);
        return this;
    }

    public NavigationLiveo colorItemSelected(int colorRes) {
        mColorSelected = ContextCompat.getColor(this, colorRes);
        return this;
    }

    public NavigationLiveo colorNameSubHeader(int colorRes) {
        mColorSubHeader = ContextCompat.getColor(this, colorRes);
        return this;
    }

    public NavigationLiveo footerItem(String name, int iconRes) {
        mTitleFooter.setText(name);
        mIconFooter.setImageResource(iconRes);
        return this;
    }

    /** Takes the photo out of the header; the header with the user name stays. */
    public NavigationLiveo removeHeader() {
        userPhoto.setVisibility(View.GONE);
        return this;
    }

    public NavigationLiveo footerNameColor(int colorRes) {
        mTitleFooter.setTextColor(ContextCompat.getColor(this, colorRes));
        return this;
    }

    public NavigationLiveo footerBackground(int colorRes) {
        mFooter.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        return this;
    }

    public NavigationLiveo setOnClickUser(View.OnClickListener listener) {
        rlback.setOnClickListener(listener);
        return this;
    }

    public NavigationLiveo setOnPrepareOptionsMenu(OnPrepareOptionsMenuLiveo listener) {
        mOnPrepareOptionsMenu = listener;
        return this;
    }

    public NavigationLiveo setOnClickFooter(View.OnClickListener listener) {
        mFooter.setOnClickListener(listener);
        return this;
    }

    /**
     * Fills the drawer and opens the starting position. The options-menu listener is handed the
     * action bar's menu (the Toolbar's) first, because the framework's own menu pass is posted and
     * would come after the first item is opened.
     */
    public NavigationLiveo build() {
        mList.setAdapter(new HelpAdapter());
        if (mOnPrepareOptionsMenu != null) {
            mOnPrepareOptionsMenu.onPrepareOptionsMenu(mToolbar.getMenu(), mStartingPosition,
                    !mDrawerLayout.isDrawerOpen(mDrawerPanel));
        }
        selectItem(mStartingPosition);
        return this;
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawerPanel);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setElevationToolBar(int elevation) {
        ViewCompat.setElevation(mToolbar, elevation * getResources().getDisplayMetrics().density);
    }

    /** One row per HelpItem; sub-headers and separators are shown but cannot be tapped. */
    private class HelpAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mHelpItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mHelpItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            HelpItem item = mHelpItems.get(position);
            return !item.isHeader() && !item.isSeparator();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.navigation_liveo_item, parent, false);
            HelpItem item = mHelpItems.get(position);
            View separator = row.findViewById(R.id.nliveo_item_separator);
            TextView subHeader = (TextView) row.findViewById(R.id.nliveo_item_subheader);
            View entry = row.findViewById(R.id.nliveo_item_entry);
            separator.setVisibility(item.isSeparator() ? View.VISIBLE : View.GONE);
            subHeader.setVisibility(item.isHeader() ? View.VISIBLE : View.GONE);
            entry.setVisibility(isEnabled(position) ? View.VISIBLE : View.GONE);
            if (item.isHeader()) {
                subHeader.setText(item.getName());
                subHeader.setTextColor(mColorSubHeader);
            } else if (!item.isSeparator()) {
                ImageView icon = (ImageView) row.findViewById(R.id.nliveo_item_icon);
                TextView title = (TextView) row.findViewById(R.id.nliveo_item_title);
                icon.setImageResource(item.getIcon());
                icon.setColorFilter(mColorIcon);
                title.setText(item.getName());
                title.setTextColor(position == mCurrentPosition ? mColorSelected : 0xDE000000);
            }
            return row;
        }
    }
}
