package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolin.lbi.base.BaseActivity;
import com.drarolin.lbi.base.GeneralFunctionsKt;
import com.drarolin.lbi.models.LbiUser;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs and tests: the backend stand-in, a clean state, the main looper, sign-in, screens. */
public final class AppRun {

    private static BackendServer backend;

    private AppRun() {
    }

    /** Starts the backend stand-in once and points the app's settings at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start();
            System.setProperty("lbi.baseUrl", backend.baseUrl());
            System.setProperty("lbi.videoUrl", backend.baseUrl());
        }
        return backend;
    }

    /** The backend running, a device id, nobody signed in, an empty database, no pushes sent. */
    public static BackendServer reset() {
        BackendServer server = backend();
        // Android gives each device a random 64-bit ANDROID_ID on its first boot.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().setValue(null);
        OneSignal.sentNotifications.clear();
        GeneralFunctionsKt.setCURRENT_USER(null);
        idle();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (requests run on other threads meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The system's connectivity broadcast, as Android sends it on start and on each change. */
    public static void connectivityChanged() {
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
    }

    /** Runs the action with the app's new connections through a proxy answering each request with the status (0: none, as with no network). */
    public static void throughProxy(int status, Runnable action) throws IOException {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        proxy.start();
        Proxy to = new Proxy(Proxy.Type.HTTP, proxy.getAddress());
        if (status == 0) proxy.stop(0);
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return List.of(to);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            action.run();
        } finally {
            ProxySelector.setDefault(direct);
            proxy.stop(0);
        }
    }

    /** Signs the phone in through the sign-in stand-in, as the code screen does with the sent code. */
    public static void signInPhone(String phone) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] id = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, activity,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException exception) {
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }
                });
        waitFor(() -> id[0] != null);
        Task<?> task = FirebaseAuth.getInstance()
                .signInWithCredential(PhoneAuthProvider.getCredential(id[0], PhoneAuthProvider.lastSentCode));
        waitFor(task::isComplete);
    }

    /** A known user signed in with the profile stored, as after sign-in or the splash. */
    public static LbiUser signInAs(String phone) {
        signInPhone(phone);
        JsonObject json = backend().getUserByPhone(phone);
        app().getSharedPreferences("VerificationData", Context.MODE_PRIVATE).edit()
                .putString("currentUser", json.toString()).putBoolean("profileCreated", true).commit();
        LbiUser user = new Gson().fromJson(json, LbiUser.class);
        GeneralFunctionsKt.setCURRENT_USER(user);
        return user;
    }

    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Picks a picture in the gallery and crops it, as the user would; the crop is one colour, or cancelled if null. */
    public static void pickAndCrop(Activity screen, View pickButton, Integer color) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pickButton.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        if (color == null) {
            shadowOf(screen).receiveResult(crop, Activity.RESULT_CANCELED, null);
            return;
        }
        Uri destination = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(destination.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
    }

    /** Waits for the view's picture and gives the colour at its centre. */
    public static int centreColor(ImageView view) {
        waitFor(() -> view.getDrawable() != null);
        return centreColor(view.getDrawable());
    }

    public static int centreColor(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, 16, 16);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap.getPixel(8, 8);
    }

    /** Visible texts of the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Prints the screen (activity, toolbar title, visible texts) and saves its picture. */
    public static void show(Activity activity) throws Exception {
        String title = activity instanceof BaseActivity && ((BaseActivity) activity).getToolbarTitle() != null
                ? String.valueOf(((BaseActivity) activity).getToolbarTitle().getText()) : "";
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (title.isEmpty() ? "" : " [" + title + "]") + " " + texts(activity));
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
