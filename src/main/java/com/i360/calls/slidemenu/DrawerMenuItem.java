/*
 * Builds one drawer menu row from a numeric menu id passed to the constructor. When the row is
 * resolved, the id picks its label, text color and icon. When the row is tapped, the same id picks
 * which DrawerCallBack method to call. The two switches must stay in step: a new menu entry needs
 * a constant, a case in onResolved, a case in onMenuItemClick and a method in DrawerCallBack.
 */
package com.i360.calls.slidemenu;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication;
import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;

@Layout(R.layout.drawer_item)
public class DrawerMenuItem {

    /**
     * These values are the ids passed to the constructor as position. An id outside 1 to 8 matches
     * no case in either switch, so the row keeps the layout's default text and icon and ignores
     * clicks.
     */
    public final static int DRAWER_MENU_ITEM_SURVEYS = 1;
    public final static int DRAWER_MENU_ITEM_DASHBOARD = 2;
    public final static int DRAWER_MENU_ITEM_PROFILE = 3;
    public final static int DRAWER_MENU_ITEM_TERMS = 4;
    public final static int DRAWER_MENU_ITEM_CHECKCONNECTIVITY = 5;
    public final static int DRAWER_MENU_ITEM_LOGOUT = 6;
    public final static int DRAWER_MENU_ITEM_HELP = 7;
    public final static int DRAWER_MENU_ITEM_PRIVACY_POLICY = 8;


    private Context mContext;
    private DrawerCallBack mCallBack;
    /**
     * The menu id this row represents, fixed at construction and read by both switches.
     */
    private int mMenuPosition;

    PDApplication app;

    @View(R.id.itemIcon)
    private ImageView itemIcon;

    @View(R.id.itemNameTxt)
    private TextView itemNameTxt;

    /**
     * The context must be the PDApplication instance itself. Any other Context, such as an
     * Activity, makes the cast below throw ClassCastException.
     */
    public DrawerMenuItem(Context context, int position)
    {
        mContext = context;
        app = (PDApplication) mContext;
        mMenuPosition = position;
    }



    /**
     * Dashboard, Surveys and Profile get navy_blue text, while the other five entries get iblue.
     * For example, id 5 shows "Check Connectivity" in iblue with ic_info2x. Because the switch has
     * no default, an unknown id leaves the views untouched.
     */
    @Resolve
    private void onResolved() {
        switch (mMenuPosition)
        {
            case DRAWER_MENU_ITEM_DASHBOARD:
                itemNameTxt.setText("Dashboard");
                itemNameTxt.setTextColor(ContextCompat.getColor(mContext, R.color.navy_blue));
                itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_chart2x));
                break;

            case DRAWER_MENU_ITEM_SURVEYS:
                itemNameTxt.setText("Surveys");
                itemNameTxt.setTextColor(ContextCompat.getColor(mContext, R.color.navy_blue));
                itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_menu_phone));
                break;

            case DRAWER_MENU_ITEM_PROFILE:
                itemNameTxt.setText("Profile");
                itemNameTxt.setTextColor(ContextCompat.getColor(mContext, R.color.navy_blue));
                itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_user2x));
                break;

            // ic_info2x is shared by Check Connectivity, Help, Terms & Conditions and Privacy
            // Policy, so on these rows only the label tells them apart.
            case DRAWER_MENU_ITEM_CHECKCONNECTIVITY:
                itemNameTxt.setText("Check Connectivity");
                itemNameTxt.setTextColor(ContextCompat.getColor(mContext, R.color.iblue));
                itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info2x));
                break;

            case DRAWER_MENU_ITEM_LOGOUT:
                itemNameTxt.setText("Logout");
                itemNameTxt.setTextColor(ContextCompat.getColor(mContext, R.color.iblue));
                itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_power_off2x));
                break;

            case DRAWER_MENU_ITEM_HELP:
                itemNameTxt.setText("Help");
                itemNameTxt.setTextColor(ContextCompat.getColor(mContext, R.color.iblue));
                itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info2x));
                break;

            case DRAWER_MENU_ITEM_TERMS:
                itemNameTxt.setText("Terms & Conditions");
                itemNameTxt.setTextColor(ContextCompat.getColor(mContext, R.color.iblue));
                itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info2x));
                break;

            case DRAWER_MENU_ITEM_PRIVACY_POLICY:
                itemNameTxt.setText("Privacy Policy");
                itemNameTxt.setTextColor(ContextCompat.getColor(mContext, R.color.iblue));
                itemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info2x));
                break;




        }
    }


    /**
     * Each tap calls exactly one callback method, chosen by menu id. For example, id 6 calls
     * onLogoutSelected. With no callback set, or with an unknown id, the tap does nothing.
     */
    @Click(R.id.drawer_item)
    private void onMenuItemClick()
    {
        switch (mMenuPosition)
        {
            case DRAWER_MENU_ITEM_DASHBOARD:
                if(mCallBack!=null)
                    mCallBack.onDashboardSelected();
                break;

            case DRAWER_MENU_ITEM_SURVEYS:
                if(mCallBack!=null)
                    mCallBack.onSurveysSelected();
                break;

            case DRAWER_MENU_ITEM_PROFILE:
                if(mCallBack!=null)
                    mCallBack.onProfileSelected();
                break;

            case DRAWER_MENU_ITEM_LOGOUT:
                if(mCallBack!=null)
                    mCallBack.onLogoutSelected();
                break;

            case DRAWER_MENU_ITEM_CHECKCONNECTIVITY:
                if(mCallBack!=null)
                    mCallBack.onCheckConnectivitySelected();
                break;

            case DRAWER_MENU_ITEM_TERMS:
                if(mCallBack!=null)
                    mCallBack.onTermsSelected();
                break;

            case DRAWER_MENU_ITEM_HELP:
                if(mCallBack!=null)
                    mCallBack.onHelpSelected();
                break;

            case DRAWER_MENU_ITEM_PRIVACY_POLICY:
                if(mCallBack!=null)
                    mCallBack.onPrivacyPolicySelected();
                break;



        }
    }

    /**
     * Can be called at any time, and a later call replaces the earlier listener. Clicks before the
     * first call are lost.
     */
    public void setDrawerCallBack(DrawerCallBack mCallBack)
    {
        this.mCallBack = mCallBack;
    }

    /**
     * Has one method per menu constant. The row itself does no navigation and only reports which
     * entry was chosen.
     */
    public interface DrawerCallBack{
        void onDashboardSelected();
        void onSurveysSelected();
        void onProfileSelected();
        void onCheckConnectivitySelected();
        void onLogoutSelected();
        void onHelpSelected();
        void onTermsSelected();
        void onPrivacyPolicySelected();
    }
}
