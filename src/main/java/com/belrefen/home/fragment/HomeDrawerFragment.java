/*
 * Fills the side drawer with a user header, a menu list and footer buttons, and routes each tap to
 * another screen. loadData looks up and wires the views, and onResume refreshes the header and
 * redraws the list. Most menu entries open their screen only for a logged-in user and otherwise
 * show the login page. The "more functions" button sends a request with code 517, kept in
 * pendingRequest, and its result comes back through onTaskComplete. The drawer is supplied through
 * newInstance and closed after a short delay.
 */
package com.belrefen.home.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.home.request.AppListRequest;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.IndexActivity;
import com.ixberix.tiku.cfa.OrderActivity;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.SettingsActivity;
import com.ixberix.tiku.cfa.TikuActivity;
import com.ixberix.tiku.cfa.WebViewActivity;
import com.ixberix.tiku.cfa.ZhiboActivity;

/**
 * 侧滑菜单, 包括用户信息和菜单列表
 */
public class HomeDrawerFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, RequestContext
{

    /**
     * Set only by newInstance and used by closeDrawerDelayed, so the fragment must be built
     * through newInstance before any menu tap closes the drawer.
     */
    private DrawerLayout drawerLayout;

    private ListView     menuListView;

    private MenuAdapter  menuAdapter;

    private TextView     usernameText;

    private ImageView    avatarImage;

    /**
     * Holds the latest app-list request. It is replaced on each send, and onTaskComplete reads its
     * app list or its message.
     */
    private AppListRequest pendingRequest;


    public static HomeDrawerFragment newInstance(DrawerLayout drawerLayout)
    {
        HomeDrawerFragment fragment = new HomeDrawerFragment();
        fragment.drawerLayout = drawerLayout;
        return fragment;
    }

    @Override
    public void loadData()
    {
        menuListView = (ListView) rootView.findViewById(R.id.slideMenuListView);
        menuAdapter = new MenuAdapter();
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(this);

        usernameText = (TextView) rootView.findViewById(R.id.usernameText);
        // refreshUserInfo writes to usernameText and avatarImage, so it depends on loadData having
        // assigned them.
        avatarImage = (ImageView) rootView.findViewById(R.id.civHead);

        rootView.findViewById(R.id.userInfoLayout).setOnClickListener(this);
        // The root itself takes clicks, but its id falls to the empty default branch of onClick.
        rootView.setOnClickListener(this);

        rootView.findViewById(R.id.home_tv_more_function).setOnClickListener(this);
        rootView.findViewById(R.id.home_tv_weixin).setOnClickListener(this);
        rootView.findViewById(R.id.home_tv_comment).setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The header is re-read on every resume, so a login or logout done in another screen shows
        // here. notifyDataSetChanged also makes getView check the subject rule for row 2 again.
        // The adapter is null until loadData has run.
        refreshUserInfo();
        if (menuAdapter != null)
        {
            menuAdapter.notifyDataSetChanged();
        }
    }

    public void refreshUserInfo()
    {
        UserInfo userInfo = UserInfo.getInstance();
        if (userInfo.isLoggedIn())
        {
            usernameText.setText(userInfo.getNickname());
            Glide.with(this)
             .load(userInfo.getAvatarUrlWithTimestamp())
             .placeholder(com.belrefen.media.R.drawable.ac_default_avatar)
             .error(com.belrefen.media.R.drawable.ac_default_avatar)
             .into(avatarImage);
        }
        else
        {
            usernameText.setText(getString(R.string.ac_hi_login));
            avatarImage.setImageResource(com.belrefen.media.R.drawable.ac_default_avatar);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.home_drawer_slider;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions follow the order of R.array.menu_items. Positions 1 to 5 check the login first
        // and open the login page instead when logged out. Positions 0, 6 and 7 open without a
        // check, and any other position does nothing.
        switch (position)
        {
            case 0:
                ZhiboActivity.launch(activity, (short) 1);
                break;
            case 1:
                if (UserInfo.getInstance().isLoggedIn())
                {
                    TikuActivity.launch(activity, (short) 152);
                }
                else
                {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                }
                break;
            case 2:
                if (UserInfo.getInstance().isLoggedIn())
                {
                    TikuActivity.launch(activity, (short) 190);
                }
                else
                {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                }
                break;
            case 3:
                if (UserInfo.getInstance().isLoggedIn())
                {
                    TikuActivity.launch(activity, (short) 151);
                }
                else
                {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                }
                break;
            case 4:
                if (UserInfo.getInstance().isLoggedIn())
                {
                    TikuActivity.launch(activity, (short) 203);
                }
                else
                {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                }
                break;
            case 5:
                if (UserInfo.getInstance().isLoggedIn())
                {
                    OrderActivity.start(activity, OrderActivity.PAGE_MY_ORDERS);
                }
                else
                {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                }
                break;
            case 6:
                TikuActivity.launch(activity, (short) 5);
                break;
            case 7:
                SettingsActivity.start(activity, SettingsActivity.PAGE_SETTINGS);
                break;
            default:
                break;
        }

        // The drawer closes after every item tap, even for positions that open nothing.
        closeDrawerDelayed();
    }

    /**
     * 点击后延迟关闭侧滑菜单
     */
    private void closeDrawerDelayed()
    {
        // The close waits 300 ms after the tap. new Handler() binds to the looper of the thread
        // that makes the call.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                drawerLayout.closeDrawers();
            }
        }, 300);
    }

    @Override
    public void onTaskComplete(short tag)
    {
        // The tag holds both a request code and a result type, which the ApiResponse helpers split
        // apart. Only code 517 is handled.
        short requestCode = ApiResponse.getCode(tag);
        short mode = ApiResponse.getType(tag);
        switch (requestCode)
        {
            case 517:
                switch (mode)
                {
                    case ApiResponse.TYPE_SUCCESS:
                        if (pendingRequest != null)
                        {
                            // The app list of the request that just finished is passed to
                            // WebViewActivity.
                            WebViewActivity.start(pendingRequest.getAppList(), getActivity());
                        }
                        break;
                    case ApiResponse.TYPE_NET_ERROR:
                        // A network error shows the message carried by the request.
                        showToast(pendingRequest.message);
                        break;
                    case ApiResponse.TYPE_SERVER_ERROR:
                        // A server error clears the stored user, shows a logout toast and sends a
                        // fresh 517 request, whose result comes back to this method.
                        showToast(com.belrefen.media.R.string.gen_logout);
                        UserInfo.getInstance().clearUser(activity);
                        pendingRequest = new AppListRequest(this, (short) 517);
                        pendingRequest.start();
                        break;
                    default:
                        showToast(com.belrefen.media.R.string.gen_network_error);
                        break;
                }
            // The 517 case has no break of its own, so it falls into this default, which only
            // breaks.
            default:
                break;
        }
    }

    /**
     * Builds the rows from two resource arrays, titles and icons, read by the same index.
     */
    class MenuAdapter extends BaseAdapter
    {

        private LayoutInflater inflater;

        private String[]       menuTitles;

        private int[]          menuIconIds;

        static final int       MENU_ITEM_COUNT = 4;


        MenuAdapter()
        {
            inflater = LayoutInflater.from(activity);
            Resources res = getResources();
            menuTitles = res.getStringArray(R.array.menu_items);
            // The icon ids are copied into a plain array so the TypedArray can be recycled at
            // once. The copy is sized to the title count, and an entry with no resource gives 0.
            TypedArray icons = res.obtainTypedArray(R.array.menu_item_resids);
            menuIconIds = new int[menuTitles.length];
            for (int i = 0; i < menuTitles.length; i++)
            {
                menuIconIds[i] = icons.getResourceId(i, 0);
            }
            icons.recycle();
        }

        @Override
        public int getCount()
        {
            return menuTitles.length;
        }

        @Override
        public Object getItem(int position)
        {
            return menuTitles[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is not reused, so each redraw
            // starts from a fresh layout.
            View view = inflater.inflate(R.layout.home_item_menu, parent, false);
            ImageView tag = (ImageView) view.findViewById(R.id.menuTag);
            TextView title = (TextView) view.findViewById(R.id.menuTitle);
            View homeSliderLine = view.findViewById(R.id.home_slider_line);
            tag.setImageResource(menuIconIds[position]);
            title.setText(menuTitles[position]);
            // Row 2 shows only when the subject id equals "26". Any other id, null included, sets
            // its icon, title and divider to GONE. The row itself stays in the list.
            if (position == 2 && !"26".equals(UserInfo.getInstance().getSubjectId()))
            {
                tag.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                homeSliderLine.setVisibility(View.GONE);
            }
            else
            {
                // Visibility is set back to VISIBLE in this branch so the other rows, and row 2
                // for subject "26", are always shown.
                tag.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                homeSliderLine.setVisibility(View.VISIBLE);

            }

            return view;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 用户信息布局
            case R.id.userInfoLayout:
                // The header opens the login page when logged out and account info when logged in.
                // This is the only onClick branch that closes the drawer.
                if (!UserInfo.getInstance().isLoggedIn())
                {
                    AccountActivity.start(activity, AccountActivity.PAGE_LOGIN);
                }
                else
                {
                    AccountActivity.start(activity, AccountActivity.PAGE_ACCOUNT_INFO);
                }
                closeDrawerDelayed();
                break;
            case R.id.home_tv_more_function:
                // Each tap replaces pendingRequest with a new request, so onTaskComplete uses the
                // one sent last.
                pendingRequest = new AppListRequest(this, (short) 517);
                pendingRequest.start();
                break;
            case R.id.home_tv_weixin:
                IndexActivity.start(activity, IndexActivity.INDEX_PAGE_WEIXIN_CODE);
                break;
            case R.id.home_tv_comment:
                // This opens the app's page in an app market from the current activity.
                CommonUtil.openAppMarket(getActivity());
                break;
            default:
                break;
        }

    }
}
