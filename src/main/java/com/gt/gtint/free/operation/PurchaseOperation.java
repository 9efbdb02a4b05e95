/*
 * Buys one product through the purchasing service and registers the resulting receipt with the
 * entitlement service, showing alert dialogs on the given activity when a step fails. doWork
 * accepts an OK response, or an already-owned response once a matching receipt is found among the
 * store's receipts; any other response ends in an IOException. After the receipt is added,
 * non-entitlements are cleared and entitlements are refreshed for this product only. Each failure
 * is rethrown after its alert, so the Operation fails.
 */
package com.gt.gtint.free.operation;

import android.app.AlertDialog;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementException;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.purchasing.PurchasingService;
import com.gt.gtint.free.purchasing.Receipt;
import com.gt.gtint.free.utils.DpsActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class PurchaseOperation extends Operation<Void> {

	private final ContentElement<?> _element;
	private final String _productId;
	private final DpsActivity _activity;

	@Inject PurchasingService _purchasingService;
	@Inject EntitlementService _entitlementService;

	protected PurchaseOperation(final ContentElement element, final String productId, final DpsActivity activity) {
		super(true);
		_element = element;
		_productId = productId;
		_activity = activity;
	}

	@Override
	protected void doWork() throws Throwable {
		PurchasingService.PurchaseResponse response;

		// The services arrive by field injection, so a PurchaseOperation that was never injected
		// stops here.
		if(_purchasingService == null) {
			throw new IllegalStateException("Attempting to purchase without a purchasing service");
		} else {
			response = _purchasingService.purchase(_activity, _productId);
			if (response == null) {
				throw new IOException("Null purchase response");
			} else if (response.response == PurchasingService.Response.ITEM_ALREADY_OWNED
					|| response.response == PurchasingService.Response.OK) {
				if(response.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
					DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Calling "
							+ "getReceipts()...");

					// For an already-owned response, the receipt is taken from getReceipts: the
					// first one whose productId equals this product is copied into the response.
					List<Receipt> receipts = _purchasingService.getReceipts();

					if(receipts != null) {
						for(Receipt receipt : receipts) {
							if(_productId.equals(receipt.productId)) {
								response.receipt = receipt;
								DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", _productId);
								break;
							}
						}
					}

					if(response.receipt == null) {
						DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", _productId);
						alert(MainApplication.getResourceString(R.string.alert_no_receipt));
						throw new IOException(response.response.toString());
					}
				}
			} else {
				// Only billing-unavailable gets a dialog; other rejections fail without telling
				// the user.
				if(response.response == PurchasingService.Response.BILLING_UNAVAILABLE) {
					alert(MainApplication.getResourceString(R.string.alert_billing_unavailable));
				}
				throw new IOException(response.response.toString());
			}
		}

		try {
			_entitlementService.addReceipt(response.receipt);
		} catch(EntitlementException ex) {
			// Invalid-purchase and project-configuration errors show the exception's own
			// user-facing message; every other code shows the generic invalid-purchase text.
			switch(ex.getErrorCode()) {
				case INVALID_PURCHASE:
				case PROJECT_CONFIGURATION:
					alert(ex.getUserFacingErrorMessage());
					break;
				default:
					alert(MainApplication.getResourceString(R.string.alert_invalid_purchase));
					break;
			}
			throw ex;
		} catch(IOException ex) {
			alert(MainApplication.getResourceString(R.string.alert_invalid_purchase));
			throw ex;
		}

		_entitlementService.clearNonEntitlements();
		_entitlementService.refreshEntitlements(Arrays.asList(_productId));
	}

	@Override
	protected String getThreadDescription() {
		return _element.getId() + " - product#" + _productId;
	}

	private void alert(final String message) {
		// A null message shows nothing; the dialog is built through runOnUiThread, so doWork can
		// call this from any thread.
		if(message != null) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(_activity)
				.setMessage(message)
				.setPositiveButton(com.gt.gtint.free.R.string.alert_ok, null)
				.show();
		}
			});
	}
	}

}
