/*
 * Keeps a random per-device id in both private shared preferences and a plain file. The file goes
 * on external storage when both storage permissions are held, and in the app's files directory
 * otherwise. init sets up both stores; getGuid then returns the stored id or, if neither store has
 * one, makes a UUID and writes it to both.
 */
package app.util2;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public enum DeviceGuid {

    INSTANCE;

    private static final String TAG = DeviceGuid.class.getSimpleName();
    private static final String GUID_KEY = "GUID";

    private File guidFile;
    private SharedPreferences preferences;

    /**
     * True only when both read and write storage permissions are granted; a null context gives
     * false.
     */
    private boolean hasStoragePermission(Context context) {
        if(context == null) {
            return false;
        }

        int permissionWrite = context.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.os.Process.myPid(),
                android.os.Process.myUid());
        int permissionRead = context.checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                android.os.Process.myPid(),
                android.os.Process.myUid());
        return (permissionWrite == PackageManager.PERMISSION_GRANTED) && (permissionRead == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns just the first line, or null when the file cannot be opened or read.
     */
    private String readGuidFile(String filePath) {
        String result = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            result = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void saveToPreferences(String guid) {
        if(preferences != null) {
            preferences.edit().putString(GUID_KEY, guid).commit();
        }
    }

    private void writeGuidFile(String filePath, String guid) {
        try (FileWriter writer = new FileWriter(filePath)) {
            writer.write(guid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getGuid() {
        String guid = "";
        try {
            // The file is read first to serve as the default, so the preferences value wins when
            // present and the file value is the fallback. Before init, preferences is null, so the
            // exception is caught and "" is returned.
            guid = preferences.getString(GUID_KEY, readGuidFile(guidFile.getAbsolutePath()));
            if(!TextUtils.isEmpty(guid)) {
                return guid;
            }

            guid = UUID.randomUUID().toString();
            saveToPreferences(guid);
            writeGuidFile(guidFile.getAbsolutePath(), guid);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return guid;
    }

    public void init(Context context) {
        // A deleted GUID file triggers setup again.
        boolean needInit = (preferences == null || guidFile == null || !guidFile.exists());
        if (!needInit) {
            return;
        }

        String dirPath = ((hasStoragePermission(context)) ?
                (Environment.getExternalStorageDirectory()) : (context.getFilesDir())) +
                File.separator +
                TAG;
        preferences =
                context.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        File dir = new File(dirPath);
        try {
            if (dir.mkdir() || dir.exists()) {
                guidFile = new File(dirPath
                        + File.separator
                        + GUID_KEY);
                if (guidFile.exists() || guidFile.createNewFile()) {
                    // Calling getGuid here creates and stores an id at once when neither store has
                    // one, because a new empty file reads as null.
                    Log.i(GUID_KEY, "GUID File Create Success:" + getGuid());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
