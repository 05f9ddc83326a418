/*
 * An ArrayAdapter that shows chat bubble color choices, one row per ChatBubbleList item. getView
 * reuses a recycled row or inflates a new one in createView. bindHolder then fills the row through
 * its tagged holder with a name, a swatch painted in the item's color, and a checkmark for the
 * selected item. refresh calls notifyDataSetChanged so the rows are bound again after the
 * selection changes.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;

public class ChatBubbleAdapter extends ArrayAdapter<ChatBubbleList.ChatBubbleItem>
{
    Context context;
    LayoutInflater inflater;

    /**
     * Constructor
     * 
     * @param context Context of the app
     * @param res Resource id of the layout for this adapter
     */
    public ChatBubbleAdapter(Context context, int res, ChatBubbleList list)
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
        ChatBubbleList.ChatBubbleItem item = getItem(position);
        View view = convertView;

        if (view == null)
        {
            view = createView();
        }

        // The tag always holds a ChatBubbleHolder because createView is the only place rows are
        // built, and it sets that tag before returning.
        ChatBubbleHolder holder = (ChatBubbleHolder) view.getTag();

        bindHolder(holder, item, position);

        return view;
    }

    @Override
    public int getItemViewType(int position)
    {
        // There is a single row layout, so any recycled view fits any position.
        return 0;
    }

    private void bindHolder(ChatBubbleHolder holder, ChatBubbleList.ChatBubbleItem item, int position)
    {
      holder.nameText.setText(item.name);
      // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a known color name, and
      // throws IllegalArgumentException for anything else. item.value must therefore be a
      // parseable color string, or binding the row fails.
      holder.colorView.setBackgroundColor(Color.parseColor(item.value));
      if (item.selected)
      {
        holder.checkIcon.setImageResource(R.drawable.checkmark);
      }
      else
      {
        // A transparent image clears the checkmark on a recycled row while keeping the icon's
        // layout space.
        holder.checkIcon.setImageResource(android.R.color.transparent);
      }
    }

    private View createView()
    {
        ChatBubbleHolder holder = new ChatBubbleHolder();

        // No parent is passed, so the layout's root layout parameters are not applied against the
        // list.
        View view = inflater.inflate(R.layout.chat_bubble_item, null);

        // The color swatch is a TextView, and only its background is set, in bindHolder.
        holder.colorView = (TextView) view.findViewById(R.id.chatBubbleColor);
        holder.nameText = (TextView) view.findViewById(R.id.chatBubbleName);
        holder.checkIcon = (ImageView) view.findViewById(R.id.chatBubbleCheck);

        view.setTag(holder);

        return view;
    }

    public void refresh()
    {
      notifyDataSetChanged();
    }

    private class ChatBubbleHolder
    {
        TextView colorView;
        TextView nameText;
        ImageView checkIcon;
    }
}
