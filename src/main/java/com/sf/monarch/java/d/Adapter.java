/*
 * Renders the rows of a news list from JSON objects stored in NewsFragmentJ.jsonArray, not in the
 * ArrayAdapter's own storage, so both the count and the items come from that shared array. Each
 * getView call first resets a recycled row to a blank state. It then reads the item's "type" and
 * fills the row as an image banner, a styled notification box or a text line. Bitmaps are looked
 * up by id in AdapterCache.cacheMemory, and misses are passed to this adapter's AdapterCache.
 * Sizes are converted with dpToPx or scaled by a dpi() bucket, so MainActivityJ.activity must be
 * set before any row is drawn.
 */
package com.sf.monarch.java.d;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class Adapter extends ArrayAdapter<JSONObject> {

    /**
     * One cache helper per adapter, created from the activity; it receives every image that is not
     * yet in the memory cache.
     */
    private AdapterCache adapterCache;
    /**
     * Static, so every Adapter instance shares it. Each constructor replaces it with an empty
     * list, which resets the record of image URLs the text rows have already requested.
     */
    public static ArrayList arrayList;
    public Adapter(Activity activity) {
        // Resource id 0 and no backing list, so the base class storage stays empty; getCount and
        // getItem are overridden to read NewsFragmentJ.jsonArray instead.
        super(activity, 0);
        adapterCache = new AdapterCache(activity);
        arrayList = new ArrayList();
    }

    @Override public int getCount() {
        // No guard here, so NewsFragmentJ.jsonArray must be non-null before the list asks for a
        // count.
        return NewsFragmentJ.jsonArray.length();
    }
    @Override public JSONObject getItem(int position) {
        // An out-of-range position or a non-object entry makes the JSON call throw; the exception
        // is dropped and null is returned, and getView's catch then handles the failure.
        try {
            return NewsFragmentJ.jsonArray.getJSONObject(position);
        } catch (Exception ex) {}
        return null;
    }
    /**
     * Calls the base method unchanged; the count and the items are re-read from jsonArray on the
     * next layout, so callers update that array before calling this.
     */
    @Override public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        try {

            // Inflates only when no recycled view is passed in. A reused view still carries the
            // visibility, padding, colors and images of the row it showed before, which is why
            // everything below is reset first.
            if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_news_adapter_p2, parent, false);

            // Rows are made non-interactive.
            convertView.setEnabled(false); convertView.setClickable(false);

            View root = convertView.findViewById(R.id.root); //root
            // Neutral state: each type branch below turns on only what it needs, so an unmatched
            // type leaves an empty row with zero padding and wrap-content height.
            root.setBackgroundColor(Color.TRANSPARENT); root.setPadding(0, 0, 0, 0);
            root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            View viewText = convertView.findViewById(R.id.viewText); //tekst
            viewText.setVisibility(View.GONE)
                    ; viewText.setBackgroundColor(Color.TRANSPARENT); viewText.setPadding(0, 0, 0, 0);

            ImageView imageLeft = convertView.findViewById(R.id.imageLeft); imageLeft.setVisibility(View.GONE);
            ImageView imageRight = convertView.findViewById(R.id.imageRight); imageRight.setVisibility(View.GONE);
            // Text defaults are 20dp side padding, left gravity and single line spacing, so a row
            // without gravity or lineSpacing keys does not keep the previous row's values.
            TextView txt = convertView.findViewById(R.id.text); txt.setPadding(dpToPx(20), 0, dpToPx(20), 0); txt.setVisibility(View.GONE); txt.setGravity(Gravity.LEFT); txt.setLineSpacing(0, 1);
            View viewBanner = convertView.findViewById(R.id.viewBanner); viewBanner.setVisibility(View.GONE);
            // Resource 0 clears the banner so a recycled row does not keep the previous bitmap.
            ImageView imageBanner = convertView.findViewById(R.id.imageBanner); imageBanner.setImageResource(0);

            // The three type checks are separate ifs compared case-insensitively, and getItem
            // re-reads the JSON array on every call. A null item throws here, and the catch
            // returns the row as it was reset.
            String type = getItem(position).getString("type");
            if (type.equalsIgnoreCase("image")) {

                //banner
                viewBanner.setVisibility(View.VISIBLE);
                // Banner top and bottom padding are raw pixels; height is read as a string and
                // converted through dpToPx(String).
                root.setPadding(0, getItem(position).getInt("paddingTop"), 0, getItem(position).getInt("paddingBottom"));
                root.getLayoutParams().height = dpToPx(getItem(position).getString("height"));

                if (getItem(position).has("image")) {
                    imageBanner.setImageResource(0);
                    String id = getItem(position).getJSONObject("image").getString("id");
                    String url = getItem(position).getJSONObject("image").getString("url");
                    // Bitmaps are keyed by image id. A hit is set directly, and a miss clears the
                    // view and passes the view, id and url to adapterCache.setImage. Banners skip
                    // the URL list that text rows use.
                    if (AdapterCache.cacheMemory.getBitmap(id) != null) {
                        imageBanner.setImageBitmap(null); imageBanner.setImageBitmap(AdapterCache.cacheMemory.getBitmap(id));
                    } else {
                        imageBanner.setImageBitmap(null); adapterCache.setImage(imageBanner, id, url);
                    }

                    // Banner height is the JSON height divided by a bucket picked from dpi(): up
                    // to 1 divides by 4, up to 2 by 2, below 3.1 by 1.25, and higher values leave
                    // it unchanged. For height 400, dpi 2 gives 200, 2.5 gives 320 and 3.5 gives
                    // 400. Width is used as given.
                    if (dpi() <= 1) {
                        imageBanner.getLayoutParams().height = (getItem(position).getJSONObject("image").getInt("height") / 4);
                    } else if (dpi() <= 2) {
                        imageBanner.getLayoutParams().height = (getItem(position).getJSONObject("image").getInt("height") / 2);
                    } else if (dpi() < 3.1) {
                        imageBanner.getLayoutParams().height = (int) (getItem(position).getJSONObject("image").getInt("height") / 1.25);
                    } else {
                        imageBanner.getLayoutParams().height = (getItem(position).getJSONObject("image").getInt("height"));
                    }

                    imageBanner.getLayoutParams().width = (getItem(position).getJSONObject("image").getInt("width"));
                }

            }


            if (type.equalsIgnoreCase("notifications")) {
                viewText.setVisibility(View.VISIBLE);
                String text = getItem(position).getString("text");
                txt.setText(text);
                // Color.parseColor throws on an unrecognized color string, which ends the binding
                // of this row through the catch.
                txt.setTextColor(Color.parseColor(getItem(position).getString("text_color")));
                txt.setTextSize(getItem(position).getInt("text_size"));
                txt.setVisibility(View.VISIBLE);

                // With a second text part, the plain text just set is replaced by two font-colored
                // segments joined by a space and parsed as HTML. API 24 and later takes the flags
                // argument, and older versions use the one-argument form.
                if (getItem(position).has("text_ii")) {
                    String text1 = "<a><font color="+getItem(position).getString("text_color")+">"+ getItem(position).getString("text") +"</font></a>";
                    String text2 = "<a><font color="+getItem(position).getString("text_color_ii")+">"+ getItem(position).getString("text_ii") +"</font></a>";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        txt.setText(Html.fromHtml(text1+ " " +text2, Html.FROM_HTML_MODE_COMPACT ));
                    } else {
                        txt.setText(Html.fromHtml(text1+ " " +text2));
                    }
                }

                // Font names map to the sans-serif family variants; any other value falls back to
                // plain sans-serif.
                if (getItem(position).getString("font").equalsIgnoreCase("black")) {
                    txt.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
                } else if (getItem(position).getString("font").equalsIgnoreCase("medium")) {
                    txt.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                } else if (getItem(position).getString("font").equalsIgnoreCase("light")) {
                    txt.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                } else {
                    txt.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                }

                // Both gradient stops are the same color, which gives a solid fill. Corner radius
                // and stroke width are raw pixels, and the stroke width is parsed from a string.
                int[] colors = { Color.parseColor( getItem(position).getString("background_color") ), Color.parseColor( getItem(position).getString("background_color") ) };
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                gradientDrawable.setCornerRadius( getItem(position).getInt("radius") );
                gradientDrawable.setStroke(Integer.parseInt(getItem(position).getString("stroke_width")) , Color.parseColor( getItem(position).getString("stroke")));
                viewText.setBackground(gradientDrawable);
                // Text padding and the root's top and bottom padding are raw pixels, while the
                // root's left and right padding are converted from dp.
                viewText.setPadding(0, getItem(position).getInt("text_padding"), 0, getItem(position).getInt("text_padding"));
                root.setPadding(dpToPx(getItem(position).getInt("paddingLeft")), getItem(position).getInt("paddingTop"), dpToPx(getItem(position).getInt("paddingRight")), getItem(position).getInt("paddingBottom"));

                // Only the slot named by layout is shown ("left", or the right slot for any other
                // value). Both image views are still sized in dp below, so whichever is visible
                // gets the item's size.
                if (getItem(position).has("image")) {
                    imageLeft.setImageResource(0);
                    imageRight.setImageResource(0);
                    String id = getItem(position).getJSONObject("image").getString("id");
                    String url = getItem(position).getJSONObject("image").getString("url");
                    if (AdapterCache.cacheMemory.getBitmap(id) != null) {
                        if (getItem(position).getJSONObject("image").getString("layout").equalsIgnoreCase("left")) {
                            imageLeft.setVisibility(View.VISIBLE); imageLeft.setImageBitmap(null); imageLeft.setImageBitmap(AdapterCache.cacheMemory.getBitmap(id));
                        } else {
                            imageRight.setVisibility(View.VISIBLE); imageRight.setImageBitmap(null); imageRight.setImageBitmap(AdapterCache.cacheMemory.getBitmap(id));
                        }
                    } else {
                        if (getItem(position).getJSONObject("image").getString("layout").equalsIgnoreCase("left")) {
                            imageLeft.setVisibility(View.VISIBLE); imageLeft.setImageBitmap(null); adapterCache.setImage(imageLeft, id, url);
                        } else {
                            imageRight.setVisibility(View.VISIBLE); imageRight.setImageBitmap(null); adapterCache.setImage(imageRight, id, url);
                        }
                    }

                    imageLeft.getLayoutParams().height = dpToPx(getItem(position).getJSONObject("image").getInt("height")); imageLeft.getLayoutParams().width = dpToPx(getItem(position).getJSONObject("image").getInt("width"));
                    imageRight.getLayoutParams().height = dpToPx(getItem(position).getJSONObject("image").getInt("height")); imageRight.getLayoutParams().width = dpToPx(getItem(position).getJSONObject("image").getInt("width"));

                }
            }

            if (type.equalsIgnoreCase("text")) {
                viewText.setVisibility(View.VISIBLE); //tekst

                if (getItem(position).has("timestamp")) {
                    // With a timestamp key, the text value is formatted by Dates.unixToDateP2; the
                    // text_ii branch below uses the raw text value instead.
                    txt.setText(Dates.unixToDateP2(getItem(position).getString("text")));
                } else {
                    txt.setText(getItem(position).getString("text"));
                }
                txt.setTextColor(Color.parseColor(getItem(position).getString("text_color")));
                txt.setTextSize(getItem(position).getInt("text_size"));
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
                // Three independent checks; an unrecognized gravity keeps the LEFT default set
                // during the reset.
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

                if (getItem(position).has("lineSpacing")) {
                    // lineSpacing is in dp and is converted to pixels as extra spacing with
                    // multiplier 1; for example, "4" at density 2.0 adds 8px per line.
                    txt.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(getItem(position).getString("lineSpacing")), MainActivityJ.activity.getResources().getDisplayMetrics()), 1);
                }

                if (getItem(position).has("image")) {
                    imageLeft.setImageResource(0);
                    imageRight.setImageResource(0);
                    String id = getItem(position).getJSONObject("image").getString("id");
                    String url = getItem(position).getJSONObject("image").getString("url");
                    if (AdapterCache.cacheMemory.getBitmap(id) != null) { //cache
                        if (getItem(position).getJSONObject("image").getString("layout").equalsIgnoreCase("left")) {
                            imageLeft.setVisibility(View.VISIBLE); imageLeft.setImageBitmap(null); imageLeft.setImageBitmap(AdapterCache.cacheMemory.getBitmap(id));
                        } else {
                            imageRight.setVisibility(View.VISIBLE); imageRight.setImageBitmap(null); imageRight.setImageBitmap(AdapterCache.cacheMemory.getBitmap(id));
                        }
                    } else { //cache
                        // On a cache miss, a URL is passed to setImage only the first time it is
                        // seen since the last constructor call. A later miss for the same URL
                        // leaves both image views hidden.
                        if (!arrayList.contains(url)) {
                            arrayList.add(url);
                            if (getItem(position).getJSONObject("image").getString("layout").equalsIgnoreCase("left")) {
                                imageLeft.setVisibility(View.VISIBLE); imageLeft.setImageBitmap(null); adapterCache.setImage(imageLeft, id, url);
                            } else {
                                imageRight.setVisibility(View.VISIBLE); imageRight.setImageBitmap(null); adapterCache.setImage(imageRight, id, url);
                            }
                        }
                    } //cache

                    imageLeft.getLayoutParams().height = dpToPx(getItem(position).getJSONObject("image").getInt("height")); imageLeft.getLayoutParams().width = dpToPx(getItem(position).getJSONObject("image").getInt("width"));
                    imageRight.getLayoutParams().height = dpToPx(getItem(position).getJSONObject("image").getInt("height")); imageRight.getLayoutParams().width = dpToPx(getItem(position).getJSONObject("image").getInt("width"));

                }

                txt.setVisibility(View.VISIBLE);

                // Top and bottom padding use the same dpi() buckets as banner height; a paddingTop
                // of 40 becomes 10, 20, 32 or 40.
                if (dpi() <= 1) {
                    root.setPadding(0, (getItem(position).getInt("paddingTop") / 4), 0, (getItem(position).getInt("paddingBottom") / 4));
                } else if (dpi() <= 2) {
                    root.setPadding(0, (getItem(position).getInt("paddingTop") / 2), 0, (getItem(position).getInt("paddingBottom") / 2));
                } else if (dpi() < 3.1) {
                    root.setPadding(0, (int) (getItem(position).getInt("paddingTop") / 1.25), 0, (int) (getItem(position).getInt("paddingBottom") / 1.25));
                } else {
                    root.setPadding(0, getItem(position).getInt("paddingTop"), 0, getItem(position).getInt("paddingBottom"));
                }

                // A height of 0 takes the text view's layout height through dpToPx; any other
                // value is converted from its string form through dpToPx(String).
                if (getItem(position).getInt("height") == 0) {
                    root.getLayoutParams().height = dpToPx(txt.getLayoutParams().height);
                } else {
                    root.getLayoutParams().height = dpToPx(getItem(position).getString("height"));
                }
            }

            return convertView;
        } catch (Exception ex) {
            // Any exception, such as a missing key, a null item or a bad color, is logged, and the
            // row is returned as far as it was bound.
            Log.e("::_", "newsFragment adapter exception "+ex.getMessage());
        }
        return convertView;
    }

    /**
     * Parses a decimal dp string and truncates the result to pixels; "12.5" at density 2.75 gives
     * 34. A non-numeric string throws.
     */
    public int dpToPx(String dp) {
        return (int) (Float.parseFloat(dp) * MainActivityJ.activity.getResources().getDisplayMetrics().density);
    }
    /**
     * Truncates rather than rounds; 15dp at density 1.5 gives 22, not 22.5.
     */
    public int dpToPx(int dp) {
        return (int) (dp * MainActivityJ.activity.getResources().getDisplayMetrics().density);
    }
    /**
     * The same conversion without truncation.
     */
    public float dpFloat(int dp) {
        return dp * MainActivityJ.activity.getResources().getDisplayMetrics().density;
    }
    /**
     * Divides by densityDpi over the 160 baseline. At densityDpi 480 the divisor is 3, so 300px
     * gives 100dp.
     */
    public static float px2dp(float px) {
        return px/ (MainActivityJ.activity.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
    /**
     * Delegates to MainActivityJ, and the cast requires MainActivityJ.activity to be a
     * MainActivityJ instance.
     */
    public float dpi() {
        return ((MainActivityJ) MainActivityJ.activity).dpi();
    }

}
