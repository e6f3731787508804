// Stand-in for top.defaults.colorpicker.ColorPickerPopup of the ColorPicker library
// (com.github.duanhong169:colorpicker, not served here): the Builder members and show(View,
// ColorPickerObserver) that SettingsActivity calls. It shows a popup window over the given view
// where the user sets hue, saturation, brightness and alpha with sliders; the OK button hands
// the chosen colour to the observer.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerPopup {

    /** Receives the colour the user picked. */
    public interface ColorPickerObserver {
        void onColorPicked(int color);
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.RED;
        private boolean enableBrightness = true;
        private boolean enableAlpha = false;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            enableBrightness = enable;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    private final Builder b;
    private final float[] hsv = new float[3];
    private int alpha;

    private ColorPickerPopup(Builder builder) {
        b = builder;
        Color.colorToHSV(builder.initialColor, hsv);
        alpha = Color.alpha(builder.initialColor);
    }

    private int color() {
        return Color.HSVToColor(alpha, hsv);
    }

    public void show(View parent, ColorPickerObserver observer) {
        Context context = b.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        View indicator = new View(context);
        indicator.setVisibility(b.showIndicator ? View.VISIBLE : View.GONE);
        root.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 3));
        TextView value = new TextView(context);
        value.setVisibility(b.showValue ? View.VISIBLE : View.GONE);
        root.addView(value);
        Runnable refresh = () -> {
            indicator.setBackgroundColor(color());
            value.setText(String.format("#%08X", color()));
        };
        refresh.run();

        // This stub sets hue and saturation with two sliders, where the library picks them on a
        // colour wheel. Hue runs from 0 to 359 degrees, and saturation and brightness run from 0
        // to 100, which are then divided by 100.
        addSlider(root, 359, Math.round(hsv[0]), true, p -> hsv[0] = p, refresh);
        addSlider(root, 100, Math.round(hsv[1] * 100), true, p -> hsv[1] = p / 100f, refresh);
        addSlider(root, 100, Math.round(hsv[2] * 100), b.enableBrightness, p -> hsv[2] = p / 100f, refresh);
        addSlider(root, 255, alpha, b.enableAlpha, p -> alpha = p, refresh);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(b.cancelTitle);
        Button ok = new Button(context);
        ok.setText(b.okTitle);
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);

        PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cancel.setOnClickListener(v -> popup.dismiss());
        ok.setOnClickListener(v -> {
            popup.dismiss();
            observer.onColorPicked(color());
        });
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private interface Setter {
        void set(int progress);
    }

    private static void addSlider(LinearLayout root, int max, int progress, boolean shown, Setter setter, Runnable refresh) {
        SeekBar bar = new SeekBar(root.getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setVisibility(shown ? View.VISIBLE : View.GONE);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                setter.set(p);
                refresh.run();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(bar);
    }
}
