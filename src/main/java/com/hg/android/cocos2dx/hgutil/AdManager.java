/*
 * Keeps a static registry of ad backends keyed by module identifier and routes every call for a
 * module to the backend registered under it. Calls for an identifier with no registered backend
 * are silently ignored, and the size getters return 0 for them. init creates the backend by
 * reflection, registers it and then initializes it, and dispose unregisters it. Backends report
 * results through the fire methods, which hand the event to native code. A single scale factor,
 * read during init, is shared by all modules and by every PositionData built afterwards.
 */
package com.hg.android.cocos2dx.hgutil;

import com.hg.android.cocos2dx.Application;

import java.util.HashMap;

public class AdManager {

    /**
     * Holds one backend per module identifier. put replaces any backend already stored under the
     * same identifier, and remove in dispose is the only way an entry leaves the map.
     */
    private static HashMap<String, AdBackend> sBackends = new HashMap<String, AdBackend>();
    /**
     * Global, not per module: each init overwrites it, so with several modules the value from the
     * most recent init applies to every PositionData created afterwards.
     */
    private static float cocos2dScaleFactor = 1.0f;
    
    public static final String BACKEND_KEY_COCOS_SCALE_FACTOR = "admanager.internal.cocos2d.scalefactor";
    
    //--------------------------------------------------------------------------------------------
    //  Public APIs
    //--------------------------------------------------------------------------------------------
    
    public static void init(String backendClassname, String moduleIdentifier, HashMap<String, String> backendData)
    {
        // Runs before the backend is created, so the scale factor is updated even when
        // createBackend fails and nothing gets registered. The value is looked up under
        // BACKEND_KEY_COCOS_SCALE_FACTOR in backendData, with 1.0f passed as the default.
        cocos2dScaleFactor = Utility.getFloatProperty(
                BACKEND_KEY_COCOS_SCALE_FACTOR,
                backendData,
                false,
                1.0f
        );
        
        // A null result means the class could not be loaded or instantiated; nothing is
        // registered, and later calls for this identifier do nothing.
        AdBackend backend = createBackend(backendClassname);
        if(backend != null)
        {
            // The backend is registered before its own init runs, so it is already reachable
            // through the static methods while backend.init executes.
            sBackends.put(moduleIdentifier, backend);
            backend.init(moduleIdentifier, backendData);
        }
    }
    
    public static void dispose(String moduleIdentifier)
    {
        AdBackend backend = sBackends.remove(moduleIdentifier);
        if(backend != null)
        {
            backend.dispose();
        }
    }
    
    public static void requestAd(String moduleIdentifier)
    {
        AdBackend backend = sBackends.get(moduleIdentifier);
        if(backend != null)
        {
            backend.requestAd();
        }
    }
    
    public static void setAdVisibility(String moduleIdentifier, boolean show)
    {
        AdBackend backend = sBackends.get(moduleIdentifier);
        if(backend != null)
        {
            backend.setAdVisibility(show);
        }
    }
    
    public static void requestOfflineBanner(String moduleIdentifier, boolean singleRetry)
    {
        AdBackend backend = sBackends.get(moduleIdentifier);
        if(backend != null)
        {
            backend.requestOfflineBanner(singleRetry);
        }
    }
    
    public static void setOfflineBannerVisibility(String moduleIdentifier, boolean show)
    {
        AdBackend backend = sBackends.get(moduleIdentifier);
        if (backend != null) {
            backend.setOfflineBannerVisibility(show);
        }
    }
    
    public static int getAdWidth(String moduleIdentifier)
    {
        AdBackend backend = sBackends.get(moduleIdentifier);
        if(backend != null)
        {
            // Scales the backend width by the application's fixed size scale and rounds up. For
            // example, a width of 51 with a scale of 1.5 gives 76.5, which becomes 77.
            return (int)Math.ceil(backend.getAdWidth() * Application.getInstance().getFixedSizeScale());
        }
        
        // An unknown module reports 0 instead of failing, so callers cannot tell an unregistered
        // module from a zero-sized ad.
        return 0;
    }
    
    public static int getAdHeight(String moduleIdentifier)
    {
        AdBackend backend = sBackends.get(moduleIdentifier);
        if(backend != null)
        {
            return (int)Math.ceil(backend.getAdHeight() * Application.getInstance().getFixedSizeScale());
        }
        
        return 0;
    }

    public static float getCocos2DScreenScale() {
        return cocos2dScaleFactor;
    }

    public static void startRemoveAdButtonAnimation(String moduleIdentifier) {
        AdBackend backend = sBackends.get(moduleIdentifier);
        if(backend != null)
        {
            backend.startRemoveAdButtonAnimation();
        }
    }

    public static void stopRemoveAdButtonAnimation(String moduleIdentifier, boolean animatedDismiss) {
        AdBackend backend = sBackends.get(moduleIdentifier);
        if(backend != null)
        {
            backend.stopRemoveAdButtonAnimation(animatedDismiss);
        }
    }
    
    /**
     * Ad placement values. Every length except anchor is multiplied by the scale factor that is
     * current when the object is constructed.
     */
    public static class PositionData {

        public int anchor;
        public int marginLeft;
        public int marginTop;
        public int marginRight;
        public int marginBottom;
        public int borderX;
        public int borderY;

        public PositionData(int anchor, int marginLeft, int marginTop, int marginRight, int marginBottom, int borderX, int borderY)
        {
            this.anchor = anchor;
            // The cast truncates toward zero. For example, with a factor of 1.33, a margin of 10
            // becomes 13.3 and is stored as 13.
            this.marginLeft = (int)(marginLeft * cocos2dScaleFactor);
            this.marginTop = (int)(marginTop * cocos2dScaleFactor);
            this.marginRight = (int)(marginRight * cocos2dScaleFactor);
            this.marginBottom = (int)(marginBottom * cocos2dScaleFactor);
            this.borderX = (int)(borderX * cocos2dScaleFactor);
            this.borderY = (int)(borderY * cocos2dScaleFactor);
        }

        @Override
        public String toString() {
            StringBuilder output = new StringBuilder();

            output.append("Anchor: ").append(this.anchor);
            output.append(" Margin L/R").append(this.marginLeft).append("/").append(this.marginRight);
            output.append(" Margin T/B").append(this.marginTop).append("/").append(this.marginBottom);
            output.append(" Border X/Y").append(this.borderX).append("/").append(this.borderY);

            return output.toString();
        }
    }
    
    //--------------------------------------------------------------------------------------------
    //  Internal Methods
    //--------------------------------------------------------------------------------------------
    
    private static AdBackend createBackend(String backendClassname)
    {
        AdBackend backend = null;
        
        try {
            // Requires a class with an accessible no-argument constructor. A loaded class that is
            // not an AdBackend fails at the assignment from newInstance with ClassCastException,
            // which is caught like the other three exceptions: its stack trace is printed and null
            // is returned.
            Class<? extends AdBackend> backendClass = (Class<? extends AdBackend>) Class.forName(backendClassname);
            backend = backendClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        
        return backend;
    }

    /**
     * fireOnAdFailed sends the ordinal to native code, so the order of these constants is the
     * numeric error code, from AD_ERROR_NO_ERROR as 0 to AD_ERROR_UNKNOWN as 5. Reordering or
     * inserting constants changes the codes the native side receives.
     */
    public enum AdError {
        AD_ERROR_NO_ERROR,
        AD_ERROR_NO_IDENTIFIER,
        AD_ERROR_NETWORK,
        AD_ERROR_NO_FILL,
        AD_ERROR_INVALID_REQUEST,
        AD_ERROR_UNKNOWN
    }

    //--------------------------------------------------------------------------------------------
    //  Public APIs (fire!)
    //--------------------------------------------------------------------------------------------
    
    public static void fireOnAdFailed(String moduleIdentifier, AdError errorCode) {
        // Only the ordinal of errorCode crosses the JNI boundary, not the enum itself.
        jniFireOnFailedToReceiveAd(moduleIdentifier, errorCode.ordinal());
    }

    public static void fireOnReceiveAd(String moduleIdentifier)
    {
        jniFireOnReceiveAd(moduleIdentifier);
    }
    
    public static void fireOnPresentAd(String moduleIdentifier)
    {
        jniFireOnPresentAd(moduleIdentifier);
    }
    
    public static void fireOnAdDismissed(String moduleIdentifier)
    {
        jniFireOnDismissAd(moduleIdentifier);
    }
    
    public static void fireOnLeaveApplication(String moduleIdentifier)
    {
        jniFireOnLeaveApplication(moduleIdentifier);
    }

    public static void fireOnRemoveAdButtonPressed(String moduleIdentifier) {
        jniFireOnRemoveAdButtonPressed(moduleIdentifier);
    }

    //--------------------------------------------------------------------------------------------
    //  Java Native Interface
    //--------------------------------------------------------------------------------------------
    
    private static native void jniFireOnReceiveAd(String moduleIdentifier);
    /**
     * Implemented in native code. Calling any of them before the native library providing them is
     * loaded throws UnsatisfiedLinkError.
     */
    private static native void jniFireOnFailedToReceiveAd(String moduleIdentifier, int reason);
    private static native void jniFireOnDismissAd(String moduleIdentifier);
    private static native void jniFireOnPresentAd(String moduleIdentifier);
    private static native void jniFireOnLeaveApplication(String moduleIdentifier);
    private static native void jniFireOnRemoveAdButtonPressed(String moduleIdentifier);
}
