/*
 * Lets the user edit the translation settings of a conversation: turn translation on or off, pick
 * a mode, and choose their own language and the contact's. The settings arrive as a
 * MessageTranslationProperties extra. Every edit updates that object and sets changed, and
 * onBackPressed returns it with RESULT_OK only when something changed. Language names come from a
 * list cached statically in TranslatorLanguageSelectionActivity. If nothing is cached yet,
 * LanguageLoadTask fetches the list first, and the activity finishes with RESULT_FIRST_USER if
 * that fails. Language choices go through TranslatorLanguageSelectionActivity with request code
 * 100.
 */
package com.belrorix.voxox.ui.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.parser.CountryListParser;
import com.belrorix.voxox.api.response.CountryListResponse;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.internal.datatypes.TranslationModeList;
import com.belrorix.voxox.internal.datatypes.TranslationModeList.TranslationModeItem;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class TranslatorActivity extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Row model for the mode list: a display label plus the option it came from. The option's
	 * selected flag drives the row's radio button.
	 */
	public class ModeItem {
		public String text;
		public TranslationModeItem option;		
	}
	
	/**
	 * Any toggle marks the settings as changed, copies the new state into messageProperties and
	 * rebuilds the list so the rows match it.
	 */
	public class TranslatorCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			changed = true;
			
			messageProperties.setEnabled(isChecked);
			updateModeList();
		}
		
	}


	private MessageTranslationProperties messageProperties;
	private TranslationModeList translator;	
	private CheckBox enabledCheckBox;	
	private ListView modeList;
	private TextView myLanguageView;
	private TextView contactLanguageView;
	private TranslatorModeAdapter modeAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Set by every edit path, and read in onBackPressed to decide whether a result is returned.
	 */
	private boolean changed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_translator_selection);
		
		// The caller must supply this extra, because its scope is read on the next line.
		messageProperties = getIntent().getParcelableExtra("TranslatorMtpObject");
		
		// The mode list starts from the scope stored in the incoming settings.
		translator = new TranslationModeList(this, messageProperties.getScope());
		modeAdapter = new TranslatorModeAdapter(this, R.layout.translator_mode_item, buildModeItems(translator));
		
		enabledCheckBox = (CheckBox) findViewById(R.id.translator_enabled);
		enabledCheckBox.setOnCheckedChangeListener(new TranslatorCheckListener());
		
		modeList = (ListView) findViewById(R.id.translator_mode_list);
		modeList.setAdapter(modeAdapter);			
		modeList.setOnItemClickListener(this);
		
		myLanguageView     = (TextView) findViewById(R.id.translator_my_language);
		contactLanguageView = (TextView) findViewById(R.id.translator_contact_language);
		
		myLanguageView.setOnClickListener(this);
		contactLanguageView.setOnClickListener(this);		

		//refresh UI
		loadLanguages();

        // action bar
		ActionBar ab = getSupportActionBar();
		
        ab.setDisplayShowCustomEnabled(true);
    	ab.setDisplayShowTitleEnabled(true);
    	ab.setDisplayHomeAsUpEnabled(true);
    	ab.setDisplayShowHomeEnabled(false);	                       
    	ab.setTitle(getString(R.string.info_translator));	    	  	
                
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		
		// Dismisses the progress dialog if a language load was still running, so it does not
		// outlive the activity.
		hideProgress();
	}

	/* 
	 * Check action bar items 
	 * 
	 */	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {		
			case android.R.id.home:
				onBackPressed();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
				
		return handled;		
	}

	@Override
	public void onClick(View v) {
		// 0 selects the user's language and 1 the contact's. The same values come back in the
		// picker's result.
		if(v == myLanguageView) {
			openLanguageSelection(0);
		} else if(v == contactLanguageView) {
			openLanguageSelection(1);
		}		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The adapter is read from the parent because updateModeList replaces it on every rebuild.
		TranslatorModeAdapter modeAdapter = (TranslatorModeAdapter) parent.getAdapter();
		TranslationModeItem modeItem = modeAdapter.getItem(pos).option;
		// The option's value serves both as the mode selected in translator and as the scope index
		// stored in the settings.
		int newScope = modeItem.value;		
		changed = true;
		translator.selectMode(newScope);		
		messageProperties.setScopeByIndex(newScope);
		
		refreshLanguageViews();	
		// Rebuilding the adapter is what moves the checked radio button, because rows read
		// item.option.selected.
		updateModeList();
	}
	
	@Override
	public void onBackPressed() {
		// Without changes no result is set, so the caller gets RESULT_CANCELED.
		if(changed) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("TranslatorMtpObject", messageProperties);			
			setResult(Activity.RESULT_OK, resultIntent);						
		}
		
		super.onBackPressed();
	}
	
	private void loadLanguagesOnUi() {
		// Posts RefreshTranslatorRunnable to the UI thread, so this can be called from any thread.
		runOnUiThread(new RefreshTranslatorRunnable(TranslatorActivity.this));
	}
	
	final void refreshLanguageViews() {		
		// Assumes the language list is already cached, because getLanguageName is called on it
		// directly.
		CountryListResponse languages  = TranslatorLanguageSelectionActivity.getTranslatorLanguages();

		// setChecked fires TranslatorCheckListener only when the value differs from the box's
		// current state. The listener then also sets changed and rebuilds the mode list.
		enabledCheckBox.setChecked(messageProperties.isEnabled());
		myLanguageView.setText(languages.getLanguageName(messageProperties.getUserLanguage()));
		contactLanguageView.setText(languages.getLanguageName(messageProperties.getPartnerLanguage()));
	}
	
	final void updateModeList() {
		// The checkbox, not messageProperties, decides the enabled state. The adapter is rebuilt
		// from translator each time so the current selection shows.
		boolean enabled = enabledCheckBox.isChecked();
		 
		modeList.setEnabled(enabled);
		myLanguageView.setEnabled(enabled);
		contactLanguageView.setEnabled(enabled);
		
		modeAdapter = new TranslatorModeAdapter(this, R.layout.translator_mode_item, buildModeItems(translator));
		modeList.setAdapter(modeAdapter);
	}
		
	private ModeItem toModeItem(TranslationModeItem source) {
		ModeItem modeItem = new ModeItem();
		modeItem.text = source.label;
		modeItem.option = source;
		
		return modeItem;
	}
	
	/**
	 * Options are wrapped in iteration order, so list positions match the order of the
	 * TranslationModeList.
	 */
	private List<ModeItem> buildModeItems(TranslationModeList source) {
		List<ModeItem> modeItems = new ArrayList<ModeItem>();
		
		for(TranslationModeItem modeItem : source) {
			modeItems.add(toModeItem(modeItem));
		}
		
		return modeItems;
		
	}
	
	/**
	 * The current language for the chosen side is sent under TranslatorLanguageSelection. The
	 * picker's reply is read back with the same keys in applyLanguageResult.
	 */
	private void openLanguageSelection(int selectionType) {
		Intent translatorActivityIntent = new Intent(this, TranslatorLanguageSelectionActivity.class);
		translatorActivityIntent.putExtra("TranslatorLanguageSelectionType", selectionType);
		
		if(selectionType == 0) {
			translatorActivityIntent.putExtra("TranslatorLanguageSelection", messageProperties.getUserLanguage());
		} else if(selectionType == 1) {
			translatorActivityIntent.putExtra("TranslatorLanguageSelection", messageProperties.getPartnerLanguage());
		}
		// Request code 100 is the only one that onActivityResult handles.
		startActivityForResult(translatorActivityIntent, 100);		
	}
			
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes are ignored and leave changed untouched.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case 100:
					if(data != null)
						applyLanguageResult(data);
				    break;
			}
		}
	}
	
	private void applyLanguageResult(Intent data) {
		if(data != null) {
			String language = data.getStringExtra("TranslatorLanguageSelection");
			// A missing type reads as -1. That updates neither language but still marks the
			// settings changed and refreshes the views.
			int languageType = data.getIntExtra("TranslatorLanguageSelectionType", -1);
			
			changed = true;
			
			switch(languageType) {
			case 0:
				messageProperties.setUserLanguage(language);
				break;
			case 1:
				messageProperties.setPartnerLanguage(language);
				break;
			}
			
			refreshLanguageViews();
		}
	}
	
	public class TranslatorModeAdapter extends ArrayAdapter<ModeItem> {
		Context context;
		LayoutInflater inflater;
		
		public TranslatorModeAdapter(Context context, int textViewResourceId, List<ModeItem> objects) {
			super(context, textViewResourceId, objects);
						
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		}
		
		/**
		 * Reuses a recycled row and its holder from the view tag, and inflates a new row only when
		 * none is offered.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    ModeItem item = getItem(position);
		    if (convertView == null) {
		        convertView = createView();
		    }
		    ModeViewHolder holder = (ModeViewHolder) convertView.getTag();
		    bindView(holder, item, position);
		    holder.updateEnabled();
		    return convertView;
		}
		
		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		/**
		 * Every row uses the same layout, so all rows share view type 0.
		 */
		@Override
		public int getItemViewType(int position)
		{
			return 0;			
		}
		
		
		private class ModeViewHolder {
		    TextView label;
		    RadioButton radioButton;		    		    

		    /**
		     * Greys out the row whenever the translator checkbox is off. It runs on every getView
		     * call, so recycled rows pick up the current state.
		     */
		    public void updateEnabled() {
		    	boolean enabled = enabledCheckBox.isChecked();
		    	
		        radioButton.setEnabled(enabled);
		        label.setEnabled(enabled);           
		    }
		}
		
		private void bindView(ModeViewHolder holder, ModeItem item, int position) {
		    holder.label.setText(item.text);	    
		    holder.radioButton.setChecked(item.option.selected);
		    holder.radioButton.setTag(position);
		}
		
		private View createView()
		{		
			ModeViewHolder holder = new ModeViewHolder();
			// Inflated without a parent, so the layout params of the XML root are not applied.
			View view = inflater.inflate(R.layout.translator_mode_item, null);
			
			holder.label = (TextView) view.findViewById(R.id.translator_mode_text);
			holder.radioButton = (RadioButton) view.findViewById(R.id.translator_mode_btn);
			
			view.setTag(holder);
			
			return view;
		}		
	}
	
	private void showProgress()
	{		
		// The dialog is built once and reused until hideProgress clears it, and the user cannot
		// cancel it.
		if(progressDialog == null)
		{
			progressDialog = new ProgressDialog(TranslatorActivity.this);

			// The title includes the brand's app name through the progress_dialog_title format.
			String brand = BrandManager.INSTANCE.getConfig().getAppName(this);

			progressDialog.setTitle(getResources().getString(R.string.progress_dialog_title, brand));
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog_message));

			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
		}

		progressDialog.show();
	}

	public void hideProgress()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			// Setting the field to null makes the next showProgress build a fresh dialog.
			progressDialog = null;
		}
	}

	private void loadLanguages() {
		CountryListResponse response = TranslatorLanguageSelectionActivity.getTranslatorLanguages();
		
		// With no cached list the languages are fetched first; otherwise the views are refreshed
		// at once.
		if(response == null) {
			LanguageLoadTask languageLoadTask = new LanguageLoadTask();
			languageLoadTask.execute();
		} else {
			loadLanguagesOnUi();
		}
	}
	
	/**
	 * Fetches the language list from the translator endpoint through HttpAsyncTask's hooks. The
	 * overridden methods set the inherited url, params and response fields and show progress, and
	 * handleResult receives the outcome.
	 */
	public class LanguageLoadTask extends HttpAsyncTask<CountryListResponse, CountryListParser> implements HttpAsyncTask.HttpAsyncTaskListener {
		
		public LanguageLoadTask() {
			// The task reports to itself, so handleResult below is its completion callback.
			setListener(this);
		}
		
		/**
		 * Shows the activity's progress dialog
		 */
		@Override
		public void showProgress() {
			TranslatorActivity.this.showProgress();
		}
		
		@Override
		public void initUrl() {		
			this.url = ApiConfig.getTranslatorUrl();
		}

		@Override
		public void buildParams() {
			this.params = ApiParams.languagesParams();
		}

		@Override
		public void createResponse() {
			this.response = new CountryListParser();
		}

		@Override
		public void handleResult(Integer resultCode) {
			TranslatorActivity.this.hideProgress();
			
			// 0 means success. The parsed list is cached for every later visit, and the views are
			// refreshed.
			if (resultCode == 0) {
				// Statically cache languages
				TranslatorLanguageSelectionActivity.setTranslatorLanguages(response.getCountries());
				loadLanguagesOnUi();
			} else {
				// On failure the screen closes with RESULT_FIRST_USER and an empty intent instead
				// of returning any settings.
				Intent result = new Intent();
				setResult(RESULT_FIRST_USER, result);
				finish();
			}
		}
	}
}
