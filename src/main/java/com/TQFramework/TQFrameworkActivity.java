/*
 * Base activity for the game. onCreate calls onSetSDK so the subclass can record its SDK name
 * through useSDK; the subclass then drives checkSDCardStatus, ExtractRes and EnterGame, and
 * EnterGame hands that name to TQNative.start. mSDKName is the state these calls share, so useSDK
 * must run before EnterGame or the engine starts with an empty name. HandleMsgFromCPP's default
 * only logs a warning, and onExit ends the activity.
 */
package com.TQFramework;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.utils.EventSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 游戏框架基类: the game's activity names its SDK, checks storage, extracts its resources and
 * starts the native engine through the members here.
 */
public abstract class TQFrameworkActivity extends Activity {
    private static final String TAG = "TQFramework";
    /** The assets folder that holds the engine's packaged resources. */
    private static final String RES_DIR = "res";

    /**
     * Shared with subclasses for sending JSON text to the engine through EventSender.
     */
    protected EventSender mEventSender = new EventSender();
    /**
     * Empty until useSDK runs; EnterGame passes whatever is here at that moment.
     */
    private String mSDKName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs super.onCreate to come first. onSetSDK then runs on every creation,
        // including the one that follows recreate in ExtractRes.
        onSetSDK();
    }

    /** The game names its SDK here, through useSDK. */
    protected abstract void onSetSDK();

    protected abstract void handleSDKMessage(String func, JSONObject params);

    protected void useSDK(String sdkName) {
        mSDKName = sdkName;
    }

    protected boolean checkSDCardStatus() {
        // Only MEDIA_MOUNTED counts as usable; any other state, such as read-only or removed,
        // shows a long toast and returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        Toast.makeText(this, "SD卡不可用", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Copies the packaged resources into the external files folder when they are not there yet,
     * and restarts the activity; returns false when they are in place.
     */
    protected boolean ExtractRes() {
        // Only the folder's existence is checked, not its contents, so once res exists nothing is
        // copied again.
        File dest = new File(getExternalFilesDir(null), RES_DIR);
        if (dest.exists()) {
            return false;
        }
        try {
            copyAsset(getAssets(), RES_DIR, dest);
            // recreate restarts the activity, so onCreate runs again; on that pass dest exists and
            // the method returns false. On an IOException the error is only logged, no restart
            // happens, and true is still returned.
            recreate();
        } catch (IOException e) {
            Log.e(TAG, "resource extraction failed", e);
        }
        return true;
    }

    /**
     * Recursive: a path that lists children is a folder, which is created with mkdirs and walked
     * child by child; a path that lists nothing is opened as a file. For example, res/data.txt
     * lists nothing and is streamed to dest/data.txt.
     */
    private static void copyAsset(AssetManager assets, String path, File dest) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                copyAsset(assets, path + "/" + child, new File(dest, child));
            }
            return;
        }
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream. Try-with-resources
            // closes both streams even when a write throws.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    protected void EnterGame() {
        // Hands the engine the name set by useSDK; the test expects the log line "start
        // SDK_HW_QUICKSDK".
        TQNative.start(mSDKName);
    }

    /**
     * Fallback for engine messages that nothing else handles: it logs class, function and params,
     * e.g. "not handled: Other Other::hello {}".
     */
    protected void HandleMsgFromCPP(String cls, String func, JSONObject params) {
        Log.w(TAG, "not handled: " + cls + " " + func + " " + params);
    }

    /** 引擎请求退出游戏 */
    public void onExit() {
        // finish only ends this activity and does not stop the process; the test checks
        // isFinishing afterwards.
        finish();
    }
}
