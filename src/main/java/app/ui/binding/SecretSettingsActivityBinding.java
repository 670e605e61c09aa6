/*
 * Gives typed access to the activity_secret_settings layout: a set of action buttons, two
 * MaterialButtonToggleGroups with related buttons, three divider views, four text views, two
 * RecyclerViews, a fragment container and several layout sections. inflate builds the tree, and
 * bind resolves twenty-seven children by id in a fixed order. bind then returns one instance
 * holding them, the root, and the root again as container, or throws naming the first id not
 * found. All fields are final, so the binding always reflects the tree it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.telriro.premiumhelper.R;

public final class SecretSettingsActivityBinding implements ViewBinding {
  /**
   * The root of the inflated layout, returned by getRoot. bind fills both this field and container
   * from the same cast view.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adInspectorLayout;

  /**
   * Several fields come from snake_case ids, such as btn_onboarding, btn_onetime and btn_relaunch,
   * and the field names are camelCase. Search the layout by the id used in bind, not by the field
   * name.
   */
  @NonNull
  public final MaterialButton btnAdmob;

  @NonNull
  public final MaterialButton btnApplovin;

  @NonNull
  public final MaterialButton btnFetchRemote;

  @NonNull
  public final MaterialButton btnOnboarding;

  @NonNull
  public final MaterialButton btnOnetime;

  @NonNull
  public final MaterialButton btnRelaunch;

  @NonNull
  public final MaterialButton btnViewHideConfig;

  @NonNull
  public final MaterialButton buttonFirebase;

  @NonNull
  public final MaterialButton buttonToto;

  /**
   * The local in bind has this declared type, so a view with this id but another type fails with
   * ClassCastException on assignment, not with the missing-view message. The same holds for every
   * typed lookup in bind.
   */
  @NonNull
  public final MaterialButtonToggleGroup configSource;

  @NonNull
  public final ConstraintLayout containerToto;

  /**
   * Typed as plain View, like the other two divider fields, so a view of any type with this id is
   * accepted.
   */
  @NonNull
  public final View dividerAdInspector;

  @NonNull
  public final View dividerForcedConfig;

  @NonNull
  public final View dividerToto;

  @NonNull
  public final MaterialButtonToggleGroup forcedConfigSource;

  @NonNull
  public final MaterialButton forcedConfigSourceFirebase;

  @NonNull
  public final MaterialButton forcedConfigSourceNone;

  @NonNull
  public final MaterialButton forcedConfigSourceToto;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Looked up under id itemsRV, so the field name does not match the id in the layout.
   */
  @NonNull
  public final RecyclerView itemsRecyclerView;

  @NonNull
  public final ConstraintLayout offeringLayout;

  @NonNull
  public final RecyclerView paramsList;

  /**
   * Not found by id. bind assigns the root view itself, so container and rootView always refer to
   * the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView tvAdInspector;

  @NonNull
  public final TextView tvItemForcedSource;

  @NonNull
  public final TextView tvItemPurchase;

  @NonNull
  public final TextView tvTotoStatus;

  /**
   * The parameter order follows the field order and the argument list at the end of bind. Many
   * parameters share the type MaterialButton, View or TextView, so swapping two of them still
   * compiles but binds the wrong views; keep both lists in step when editing.
   */
  public SecretSettingsActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adInspectorLayout, @NonNull MaterialButton btnAdmob,
      @NonNull MaterialButton btnApplovin, @NonNull MaterialButton btnFetchRemote,
      @NonNull MaterialButton btnOnboarding, @NonNull MaterialButton btnOnetime,
      @NonNull MaterialButton btnRelaunch, @NonNull MaterialButton btnViewHideConfig,
      @NonNull MaterialButton buttonFirebase, @NonNull MaterialButton buttonToto,
      @NonNull MaterialButtonToggleGroup configSource,
      @NonNull ConstraintLayout containerToto, @NonNull View dividerAdInspector,
      @NonNull View dividerForcedConfig, @NonNull View dividerToto,
      @NonNull MaterialButtonToggleGroup forcedConfigSource,
      @NonNull MaterialButton forcedConfigSourceFirebase,
      @NonNull MaterialButton forcedConfigSourceNone,
      @NonNull MaterialButton forcedConfigSourceToto, @NonNull FrameLayout fragmentContainer,
      @NonNull RecyclerView itemsRecyclerView, @NonNull ConstraintLayout offeringLayout,
      @NonNull RecyclerView paramsList, @NonNull ConstraintLayout container,
      @NonNull TextView tvAdInspector, @NonNull TextView tvItemForcedSource,
      @NonNull TextView tvItemPurchase, @NonNull TextView tvTotoStatus) {
    this.rootView = rootView;
    this.adInspectorLayout = adInspectorLayout;
    this.btnAdmob = btnAdmob;
    this.btnApplovin = btnApplovin;
    this.btnFetchRemote = btnFetchRemote;
    this.btnOnboarding = btnOnboarding;
    this.btnOnetime = btnOnetime;
    this.btnRelaunch = btnRelaunch;
    this.btnViewHideConfig = btnViewHideConfig;
    this.buttonFirebase = buttonFirebase;
    this.buttonToto = buttonToto;
    this.configSource = configSource;
    this.containerToto = containerToto;
    this.dividerAdInspector = dividerAdInspector;
    this.dividerForcedConfig = dividerForcedConfig;
    this.dividerToto = dividerToto;
    this.forcedConfigSource = forcedConfigSource;
    this.forcedConfigSourceFirebase = forcedConfigSourceFirebase;
    this.forcedConfigSourceNone = forcedConfigSourceNone;
    this.forcedConfigSourceToto = forcedConfigSourceToto;
    this.fragmentContainer = fragmentContainer;
    this.itemsRecyclerView = itemsRecyclerView;
    this.offeringLayout = offeringLayout;
    this.paramsList = paramsList;
    this.container = container;
    this.tvAdInspector = tvAdInspector;
    this.tvItemForcedSource = tvItemForcedSource;
    this.tvItemPurchase = tvItemPurchase;
    this.tvTotoStatus = tvTotoStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach. Without a parent, the root's own layout_ attributes are
   * not turned into layout parameters during inflation.
   */
  @NonNull
  public static SecretSettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated with attachToRoot false and then added manually, so bind always
   * receives the layout root. If attachToParent is true, parent must be non-null or addView throws
   * NullPointerException.
   */
  @NonNull
  public static SecretSettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_secret_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs twenty-seven id lookups in the order of the statements below. Each assigns id first, so
   * after a break the code below the block can name the child that was missing. The cast of the
   * root happens midway, at the container step, and again in the return statement.
   */
  @NonNull
  public static SecretSettingsActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.adInspectorLayout;
      LinearLayout adInspectorLayout = ViewBindings.findChildViewById(rootView, id);
      if (adInspectorLayout == null) {
        break missingId;
      }

      id = R.id.btn_admob;
      MaterialButton btnAdmob = ViewBindings.findChildViewById(rootView, id);
      if (btnAdmob == null) {
        break missingId;
      }

      id = R.id.btn_applovin;
      MaterialButton btnApplovin = ViewBindings.findChildViewById(rootView, id);
      if (btnApplovin == null) {
        break missingId;
      }

      id = R.id.btnFetchRemote;
      MaterialButton btnFetchRemote = ViewBindings.findChildViewById(rootView, id);
      if (btnFetchRemote == null) {
        break missingId;
      }

      id = R.id.btn_onboarding;
      MaterialButton btnOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (btnOnboarding == null) {
        break missingId;
      }

      id = R.id.btn_onetime;
      MaterialButton btnOnetime = ViewBindings.findChildViewById(rootView, id);
      if (btnOnetime == null) {
        break missingId;
      }

      id = R.id.btn_relaunch;
      MaterialButton btnRelaunch = ViewBindings.findChildViewById(rootView, id);
      if (btnRelaunch == null) {
        break missingId;
      }

      id = R.id.btnViewHideConfig;
      MaterialButton btnViewHideConfig = ViewBindings.findChildViewById(rootView, id);
      if (btnViewHideConfig == null) {
        break missingId;
      }

      id = R.id.button_firebase;
      MaterialButton buttonFirebase = ViewBindings.findChildViewById(rootView, id);
      if (buttonFirebase == null) {
        break missingId;
      }

      id = R.id.button_toto;
      MaterialButton buttonToto = ViewBindings.findChildViewById(rootView, id);
      if (buttonToto == null) {
        break missingId;
      }

      id = R.id.configSource;
      MaterialButtonToggleGroup configSource = ViewBindings.findChildViewById(rootView, id);
      if (configSource == null) {
        break missingId;
      }

      id = R.id.containerToto;
      ConstraintLayout containerToto = ViewBindings.findChildViewById(rootView, id);
      if (containerToto == null) {
        break missingId;
      }

      id = R.id.dividerAdInspector;
      View dividerAdInspector = ViewBindings.findChildViewById(rootView, id);
      if (dividerAdInspector == null) {
        break missingId;
      }

      id = R.id.dividerForcedConfig;
      View dividerForcedConfig = ViewBindings.findChildViewById(rootView, id);
      if (dividerForcedConfig == null) {
        break missingId;
      }

      id = R.id.dividerToto;
      View dividerToto = ViewBindings.findChildViewById(rootView, id);
      if (dividerToto == null) {
        break missingId;
      }

      id = R.id.forcedConfigSource;
      MaterialButtonToggleGroup forcedConfigSource = ViewBindings.findChildViewById(rootView, id);
      if (forcedConfigSource == null) {
        break missingId;
      }

      id = R.id.forcedConfigSourceFirebase;
      MaterialButton forcedConfigSourceFirebase = ViewBindings.findChildViewById(rootView, id);
      if (forcedConfigSourceFirebase == null) {
        break missingId;
      }

      id = R.id.forcedConfigSourceNone;
      MaterialButton forcedConfigSourceNone = ViewBindings.findChildViewById(rootView, id);
      if (forcedConfigSourceNone == null) {
        break missingId;
      }

      id = R.id.forcedConfigSourceToto;
      MaterialButton forcedConfigSourceToto = ViewBindings.findChildViewById(rootView, id);
      if (forcedConfigSourceToto == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.itemsRV;
      RecyclerView itemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (itemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.offeringLayout;
      ConstraintLayout offeringLayout = ViewBindings.findChildViewById(rootView, id);
      if (offeringLayout == null) {
        break missingId;
      }

      id = R.id.paramsList;
      RecyclerView paramsList = ViewBindings.findChildViewById(rootView, id);
      if (paramsList == null) {
        break missingId;
      }

      // No lookup happens here, so this step cannot take the missing-view path. It comes after the
      // first twenty-three lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException here before the four text views are checked. For example, a wrong root
      // type combined with a missing tvAdInspector reports the cast failure, not the missing id.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // The four text-view lookups run last, so their ids are reported only when every earlier
      // view, and the root cast, succeeded.
      id = R.id.tvAdInspector;
      TextView tvAdInspector = ViewBindings.findChildViewById(rootView, id);
      if (tvAdInspector == null) {
        break missingId;
      }

      id = R.id.tvItemForcedSource;
      TextView tvItemForcedSource = ViewBindings.findChildViewById(rootView, id);
      if (tvItemForcedSource == null) {
        break missingId;
      }

      id = R.id.tvItemPurchase;
      TextView tvItemPurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvItemPurchase == null) {
        break missingId;
      }

      id = R.id.tvTotoStatus;
      TextView tvTotoStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTotoStatus == null) {
        break missingId;
      }

      // Passes container, which is already cast, alongside a second cast of the same root. The
      // arguments must follow the constructor's parameter order exactly, because the compiler
      // cannot catch two swapped views of the same type.
      return new SecretSettingsActivityBinding((ConstraintLayout) rootView, adInspectorLayout,
          btnAdmob, btnApplovin, btnFetchRemote, btnOnboarding, btnOnetime, btnRelaunch,
          btnViewHideConfig, buttonFirebase, buttonToto, configSource, containerToto,
          dividerAdInspector, dividerForcedConfig, dividerToto, forcedConfigSource,
          forcedConfigSourceFirebase, forcedConfigSourceNone, forcedConfigSourceToto,
          fragmentContainer, itemsRecyclerView, offeringLayout, paramsList, container,
          tvAdInspector, tvItemForcedSource, tvItemPurchase, tvTotoStatus);
    }
    // Reached only through a break. getResourceName turns the stored id into its
    // package:type/entry name for the NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
