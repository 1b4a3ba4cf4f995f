/*
 * Connects the activity's views to its fields and click handlers. The constructor looks up both
 * sound buttons and both text views under a root view, then routes button clicks through
 * debouncing listeners to onMeccaSoundClicked and onMedinaSoundClicked. unbind reverses this once,
 * clearing the fields and listeners.
 */
package com.altazo.reader.live;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altazo.reader.R;

public class LiveBroadcastActivity_ViewBinding implements Unbinder {
  private LiveBroadcastActivity target;

  /**
   * Kept so unbind can remove the listener; stays null if the button was not found.
   */
  private View view2131361893;

  private View view2131361895;

  public LiveBroadcastActivity_ViewBinding(LiveBroadcastActivity target) {
    // With only the activity given, the lookup starts from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LiveBroadcastActivity_ViewBinding(final LiveBroadcastActivity target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.btnMeccaSound);
    target.triggerMecca = Utils.castView(view, R.id.btnMeccaSound, "field 'triggerMecca'", ImageButton.class);
    // The listener is attached only when the lookup found the view.
    if (view != null) {
      view2131361893 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMeccaSoundClicked();
        }
      });
    }
    // The text view may be missing, in which case the field stays null.
    target.textViewMecca = Utils.findOptionalViewAsType(source, R.id.txtMeccaSound, "field 'textViewMecca'", TextView.class);
    view = source.findViewById(R.id.btnMedinaSound);
    target.triggerMedina = Utils.castView(view, R.id.btnMedinaSound, "field 'triggerMedina'", ImageButton.class);
    if (view != null) {
      view2131361895 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMedinaSoundClicked();
        }
      });
    }
    target.textViewMedina = Utils.findOptionalViewAsType(source, R.id.txtMedinaSound, "field 'textViewMedina'", TextView.class);
  }

  @Override
  public void unbind() {
    LiveBroadcastActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.triggerMecca = null;
    target.textViewMecca = null;
    target.triggerMedina = null;
    target.textViewMedina = null;

    if (view2131361893 != null) {
      view2131361893.setOnClickListener(null);
      view2131361893 = null;
    }
    if (view2131361895 != null) {
      view2131361895.setOnClickListener(null);
      view2131361895 = null;
    }
  }
}
