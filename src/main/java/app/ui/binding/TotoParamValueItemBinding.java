/*
 * Binds the item_toto_param_value layout: a LinearLayout root with two TextViews, tvTotoParamName
 * and tvTotoParamWeight. inflate creates the view and bind resolves both by id in that order,
 * returning the instance or throwing with the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telriro.premiumhelper.R;

public final class TotoParamValueItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvTotoParamName;

  @NonNull
  public final TextView tvTotoParamWeight;

  /**
   * Stores both text views and the root without checks; bind supplies them from one inflated item.
   */
  public TotoParamValueItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvTotoParamName, @NonNull TextView tvTotoParamWeight) {
    this.rootView = rootView;
    this.tvTotoParamName = tvTotoParamName;
    this.tvTotoParamWeight = tvTotoParamWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Always inflates unattached and then adds the root to parent when asked. This keeps the
   * returned root the item itself, and a null parent with attachToParent true fails at addView.
   */
  @NonNull
  public static TotoParamValueItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_toto_param_value, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The name is looked up before the weight. If both are missing, the block breaks at
   * tvTotoParamName and the message names only that id.
   */
  @NonNull
  public static TotoParamValueItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tvTotoParamName;
      TextView tvTotoParamName = ViewBindings.findChildViewById(rootView, id);
      if (tvTotoParamName == null) {
        break missingId;
      }

      id = R.id.tvTotoParamWeight;
      TextView tvTotoParamWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvTotoParamWeight == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both text views were found, so a missing child
      // is reported ahead of a wrong root type.
      return new TotoParamValueItemBinding((LinearLayout) rootView, tvTotoParamName,
          tvTotoParamWeight);
    }
    // Builds the failure text from the resource name of the id that ended the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
