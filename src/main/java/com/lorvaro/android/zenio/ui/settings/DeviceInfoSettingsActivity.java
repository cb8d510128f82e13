/*
 * Preference screen for the Zenio Bluetooth device: it switches the phone's Bluetooth adapter on
 * and off, lists paired and newly discovered devices whose names begin with ZENIO, and shows the
 * connected unit's battery, temperature, firmware and address. A BluetoothServiceHelper, bound in
 * onStart and unbound in onStop, does the connecting, and its ServiceListener posts callbacks to
 * the main thread, where updatePrefs rebuilds both device lists and all summaries. A
 * BroadcastReceiver registered in onResume and unregistered in onPause follows adapter state,
 * discovery results and the end of discovery. Choosing a device stores its address under
 * connectedZenioPref in the default shared preferences and restarts the helper.
 */
package com.lorvaro.android.zenio.ui.settings;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidHit;
import com.lorvaro.android.zenio.service.BluetoothService;
import com.lorvaro.android.zenio.service.BluetoothServiceHelper;
import com.lorvaro.android.zenio.ui.HomeActivity;
import com.lorvaro.android.zenio.util.MathUtils;

import java.util.Set;

public class DeviceInfoSettingsActivity extends SherlockPreferenceActivity {

    private final static String TAG = "SettingsDeviceInfoActivity";

    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;

    // BT
    BluetoothServiceHelper mBluetooth = new BluetoothServiceHelper(new ServiceListener());
    /**
     * Held for starting and cancelling discovery; other methods call getDefaultAdapter afresh
     * instead of using this field.
     */
    BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Handles to items of preferences_deviceinfo, looked up by key in onCreate; the listeners and
     * updatePrefs use them, so they must be set before any of those run.
     */
    CheckBoxPreference bluetoothPref;
    Preference connectedZenioPref;
    Preference zenioDeviceAddressPref;
    Preference zenioBatteryPercentagePref;
    Preference zenioTemperaturePref;
    Preference zenioFirmwarePref;
    Preference zenioBluecorePref;
    Preference zenioDisconnectPref;
    Preference findNewZenioDevicesPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // indeterminate progress indicator in the action bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // requestWindowFeature above must run before the window content exists, which is why it
        // precedes super.onCreate.
        super.onCreate(savedInstanceState);

        // The spinner starts hidden; it is shown only while a discovery scan runs and hidden again
        // when discovery finishes.
        setProgressBarIndeterminateVisibility(false);

        addPreferencesFromResource(R.xml.preferences_deviceinfo);

        // get pref items
        bluetoothPref = (CheckBoxPreference) findPreference("bluetoothPref");
        connectedZenioPref = findPreference("connectedZenioPref");
        zenioDeviceAddressPref = findPreference("zenioDeviceAddressPref");
        zenioBatteryPercentagePref = findPreference("zenioBatteryPercentagePref");
        zenioTemperaturePref = findPreference("zenioTemperaturePref");
        zenioFirmwarePref = findPreference("zenioFirmwarePref");
        zenioBluecorePref = findPreference("zenioBluecorePref");
        zenioDisconnectPref = findPreference("zenioDisconnectPref");
        findNewZenioDevicesPref = findPreference("findNewZenioDevicesPref");

        ListView lv = getListView();
        // A long click on a paired-device row offers to unpair it; a long click on any other row
        // returns false, so normal handling continues.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
                ListView lv = (ListView)l;
                ListAdapter la = lv.getAdapter();
                boolean status = false;
                Object item = la.getItem(position);
                // Only DeviceInfoPreference rows, which updatePrefs creates for paired devices,
                // qualify; their summary holds the Bluetooth address.
                if(null != item && item instanceof DeviceInfoPreference) {
                    final DeviceInfoPreference pairedDevicePref = (DeviceInfoPreference) item;
                    AlertDialog alert = new AlertDialog.Builder(DeviceInfoSettingsActivity.this).create();
                    alert.setTitle("Unpair");
                    alert.setMessage("Unpair Zenio " + pairedDevicePref.getSummary() + "?");

                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The address read back from the summary names the bond to remove; the
                            // row is then removed from the paired category directly instead of
                            // rebuilding the whole list.
                            mBluetooth.removePairing(pairedDevicePref.getSummary().toString());
                            Toast.makeText(getBaseContext(), "Zenio unpaired", Toast.LENGTH_LONG).show();
                            PreferenceGroup pairedZeniosPrefCategory = (PreferenceGroup) findPreference("pairedZeniosPrefCategory");
                            pairedZeniosPrefCategory.removePreference(pairedDevicePref);
                        }
                    });

                    alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
                    alert.show();
                    status = true;
                }
                return status;
            }
        });

        // Switching the adapter completes later, so the listener returns false to leave the
        // checkbox as it is; the ACTION_STATE_CHANGED broadcast then sets it to the real state.
        bluetoothPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.equals(true)) {
                    Toast.makeText(getBaseContext(), "Activating Bluetooth", Toast.LENGTH_LONG).show();
                    BluetoothAdapter.getDefaultAdapter().enable();
                } else {
                    Toast.makeText(getBaseContext(), "Deactivating Bluetooth", Toast.LENGTH_SHORT).show();
                    BluetoothAdapter.getDefaultAdapter().disable();
                }
                return false;
            }

        });

        // One item acts as both Stop and Start: if the helper is connected, connecting or
        // autoconnecting, it disconnects and refreshes the screen, otherwise it starts a
        // connection without the pairing hint. updatePrefs sets the matching title.
        zenioDisconnectPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                boolean stopClicked = false;
                if (mBluetooth.isConnected() || mBluetooth.isConnecting() || mBluetooth.isAutoconnecting()) {
                    Log.d(TAG, "Stop clicked");
                    stopClicked = true;
                } else {
                    Log.d(TAG, "Start clicked");
                    doConnect(false);
                }
                if (stopClicked) {
                    mBluetooth.disconnect(getBaseContext());
                    updatePrefs(mBluetooth.getZenioStatus());
                }
                return true;
            }
        });

        // Starts a discovery scan: the item is disabled and the spinner shown until
        // ACTION_DISCOVERY_FINISHED restores them. The helper is disconnected and any running scan
        // cancelled first, so a fresh scan starts, and updatePrefs empties the new-devices list
        // before ACTION_FOUND results arrive.
        findNewZenioDevicesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d(TAG, "Start DeviceListActivity for new Zenio");
                preference.setTitle("Scanning for Zenios ...");
                preference.setEnabled(false);
                setProgressBarIndeterminateVisibility(true);

                mBluetooth.disconnect(getBaseContext());

                if (mBtAdapter.isDiscovering()) {
                    mBtAdapter.cancelDiscovery();
                }
                updatePrefs(mBluetooth.getZenioStatus());

                mBtAdapter.startDiscovery();

                return true;
            }
        });
    }

    /**
     * Cancels discovery, then disconnects and restarts the helper. Callers store the chosen
     * address under connectedZenioPref before calling. The flag only adds a toast about the
     * pairing request, which the new-device click asks for.
     */
    private void doConnect(boolean andShowMessage) {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        mBluetooth.disconnect(getBaseContext());
        mBluetooth.start(getBaseContext());
        if (andShowMessage) {
            Toast.makeText(getBaseContext(), "Please check your notifications for a pairing " +
                    "request, if it didn't pop up automatically. New Zenios need to be " +
                    "paired first.", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    protected void onStart() {
        Log.d(TAG, "onStart() called");
        super.onStart();
        // Binding in onStart and unbinding in onStop keep the helper attached while the screen is
        // visible, so its listener callbacks can refresh it.
        mBluetooth.bind(this);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() called");
        super.onResume();

        // Register for broadcasts when the Bluetooth state changes
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // One receiver handles all three actions; onReceive branches on the action string.
        this.registerReceiver(mReceiver, filter);
        // Register for broadcasts when a device is discovered
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(mReceiver, filter);
        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        // Refreshed on each resume, because Bluetooth state or pairings may have changed while the
        // screen was hidden.
        updatePrefs(mBluetooth.getZenioStatus());
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause() called");
        super.onPause();
        // Make sure we're not doing discovery anymore
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
        // The cancelled scan reports its end only after this, so the scan button is restored here.
        mReceiver.onReceive(this, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop() called");
        super.onStop();
        mBluetooth.unbind(this);
    }

    /**
     * Rebuilds the screen from scratch: both device categories are emptied, and paired ZENIO
     * devices are added back only when the adapter is on. The status rows are filled from status
     * only when it is non-null and the helper reports connected; otherwise they show the
     * connection state and "Not connected ...".
     */
    private void updatePrefs(AndroidHit status) {
        PreferenceGroup pairedZeniosPrefCategory = (PreferenceGroup) findPreference("pairedZeniosPrefCategory");
        pairedZeniosPrefCategory.removeAll();

        PreferenceGroup newZeniosPrefCategory = (PreferenceGroup) findPreference("newZeniosPrefCategory");
        // Discovered devices are added only by ACTION_FOUND, so once cleared here they reappear
        // only through a new scan.
        newZeniosPrefCategory.removeAll();

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            bluetoothPref.setChecked(false);
        }  else {
            bluetoothPref.setChecked(true);

            // If there are paired devices
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {
                    String deviceName = device.getName();
                    // Bonds with no name or without the ZENIO prefix are skipped. Each row keeps
                    // the address as its summary, which the click and unpair handlers read back.
                    if (deviceName != null && deviceName.startsWith("ZENIO")) {
                        DeviceInfoPreference pref = new DeviceInfoPreference(this);
                        pref.setTitle(deviceName);
                        pref.setSummary(device.getAddress());
                        pref.setOnPreferenceClickListener(deviceClickListener);
                        pairedZeniosPrefCategory.addPreference(pref);
                    }
                }
            }

        }

        // Address most recently chosen by a device click; an empty string when none has been
        // stored.
        String lastDevice = PreferenceManager.getDefaultSharedPreferences(this).getString("connectedZenioPref", "");

        if (status != null && mBluetooth.isConnected()) {
            connectedZenioPref.setSummary("Your Zenio: " + lastDevice + "\n(connected, " + mBluetooth.getBatteryPercentage() + "% battery left)");
            // The voltage is shown rounded to two decimals next to the percentage.
            zenioBatteryPercentagePref.setSummary("Percentage: " + mBluetooth.getBatteryPercentage() + "% [" + MathUtils.round2String(mBluetooth.getBatteryVoltage(), 2) + "V]");
            // Fahrenheit is derived as C × 9/5 + 32, so 25.0 °C gives 77.0 °F; both values are
            // rounded to one decimal.
            zenioTemperaturePref.setSummary(MathUtils.round2String(status.getTemperature(), 1) + " \u00b0C / " + MathUtils.round2String(status.getTemperature() * 9.0 / 5.0 + 32.0, 1) + " \u00b0F");
            zenioFirmwarePref.setSummary(status.getFirmwareVersion());
            zenioBluecorePref.setSummary(status.getBluecoreVersion());
            zenioDeviceAddressPref.setSummary(lastDevice);
            zenioDisconnectPref.setTitle("Stop");
            zenioDisconnectPref.setSummary("Manually disconnects your Zenio");
        } else {
            // Connecting is tested before autoconnecting, so when both are true the summary says
            // searching.
            if (mBluetooth.isConnecting()) {
                connectedZenioPref.setSummary("Your Zenio: " + lastDevice + "\n(autoconnect: searching)");
            } else if (mBluetooth.isAutoconnecting()) {
                connectedZenioPref.setSummary("Your Zenio: " + lastDevice + "\n(autoconnect: waiting)");
            } else {
                connectedZenioPref.setSummary("Your Zenio: " + lastDevice + "\n(not connected)");
            }

            // These are the same helper states the Start/Stop click listener tests, so the label
            // matches the action a click will take.
            if (mBluetooth.isConnecting() || mBluetooth.isAutoconnecting()) {
                zenioDisconnectPref.setTitle("Stop");
                zenioDisconnectPref.setSummary("Stops trying to connect to your Zenio");
            } else {
                zenioDisconnectPref.setTitle("Start");
                zenioDisconnectPref.setSummary("Manually connect to your Zenio");

            }

            zenioBatteryPercentagePref.setSummary("Not connected ...");
            zenioTemperaturePref.setSummary("Not connected ...");
            zenioFirmwarePref.setSummary("Not connected ...");
            zenioBluecorePref.setSummary("Not connected ...");
            zenioDeviceAddressPref.setSummary("Not connected ...");
        }
    }

    // BroadcastReceiver for Bluetooth state changes and device discovery
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if( BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                // A missing extra yields ERROR, which falls to the default branch like every state
                // other than STATE_ON.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Only a fully on adapter starts the helper; every other state, including the
                    // turning-on and turning-off ones, unchecks the box and stops it.
                    case BluetoothAdapter.STATE_ON:
                        bluetoothPref.setChecked(true);
                        mBluetooth.start(getBaseContext());
                        break;
                    default:
                        bluetoothPref.setChecked(false);
                        mBluetooth.stop(getBaseContext());
                        break;
                }

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // When discovery finds a device
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Skip devices that are already paired
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String deviceName = device.getName();
                    // Make sure it is a Zenio device
                    if (deviceName != null && deviceName.startsWith("ZENIO")) {
                        // Get a reference to the devices preference category
                        PreferenceGroup newZeniosPrefCategory = (PreferenceGroup) findPreference("newZeniosPrefCategory");
                        // Found devices get a plain Preference, not a DeviceInfoPreference, so a
                        // long click offers no unpair for them, and a click shows the pairing
                        // hint.
                        Preference pref = new Preference(getBaseContext());
                        pref.setTitle(deviceName);
                        pref.setSummary(device.getAddress());
                        pref.setOnPreferenceClickListener(newdeviceClickListener);
                        newZeniosPrefCategory.addPreference(pref);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Runs for the system broadcast and for the direct call from onPause; it restores
                // the scan item's title, enables it again and hides the spinner.
                Preference findNewZenioDevicesPref = findPreference("findNewZenioDevicesPref");
                findNewZenioDevicesPref.setTitle("Scan for Zenios");
                findNewZenioDevicesPref.setEnabled(true);
                setProgressBarIndeterminateVisibility(false);
            }
        }
    };

    /*
     * Preference for a paired device,
     * which can be unpaired by a long click
     */
    public class DeviceInfoPreference extends Preference {

        /**
         * Marker type with no added behaviour; the long-click handler uses instanceof on it to
         * tell paired-device rows from all others.
         */
        public DeviceInfoPreference(Context context) {
            super(context);
        }

    };

    /*
     * Preference Click Listeners
     */

    private Preference.OnPreferenceClickListener deviceClickListener = new Preference.OnPreferenceClickListener() {
        // The summary cast to String holds because updatePrefs sets it from getAddress. commit
        // writes synchronously, so the address is stored before doConnect restarts the helper,
        // here without the pairing toast.
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Log.d(TAG, "Clicked on device");
            String address = (String) preference.getSummary();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            settings.edit().putString("connectedZenioPref", address).commit();
            doConnect(false);
            return true;
        }
    };

    private Preference.OnPreferenceClickListener newdeviceClickListener = new Preference.OnPreferenceClickListener() {
        // Same as for paired devices, except doConnect(true) shows the pairing hint, since this
        // device has no bond yet.
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Log.d(TAG, "Clicked on new device");
            String address = (String) preference.getSummary();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            settings.edit().putString("connectedZenioPref", address).commit();
            doConnect(true);
            return true;
        }
    };
    class ServiceListener implements BluetoothService.BluetoothListener {
        /**
         * Created while the activity is built on the main thread, so posted runnables run there,
         * where the preference views may be changed.
         */
        Handler mHandler = new Handler();

        @Override
        public void onStateChange(final int state) {
            Log.d(TAG, "LISTENER onStateChange " + state);
            // The state value is only logged; the screen rereads the helper's stored status.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatePrefs(mBluetooth.getZenioStatus());
                }
            });
        }

        @Override
        public void onPuttDetected(AndroidHit putt) {
            Log.d(TAG, "LISTENER onPuttDetected");
        }

        @Override
        public void onStatusMessage(final AndroidHit status) {
            Log.d(TAG, "LISTENER onStatusMessage");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the status passed in rather than the helper's stored one.
                    updatePrefs(status);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same slide-right exit as the other screens that return home.
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {

            // The home item opens HomeActivity with the slide animations; any other item goes to
            // the superclass.
            case android.R.id.home:
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
