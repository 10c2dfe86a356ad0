/*
 * Lists Wi-Fi scan results as rows in a RecyclerView inside a GearVR activity. Row 0 is always an
 * "Add Network" entry, and the other rows show the SSID, a Connected or Saved status and a signal
 * icon while Wi-Fi is on. Tapping a network opens VRWifiManager's forget dialog if it matches a
 * configured network and the connect dialog if not, filling views found in the GVRActivity.
 * Callers fill the list with addItem and clear it with removeAll.
 */
package com.zenvetra;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetra.vr.VRWifiManager;

import java.util.ArrayList;
import java.util.List;

import org.gearvrf.GVRActivity;
import org.gearvrf.GVRContext;

public class WifiRecycAdapter extends RecyclerView.Adapter<WifiRecycAdapter.ViewHolder> {

	/**
	 * When the list is empty, the first added result goes in as the index-0 placeholder and may be
	 * added again as a real row, so adding A then B to an empty list with Wi-Fi on gives [A, A,
	 * B].
	 */
	public List<ScanResult> ssidList;
	WifiManager wifiManager;

	GVRContext vrContext;


	public WifiRecycAdapter(RecyclerView rv, GVRContext vrContext) {
		ssidList = new ArrayList<>();
		// Ids come from getItemId, which returns the position.
		setHasStableIds(true);

		notifyDataSetChanged();
		// The list is still empty here, so no row is bound before vrContext and wifiManager are
		// assigned below.
		rv.setAdapter(this);

		this.vrContext = vrContext;
		wifiManager = (WifiManager) vrContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

	}

	@Override
	public WifiRecycAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {

		// create a new view
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View vi = layoutInflater.inflate(R.layout.wifi_main, parent, false);
		WifiRecycAdapter.ViewHolder viewHolder = new WifiRecycAdapter.ViewHolder(vi);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final WifiRecycAdapter.ViewHolder holder, int i) {

		// Position 0 always shows Add Network, whatever ScanResult sits at index 0.
		if (i == 0) {
			TextView wifi_ssid = holder.wifi_ssid;
			TextView wifi_status = holder.wifi_status;
			ImageView wifi_icon = holder.wifi_icon;

			wifi_status.setVisibility(View.GONE);
			wifi_ssid.setText("Add Network");
			wifi_icon.setImageDrawable(vrContext.getContext().getResources().getDrawable(R.drawable.add_icon));

			wifi_ssid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VRWifiManager.showAddNetwork();
				}
			});

		} else {
			// While Wi-Fi is off, rows other than 0 are left unbound.
			if (wifiManager.isWifiEnabled()) {
				final ScanResult wifiName = ssidList.get(i);

				TextView wifi_ssid = holder.wifi_ssid;
				TextView wifi_status = holder.wifi_status;
				ImageView wifi_icon = holder.wifi_icon;

				Log.e("Wifirv", wifiName.SSID);
				wifi_ssid.setText(wifiName.SSID);
				wifi_status.setText("");


				// getConnectionInfo returns the SSID wrapped in double quotes while
				// ScanResult.SSID has none, so quotes are added before comparing; Connected takes
				// precedence over Saved.
				if (wifiManager.getConnectionInfo().getSSID().equals("\"" + wifiName.SSID + "\"")) {
					wifi_status.setText("Connected");
				} else {
					// Configured SSIDs are quoted too; the first match sets Saved, and if nothing
					// matches the status stays empty.
					List<WifiConfiguration> configuratedList = wifiManager.getConfiguredNetworks();
					for (WifiConfiguration wc : configuratedList) {

						if (wc.SSID.equals("\"" + wifiName.SSID + "\"")) {
							wifi_status.setText("Saved");
							break;
						}
					}
				}


				// Six levels give 0 to 5; levels 0 and 1 share the wifi_1 icon, and wifi_off is
				// used only for a value outside that range.
				int signalStrength = WifiManager.calculateSignalLevel(wifiName.level, 6);
				switch (signalStrength) {
					case 0:
						wifi_icon.setImageDrawable(vrContext.getContext().getResources().getDrawable(R.drawable.wifi_1));
						break;
					case 1:
						wifi_icon.setImageDrawable(vrContext.getContext().getResources().getDrawable(R.drawable.wifi_1));
						break;
					case 2:
						wifi_icon.setImageDrawable(vrContext.getContext().getResources().getDrawable(R.drawable.wifi_2));
						break;
					case 3:
						wifi_icon.setImageDrawable(vrContext.getContext().getResources().getDrawable(R.drawable.wifi_3));
						break;
					case 4:
						wifi_icon.setImageDrawable(vrContext.getContext().getResources().getDrawable(R.drawable.wifi_4));
						break;
					case 5:
						wifi_icon.setImageDrawable(vrContext.getContext().getResources().getDrawable(R.drawable.wifi_5));
						break;
					default:
						wifi_icon.setImageDrawable(vrContext.getContext().getResources().getDrawable(R.drawable.wifi_off));
						break;
				}

				wifi_ssid.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Saved state is checked again at tap time instead of relying on the
						// status text set during binding.
						List<WifiConfiguration> configuratedList = wifiManager.getConfiguredNetworks();
						boolean saved = false;
						for (WifiConfiguration wc : configuratedList) {

							if (wc.SSID.equals("\"" + wifiName.SSID + "\"")) {
								saved = true;
								VRWifiManager.showForgetDialog();
								((TextView) ((GVRActivity) vrContext.getContext()).findViewById(R.id.forget_dialog_ssid)).setText(wifiName.SSID);

								TextView forget_status = ((GVRActivity) vrContext.getContext()).findViewById(R.id.forget_status);
								Button forget_btn_connect = ((GVRActivity) vrContext.getContext()).findViewById(R.id.forget_btn_connect);

								// This local WifiManager shadows the field; both are obtained from
								// the application context.
								WifiManager wifiManager = (WifiManager) vrContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
								WifiInfo connectionInfo = wifiManager.getConnectionInfo();

								// Both SSIDs here are already quoted, so they are compared
								// directly; if it is the current network, the connect button is
								// hidden.
								if (wc.SSID.equals(connectionInfo.getSSID())) {
									forget_status.setText("connected");
									forget_btn_connect.setVisibility(View.GONE);
								} else {
									forget_status.setText("Saved");
									forget_btn_connect.setVisibility(View.VISIBLE);
								}
								break;
							}
						}
						// With no configured match, the connect dialog opens with this SSID and an
						// empty password field.
						if (!saved) {
							VRWifiManager.showConnectDialog();
							((TextView) ((GVRActivity) vrContext.getContext()).findViewById(R.id.wifi_connect_dialog)).setText(wifiName.SSID);
							((EditText) ((GVRActivity) vrContext.getContext()).findViewById(R.id.password_text)).setText("");
						}

					}
				});


			}
		}
	}

	@Override
	public int getItemCount() {
		// The count includes the index-0 placeholder used for Add Network.
		return ssidList.size();
	}

	public void addItem(ScanResult wifiName) {

		// the first entry is used for the "Add Network" row
		if (getItemCount() == 0) ssidList.add(wifiName);

		// Results with an empty SSID are skipped, as is every result while Wi-Fi is off; the
		// single & evaluates both sides.
		if (!wifiName.SSID.equals("") & wifiManager.isWifiEnabled())
			ssidList.add(wifiName);

	}

	public void removeAll() {
		ssidList.clear();
		// addItem does not notify, so after adding items callers must notify the adapter
		// themselves; only clearing refreshes the view here.
		notifyDataSetChanged();

	}

	/**
	 * Returns the live list, so changes made through it change the adapter's data.
	 */
	public List<ScanResult> getSsidList() {
		return ssidList;
	}

	private int getSignalStrength(int rssi) {
		// Maps an RSSI to five levels, 0 to 4, unlike the six levels used in onBindViewHolder.
		return WifiManager.calculateSignalLevel(rssi, 5);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Using the position as view type gives each row its own type, so a holder is only reused for
	 * the same position, and the Add Network holder never shows a network.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView wifi_ssid;
		public TextView wifi_status;
		public ImageView wifi_icon;

		/**
		 * Looks up the three views from R.layout.wifi_main once, so binding does not have to
		 * search for them again.
		 */
		public ViewHolder(View view) {
			super(view);
			wifi_ssid = view.findViewById(R.id.wifi_large_text);
			wifi_status = view.findViewById(R.id.wifi_small_text);
			wifi_icon = view.findViewById(R.id.wifi_status_image);
		}
	}
}
