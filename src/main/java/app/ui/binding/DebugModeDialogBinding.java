/*
 * Gives typed access to the views of the dialog_debug_mode layout, so callers can reach the filter
 * field, the three section radio buttons, the action buttons and the log RecyclerView without
 * looking each one up. inflate builds the view tree and passes its root to bind. bind resolves
 * each child by id in a fixed order and returns an instance holding all of them plus the root, or
 * throws naming the first id it could not find. The fields are final and set once in the
 * constructor, so an instance never points at a different tree later.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telriro.premiumhelper.R;

public final class DebugModeDialogBinding implements ViewBinding {
  /**
   * The root of the inflated layout, returned by getRoot; bind casts whatever view it receives to
   * LinearLayout to fill this field.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RadioButton btnAds;

  @NonNull
  public final RadioButton btnAnalytic;

  @NonNull
  public final Button btnClearAll;

  @NonNull
  public final Button btnExportAll;

  @NonNull
  public final RadioButton btnNetwork;

  @NonNull
  public final Button collapseExpandButton;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final EditText edtFilter;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final RecyclerView logsList;

  /**
   * This is the last lookup in bind, so its id appears in the failure message only when every
   * earlier child was found.
   */
  @NonNull
  public final RadioGroup sections;

  /**
   * Stores the arguments as given and checks nothing, so a direct caller must pass views from one
   * inflated tree or getRoot and the child fields will disagree.
   */
  public DebugModeDialogBinding(@NonNull LinearLayout rootView, @NonNull RadioButton btnAds,
      @NonNull RadioButton btnAnalytic, @NonNull Button btnClearAll,
      @NonNull Button btnExportAll, @NonNull RadioButton btnNetwork,
      @NonNull Button collapseExpandButton, @NonNull ConstraintLayout content,
      @NonNull EditText edtFilter, @NonNull LinearLayout headerRow,
      @NonNull RecyclerView logsList, @NonNull RadioGroup sections) {
    this.rootView = rootView;
    this.btnAds = btnAds;
    this.btnAnalytic = btnAnalytic;
    this.btnClearAll = btnClearAll;
    this.btnExportAll = btnExportAll;
    this.btnNetwork = btnNetwork;
    this.collapseExpandButton = collapseExpandButton;
    this.content = content;
    this.edtFilter = edtFilter;
    this.headerRow = headerRow;
    this.logsList = logsList;
    this.sections = sections;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is always called with attachToRoot false, and the root is added by hand
   * afterward. With true, LayoutInflater.inflate would return the parent rather than the layout
   * root that bind needs. The parent is still passed so that the root's layout parameters are
   * built for it. When attachToParent is true, parent must be non-null or addView throws
   * NullPointerException.
   */
  @NonNull
  public static DebugModeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_debug_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById, which searches below rootView. id is set
   * before every lookup, so when the block breaks, id names the failed one. For example, if
   * header_row and logsList are both absent, the break happens at header_row and only that name is
   * reported.
   */
  @NonNull
  public static DebugModeDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnAds;
      RadioButton btnAds = ViewBindings.findChildViewById(rootView, id);
      if (btnAds == null) {
        break missingId;
      }

      id = R.id.btnAnalytic;
      RadioButton btnAnalytic = ViewBindings.findChildViewById(rootView, id);
      if (btnAnalytic == null) {
        break missingId;
      }

      id = R.id.btnClearAll;
      Button btnClearAll = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAll == null) {
        break missingId;
      }

      id = R.id.btnExportAll;
      Button btnExportAll = ViewBindings.findChildViewById(rootView, id);
      if (btnExportAll == null) {
        break missingId;
      }

      id = R.id.btnNetwork;
      RadioButton btnNetwork = ViewBindings.findChildViewById(rootView, id);
      if (btnNetwork == null) {
        break missingId;
      }

      id = R.id.collapse_expand_button;
      Button collapseExpandButton = ViewBindings.findChildViewById(rootView, id);
      if (collapseExpandButton == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.edtFilter;
      EditText edtFilter = ViewBindings.findChildViewById(rootView, id);
      if (edtFilter == null) {
        break missingId;
      }

      id = R.id.header_row;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.logsList;
      RecyclerView logsList = ViewBindings.findChildViewById(rootView, id);
      if (logsList == null) {
        break missingId;
      }

      id = R.id.sections;
      RadioGroup sections = ViewBindings.findChildViewById(rootView, id);
      if (sections == null) {
        break missingId;
      }

      // The root is cast only after all eleven children were found, so a missing child is reported
      // before a root of the wrong type could raise ClassCastException.
      return new DebugModeDialogBinding((LinearLayout) rootView, btnAds, btnAnalytic,
          btnClearAll, btnExportAll, btnNetwork, collapseExpandButton, content, edtFilter,
          headerRow, logsList, sections);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, and that name is
    // the text of the NullPointerException thrown for a missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
