/*
 * Loads the flexion.dex asset, instantiates the service classes named by the TEST_*_CLASS
 * constants through reflection, and caches one instance of each service and one class loader in
 * static fields. Each create method is synchronized on the class, checks the context and calls
 * getService, which builds the instance only on first use; any failure is logged and reported as a
 * null return. From API level 26 (O) the dex is read into memory; below it the asset is copied
 * into the code cache and loaded from there, reusing an existing copy only if it matches byte for
 * byte.
 */
package com.solsalor.fdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solsalor.ddpx.listener.PurchasesUpdateListener;
import com.solsalor.ddpx.service.BillingService;
import com.solsalor.ddpx.service.ChannelInfoService;
import com.solsalor.ddpx.service.CoreService;

import dalvik.system.DexClassLoader;
import dalvik.system.InMemoryDexClassLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

class FlexionBridge {

    public static final String PLUGIN_DEX_CANNOT_BE_LOADED_ERROR_MESSAGE = "Can't load Plugin Dex. Please, check that plugin.dex is inside of assets folder.";
    private static final String TEST_CORE_SERVICE_CLASS = "com.solsalor.ddpx.service.TestCoreService";
    private static final String TEST_BILLING_SERVICE_CLASS = "com.solsalor.ddpx.service.TestBillingService";
    private static final String TEST_CHANNEL_INFO_SERVICE_CLASS = "com.solsalor.ddpx.service.TestChannelInfoService";
    private static final String TAG = "FlexionBridge";
    /**
     * One cached instance per service type for the life of the process; later create calls return
     * it whatever arguments they pass.
     */
    private static final AtomicReference<CoreService> coreServiceReference = new AtomicReference<>();
    private static final AtomicReference<BillingService> billingServiceReference = new AtomicReference<>();
    private static final AtomicReference<ChannelInfoService> channelInfoServiceReference = new AtomicReference<>();
    /**
     * The billing service is built with this single proxy rather than the caller's listener, so a
     * later createBillingService call can swap the listener behind an already cached service.
     */
    private static final PurchasesUpdateListenerProxy PURCHASES_UPDATE_LISTENER_PROXY = new PurchasesUpdateListenerProxy();
    private static final String FLEXION_DEX = "flexion.dex";
    /**
     * Shared by all three services; set on first load and then returned as is by getLoader.
     */
    private static ClassLoader loader;

    private FlexionBridge() {
        // prevent instantiation
    }

    static synchronized CoreService createCoreService(Context context) {
        try {
            if (context != null) {
                return getService(context, coreServiceReference, TEST_CORE_SERVICE_CLASS);
            } else {
                Log.e(TAG, "Context can't be null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't create CoreService", e);
        }
        return null;
    }

    static synchronized BillingService createBillingService(Context context, PurchasesUpdateListener listener) {
        // Set before the lookup so that even when the cached billing service is returned, its
        // purchase updates now reach this listener.
        PURCHASES_UPDATE_LISTENER_PROXY.setPurchasesUpdateListener(listener);
        try {
            if (context != null) {
                return getService(context, billingServiceReference, TEST_BILLING_SERVICE_CLASS, PURCHASES_UPDATE_LISTENER_PROXY);
            } else {
                Log.e(TAG, "Context can't be null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't create BillingService", e);
        }
        return null;
    }

    static synchronized ChannelInfoService createChannelInfoService(Context context) {
        try {
            if (context != null) {
                return getService(context, channelInfoServiceReference, TEST_CHANNEL_INFO_SERVICE_CLASS);
            } else {
                Log.e(TAG, "Context can't be null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't create ChannelInfoService", e);
        }
        return null;
    }

    /**
     * Returns the cached instance if present; otherwise builds it from the dex, logs how long that
     * took and caches it. It is not synchronized itself and relies on the synchronized create
     * methods so that only one build happens.
     */
    private static <T> T getService(Context context, AtomicReference<T> reference, String clazz, Object... params) throws FailedToLoadDexException {
        T service = reference.get();
        if (service == null) {
            long startTime = System.currentTimeMillis();
            service = createServiceFromDex(context, clazz, params);
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "SDK dex loading time: " + (endTime - startTime) + " ms");
            reference.set(service);
        }
        return service;
    }

    /**
     * Loads the class by name from the shared loader, then uses the no-argument constructor when
     * no params are given, or a matching constructor otherwise. An IOException means the asset
     * could not be read; every failure is logged and turned into FailedToLoadDexException.
     */
    private static <T> T createServiceFromDex(Context context, String clazz, Object... params) throws FailedToLoadDexException {
        try {
            ClassLoader loader = getLoader(context.getApplicationContext());
            Class<?> loadClass = loader.loadClass(clazz);

            if (params.length > 0) {
                final T t = callConstructorWithVarargs((Class<T>) loadClass, params);
                return t;
            } else {
                final T t = (T) loadClass.newInstance();
                return t;
            }
        } catch (IOException e) {
            Log.e(TAG, PLUGIN_DEX_CANNOT_BE_LOADED_ERROR_MESSAGE, e);
        } catch (Exception e) {
            Log.e(TAG, "Can't create " + clazz, e);
        }

        throw new FailedToLoadDexException();
    }

    /**
     * Finds a constructor in two passes: an exact lookup by each argument's runtime class, then a
     * scan of all declared constructors for one whose parameter types accept the arguments. For
     * example, a PurchasesUpdateListenerProxy argument fails the exact lookup against a
     * constructor taking PurchasesUpdateListener, but the scan accepts it because the interface is
     * assignable from the proxy class. If neither pass matches, the exception from the exact
     * lookup is rethrown.
     */
    static <T> T callConstructorWithVarargs(Class<T> clazz, Object... params) throws Exception {
        // Handle varargs manually
        if (params == null) {
            params = new Object[0];
        }

        // 1. try explicit types
        Class<?>[] explicitTypes = new Class<?>[params.length];
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            // A null argument has no runtime class, so Object is used for the exact lookup.
            explicitTypes[i] = (p != null) ? p.getClass() : Object.class;
        }

        NoSuchMethodException explicitTypesNotFound;
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor(explicitTypes);
            ctor.setAccessible(true);
            return clazz.cast(ctor.newInstance(params));
        } catch (NoSuchMethodException e) {
            // Fall back to matching the declared constructors
            explicitTypesNotFound = e;
        }

        // 2. try any declared constructor with compatible parameter types
        for (Constructor<?> ctor : clazz.getDeclaredConstructors()) {
            Class<?>[] paramTypes = ctor.getParameterTypes();

            // The constructor must have the same number of parameters as the provided parameters
            if (paramTypes.length != params.length) {
                continue;
            }

            // Ensure all provided parameters are compatible with the parameter types of the constructor
            boolean allMatch = true;
            for (int i = 0; i < paramTypes.length; i++) {
                Object param = params[i];
                Class<?> expectedType = paramTypes[i];

                if (param == null) {
                    // A null parameter only matches a parameter that accepts Object
                    if (!expectedType.isAssignableFrom(Object.class)) {
                        allMatch = false;
                        break;
                    }
                } else {
                    Class<?> actualType = param.getClass();
                    // Boxed arguments never match primitive parameters here, since
                    // isAssignableFrom does not unbox; such a constructor is skipped.
                    if (!expectedType.isAssignableFrom(actualType)) {
                        allMatch = false;
                        break;
                    }
                }
            }

            if (allMatch) {
                ctor.setAccessible(true);
                // The first compatible constructor in getDeclaredConstructors order wins, so which
                // of several compatible overloads is used depends on that order.
                return clazz.cast(ctor.newInstance(params));
            }
        }

        throw explicitTypesNotFound;
    }

    /**
     * Builds the loader once; later calls return the cached one even for a different context.
     */
    private static ClassLoader getLoader(Context context) throws IOException {
        if (loader != null) {
            return loader;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            loader = createInMemoryClassLoader(context);
        } else {
            loader = getFileBasedClassLoader(context);
        }

        return loader;
    }

    private static ClassLoader getFileBasedClassLoader(Context context) throws IOException {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        File codeCacheDir = getCodeCacheDir(context, dataDir);
        File secondaryFolder = getSecondaryDir(codeCacheDir);
        // The copy lives at the code cache's plugin/flexion.dex, with optimized output in
        // plugin/optimized beside it.
        File output = new File(secondaryFolder.getPath() + File.separator + FLEXION_DEX);
        File optimize = new File(secondaryFolder.getPath() + File.separator + "optimized");
        mkdirChecked(optimize);
        // An existing file is reused only when it matches the asset; otherwise the asset is copied
        // again.
        if (output.exists() && isSameAsAsset(context, output)) {
            loader = new DexClassLoader(output.getPath(), optimize.getPath(), null,
                    context.getClassLoader());
        } else {
            // A stale copy is removed before writing; if removal fails, an IOException aborts
            // loading instead of using mismatched code.
            if (output.exists() && !output.delete()) {
                throw new IOException("Failed to delete " + output.getPath());
            }
            loader = createDexClassLoaderFromCopiedDex(context, output, secondaryFolder, optimize);
        }

        return loader;
    }

    /**
     * Compares the asset and the file one byte at a time until the asset ends; read returns -1 at
     * end of stream, so files of different lengths differ at the first position past the shorter
     * one. For example, a 3-byte asset against a 4-byte file gives -1 versus a data byte on the
     * fourth read and returns false.
     */
    private static boolean isSameAsAsset(Context context, File file) throws IOException {
        try (InputStream asset = new BufferedInputStream(context.getAssets().open(FLEXION_DEX));
             InputStream existing = new BufferedInputStream(new FileInputStream(file))) {
            int b;
            do {
                b = asset.read();
                if (b != existing.read()) {
                    return false;
                }
            } while (b != -1);
            return true;
        }
    }

    private static ClassLoader createDexClassLoaderFromCopiedDex(Context context, File output, File secondaryFolder, File optimize) throws IOException {
        try (InputStream is = context.getAssets().open(FLEXION_DEX);
             FileOutputStream os = new FileOutputStream(output)) {
            final byte[] buffer = new byte[1024];
            int r;
            while ((r = is.read(buffer)) > 0)
                os.write(buffer, 0, r);
            os.flush();
        }

        // Same path as output; the copy is made read-only after writing, and a failure here only
        // logs a warning.
        File outputReadOnly = new File(secondaryFolder.getPath() + File.separator + FLEXION_DEX);
        boolean success = outputReadOnly.setReadOnly();
        if (!success) {
            Log.w(TAG, "Failed to set " + FLEXION_DEX + " to readOnly");
        }
        // The parent is the app's class loader, so with parent-first delegation the plugin
        // resolves shared types such as the service interfaces to the app's copies.
        loader = new DexClassLoader(outputReadOnly.getPath(), optimize.getPath(), null,
                context.getClassLoader());
        return loader;
    }

    private static File getCodeCacheDir(Context context, File dataDir) throws IOException {
        return context.getCodeCacheDir();
    }

    /**
     * Tries dataDir/code_cache first; if it cannot be made, falls back to a private directory from
     * getDir, which Android names with an app_ prefix.
     */
    private static File getCacheCodeDirLegacy(Context context, File dataDir) throws IOException {
        File cacheCode;
        cacheCode = new File(dataDir, "code_cache");
        // fall back to the app's private code_cache dir if this one cannot be created
        try {
            mkdirChecked(cacheCode);
        } catch (IOException e) {
            cacheCode = context.getDir("code_cache", Context.MODE_PRIVATE);
            mkdirChecked(cacheCode);
        }
        return cacheCode;
    }

    private static File getSecondaryDir(File codeCacheDir) throws IOException {
        File secondaryFolder;
        secondaryFolder = new File(codeCacheDir, "plugin");
        mkdirChecked(secondaryFolder);
        return secondaryFolder;
    }

    private static void mkdirChecked(File dir) throws IOException {
        // mkdir returns false when the directory already exists, so success is judged by
        // isDirectory afterwards; only the last path segment is created, never missing parents.
        boolean created = dir.mkdir();
        if (!dir.isDirectory()) {
            // The parent's state is logged to show why creation failed before the IOException is
            // thrown.
            File parent = dir.getParentFile();
            if (parent == null) {
                Log.e(TAG, "Failed to create dir " + dir.getPath() + ". Parent file is null.");
            } else {
                Log.e(TAG, "Failed to create dir " + dir.getPath() + ". Parent file is a dir " +
                        parent.isDirectory() + ", a file " + parent.isFile() +
                        ", exists " + parent.exists() +
                        ", readable " + parent.canRead() +
                        ", writable " + parent.canWrite());
            }
            throw new IOException("Failed to create directory " + dir.getPath() + ", create dir result=" + created);
        }
    }

    /**
     * Reads the whole asset into a byte array and loads it without touching disk; the parent is
     * this class's own loader, unlike the file-based path.
     */
    private static ClassLoader createInMemoryClassLoader(Context context) throws IOException {
        try (InputStream is = context.getAssets().open(FLEXION_DEX);
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            final byte[] buffer = new byte[1024];
            int r;
            while ((r = is.read(buffer)) > 0)
                baos.write(buffer, 0, r);
            baos.flush();

            // Load the dex directly from memory
            return new InMemoryDexClassLoader(ByteBuffer.wrap(baos.toByteArray()),
                    FlexionBridge.class.getClassLoader());
        }
    }

    /**
     * Checked signal that no service instance was built; getService propagates it and the create
     * methods turn it into a null return.
     */
    private static class FailedToLoadDexException extends Exception {

        private static final long serialVersionUID = -6638827763475053118L;

    }
}
