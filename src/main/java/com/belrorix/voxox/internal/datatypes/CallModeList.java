package com.belrorix.voxox.internal.datatypes;

import android.content.Context;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;

import java.util.ArrayList;

/**
 * Call mode choices, built from string resources, with the stored call mode preference marked as
 * selected.
 */
public class CallModeList extends ArrayList<CallModeList.CallModeItem> {
    private Context context=null;

    public CallModeList(Context context) {
        this.context=context;
        loadFromResources();
    }

    // assign arrays for name/value into array list of CallModeItem
  
    private void populate(CharSequence[] name_array, CharSequence[] value_array) {
        // Sized by value_array, so name_array must be at least as long or the lookup below throws.
        for (int i=0; i<=value_array.length-1; i++ ) {
            CallModeItem item = new CallModeItem();
            item.name  = name_array[i].toString();
            item.value = value_array[i].toString();
            this.add(item);
        }
        // figure out which item is currently selected (based upon the stored call mode preference)
        String call_mode = this.getCallMode();
        // If the stored preference matches no value, nothing is selected and getSelectedValue
        // returns "".
        this.selectValue(call_mode);
    }

    

    private void loadFromResources() {
        CharSequence[] name_array  = context.getResources().getStringArray(R.array.call_mode_array);
        // Names and values come from the same array, so each item's name equals its value.
        CharSequence[] value_array = context.getResources().getStringArray(R.array.call_mode_array);
        this.populate(name_array, value_array);
    }

    // *****************************************************************
    //  ***VALUE is the important setting. NAME is only for user prompt.
    // *****************************************************************
    public String getCallMode() {
        return SessionManager.INSTANCE.getCallModePreference(context);
    }

    // marks the item at the given position as selected
    public void selectIndex(int idx) {
        for (int i=0; i < this.size(); i++ ) {
            ((CallModeItem)this.get(i)).selected = (i==idx)? true:false;
        }
    }
    public void selectValue(String value) {
        for (int i=0; i < this.size(); i++ ) {
            ((CallModeItem)this.get(i)).selected = (((CallModeItem)this.get(i)).value.equals(value))? true:false;
        }
    }

    // return current selected 'value'
    public String getSelectedValue() {
        String result = "";
        for (int i=0; i < this.size(); i++ )
            if (((CallModeItem)this.get(i)).selected==true) {
                result = ((CallModeItem)this.get(i)).value;
                break;
            }
        return result;
    }

    public class CallModeItem {
        public String name;
        public String value;
        public boolean selected;
    }
}
