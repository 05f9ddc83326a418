/*
 * An ArrayAdapter that shows a list of call modes, one row per CallModeList item. getView reuses a
 * recycled row when there is one, and otherwise inflates a new row through createView. It then
 * fills the row through the holder stored as its tag. Each row shows the mode name and a checkmark
 * that appears only when the item is selected. refresh redraws the list after the caller changes
 * the items' selected flags.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.datatypes.CallModeList;

/**
 * Every row uses the same layout, so any recycled view can show any position.
 */
public class CallModeAdapter extends ArrayAdapter<CallModeList.CallModeItem>
{
  Context context;
  LayoutInflater inflater;

  /**
   * Constructor
   * 
   * @param context Context of the app
   * @param res Resource id of the layout for this adapter
   */
  public CallModeAdapter(Context context, int res, CallModeList list)
  {
      super(context, res, list);
      this.context = context;
      inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
      // View holder pattern; if view is not reusable, create a new one
      CallModeList.CallModeItem item = getItem(position);
      View view = convertView;

      if (view == null)
      {
          // createView stores a CallModeHolder as the view's tag, and the cast below depends on
          // that tag.
          view = createView();
      }

      CallModeHolder holder = (CallModeHolder) view.getTag();

      bindHolder(holder, item, position);

      return view;
  }

  @Override
  public int getItemViewType(int position)
  {
      // There is only one row type, so recycled views are never sorted by type.
      return 0;
  }

  private void bindHolder(CallModeHolder holder, CallModeList.CallModeItem item, int position)
  {
    holder.modeName.setText(item.name);
    if (item.selected)
    {
      // An unselected row gets a transparent image rather than being hidden, so the icon keeps its
      // space and the name does not move.
      holder.checkIcon.setImageResource(R.drawable.checkmark);
    }
    else
    {
      holder.checkIcon.setImageResource(android.R.color.transparent);
    }
  }

  private View createView()
  {
      CallModeHolder holder = new CallModeHolder();

      View view = inflater.inflate(R.layout.call_mode_item, null);

      holder.modeName = (TextView) view.findViewById(R.id.callMode);
      holder.checkIcon = (ImageView) view.findViewById(R.id.callModeCheck);

      view.setTag(holder);

      return view;
  }

  public void refresh()
  {
    // The list draws from the live item objects, so calling this after changing a selected flag
    // re-runs getView with the new state.
    notifyDataSetChanged();
  }

  private class CallModeHolder
  {
      TextView modeName;
      ImageView checkIcon;
  }
}
