/*
 * Wraps an Android Dialog and its view binding as a popup panel with an optional title, message,
 * item list and up to two buttons. Callers fill content through the setters and showItems, then
 * call show or showAnchored. show sets padding and caps the message height before the dialog
 * appears, then sizes the window and may post a timed dismissal. Height capping happens twice: a
 * trial measure before the dialog shows, and a HeightLimitLayoutListener after the first real
 * layout, which then re-applies the window size through DialogRunnable. The pendingDismiss
 * runnable is shared by show, dismiss and DismissListener, so closing the dialog cancels a pending
 * timeout.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.DialogCallback;
import com.github.torletra.R;

import app.download.ui.ActionClickListener;

import databinding.BottomDialogBinding;

import kotlin.jvm.functions.Function1;

import java.util.Iterator;
import java.util.List;

public final class BottomDialog {
   public final BottomDialogBinding binding;
   public final Dialog dialog;
   /**
    * When true, show and DialogRunnable make the window MATCH_PARENT wide; otherwise the width
    * comes from getMaxWidth.
    */
   public boolean fullWidth;
   /**
    * Bound to the main looper, so the timed dismissal runs on the UI thread.
    */
   public final Handler handler;
   /**
    * The timed dismissal currently posted on handler, or null; dismiss and DismissListener both
    * clear it.
    */
   public DialogRunnable pendingDismiss;
   /**
    * Milliseconds after show before the dialog dismisses itself; zero or negative turns this off.
    */
   public long timeout;

   public BottomDialog(Dialog dialog, BottomDialogBinding binding) {
      this.dialog = dialog;
      this.binding = binding;
      this.handler = new Handler(Looper.getMainLooper());
      Window window = dialog.getWindow();
      if (window != null) {
         // The window background is transparent, and what is behind the dialog is dimmed
         // by 0.45.
         window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         window.setDimAmount(0.45F);
      }

      // Clears any pending timeout however the dialog closes, not only through dismiss.
      dialog.setOnDismissListener(new DismissListener(this));
   }

   /**
    * Each button is set up only when its label is non-null and non-empty; an empty label leaves
    * that button untouched. The negative button only dismisses, while the positive one hands
    * onPositive to ActionClickListener together with this dialog.
    */
   public static final void setActionButtons(BottomDialog owner, CharSequence positiveText, CharSequence negativeText, Function1 onPositive) {
      boolean positiveEmpty;
      if (positiveText == null || positiveText.length() == 0) {
         positiveEmpty = true;
      } else {
         positiveEmpty = false;
      }

      boolean negativeEmpty;
      if (negativeText == null || negativeText.length() == 0) {
         negativeEmpty = true;
      } else {
         negativeEmpty = false;
      }

      // With positive "OK" and negative "" the bar shows with only the positive button; with both
      // empty nothing changes.
      if (!positiveEmpty || !negativeEmpty) {
         BottomDialogBinding binding = owner.binding;
         binding.buttonBar.setVisibility(View.VISIBLE);
         if (!negativeEmpty) {
            TextView negativeButton = binding.negativeButton;
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new DismissClickListener(owner, 0));
         }

         if (!positiveEmpty) {
            TextView positiveButton = binding.positiveButton;
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new ActionClickListener(onPositive, 7, owner));
         }
      }
   }

   /**
    * Adds one row per item under listContainer, and each item must be a CharSequence or the cast
    * fails. Icons are matched by position through getOrNull, so an icons list shorter than items
    * leaves the later rows without icons. Only the row at selectedIndex gets the check mark and
    * accent colour, and only when markSelected is true. Clicking a row dismisses the dialog and
    * passes that row's index to onSelect.
    */
   public final void showItems(List items, int selectedIndex, boolean markSelected, List icons, Function1 onSelect) {
      BottomDialogBinding binding = this.binding;
      Context context = binding.root.getContext();
      LayoutInflater inflater = LayoutInflater.from(context);
      FrameLayout container = binding.listContainer;
      // With attachToRoot true, inflate returns the container itself, so inflated is listContainer
      // and the height cap at the end applies to it.
      View inflated = inflater.inflate(R.layout.dlg_item_list, container, true);
      LinearLayout list = (LinearLayout) inflated.findViewById(R.id.dlg_item_list);
      int index = 0;

      for (Iterator iterator = items.iterator(); iterator.hasNext(); ++index) {
         Object item = iterator.next();
         // The index goes negative only if it overflows past Integer.MAX_VALUE items; the Kotlin
         // helper then throws.
         if (index < 0) {
            kotlin.collections.CollectionsKt.throwIndexOverflow();
            throw null;
         }

         CharSequence label = (CharSequence) item;
         // attachToRoot is false so the row gets the list's layout params; it is added later,
         // after its listeners are set.
         View row = inflater.inflate(R.layout.dlg_item_row, list, false);
         TextView labelView = (TextView) row.findViewById(R.id.dlg_row_label);
         labelView.setText(label);
         Integer icon = (Integer) kotlin.collections.CollectionsKt.getOrNull(icons, index);
         if (icon != null) {
            // A zero resource id means the item has no icon
            if (icon.intValue() == 0) {
               icon = null;
            }

            if (icon != null) {
               int iconRes = icon.intValue();
               ImageView iconView = (ImageView) row.findViewById(R.id.dlg_row_icon);
               iconView.setImageResource(iconRes);
               iconView.setVisibility(View.VISIBLE);
            }
         }

         ImageView checkView = (ImageView) row.findViewById(R.id.dlg_row_check);
         if (markSelected && index == selectedIndex) {
            checkView.setVisibility(View.VISIBLE);
            TypedValue value = new TypedValue();
            int color;
            // If the theme has no themeAccent, color stays 0.
            if (!context.getTheme().resolveAttribute(R.attr.themeAccent, value, true)) {
               color = 0;
            } else {
               int resourceId = value.resourceId;
               // A resource reference is resolved through the compat helper; otherwise the
               // resolved data is the colour itself.
               color = resourceId != 0 ? update.CompatUtils.getColorCompat(context, resourceId) : value.data;
            }

            labelView.setTextColor(color);
         }

         // Each listener keeps its own row's index.
         row.setOnClickListener(new ItemClickListener(this, onSelect, index));
         list.addView(row);
      }

      container.setVisibility(View.VISIBLE);
      limitScrollHeight(inflated);
   }

   /**
    * Screen width less a 24dp margin, capped at 440dp. With density 2 and 720px width: min(720-48,
    * 880) = 672; at 1200px: min(1152, 880) = 880.
    */
   public final int getMaxWidth() {
      DisplayMetrics metrics = this.binding.root.getResources().getDisplayMetrics();
      float density = metrics.density;
      return Math.min(metrics.widthPixels - (int) ((float) 24 * density), (int) ((float) 440 * density));
   }

   /**
    * Cancels the timeout first so it cannot fire after this call. The isShowing check and the
    * swallowed IllegalArgumentException keep a second dismiss, or one made when the window is no
    * longer attached, from crashing.
    */
   public final void dismiss() {
      DialogRunnable pending = this.pendingDismiss;
      if (pending != null) {
         this.handler.removeCallbacks(pending);
      }

      this.pendingDismiss = null;
      Dialog dialog = this.dialog;
      if (dialog.isShowing()) {
         try {
            dialog.dismiss();
         } catch (IllegalArgumentException ignored) {
         }
      }
   }

   /**
    * Does nothing for a view that is not VISIBLE. Before the dialog shows, it measures the whole
    * dialog to find the height of everything except scroll, then caps scroll. It always adds a
    * layout listener that checks again with real sizes, so every call adds one more listener.
    */
   public final void limitScrollHeight(View scroll) {
      if (scroll.getVisibility() == View.VISIBLE) {
         DisplayMetrics metrics = scroll.getResources().getDisplayMetrics();
         float density = metrics.density;
         int maxDialogHeight = (int) ((float) metrics.heightPixels * 0.76F);
         if (!this.dialog.isShowing()) {
            this.updatePadding();
            int maxWidth = this.getMaxWidth();
            BottomDialogBinding binding = this.binding;
            // Width is measured exactly as the non-full-width window will be; the unspecified
            // height gives the natural content height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            View root = binding.root;
            root.measure(widthSpec, heightSpec);
            // A zero measured height, such as empty content, sets no cap.
            if (scroll.getMeasuredHeight() > 0) {
               int chromeHeight = root.getMeasuredHeight() - scroll.getMeasuredHeight();
               if (chromeHeight < 0) {
                  chromeHeight = 0;
               }

               int minHeight = (int) ((float) 96 * density);
               int capHeight = (int) ((float) metrics.heightPixels * 0.6F);
               int available = maxDialogHeight - chromeHeight;
               // With heightPixels 2000 and density 2: max dialog 1520, floor 192, cap 1200. With
               // chrome 400, available is 1120, so the limit is 1120. With chrome 1400, available
               // is 120, which is below the floor, so the limit is 192. The scroll is never capped
               // below 96dp or above 60% of the screen.
               int limit = Math.min(capHeight, available >= minHeight ? available : minHeight);
               if (scroll.getMeasuredHeight() > limit) {
                  ViewGroup.LayoutParams params = scroll.getLayoutParams();
                  params.height = limit;
                  scroll.setLayoutParams(params);
               }
            }
         }

         scroll.getViewTreeObserver().addOnGlobalLayoutListener(new HeightLimitLayoutListener(scroll, this));
      }
   }

   /**
    * Trims the text. Null or blank text hides messageScroll, which updatePadding and
    * limitScrollHeight then treat as absent.
    */
   public final void setMessage(String message) {
      String text;
      if (message != null) {
         text = kotlin.text.StringsKt.trim(message.toString()).toString();
      } else {
         text = null;
      }

      if (text == null) {
         text = "";
      }

      BottomDialogBinding binding = this.binding;
      binding.messageText.setText(text);
      binding.messageScroll.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
   }

   /**
    * Unlike setActionButtons, this always shows the bar and the positive button, whatever the
    * text.
    */
   public final void setPositiveButton(String text, DialogCallback action) {
      BottomDialogBinding binding = this.binding;
      binding.buttonBar.setVisibility(View.VISIBLE);
      TextView positiveButton = binding.positiveButton;
      positiveButton.setVisibility(View.VISIBLE);
      positiveButton.setText(text);
      positiveButton.setOnClickListener(new ActionClickListener(action, 8, this));
   }

   /**
    * Puts the icon before the positive button's current label, so call it after the label is set;
    * an empty label leaves the button unchanged. mutate keeps the tint from reaching other
    * drawables that share the same resource state. The icon is tinted to the button's text colour
    * and sized 18dp square.
    */
   public final void setTitleIcon(int iconRes) {
      TextView button = this.binding.positiveButton;
      CharSequence current = button.getText();
      String text;
      if (current != null) {
         text = current.toString();
      } else {
         text = null;
      }

      if (text == null) {
         text = "";
      }

      if (text.length() != 0) {
         Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(button.getContext(), iconRes);
         if (drawable != null) {
            drawable = drawable.mutate();
            if (drawable != null) {
               androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, button.getCurrentTextColor());
               int size = (int) ((float) 18 * button.getResources().getDisplayMetrics().density);
               drawable.setBounds(0, 0, size, size);
               SpannableStringBuilder builder = new SpannableStringBuilder(" ");
               // The image replaces the single placeholder space, so the button reads icon, space,
               // label.
               builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               builder.append(' ').append(text);
               button.setText(builder);
            }
         }
      }
   }

   /**
    * Trims the text the same way as setMessage. A blank title hides the title view.
    */
   public final void setTitle(String title) {
      String text;
      if (title != null) {
         text = kotlin.text.StringsKt.trim(title.toString()).toString();
      } else {
         text = null;
      }

      if (text == null) {
         text = "";
      }

      TextView titleView = this.binding.titleText;
      titleView.setText(text);
      titleView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
   }

   public final void show() {
      // Padding and the message cap run before show so the trial measure path is used while the
      // dialog is not yet showing.
      this.updatePadding();
      this.limitScrollHeight(this.binding.messageScroll);
      Dialog dialog = this.dialog;
      if (!dialog.isShowing()) {
         Context context = dialog.getContext();
         // The "fullscreen" flag in the "settings" preferences hides the system bars with sticky
         // immersive mode before the window appears.
         if (context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("fullscreen", false)) {
            Window window = dialog.getWindow();
            if (window != null) {
               window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
               window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
         }

         try {
            dialog.show();
         } catch (Exception e) {
            // If show throws, the method returns without sizing the window or arming the timeout.
            return;
         }
      }

      int width = this.fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : this.getMaxWidth();
      Window window = dialog.getWindow();
      if (window != null) {
         // The layout is set after show, once the window exists at its final size.
         window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
      }

      long timeout = this.timeout;
      if (timeout > 0L) {
         DialogRunnable pending = this.pendingDismiss;
         if (pending != null) {
            this.handler.removeCallbacks(pending);
         }

         // Any earlier timeout is removed first, so only one is posted. For example, timeout 3000
         // dismisses the dialog about three seconds after the latest show.
         pending = new DialogRunnable(this, 0);
         this.pendingDismiss = pending;
         this.handler.postDelayed(pending, timeout);
      }
   }

   /**
    * Shows the dialog, then pins the window to the top and end edge, 12dp in from the end and 10dp
    * below the anchor's bottom edge.
    */
   public final void showAnchored(View anchor) {
      this.show();
      Dialog dialog = this.dialog;
      Window window = dialog.getWindow();
      if (window != null) {
         BottomDialogBinding binding = this.binding;
         float density = binding.root.getResources().getDisplayMetrics().density;
         int[] location = new int[2];
         anchor.getLocationOnScreen(location);
         int statusBarHeight;
         // The status bar only offsets the position when not in fullscreen
         if (!dialog.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("fullscreen", false)) {
            Resources resources = binding.root.getResources();
            // Looks up the framework's status bar height; a missing resource gives identifier 0
            // and no offset.
            int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
               statusBarHeight = resources.getDimensionPixelSize(identifier);
            } else {
               statusBarHeight = 0;
            }
         } else {
            statusBarHeight = 0;
         }

         WindowManager.LayoutParams attributes = window.getAttributes();
         attributes.gravity = Gravity.TOP | Gravity.END;
         attributes.x = (int) ((float) 12 * density);
         // Anchor top 300, height 100, status bar 50, density 2: y = 300 + 100 - 50 + 20 = 370. A
         // negative result is clamped to 0.
         int y = location[1] + anchor.getHeight() - statusBarHeight + (int) ((float) 10 * density);
         attributes.y = y >= 0 ? y : 0;
         window.setAttributes(attributes);
      }
   }

   /**
    * Reads visibility, so it must run after the content setters. The title's bottom padding is 8dp
    * when a message or list follows and 20dp otherwise. The message's top padding is 2dp under a
    * title and 22dp without one. Sides are 22dp.
    */
   public final void updatePadding() {
      BottomDialogBinding binding = this.binding;
      float density = binding.root.getResources().getDisplayMetrics().density;
      boolean titleVisible = binding.titleText.getVisibility() == View.VISIBLE;
      boolean messageVisible = binding.messageScroll.getVisibility() == View.VISIBLE;
      boolean listVisible = binding.listContainer.getVisibility() == View.VISIBLE;
      TextView titleView = binding.titleText;
      int side = (int) ((float) 22 * density);
      int edge = (int) ((float) 20 * density);
      titleView.setPadding(side, edge, side, (int) ((float) (messageVisible || listVisible ? 8 : 20) * density));
      binding.messageScroll.setPadding(side, (int) ((float) (titleVisible ? 2 : 22) * density), side, edge);
   }
}
