/*
 * Activity for picking a remote device, with two panels chosen by a pair of toggles: a grid of
 * saved favourites and a search panel. The search panel's gallery lists devices found by picture
 * or proximity search. Results arrive through the SearchCallback methods, which store found device
 * ids in foundDevices under a running counter while the searching flag is set. A long press on
 * either list opens a context menu whose choice activates an entry, or deletes a favourite,
 * through the shared CommWrapper connection and SettingsStore. Lifecycle methods reset the panels
 * and progress dialog only when no search or connection is under way, and volume keys are
 * forwarded to the connected device.
 */
package com.velsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.smaato.SOMA.SOMABanner;
import com.valtanor.bluetooth.ConnectInfo;
import com.valtanor.bluetooth.SearchType;
import com.valtanor.protocol.DispatchThread;
import com.valtanor.protocol.FlipTypeMessage;
import com.valtanor.protocol.IoState;
import com.valtanor.protocol.ProtocolMessage;
import com.valtanor.protocol.RemoteButton;
import com.valtanor.protocol.ResponseStatus;
import com.valtanor.protocol.Session;
import com.valtanor.settings.DataStoreType;
import com.valtanor.settings.ListingType;
import com.valtanor.settings.SettingsType;

import java.util.ArrayList;
import java.util.HashMap;

public class favourites extends Activity implements View.OnClickListener, com.valtanor.callbacks.SearchCallback {
    /**
     * Assigned only in onCreate, so getInstance returns the most recently created screen, or null
     * before any onCreate.
     */
    private static favourites instance;
    /**
     * Picked in onCreate from R.array.picture_dims by screen density. It is 100 until then.
     */
    static int pictureSize;
    private com.valtanor.settings.SettingsStore dataStore;
    /**
     * Ids of saved favourites as Long values, reloaded by refreshView. onContextItemSelected
     * indexes it by the grid position that was pressed.
     */
    ArrayList favouriteEntries;
    private Gallery gallery;
    FoundDevicesAdapter galleryAdapter;
    private ToggleButton searchToggle;
    EditText searchField;
    private Button picsSearchButton;
    private Button proxSearchButton;
    LinearLayout searchPanel;
    DeviceConnectionListener notifier;
    /**
     * Every assignment yields Boolean.TRUE or Boolean.FALSE, which is why the code can compare it
     * by reference with == and != against those constants.
     */
    Boolean searching = false;
    /**
     * Maps a running Integer key (0, 1, 2, ...) to a found device's id. onContextItemSelected
     * looks ids up by gallery position, so the keys must follow gallery order.
     */
    HashMap foundDevices;
    /**
     * Next key for foundDevices. It is reset to 0 whenever the map is cleared before a new search.
     */
    private Integer foundCounter;
    private SOMABanner banner;
    private ToggleButton favsToggle;
    private LinearLayout favsPanel;
    private FavouritesGridAdapter gridAdapter;
    ProgressDialog progressDialog;
    com.valtanor.bluetooth.CommWrapper connection;

    private void showStatus(String message) {
        // ProgressDialogShower goes through runOnUiThread, so showStatus can be called from search
        // callbacks on other threads.
        this.runOnUiThread(new ProgressDialogShower(this, message));
    }

    public static favourites getInstance() {
        return instance;
    }

    private void refreshView() {
        this.connection.attach(this, this.notifier);
        if (this.favsToggle.isChecked()) {
            this.searchPanel.setVisibility(View.GONE);
            this.favsPanel.setVisibility(View.VISIBLE);
            this.picsSearchButton.setVisibility(View.VISIBLE);
            this.proxSearchButton.setVisibility(View.VISIBLE);
            this.favsToggle.setChecked(true);
            this.searchToggle.setChecked(false);
            // The old list is cleared before being replaced by a fresh listIds result.
            if (this.favouriteEntries != null) {
                this.favouriteEntries.clear();
            }

            this.favouriteEntries = this.dataStore.listIds(ListingType.ListingType_Normal_e);
            // With no favourites, widget121 is shown and the method returns early. That skips the
            // grid refresh, the info toast and the page tracking below.
            if (this.favouriteEntries == null || this.favouriteEntries.isEmpty()) {
                this.findViewById(R.id.widget121).setVisibility(View.VISIBLE);
                return;
            }

            this.findViewById(R.id.widget121).setVisibility(View.GONE);
            this.gridAdapter.notifyDataSetChanged();
            String msg = this.getResources().getString(R.string.fav_info_msg);
            this.notifier.showToast(msg);
        } else {
            // In the search panel, widget120 is hidden and both search buttons are shown again so
            // a new search can start.
            this.favsPanel.setVisibility(View.GONE);
            this.searchPanel.setVisibility(View.VISIBLE);
            this.findViewById(R.id.widget120).setVisibility(View.GONE);
            this.picsSearchButton.setVisibility(View.VISIBLE);
            this.proxSearchButton.setVisibility(View.VISIBLE);
        }

        if (!this.favsToggle.isChecked()) {
            VelsaTra.trackPage("/favsScreenSearch");
        } else {
            VelsaTra.trackPage("/favsScreenFavs");
        }

    }

    @Override
    public final int onDeviceFound(ConnectInfo newEntry) {
        // Results that arrive once searching is off are refused with -1. While searching, each
        // non-null entry is stored under the current counter; for example, with foundCounter at 2
        // the device goes under key 2 and the counter becomes 3.
        if (this.searching != true) {
            return -1;
        }
        if (newEntry != null) {
            Integer index = this.foundCounter;
            this.foundCounter = index + 1;
            this.foundDevices.put(index, newEntry.device.config.id);
            Log.d("VelsaTra.favorites", "Stored found device:" + newEntry.device.config.id);
        }
        // A null entry stores nothing but still returns 1.
        return 1;
    }

    @Override
    public final int onSearchDone() {
        // The end of the search is handed to DeviceSearchDoneTask on the UI thread, since this
        // callback may come from elsewhere.
        this.runOnUiThread(new DeviceSearchDoneTask(this, this));
        return 1;
    }

    public final void hideStatus() {
        // Dismissal is posted to the UI thread, just as showStatus posts the dialog.
        this.runOnUiThread(new ProgressDialogDismisser(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Any id of 0 or more is a live connection, as in the other checks.
        long connectedId = this.connection.getConnectedId();
        if (connectedId >= 0L) {
            this.connection.cancel(true);
        }

        // IoState_End is sent to the dispatch thread's handler before leaving, whether or not a
        // connection was cancelled.
        Message msg = DispatchThread.handler.obtainMessage();
        msg.what = IoState.IoState_End.ordinal();
        DispatchThread.handler.sendMessage(msg);
        super.onBackPressed();
    }

    public void onClick(View view) {
        // idle is the same Boolean.FALSE object that searching holds when no search runs, so the
        // reference tests below read the search state.
        Boolean idle = Boolean.FALSE;
        switch (view.getId()) {
            // Favourites toggle: switches to the favourites panel, then cancels any running search
            // and clears the flag.
            case R.id.tog1:
                this.searchToggle.setChecked(false);
                this.favsToggle.setChecked(true);
                this.refreshView();
                if (this.searching != idle) {
                    this.connection.cancel(Boolean.TRUE);
                    this.searching = idle;
                }

                VelsaTra.trackEvent("Interaction", "Navigate", "Favs", 77);
                break;
            case R.id.tog2:
                // Search toggle: acts only when no search is running, so the toggles stay as they
                // are during a search.
                if (this.searching == idle) {
                    this.searchToggle.setChecked(true);
                    this.favsToggle.setChecked(false);
                    this.refreshView();
                    VelsaTra.trackEvent("Interaction", "Navigate", "Search", 77);
                }
                break;
            // Picture search: hides both search buttons, cancels any earlier search, and empties
            // the results and gallery before starting anew.
            case R.id.widget202:
                this.picsSearchButton.setVisibility(View.GONE);
                this.proxSearchButton.setVisibility(View.GONE);
                this.connection.cancel(true);
                this.searching = idle;
                this.foundDevices.clear();
                this.foundCounter = 0;
                this.galleryAdapter.notifyDataSetChanged();
                // Set before search() is called, so onDeviceFound accepts results that arrive
                // straight after the call.
                this.searching = true;
                this.showStatus("Searching. Please wait...");
                VelsaTra.trackEvent("Search", "Click", "SearchByPics", 77);
                this.connection.search(this, this, SearchType.SearchType_Pics_e);
                break;
            case R.id.widget205:
                // Proximity search is refused when main's trial is expired. Otherwise it follows
                // the same reset steps as the picture search, with the proximity search type.
                if (main.instance.isTrialExpired()) {
                    this.notifier.showToast("Not supported in non-trial state");
                    VelsaTra.trackEvent("Error", "ProxSearch", "Trial-Over", 77);
                } else {
                    this.notifier.showToast("Step up close to your computer to search by proximity");
                    this.picsSearchButton.setVisibility(View.GONE);
                    this.proxSearchButton.setVisibility(View.GONE);
                    this.connection.cancel(true);
                    this.searching = idle;
                    this.foundDevices.clear();
                    this.foundCounter = 0;
                    this.galleryAdapter.notifyDataSetChanged();
                    this.searching = true;
                    this.showStatus("Searching. Please wait...");
                    VelsaTra.trackEvent("Search", "Click", "SearchByProx", 77);
                    this.connection.search(this, this, SearchType.SearchType_Prox_e);
                }
                break;
            case R.id.widget39:
                // Switches the app's tab host to its first tab.
                VelsaTra.currentTabHost().setCurrentTab(0);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ConnectInfo entryInfo = null;
        int menuItemId = item.getItemId();
        android.widget.AdapterView.AdapterContextMenuInfo menuInfo = (android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // A pressed view whose parent is not the gallery is taken as a grid item and handled as a
        // favourite.
        boolean onFavsTab = menuInfo.targetView.getParent() != this.gallery;
        // The dialog goes up first, and each failing path hides it. A successful activation does
        // not hide it here.
        this.showStatus("Connecting. Please wait...");
        if (onFavsTab) {
            Long entryId = (Long) this.favouriteEntries.get(menuInfo.position);
            // A negative id is refused and the dialog hidden.
            if (entryId < 0L) {
                this.hideStatus();
                return false;
            } else {
                switch (menuItemId) {
                    case R.string.delete_selected_entry: {
                        VelsaTra.trackEvent("Manage", "Delete", "Favs", 77);
                        // The entry's connect info is looked up so it can be deleted from every
                        // data store and named in an error toast.
                        entryInfo = this.connection.getConnectInfo(SettingsType.SettingsType_Persistent_e, ((Long) this.favouriteEntries.get(menuInfo.position)).longValue());
                        // A negative result counts as failure, and the entry then stays in the
                        // list.
                        if (this.dataStore.delete(DataStoreType.DataStoreType_All_e, entryInfo) < 0) {
                            this.notifier.showToast("Could not remove entry:" + entryInfo.device.config.name);
                        } else {
                            this.favouriteEntries.remove(menuInfo.position);
                            if (this.favouriteEntries.isEmpty()) {
                                this.findViewById(R.id.widget121).setVisibility(View.VISIBLE);
                            }

                            this.gridAdapter.notifyDataSetChanged();
                        }

                        this.hideStatus();
                    }
                    break;
                    case R.string.selected_entry_text: {
                        Long selectedId = (Long) this.favouriteEntries.get(menuInfo.position);
                        // A negative result from activate is a failure. The toast adds the device
                        // name when its connect info is found, as in "Could not activate
                        // favourites:<name>".
                        if (this.connection.activate(this, SettingsType.SettingsType_Persistent_e, selectedId) < 0) {
                            String errorText = "Could not activate favourites";
                            entryInfo = this.connection.getConnectInfo(SettingsType.SettingsType_Persistent_e, selectedId.longValue());
                            if (entryInfo != null) {
                                errorText = new StringBuilder(String.valueOf(errorText)).append(":").append(entryInfo.device.config.name).toString();
                            }

                            this.notifier.showToast(errorText);
                            this.hideStatus();
                            VelsaTra.trackEvent("Errors", "Activate", "FavsActivate", 77);
                            break;
                        }
                    }
                    // On success, the activate case falls through to here and does nothing more.
                    default:
                }
            }
        } else {
            // Found devices are looked up by gallery position and activated as temporary settings,
            // not persistent ones.
            Long foundId = (Long) this.foundDevices.get(menuInfo.position);
            if (this.connection.activate(this, SettingsType.SettingsType_Temp_e, foundId) < 0) {
                String errorText = "Could not activate found item";
                entryInfo = this.connection.getConnectInfo(SettingsType.SettingsType_Temp_e, foundId.longValue());
                if (entryInfo != null) {
                    errorText = new StringBuilder(String.valueOf(errorText)).append(":").append(entryInfo.device.config.name).toString();
                }

                this.notifier.showToast(errorText);
                this.hideStatus();
                VelsaTra.trackEvent("Errors", "Activate", "FavsActivate", 77);
            }
        }

        return false;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
        this.setContentView(R.layout.devices);
        // Low density takes index 0, high density takes index 3, and medium or any other density
        // takes index 1.
        int[] dims = this.getResources().getIntArray(R.array.picture_dims);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                pictureSize = dims[0];
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                pictureSize = dims[1];
                break;
            case DisplayMetrics.DENSITY_HIGH:
                pictureSize = dims[3];
                break;
            default:
                pictureSize = dims[1];
                break;
        }

        // Both the connection and the persistent settings store are shared instances.
        this.connection = com.valtanor.bluetooth.CommWrapper.instance;
        this.dataStore = com.valtanor.settings.SettingsStore.getInstance(SettingsType.SettingsType_Persistent_e);
        this.favsToggle = (ToggleButton) this.findViewById(R.id.tog1);
        this.favsToggle.setOnClickListener(this);
        // Favourites is the starting panel: tog1 is checked, tog2 unchecked, and the search panel
        // is hidden further down.
        this.favsToggle.setChecked(true);
        this.searchToggle = (ToggleButton) this.findViewById(R.id.tog2);
        this.searchToggle.setOnClickListener(this);
        this.searchToggle.setChecked(false);
        this.favsPanel = (LinearLayout) this.findViewById(R.id.LinearLayout41);
        this.searchPanel = (LinearLayout) this.findViewById(R.id.LinearLayout42);
        GridView grid = (GridView) this.findViewById(R.id.myGrid);
        this.gridAdapter = new FavouritesGridAdapter(this, this);
        grid.setAdapter(this.gridAdapter);
        grid.setOnItemClickListener(new FavouritesItemClickListener(this));
        // Both the grid and the gallery get context menus; which menu appears depends on the
        // view pressed, as both show after a search started from the favourites.
        this.registerForContextMenu(grid);
        this.foundDevices = new HashMap();
        // Results start from key 0.
        this.foundCounter = 0;
        this.searchField = (EditText) this.findViewById(R.id.EditText01);
        this.gallery = (Gallery) this.findViewById(R.id.gallery);
        this.galleryAdapter = new FoundDevicesAdapter(this, this);
        this.gallery.setAdapter(this.galleryAdapter);
        this.gallery.setOnItemClickListener(new FoundDeviceClickListener(this));
        this.registerForContextMenu(this.gallery);
        this.picsSearchButton = (Button) this.findViewById(R.id.widget202);
        this.picsSearchButton.setOnClickListener(this);
        this.proxSearchButton = (Button) this.findViewById(R.id.widget205);
        this.proxSearchButton.setOnClickListener(this);
        this.notifier = new DeviceConnectionListener(this);
        this.searchPanel.setVisibility(View.GONE);
        this.banner = (SOMABanner) this.findViewById(R.id.BannerView);
        this.banner.g();
        this.banner.f();
        this.banner.a(-1);
        this.banner.c();
        this.banner.h();
        this.banner.a(new com.valtanor.ads.BannerAdListener(this.getApplicationContext()));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        if (view != this.gallery) {
            // The item ids are the string resource ids, which onContextItemSelected switches on.
            menu.add(0, R.string.selected_entry_text, 0, R.string.selected_entry_text);
            menu.add(0, R.string.delete_selected_entry, 1, R.string.delete_selected_entry);
        } else {
            // The gallery's item has no id; onContextItemSelected tells the gallery by the view
            // pressed.
            menu.add(R.string.selected_entry_text);
        }

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        RemoteButton button;

        // Every key press is tracked, including those passed on to super.
        VelsaTra.trackEvent("Interaction", "Input", "Favs", 77);
        // Only volume up and down are handled here; every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                button = RemoteButton.RemCtrl_Btn_VolUp_e;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                button = RemoteButton.RemCtrl_Btn_VolDown_e;
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        long connectedId = this.connection.getConnectedId();
        // A negative id means no device is connected.
        if (connectedId < 0L) {
            this.notifier.showToast("Not connected to any device!");
        } else {
            Session session = new Session();
            // The same button goes into two messages sharing one Session. After sending, the
            // second element is read as the reply and its status checked.
            ProtocolMessage[] messages = new ProtocolMessage[]{new FlipTypeMessage(session, button), new FlipTypeMessage(session, button)};
            com.valtanor.bluetooth.CommWrapper.send(messages, Boolean.TRUE, Boolean.FALSE);
            FlipTypeMessage reply = (FlipTypeMessage) messages[1];
            if (reply.status != ResponseStatus.Rsp_Status_OK) {
                Log.d("VelsaTra.favorites", "Not OK return from NAVIGATE:" + reply.status);
            }
        }

        // Volume keys are consumed even when not connected, so the phone's own volume is left
        // unchanged.
        return true;
    }

    public void onPause() {
        super.onPause();
        VelsaTra.stopAnalytics();
        // When this screen is not searching and the connection is neither searching nor
        // connecting, the screen is reset to the favourites panel and any progress dialog is
        // dismissed.
        if (this.searching == Boolean.FALSE) {
            if (!this.connection.isSearching() && !this.connection.isConnecting()) {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }

                this.favsToggle.setChecked(true);
                this.searchToggle.setChecked(false);
                this.picsSearchButton.setVisibility(View.VISIBLE);
                this.proxSearchButton.setVisibility(View.VISIBLE);
                this.searchPanel.setVisibility(View.GONE);
                this.favsPanel.setVisibility(View.VISIBLE);
                System.gc();
            }
            this.banner.a(false);
        }

    }

    public void onResume() {
        super.onResume();
        Log.d("VelsaTra.favorites", "Resuming....");
        if (!this.favsToggle.isChecked()) {
            VelsaTra.trackPage("/favsScreenSearch");
        } else {
            VelsaTra.trackPage("/favsScreenFavs");
        }

        if (this.searching == Boolean.FALSE) {
            this.banner.a(true);
            // The connection is read again from CommWrapper.instance on each resume.
            this.connection = com.valtanor.bluetooth.CommWrapper.instance;
            // Panels are refreshed only when nothing is searching or connecting, so a dialog for a
            // running operation stays up.
            if (!this.connection.isSearching() && !this.connection.isConnecting()) {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }

                this.connection.attach(this, this.notifier);
                this.refreshView();
            }
        }

    }

    protected void onStart() {
        super.onStart();
        // Analytics started here is stopped again in onPause.
        VelsaTra.startAnalytics(this);
        if (!this.favsToggle.isChecked()) {
            VelsaTra.trackPage("/favsScreenSearch");
        } else {
            VelsaTra.trackPage("/favsScreenFavs");
        }

        this.banner.a(true);
        this.banner.b();
        this.banner.d();
        this.banner.a("video, music, TV, multimedia, movies, entertainment");
    }

    protected void onStop() {
        this.banner.a(false);
        super.onStop();
    }

    static {
        // Default size used until onCreate picks one by density.
        pictureSize = 100;
    }
}
