/*
 * Binds a list of VrAppInfo records to grid cells, showing each installed app's label and icon and
 * starting that app when its cell is tapped. The list lives in a static field that the constructor
 * overwrites, so every adapter instance reads whichever list was supplied last. getItemCount also
 * shows or hides the gallery's "no apps" message each time the RecyclerView asks for the size.
 * Cells whose package is not currently installed are bound hidden and with no click handler.
 */
package com.zenvetra.vr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetra.NixApplication;
import com.zenvetra.vr.database.VrAppInfo;

import java.util.ArrayList;

public class AppInfoAdapter extends RecyclerView.Adapter<AppInfoAdapter.ViewHolder>{
    /**
     * Static, so it is shared by all instances; creating a new adapter replaces the list that
     * existing adapters read.
     */
    public static ArrayList<VrAppInfo> appInfoArrayList = new ArrayList<>() ;
    private Context context;

    //Constructor of the class
    public AppInfoAdapter(ArrayList<VrAppInfo> appInfoArrayList) {
        // Keeps the caller's list by reference, so later changes to that list show up on the next
        // count or bind without being copied.
        AppInfoAdapter.appInfoArrayList = appInfoArrayList;
    }

    //get total count of apps in the list, toggling the "no apps" message
    @Override
    public int getItemCount() {
        // An empty list (size 0) shows the message and a non-empty one hides it; the null checks
        // let counting work before the gallery's message view exists, in which case only the size
        // is returned.
        if (appInfoArrayList.size() > 0 && MainFrmGallery.no_app_message != null) {
            MainFrmGallery.no_app_message.setVisibility(View.GONE);
        } else if (MainFrmGallery.no_app_message != null) {
            MainFrmGallery.no_app_message.setVisibility(View.VISIBLE);
        }
        return appInfoArrayList.size();
    }


    //Inflate grid_item layout
    @NonNull
    @Override
    public AppInfoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the returned cell itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new AppInfoAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final AppInfoAdapter.ViewHolder holder, int position) {
        try {
            final PackageManager packageManager = NixApplication.getAppContext().getPackageManager();
            boolean isAppInstalled = false;

            // A package counts as installed only if its name appears among the names gathered from
            // all installed apps, and this is checked again on every bind.
            if (VRUtility.getInstalledPackageName(VRUtility.getListOfAllInstalledApps())
                    .contains(appInfoArrayList.get(position).getPackageName())) {
                isAppInstalled = true;
            }

            if (isAppInstalled) {
                // Flags 0 ask for no extra metadata; if the package disappears between the check
                // above and this lookup, the exception goes to the catch below.
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appInfoArrayList.get(position).getPackageName(), 0);

                holder.appName.setText(applicationInfo.loadLabel(packageManager));
                holder.appIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
                // A recycled cell may have been hidden for an uninstalled app.
                holder.appName.setVisibility(View.VISIBLE);
                holder.appIcon.setVisibility(View.VISIBLE);

                // The launch intent is resolved when the cell is tapped, not at bind time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
                        // A package with no launchable activity yields null, so the tap does
                        // nothing.
                        if (intent == null) {
                            return;
                        }
                        // Started from the application context, outside any activity, so in a
                        // task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        NixApplication.getAppContext().startActivity(intent);
                    }
                });
            }
            // Clearing the listener keeps a recycled cell from launching the app it showed before.
            if (!isAppInstalled) {
                holder.appName.setVisibility(View.GONE);
                holder.appIcon.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
            }
        } catch (Throwable e) {
            // Any Throwable is only printed; if it is thrown before the views are updated, the
            // recycled cell keeps whatever its previous binding set.
            e.printStackTrace();
        }
    }

    //Custom ViewHolder class for holding each app
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView appName ;
        private ImageView appIcon;

        //Class Constructor
        public ViewHolder(View view) {
            super(view);
             appName = view.findViewById(R.id.tv_android);
             appIcon = view.findViewById(R.id.img_android);
        }
    }
}
