/*
 * Static network helpers: one checks for an active connection, and the other shows a long Snackbar
 * holding a custom no-connection layout whose settings icon opens the system settings screen.
 */
package com.solnovel.revamp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;

import com.solnovel.R;

public final class NetworkUtil
{
    /**
     * Private constructor so the class is used only through its static methods.
     */
    private NetworkUtil ()
    {
    }

    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Returns false when there is no active network; a network that is still connecting counts
        // as available.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    public static void showNoConnectionBar(final Context mContext, View anchorView)
    {
        // The message text is empty because all visible content comes from the custom layout added
        // below.
        Snackbar snackbar = Snackbar.make(anchorView, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // The context is cast to Activity to reach its inflater, so passing any other Context type
        // throws ClassCastException.
        View snackView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.no_internet_connection_layout, null);
        ImageView ivSettings = (ImageView) snackView.findViewById(R.id.ivSettings);
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
        });

        // Index 0 puts the custom view before the Snackbar's default children inside its layout.
        layout.addView(snackView, 0);
        snackbar.show();
    }
}
