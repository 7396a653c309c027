/*
 * Dispatches in-app billing requests, keyed by module identifier, to backends created by
 * reflection from a class name, and passes results back to native code through JNI. init records
 * the identifier's type and keeps one backend per type. Each request method resolves identifier to
 * type to backend and forwards the identifier along, so one backend instance can serve several
 * identifiers. Backends report outcomes through the public fire wrappers, which call the private
 * native methods. The maps are static, so all identifiers share them.
 */
package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import java.util.HashMap;

public class BillingManager {
	
	public static final int ERROR_NO_ERROR = 0;
	public static final int ERROR_USER_CANCELED = 1;
	public static final int ERROR_NETWORK_ERROR = 2;
	public static final int ERROR_BILLING_NOT_SUPPORTED = 3;
	public static final int ERROR_ITEM_UNAVAILABLE = 4;
	public static final int ERROR_DEVELOPER_ERROR = 5;
	public static final int ERROR_ITEM_ALREADY_OWNED = 6;
	public static final int ERROR_ITEM_NOT_OWNED = 7;
	public static final int ERROR_UNKNOWN = 8;

	public static final String TAG = "InAppBilling";
    public static boolean enableLogs = true;
	/**
	 * Backends are keyed by type while moduleTypes maps identifier to type. A second init with the
	 * same type replaces the stored backend, so earlier identifiers of that type then resolve to
	 * the new instance.
	 */
	static private HashMap<String, BillingBackend> backends = new HashMap<String, BillingBackend>();
	static private HashMap<String, String> moduleTypes = new HashMap<String, String>();
	
	public static void init(String moduleType, String moduleIdentifier, HashMap<String, String> args){
		// Reset by every init, so the most recently initialised module decides logging.
		enableLogs = Utility.getBooleanProperty("billingmanager.debug.logs", args, true, false);

		BillingBackend backend = BillingManager.createBackend(moduleType);
		if (backend != null){
			// Both maps are filled only when reflection succeeded; an identifier whose class could
			// not be created has no type, so getBackend returns null for it.
			moduleTypes.put(moduleIdentifier, moduleType);
			backends.put(moduleType, backend);
			
			if (enableLogs){
				Log.i(TAG, "Initialize Billing Backend: "+moduleIdentifier+ " (Type: "+ moduleType+")");
			}
			
			// Called after both maps are filled, so the backend can already be resolved by its
			// identifier during its own init.
			backend.init(moduleIdentifier, args);
		}
	}
	
	public static void dispose(String moduleIdentifier){
		if (enableLogs){
			Log.i(TAG, "Dispose Billing Backend: "+moduleIdentifier);
		}

		// Neither map entry is removed here; the backend gets the identifier to tear down its own
		// state, and getBackend still resolves the identifier afterwards.
		BillingBackend backend = BillingManager.getBackend(moduleIdentifier);
		
		if (backend != null){
			backend.dispose(moduleIdentifier);
		}
	}
	
	public static void requestInAppPurchaseSupported(String moduleIdentifier){
		if (enableLogs){
			Log.i(TAG, "requestInAppPurchaseSupported(): "+moduleIdentifier);
		}

		BillingBackend backend = BillingManager.getBackend(moduleIdentifier);
		
		// Only this request answers when no backend exists: it reports false through JNI so native
		// code still receives a reply. The other request methods return silently in that case.
		if (backend != null){
			backend.isBillingSupported(moduleIdentifier);
		}else{
			BillingManager.fireOnInAppPurchaseSupported(moduleIdentifier,false);
		}
	}
	
	public static void requestItemInformation(String moduleIdentifier){
		if (enableLogs){
			Log.i(TAG, "requestItemInformation(): "+moduleIdentifier);
		}

		BillingBackend backend = BillingManager.getBackend(moduleIdentifier);
		
		if (backend != null){
			backend.requestItemInformation(moduleIdentifier);
		}
	}
	
	public static void requestPurchase(String moduleIdentifier, String item){
		if (enableLogs){
			Log.i(TAG, "requestPurchase(): "+moduleIdentifier +" Item: "+item);
		}
		BillingBackend backend = BillingManager.getBackend(moduleIdentifier);
		
		if (backend != null){
			backend.requestPurchase(moduleIdentifier,item);
		}
	}
	
	public static void requestRestorePurchases(String moduleIdentifier){
		if (enableLogs){
			Log.i(TAG, "requestRestorePurchases(): "+moduleIdentifier);
		}

		BillingBackend backend = BillingManager.getBackend(moduleIdentifier);
		
		if (backend != null){
			backend.requestRestoreTransactions(moduleIdentifier);
		}
	}
	
	/*
	 * Private Methods
	 */
	
	private static BillingBackend createBackend(String moduleType){
		BillingBackend backend = null;
		try {
			// The Class cast is unchecked; a class not implementing BillingBackend fails with
			// ClassCastException on assignment of the new instance, which is caught. Every caught
			// failure yields null.
			Class<? extends BillingBackend> clazz = (Class<? extends BillingBackend>)Class.forName(moduleType);
			backend = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e){
			e.printStackTrace();
		}
		return backend;
	}
	
	/**
	 * Two-step lookup: an unknown identifier or a type with no stored backend both give null.
	 */
	private static BillingBackend getBackend(String moduleIdentifier){
		String type = moduleTypes.get(moduleIdentifier);
		if (type != null){
			return backends.get(type);
		}else{
			return null;
		}
	}

	/*
	 * Native functions
	 */
	private static native void jniFireOnCompleteTransaction(String moduleIdentifier, String item);
	/**
	 * Implemented in native code; calling any of these before the library providing them is loaded
	 * throws UnsatisfiedLinkError.
	 */
	private static native void jniFireOnFailedTransaction(String moduleIdentifier, String item, int errorCode);
	private static native void jniFireOnInAppPurchaseSupported(String moduleIdentifier, boolean success);
	private static native void jniFireOnReceivedItemInformation(String moduleIdentifier, String item, String name, String price);
	private static native void jniFireOnReceivedItemInformationFinished(String moduleIdentifier);
	private static native void jniFireOnRestoreTransaction(String moduleIdentifier, String item);
	
	/*
	 * Wrapper functions
	 */
	public static void fireOnCompleteTransaction(String moduleIdentifier, String item){
		// Public wrappers let backends reach the private natives; each runs on the thread of
		// whoever calls it.
		BillingManager.jniFireOnCompleteTransaction(moduleIdentifier, item);
	}
	public static void fireOnFailedTransaction(String moduleIdentifier, String item, int errorCode){
		BillingManager.jniFireOnFailedTransaction(moduleIdentifier, item, errorCode);
	}
	public static void fireOnRestoreTransaction(String moduleIdentifier, String item){
		BillingManager.jniFireOnRestoreTransaction(moduleIdentifier, item);
	}
	public static void fireOnInAppPurchaseSupported(String moduleIdentifier, boolean success){
		BillingManager.jniFireOnInAppPurchaseSupported(moduleIdentifier, success);
	}
	public static void fireOnReceivedItemInformation(String moduleIdentifier, String item, String name, String price){
		BillingManager.jniFireOnReceivedItemInformation(moduleIdentifier, item, name, price);
	}
	public static void fireOnReceivedItemInformationFinished(String moduleIdentifier){
		BillingManager.jniFireOnReceivedItemInformationFinished(moduleIdentifier);
	}

	/**
	 * Immutable pair of a store item identifier and a consumable flag; both are fixed at
	 * construction and no setters exist.
	 */
	public static class PurchaseableItem {
		private String itemIdentifier;
		private boolean isConsumeable;

		public PurchaseableItem(String itemIdentifier, boolean isConsumeable){
			this.itemIdentifier = itemIdentifier;
			this.isConsumeable = isConsumeable;
		}

		public String getItemIdentifier() {
			return itemIdentifier;
		}

		public boolean getIsConsumable() {
			return isConsumeable;
		}
	}
	
}
