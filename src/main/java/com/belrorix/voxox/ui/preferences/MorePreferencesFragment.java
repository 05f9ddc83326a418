/*
 * Settings screen fragment that shows account details and links to password change, general
 * settings, support and logout. When the brand enables billing, it also sells credits.
 * onCreateView starts a background fetch of the product list; the result fills the shared credits
 * map and shows up to three priced buttons. A button click stores the pending SKU, price and
 * quantity and launches the billing helper's purchase flow. A successful purchase is posted to the
 * server by PurchaseTask and then consumed. A failure with response 7 or -1005 consumes an owned
 * item and relaunches the flow. The account rows refresh on resume and whenever the session's
 * data-summary broadcast arrives; that receiver is registered in onCreateView and unregistered in
 * onDestroyView.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.belrorix.voxox.R;
import com.belrorix.voxox.api.response.CreditsResult;
import com.belrorix.voxox.api.response.MessageAck;
import com.belrorix.voxox.parser.KeyValueParser;
import com.belrorix.voxox.parser.MessageAckParser;
import com.belrorix.voxox.billing.IabHelper;
import com.belrorix.voxox.billing.IabResult;
import com.belrorix.voxox.billing.Purchase;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.brand.AppConfig;
import com.belrorix.voxox.ui.login.ChangeUserPasswordActivity;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.HttpAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class MorePreferencesFragment extends SherlockFragment
		implements OnClickListener {
	/**
	 * Written by onSaveInstanceState; nothing in this class reads the pair back.
	 */
	private static final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
	private static final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
	/**
	 * Amounts from the product list are whole numbers divided by this to get a dollar value, so
	 * "500" becomes 5.0.
	 */
	private static int priceDivisor = 100;
	/**
	 * Sent as the version argument of the purchase parameters in PurchaseTask.buildParams.
	 */
	private static int apiVersion = 2;
	private Button logoutButton, buyCreditSmallButton, buyCreditMediumButton,
			buyCreditLargeButton;
	private TextView normalSettingsView, versionView, networkStatusView,
			helpView;
	private TextView accountPhoneNumberView, accountUsernameView,
			accountPasswordView, creditBalanceView;
	private ProgressBar progressBar;
	/**
	 * Static, so it is shared by every instance of this fragment: a fetch started by one instance
	 * blocks new fetches from any instance until CreditsFetchTask.handleResult clears it.
	 */
	private static boolean creditsFetchInProgress;
	private ProgressDialog progressDialog;
	/**
	 * Product entries from the last successful fetch, keyed by SKU. showCredits and getCreditAt
	 * both pick entries by their position in keySet iteration order.
	 */
	final HashMap<String, String> credits = new HashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_more, container, false);

		AppConfig appConfig = BrandManager.INSTANCE.getConfig();

		// The account-number title embeds the app name from the brand config.
		String voxoxTitle = getString(
				R.string.pref_account_voxox_number_title, appConfig.getAppName(getActivity()));
		((TextView) view.findViewById(R.id.settingsAccountPhoneNumberTitle))
				.setText(voxoxTitle);

		accountPhoneNumberView = (TextView) view
				.findViewById(R.id.settingsAccountPhoneNumber);
		accountUsernameView = (TextView) view
				.findViewById(R.id.settingsAccountUsername);

		accountPasswordView = (TextView) view
				.findViewById(R.id.settingsAccountPassword);
		accountPasswordView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(),
						ChangeUserPasswordActivity.class);
				startActivity(intent);
			}
		});
		creditBalanceView = (TextView) view
				.findViewById(R.id.settingsCreditBalance);
		buyCreditSmallButton = (Button) view
				.findViewById(R.id.settingsBuyCreditSmall);
		buyCreditMediumButton = (Button) view
				.findViewById(R.id.settingsBuyCreditMedium);
		buyCreditLargeButton = (Button) view
				.findViewById(R.id.settingsBuyCreditLarge);
		progressBar = (ProgressBar) view.findViewById(R.id.storeprogressBar);
		networkStatusView = (TextView) view.findViewById(R.id.networkstatus);

		normalSettingsView = (TextView) view.findViewById(R.id.settingsNormal);
		normalSettingsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(),
						PreferenceActivity.class);
				startActivity(intent);
			}
		});

		versionView = (TextView) view.findViewById(R.id.pref_about_version);

		helpView = (TextView) view.findViewById(R.id.pref_about_help);
		helpView
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						AppConfig appConfig = BrandManager.INSTANCE.getConfig();
						
						Intent intent;
						// Brands with extra branding open a help URL in a viewer. Other brands
						// compose a support email whose subject carries the username and app name,
						// and whose body lists the device model, OS version and app version.
						if (BrandManager.INSTANCE.getConfig().hasExtraBranding()) {
							final Uri address = Uri.parse(getResources()
									.getString(appConfig.getHelpUrlRes()));
							intent = new Intent(Intent.ACTION_VIEW, address);
						} else {
							String[] tos = { getResources().getString(appConfig.getSupportEmailRes()) };
							String appName = appConfig.getAppName(getActivity());
							String subject = getString(R.string.info_support_email_subject, SessionManager.INSTANCE.getUsername(getActivity()), appName);
							
							StringBuilder sb = new StringBuilder();
							sb.append("OS Model: ").append(DeviceInfo.getOsModel()).append("\n");
							sb.append("OS Version: ").append(DeviceInfo.getOsVersion()).append("\n");
							sb.append("Acme Version: ").append(DeviceInfo.getAppVersion(getActivity())).append("\n\n\n");
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/rfc822");
							intent.putExtra(Intent.EXTRA_EMAIL, tos);
							intent.putExtra(Intent.EXTRA_SUBJECT, subject);
							intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
						}
						
						// The chooser lets the user pick the handling app; the analytics event is
						// sent after the chooser starts.
						startActivity(Intent.createChooser(intent,
								getResources().getString(
										R.string.title_complete_action_with)));
						Analytics.getInstance().trackContactSupport();
					}
				});

		logoutButton = (Button) view.findViewById(R.id.more_preferences_logout_button);
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logout is recorded before the session ends, then the host activity is
				// closed.
				Analytics.getInstance().trackLogout(true);
				SessionManager2.INSTANCE.logout();
				getActivity().finish();
			}
		});

		// With billing on, the buy buttons start hidden behind a spinner or a network message
		// until the fetch reports back. Without billing, every credit header, divider, balance and
		// purchase row is removed from the layout.
		if (appConfig.isBillingEnabled()) {
			updateCreditButtons();
			startBillingSetup();
		} else {
			view.findViewById(R.id.morePreferences_credit_hdr).setVisibility(View.GONE);
			view.findViewById(R.id.morePreferences_credit_divider_hdr).setVisibility(View.GONE);
			view.findViewById(R.id.morePreferences_credit_balance).setVisibility(View.GONE);
			view.findViewById(R.id.morePreferences_credit_purchase_hdr).setVisibility(View.GONE);
			view.findViewById(R.id.morePreferences_credit_purchase).setVisibility(View.GONE);
		}

		registerSummaryReceiver();

		return view;
	}

	/**
	 * Registers on the app-local broadcast manager only, for the data-summary-updated action,
	 * which triggers refreshAccountInfo.
	 */
	public void registerSummaryReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sessionReceiver,	intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Account details are reread every time the fragment comes back to the foreground, not
		// only on creation.
		refreshAccountInfo();
	}

	@Override
	public void onDestroyView() {
		// A purchase progress dialog still showing is dismissed so it does not outlive the view.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				sessionReceiver);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the saved state bundle non-empty.
		outState.putString(WORKAROUND_FOR_BUG_19917_KEY,
                WORKAROUND_FOR_BUG_19917_VALUE);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Fills the rows from SessionManager: the number is formatted by PhoneNumberUtils, the balance
	 * gets two decimals after "$" (3.5 shows as "$3.50"), and the version comes from DeviceInfo.
	 */
	final void refreshAccountInfo() {
        FragmentActivity activity = getActivity();
        accountPhoneNumberView.setText(PhoneNumberUtils.formatNumber(SessionManager.INSTANCE.getDid(activity)));
        accountUsernameView.setText(SessionManager.INSTANCE.getUsername(getActivity()));
        creditBalanceView.setText("$"+ String.format("%.2f", SessionManager.INSTANCE.getScaleFactor(activity)));
        versionView.setText(DeviceInfo.getAppVersion(activity));
    }

	/**
	 * Both branches hide all three buy buttons. Online, the spinner waits for CreditsFetchTask;
	 * offline, the network status text shows instead.
	 */
	private void updateCreditButtons() {
		if (!fetchCreditsIfConnected()) {
			networkStatusView.setVisibility(View.VISIBLE);
			buyCreditSmallButton.setVisibility(View.GONE);
			buyCreditMediumButton.setVisibility(View.GONE);
			buyCreditLargeButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			networkStatusView.setVisibility(View.GONE);
			buyCreditSmallButton.setVisibility(View.GONE);
			buyCreditMediumButton.setVisibility(View.GONE);
			buyCreditLargeButton.setVisibility(View.GONE);
		}
	}

	// BEGIN In-app Purchase Methods
	
	IabHelper billingHelper;
	/**
	 * The pending purchase, set in onClick just before launchPurchaseFlow and read again by the
	 * purchase listener and by a relaunch after a consume.
	 */
	String pendingSku;
	double pendingPrice;
	int pendingQuantity;
	/**
	 * True only while an owned item is consumed so the purchase can be retried;
	 * consumeFinishedListener uses it to tell that consume apart from the one after a
	 * server-accepted purchase.
	 */
	boolean consumeThenPurchase;

	/**
	 * The helper is created once; later calls keep the existing instance. The setup outcome is
	 * only logged.
	 */
	private void startBillingSetup() {
		if (billingHelper == null) {
			billingHelper = new IabHelper(getActivity(),
					ApiConfig.getIabKey());
			billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Log.w("$$$$", "Problem setting up In-app Billing: " + result);
					} else {
						Log.d("$$$$", "setup success");
					}
				}
			});
		}
	}

	/**
	 * On success and with a network, the purchase is registered with the server and tracked. On
	 * failure it is tracked, then either recovered through a consume-and-retry or reported in an
	 * alert.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			FragmentActivity activity = getActivity();
			if (result.isFailure()) {
				Log.d("$$$$", "Error purchasing: " + result);
				Analytics.getInstance().trackPurchase(pendingSku, (float)pendingPrice, false, result.getMessage());
				// Response 7 or -1005: consume the owned item, then retry the purchase
				if (result.getResponse() == 7
						|| result.getResponse() == -1005) {
					if (activity != null
							&& NetworkUtils.isNetworkAvailable(activity)) {
						// Called before getPurchases and consumeAsync start further helper
						// operations.
						billingHelper.flagEndAsync();

						try {
							Bundle ownedItems = billingHelper.getPurchases();
							if (ownedItems != null) {
								ArrayList<String> ownedSkus = ownedItems
										.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								// Only the first owned purchase is consumed, paired with the first
								// signature; the data and signature lists are read at the same
								// index.
								if (ownedSkus.size() > 0) {
									// just interested in the first one
									String purchaseData = ownedSkus.get(0);
									ArrayList<String> signatures = ownedItems
											.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
									String dataSignature = signatures.get(0);
									Purchase ownedPurchase = new Purchase(
											purchaseData, dataSignature);
									// Set before consumeAsync so consumeFinishedListener
									// relaunches the flow with the still-stored pendingSku and
									// pendingQuantity.
									consumeThenPurchase = true;
									Log.d("$$$$", "invoking consume async");
									billingHelper.consumeAsync(ownedPurchase,
											consumeFinishedListener);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}// end if network is available
				} else {
					// Any other failure code alerts the user, but only while the fragment is
					// attached.
					if (activity != null) {
						final String title = getString(R.string.error_purchase_title);
						final String body = getString(R.string.error_google_purchase_fail);
						AlertUtils.showAlert(activity, title, body);
					}
				}
			} else {
				if (activity != null
						&& NetworkUtils.isNetworkAvailable(activity)) {
					// The item is not consumed here. PurchaseTask consumes it only after the
					// server answers 0. If offline or detached, nothing is sent or tracked.
					new PurchaseTask(activity, purchase).execute();
					com.fiksu.asotracking.n.a(activity, "", pendingPrice, "USD");
					Analytics.getInstance().trackPurchase(pendingSku, (float)pendingPrice, true, "");
				}
			}
		}

	};

	/**
	 * Ends both consume paths: a retry consume relaunches the purchase, a post-purchase consume
	 * shows success. The result is dropped while detached.
	 */
	IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// called when consumption is complete
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				Log.d("$$$$", "consume query finished:" + result);

				if (result.isSuccess()) {
					// success, continue
					Log.d("$$$$", "about to attempt purchase:"
							+ consumeThenPurchase);
					if (consumeThenPurchase) {
						if (NetworkUtils.isNetworkAvailable(activity)) {
							Log.d("$$$$", "about to attempt purchase");
							// Cleared before relaunching, so the consume after the retried
							// purchase is accepted shows the success alert instead of starting yet
							// another purchase.
							consumeThenPurchase = false;
							billingHelper.launchPurchaseFlow(
									activity,
									pendingSku,
									pendingQuantity,
									purchaseFinishedListener,
									SessionManager.INSTANCE.getUsername(activity)
											+ "_" + new Date().toString());
						}
					} else { // was -just- a consume, so give the success message
								// to the user and terminate
						AlertUtils
								.showAlert(
										activity,
										getString(R.string.info_purchase_title),
										getString(R.string.info_purchase_success));
					}
				} else if (result.getResponse() != 8) {
					AlertUtils.showAlert(activity,
							getString(R.string.error_purchase_title),
							getString(R.string.error_consume_purchase_fail));
				}
			}
		}
	};

	/**
	 * Posts the purchase's original JSON, SKU and signature to the mobile API. Its progress dialog
	 * is kept in the fragment field so onDestroyView can dismiss it.
	 */
	class PurchaseTask extends HttpAsyncTask<MessageAck, MessageAckParser>
			implements HttpAsyncTask.HttpAsyncTaskListener {
		private final Context context;
		private final Purchase purchase;

		public PurchaseTask(Context context, Purchase purchase) {
			setListener(this);
			this.context = context;
			this.purchase = purchase;
		}

		@Override
		public void showProgress() {
			progressDialog = new ProgressDialog(context);
			String appName = BrandManager.INSTANCE.getConfig().getAppName(context);
			progressDialog.setTitle(context.getResources().getString(R.string.progress_dialog_title, appName));
			progressDialog.setMessage(context.getResources().getString(
					R.string.progress_dialog_message));
			progressDialog.show();
		}

		@Override
		public void handleResult(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// On 0 the item is consumed with consumeThenPurchase false, so consumeFinishedListener
			// shows the success alert. Any other code alerts and leaves the item unconsumed.
			if (result == 0) {
				consumeThenPurchase = false;
				billingHelper.consumeAsync(purchase, consumeFinishedListener);
			} else {
				String alertTitle = context.getResources().getString(
						R.string.info_purchase_title);
				String alertMsg = context.getResources().getString(
						R.string.error_general_purchase_fail);
				AlertUtils.showAlert(context, alertTitle, alertMsg);
			}
		}

		@Override
		public void initUrl() {
			url = ApiConfig.getMobileUrl();
		}

		@Override
		public void buildParams() {
			int pv = MorePreferencesFragment.apiVersion;
			params = ApiParams.purchaseParams(context, pv,
					purchase.getOriginalJson(), purchase.getSku(),
					purchase.getSignature());
		}

		@Override
		public void createResponse() {
			response = new MessageAckParser();
		}
	};

	// END In-app Purchase Methods

	// BEGIN Credits Fetch Methods

	/**
	 * Starts fetching the credit list unless a fetch is already running.
	 *
	 * @return true if the device is online, false otherwise
	 */
	private boolean fetchCreditsIfConnected() {
		boolean internetAvailable = false;

		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// Offline returns false without touching credits. While a fetch is running, returns
			// true but starts nothing, so the caller's spinner waits on that task.
			if (!creditsFetchInProgress) {
				creditsFetchInProgress = true;
				// Emptied before the new fetch; handleResult refills it only with a non-empty
				// list.
				credits.clear();
				new CreditsFetchTask(getActivity()).execute();
			}

			internetAvailable = true;
		}

		return internetAvailable;
	}

	/**
	 * Entries are placed in keySet order: the first on the large button, the second on medium, the
	 * third on small; any entry after the third gets no button. Each label is the value's last
	 * segment shown as a price, for example "credit_500" gives "$5.0". All three buttons click
	 * through this fragment's onClick.
	 */
	private void showCredits(final HashMap<String, String> credits) {
		int i = 0;
		progressBar.setVisibility(View.GONE);
		if (credits.isEmpty()) {
			final Context context = getActivity();
			if (context != null) {
				networkStatusView.setVisibility(View.VISIBLE);
				networkStatusView.setText(context
						.getString(R.string.error_server_credits_fetch_fail));
			}
		} else {
			for (String sku : credits.keySet()) {
				String details = credits.get(sku);
				// TODO handle case were not all credits can be displayed
				if (i == 0) {
					buyCreditLargeButton.setVisibility(View.VISIBLE);
					buyCreditLargeButton
							.setText(formatPrice(lastDotSegment(details)));
					buyCreditLargeButton.setOnClickListener(this);
				} else if (i == 1) {
					buyCreditMediumButton.setVisibility(View.VISIBLE);
					buyCreditMediumButton
							.setText(formatPrice(lastDotSegment(details)));
					buyCreditMediumButton.setOnClickListener(this);
				} else if (i == 2) {
					buyCreditSmallButton.setVisibility(View.VISIBLE);
					buyCreditSmallButton
							.setText(formatPrice(lastDotSegment(details)));
					buyCreditSmallButton.setOnClickListener(this);
				}
				i++;
			}
		}
	}

	/**
	 * Splits on '.' and '_', keeping the delimiters as tokens, and returns the last token.
	 * "credit.500" gives "500", "a_b.25" gives "25", and an empty string gives "0".
	 */
	static String lastDotSegment(final String stringToParse) {
		StringTokenizer st = new StringTokenizer(stringToParse, "._", true);
		String last = null;

		while (st.hasMoreTokens()) {
			last = st.nextToken();
		}
		if (last == null) {
			last = "0";
		}
		return last;
	}

	/**
	 * The amount is parsed and divided by priceDivisor, then appended as a double, so "500" shows
	 * "$5.0" and "1999" shows "$19.99". Text that is not an integer throws NumberFormatException.
	 */
	static StringBuilder formatPrice(final String amount) {
		int tmp = Integer.parseInt(amount);
		double floatValue = ((double) tmp) / priceDivisor;
		return new StringBuilder().append("$").append(floatValue);
	}

	/**
	 * Returns the last segment of the entry at position target in keySet order. onClick uses 0 for
	 * large, 1 for medium and 2 for small. Any other target, or a map with too few entries, gives
	 * null.
	 */
	private String getCreditAt(HashMap<String, String> credits, int target) {
		int i = 0;
		String kq = null;
		for (String sku : credits.keySet()) {
			String details = credits.get(sku);
			if (i == 0 && target == 0) {
				kq = lastDotSegment(details);
				break;
			} else if (i == 1 && target == 1) {
				kq = lastDotSegment(details);
				break;
			} else if (i == 2 && target == 2) {
				kq = lastDotSegment(details);
				break;
			}
			i++;
		}

		return kq;
	}

	/**
	 * Fetches the credit product list from the mobile API. showProgress is empty because
	 * onCreateView's spinner already covers the wait.
	 */
	class CreditsFetchTask
			extends
			HttpAsyncTask<CreditsResult, KeyValueParser>
			implements HttpAsyncTask.HttpAsyncTaskListener {
		private final Context context;

		public CreditsFetchTask(Context context) {
			setListener(this);
			this.context = context;
		}

		@Override
		public void showProgress() {
		}

		@Override
		public void initUrl() {
			url = ApiConfig.getMobileUrl();
		}

		@Override
		public void buildParams() {
			params = ApiParams.productListParams(context);
		}

		@Override
		public void createResponse() {
			response = new KeyValueParser();
		}

		@Override
		public void handleResult(Integer result) {
			CreditsResult kq = ((KeyValueParser) response).getResult();
			if (result == 0) {
				final HashMap<String, String> tmpCredits = kq.getCredits();
				FragmentActivity activity = getActivity();
				if (activity != null) {
					// The shared map is replaced and the buttons drawn on the UI thread, and only
					// for a non-empty list. If the fragment is detached, the result is dropped.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (!tmpCredits.isEmpty()) {
								credits.clear();
								credits.putAll(tmpCredits);
								showCredits(tmpCredits);
							}
						}
					});
				}

			} else {
				// Failure hides the spinner, shows an alert and leaves the status text explaining
				// that the credits could not be fetched.
				progressBar.setVisibility(View.GONE);
				String credits_alertTitle = context.getResources().getString(
						R.string.info_purchase_title);
				String credits_alertMsg = context.getResources().getString(
						R.string.error_server_credits_fetch_fail);
				AlertUtils.showAlert(context, credits_alertTitle,
						credits_alertMsg);
				networkStatusView.setVisibility(View.VISIBLE);
				networkStatusView.setText(context.getResources().getString(
						R.string.error_server_credits_fetch_fail));
			}
			// Cleared on every outcome, so the next fetchCreditsIfConnected call can start a fresh
			// fetch.
			creditsFetchInProgress = false;
		}
	}

	// END Credits Fetch Methods

	@Override
	public void onClick(View clickedView) {
		// A click while detached or offline does nothing. For the medium button with amount "500":
		// the price becomes 5.0, the SKU becomes the brand's credit prefix plus "500", and the
		// quantity becomes 500. A view other than the three buttons falls back to the small slot.
		FragmentActivity context = getActivity();
		if(context != null && NetworkUtils.isNetworkAvailable(context)){
			HashMap<String, String> credits_tmp = new HashMap<String, String>(
					credits.size());
			credits_tmp.putAll(credits);

			int amt = 0;
			StringBuilder sb = new StringBuilder(BrandManager.INSTANCE.getConfig().getCreditPrefix());

			if (clickedView == buyCreditSmallButton) {
				String str_amt = getCreditAt(credits_tmp, 2);
				amt = Integer.parseInt(str_amt);
				pendingPrice = (double) amt / priceDivisor;

				pendingSku = sb.append(str_amt)
						.toString();
				pendingQuantity = amt;
			} else if (clickedView == buyCreditMediumButton) {
				String str_amt = getCreditAt(credits_tmp, 1);
				amt = Integer.parseInt(str_amt);
				pendingPrice = (double) amt / priceDivisor;

				pendingSku = sb.append(str_amt)
						.toString();
				pendingQuantity = amt;
			} else if (clickedView == buyCreditLargeButton) {
				String str_amt = getCreditAt(credits_tmp, 0);
				amt = Integer.parseInt(str_amt);
				pendingPrice = (double) amt / priceDivisor;

				pendingSku = sb.append(str_amt)
						.toString();
				pendingQuantity = amt;
			} else {
				String str_amt = getCreditAt(credits_tmp, 2);
				amt = Integer.parseInt(str_amt);
				pendingPrice = (double) amt / priceDivisor;

				pendingSku = sb.append(str_amt)
						.toString();
				pendingQuantity = amt;
			}
			// Cleared so the consume after the server accepts this purchase reports success rather
			// than relaunching.
			consumeThenPurchase = false;
			try {
				billingHelper.launchPurchaseFlow(context, pendingSku,
						pendingQuantity, purchaseFinishedListener,
						SessionManager.INSTANCE.getUsername(context) + "_"
								+ new Date().toString());
			} catch (IllegalStateException e) {
				AlertUtils
						.showAlert(
								context,
								getString(R.string.prompt_cannot_lanuch_purchase_flow),
								true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded to the billing helper only when the request code equals one of
		// the three listed amounts, the same value onClick passes as pendingQuantity. Otherwise,
		// including when credits is empty, nothing is handled and super is not called.
		HashMap<String, String> credits_tmp = new HashMap<>(
				credits.size());
		credits_tmp.putAll(credits);
		if (!credits_tmp.isEmpty()) {
			String strAmt1 = getCreditAt(credits_tmp, 0);
			String strAmt2 = getCreditAt(credits_tmp, 1);
			String strAmt3 = getCreditAt(credits_tmp, 2);
			if (((strAmt1 != null && requestCode == Integer.parseInt(strAmt1)) || (strAmt2 != null && requestCode == Integer
					.parseInt(strAmt2)))
					|| (strAmt3 != null && requestCode == Integer
							.parseInt(strAmt3))) {
				// Pass on the activity result to the helper for handling
				if (!billingHelper.handleActivityResult(requestCode,
						resultCode, data)) {
					// not handled by the helper
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					Log.i("$$$$", "onActivityResult handled by IABUtil.");
				}
			}
		}	    
	}

	/**
	 * Refreshes the account rows whenever the session manager broadcasts a data-summary update
	 * while the view exists.
	 */
	private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED".equals(intent.getAction())) {
				refreshAccountInfo();
			}
			
		}
	};

}
