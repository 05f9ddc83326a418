/*
 * Lists a group's members from a GroupMemberCursor and optionally gives each row a delete icon.
 * Tapping the icon opens a confirmation dialog, whose positive button goes to
 * DeleteConfirmListener and then SyncManager. On success, DeleteResultCallback reaches back
 * through MemberDeleteListener.getAdapter() to call reloadMembers, which requeries the database
 * and swaps the cursor so the list refreshes.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursors.GroupMemberCursor;

/**
 * Adapter for showing members of a group.
 */
public class GroupMembersAdapter extends CursorAdapter {
	/**
	 * groupId and currentUser are kept so reloadMembers can repeat the same query; canDelete fixes
	 * delete-icon visibility for every row.
	 */
	private final LayoutInflater inflater;
	private final String groupId;
	private final boolean canDelete;
	private final String currentUser;

	public GroupMembersAdapter(Context context, Cursor c, int flags, String groupId, boolean canDelete, String password) {
		super(context, c, flags);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groupId = groupId;
		this.canDelete = canDelete;
		this.currentUser = password;
	}

	/**
	 * Fetches a fresh member cursor for the same group and currentUser and swaps it in, so a
	 * deleted member drops out of the list.
	 */
	public void reloadMembers() {
		this.swapCursor(DatabaseManager.INSTANCE.getGroupMembers(groupId, currentUser));
		this.notifyDataSetChanged();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		// The row is inflated without a parent, and the holder is stored as the view's tag so
		// bindView skips repeated findViewById lookups.
		View v = inflater.inflate(R.layout.group_msg_contact_list_item, null);
		MemberViewHolder holder = new MemberViewHolder();
		holder.nameView = (TextView) v.findViewById(R.id.groupMsgListMemberName);

		holder.deleteIcon = (ImageView) v.findViewById(R.id.memberDeleteIcon);

		v.setTag(holder);
		return v;
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		return super.swapCursor(newCursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The adapter must be given cursors from DatabaseManager.getGroupMembers; any other Cursor
		// type fails this cast.
		GroupMemberCursor theCursor = (GroupMemberCursor) cursor;
		MemberViewHolder holder = (MemberViewHolder) view.getTag();

		holder.nameView.setText(theCursor.getDisplayName(context));
		// A new listener is attached on every bind, even when the icon is hidden, so a recycled
		// row always carries the member it currently shows.
		holder.deleteIcon.setVisibility(canDelete ? View.VISIBLE : View.GONE);
		holder.deleteIcon.setOnClickListener(new MemberDeleteListener(context, groupId, theCursor.getUserId(), theCursor.getDisplayName(context)));
	}

	/**
	 * Its fields are package-private so DeleteConfirmListener and DeleteResultCallback can read
	 * the group id, member id and context.
	 */
	public class MemberDeleteListener implements View.OnClickListener {
		final Context context;
		final String groupId;
		final int memberId;
		private final String memberName;

		public MemberDeleteListener(Context context, String groupId, int memberId, String memberName) {
			this.context = context;
			this.groupId = groupId;
			this.memberId = memberId;
			this.memberName = memberName;
		}

		/**
		 * Exposes the enclosing adapter so the delete callback can call reloadMembers on it.
		 */
		GroupMembersAdapter getAdapter() {
			return GroupMembersAdapter.this;
		}

		@Override
		public void onClick(View v) {
			String confirmDeleteMessage = context.getString(R.string.info_confirm_member_delete);
			String confirmDeletePrompt = String.format(context.getString(R.string.prompt_group_msg_member_delete_confirm), memberName);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(confirmDeleteMessage);
			builder.setMessage(confirmDeletePrompt);
			// With a null listener, the Cancel button just dismisses the dialog.
			builder.setNegativeButton(R.string.action_cancel, null);
			builder.setPositiveButton(R.string.action_dialog_positive_btn, new DeleteConfirmListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	static class MemberViewHolder {
		public TextView nameView;
		public ImageView deleteIcon;
	}
}
