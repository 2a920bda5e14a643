/*
 * Loads the list of game platforms from an XML file kept at one local path, refreshing it from a
 * remote list when the file is missing, empty or at least a day old, and falling back to a copy
 * packaged with the app when parsing yields nothing. backgroundAction drives the flow:
 * copyFromBundle and downloadNewCopy both write to the same path, and parseXMLFile reads it into a
 * flat list and a grouped list held in fields. returnToListener then posts a callback through the
 * main thread handler. The getters read those fields and return null before the first parse.
 * GamePlatform holds one entry and has static helpers that fill a button with its name, icon and a
 * drop-down arrow.
 */
package com.renvinia.android.service;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import com.renvinia.CLZUtils;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.enums.PlatformIcon;
import com.renvinia.android.util.FilePathHelperGames;
import com.renvinia.android.util.HostOverride;
import com.renvinia.android.util.ThemeUtil;
import com.renvinia.android.util.VTDHelp;
import com.renvinia.javamobile.android.games.R;
import com.google.android.material.textfield.TextInputEditText;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class GamePlatformSyncService extends BackgroundRoboService {
    private static final String LOG = GamePlatformSyncService.class.getSimpleName();

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int before it is widened to long.
     */
    private static final long NR_OF_MILLISECS_IN_A_DAY = 1000 * 60 * 60 * 24;
    private static final String PLATFORM_URL_STRING = "https://gamexml.renvinia.net/platformlist.php";

    /**
     * May stay null, and returnToListener then does nothing.
     */
    private PlatformSyncServiceListener mListener;
    private FilePathHelperGames mFilePathHelper;
    /**
     * Set at the start of a load and cleared at its end, so a call that arrives during a load
     * returns at once.
     */
    private boolean mIsRunning = false;
    /**
     * Both lists stay null until parseXMLFile first runs, and they are always replaced together.
     */
    private List<GamePlatform> mParsedPlatforms = null;
    private List<List<GamePlatform>> mGroupedPlatforms = null;

    public interface PlatformSyncServiceListener {
        void didFetchPlatforms();
    }

    public void setListener(PlatformSyncServiceListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate() {
        // Every file step reads its path from this helper, so it must be set before any background
        // action runs.
        mFilePathHelper = CLZApplicationGames.getInstance().getFilePathHelper();

        super.onCreate();
    }

    @Override
    protected void backgroundAction() {
        // Once a parse has stored a list, later calls only tell the listener again.
        if (mIsRunning) {
            return;
        }
        if (mGroupedPlatforms != null) {
            returnToListener();
            return;
        }
        Log.d(LOG, "Starting service background action");

        long startMS = System.currentTimeMillis();

        mIsRunning = true;

        // When no XML exists yet, the bundled copy is written and parsed first, and a download is
        // then always tried over it.
        boolean forceUpdate = !mFilePathHelper.doesPlatformXMLExist();

        if (forceUpdate) {      // copy bundled file if the file does not exist the first time
            copyFromBundle();
            parseXMLFile();
        }

        File xmlFile = new File(mFilePathHelper.getPlatformXMLPath());
        long lastModified = xmlFile.lastModified();
        long nowTimestamp = System.currentTimeMillis();

        if (forceUpdate) {
            Log.d(LOG, "Update forced");
            downloadNewCopy();
        }
        else if (nowTimestamp - lastModified >= NR_OF_MILLISECS_IN_A_DAY) {
            Log.d(LOG, "XML file out of date");
            downloadNewCopy();
        }
        else {
            if (!xmlFile.exists()) {
                Log.d(LOG, "XML file does not exist");
                downloadNewCopy();
            }
            else if (xmlFile.length() == 0) {
                Log.d(LOG, "XML file is empty");
                downloadNewCopy();
            }
        }

        // Parses whatever is now on disk: the downloaded, bundled or previous file, or nothing if
        // a failed download deleted it.
        parseXMLFile();

        // A failed download deletes the file, so the parse finds no platforms and the bundled copy
        // replaces it here. If that copy also fails, the lists stay empty.
        if (mParsedPlatforms == null || mParsedPlatforms.size() == 0) {
            Log.d(LOG, "Parsed platforms empty");
            copyFromBundle();
            parseXMLFile();
        }

        Log.d(LOG, "Gameplatforms loaded in: " + (System.currentTimeMillis()- startMS) + "ms");

        mIsRunning = false;

        // The listener is notified even when no platforms were loaded.
        returnToListener();
    }

    /**
     * Streams the packaged raw resource over the file at the platform path in 1024-byte chunks. On
     * any failure the partly written file is deleted, so later checks treat it as missing.
     */
    private void copyFromBundle() {
        Log.d(LOG, "Copying platform XML from bundle");
        File xmlFile = new File(mFilePathHelper.getPlatformXMLPath());
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = getApplicationContext().getResources().openRawResource(R.raw.platformlist);
            out = new FileOutputStream(xmlFile);

            byte[] buf = new byte[1024];
            int len;
            int nrOfBytes = 0;
            while ((len = in.read(buf)) > 0){
                nrOfBytes += len;
                out.write(buf, 0, len);
            }
            out.close();
            in.close();

            Log.d(LOG, "Copied platformlist.xml "+nrOfBytes + " bytes");
        }
        catch(Exception ex) {
            ex.printStackTrace();
            Log.d(LOG, "Failed to copy platform list from bundle");
            xmlFile.delete();
        }
        finally {
            // Both streams are closed again here, which also covers an exception thrown before the
            // explicit closes.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

    }

    /**
     * Writes the response straight over the live file rather than a separate one, so a failure
     * partway through deletes it and the caller falls back to the bundle.
     */
    private void downloadNewCopy() {
        Log.d(LOG, "Downloading new copy of platform XML");
        File tempFile = new File(mFilePathHelper.getPlatformXMLPath());

        BufferedInputStream in = null;
        FileOutputStream out = null;
        byte[] data = new byte[1024];
        int bufferSize = 1024;


        try {
            URL url = new URL(HostOverride.apply(PLATFORM_URL_STRING));
            in = new BufferedInputStream(url.openStream());

            out = new FileOutputStream(tempFile);

            int count;

            while ((count = in.read(data, 0, bufferSize)) > 0) {
                out.write(data, 0, count);
            }

            in.close();
            out.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);

            Log.d(LOG, "Failed to download platform list from the internet");
            tempFile.delete();
        }
    }

    /**
     * Rebuilds both lists from the file on disk. Any entries read before an exception are kept, so
     * a failure midway still yields a partial list.
     */
    private void parseXMLFile() {
        Log.d(LOG, "Parsing XML file");
        List<GamePlatform> platforms = new ArrayList<>();
        try {
            VTDGen vg = new VTDGen();
            File xmlFile = new File(mFilePathHelper.getPlatformXMLPath());
            // The second argument turns namespace awareness off.
            vg.parseFile(xmlFile.getAbsolutePath(), false);
            VTDNav vn = vg.getNav();
            // Moves to the first child element named platform, then walks each following sibling
            // element whatever its tag.
            if (vn.toElement(VTDNav.FC, "platform")) {
                do {
                    String name = VTDHelp.textForTag(vn, "displayname");
                    int id = VTDHelp.intForTag(vn, "clzplatformid");
                    int groupRank = VTDHelp.intForTag(vn, "grouprank");
                    int rank = VTDHelp.intForTag(vn, "rank");
                    platforms.add(new GamePlatform(name, id, groupRank, rank));
                } while (vn.toElement(VTDNav.NS));
            }

        }
        catch (Exception ex) {
            ex.printStackTrace(); // parsing failed, use copy from our bundle
        }

        // Groups are runs of consecutive platforms with the same grouprank, in file order. Ranks
        // 1,1,2,1 give groups of 2, 1 and 1. The first platform always opens the first group.
        List<List<GamePlatform>> groupedPlatforms = new ArrayList<>();

        // With a starting rank of 0, the isEmpty check is what opens the first group. If the first
        // platform had grouprank 0, the rank test alone would add no group, and get(-1) would
        // throw.
        int lastGroupRank = 0;
        for (GamePlatform platform : platforms) {
            if (groupedPlatforms.isEmpty() || platform.getGroupRank() != lastGroupRank) {
                groupedPlatforms.add(new ArrayList<GamePlatform>());
            }
            lastGroupRank = platform.getGroupRank();
            groupedPlatforms.get(groupedPlatforms.size()-1).add(platform);
        }

        // The getters hand out these same list objects, so callers see whichever lists the latest
        // parse stored.
        mParsedPlatforms = platforms;
        mGroupedPlatforms = groupedPlatforms;
    }

    public List<GamePlatform> getPlatforms() {
        return mParsedPlatforms;
    }

    public List<List<GamePlatform>> getGroupedPlatforms() {
        return mGroupedPlatforms;
    }

    /**
     * Returns display names in parse order, so index i matches getPlatforms().get(i). Returns null
     * before any parse, and an empty array when the parse found nothing.
     */
    public String[] getDialogOptionsList() {
        if (mParsedPlatforms != null) {
            String[] list = new String[mParsedPlatforms.size()];
            for (int i=0; i<mParsedPlatforms.size(); i++) {
                list[i] = mParsedPlatforms.get(i).getDisplayName();
            }

            return list;
        }

        return null;
    }

    /**
     * Linear search in which the first match wins when IDs repeat. Returns null when nothing
     * matches or nothing has been parsed.
     */
    public GamePlatform getPlatformForID(int id) {
        if (mParsedPlatforms != null) {
            for (GamePlatform platform : mParsedPlatforms) {
                if (platform.getCLZPlatformID() == id) {
                    return platform;
                }
            }
        }

        return null;
    }

    /**
     * The callback goes through mMainThreadHandler, so it runs on that handler's thread and not on
     * the background thread. The null check happens when the callback is posted.
     */
    private void returnToListener() {
        if (mListener != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.didFetchPlatforms();
                }
            });
        }
    }


    /**
     * Holds one parsed platform. Its fields are set only in the constructor.
     */
    public static class GamePlatform implements Serializable {
        /**
         * The AppCompatButton helper uses this size, and the text field helper uses 4 dp less.
         */
        private static final int PLATFORMBUTTON_SIZE_DP = 24;

        private String  mDisplayName;
        private int     mCLZPlatformID;
        private int     mGroupRank;
        private int     mRank;

        public GamePlatform(String name, int id, int groupRank, int rank) {
            mDisplayName = name;
            mCLZPlatformID = id;
            mGroupRank = groupRank;
            mRank = rank;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public int getCLZPlatformID() {
            return mCLZPlatformID;
        }

        public int getGroupRank() {
            return mGroupRank;
        }

        public int getRank() {
            return mRank;
        }

        /**
         * Sets the text and the compound drawables: a left icon fitted into a square of
         * buttonSizePixel with its aspect ratio kept, and a right arrow tinted black. A null
         * platform shows emptyTitle with the arrow only. A name with no PlatformIcon shows the
         * name with the arrow only. If the icon drawable is null, the text changes but the
         * drawables are left as they were.
         */
        public static void setButton(AppCompatButton button, GamePlatform platform, String emptyTitle) {
            if (button == null) {
                return;
            }
            int buttonSizePixel = CLZUtils.convertDpToPixel(PLATFORMBUTTON_SIZE_DP);

            Drawable dropArrow = button.getContext().getResources().getDrawable(R.drawable.ic_menu_collapse_expand);
            dropArrow.setBounds(0, 0, buttonSizePixel, buttonSizePixel);
            DrawableCompat.setTint(dropArrow, Color.BLACK);

            if (platform == null) {
                button.setText(emptyTitle);
                button.setCompoundDrawables(null, null, dropArrow, null);
                return;
            }

            button.setText(platform.getDisplayName());

            PlatformIcon cls = PlatformIcon.iconForFormatName(platform.getDisplayName());
            if (cls == null) {
                button.setCompoundDrawables(null, null, dropArrow, null);
                return;
            }

            Drawable icon = button.getContext().getResources().getDrawable(cls.getResourceID());

            if (icon != null) {
                float intrinsicWidth = icon.getIntrinsicWidth();
                float intrinsicHeight = icon.getIntrinsicHeight();
                // Forces zero sizes to 1 so that the ratio below never divides by zero.
                if (intrinsicWidth == 0) { intrinsicWidth = 1; }
                if (intrinsicHeight == 0) { intrinsicHeight = 1; }

                int width;
                int height;

                // The longer side is set to buttonSizePixel and the other is scaled to match. For
                // a 48x32 icon with buttonSizePixel 72, width is 72, the ratio is 1.5 and height
                // is 48. A square icon takes the else branch and becomes 72x72.
                if (intrinsicWidth > intrinsicHeight) {
                    width = buttonSizePixel;
                    float ratio = (float)buttonSizePixel / intrinsicWidth;
                    height = (int)(intrinsicHeight * ratio);
                } else {
                    height = buttonSizePixel;
                    float ratio = (float)buttonSizePixel / intrinsicHeight;
                    width = (int)(intrinsicWidth * ratio);
                }

                icon.setBounds(0, 0, width, height);

                button.setCompoundDrawables(icon, null, dropArrow, null);
            }
        }

        /**
         * Works the same way as the AppCompatButton version, but uses 20 dp and tints the arrow
         * with the theme's secondary text color for the field's context.
         */
        public static void setButton(TextInputEditText button, GamePlatform platform, String emptyTitle) {
            if (button == null) {
                return;
            }
            int buttonSizePixel = CLZUtils.convertDpToPixel(PLATFORMBUTTON_SIZE_DP-4);

            Drawable dropArrow = button.getContext().getResources().getDrawable(R.drawable.ic_menu_collapse_expand);
            DrawableCompat.setTint(dropArrow, ThemeUtil.INSTANCE.getTextColorSecondary(button.getContext()));
            dropArrow.setBounds(0, 0, buttonSizePixel, buttonSizePixel);

            if (platform == null) {
                button.setText(emptyTitle);
                button.setCompoundDrawables(null, null, dropArrow, null);
                return;
            }

            button.setText(platform.getDisplayName());

            PlatformIcon cls = PlatformIcon.iconForFormatName(platform.getDisplayName());
            if (cls == null) {
                button.setCompoundDrawables(null, null, dropArrow, null);
                return;
            }

            Drawable icon = button.getContext().getResources().getDrawable(cls.getResourceID());

            if (icon != null) {
                float intrinsicWidth = icon.getIntrinsicWidth();
                float intrinsicHeight = icon.getIntrinsicHeight();
                if (intrinsicWidth == 0) { intrinsicWidth = 1; }
                if (intrinsicHeight == 0) { intrinsicHeight = 1; }

                int width;
                int height;

                if (intrinsicWidth > intrinsicHeight) {
                    width = buttonSizePixel;
                    float ratio = (float)buttonSizePixel / intrinsicWidth;
                    height = (int)(intrinsicHeight * ratio);
                } else {
                    height = buttonSizePixel;
                    float ratio = (float)buttonSizePixel / intrinsicHeight;
                    width = (int)(intrinsicWidth * ratio);
                }

                icon.setBounds(0, 0, width, height);

                button.setCompoundDrawables(icon, null, dropArrow, null);
            }
        }
    }

}
