package com.rentatix.aurasmasdk;

import android.content.Context;

import com.rentatix.stubs.NativeStores;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Runs begin behind the licence check: this builds a RentatixContext as RentatixSdk does once a
 * licence is accepted, and hands it to the plug-in's RentatixContextHolder.
 */
public final class TestSdk {

    private TestSdk() {
    }

    /** A context as RentatixSdk.createContext builds it after a valid licence (every feature on). */
    public static RentatixContext createContext(Context context) throws Exception {
        NativeStores.reset();
        Context app = context.getApplicationContext();
        return new RentatixContext(app, "test-store", app.getCacheDir().getAbsolutePath(), new DetectionSettings(),
                "test-client", "test-secret", "TestClient", true, true, true, true, true, true);
    }

    /** Logs the user in through AuthService (password grant against the content-server stand-in). */
    public static void logIn(RentatixContext rentatixContext, String username) throws Exception {
        Outcome<String> login = new Outcome<String>();
        com.rentatix.aurasmasdk.http.AuthService.getInstance(rentatixContext).login(username, login);
        login.get();
    }

    /** Empties RentatixContextHolder, as in a new process, so its licence-checked start runs again. */
    public static void clearPlugin() throws Exception {
        setHolder(null);
    }

    /** Builds a context and places it in RentatixContextHolder, as its licence-checked start would. */
    public static RentatixContext installInPlugin(Context context) throws Exception {
        RentatixContext rentatixContext = createContext(context);
        Class<?> wrapperType = Class.forName("com.rentatix.aurasmaplugin.RentatixContextWrapper");
        Constructor<?> wrapper = wrapperType.getDeclaredConstructor(RentatixContext.class);
        wrapper.setAccessible(true);
        setHolder(wrapper.newInstance(rentatixContext));
        return rentatixContext;
    }

    private static void setHolder(Object wrapper) throws Exception {
        Field holder = Class.forName("com.rentatix.aurasmaplugin.RentatixContextHolder").getDeclaredField("holder");
        holder.setAccessible(true);
        holder.set(null, wrapper);
    }
}
