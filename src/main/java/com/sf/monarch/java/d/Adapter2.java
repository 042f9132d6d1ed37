/*
 * Renders a second news list from NewsFragmentJ.jsonArray2 with the same row layout as Adapter,
 * but binds only items whose type is "text"; any other type leaves the reset, empty row. getView
 * resets a recycled row, then applies the item's text, color, size, font, gravity, line spacing,
 * an optional side image and dpi-scaled padding. Cached bitmaps come from
 * AdapterCache.cacheMemory. Misses go to this adapter's own AdapterCache and its own static URL
 * list, which is kept apart from Adapter's.
 */
package com.sf.monarch.java.d;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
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

import java.util.ArrayList;

import org.json.JSONObject;

public class Adapter2 extends ArrayAdapter<JSONObject> {

    private AdapterCache adapterCache;
    /**
     * Static list of image URLs already passed to setImage, shared by all Adapter2 instances and
     * emptied by each constructor.
     */
    public static ArrayList arrayList;
    public Adapter2(Activity activity) {
        super(activity, 0);
        adapterCache = new AdapterCache(activity);
        arrayList = new ArrayList();
    }

    @Override public int getCount() {
        // A null jsonArray2 or any other failure gives a count of 0, so the list shows nothing
        // until the array is set.
        try {
            return NewsFragmentJ.jsonArray2.length();
        } catch (Exception ex) {}
        return 0;
    }
    @Override public JSONObject getItem(int position) {
        try {
            // An out-of-range position or a non-object entry returns null; the exception this
            // causes in getView is absorbed there.
            return NewsFragmentJ.jsonArray2.getJSONObject(position);
        } catch (Exception ex) {}
        return null;
    }
    @Override public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        try {

            // Recycled rows keep their old state, so the lines below reset visibility, padding,
            // colors, gravity and line spacing before binding. The banner views in the shared
            // layout are not touched here.
            if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_news_adapter_p2, parent, false);

            convertView.setEnabled(false); convertView.setClickable(false);

            View root = convertView.findViewById(R.id.root); //root
            root.setBackgroundColor(Color.TRANSPARENT); root.setPadding(0, 0, 0, 0);
            root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            View viewText = convertView.findViewById(R.id.viewText); //tekst
            viewText.setVisibility(View.GONE)
            ; viewText.setBackgroundColor(Color.TRANSPARENT); viewText.setPadding(0, 0, 0, 0);

            ImageView imageLeft = convertView.findViewById(R.id.imageLeft); imageLeft.setVisibility(View.GONE);
            ImageView imageRight = convertView.findViewById(R.id.imageRight); imageRight.setVisibility(View.GONE);
            TextView txt = convertView.findViewById(R.id.text); txt.setPadding(dpToPx(20), 0, dpToPx(20), 0); txt.setVisibility(View.GONE); txt.setGravity(Gravity.LEFT); txt.setLineSpacing(0, 1);

            // Only text items are bound. A null item throws here, and the empty catch returns the
            // reset row without logging.
            if (getItem(position).getString("type").equalsIgnoreCase("text")) {
                viewText.setVisibility(View.VISIBLE); //tekst

                // With a timestamp key, the text value goes through Dates.unixToDateP2; the
                // text_ii branch below uses the raw value.
                if (getItem(position).has("timestamp")) {
                    txt.setText(Dates.unixToDateP2(getItem(position).getString("text")));
                } else {
                    txt.setText(getItem(position).getString("text"));
                }
                txt.setTextColor(Color.parseColor(getItem(position).getString("text_color")));
                txt.setTextSize(getItem(position).getInt("text_size"));
                // A second text part replaces the plain text with two font-colored HTML segments
                // joined by a space; API 24 and later passes the compact-mode flag.
                if (getItem(position).has("text_ii")) {
                    String text1 = "<a><font color="+getItem(position).getString("text_color")+">"+ getItem(position).getString("text") +"</font></a>";
                    String text2 = "<a><font color="+getItem(position).getString("text_color_ii")+">"+ getItem(position).getString("text_ii") +"</font></a>";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        txt.setText(Html.fromHtml(text1+ " " +text2, Html.FROM_HTML_MODE_COMPACT ));
                    } else {
                        txt.setText(Html.fromHtml(text1+ " " +text2));
                    }
                }
                if (getItem(position).getString("font").equalsIgnoreCase("black")) {
                    txt.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
                } else if (getItem(position).getString("font").equalsIgnoreCase("medium")) {
                    txt.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                } else if (getItem(position).getString("font").equalsIgnoreCase("light")) {
                    txt.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                } else {
                    txt.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                }
                // An unrecognized gravity keeps the LEFT default from the reset.
                if (getItem(position).has("gravity")) {
                    if (getItem(position).getString("gravity").equalsIgnoreCase("right")) {
                        txt.setGravity(Gravity.RIGHT);
                    }
                    if (getItem(position).getString("gravity").equalsIgnoreCase("left")) {
                        txt.setGravity(Gravity.LEFT);
                    }
                    if (getItem(position).getString("gravity").equalsIgnoreCase("center")) {
                        txt.setGravity(Gravity.CENTER);
                    }
                }

                // Converts dp to pixels of extra spacing; "3" at density 3.0 adds 9px.
                if (getItem(position).has("lineSpacing")) {
                    txt.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(getItem(position).getString("lineSpacing")), MainActivityJ.activity.getResources().getDisplayMetrics()), 1);
                }

                if (getItem(position).has("image")) {
                    imageLeft.setImageResource(0);
                    imageRight.setImageResource(0);
                    String id = getItem(position).getJSONObject("image").getString("id");
                    String url = getItem(position).getJSONObject("image").getString("url");
                    // Looks up the bitmap by image id; the layout value picks the left view for
                    // "left" and the right view otherwise.
                    if (AdapterCache.cacheMemory.getBitmap(id) != null) { //cache
                        if (getItem(position).getJSONObject("image").getString("layout").equalsIgnoreCase("left")) {
                            imageLeft.setVisibility(View.VISIBLE); imageLeft.setImageBitmap(null); imageLeft.setImageBitmap(AdapterCache.cacheMemory.getBitmap(id));
                        } else {
                            imageRight.setVisibility(View.VISIBLE); imageRight.setImageBitmap(null); imageRight.setImageBitmap(AdapterCache.cacheMemory.getBitmap(id));
                        }
                    } else { //cache
                        // A URL is passed to setImage only on its first miss since construction;
                        // later misses for it leave both image views hidden.
                        if (!arrayList.contains(url)) {
                            arrayList.add(url);
                            if (getItem(position).getJSONObject("image").getString("layout").equalsIgnoreCase("left")) {
                                imageLeft.setVisibility(View.VISIBLE); imageLeft.setImageBitmap(null); adapterCache.setImage(imageLeft, id, url);
                            } else {
                                imageRight.setVisibility(View.VISIBLE); imageRight.setImageBitmap(null); adapterCache.setImage(imageRight, id, url);
                            }
                        }
                    } //cache

                    // Both views are sized in dp, so whichever one is shown gets the item's size.
                    imageLeft.getLayoutParams().height = dpToPx(getItem(position).getJSONObject("image").getInt("height")); imageLeft.getLayoutParams().width = dpToPx(getItem(position).getJSONObject("image").getInt("width"));
                    imageRight.getLayoutParams().height = dpToPx(getItem(position).getJSONObject("image").getInt("height")); imageRight.getLayoutParams().width = dpToPx(getItem(position).getJSONObject("image").getInt("width"));

                }

                txt.setVisibility(View.VISIBLE);

                // dpi() buckets divide padding by 4, 2, 1.25 or 1; a paddingBottom of 24 becomes
                // 6, 12, 19 or 24.
                if (dpi() <= 1) {
                    root.setPadding(0, (getItem(position).getInt("paddingTop") / 4), 0, (getItem(position).getInt("paddingBottom") / 4));
                } else if (dpi() <= 2) {
                    root.setPadding(0, (getItem(position).getInt("paddingTop") / 2), 0, (getItem(position).getInt("paddingBottom") / 2));
                } else if (dpi() < 3.1) {
                    root.setPadding(0, (int) (getItem(position).getInt("paddingTop") / 1.25), 0, (int) (getItem(position).getInt("paddingBottom") / 1.25));
                } else {
                    root.setPadding(0, getItem(position).getInt("paddingTop"), 0, getItem(position).getInt("paddingBottom"));
                }

                // A height of 0 uses the text view's layout height through dpToPx; any other value
                // is converted from its string form.
                if (getItem(position).getInt("height") == 0) {
                    root.getLayoutParams().height = dpToPx(txt.getLayoutParams().height);
                } else {
                    root.getLayoutParams().height = dpToPx(getItem(position).getString("height"));
                }
            }

            return convertView;
        } catch (Exception ex) {
        }
        // Reached only after an exception, which is swallowed; the row comes back as far as it was
        // bound.
        return convertView;
    }

    /**
     * The cast requires MainActivityJ.activity to be a MainActivityJ instance.
     */
    public float dpi() {
        return ((MainActivityJ) MainActivityJ.activity).dpi();
    }

    /**
     * Truncates to whole pixels; "10.5" at density 2.0 gives 21, and a non-numeric string throws.
     */
    public int dpToPx(String dp) {
        return (int) (Float.parseFloat(dp) * MainActivityJ.activity.getResources().getDisplayMetrics().density);
    }
    public int dpToPx(int dp) {
        return (int) (dp * MainActivityJ.activity.getResources().getDisplayMetrics().density);
    }

}
