/*
 * Builds the rows of a styled list from the static jsonArrayTerms on CelsiusWalletsActivity. Each
 * JSON item carries its own text, colours, font, padding, height and an optional image. getView
 * resets every view in the row to a hidden, unpadded state, then fills it only for items of type
 * header; any other type leaves just the grey background. Remote images go through an
 * AdapterCache2, checking its shared memory cache synchronously before a background load. Sizes in
 * dp are converted to pixels with the density of MainActivityJ.activity.
 */
package com.sf.monarch.java.a.Celsius.P1;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.monarch.R;
import com.sf.monarch.java.MainActivityJ;
import com.util.classes.Dates;

import org.json.JSONObject;

// adapter - terms
public class AdapterP3 extends ArrayAdapter<JSONObject> {

    /**
     * Creating this loader replaces AdapterCache2's static memory cache with a new one.
     */
    private AdapterCache2 adapterCache;

    public AdapterP3(Activity activity) {
        super(activity, 0);
        adapterCache = new AdapterCache2(activity);
    }

    @Override
    public int getCount() {
        try {
            // Any failure, such as the static array still being null, reports an empty list
            // instead of throwing.
            return CelsiusWalletsActivity.jsonArrayTerms.length();
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public JSONObject getItem(int i) {
        try {
            // Null for a bad index or a non-object entry. The first getString in getView then
            // throws, and the row is returned in its reset state.
            return CelsiusWalletsActivity.jsonArrayTerms.getJSONObject(i);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        try {

            if (row == null) row = LayoutInflater.from(getContext()).inflate(R.layout.activity_celsius_adapter_p3, parent, false);

            row.setEnabled(false);
            row.setClickable(false);

            View root = row.findViewById(R.id.root);
            // From here to the gravity reset, the row is put into one known state on every bind,
            // since recycled rows keep what the last item set.
            root.setBackgroundColor(Color.parseColor("#f0f0f0"));
            root.setPadding(0, 0, 0, 0);
            root.getLayoutParams().height = root.getLayoutParams().height;

            View view = row.findViewById(R.id.view);
            view.setVisibility(View.GONE);

            final ImageView image = row.findViewById(R.id.image);
            final View viewHeader = row.findViewById(R.id.viewHeader);

            viewHeader.setBackgroundColor(Color.TRANSPARENT);
            viewHeader.setPadding(0, 0, 0, 0);

            final ImageView imageLogo = row.findViewById(R.id.imageLogo);
            final ImageView imageLogo2 = row.findViewById(R.id.imageLogo2);
            final TextView text = row.findViewById(R.id.text);
            text.setPadding(dpToPx(20), 0, dpToPx(20), 0);

            imageLogo.setVisibility(View.GONE);
            imageLogo2.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            text.setGravity(Gravity.LEFT);
            viewHeader.setVisibility(View.GONE);
            view.setVisibility(View.GONE);

            // A missing type key throws, leaving the reset row.
            if (getItem(position).getString("type").equalsIgnoreCase("header")) {

                viewHeader.setVisibility(View.VISIBLE);

                // Only the presence of title_date matters, not its value. The title is then passed
                // to Dates.unixToDateP2 as a Unix time instead of being shown as written.
                if (getItem(position).has("title_date")) {
                    text.setText(Dates.unixToDateP2(getItem(position).getString("title")));
                } else {
                    text.setText(getItem(position).getString("title"));
                }

                // A colour that Color.parseColor rejects throws IllegalArgumentException, and the
                // rest of the header is skipped with its text still hidden.
                text.setTextColor(Color.parseColor(getItem(position).getString("text_color")));
                // The size is in sp. The padding values that follow are pixel counts divided by a
                // step chosen from dpi(). A paddingTop of 40 gives 10 at dpi 1 or less, 20 up to
                // 2, 32 below 3, and 40 from 3 up.
                text.setTextSize(getItem(position).getInt("text_size"));

                // scale the padding by screen density
                if (dpi() <= 1)
                    root.setPadding(0, getItem(position).getInt("paddingTop") / 4, 0, getItem(position).getInt("paddingBottom") / 4);
                else if (dpi() <= 2)
                    root.setPadding(0, getItem(position).getInt("paddingTop") / 2, 0, getItem(position).getInt("paddingBottom") / 2);
                else if (dpi() < 3)
                    root.setPadding(0, (int) ((getItem(position).getInt("paddingTop")) / 1.25), 0, (int) ((getItem(position).getInt("paddingBottom")) / 1.25));
                else
                    root.setPadding(0, getItem(position).getInt("paddingTop"), 0, getItem(position).getInt("paddingBottom"));

                if (getItem(position).getString("font").equalsIgnoreCase("black")) {
                    text.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
                } else if (getItem(position).getString("font").equalsIgnoreCase("medium")) {
                    text.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                } else if (getItem(position).getString("font").equalsIgnoreCase("light")) {
                    text.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                } else {
                    text.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                }

                if (getItem(position).getString("title").equalsIgnoreCase("market is up")) {

                    // Only for a title of "market is up", in any case. title_ii must be numeric,
                    // and the sign test runs on the formatted text. "-1.234" shows as "Market is
                    // down -1.23%" in text_color_negative, and "0.5" as "Market is up +0.50%" in
                    // text_color_positive.
                    String x = String.format("%,.2f", Double.valueOf(getItem(position).getString("title_ii")));

                    String strFinal = "";
                    String strTitle = "";

                    if (x.contains("-")) {
                        strFinal = "<a><font color="+getItem(position).getString("text_color_negative")+">"+x+"%</font></a>";
                        strTitle = "Market is down ";
                    } else {
                        strFinal = "<a><font color="+getItem(position).getString("text_color_positive")+">+"+x+"%</font></a>";
                        strTitle = "Market is up ";
                    }

                    // The two-argument Html.fromHtml exists only from API 24, so older devices use
                    // the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        text.setText(Html.fromHtml(strTitle+strFinal, 0 | 63));
                    } else {
                        text.setText(Html.fromHtml(strTitle+strFinal));
                    }

                }

                // Runs after the market block and overwrites its text when both keys exist. The
                // result is title in text_color, a space, then title_ii in text_color_ii.
                if (getItem(position).has("title_ii") && getItem(position).has("text_color_ii")) {

                    String color_i = "<a><font color=" + getItem(position).getString("text_color") + ">" + getItem(position).getString("title") + "</font></a>";
                    String color_ii = "<a><font color=" + getItem(position).getString("text_color_ii") + ">" + getItem(position).getString("title_ii") + "</font></a>";

                    String text_final = color_i + " " + color_ii;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        text.setText(Html.fromHtml(text_final, 0 | 63));
                    } else {
                        text.setText(Html.fromHtml(text_final));
                    }

                }

                // Any other value keeps the LEFT gravity set during the reset.
                if (getItem(position).has("gravity")) {
                    if (getItem(position).getString("gravity").equalsIgnoreCase("right")) text.setGravity(Gravity.RIGHT);
                    if (getItem(position).getString("gravity").equalsIgnoreCase("left")) text.setGravity(Gravity.LEFT);
                    if (getItem(position).getString("gravity").equalsIgnoreCase("center")) text.setGravity(Gravity.CENTER);
                }

                if (getItem(position).has("button")) { }

                if (getItem(position).has("image")) {
                    if (getItem(position).getJSONObject("image").has("layout")) {
                        // A layout of right shows imageLogo2; anything else shows imageLogo and
                        // gives the text 12 dp of left padding only. Height and width are dp
                        // strings, so "24" at density 3 gives 72 px.
                        if (getItem(position).getJSONObject("image").getString("layout").equalsIgnoreCase("right")) {
                            imageLogo.setVisibility(View.GONE);
                            imageLogo2.setVisibility(View.VISIBLE);
                            imageLogo2.getLayoutParams().height = dpToPx(getItem(position).getJSONObject("image").getString("height"));
                            imageLogo2.getLayoutParams().width = dpToPx(getItem(position).getJSONObject("image").getString("width"));
                        } else {
                            imageLogo.setVisibility(View.VISIBLE);
                            imageLogo2.setVisibility(View.GONE);
                            text.setPadding(dpToPx(12), 0, 0, 0);
                            imageLogo.getLayoutParams().height = dpToPx(getItem(position).getJSONObject("image").getString("height"));
                            imageLogo.getLayoutParams().width = dpToPx(getItem(position).getJSONObject("image").getString("width"));
                        }
                    }

                    if (getItem(position).getJSONObject("image").has("url")) {
                        if (!getItem(position).getJSONObject("image").getString("url").isEmpty()) {

                            final ImageView logo = getItem(position).getJSONObject("image").optString("layout").equalsIgnoreCase("right") ? imageLogo2 : imageLogo;
                            // Cleared before the lookup, so a recycled row does not show the
                            // previous item's image while a load is pending.
                            logo.setImageResource(0);

                            // Required whenever the URL is non-empty; it keys both the memory
                            // cache and the cache file.
                            String strID = getItem(position).getJSONObject("image").getString("id");
                            String strURL = getItem(position).getJSONObject("image").getString("url");

                            if (AdapterCache2.cacheMemory.getBitmap(strID) != null) {
                                logo.setImageBitmap(null);
                                logo.setImageBitmap(AdapterCache2.cacheMemory.getBitmap(strID));
                            } else {
                                logo.setImageBitmap(null);
                                adapterCache.setImage(logo, strID, strURL);
                            }

                        }
                    }

                }

                // getInt also accepts a numeric string. A height of 0 takes the text view's layout
                // height as dp. Otherwise the string is parsed as dp, so "48" at density 2.5 gives
                // 120 px.
                if (getItem(position).getInt("height") == 0) {
                    root.getLayoutParams().height = dpToPx(text.getLayoutParams().height);
                } else {
                    root.getLayoutParams().height = dpToPx(getItem(position).getString("height"));
                }

                // Text becomes visible only if every step above succeeded.
                text.setVisibility(View.VISIBLE);

            }

            return row;

        } catch (Exception e) {
            Log.e("::_", "adapterp3 exception " + e.getMessage());
        }

        return row;

    }

    public float dpi() {
        // Requires MainActivityJ.activity to be a MainActivityJ; the value from its dpi() picks
        // the padding step.
        return (((MainActivityJ) MainActivityJ.activity).dpi());
    }

    public int dpToPx(String strDp) {
        // Truncates the scaled value, so "1.5" at density 2.625 gives 3 px (from 3.9375). A
        // non-numeric string throws NumberFormatException, which the catch in getView logs.
        float dp = Float.parseFloat(strDp);
        return (int) (dp * MainActivityJ.activity.getResources().getDisplayMetrics().density);
    }

    public int dpToPx(int intDp) {
        float dp = intDp;
        return (int) (dp * MainActivityJ.activity.getResources().getDisplayMetrics().density);
    }

}
