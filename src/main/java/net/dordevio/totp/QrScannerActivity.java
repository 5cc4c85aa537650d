/*
 * Full-screen camera activity that builds its whole screen in code: a live preview, a centred scan
 * frame, a title and hint panel, and a cancel button. At creation it checks the camera permission,
 * then either starts the camera at once or requests the permission through a launcher registered
 * in the constructor. Starting the camera reuses one shared provider future and transforms it on a
 * callback executor. A listener on the result then runs on the executor from
 * ContextChecks.mainExecutor. onDestroy closes the scanner and shuts down the analysis thread.
 */
package net.dordevio.totp;

import app.glue.CallbackDispatcher;
import app.glue.TaskDispatcher;
import app.bridge.QrScannerCallbacks;
import app.bridge.QrScannerLayoutListener;
import app.factory.ProviderFactory;
import app.tasks.SwitchRunnable;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.j_2;
import androidx.activity.result.c_2;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.F_2;

import barcode.Detector;
import barcode.ScannerComponents;
import barcode.ScannerModule;

import callbacks.ActivityCallback;

import cameracore.ProviderInitializer;

import chain.ChainedFuture;
import chain.FutureChains;

import com.google.mlkit.vision.barcode.internal.zzh;

import components.ComponentRegistry;

import executor.CallbackExecutor;

import executorsupport.ExecutorProvider;

import functions.SwitchFunction;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import options.ScannerOptions;

import pending.PendingResult;

import preview.PreviewMode;

import startup.SwitchClickListener;

import support.ContextChecks;
import support.FutureAdapter;
import support.LibraryVersion;
import support.LibraryVersions;

import viewcompat.ViewSupport;

public final class QrScannerActivity extends j_2 {

    /**
     * A single thread runs analysis tasks one at a time, and it is shut down in onDestroy.
     */
    public final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();
    /**
     * finishWithError flips this from false to true; once it is true, finishWithError returns
     * immediately.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final AtomicBoolean analyzing = new AtomicBoolean(false);
    /**
     * Built in the constructor and closed in onDestroy.
     */
    public final zzh scanner;
    public PreviewView previewView;

    public final c_2 permissionLauncher;

    public QrScannerActivity() {
        // The same options object serves as the lookup key for the detector and as the scanner's
        // first argument.
        ScannerOptions scannerOptions = new ScannerOptions(256);
        ScannerComponents scannerComponents = (ScannerComponents) ComponentRegistry.getInstance().get(ScannerComponents.class);
        Detector detector = (Detector) scannerComponents.detectors.get(scannerOptions);
        Executor detectorExecutor = (Executor) scannerComponents.executors.provider.get();
        // The library name depends on bundling: the Play-services name when the module is not
        // bundled, and the plain name when it is.
        LibraryVersion version = LibraryVersions.forName(!ScannerModule.isBundled() ? "play-services-mlkit-barcode-scanning" : "barcode-scanning");
        scanner = new zzh(scannerOptions, detector, detectorExecutor, version);
        F_2 contract = new F_2(2);
        // These callbacks receive the permission result, and registration happens during
        // construction, before onCreate.
        QrScannerCallbacks callbacks = new QrScannerCallbacks(this);
        // Registers the launcher used to request the camera permission
        permissionLauncher = l.d("activity_rq#" + k_3.getAndIncrement(), this, contract, callbacks);
    }

    /**
     * Converts dp to pixels by display density, truncating toward zero. For example, 120 dp at
     * density 2.75 gives 330 px, and 3 dp at density 1.5 gives 4.5, truncated to 4.
     */
    public final int toPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final void finishWithError(String code, String message) {
        // compareAndSet lets exactly one caller through, even across threads; later calls return
        // without changing the result.
        if (!finished.compareAndSet(false, true)) return;
        // The code and message travel back as intent extras with a cancelled result code.
        setResult(RESULT_CANCELED,
                new Intent()
                        .putExtra("net.dordevio.totp.extra.ERROR_CODE", code)
                        .putExtra("net.dordevio.totp.extra.ERROR_MESSAGE", message));
        finish();
    }

    public final void startCamera() {
        androidx.camera.lifecycle.c_2 cameraProvider = androidx.camera.lifecycle.c_2.g;
        PendingResult providerFuture;
        // The provider future is created at most once under this lock and stored back, so repeated
        // startCamera calls reuse it instead of initializing again.
        synchronized (cameraProvider.a) {
            providerFuture = cameraProvider.b;
            if (providerFuture == null) {
                ProviderInitializer initializer = new ProviderInitializer(this);
                providerFuture = FutureAdapter.adapt(new TaskDispatcher(cameraProvider, 8, initializer));
                cameraProvider.b = providerFuture;
            }
        }
        ActivityCallback callback = new ActivityCallback(2, this);
        CallbackDispatcher dispatcher = new CallbackDispatcher(6, callback);
        CallbackExecutor callbackExecutor = ExecutorProvider.get();
        // The provider future is transformed through a function built from this callback chain,
        // running on the executor from ExecutorProvider.
        ChainedFuture cameraFuture = FutureChains.transform(providerFuture, new SwitchFunction(1, dispatcher), callbackExecutor);
        // The listener receives the transformed future and this activity, so it can act on the
        // result once the future completes.
        cameraFuture.addListener(new SwitchRunnable(cameraFuture, 11, this), ContextChecks.mainExecutor(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Black bars match the black root background.
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        previewView = new PreviewView(this);
        previewView.setImplementationMode(PreviewMode.COMPATIBLE);
        previewView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // FrameLayout draws children in the order they were added, so the preview goes first and
        // every overlay sits above it.
        root.addView(previewView);

        View frame = new View(this);
        GradientDrawable frameBg = new GradientDrawable();
        frameBg.setColor(Color.TRANSPARENT);
        // A transparent fill with a 3 dp white stroke and 18 dp corners leaves only a rounded
        // outline over the preview.
        frameBg.setStroke(toPx(3), Color.WHITE);
        frameBg.setCornerRadius(toPx(18));
        frame.setBackground(frameBg);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(toPx(120), toPx(120), Gravity.CENTER);
        root.addView(frame, frameParams);

        LinearLayout infoLayout = new LinearLayout(this);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        infoLayout.setPadding(toPx(24), toPx(12), toPx(24), toPx(12));
        GradientDrawable infoBg = new GradientDrawable();
        // ARGB 0x99000000 is black at alpha 153 of 255, about 60 percent, so the preview shows
        // faintly through the panel.
        infoBg.setColor(0x99000000);
        infoLayout.setBackground(infoBg);

        TextView title = new TextView(this);
        title.setText(getString(R.string.native_scanner_title));
        title.setTextColor(Color.WHITE);
        title.setTextSize(20.0F);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        infoLayout.addView(title);

        TextView hint = new TextView(this);
        hint.setText(getString(R.string.native_scanner_hint));
        hint.setTextColor(0xFFE5E7EB);
        hint.setTextSize(15.0F);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, toPx(8), 0, 0);
        infoLayout.addView(hint);

        // Match-parent width with top gravity stretches the panel across the top edge.
        root.addView(infoLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP));

        TextView cancel = new TextView(this);
        cancel.setText(getString(R.string.native_scanner_cancel));
        cancel.setTextColor(Color.WHITE);
        cancel.setTextSize(17.0F);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTypeface(Typeface.DEFAULT_BOLD);
        cancel.setPadding(toPx(22), toPx(14), toPx(22), toPx(14));
        GradientDrawable cancelBg = new GradientDrawable();
        // ARGB alpha 0xCC is 204 of 255, so the button stays mostly opaque over the preview.
        cancelBg.setColor(0xCC111827);
        cancelBg.setCornerRadius(toPx(8));
        cancel.setBackground(cancelBg);
        cancel.setOnClickListener(new SwitchClickListener(this, 1));
        FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The 16 dp margin lifts the button off the bottom edge; insets are handled separately by
        // the listener set below.
        cancelParams.bottomMargin = toPx(16);
        root.addView(cancel, cancelParams);

        ViewSupport.setInsetsListener(root, new ProviderFactory(6));

        // After each layout change the listener gets the root, this activity, the info panel, the
        // cancel button and the frame, so it can reposition the overlays.
        root.addOnLayoutChangeListener(new QrScannerLayoutListener(root, this, infoLayout, cancel, frame));

        setContentView(root);

        // With the permission already granted, the camera starts at once; otherwise the request
        // below is answered through QrScannerCallbacks.
        if (ContextChecks.checkPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            permissionLauncher.a(Manifest.permission.CAMERA);
        }
    }

    @Override
    public final void onDestroy() {
        // The scanner is closed before the executor shuts down; shutdown lets queued tasks finish
        // but accepts no new ones.
        scanner.close();
        analysisExecutor.shutdown();
        super.onDestroy();
    }
}
