/*
 * Keeps a ContactDetailsAdapter's header map in step with its cursor: it rebuilds the headers when
 * the data changes and empties them when the cursor is invalidated.
 */
package com.belrorix.voxox.ui.adapters;

import android.database.DataSetObserver;

class ContactDetailsObserver extends DataSetObserver {

  final ContactDetailsAdapter adapter;

  ContactDetailsObserver(ContactDetailsAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onChanged() {
    // The rebuild scans the cursor from its current position. Rows before that position add no
    // header.
    adapter.headers = adapter.buildHeaders(adapter.getCursor());
  }

  @Override
  public void onInvalidated() {
    adapter.headers.clear();
  }

}
