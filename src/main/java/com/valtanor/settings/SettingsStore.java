/*
 * Keeps one store per SettingsType, each wrapping a private SharedPreferences file named after the
 * type plus a directory under the app files dir. init must run first, because getInstance returns
 * null until it sets appContext. Device records are saved as preference keys prefixed with
 * "<id>.ble.", and images as "<id>.appimage.png" files. save, load and delete return 1 on success
 * and a negative code on failure. Their All variant runs the BLE step and then the AppImage step,
 * stopping at the first failure.
 */
package com.valtanor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.valtanor.bluetooth.ConnectInfo;
import com.valtanor.bluetooth.DeployMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class SettingsStore {

  
    /**
     * Indexed by SettingsType ordinal: Temp maps to "/.inq/" and Persistent to "/.persistent/", so
     * reordering either enum breaks the mapping.
     */
    private static final String[] dirSuffixes = new String[] {
    	"/.inq/",
    	"/.persistent/",
    };

    private static Context appContext = null;
    /**
     * Created lazily in getInstance with one slot per SettingsType ordinal.
     */
    private static SettingsStore[] instances = null;

    private SettingsType type;
    private SharedPreferences prefs = null;

    
    private SettingsStore(SettingsType settingsType) {
    
    	this.type = settingsType;
        // The preferences file name is the enum constant's name, so each type keeps separate keys.
        prefs = appContext.getSharedPreferences(settingsType.name(), Context.MODE_PRIVATE);
	}


    /**
     * Stores the context and creates both store directories if absent, ignoring mkdir's result; it
     * returns 1 whenever it completes.
     */
    public static int init(Context context) {
    	
    	appContext = context;
    	
    	{

	        // Check and see if directory "base" exists. If not, create it.
	
    		File baseDir = new File(appContext.getFilesDir() + dirSuffixes[SettingsType.SettingsType_Temp_e.ordinal()]);
	
	        if (! baseDir.exists() ) {
	            baseDir.mkdir();
	        }
    	}

    	{

	        // Check and see if directory "base" exists. If not, create it.
	
    		File baseDir = new File(appContext.getFilesDir() + dirSuffixes[SettingsType.SettingsType_Persistent_e.ordinal()]);
	
	        if (! baseDir.exists() ) {
	            baseDir.mkdir();
	        }
    	}
    	
    	return 1;
    }

	/**
	 * bleAddress is the key prefix from getPath, e.g. "42.ble." gives the key "42.ble.mAddr". A
	 * missing mandatory string returns -1, leaving entry holding the fields read so far. Any
	 * exception, such as DeployMode.valueOf rejecting a stored name, returns -2.
	 */
	private int readEntry(String bleAddress, ConnectInfo entry) {

		try {
			// Read the fields from the entry.
			{
				// All fields except the zip code are mandatory.
		
				String item;
		
				// Get the address.
				item = prefs.getString(bleAddress + "mAddr", null);
		
				if (null == item) {
		
					return -1;
				}
				entry.address = item;
		
				// Get deploy mode.
		
				item = prefs.getString(bleAddress + "deployMode", null);
		
				if (null == item) {
					return -1;
				}
		
				entry.device.config.deployMode = DeployMode.valueOf(item);
		
				// Get the proximity info.
		
				entry.device.config.proxThreshold = prefs.getInt(bleAddress + "proxThreshold", 0);
		
				// Get the vendor.
		
				item = prefs.getString(bleAddress + "servName", null);
		
				if (null == item) {
		
					return -1;
				}
				else {
		
					entry.device.config.vendor = item;
				}
		
				// Get the name.
		
				item = prefs.getString(bleAddress + "machName", null);
		
				if (null == item) {
		
					return -1;
				}
				else {
		
					entry.device.config.name = item;
				}
		
				// Get the model.
		
				item = prefs.getString(bleAddress + "locName", null);
		
				if (null == item) {
		
					return -1;
				}
				else {
		
					entry.device.config.model = item;
				}
		
				// Get the address.
		
				item = prefs.getString(bleAddress + "address", null);
		
				if (null == item) {
		
					return -1;
				}
				else {
		
					entry.device.config.address = item;
				}
		
				// Get the zip code.
		
				item = prefs.getString(bleAddress + "zip", null);
		
				// A missing zip leaves whatever zip the entry already holds.
				if (null != item) {
		
					entry.device.config.zip = item;
				}
			}

			{

				boolean flag = false;

				// A missing flag reads as false.
				flag = prefs.getBoolean(bleAddress + "autopair", flag);

				entry.device.config.autoPair = flag;
			}

			// Return an appropriate value indicating the success.

			return 1;
		}
		catch (Exception e) {
			return -2;
		}
	}

	public static SettingsStore getInstance(SettingsType type) {
        if (appContext == null) {
            return null;
        }

        // Locking on the shared context lets concurrent first callers create exactly one instance
        // per type.
        synchronized (appContext) {
        	
        	if (instances == null) {
        		instances = new SettingsStore[SettingsType.values().length];
        	}

        	if (instances[type.ordinal()] == null) {
        		instances[type.ordinal()] = new SettingsStore(type);
        	}
            return instances[type.ordinal()];
        }
    }


	public final int clear() {
		// Only the Temp store can be cleared; for Persistent it changes nothing and returns -1.
		if (type == SettingsType.SettingsType_Temp_e) {
			String path = appContext.getFilesDir() + dirSuffixes[type.ordinal()];
	        File baseDir = new File(path);
	        File[] files = baseDir.listFiles();
	        if (files != null) {
		        for (int i = 0; i < files.length; i++) {
		        	files[i].delete();
		        }
	        }
			Editor editor = prefs.edit();
			// Wipes every key in this store's preferences file, not just those of one device.
			editor.clear();
			editor.commit();
			return 1;
		}
		return -1;
	}


	public final int save(DataStoreType dataStoreType, ConnectInfo info) {
		String filePathNameExt = null;
		if (dataStoreType != DataStoreType.DataStoreType_All_e) {
			filePathNameExt = getPath(dataStoreType, info);
			if (null == filePathNameExt) {	return -1; }
		}
		switch (dataStoreType) {
			case DataStoreType_BLE_e:
			{
				// Delete if present earlier.
				delete(dataStoreType, info);
				Editor editor = prefs.edit();
				editor.putString(filePathNameExt + "mAddr", info.address);
				editor.putString(filePathNameExt + "deployMode", info.device.config.deployMode.name());
				editor.putInt(filePathNameExt + "proxThreshold", info.device.config.proxThreshold);
				editor.putString(filePathNameExt + "servName", info.device.config.vendor);
				editor.putString(filePathNameExt + "machName", info.device.config.name);
				editor.putString(filePathNameExt + "locName", info.device.config.model);
				editor.putString(filePathNameExt + "address", info.device.config.address);
				editor.putString(filePathNameExt + "zip", info.device.config.zip);
				editor.putBoolean(filePathNameExt + "autopair", info.device.config.autoPair);
				editor.commit();
			}
			break;
			case DataStoreType_AppImage_e:
			{
				// Delete if present earlier.
				delete(dataStoreType, info);
				try {
					// Opening creates or truncates the file; failure here, for example when init
					// never created the directory, returns -2, and a write error returns -3.
					FileOutputStream out = new FileOutputStream(filePathNameExt);
					try {
						out.write(info.appImage);
					}
					finally {
						out.close();
					}
				}
				catch (FileNotFoundException e) {
					return -2;
				}
				catch (IOException e) {
					return -3;
				}
			}
			break;
			case DataStoreType_All_e:
			{
				int res = 1;
				// The BLE record is written before the image, so a failed image save still leaves
				// the new preferences in place.
				if ((res = save(DataStoreType.DataStoreType_BLE_e, info)) < 0) {
					return res;
				}
				if ((res = save(DataStoreType.DataStoreType_AppImage_e, info)) < 0) {
					return res;
				}
			}
			break;
		}
		return 1;
	}

	/**
	 * Works only on the Persistent store and returns null otherwise. Each file name is parsed up
	 * to its first dot, so "42.appimage.png" yields 42L. Long.decode also accepts "0x"-prefixed
	 * hex. It returns null if the directory cannot be listed.
	 */
	public final ArrayList listIds(ListingType listingType) {
        String path = null;
        if (type != SettingsType.SettingsType_Persistent_e) {
        	return null;
        }
		switch (listingType) {
		case ListingType_Normal_e: {
			path = appContext.getFilesDir() + dirSuffixes[type.ordinal()];
	        File baseDir = new File(path);
	        File[] files = baseDir.listFiles();
	        if (files != null) {
		        ArrayList<Long> list = new ArrayList<Long>(files.length);
		        for (int i = 0; i < files.length; i++) {
		        	int pos = files[i].getName().indexOf('.');
					list.add(Long.decode(files[i].getName().substring(0, pos)));
		        }
		        return list;
	        }
		}
		break;
		}
		return null;
	}


	public final int load(DataStoreType dataStoreType, ConnectInfo info) {
		String filePathNameExt = null;
		if (dataStoreType != DataStoreType.DataStoreType_All_e) {
			filePathNameExt = getPath(dataStoreType, info);
			if (null == filePathNameExt) {	return -1; }
		}
		switch (dataStoreType) {
			case DataStoreType_BLE_e:
			{
				int ret = 1;
	
				// The BLE branch of getPath supplies a key prefix rather than a file path.
				ret = readEntry(filePathNameExt, info);
					
				if (ret < 0) {
					
					return ret;
				}
			}
			break;
			case DataStoreType_AppImage_e:
			{
				try {
					FileInputStream in = new FileInputStream(filePathNameExt);
					try {
						// The image read replaces any earlier info.appImage array.
						info.appImage = new byte[in.available()];
						in.read(info.appImage);
					}
					finally {
						in.close();
					}
				}
				catch (FileNotFoundException e) {
					return -2;
				}
				catch (IOException e) {
					return -3;
				}
			}
			break;
			case DataStoreType_All_e:
			{
				int res = 1;
				// A failed BLE load returns before the image is read, so info.appImage keeps its
				// old value.
				if ((res = load(DataStoreType.DataStoreType_BLE_e, info)) < 0) {
					return res;
				}
				if ((res = load(DataStoreType.DataStoreType_AppImage_e, info)) < 0) {
					return res;
				}
			}
			break;
		}
		return 1;
	}


	public final int delete(DataStoreType dataStoreType, ConnectInfo info) {
		String filePathNameExt = null;
		if (dataStoreType != DataStoreType.DataStoreType_All_e) {
			filePathNameExt = getPath(dataStoreType, info);
			if (null == filePathNameExt) {	return -1; }
		}
		switch (dataStoreType) {
			case DataStoreType_BLE_e:
			{
				Editor editor = prefs.edit();

				// The keys mName and mPrevBonded are never written by save; removing them is
				// harmless when they are absent.
				editor.remove(filePathNameExt + "mName");

				editor.remove(filePathNameExt + "mAddr");

				editor.remove(filePathNameExt + "mPrevBonded");

				editor.remove(filePathNameExt+"deployMode");
	
				editor.remove(filePathNameExt+"proxThreshold");
	
				editor.remove(filePathNameExt+"servName");
	
				editor.remove(filePathNameExt+"machName");
	
				editor.remove(filePathNameExt+"locName");
	
				editor.remove(filePathNameExt+"address");
	
				editor.remove(filePathNameExt+"zip");
	
				// Only a failed commit yields -1; absent keys still count as success.
				if (! editor.commit()) {
					return -1;
				}
			}
			break;
			case DataStoreType_AppImage_e:
			{
				File baseDir = new File(filePathNameExt);
				// Returns -1 if the file did not exist or could not be removed.
				if (! baseDir.delete()) {
					return -1;
				}
			}
			break;
			case DataStoreType_All_e:
			{
				int res = 1;
				// A BLE failure returns -1 and skips the image deletion.
				if ((res = delete(DataStoreType.DataStoreType_BLE_e, info)) < 0) {
					return -1;
				}
				if ((res = delete(DataStoreType.DataStoreType_AppImage_e, info)) < 0) {
					return -1;
				}
			}
			break;
		}
		return 1;
	}
	/**
	 * For BLE it returns a preference key prefix such as "42.ble."; for AppImage it returns a full
	 * path inside this store's directory. For All it returns null, which callers handle by
	 * dispatching to each kind themselves.
	 */
	private String getPath(DataStoreType dataStoreType, ConnectInfo info) {
		String filePathNameExt = null;
		switch (dataStoreType) {
			case DataStoreType_BLE_e: {
				filePathNameExt = info.device.config.id + ".ble.";
			}
			break;
			case DataStoreType_AppImage_e: {
				filePathNameExt = appContext.getFilesDir() + dirSuffixes[type.ordinal()] + info.device.config.id + ".appimage.png";
			}
			break;
		}
		return filePathNameExt;
	}
}
