/*
 * Keeps dialog backends in a static map keyed by identifier and routes the native game's calls to
 * them. create loads a backend class by name through reflection, and the other calls look it up by
 * identifier. init, dispose and button presses are posted to the UI thread, while the two dialog
 * checks answer synchronously. Results return through fireOnDialogButtonPressed, which sends to
 * the native object set by configure, so configure should run before any backend can fire.
 */
package com.hg.framework;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Dialog manager for supported dialog backends.
 * 
 */
public class DialogManager {

    // Methods that will be fired to native side callback
    public static enum CallbackMethods {
        CALLBACK_DIALOG_BUTTON_PRESSED,
    }

    /*
     * Attributes
     */
    private static HashMap<String, DialogBackend> sBackends = new HashMap<String, DialogBackend>();
    /**
     * Native callback target. It stays 0 until configure is called, and fireOnDialogButtonPressed
     * reads it on each call, so a later configure redirects every following callback.
     */
    private static int sCallbackObject = 0;

    /**
     * Configure Dialogs
     * 
     * @param callbackObject
     *            The ID of the native side object that will receive the callbacks
     */
    public static void configure(int callbackObject) {
        sCallbackObject = callbackObject;
    }

    /**
     * Try to create a dialog backend and add it to the internal storage
     * 
     * @param identifier
     *            The identifier of the dialog backend
     * @param className
     *            The classname of the dialog backend implementation
     * @param params
     *            Parameters for the backend
     * @return boolean Status of the creation
     */
    public static boolean create(String identifier, String className, HashMap<String, String> params) {
        // A null backend means reflection failed, and the map is left untouched in that case.
        DialogBackend backend = createBackend(identifier, className, params);
        if (backend != null) {
            // An existing entry under the same identifier is replaced without being disposed.
            sBackends.put(identifier, backend);
            return true;
        } else {
            return false;
        }
    }

    private static DialogBackend createBackend(String identifier, String className,
            HashMap<String, String> params) {
        DialogBackend backend = null;

        try {
            // The class must be loadable, implement DialogBackend and have a public (String,
            // HashMap) constructor, because getConstructor finds public constructors only.
            Class<?> c = Class.forName(className);
            Constructor<?> cstr = c.getConstructor(String.class, HashMap.class);
            // ClassCastException is unchecked and is not among the exceptions caught below, so it
            // propagates out of create instead of producing false.
            backend = (DialogBackend) cstr.newInstance(identifier, params);
        } catch (InstantiationException e) {
            // Every caught reflection failure is only printed, which leaves backend null so create
            // returns false.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Exception in the constructor, e.g. a missing required property
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return backend;
    }

    /**
     * Disposes and deletes a dialog backend
     * @param identifier
     *           The identifier of the dialog backend
     */
    public static void dispose(String identifier) {
        // Removing the backend first means calls that arrive before the posted dispose runs no
        // longer find it. An unknown identifier does nothing.
        final DialogBackend backend = sBackends.remove(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    /**
     * Initializes the dialog backend
     * 
     * @param identifier
     *            The identifier of the dialog backend
     */
    public static void init(String identifier) {
        final DialogBackend backend = sBackends.get(identifier);
        // The init is posted, so it runs on the UI thread after this method has returned.
        FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                backend.init();
            }
        });
    }

    /**
     * Checks whether the dialog would be shown. Runs on the caller's thread.
     * 
     * @param identifier
     *            The identifier of the dialog backend
     * @param requestType
     *            The ordinal of a DialogRequestType
     * @return true, if the dialog would be shown. Unknown identifiers report false.
     */
    public static boolean checkShowDialog(String identifier, int requestType) {
        DialogBackend backend = sBackends.get(identifier);
        // requestType is an index into DialogRequestType.values(): 0 is DEFAULT, 1 is CUSTOM and 2
        // is FORCED. The backend answers on the calling thread.
        return (backend != null) ? backend.checkShowDialog(DialogRequestType.values()[requestType]) : false;
    }

    /**
     * Requests the dialog. The backend posts the dialog to the UI thread itself.
     * 
     * @param identifier
     *            The identifier of the dialog backend
     * @param requestType
     *            The ordinal of a DialogRequestType
     * @return true, if the dialog is shown. Unknown identifiers report false.
     */
    public static boolean requestDialog(String identifier, int requestType) {
        DialogBackend backend = sBackends.get(identifier);
        // Uses the same ordinal lookup as checkShowDialog, so 1 selects
        // DIALOG_REQUEST_TYPE_CUSTOM. The call itself is not posted to the UI thread.
        return (backend != null) ? backend.requestDialog(DialogRequestType.values()[requestType]) : false;
    }

    /**
     * Presses a dialog button without the dialog.
     * 
     * @param identifier
     *            The identifier of the dialog backend
     * @param button
     *            The button index as the backend numbers it
     */
    public static void sendDialogButtonPressed(String identifier, final int button) {
        // button is final so the posted Runnable can capture it. An unknown identifier posts
        // nothing.
        final DialogBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.sendDialogButtonPressed(button);
                }
            });
        }
    }

    /**
     * Fires a callback to the native side indicating that a dialog button has been pressed.
     * @param identifier
     *           The identifier of the dialog backend
     * @param button
     *           The button code
     */
    public static void fireOnDialogButtonPressed(String identifier, int button) {
        // The method id is ordinal 0 of CallbackMethods, and the button travels as its decimal
        // text, so button 2 becomes the single argument "2".
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_DIALOG_BUTTON_PRESSED.ordinal(), identifier,
                new String[] {String.valueOf(button)});
    }
}
