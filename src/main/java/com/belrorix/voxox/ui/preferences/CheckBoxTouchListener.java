/*
 * Records a checkbox toggle in the find-me data when the finger lifts; since it runs before the
 * box handles the touch and returns false, !isChecked is the state the box is about to take.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

class CheckBoxTouchListener implements View.OnTouchListener {

  final CallForwardingActivity.FindMeAdapter parentAdapter;

  CheckBoxTouchListener(CallForwardingActivity.FindMeAdapter parentAdapter) {
    this.parentAdapter = parentAdapter;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      CheckBox box = (CheckBox) view;
      // The view's tag must hold the row's Integer position in the forwarding list.
      parentAdapter.activity.findMeData.setNumberEnabled((Integer) view.getTag(), !box.isChecked());
    }

    return false;
  }
}
