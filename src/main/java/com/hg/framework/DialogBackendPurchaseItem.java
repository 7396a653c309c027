/*
 * Shows a configurable dialog offering to buy one store item, with a back button and a store
 * button, and reports the choice to DialogManager under this module's id. The constructor copies
 * every setting from the properties map into final fields and throws unless both the item
 * identifier and the store module are set. requestDialog builds the AlertDialog on the UI thread.
 * The store button leads to onPurchaseStoreClicked, which fires code 1 and then asks
 * BillingManager to buy the item. The back button and cancelling fire code 0, and
 * sendDialogButtonPressed routes externally supplied button numbers into the same two handlers.
 */
package com.hg.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.android.cocos2dx.hgutil.BillingManager;

import java.util.HashMap;

/**
 * The backend for handling the dialog for purchase a store item.
 * This call fires {@link DialogManager#fireOnDialogButtonPressed(String, int)}
 * with button codes 1 for the store button and 0 for the back button.
 */
public class DialogBackendPurchaseItem implements DialogBackend {
	
	//--------------------------------------------------------------------------
	// P-Fields
	
	/**
	 * The module id
	 */
	private final String mModuleIdentifier;
	
	/**
	 * If debug logs should be enabled.
	 */
	private final boolean mEnableDebugLogs;
	
	/**
	 * The title of the dialog
	 */
	private final String mDialogTitle;
	
	/**
	 * The message of the dialog
	 */
	private final String mDialogMessage;
	
	/**
	 * The title of a back button
	 */
	private final String mDialogBackButton;
	
	/**
	 * The title of a purchase button
	 */
	private final String mDialogPurchaseButton;
	
	/**
	 * The item identifier
	 */
	private final String mDialogPurchaseItem;
	
	/**
	 * The store module id
	 */
	private final String mDialogPurchaseModule;
	
	//--------------------------------------------------------------------------
	// P-Constants
	
	// Keys
	
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "purchase.debug.logs";
	/**
	 * Keys looked up in the properties map; the purchase. prefix keeps them distinct from the
	 * info. keys of the info dialog backend.
	 */
	private static final String BACKEND_KEY_TITLE = "purchase.title";
	private static final String BACKEND_KEY_MESSAGE = "purchase.message";
	private static final String BACKEND_KEY_BACK_BUTTON = "purchase.back.button";
	private static final String BACKEND_KEY_STORE_BUTTON = "purchase.store.button";
	private static final String BACKEND_KEY_PURCHASE_ITEM = "purchase.store.item";
	private static final String BACKEND_KEY_PURCHASE_MODULE = "purchase.store.module";
	
	/**
	 * @param moduleIdentifier The module id
	 * @param properties The backend properties
	 */
	public DialogBackendPurchaseItem(final String moduleIdentifier, final HashMap<String, String> properties){
		// Text keys default to an empty string and the debug flag to false; only the item and
		// store module keys are required.
		mModuleIdentifier = moduleIdentifier;
		
		// get debug log property
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
		
		// load dialog properties
		mDialogTitle = FrameworkWrapper.getStringProperty(BACKEND_KEY_TITLE, properties, "");
		mDialogMessage = FrameworkWrapper.getStringProperty(BACKEND_KEY_MESSAGE, properties, "");
		mDialogBackButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACK_BUTTON, properties, "");
		mDialogPurchaseButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_STORE_BUTTON, properties, "");

		// load item identifier and store module and check
		mDialogPurchaseItem = FrameworkWrapper.getStringProperty(BACKEND_KEY_PURCHASE_ITEM, properties, null);
		mDialogPurchaseModule = FrameworkWrapper.getStringProperty(BACKEND_KEY_PURCHASE_MODULE, properties, null);

		// validate
		if(null == mDialogPurchaseItem || null == mDialogPurchaseModule){
			// Appends one line for each absent key, so a map missing both keys reports both before
			// the exception is thrown.
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendPurchaseItem(").append(mModuleIdentifier).append("): ctor()\n");
			sb.append("    ERROR creating the plugin");
			if(null == mDialogPurchaseItem){
				sb.append("\n    Missing item identifier use ").append(BACKEND_KEY_PURCHASE_ITEM).append(" to set an item");
			}
			if(null == mDialogPurchaseModule){
				sb.append("\n    Missing store module use ").append(BACKEND_KEY_PURCHASE_MODULE).append(" to set a store module");
			}
			FrameworkWrapper.logError(sb.toString());
			
			// No instance is created when either required key is absent.
			throw new IllegalArgumentException("Failed to create DialogBackend-PurchaseItem module: " + mModuleIdentifier);
		}
	}
	
	/**
	 * Reached from the back button, from cancelling the dialog and from
	 * sendDialogButtonPressed(1); it only fires code 0 and starts nothing else.
	 */
	private void onBackClicked(){
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);
	}
	
	/**
	 * Code 1 is fired before BillingManager.requestPurchase is called with the module and item
	 * read in the constructor, so listeners learn of the store choice before the purchase request
	 * is issued.
	 */
	private void onPurchaseStoreClicked(){
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
		BillingManager.requestPurchase(mDialogPurchaseModule, mDialogPurchaseItem);
	}

	/**
	 * Applies no condition; after the optional log it returns true for any request type.
	 */
	@Override
	public boolean checkShowDialog(DialogRequestType type){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendPurchaseItem(").append(mModuleIdentifier).append("): checkShowDialog()\n");
			sb.append("    RequestType: ").append(type).append("\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
		// always allow request
		return true;
	}

	@Override
	public void dispose(){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendPurchaseItem(").append(mModuleIdentifier).append("): dispose()\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
	}

	/**
	 * Only logs the loaded configuration, including the store item and module, when debug logs are
	 * on; dispose likewise only logs.
	 */
	@Override
	public void init(){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendPurchaseItem(").append(mModuleIdentifier).append("): init()\n");
			sb.append("    Title: ").append(mDialogTitle).append("\n");
			sb.append("    Message: ").append(mDialogMessage).append("\n");
			sb.append("    Back Button: ").append(mDialogBackButton).append("\n");
			sb.append("    Store Button: ").append(mDialogPurchaseButton).append("\n");
			sb.append("    Store Item: ").append(mDialogPurchaseItem).append("\n");
			sb.append("    Store Module: ").append(mDialogPurchaseModule).append("\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
	}

	@Override
	public boolean requestDialog(DialogRequestType type){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendPurchaseItem(").append(mModuleIdentifier).append("): requestDialog()\n");
			sb.append("    RequestType: ").append(type).append("\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
		// The dialog is built inside a Runnable posted to the activity's UI thread, so this
		// returns true as soon as the Runnable is posted, before the dialog appears.
		if(checkShowDialog(type)){
			// show dialog on the ui thread
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable(){
				@Override public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(FrameworkWrapper.getActivity());
					builder.setTitle(mDialogTitle);
					builder.setMessage(mDialogMessage);
					// back button
					builder.setNegativeButton(mDialogBackButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onBackClicked();
						}
					});
					// store
					builder.setPositiveButton(mDialogPurchaseButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onPurchaseStoreClicked();
						}
					});
					// cancel
					builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog){
							onBackClicked();
						}
					});
					// show the dialog
					builder.create();
					builder.show();
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void sendDialogButtonPressed(int button){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendPurchaseItem(").append(mModuleIdentifier).append("): sendDialogButtonPressed()\n");
			sb.append("    Button: ").append(button).append("\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
		// Input numbers are dispatched separately from the codes that are fired: button 0 runs
		// onPurchaseStoreClicked, which fires code 1 and requests the purchase, and button 1 runs
		// onBackClicked, which fires code 0. Any other number, such as -1 or 2, is only logged as
		// an error.
		if(button == 0){
			// open the store
			onPurchaseStoreClicked();
		} else if(button == 1){
			// back
			onBackClicked();
		} else {
			// error
			FrameworkWrapper.logError("Invalid Button Number: " + button);
		}
	}
}
