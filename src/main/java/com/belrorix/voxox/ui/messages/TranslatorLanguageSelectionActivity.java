/*
 * Lets the user pick a translation language from the list set beforehand through
 * setTranslatorLanguages. onCreate reads the selection type and current code from the intent,
 * builds a flat list of one-letter section headers and language rows, and shows it through
 * LanguageAdapter. A search view in the action bar narrows the rows, with filterLanguages
 * rebuilding the adapter over filteredItems. Tapping a language row returns the selection type and
 * chosen code with RESULT_OK and finishes. allItems keeps the full list, filteredItems the rows
 * shown, and selectedLanguage the country that gets the checkmark.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.belrorix.voxox.R;
import com.belrorix.voxox.api.response.CountryListResponse;

import java.util.ArrayList;
import java.util.List;

public class TranslatorLanguageSelectionActivity extends SherlockActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Static and shared by every instance, so setTranslatorLanguages must run before the activity
     * starts, or onCreate throws.
     */
    private static CountryListResponse translatorLanguages;

    /**
     * Read from the TranslatorLanguageSelectionType extra and returned unchanged in the result, so
     * the caller can tell which selection this was; -1 when the extra is missing.
     */
    private int selectionType = -1;

    private ListView listView;
    private ArrayAdapter<LanguageListItem> adapter;

    /**
     * Every row in display order, headers included, rebuilt by buildItemList and read by
     * filterLanguages.
     */
    private ArrayList<LanguageListItem> allItems = new ArrayList<LanguageListItem>();
    /**
     * The rows on screen. The adapter is built over this list, so refreshAdapter must run after
     * any change to it.
     */
    private ArrayList<LanguageListItem> filteredItems = new ArrayList<LanguageListItem>();

    private String selectedLanguageCode;

    private String title;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator_language_selection);

        // A null list during a state restore, as after the process was recreated and the static
        // field lost its value, just closes the screen. A fresh launch without the list throws
        // instead.
        if (translatorLanguages == null) {
            if (savedInstanceState != null) {
                finish();
                return;
            }
            throw new IllegalStateException("Languages list is not populated (call to setTranslatorLanguages() before lanunching the activity!)");
        }

        // The intent extras must be read before populateList so selectedLanguageCode is set when
        // the checkmark row is chosen.
        loadIntentExtras();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        listView = (ListView) findViewById(R.id.translatorLanguageSelection_list);
        listView.setOnItemClickListener(this);

        // This must follow the listView assignment, because refreshAdapter sets the adapter on it.
        populateList();


        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
    }

    private void loadIntentExtras() {
        // Selection type 1 gets the contact-language title; any other value, including a missing
        // extra, gets the user's-language title.
        selectionType = getIntent().getIntExtra("TranslatorLanguageSelectionType", -1);
        selectedLanguageCode = getIntent().getStringExtra("TranslatorLanguageSelection");

        switch (selectionType) {
            case 1:
                title = getResources().getString(R.string.info_translate_contact_language_title);
                break;
            default:
                title = getResources().getString(R.string.info_translation_my_language);
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.translator_language_actionbar, menu);

        final MenuItem searchItem = menu.findItem(R.id.translator_language_search);
        final SearchView currentSV = (SearchView) searchItem.getActionView();

        // When the menu item has no action view, the list simply cannot be filtered.
        if (currentSV != null) {
            currentSV.setOnQueryTextListener(new LanguageQueryTextListener(this));
            currentSV.setOnQueryTextFocusChangeListener(new SearchFocusChangeListener(this, currentSV, searchItem));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            // Up navigation finishes without calling setResult, so the caller receives the default
            // RESULT_CANCELED.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageAdapter adapter = (LanguageAdapter) parent.getAdapter();

        // Header rows ignore taps. For a language row, the checkmark is moved and the list redrawn
        // before the code is returned.
        if (adapter.getItem(position).isLanguageItem()) {
            selectedLanguageCode = ((LanguageListItem) adapter.getItem(position)).language.getCode();
            selectCurrentLanguage();
            refreshAdapter();

            Intent returnLanguageIntent = new Intent();

            returnLanguageIntent.putExtra("TranslatorLanguageSelectionType", selectionType);
            returnLanguageIntent.putExtra("TranslatorLanguageSelection", selectedLanguageCode);

            setResult(RESULT_OK, returnLanguageIntent);
            finish();
        }
    }



    /**
     * A new adapter is built over the same filteredItems list each time instead of notifying the
     * old one.
     */
    private void refreshAdapter() {
        adapter = new LanguageAdapter(this, R.layout.translator_language_list_item, filteredItems);
        listView.setAdapter(adapter);
    }

    private void populateList() {
        selectCurrentLanguage();

        buildItemList(translatorLanguages);
        refreshAdapter();
    }


    /**
     * The country whose code matched selectedLanguageCode last, or null until one matches; it is
     * not reset when a later code matches nothing.
     */
    CountryListResponse.Country selectedLanguage;

    private void selectCurrentLanguage() {
        for (final CountryListResponse.Country country : translatorLanguages.getCountries()) {
            // Matching ignores case and stops at the first match.
            if (country.getCode().equalsIgnoreCase(selectedLanguageCode)) {
                selectedLanguage = country;
                break;
            }
        }
    }

    public class LanguageAdapter extends ArrayAdapter<LanguageListItem> {

        private final Context context;
        private final LayoutInflater inflater;

        public LanguageAdapter(final Context context, final int layoutResourceId,
                               final List<LanguageListItem> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView, so header and language
            // layouts are never mixed up by row recycling.
            final LanguageListItem item = getItem(position);

            final View rowView = createRowView(item);

            final RowViewHolder holder = (RowViewHolder) rowView.getTag();
            bindLabel(holder, item);
            bindCheckmark(holder, item);

            return rowView;
        }

        private View createRowView(final LanguageListItem item) {
            final RowViewHolder holder = new RowViewHolder();
            final View view;

            // The item type picks the layout, and only the views for that layout are looked up;
            // the holder's other fields stay null.
            if (item.isLanguageItem()) {
                view = inflater.inflate(R.layout.translator_language_list_item, null);
                holder.labelView = (TextView) view
                        .findViewById(R.id.translatorLanguageSelection_language);
                holder.checkView = (ImageView) view
                        .findViewById(R.id.translatorLanguageSelection_selected);
            } else {
                view = inflater.inflate(R.layout.country_code_section_header, null);
                holder.headerView = (TextView) view.findViewById(R.id.country_code_section_header);
            }

            view.setTag(holder);

            return view;
        }

        private void bindLabel(final RowViewHolder holder, final LanguageListItem item) {
            if (item.isLanguageItem()) {
                holder.labelView.setText(item.label);
            } else {
                holder.headerView.setText(item.label);
            }
        }

        private void bindCheckmark(final RowViewHolder holder, final LanguageListItem item) {
            if (item.isLanguageItem()) {
                // The checkmark compares codes exactly, and every other language row is set to
                // transparent so no stale mark shows.
                if (selectedLanguage != null && item.language.getCode().equals(selectedLanguage.getCode())) {
                    holder.checkView.setImageResource(R.drawable.checkmark);
                } else {
                    holder.checkView.setImageResource(android.R.color.transparent);
                }
            }
        }

        private class RowViewHolder {
            TextView labelView;
            ImageView checkView;
            // header stuff
            TextView headerView;
        }
    }

    /**
     * A header row has only a label; its language stays null.
     */
    public class LanguageListItem {
        public String label;
        public CountryListResponse.Country language;
        // 1 = language row, 0 = section header
        public int itemType = 1;

        public boolean isLanguageItem() {
            return itemType == 1;
        }
    }

    /**
     * Builds headers and rows in input order and then appends them all to filteredItems. For
     * example, "Afrikaans", "Albanian", "Basque" give A, Afrikaans, Albanian, B, Basque.
     */
    private List<LanguageListItem> buildItemList(final CountryListResponse countryList) {
        allItems.clear();

        LanguageListItem lastHeader = null;

        for (int i = 0; i < countryList.getCountries().size(); i++) {
            final LanguageListItem item = toItem(countryList.getCountries().get(i));
            // sectionFor adds any new header to allItems before the item itself is added, which
            // puts each header above its rows.
            lastHeader = sectionFor(item, lastHeader, countryList.getCountries());
            allItems.add(item);
        }

        filteredItems.addAll(allItems);

        return allItems;
    }

    private LanguageListItem sectionFor(final LanguageListItem thisItem, final LanguageListItem lastHeader,
                                        final List<CountryListResponse.Country> allCountries) {
        LanguageListItem header = lastHeader;

        // A new header starts whenever a label does not begin with the last header's letter.
        // Unsorted names can therefore repeat a letter, and comparing case-sensitively splits
        // upper and lower initials.
        if (header == null || !thisItem.label.startsWith(header.label)) {

            header = new LanguageListItem();
            // An empty language name makes substring throw StringIndexOutOfBoundsException here.
            header.label = thisItem.language.getName().substring(0, 1);
            header.itemType = 0;
            allItems.add(header);
        }

        return header;
    }

    private LanguageListItem toItem(final CountryListResponse.Country language) {
        final LanguageListItem item = new LanguageListItem();
        item.label = language.getName();
        item.language = language;
        return item;
    }

    /**
     * Filter the list of all languages by name, adjust the list shown to user.
     *
     * @param queryText
     */
    public void filterLanguages(final String queryText) {
        if (allItems == null) {
            return;
        }

        filteredItems.clear();
        // A non-empty query keeps only language rows whose lower-cased name contains the
        // lower-cased query, so all headers drop out; for example, "ban" keeps "Albanian".
        if (queryText.length() > 0) {

            final String query = queryText.toLowerCase();

            for (final LanguageListItem item : allItems) {
                if (!item.isLanguageItem()) {
                    continue;
                }
                if (item.language.getName().toLowerCase().contains(query)) {
                    filteredItems.add(item);
                }
            }
        } else {

            // An empty query shows the full list again, headers included.
            filteredItems.addAll(allItems);
        }

        refreshAdapter();
    }


    public static void setTranslatorLanguages(final CountryListResponse languages) {
        translatorLanguages = languages;
    }

    /**
     * Returns the list set last in this process, or null if none has been set.
     */
    public static CountryListResponse getTranslatorLanguages() {
        return translatorLanguages;
    }





}
