/*
 * Binds the item_toto_param_key layout: a FrameLayout root holding one TextView, tvTotoParamKey.
 * inflate builds the view and bind returns the instance, or throws naming tvTotoParamKey if that
 * text view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telriro.premiumhelper.R;

public final class TotoParamKeyItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView tvTotoParamKey;

  public TotoParamKeyItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tvTotoParamKey) {
    this.rootView = rootView;
    this.tvTotoParamKey = tvTotoParamKey;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated unattached and added manually so that bind gets the item root. parent
   * must be non-null when attachToParent is true.
   */
  @NonNull
  public static TotoParamKeyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_toto_param_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TotoParamKeyItemBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so the code after the block can name it. With one
    // lookup, the only possible value is tvTotoParamKey.
    int id;
    missingId: {
      id = R.id.tvTotoParamKey;
      TextView tvTotoParamKey = ViewBindings.findChildViewById(rootView, id);
      if (tvTotoParamKey == null) {
        break missingId;
      }

      // The root must be a FrameLayout; the cast runs only once the text view was found.
      return new TotoParamKeyItemBinding((FrameLayout) rootView, tvTotoParamKey);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
