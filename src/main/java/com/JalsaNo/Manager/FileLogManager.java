/*
 * Manages the app's files on device storage and is used as a singleton: init creates it with a
 * Context, and getInstance returns it afterwards. Its main job is appending diagnostic notes to a
 * log text file in the public Downloads/JalsaNo/FileLog folder, starting the file with a
 * device-info header. The logging path keeps one FileWriter open across calls in logFilePath and
 * fileWriter, and on Android versions after Q it writes through a content URI instead. Other
 * methods read and write JSON configuration with Gson and org.json, check free space, and create,
 * test or delete files. init must run before getInstance or any method that uses mContext.
 */
package com.JalsaNo.Manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.ArchiverPackage.Model.ApplicationInformation;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.MediaUtils;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Main.R;
import com.JalsaNo.Model.LocalConfig;
import com.JalsaNo.Model.ServerIps;
import com.JalsaNo.Util.MTUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileLogManager
{
    /**
     * Filled by formatMsg in the order timestamp, tag, message.
     */
    private static final String MSG_FORMAT = "%s: %s - %s";    //yyyy-MM-ddThh:mm:ss: TAG - THE MESSAGE
    /**
     * Set each time createFileLogWithDirectory runs, to the current time with a numeric zone
     * offset; it is passed on as the timestamp argument of the header write.
     */
    private static String TIMESTAMP_START;
    public static final String LOG_TAG = FileLogManager.class.getSimpleName();
    /**
     * Single instance. It stays null until init runs, so getInstance returns null before that.
     */
    private static FileLogManager msInstance;

    /**
     * Path of the log file the open fileWriter points at. setDetailFileLog compares it with each
     * request to decide whether to reopen.
     */
    private File logFilePath = null;
    /**
     * Writer shared across setDetailFileLog calls and kept open between them; closeFile() flushes
     * it, closes it and resets it to null.
     */
    private FileWriter fileWriter  = null;
    public static  String LOG_FILE_PREF = "LogFile";
    public static final String FILE_LOG = "FileLog";
    public static final String APP_FOLDER_NAME = "JalsaNo";

    /**
     * Last directory built by getStorageDir. It is shared by every caller and overwritten on each
     * call.
     */
    private static File mFilePath;
    private static String mStringPath;
    /**
     * True only while createFileLogWithDirectory is building and writing the log header, so other
     * code can see that a header write is in progress.
     */
    public boolean isFileUnderCreation = false;
    private static File msLogDirectoryFile;
    private final Context mContext;
    /**
     * Size in kilobytes; deleteLargeFile multiplies it by 1024 to compare against bytes.
     */
    private static int FILE_SIZE_LIMIT = 1024;

    private FileLogManager(Context context)
    {
        mContext = context;
    }//constructor

    public static FileLogManager getInstance()
    {
        return msInstance;
    }//getInstance

    /**
     * Creates the instance on the first call using double-checked locking, so only one thread
     * builds it. Later calls return the existing instance and ignore their context argument.
     */
    public static FileLogManager init(Context context)
    {
        if (msInstance == null)
        {
            synchronized (FileLogManager.class)
            {
                if (msInstance == null)
                {
                    msInstance = new FileLogManager(context);
                }//if
            }//synchronized

        }//if

        return msInstance;
    }//init

    /**
     * Deletes a plain file in the app's private files directory. It returns false when the file is
     * missing, when the name points to a directory, or when an exception occurs.
     */
    public boolean deleteFromInternaStorage(Context context, String fileName) {
        boolean deleteSuccessful = false;

        try {
            File directoryFile = context.getFilesDir();
            File file = new File(directoryFile, fileName);
            if (!file.exists()) {
                return false;
            } else if (file.isFile()) {
                deleteSuccessful = deleteFile(file.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e(LOG_TAG, "deleteFromInternaStorage" + e.getMessage());
        }

        return deleteSuccessful;
    }//deleteFromInternaStorage

    /**
     * Returns true only when the path exists, is a regular file, and File.delete succeeds;
     * directories are left alone and give false.
     */
    private boolean deleteFile(String filepath) {
        boolean fileExist = false;

        try {
            File file = new File(filepath);

            if (file.exists() && file.isFile()) {
                fileExist = file.delete();
            }
        } catch (Exception ex) {
            com.JalsaNo.Util.Log.e(LOG_TAG, ex.getMessage());
            ex.printStackTrace();
        }

        return fileExist;
    }//deleteFile

    /**
     * Only reports whether the file has reached the limit; the file itself is left in place. With
     * FILE_SIZE_LIMIT 1024 the threshold is 1,048,576 bytes, so a 2,500,000-byte file gives true
     * and logs 2 (integer division). A missing file has length 0 and gives false.
     */
    public boolean deleteLargeFile(String dir, String fileName, String extension) {
        File myFile = new File(dir, fileName + extension);
        boolean isDeleted = false;
        try{
            if (myFile.length() >= FILE_SIZE_LIMIT * 1024) {
                com.JalsaNo.Util.Log.e("PTT", "FileLogManager FileCheck Size Deleted : " + myFile.length() / (1024 * 1024));
                isDeleted = true;
            }
        } catch (Exception e){
            com.JalsaNo.Util.Log.e("PTT", "FileLogManager " + Log.getStackTraceString(e));
        }

        return isDeleted;
    }


    /**
     * Same checks as deleteFromInternaStorage, but it takes any absolute path instead of a name
     * inside the app's files directory.
     */
    public boolean delete(String filepath) {
        boolean fileExist = false;

        try {
            File file = new File(filepath);

            if (!file.exists()) {
                return false;
            }

            if (file.isFile()) {
                fileExist = deleteFile(filepath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e(LOG_TAG, "delete " + e.getMessage());
        }

        return fileExist;
    }//delete

    /**
     * Free space must be strictly above 20 MB. When the size lookup fails,
     * checkInternalStorageAvailable returns 0, so the result is false.
     */
    public boolean isAvailableFreeStorage()
    {
        return checkInternalStorageAvailable() > 20;
    }

    /**
     * Measures free space on the volume behind the app-specific external files directory, in whole
     * megabytes, rounded down. For example, 4096-byte blocks with 10,000 free blocks give
     * 40,960,000 bytes, which divided by 1,048,576 is 39. Any exception, such as an unavailable
     * directory, yields 0.
     */
    public long checkInternalStorageAvailable()
    {
        long megAvailable;
        try
        {
            File path = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null);
            StatFs stat = new StatFs(path.getPath());
            long blockSize;  //The size, in bytes, of a block on the file system.
            long availableBlocks; //The number of free blocks on the file system that are available to applications

            // The long-returning StatFs getters exist only from JELLY_BEAN_MR2; older versions
            // fall back to the int-based ones.
            if (isVersionOrGreaterThan(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2))
            {
                blockSize = getBlockSizeNewApi(stat);
                availableBlocks = getAvailableBlocksSizeNewApi(stat);
            }
            else
            {
                blockSize = getBlockSize(stat);
                availableBlocks = getAvailableBlocksSize(stat);
            }//else

            // The multiplication is done in long, so large volumes do not overflow before the
            // division to megabytes.
            megAvailable = blockSize * availableBlocks;
            megAvailable /= 1048576;
        }
        catch (Exception e)
        {
            com.JalsaNo.Util.Log.e(LOG_TAG, e.getMessage());
            megAvailable = 0;
        }//catch

        return megAvailable;
    }//checkInternalStorageAvailable

    public boolean isVersionOrGreaterThan(int compareToVersionCode)
    {
        return Build.VERSION.SDK_INT >= compareToVersionCode;
    }

    public long getBlockSize(StatFs stat)
    {
        return stat.getBlockSize();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @SuppressLint("NewApi")
    public long getBlockSizeNewApi(StatFs stat)
    {
        return stat.getBlockSizeLong();
    }

    public long getAvailableBlocksSize(StatFs stat)
    {
        return stat.getAvailableBlocks();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @SuppressLint("NewApi")
    public long getAvailableBlocksSizeNewApi(StatFs stat)
    {
        return stat.getAvailableBlocksLong();
    }

    /**
     * Builds Downloads/JalsaNo/<albumName> in public external storage and creates any missing
     * folders. The mkdirs result is not checked, so the returned File may not exist if creation
     * failed.
     */
    public File getStorageDir(Context context, String albumName)
    {
        mFilePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + APP_FOLDER_NAME).getAbsolutePath() + File.separator + albumName);
        mFilePath.mkdirs();

        return mFilePath;
    }

    /**
     * Looks under the app-specific external directory for the given type, not in public Downloads.
     */
    public boolean isDirectoryCreated(String directoryType, String directoryName)
    {
        File dir = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(directoryType), directoryName);
        return dir.exists();
    }//isDirectoryCreated

    public boolean isFileCreated(String directoryType, String directoryName, String fileName)
    {
        if (fileName == null)
        {
            return false;
        }
        File dir = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(directoryType), directoryName);
        File albumFile = new File(dir.toString(), fileName);
        return albumFile.exists();
    }//isFileCreated

    /**
     * Checks the same folder that getStorageDir(…, FILE_LOG) creates.
     */
    public boolean isLogDirectoryCreated()
    {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + APP_FOLDER_NAME), FILE_LOG);
        return dir.exists();
    }//isLogDirectoryCreated

    /**
     * Returns false for a null name or on any exception. The name is looked up exactly as given,
     * so it must include any extension.
     */
    public boolean isLogFileCreated(String fileName)
    {
        if (fileName == null)
        {
            return false;
        }

        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + APP_FOLDER_NAME), FILE_LOG);
            File albumFile = new File(dir.toString(), fileName);
            return albumFile.exists();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }//isLogFileCreated

    /**
     * pathName is appended straight to the external files path with no separator added, so it
     * needs a leading slash, e.g. "/logs". Returns false when the directory already exists,
     * otherwise the mkdirs result.
     */
    public boolean createDirectory (String pathName)
    {
        File dir = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null).getAbsolutePath() + pathName);
        if (dir.exists())
        {
            com.JalsaNo.Util.Log.w(LOG_TAG, "Directory '" + pathName + "' already exists");
            return false;
        }//if


        return dir.mkdirs();
    }

    /**
     * The result of File.delete is discarded, so a missing file or a failed deletion passes
     * silently.
     */
    public void deleteTextToFile(String dir, String fileName, String extension) {
        File myFile = new File(dir, fileName + extension);
        myFile.delete();
    }

    /**
     * Writes allTxt to fileDirectory/fileName+extName; a null parent File makes the path behave as
     * a plain path string. isAppend true adds to the end of the file, false replaces its contents.
     */
    public void writeFile (String fileDirectory, String fileName,String extName,String note, String allTxt, boolean isAppend){
        try
        {
            File sdFile = new File((File)null, fileDirectory+"/"+fileName+extName);
            FileWriter fileWriter = new FileWriter(sdFile, isAppend);
            String writeAData = allTxt ;

            fileWriter.append(writeAData);

            fileWriter.flush();
            fileWriter.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e(LOG_TAG, e.getMessage());
        }

    }//writeFile

    /**
     * MODE_PRIVATE replaces any existing content of the file in the app's private storage rather
     * than appending.
     */
    public void writeFileOnInternalStorage(Context context, String fileName,String allTxt) {
        FileOutputStream os;
        try {
            os = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            OutputStreamWriter out = new OutputStreamWriter(os);
            out.write(allTxt);
            out.close();
        } catch (Exception e) {
            com.JalsaNo.Util.Log.e("PTT",LOG_TAG+"writeFileOnInternal Exception "+e.getMessage()) ;
            e.printStackTrace();
        }
    }

    /**
     * Opens and closes a writer without writing anything. This creates an empty file when it is
     * missing; with isAppend false an existing file is also emptied. fileDirectory is appended
     * directly to the external files path, so it needs a leading slash.
     */
    public void createFile (String fileDirectory, String fileName,String extName,String note, boolean isAppend)
    {

        try
        {
            File sdFile = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null).getAbsolutePath() + fileDirectory, fileName+extName);
            FileWriter fwNotes = new FileWriter(sdFile, isAppend);
            fwNotes.flush();
            fwNotes.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e(LOG_TAG, e.getMessage());
        }
    }//createFile

    /**
     * Prepares the log folder and, when isLogFileCreated(file) is false, writes a header with
     * package name, version, device and SDK details, and the user ID to file + ".txt" through
     * setFileLog. getInstance is used, so init must have run.
     */
    public void createFileLogWithDirectory(Context context, String file, long userId){
        String brand = "";
        String version = "";
        String bootloader = "";
        String manufacturer = "";
        String model = "";
        String serial = "";
        int versionCode = 0;
        int SDK_INT = 0;

        isFileUnderCreation = true;

        // Uses an ISO-like pattern with an offset such as +05:30 and the device's default locale.
        TIMESTAMP_START = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).format(new Date());

        File dir = getInstance().getStorageDir(context, FILE_LOG);

        if(!isLogFileCreated(file)) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            brand = pInfo.packageName;
            //Get Model

            model = Build.MODEL;
            //Get Serial Number
            try {
                // Build.getSerial needs READ_PHONE_STATE from Android O on; without that
                // permission it throws SecurityException, which is caught below and recorded as
                // "UnKnown".
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
                    serial = Build.getSerial();
                }else{
                    serial = Build.SERIAL;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                serial = "UnKnown";
            }

            manufacturer = Build.MANUFACTURER;
            bootloader = Build.BOOTLOADER;
            SDK_INT = Build.VERSION.SDK_INT;
            String username = "";
            String strPeerID = "";

            try {
                SharedPreferences sp = null;
                sp = context.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);

                // The user ID is added only when the preferences object is available. Otherwise
                // the ID stays empty and its header line is skipped below.
                if(sp == null) {
                    strPeerID = "";
                    username = "";
                }
                else {
                    username = sp.getString("nick_name", "");
                    strPeerID = "" + userId;
                }
            } catch (NullPointerException e) {
                strPeerID = "";
                username = "";
            }

            String info;
            info = " Brand: "+brand+"\n Version: "+version+ "(R)" + "\n Version Code:"+versionCode+"\n Bootloader: "+bootloader+"\n Manufacturer: "+manufacturer+"\n Model: "+model+"\n SDK: "+SDK_INT+"\n Serial: "+serial+"\n";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                if (!strPeerID.isEmpty()) {
                    info = info + " User ID: " + strPeerID + "\n";
                }//if
            }//if

            // Leaves a blank line between the header and the first entry.
            info = info + "\n";

            // Audio logs get an extra column-title row, so later entries in that file can be read
            // as a table.
            if (file.contains("_audio")) {
                info += "DATE TIME RECEIVED BUFFER_RECEIVED PLAYED LOST REORDERED DELAYED NETWORK STRENGTH CELL_LOCATION\n";
            }

            // The header goes through the shared writer path, so the writer opened here stays open
            // for the entries that follow. isAppend false applies only when that writer is opened
            // fresh.
            getInstance().setFileLog(dir.toString(),  file, ".txt", TIMESTAMP_START, info, false);
        }
        // Reset only after the header write; an exception escaping above would leave the flag
        // true.
        isFileUnderCreation = false;
    }//createFileLogWithDirectory

    /**
     * Reads a file from the app's private storage and joins its lines with no separator, so
     * "ab\ncd" comes back as "abcd". Returns null on any failure, including a missing file.
     */
    public String readFile (Context context, String fileName)
    {
        com.JalsaNo.Util.Log.d("PTT","readFile "+fileName) ;
        String line = "" ;
        FileInputStream fis;
        try {
            fis = context.openFileInput(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuffer buffer = new StringBuffer();

            while(true) {
                line = reader.readLine();
                if (line == null)
                    break;
                buffer.append(line);
            }
            reader.close();
            line = buffer.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e("PTT",LOG_TAG+" readFile "+e.getMessage());
            return null;
        }
        return line;
    }

    /**
     * Releases the shared log writer. The next setDetailFileLog call opens a new one.
     */
    public void closeFile()
    {
        try
        {
            if (fileWriter != null)
            {
                fileWriter.flush();
                fileWriter.close();
                fileWriter = null;
            }//if
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            com.JalsaNo.Util.Log.e(LOG_TAG, ex.getMessage());
        }
    }//closeFile
    /**
     * Opens and immediately closes a separate writer; it does not touch the shared fileWriter.
     * With isAppend false this empties the file, with true it only creates the file if missing.
     */
    public void closeFile(String fileDirectory, String fileName,String extName,boolean isAppend)
    {
        File sdFile = new File(fileDirectory, fileName+extName);
        try {
            FileWriter fileWriter = new FileWriter(sdFile, isAppend);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e(LOG_TAG, e.getMessage());
        }

    }

    /**
     * Writes a trailing line break before flushing and closing, so whatever was last written ends
     * with a newline. A null writer is ignored.
     */
    public static void close(BufferedWriter writer)
    {
        if(writer != null) {
            try {
                writer.newLine();
                writer.flush();

                writer.close();
            } catch (IOException e) {
                com.JalsaNo.Util.Log.e(FILE_LOG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Closes the writer before deleting so buffered data is flushed and the handle released first.
     * The delete result is ignored.
     */
    public static void deleteFile(File path, BufferedWriter writer)
    {
        close(writer);

        if(path != null)
            path.delete();
    }

    /**
     * For tag "Net" and msg "up" this yields "<timestamp>: Net - up".
     */
    private String formatMsg(String tag, String msg)
    {
        return String.format(MSG_FORMAT, getTimestamp(), tag, msg);
    }//formatMsg

    /**
     * Local time to the second, no zone offset, using the default locale.
     */
    public String getTimestamp()
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }//getTimestamp

    /**
     * Reads AirTalkee/data/knob.txt under the app-specific external directory and joins its lines
     * with no separator. Returns null when the data folder is missing, and "" when the file is
     * missing or unreadable.
     */
    public String readKnobFromFile() {
        String content = "";
        File file = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null).getAbsolutePath() +"/AirTalkee/data");
        if (!file.exists()) {
            com.JalsaNo.Util.Log.e("PTT",FileLogManager.class.getSimpleName()+" Folder isn't available /AirTalkee/data") ;
            return null;
        }
        try {
            String legacy_pass_filename = file + "/knob.txt";
            if (TextUtils.isEmpty(legacy_pass_filename)) {
                com.JalsaNo.Util.Log.e("PTT","File isn't exsist /knob.txt") ;
                return null;
            }
            FileInputStream fin = new FileInputStream(new File(legacy_pass_filename));
            InputStreamReader isr = new InputStreamReader(fin);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            fin.close();
            content = sb.toString();
            com.JalsaNo.Util.Log.d("PTT","path file "+file+" read File"+legacy_pass_filename + " Value Number "+content);

        }
        catch (FileNotFoundException e) {
            com.JalsaNo.Util.Log.e("PTT","File not found: " + e.toString());
        } catch (IOException e) {
            com.JalsaNo.Util.Log.e("PTT","Can not read file: " + e.toString());
        }
        return content;

    }

    /**
     * Parses config.json from the APK assets into a LocalConfig. If the asset cannot be opened, it
     * returns a default LocalConfig with an empty SignInConfig. Other failures, such as malformed
     * JSON, return null, and an empty asset also gives null from Gson.
     */
    public LocalConfig readJsonFromAssetsFile() {
        InputStream inputStream = null;
        LocalConfig localConfig = null;
        try {
            inputStream = mContext.getAssets().open("config.json");
            Reader reader = new InputStreamReader(inputStream);
            Gson gson = new Gson();
            localConfig = gson.fromJson(reader, LocalConfig.class);
        } catch (IOException e) {
            com.JalsaNo.Util.Log.e("PTT","readFromJsonInternalFile" + e.toString());
            e.printStackTrace();
            localConfig = new LocalConfig();
            localConfig.signInConfig = new LocalConfig.SignInConfig();
        } catch (Exception e) {
            com.JalsaNo.Util.Log.e("PTT",FileLogManager.class.getSimpleName()+ "can't read the file " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return localConfig;
    }//readJsonFromAssetsFile

    /**
     * Writes {"signInConfig":{userName,password,serverId,enableTTS:"yes"}} to config.json in
     * private storage. Any old file is deleted first, so the append-mode writer below always
     * starts from an empty file and the result is a full replacement.
     */
    public void writeJSONToInternalFile(String username,String password, String serverId) {
        try {

            JSONObject json = new JSONObject();
            JSONObject signInConfig = new JSONObject();

            signInConfig.put("userName", username);
            signInConfig.put("password",password);
            signInConfig.put("serverId", serverId);
            signInConfig.put("enableTTS","yes");
            json.put("signInConfig",signInConfig);

            File configFile;
            configFile = new File(mContext.getFilesDir(), "config.json");

            if(checkFileIsExists(configFile)){
                configFile.delete();
            }//if

            FileWriter file = new FileWriter(configFile, true);
            file.write(json.toString());
            file.flush();
            file.close();
            com.JalsaNo.Util.Log.v("PTT","Successfully Copied JSON Object to File...");

        } catch (Exception ex) {
            com.JalsaNo.Util.Log.e("PTT","Exception >>" + ex.toString());
        }
    }

    /**
     * Returns false both when the file is absent and when the existence check throws.
     */
    public boolean checkFileIsExists(File file ) {
        try {
            if(file.exists()) {
                return true ;
            }
        } catch (Exception ex) {
            com.JalsaNo.Util.Log.e("PTT",FileLogManager.class.getSimpleName()+ "can't find this path or the file" + ex.toString());
            ex.printStackTrace();
        }
        return false ;
    }
    /**
     * Parses a LocalConfig from the given file. Malformed JSON returns null; an IO failure such as
     * a missing file returns a default LocalConfig with an empty SignInConfig. Both cases speak
     * the "user profile not found" message, using the text_to_speech_enable preference that
     * defaults to true, and show it on LCD-equipped screenless devices.
     */
    public LocalConfig readJsonFromInternalFile(File path) {
        LocalConfig localConfig = null;
        try {
            InputStream is = new FileInputStream(path);
            Gson gson = new Gson();
            try {
                localConfig = gson.fromJson(new InputStreamReader(is), LocalConfig.class);
            } finally {
                // Closes the stream even when Gson throws, before the exception reaches the catch
                // blocks below.
                is.close();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e("PTT","Can't read the Json File " + e.getMessage());
            JalsaNoMain.speakOut(mContext.getString(R.string.screenless_tts_user_profile_not_found), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", true));

            if (JalsaNoMain.isScreenLessWithLCDDevices()) {
                JalsaNoMain.drawTextForLcdScreen(mContext, 0, 20, 128, 20, 20, mContext.getString(R.string.screenless_tts_user_profile_not_found), 0xFFFFFF, 1, 0);
            }

        } catch (IOException e) {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e("PTT","Can't read the Json File " + e.getMessage());
            localConfig = new LocalConfig();
            localConfig.signInConfig = new LocalConfig.SignInConfig();

            JalsaNoMain.speakOut(mContext.getString(R.string.screenless_tts_user_profile_not_found), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", true));

            if (JalsaNoMain.isScreenLessWithLCDDevices()) {
                JalsaNoMain.drawTextForLcdScreen(mContext, 0, 20, 128, 20, 20, mContext.getString(R.string.screenless_tts_user_profile_not_found), 0xFFFFFF, 1, 0);
            }
        }
        return localConfig;
    }//readJsonFromInternalFile

    /**
     * Malformed JSON gives null and an IO failure gives an empty ApplicationInformation. Gson
     * reads from its own reader over the same stream; closing bufferedReader closes that
     * underlying stream too.
     */
    public ApplicationInformation readJsonApplicationInfoFromInternalFile(File path) {
        com.JalsaNo.Util.Log.d("PTT","readJsonApplicationInfoFromInternalFile read json file path "+path) ;
        ApplicationInformation applicationInfo = null;
        try {
            InputStream is = new FileInputStream(path);
            Gson gson = new Gson();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            try {
                applicationInfo = gson.fromJson(new InputStreamReader(is), ApplicationInformation.class);
            } finally {
                bufferedReader.close();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e("PTT","Can't read the Json File " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e("PTT","Can't read the Json File IO " + e.getMessage());
            applicationInfo = new ApplicationInformation();
        }
        return applicationInfo;
    }//readJsonApplicationInfoFromInternalFile


    /**
     * Returns the modification time of AirTalkee/data/knob.txt in milliseconds since the epoch.
     * Returns 0 when the folder is missing, and File.lastModified also gives 0 when the file
     * itself is absent, so callers cannot tell these cases apart.
     */
    public long readKnobUpdatedInFileTime(){
        long time = 0 ;
        File file = new File(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null).getAbsolutePath() +"/AirTalkee/data");
        if(!file.exists()) {
            com.JalsaNo.Util.Log.e("PTT",FileLogManager.class.getSimpleName()+" Folder isn't available /AirTalkee/data") ;
            return time  ;
        }
        //else file exists
        try {
            String legacy_pass_filename = file + "/knob.txt";
            if (TextUtils.isEmpty(legacy_pass_filename)) {
                com.JalsaNo.Util.Log.e("PTT","File isn't exsist /knob.txt") ;
                return time ;
            }
            File knobFile = new File(legacy_pass_filename);
            time = knobFile.lastModified();
            return time ;
        } catch (Exception e) {
            com.JalsaNo.Util.Log.e("PTT"," Exception: " + e.toString());
            return time ;
        }
    }//readKnobUpdatedInFileTime


    /**
     * path is relative to the "JalsaNo" folder in the app-specific external storage, which is
     * created when needed. A missing or unreadable file gives an empty AppList, while malformed
     * JSON gives null.
     */
    public ApplicationInformation.AppList readJsonFromInternalFile(String path) {
        File filepath = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(APP_FOLDER_NAME.toString());
        ApplicationInformation.AppList appLists = null;
        if ((!filepath.exists()) && (!filepath.mkdirs())) {
            com.JalsaNo.Util.Log.v("PTT", "Archiver Not able to create the file");
        }
        path = filepath.getPath() + "/" + path;
        try {
            InputStream is = new FileInputStream(path);
            Gson gson = new Gson();
            try {
                appLists = gson.fromJson(new InputStreamReader(is), ApplicationInformation.AppList.class);
            } finally {
                is.close();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e("PTT","Can't read the Json File " + e.getMessage());

        } catch (IOException e) {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e("PTT","Can't read the Json File " + e.getMessage());
            appLists = new ApplicationInformation.AppList();
        }

        return appLists;
    }//readJsonFromInternalFile

    /**
     * Writes obj.toString() to a file under the same "JalsaNo" app-specific folder, replacing
     * earlier content because the stream is not opened in append mode. It returns without writing
     * when external storage is unavailable or the file cannot be opened.
     */
    public void writeObject(Object obj, String path) {
        String jsonAllUsers = obj.toString();
        File filepath = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(APP_FOLDER_NAME.toString());

        if (filepath == null) return;

        if ((!filepath.exists()) && (!filepath.mkdirs())) {
            com.JalsaNo.Util.Log.v("PTT", "Archiver Not able to create the file");
        }

        path = filepath.getPath() + "/" + path;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (jsonAllUsers == null) return;
        if (os == null) return;

        try {
            // Write data
            os.write(jsonAllUsers.getBytes());
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }//writeObject

    /**
     * Rebuilds the shared MTService.serverIps list from the "server_ips" preference rather than
     * from a file, and returns that same shared list. The expected shape is
     * {"serverInfo":[{"main":"<ip>","primary":true}, …]}: each entry's first key is the server
     * name with its IP as value, and its second key holds the primary flag.
     */
    public ArrayList<ServerIps> readServerJsonFromInternalFile(File path) {
        try {
            // Lifts StrictMode limits on the calling thread for the rest of its life, not just for
            // this method.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                com.JalsaNo.Util.Log.v("PTT", "GEO : " + (JalsaNoMain.sharedPreferences.getString("server_ips", ""))); // server ips

                JSONObject jsonObject = new JSONObject(JalsaNoMain.sharedPreferences.getString("server_ips", ""));
                JSONArray jsonArray= jsonObject.getJSONArray("serverInfo");

                // Cleared before parsing. An exception partway through leaves only the entries
                // added so far, and the list is still returned.
                MTService.serverIps.clear();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    jsonObject = jsonArray.getJSONObject(i);
                    Iterator<?> keys = jsonObject.keys();
                    String[] keyList = new String[jsonObject.length()];
                    // Relies on keys() returning the name key first and the primary flag second.
                    // An entry with fewer than two keys throws and stops the loop.
                    for (int j = 0; j < jsonObject.length(); j++) {
                        String key = (String) keys.next();
                        keyList[j] = key;
                    }

                    int[] iIPs = MTUtil.ipToIntSync(jsonObject.getString(keyList[0]));
                    ServerIps serverIps = new ServerIps();
                    serverIps.ip = iIPs;
                    serverIps.ipStr = jsonObject.getString(keyList[0]);
                    serverIps.serverName = keyList[0];
                    serverIps.isActive = false;
                    serverIps.isPrimary = jsonObject.getBoolean(keyList[1]);
                    MTService.serverIps.add(serverIps);
                }

                boolean isFoundActId = false;

                String activeId = JalsaNoMain.sharedPreferences.getString("ip", "");

                // The saved "ip" preference is matched case-insensitively against ipStr. Every
                // entry that matches is marked active.
                if (activeId.trim().length() > 0) {
                    for (int i=0; i<MTService.serverIps.size(); i++) {
                        if (MTService.serverIps.get(i).ipStr.equalsIgnoreCase(activeId)) {
                            MTService.serverIps.get(i).isActive = true;
                            isFoundActId = true;
                        }
                    }
                }

                // Falls back to marking the first server active when nothing matched. An empty
                // list stays with no active server.
                if (!isFoundActId && MTService.serverIps.size() > 0) {
                    MTService.serverIps.get(0).isActive = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return MTService.serverIps;
    }//readServerJsonFromInternalFile

    /**
     * Appends one note to the shared log file, reopening the writer only when the target path
     * changes. The path is compared as fileDirectory + '/' + name + ext, ignoring case. isAppend
     * matters only when a writer is opened; later calls keep writing through the open one. The
     * timestamp argument is not written.
     */
    public void setDetailFileLog(String fileDirectory, String fileName, String extName, String timestamp,String note, boolean isAppend)
    {
        try
        {

            if (logFilePath != null)
            {
                if (!logFilePath.getPath().equalsIgnoreCase(fileDirectory + '/' + fileName + extName)){
                    closeFile();
                }
            }
            // Also covers a writer released by closeFile() while logFilePath still holds the old
            // path.
            if (logFilePath == null || fileWriter==null) {
                logFilePath = new File(fileDirectory, fileName + extName);
                fileWriter = new FileWriter(logFilePath, isAppend);
                com.JalsaNo.Util.Log.e("Exception Starting Ap" ,"logFilePath:" +logFilePath);
            }//if

            // Android 11 and above write through a content uri
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                Uri uri = null;
                if (logFilePath.exists()) {
                    uri = MediaUtils.getUri(JalsaNoApplication.Companion.getAppContext().getContentResolver(), logFilePath.getAbsolutePath());
                } else {
                    uri = MediaUtils.getStoragePath(JalsaNoApplication.Companion.getAppContext(), fileName + extName, FILE_LOG);
                }
                OutputStream outputStream = null;

                if (uri != null) {
                    outputStream = JalsaNoApplication.Companion.getAppContext().getContentResolver().openOutputStream(uri, "wa");
                }

                // Notes containing "Tx Size:" continue the current line after a space; every other
                // note starts a new line. For example, "Rx" followed by "Tx Size: 40" gives "\nRx
                // Tx Size: 40".
                if (note.contains("Tx Size:")) {
                    if (outputStream != null) {
                        outputStream.write((" " + note).getBytes("UTF-8"));
                    }
                } else {
                    if (outputStream != null) {
                        outputStream.write(("\n" + note).getBytes("UTF-8"));
                    }
                }

                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }

            } else {

                if (note.contains("Tx Size:")) {
                    fileWriter.append(" " + note);
                } else {
                    fileWriter.append("\n" + note);
                }
                // Flushed after each note so entries reach the file even though the writer is kept
                // open.
                fileWriter.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            com.JalsaNo.Util.Log.e(LOG_TAG, e.getMessage());
        }
    }//setDetailFileLog

    /**
     * Entry point for log writes. The folder always comes from getStorageDir(mContext, FILE_LOG),
     * and a null fileName falls back to the "_detailLogFileName" preference. Every exception is
     * caught and only logged under "#EXC".
     */
    public void setFileLog(String fileDirectory, String fileName, String extName, String timeStamp, String note, boolean isAppend)
    {

        try
        {
            SharedPreferences sharedPrefs = null;
            sharedPrefs = mContext.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
            File dir = getInstance().getStorageDir(mContext, FILE_LOG);
            String logFileName = fileName != null ? fileName : sharedPrefs.getString("_detailLogFileName", null);
            setDetailFileLog(dir.toString(),  logFileName, extName, timeStamp, note, isAppend);
        } catch (Exception ex){
            com.JalsaNo.Util.Log.e("#EXC", ex.toString());
        }
    }//setFileLog

}//class
