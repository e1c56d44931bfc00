/*
 * Prepares the environment the app expects in tests. It starts the backend script and points
 * ApiClient at it, starts Firebase fresh with a fixed device Android id, and waits for the app's
 * AsyncTasks. Tests call startDevice and startBackend during setup, and call finishTasks after
 * each action that starts network work, so that results arrive before the assertions run.
 */
package com.syvinix.civitas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.api.client.ApiClient;

/**
 * The host's part that Robolectric leaves out here: the backend stand-in from stubs/ with the
 * setting pointing at it, Firebase's start, a device Android id, and waiting for the app's tasks.
 */
public class Host {

    /**
     * Every test device gets this id, so tokens derived from it are the same in every run.
     */
    public static final String ANDROID_ID = "9774d56d682e549c";

    /**
     * Starts stubs/backend.py on a free port of this machine and points the app at it.
     */
    public static Process startBackend() throws Exception {
        Process backend = new ProcessBuilder("python3", new File("stubs/backend.py").getAbsolutePath(), "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The first line the script prints is taken as its port, and readLine blocks until that
        // line arrives.
        String port = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
        System.setProperty(ApiClient.URL_PROPERTY, "http://localhost:" + port);
        return backend;
    }

    /**
     * What Android and Play services do before the app runs: start Firebase (the manifest's
     * FirebaseInitProvider) and give the device its Android id.
     */
    public static void startDevice(Context context) {
        // Firebase apps left by an earlier test in this process are deleted first, so
        // initializeApp does not meet a name that is already in use.
        for (FirebaseApp previous : FirebaseApp.getApps(context)) {
            previous.delete();
        }
        forgetFirebaseStore();
        FirebaseApp.initializeApp(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /**
     * Robolectric gives each test a new application in the same process, where Firebase keeps its
     * app and the instance id library its token store: both are made again with this test's
     * application, as in a new process.
     */
    private static void forgetFirebaseStore() {
        try {
            for (Field field : FirebaseInstanceId.class.getDeclaredFields()) {
                // Only static fields whose type lies in FirebaseInstanceId's own package are
                // cleared, so fields of other types are left alone.
                if (Modifier.isStatic(field.getModifiers())
                        && field.getType().getPackage() == FirebaseInstanceId.class.getPackage()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits for the AsyncTasks started so far, then delivers their results on the main thread.
     */
    public static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time and in order, so this countdown runs only
        // after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Waits at most 30 s and carries on either way, because the result of await is not
        // checked.
        done.await(30, TimeUnit.SECONDS);
        // Runs the onPostExecute callbacks now queued on the main looper. Tasks that those
        // callbacks start are not awaited, which is why some tests call finishTasks twice.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
