/*
 * Connects a MatchBarFragment to its layout with ButterKnife. The title and RecyclerView fields
 * are filled, and the all-matches label and the arrow each get a debounced click listener that
 * calls onAllMatch. Both click views are kept in fields so unbind can remove their listeners.
 * unbind clears the fragment's fields and throws IllegalStateException if run twice.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class MatchBarFragment_ViewBinding implements Unbinder {
  private MatchBarFragment target;

  private View view7f0903f2;

  private View view7f0903f3;

  public MatchBarFragment_ViewBinding(final MatchBarFragment target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.match_bar_title, "field 'titleView'", TextView.class);
    target.matchListView = Utils.findRequiredViewAsType(source, R.id.match_bar_list, "field 'matchListView'", RecyclerView.class);
    // Two separate views route to one handler, so each needs its own listener and its own field
    // for removal.
    view = Utils.findRequiredView(source, R.id.match_bar_all_match, "method 'onAllMatch'");
    view7f0903f2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllMatch();
      }
    });
    view = Utils.findRequiredView(source, R.id.match_bar_arrow, "method 'onAllMatch'");
    view7f0903f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllMatch();
      }
    });
  }

  @Override
  public void unbind() {
    MatchBarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail on the check above.
    this.target = null;

    target.titleView = null;
    target.matchListView = null;

    view7f0903f2.setOnClickListener(null);
    view7f0903f2 = null;
    view7f0903f3.setOnClickListener(null);
    view7f0903f3 = null;
  }
}
