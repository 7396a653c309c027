/*
 * Shows a purchase dialog with a back button and up to two purchase choices, a store choice and a
 * virtual-currency choice, each configured from the backend data in init. A choice's button is
 * added only when both its item and its module strings are non-null. The handlers only report an
 * index to DialogManager.fireOnDialogButtonClicked: 0 for back or cancel, 1 for the store button
 * and 2 for the virtual-currency button. init must run before requestDialog, because the null
 * checks read the fields it sets.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogBackendPurchaseItemDialog extends DialogBackend {

	
	/*
	 * Constants/Defines
	 */
	
	private static final String BACKEND_KEY_TITLE = "purchase.title";
	private static final String BACKEND_KEY_MESSAGE = "purchase.message";
	private static final String BACKEND_KEY_BACK_BUTTON = "purchase.back.button";
	private static final String BACKEND_KEY_STORE_BUTTON = "purchase.store.button";
	private static final String BACKEND_KEY_STORE_ITEM = "purchase.store.item";
	private static final String BACKEND_KEY_STORE_MODULE = "purchase.store.module";
	private static final String BACKEND_KEY_VIRTUAL_CURRENCY_BUTTON = "purchase.virtual.currency.button";
	private static final String BACKEND_KEY_VIRTUAL_CURRENCY_ITEM = "purchase.virtual.currency.item";
	private static final String BACKEND_KEY_VIRTUAL_CURRENCY_MODULE = "purchase.virtual.currency.module";
	
	
	/* 
	 * Private members
	 */
	
	private String dialogTitle;
	private String dialogMessage;
	private String dialogBackButton;
	private String dialogPurchaseStoreButton;
	/**
	 * Label for the button tied to the virtual-currency item, read from the
	 * purchase.virtual.currency.button key.
	 */
	private String dialogPurchaseFreeButton;
	private String storeItem;
	private String storeModule;
	private String virtualCurrencyItem;
	private String virtualCurrencyModule;
	
	
	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.DialogBackend#init(java.lang.String, java.util.HashMap)
	 */
	@Override
	public void init(String moduleId, HashMap<String, String> backendData) {
		super.init(moduleId, backendData);
		this.dialogTitle = Utility.getStringProperty(moduleId + "." + DialogBackendPurchaseItemDialog.BACKEND_KEY_TITLE, backendData, true, "");
		this.dialogMessage = Utility.getStringProperty(moduleId + "." + DialogBackendPurchaseItemDialog.BACKEND_KEY_MESSAGE, backendData, true, "");
		this.dialogBackButton = Utility.getStringProperty(moduleId + "." + DialogBackendPurchaseItemDialog.BACKEND_KEY_BACK_BUTTON, backendData, true, "");
		// Button texts pass "" as the last argument, while the item and module keys below pass
		// null.
		this.dialogPurchaseStoreButton = Utility.getStringProperty(moduleId + "." + DialogBackendPurchaseItemDialog.BACKEND_KEY_STORE_BUTTON, backendData, true, "");
		this.dialogPurchaseFreeButton = Utility.getStringProperty(moduleId + "." + DialogBackendPurchaseItemDialog.BACKEND_KEY_VIRTUAL_CURRENCY_BUTTON, backendData, true, "");
		// Passing null rather than "" pairs with the null checks in requestDialog, which decide
		// whether each purchase button appears.
		this.storeItem = Utility.getStringProperty(moduleId + "." + DialogBackendPurchaseItemDialog.BACKEND_KEY_STORE_ITEM, backendData, true, null);
		this.storeModule = Utility.getStringProperty(moduleId + "." + DialogBackendPurchaseItemDialog.BACKEND_KEY_STORE_MODULE, backendData, true, null);
		this.virtualCurrencyItem = Utility.getStringProperty(moduleId + "." + DialogBackendPurchaseItemDialog.BACKEND_KEY_VIRTUAL_CURRENCY_ITEM, backendData, true, null);
		this.virtualCurrencyModule = Utility.getStringProperty(moduleId + "." + DialogBackendPurchaseItemDialog.BACKEND_KEY_VIRTUAL_CURRENCY_MODULE, backendData, true, null);
	}

	
	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.DialogBackend#dispose(java.lang.String)
	 */
	@Override
	public void dispose(String moduleIdentifier) {
		// dispose nothing
	}
	

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.DialogBackend#requestDialog(int, java.lang.String)
	 */
	@Override
	public void requestDialog(int requestType, final String moduleIdentifier) {
		Activity activity = Cocos2dxActivity.getInstance();
		// The dialog is built on the UI thread, so requestDialog returns before anything is shown.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				dialog.setTitle(DialogBackendPurchaseItemDialog.this.dialogTitle);
				dialog.setMessage(DialogBackendPurchaseItemDialog.this.dialogMessage);
				dialog.setPositiveButton(DialogBackendPurchaseItemDialog.this.dialogBackButton, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								DialogBackendPurchaseItemDialog.this.onBackClicked(moduleIdentifier);
							}
						});
				// The store choice needs both its item and its module. With either one null, no
				// neutral button is added and index 1 can never be reported.
				if (DialogBackendPurchaseItemDialog.this.storeItem != null && DialogBackendPurchaseItemDialog.this.storeModule != null) {
					dialog.setNeutralButton(DialogBackendPurchaseItemDialog.this.dialogPurchaseStoreButton,
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                                DialogBackendPurchaseItemDialog.this.onPurchaseStoreClicked(moduleIdentifier);
	                            }
	                        });
				}
				// The same rule holds for the virtual-currency choice. For example, an item
				// without a module leaves only the back button, plus the store button if that
				// choice is complete.
				if (DialogBackendPurchaseItemDialog.this.virtualCurrencyItem != null && DialogBackendPurchaseItemDialog.this.virtualCurrencyModule != null) {
					dialog.setNegativeButton(DialogBackendPurchaseItemDialog.this.dialogPurchaseFreeButton,
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                DialogBackendPurchaseItemDialog.this.onPurchaseFreeClicked(moduleIdentifier);
	                            }
	                        });
				}
				// A cancel reports index 0, the same as the back button.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DialogBackendPurchaseItemDialog.this.onBackClicked(moduleIdentifier);
					}
				});
				dialog.create();
				dialog.show();
			}
		});
	}


	/**
	 * The numbering here differs from the other dialog backends, where back is 1; here back and
	 * cancel are 0.
	 */
	private void onBackClicked(String moduleIdentifier) {
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 0);
	}
	
	/**
	 * The store button reports index 1.
	 */
	private void onPurchaseStoreClicked(String moduleIdentifier) {
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 1);
	}
	
	/**
	 * The virtual-currency button reports index 2.
	 */
	private void onPurchaseFreeClicked(String moduleIdentifier) {
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 2);
	}
}
