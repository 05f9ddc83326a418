/*
 * Holds the chat-bubble colour choices as name/value items for one message direction, and maps the
 * selected choice to a left-side or right-side drawable. Construction fills the list, either from
 * the resource name and value arrays or from arrays the caller passes. It then flags as selected
 * the item whose value matches the preference stored through SessionManager. The select methods
 * rewrite every item's flag, and the getters scan for the first flagged item. getBubbleValue can
 * write a default preference back, so even building a list can change stored settings.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.util.Log;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;

import java.util.ArrayList;

public class ChatBubbleList extends ArrayList<ChatBubbleList.ChatBubbleItem> {
    static final public int    MESSAGE_TYPE_OUTGOING = 0;
    static final public int    MESSAGE_TYPE_INCOMING = 1;
    static final public int    MESSAGE_TYPE_SYSTEM   = 2;

    private final Context context;
    /**
     * Chooses which stored preference is read, and whether right-side (outgoing) or left-side
     * drawables are returned.
     */
    private int          bubbleType = MESSAGE_TYPE_OUTGOING;

    public ChatBubbleList(final Context context, int bubbleType) {
        this.context        = context;
        this.bubbleType = bubbleType;

        loadDefaults();
    }

    public ChatBubbleList(final Context context, int bubbleType, CharSequence[] name_array, CharSequence[] value_array) {
        this.context    = context;
        this.bubbleType = bubbleType;

        populate(name_array, value_array);
    }

    // assign arrays for name/value into array list of ChatBubbleItem
    private void populate(CharSequence[] name_array, CharSequence[] value_array) {
        // The loop runs over value_array, so name_array must be at least as long or indexing
        // throws; any extra names are ignored.
        for (int i=0; i<=value_array.length-1; i++ ) {
            ChatBubbleItem item = new ChatBubbleItem();
            item.name  = name_array[i].toString();
            item.value = value_array[i].toString();
            this.add(item);
        }
        // figure out which item is currently selected (based upon the stored bubble preference)
        this.selectByValue(this.getBubbleValue());
    }

    private void loadDefaults() {
        CharSequence[] value_array   = context.getResources().getStringArray(R.array.chat_bubble_value_array);
        CharSequence[] name_array   = context.getResources().getStringArray(R.array.chat_bubble_name_array);
        this.populate(name_array, value_array);
    }
    // *****************************************************************
    //  ***VALUE is the important setting. NAME is only for user prompt.
    // *****************************************************************
    public String getBubbleValue() {
        String retval="";
        // An empty stored value is replaced by the resource default, which is also saved so later
        // reads find it. The SYSTEM case and any unknown type leave the result as the empty
        // string, so selectByValue then leaves no item selected unless an item's value is empty.
        switch (this.bubbleType) {
            case MESSAGE_TYPE_OUTGOING:
                retval = SessionManager.INSTANCE.getMyChatBubble(context);
                if ( retval.equals("") ) {
                    retval = context.getResources().getString(R.string.default_user_chat_bubble_value);
                    SessionManager.INSTANCE.setMyChatBubble(retval, this.context);
                }
                break;
            case MESSAGE_TYPE_INCOMING:
                retval = SessionManager.INSTANCE.getFriendChatBubble(context);
                if ( retval.equals("") ) {
                    retval = context.getResources().getString(R.string.default_friend_chat_bubble_value);
                    SessionManager.INSTANCE.setFriendChatBubble(retval, this.context);
                }
                break;
            case MESSAGE_TYPE_SYSTEM:
                assert(false);
                break;
            default:
                Log.d("ChatBubbles", "Invalid TYPE: " + this.bubbleType);
                break;
        }
        return retval;
    }

    public void selectStoredValue() {
        selectByValue(getBubbleValue());
    }
    public String getBubbleName() {
        return findNameByValue(getBubbleValue());
    }
    /**
     * Returns the name of the first item whose value matches, or an empty string when none does.
     */
    private String findNameByValue(String value) {
        String result = "";
        for (int i=0; i < this.size(); i++ )
            if ((this.get(i)).value.equals(value)) {
                result = this.get(i).name;
                break;
            }
        return result;
    }

    public void selectByValue(String value) {
        // Every item whose value equals the argument is flagged and every other item is cleared,
        // so with no match nothing stays selected.
        for (int i=0; i < this.size(); i++ ) {
            this.get(i).selected = (((ChatBubbleItem)this.get(i)).value.equals(value))? true:false;
        }
    }

    public void selectByName(String name) {
        for (int i=0; i < this.size(); i++ ) {
            this.get(i).selected = (((ChatBubbleItem)this.get(i)).name.equals(name))? true:false;
        }
    }

    // return current selected 'value'
    public String getSelectedValue() {
        // The first flagged item wins; an empty string comes back when nothing is selected.
        String result = "";
        for (int i=0; i < this.size(); i++ )
            if (this.get(i).selected==true) {
                result = this.get(i).value;
                break;
            }
        return result;
    }
    // return current selected 'name'
    private String getSelectedName() {
        String result = "";
        for (int i=0; i < this.size(); i++ )
            if (this.get(i).selected==true) {
                result = this.get(i).name;
                break;
            }
        return result;
    }

    // return drawable for the current selected item
    public int getSelectedDrawable() {
        // The position comes from the resource name array, not from this list, so a list built
        // from caller arrays is still mapped by where its name sits in the resource array. A name
        // not found there leaves idx at -1.
        final String name = getSelectedName();
        final String[] name_array = context.getResources().getStringArray(R.array.chat_bubble_name_array);
        int                idx     = -1;
        for (int i=0; i<name_array.length; i++ ) {
            if ( name.equals(name_array[i]) ) {
                idx = i;
                break;
            }
        }
        return getDrawableForIndex(idx);
    }

    // index is the position of the bubble color; outgoing bubbles use the right-side drawables
    public int getDrawableForIndex(final int index) {
        // Indexes 0 to 6 each pick one colour, in its outgoing or incoming form; any other index,
        // including -1 from a failed lookup, falls to the final else branch.
        int  drawableResource   = R.drawable.message_chat_bubble_blue_right;
        final boolean isOutgoing      = (bubbleType == MESSAGE_TYPE_OUTGOING);

        if (index == 0) {
            drawableResource   = (isOutgoing)? R.drawable.message_chat_bubble_blue_right:R.drawable.message_chat_bubble_blue_left;
        }
        else if (1 == index) {
            drawableResource   = (isOutgoing)? R.drawable.message_chat_bubble_green_right:R.drawable.message_chat_bubble_green_left;
        }
        else if (2 == index) {
            drawableResource   = (isOutgoing)? R.drawable.message_chat_bubble_grey_right:R.drawable.message_chat_bubble_grey_left;
        }
        else if (3 == index) {
            drawableResource   = (isOutgoing)? R.drawable.message_chat_bubble_orange_right:R.drawable.message_chat_bubble_orange_left;
        }
        else if (4 == index) {
            drawableResource   = (isOutgoing)? R.drawable.message_chat_bubble_purple_right:R.drawable.message_chat_bubble_purple_left;
        }
        else if (5 == index) {
            drawableResource   = (isOutgoing)? R.drawable.message_chat_bubble_red_right:R.drawable.message_chat_bubble_red_left;
        }
        else if (6 == index) {
            drawableResource   = (isOutgoing)? R.drawable.message_chat_bubble_yellow_right:R.drawable.message_chat_bubble_yellow_left;
        }
        else {
            drawableResource   = (isOutgoing)? R.drawable.message_chat_bubble_blue_right:R.drawable.message_chat_bubble_grey_left;
        }
        return drawableResource;
    }

    /**
     * Obtain the "next" item name.
     * If the selected item is currently the last item, then the first item is returned.
     */
    public String getNextValue() {
        // Returns a name, not a value: the item after the selected one, wrapping from the last
        // item to the first. For example, with 7 items and the item at 6 selected, it returns the
        // name at 0. With nothing selected, the empty name matches no item unless an item's name
        // is empty, so the first name is returned. An empty list makes get(0) throw.
        String  result    = this.get(0).name;          // assume if for some reason we did not find a match ... default return the first item in list
        String  curValue  = getSelectedName();
        int     i         = 0;

        for (i=0; i < this.size(); i++ ) {
            if ( curValue.equals(this.get(i).name) ) {
                int next_idx = (i == (this.size()-1))? 0:i+1;
                result  = ((ChatBubbleItem)this.get(next_idx)).name;
                break;
            }
        }
        return result;
    }

    public int getDrawableForName(String NAME_value) {
        // An unmatched name maps to index 0 rather than -1, so it gets the first colour's
        // drawable.
        int idx = -1;
        for (int i=0; i<this.size(); i++ ) {
            if ( NAME_value.equals(((ChatBubbleItem)this.get(i)).name) ) {
                idx = i;
                break;
            }
        }

        return getDrawableForIndex((idx>=0)? idx:0);
    }
    public class ChatBubbleItem {
        public String name;
        public String value;
        public boolean selected;
    }
}
