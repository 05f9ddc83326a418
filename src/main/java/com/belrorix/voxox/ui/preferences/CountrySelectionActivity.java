/*
 * Shows a list of countries with flag, country code and dialing code, lets the user pick one and
 * returns it to the caller. onCreate builds the list from the phoneformats XML, inserting a
 * one-letter header row before each new initial past the "None" offset, and remembers the row
 * matching the current country. onResume then scrolls to that row. A tap on a country row returns
 * SELECTED_COUNTRY and SELECTED_DIALING_CODE as result extras and finishes. The adapter draws two
 * row types, headers and countries, and offers the initials as fast-scroll sections.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.sip.CountryCodes;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionActivity extends SherlockActivity implements AdapterView.OnItemClickListener {

  private CountryFlagLoader flagLoader;
  private CountryCodes phoneFormats;
  private CountryItem selectedItem;
  private ListView listView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_country_selection);
    listView = (ListView) findViewById(R.id.country_list);

    // The adapter's field initializer reads phoneFormats, so it must be set before the adapter is
    // built.
    phoneFormats = new CountryCodes(getResources().getXml(R.xml.phoneformats));
    CountryAdapter adapter = new CountryAdapter(this, R.layout.country_code_item, buildCountryList());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    setupHook();
    
    flagLoader = new CountryFlagLoader(getApplicationContext());
    ActionBar actionbar = getSupportActionBar();
    actionbar.setDisplayShowCustomEnabled(true);
    actionbar.setDisplayShowTitleEnabled(true);
    actionbar.setDisplayHomeAsUpEnabled(true);
    actionbar.setDisplayShowHomeEnabled(false);
    actionbar.setTitle(getString(R.string.info_country_code_lower));
    actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
  }

  @Override
  public void onResume() {
    super.onResume();
    int selectedPosition = getSelectedPosition();
    // When possible the list is moved one row above the chosen one, e.g. position 10 becomes 9,
    // and both setSelection and setItemChecked get that shifted position.
    if (selectedPosition > 0) selectedPosition--;
    listView.setSelection(selectedPosition);
    listView.setItemChecked(selectedPosition, true);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    TextView countryCodeView = (TextView) view.findViewById(R.id.countryCode);
    TextView dialingCodeView = (TextView) view.findViewById(R.id.dialingCode);

    // Header rows have no countryCode view, so taps on them are ignored.
    if (countryCodeView != null) {
      countryCodeView.setBackgroundColor(getResources().getColor(R.color.colorBgPressedLight));
      String countryCode = countryCodeView.getText().toString();
      String dialingCode = dialingCodeView.getText().toString();
      Intent resultIntent = new Intent();
      resultIntent.putExtra("SELECTED_COUNTRY", countryCode);
      resultIntent.putExtra("SELECTED_DIALING_CODE", dialingCode);
      // PreferenceActivity.onActivityResult reads SELECTED_COUNTRY back under request code 0.
      setResult(RESULT_OK, resultIntent);
      finish();
    }
  }

  /**
   * Walks the countries in the order CountryCodes returns for "us". Countries at or before
   * getNoneOffset get no header; after it, findOrAddSection adds one whenever the initial changes.
   * If several countries match the selected code, the last one wins.
   */
  private List<CountryItem> buildCountryList() {
    List<CountryCodes.Country> countries = phoneFormats.getCountries("us");
    CountryItem sectionHeader = null;
    String selectedCountry = getSelectedCountry();

    List<CountryItem> displayItems = new ArrayList<CountryItem>();
    for (int i = 0; i < countries.size(); i++) {
      CountryItem item = toCountryItem(countries.get(i));
      // Because no header comes before index getNoneOffset, list positions up to that offset equal
      // country indexes, which getSelectedPosition relies on.
      if (i > phoneFormats.getNoneOffset()) {
        sectionHeader = findOrAddSection(item, sectionHeader, displayItems);
      }

      if(item.phoneFormat.getCountryCode().equalsIgnoreCase(selectedCountry)) {
        this.selectedItem = item;
      }

      displayItems.add(item);
    }

    return displayItems;
  }

  private CountryItem toCountryItem(CountryCodes.Country country) {
    CountryItem item = new CountryItem();
    item.name = country.getCountryName();
    item.phoneFormat = country;
    return item;
  }

  private CountryItem findOrAddSection(CountryItem item, CountryItem sectionHeader, List<CountryItem> displayItems) {
    // A new header starts when the name no longer begins with the current header's letter, e.g.
    // "Algeria" after "Albania" reuses "A" while "Bahamas" adds "B".
    if (sectionHeader == null || !item.name.startsWith(sectionHeader.name)) {
      sectionHeader = new CountryItem();
      sectionHeader = new CountryItem();
      sectionHeader.name = item.name.substring(0, 1);
      sectionHeader.type = 0;
      displayItems.add(sectionHeader);
    }
    return sectionHeader;
  }

  private void setupHook() {
  }

  /**
   * Prefers the code passed in by the caller and falls back to SessionManager's default country.
   */
  private String getSelectedCountry() {
    String selectedCountry =  getIntent().getStringExtra("SELECTED_COUNTRY");
    if (selectedCountry == null) {
      selectedCountry = SessionManager.INSTANCE.getDefaultCountry(getApplicationContext());
    }

    Log.d("CountrySelectionActivity", "Selected Country: " + selectedCountry);
    return selectedCountry;
  }

  /**
   * Falls back to the row at getNoneOffset when no country matched; a selection named "None" maps
   * to position 0.
   */
  private int getSelectedPosition() {
    ArrayAdapter<CountryItem> adapter = (ArrayAdapter<CountryItem>) listView.getAdapter();

    if (selectedItem == null) {
      selectedItem = adapter.getItem(phoneFormats.getNoneOffset());
    }

    return (!selectedItem.name.equals("None"))? adapter.getPosition(selectedItem): 0;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        this.finish();
        break;
      default: {
        consumed = super.onOptionsItemSelected(item);
        break;
      }
    }
    return consumed;
  }

  /**
   * Cached views of one row: country rows fill the name, code, dialing and flag views, header rows
   * only headerView.
   */
  private class ViewHolder {

    TextView nameView;
    TextView headerView;
    TextView codeView;
    TextView dialingView;
    ImageView flagView;

  }

  public class CountryItem {

    public String name;
    /**
     * 1 marks a country row and 0 a header; the adapter also uses it as the view type.
     */
    public int type = 1;
    public CountryCodes.Country phoneFormat;

  }

  public class CountryAdapter extends ArrayAdapter<CountryItem> implements SectionIndexer {

    Context context;
    LayoutInflater inflater;
    List<String> sectionLetters = phoneFormats.getFirstLetters();

    public CountryAdapter(Context context, int textViewResourceId, List<CountryItem> items) {
      super(context, textViewResourceId, items);
      this.context = context;
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A recycled convertView always has this item's view type, because getItemViewType and
     * getViewTypeCount make the ListView recycle per type, so its holder matches.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CountryItem item = getItem(position);
      View row = convertView;
      if (row == null) {
        row = createRow(item);
      }

      ViewHolder holder = (ViewHolder) row.getTag();
      bindRow(holder, item);
      highlightRow(row, item);
      return row;
    }

    private void highlightRow(View row, CountryItem item) {

      // Only country rows whose code equals the selected one get the pressed colour; every other
      // row is reset, since rows are recycled.
      if (item.type == 1 && selectedItem.phoneFormat.getCountryCode().equals(item.phoneFormat.getCountryCode())) {
        row.setBackgroundColor(getResources().getColor(R.color.colorBgPressedLight));

      }
      else {
        row.setBackgroundColor(getResources().getColor(R.color.colorBgTransparent));
      }
    }

    private void bindRow(ViewHolder holder, CountryItem item) {
      if (item.type == 1) {
        CountryCodes.Country country = item.phoneFormat;

        holder.nameView.setText(country.getCountryName());
        holder.codeView.setText(country.getCountryCode());
        holder.dialingView.setText(country.getDialingCode());
        holder.flagView.setImageBitmap(flagLoader.getFlag(country.getCountryCode()));
      }
      else {
        holder.headerView.setText(item.name);
      }
    }

    private View createRow(CountryItem item) {
      View row;
      ViewHolder holder = new ViewHolder();
      if (item.type == 1) {
        row = inflater.inflate(R.layout.country_code_item, null);
        holder.nameView = (TextView) row.findViewById(R.id.countryName);
        holder.codeView = (TextView) row.findViewById(R.id.countryCode);
        holder.dialingView = (TextView) row.findViewById(R.id.dialingCode);
        holder.flagView = (ImageView) row.findViewById(R.id.countryImage);
      }
      else {
        row = inflater.inflate(R.layout.country_code_section_header, null);
        holder.headerView = (TextView) row.findViewById(R.id.country_code_section_header);
      }

      row.setTag(holder);
      return row;
    }

    /**
     * Section 1 maps to position 2. Higher sections scan from position 2 for the first row
     * starting with that section's letter, which is its header row because headers come before
     * their countries. Section 0 or no match gives 0.
     */
    @Override
    public int getPositionForSection(int section) {
      int position = 2;
      if (section == 1) {
        return position;
      }

      if (section > 1) {
        for (int i = 2; i < this.getCount(); i++) {
          CountryItem item = super.getItem(i);
          if (item.name.charAt(0) == sectionLetters.get(section).charAt(0)) {
            return i;
          }
        }
      }
      position = 0;

      return position;
    }

    @Override
    public int getItemViewType(int position) {
      // Returns 0 or 1, inside the range set by getViewTypeCount.
      return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {

      return 2;
    }

    @Override
    public int getSectionForPosition(int i) {

      return 0;
    }

    @Override
    public Object[] getSections() {
      // Same letters as sectionLetters, so section indexes agree with getPositionForSection.
      return phoneFormats.getFirstLetters().toArray();
    }
  }
}
