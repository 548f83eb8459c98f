/*
 * Renders the drawer's header row from the drawer_header layout and marks it as non-reusable. It
 * forwards taps on the close icon to whichever DrawerHeaderCallBack was set last.
 */
package com.i360.calls.slidemenu;

import com.i360.calls.R;
import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.NonReusable;
import com.mindorks.placeholderview.annotations.Resolve;

@Layout(R.layout.drawer_header)
@NonReusable
public class DrawerHeader{

    private String TAG = getClass().getSimpleName();
    private DrawerHeaderCallBack mCallBack;

   @Resolve
    private void onResolved() {



   }


    @Click(R.id.ivClose)
    private void onCloseClicked()
    {
        // A tap is dropped silently if no callback has been set yet.
        if(mCallBack!=null)
            mCallBack.onCloseClicked();
    }

    public void setdrawerHeaderCallBack(DrawerHeaderCallBack mCallBack)
    {
        this.mCallBack = mCallBack;
    }

    /**
     * Implemented by the drawer's owner so that it can close the drawer when the header's close
     * icon is tapped.
     */
    public interface DrawerHeaderCallBack{
        void onCloseClicked();

    }

}
