/*
 * Sets up the process at launch: Sentry first, then native library loading, then React Native
 * feature-flag overrides chosen by the architecture mode, and finally entry-point loading. The
 * React host is built lazily through a supplier bound to this application. If Sentry setup or
 * SoLoader init fails, onCreate throws a RuntimeException, and no later step runs.
 */
package net.dordevio.totp;

import app.bridge.SentryOptionsConfigurer;

import android.app.Application;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;

import entry.ArchitectureConfig;
import entry.EntryPointLoader;

import flags.DefaultFlagOverrides;
import flags.FlagOverrides;

import host.HostApplication;

import io.sentry.K1_2;
import io.sentry.android.core.L_2;
import io.sentry.android.core.f0_2;
import io.sentry.k2_2;
import io.sentry.react.a_2;
import io.sentry.react.b_2;
import io.sentry.react.m_2;
import io.sentry.react.n_2;

import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;

import org.json.JSONObject;

import startup.StartupFlags;

import suppliers.HostSupplier;

public final class MainApplication extends Application implements HostApplication {

    public final Lazy reactHost;

    public MainApplication() {
        HostSupplier source = new HostSupplier(4, this);
        // LazyKt.lazy defers building the host until its first read, and its default mode is
        // synchronized, so concurrent first reads build it only once.
        this.reactHost = LazyKt.lazy(source);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // This one default configurer instance is reused in every branch's list.
        SentryOptionsConfigurer defaultConfigurer = new SentryOptionsConfigurer(0);
        L_2 logger = b_2.c;
        try {
            JSONObject options = b_2.d(this);
            // Null options, and options whose map conversion below returns null, both fall back to
            // the same list of three configurers. Only a converted map gets its own n_2 entry and
            // a fresh m_2, placed ahead of the default configurer.
            if (options == null) {
                f0_2.b(this, new a_2(new K1_2[]{new SentryOptionsConfigurer(3), defaultConfigurer, new SentryOptionsConfigurer(4)}), new L_2(1));
            } else {
                JavaOnlyMap optionsMap = b_2.b(options);
                if (optionsMap == null) {
                    f0_2.b(this, new a_2(new K1_2[]{new SentryOptionsConfigurer(3), defaultConfigurer, new SentryOptionsConfigurer(4)}), new L_2(1));
                } else {
                    m_2 nativeModule = new m_2(null);
                    f0_2.b(this, new a_2(new K1_2[]{new n_2(optionsMap, logger), nativeModule, defaultConfigurer, new SentryOptionsConfigurer(4)}), new L_2(1));
                }
            }
        } catch (Exception err) {
            // Any exception from reading, converting or applying the options is logged and then
            // rethrown wrapped, so startup stops instead of continuing without Sentry.
            logger.k(k2_2.ERROR, "Failed to start Sentry with options from configuration file.", err);
            throw new RuntimeException("Failed to initialize Sentry's React Native SDK", err);
        }
        try {
            OpenSourceMergedSoMapping mergedMapping = OpenSourceMergedSoMapping.a;
            // The merged mapping is assigned while holding the SoLoader class lock, and before
            // SoLoader.init is called.
            synchronized (SoLoader.class) {
                SoLoader.o = mergedMapping;
            }
            SoLoader.init(this, 0);
        } catch (IOException err) {
            // SoLoader.init's checked IOException is rethrown unchecked, because onCreate cannot
            // declare it.
            throw new RuntimeException(err);
        }
        // The ordinal picks the override set: 0 uses DefaultFlagOverrides(0), 1 uses
        // FlagOverrides(0), and 2 uses FlagOverrides(1). Any other ordinal throws
        // NoWhenBranchMatchedException before anything is marked loaded.
        int ordinal = ArchitectureConfig.mode.ordinal();
        if (ordinal == 0) {
            DefaultFlagOverrides interopFlags = new DefaultFlagOverrides(0);
            ReactNativeFeatureFlagsCxxInterop.override(interopFlags);
        } else if (ordinal == 1) {
            FlagOverrides interopFlags = new FlagOverrides(0);
            ReactNativeFeatureFlagsCxxInterop.override(interopFlags);
        } else {
            if (ordinal != 2) {
                throw new NoWhenBranchMatchedException();
            }
            FlagOverrides interopFlags = new FlagOverrides(1);
            ReactNativeFeatureFlagsCxxInterop.override(interopFlags);
        }
        // The loaded flag and the entry-point load follow the flag override, and
        // StartupFlags.enabled is set last.
        ArchitectureConfig.loaded = true;
        EntryPointLoader.load();
        StartupFlags.enabled = true;
    }

}
