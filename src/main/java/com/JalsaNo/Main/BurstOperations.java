/*
 * Records push-to-talk audio bursts to AMR files in the app's external files folder, and lists,
 * deletes, marks and plays them back. Incoming audio goes through write, which recreates
 * LastAudioFile.amr in the session folder named by preferences, writes a fresh header and then the
 * buffer. keepBurst renames that file into the direction_name_millis form that getBurstLogs and
 * getLastBurstLogs parse into BurstLogRowData rows. MTService.audioFilepath is shared state naming
 * the latest burst for playLastBurst. One MediaPlayer is shared by both play methods, and
 * setController must be called before any method that shows a message.
 */
package com.JalsaNo.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.DB.DbAdapter;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.BrandingManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class BurstOperations
{
    /**
     * Application context, so holding it does not keep the calling activity alive.
     */
    Context appContext;
    /**
     * Null until setController is called; deleteBursts, the storage-state messages and both player
     * error listeners use it.
     */
    private MTController controller;
    /**
     * Cached by getExternalDirectory on first use; each session folder is created under it.
     */
    private File externalDirectory;
    /**
     * The burst being recorded; createBurstFile deletes it before making a new one, and keepBurst
     * clears it after renaming so the kept file is not deleted.
     */
    private File burstFile;
    /**
     * Stream over fos that write appends to; replaced each time openStreamForWriting opens a file.
     */
    private DataOutputStream outFile;
    private FileOutputStream fos;
    private String sessionName;
    /**
     * Shared by playBurst, which releases and replaces it, and playLastBurst, which reuses it.
     */
    private MediaPlayer mediaPlayer;


    public BurstOperations(Context context)
    {
        this.appContext = context.getApplicationContext();
    }

    private File createBurstFile(String burstFileName, String sessionName)
    {
        File burstFile;
        this.getExternalDirectory();
        // The folder is externalDirectory/sessionName, created with its parents if missing.
        File dir = new File(externalDirectory + "/" + sessionName);
        if (!dir.exists())
            dir.mkdirs();
        burstFile = new File(dir, burstFileName);
        // Publishes the path so playLastBurst can find the newest burst even before keepBurst
        // renames it.
        MTService.audioFilepath = burstFile.getAbsolutePath();
        return burstFile;
    }

    private void getExternalDirectory()
    {
        // Looked up once through the application's context and then reused;
        // getExternalFilesDir(null) is the app-specific folder on external storage.
        if (externalDirectory == null)
        {
            Context context = JalsaNoApplication.Companion.getAppContext();
            externalDirectory = context.getExternalFilesDir(null);
        }
    }

    private void openStreamForWriting(File file)
            throws FileNotFoundException
    {
        Log.d("PTT", "Files: opening stream " + file.getName());
        if (file != null)
        {
            // The previous stream is closed first so only one file is open for writing; a close
            // failure is only printed.
            if (outFile != null)
            {
                try
                {
                    outFile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // FileOutputStream truncates an existing file, so the file restarts empty before the
            // header goes in.
            fos = new FileOutputStream(file);
            outFile = new DataOutputStream(fos);
        }
        Log.d("PTT", "Files: outfile update/created");
    }

    private void writeAmrHeader(File file)
    {
        try
        {
            // Opening the stream here puts the header at offset zero, ahead of any audio that
            // write appends.
            openStreamForWriting(file);
            outFile.write(35);
            outFile.write(33);
            outFile.write(65);
            outFile.write(77);
            outFile.write(82);
            outFile.write(10);
        }
        catch (FileNotFoundException e)
        {
            Log.w("PTT", "Files: File not found while writing header" + e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Log.d("PTT", "Files: IOE while writing header" + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.w("PTT", "Files: Exception while writing header" + e.getMessage());
        }
    }

    public void createBurstFile(boolean newSession)
    {
        // The name has no underscore, so both list parsers skip this file: split gives one part
        // and reading sub[1] throws.
        String burstFileName = "LastAudioFile" + ".amr";
        Log.w("PTT", "Files: burstfile is there or not" + (burstFile == null));
        SharedPreferences settings = appContext.getSharedPreferences("PTT_PREFS", 0);
        // The folder comes from the "burstFolder" preference, falling back to the branding app
        // name; this local shadows the sessionName field, which stays unchanged.
        String sessionName = settings.getString("burstFolder", BrandingManager.getBranding().getAppName());
        // creating a new burst file everytime.
        if ((burstFile != null) && (burstFile.exists()))
            burstFile.delete();
        // Deleting first matters when the preference now names another folder, since the old file
        // lives there and opening the new path would not touch it.
        burstFile = createBurstFile(burstFileName, sessionName);
        // Written at creation, so every burst file starts with the header before any audio.
        writeAmrHeader(burstFile);
    }

    public void deleteBursts(int burstId, Vector<BurstLogRowData> burstLogTable)
    {
        // A null or empty table means no deletes and no message.
        if ((burstLogTable == null) || (burstLogTable.isEmpty()))
            return;
        boolean deleteSuccess = false;
        // -1 selects every row; any other value is an index into burstLogTable, and an
        // out-of-range one throws.
        if (burstId == -1)
        {
            deleteSuccess = true;
            // The loop keeps going after a failure, so every file is tried and success means all
            // deletes worked; e.g. with three rows where the second fails, all three deletes run
            // and the failure message is shown.
            for (int counter = 0; counter < burstLogTable.size(); counter++)
            {
                if (!(burstLogTable.get(counter)).e.delete())
                {
                    deleteSuccess = false;
                }
            }
        }
        else
        {
            deleteSuccess = (burstLogTable.get(burstId)).e.delete();
        }


        // The default text is used for any failure, a single-burst one included.
        String audioMsg = "There is a problem deleting all bursts";
        if (deleteSuccess)
        {
            if (burstId == -1)
                audioMsg = "All PTT bursts deleted successfully";
            else
                audioMsg = "Selected burst deleted successfully";
        }

        // The 1 matches Toast.LENGTH_LONG.
        this.controller.makeText(audioMsg, 1);
    }

    public Vector<BurstLogRowData> getBurstLogs(DbAdapter db, String sessionFolder)
    {
        // Null when storage is not mounted or the folder is missing; an empty table is returned
        // then.
        File[] files = getFilesFromFolder(sessionFolder);
        Vector<BurstLogRowData> burstLogTable = new Vector<BurstLogRowData>();
        if (files != null)
        {
            String[] sub = null;

            Date date = null;

            burstLogTable = new Vector<BurstLogRowData>();

            for (int i = 0; i < files.length; i++)
            {
                File file = files[i];
                // A file without a record yet is not played and has no duration
                String read = "0";
                String duration = "0";
                try
                {
                    String name = file.getName();
                    // Cuts at the first dot; a name with no dot throws and falls to the general
                    // catch, so that file is skipped.
                    name = name.substring(0, name.indexOf('.'));

                    // Expected form is direction_name_millis, e.g. "ic_Team_42.amr" gives
                    // direction 1, name "Team", id 42; fewer than three parts throws and the file
                    // is skipped.
                    sub = name.split("_");

                    int direction = 1;
                    // "og" in any case gives 3, every other prefix gives 1.
                    if (sub[0].equalsIgnoreCase("og"))
                        direction = 3;

                    String strName = sub[1];
                    String strId = sub[2];

                    long id = Long.parseLong(strId);
                    // The id also serves as the timestamp in milliseconds.
                    date = new Date(id);

                    // Only an existing record supplies read state and duration; otherwise both
                    // stay "0".
                    boolean isRecordExists = db.fileExists(id);
                    Log.v("PTT", "Files: Exists" + isRecordExists);
                    if (isRecordExists)
                    {
                        read = db.getFileRead(id);
                        duration = db.getDuration(id);
                        if (read.equals("0"))
                        {
                            Log.v("PTT", "Index: " + i + " id " + id + " name " + strName + " is read" + read);
                        }
                    }

                    try
                    {
                        // Called for every parsed file whether or not a record exists; a failure
                        // is logged and the row is still added.
                        db.addBurstFiles(file.getName(), id);
                    }
                    catch (Exception e)
                    {
                        Log.v("PTT", "Files: Problem while adding into database" + e.getMessage());
                        e.printStackTrace();
                    }

                    // i is the position in the folder listing, so skipped files still count
                    // towards it.
                    burstLogTable.add(new BurstLogRowData(i, id, strName, direction, date, file, read, duration));
                }
                catch (NumberFormatException e)
                {
                    Log.v("PTT", "Files: Problem while getting long id" + e.getMessage());
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    Log.v("PTT", "Files: Problem while getting long id" + e.getMessage());
                }
            }
        }
        return burstLogTable;
    }

    public MTController getController()
    {
        return this.controller;
    }

    public File[] getFilesFromFolder(String sessionName)
    {
        // "mounted" and the other strings are the values of Environment's MEDIA_* state constants.
        String state = Environment.getExternalStorageState();

        if (state.equals("mounted"))
        {
            this.getExternalDirectory();
            File dir = new File(externalDirectory + "/" + sessionName);
            // A missing folder returns null without a message; listFiles also returns null when
            // the path is not a directory.
            if (!dir.exists())
                return null;
            return dir.listFiles();
        }

        // Each known non-mounted state shows a long toast; any other state returns null silently.
        int messageId;
        if (state.equals("shared"))
            messageId = R.string.media_on_mass_storage;
        else if (state.equals("mounted_ro"))
            messageId = R.string.media_on_read_only_mode;
        else if (state.equals("checking"))
            messageId = R.string.media_checking;
        else if (state.equals("nofs"))
            messageId = R.string.blank_or_unsupported_file_system;
        else if (state.equals("unmounted"))
            messageId = R.string.unmounted_media;
        else
            return null;

        this.controller.makeText(messageId, 1);
        return null;
    }

    /**
     * Parses names the same way as getBurstLogs but touches no database, so every row has read and
     * duration "0".
     */
    public Vector<BurstLogRowData> getLastBurstLogs(String sessionFolder) {
        File[] files = getFilesFromFolder(sessionFolder);
        Vector<BurstLogRowData> burstLogTable = new Vector<BurstLogRowData>();
        String[] sub;
        Date date;

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                try {
                    String name = file.getName();
                    name = name.substring(0, name.indexOf('.'));

                    sub = name.split("_");

                    int direction = 1;
                    if (sub[0].equalsIgnoreCase("og"))
                        direction = 3;

                    String strName = sub[1];
                    String strId = sub[2];

                    long id = Long.parseLong(strId);
                    date = new Date(id);

                    burstLogTable.add(new BurstLogRowData(i, id, strName, direction, date, file, "0", "0"));
                } catch (NumberFormatException e) {
                    Log.v("PTT", "Files: Problem while getting long id" + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.v("PTT", "Files: Problem while getting long id" + e.getMessage());
                }
            }
        }
        return burstLogTable;
    }

    public DataOutputStream getOutFile()
    {
        return this.outFile;
    }

    /**
     * Set only by setSessionName; createBurstFile takes its folder from preferences instead.
     */
    public String getSessionName()
    {
        return this.sessionName;
    }


    public void playBurst(int burstId, final MTBurstLogAdapter adapter, final JalsaNoMain activity, DbAdapter db)
    {
        try {
            // burstId is a position in the adapter; the file to play is item.e.
            final BurstLogRowData item = adapter.getItem(burstId);
            final File file = item.e;
            final FileInputStream stream = new FileInputStream(file);
            // The previous player is released before a new one replaces it.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            try {
                // Closing the stream right after setDataSource returns is allowed by MediaPlayer,
                // which keeps its own reference to the descriptor.
                mediaPlayer.setDataSource(stream.getFD());
            } finally {
                stream.close();
            }
            // The adapter builds the completion listener for this position and activity.
            mediaPlayer.setOnCompletionListener(adapter.finishPlaying(burstId, activity));

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Only extra -17 is handled: it shows the unplayable message, calls
                    // adapter.tryFinishing and activity.toggleMarking with false, and returns true
                    // so MediaPlayer does not also call the completion listener; false for other
                    // codes lets it.
                    switch (extra) {
                        case -17:
                            controller.makeText(R.string.corrupt_or_unplayable_burst, Toast.LENGTH_LONG);
                            adapter.tryFinishing();
                            activity.toggleMarking(burstId, false);
                            return true;
                    }
                    return false;
                }
            });
            // prepare is synchronous and blocks the calling thread until the player can report a
            // duration.
            mediaPlayer.prepare();

            // Handler() binds to the calling thread's Looper, so playBurst must run on a thread
            // that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    // 100 ms after start, the duration is stored by file name and item.b, then
                    // activity.M2() is called.
                    int duration = mediaPlayer.getDuration();
                    db.updateDuration(file.getName(), item.b, duration);
                    activity.M2();
                }
            }, 100L);
            mediaPlayer.start();
        }
        catch (FileNotFoundException e)
        {
            Log.v("PTT", "Files: File not found Exception while reading file " + e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Log.v("PTT", "Files: IO Exception while reading file " + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e)
        {
            Log.v("PTT", "Files: Exception while reading file " + e);
        }
    }

    public void playLastBurst(final MTBurstLogAdapter adapter)
    {
        FileInputStream stream = null;

        try {

            String filename = "";

            // Set by createBurstFile and keepBurst.
            File file = new File(MTService.audioFilepath);

            // If the path is empty or the file is gone, filename stays "" and FileInputStream
            // throws FileNotFoundException, which is logged and nothing plays.
            if (!MTService.audioFilepath.isEmpty() && file.exists()) {
                filename =MTService.audioFilepath;
            }

            // stop then reset returns a playing player to the idle state, where setDataSource is
            // allowed.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        stream = new FileInputStream(filename);
                if (mediaPlayer == null)
                    mediaPlayer = new MediaPlayer();

                mediaPlayer.setDataSource(stream.getFD());
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Resetting after completion returns the player to idle, so the next call
                        // can set a new source on the same instance.
                        mediaPlayer.reset();
                    }
                });

                // Same -17 handling as playBurst, without touching any marking.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                    Log.v("PTT", "Get exception media player ");
                    switch (extra) {
                        case -17:
                            controller.makeText(R.string.corrupt_or_unplayable_burst, Toast.LENGTH_LONG);
                            adapter.tryFinishing();
                            return true;
                    }
                    return false;
                }
            });

                // prepareAsync returns at once; playback starts only in onPrepared.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
                mediaPlayer.prepareAsync();



        } catch (FileNotFoundException e) {
            Log.v("PTT", "Files: File not found Exception while reading file " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.v("PTT", "Files: IO Exception while reading file " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.v("PTT", "Files: Exception while reading file " + e);
        } finally {
            // Runs on every path; closing after setDataSource has returned does not stop playback.
            try {
                if (stream != null)
                    stream.close();
            }
            catch(IOException e) {
                Log.v("PTT", "Stream exception :  " + e.getMessage());
                    e.printStackTrace();
            }
        }
    }

    public void setController(MTController controller)
    {
        this.controller = controller;
    }

    public void setSessionName(String name)
    {
        this.sessionName = name;
    }

    public void toggleMarking(int position, boolean status, Vector<BurstLogRowData> burstLogTable, DbAdapter db)
    {
        // position indexes burstLogTable; the update is keyed by file name and burst.b.
        BurstLogRowData burst = burstLogTable.get(position);
        if (!status)
        {
            Log.i("Data", "Index: Update Name" + burst.e.getName() + " id " + position + " id from obj : " + burst.b);
        }
        db.updateReadUnread(burst.e.getName(), burst.b, status);
    }

    /**
     * The burst file becomes an entry of the burst log beside it, named as getBurstLogs reads it:
     * "og" (outgoing) or "ic", the session's name and the time in milliseconds. It stays the last
     * burst that playLastBurst plays.
     */
    public void keepBurst(boolean outgoing, String name)
    {
        // Nothing to keep when no burst file was made or it is already gone.
        if ((burstFile == null) || !burstFile.exists())
            return;
        try
        {
            // Closing flushes the stream and releases the file before the rename.
            outFile.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Underscores and dots become spaces so the name adds exactly one part and the first dot
        // stays the extension's: "a_b.c" becomes "a b c"; null gives an empty middle part, as in
        // "og__42.amr", which split still reads as three parts.
        String session = (name == null) ? "" : name.replaceAll("[_.]", " ");
        // The current time becomes the id and date that the list parsers read back.
        File kept = new File(burstFile.getParentFile(), (outgoing ? "og" : "ic") + "_" + session + "_" + System.currentTimeMillis() + ".amr");
        if (burstFile.renameTo(kept))
        {
            // Only after a successful rename does the kept file become the last burst and
            // burstFile get cleared; on failure both stay as they were.
            MTService.audioFilepath = kept.getAbsolutePath();
            burstFile = null;
        }
    }

    public void write(byte[] buffer, boolean status, String sessionName)
    {
        // Each call goes through createBurstFile, which deletes and recreates LastAudioFile.amr
        // with a new header, so this buffer follows straight after the header.
        createBurstFile(status);
        try
        {
            // Write failures are only printed; the caller is not told.
            this.outFile.write(buffer);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
