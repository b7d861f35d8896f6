// Stand-in for dagger.hilt.android.internal.managers.ViewComponentManager (Hilt runtime,
// com.google.dagger:hilt-android); only its FragmentContextWrapper is used (by FragmentComponentManager).
package dagger.hilt.android.internal.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

public final class ViewComponentManager {
  private ViewComponentManager() {}

  /** The context of a Hilt fragment: its layout inflater is cloned into this context. */
  public static final class FragmentContextWrapper extends ContextWrapper {
    private LayoutInflater baseInflater;
    private LayoutInflater inflater;
    /**
     * This stub keeps the fragment and both inflaters for as long as the wrapper lives, unlike
     * Hilt, which drops them when the fragment is destroyed and whose getFragment then fails.
     */
    private final Fragment fragment;

    FragmentContextWrapper(Context base, Fragment fragment) {
      super(base);
      this.baseInflater = null;
      this.fragment = fragment;
    }

    FragmentContextWrapper(LayoutInflater baseInflater, Fragment fragment) {
      super(baseInflater.getContext());
      this.baseInflater = baseInflater;
      this.fragment = fragment;
    }

    Fragment getFragment() {
      return fragment;
    }

    @Override
    public Object getSystemService(String name) {
      if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
        return getBaseContext().getSystemService(name);
      }
      if (inflater == null) {
        if (baseInflater == null) {
          baseInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        inflater = baseInflater.cloneInContext(this);
      }
      return inflater;
    }
  }
}
