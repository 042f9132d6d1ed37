/*
 * Renders the buy/sell coin list and routes buy and sell taps to the next screen. Rows come
 * straight from the static SendwyreCoins.jsonArray, not from the ArrayAdapter's own storage, so
 * the owning screen must replace that array and then call notifyDataSetChanged. Each entry is
 * drawn as one of three row kinds: a title (header or footer), a styled message box, or a wallet
 * card whose colours, radius and opacity come from the entry's "wallet" object. The click listener
 * finds a tapped button's row from SendwyreCoins.listView and opens a buy or sell screen, passing
 * the entry's fields as string extras.
 */
package com.sf.monarch.java.a.Sendwyre.P1;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sf.monarch.R;
import com.sf.monarch.java.a.Sendwyre.P2.SendwyreSelection;
import com.sf.monarch.java.a.Sendwyre.P3.SendwyreActivity;
import com.sf.monarch.java.a.Sendwyre.P4.SendwyreData;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Prefs;
import com.util.classes.Strings;
import com.util.extensions.ActivityX;

import org.json.JSONObject;

/**
 * The ArrayAdapter is built with no objects, so count and items must come from the overrides
 * below.
 */
public class Adapter extends ArrayAdapter<JSONObject> {

    private ActivityX activity;

    public Adapter(ActivityX activityX) {
        super(activityX, 0);
        activity = activityX;
    }

    @Override
    public int getCount() {
        // Reads the shared array on every call, so a reassigned array is picked up on the next
        // layout pass without rebuilding the adapter.
        return SendwyreCoins.jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null for an unreadable entry, so callers chaining getString on the result throw
        // and fall into their own catch blocks.
        try {
            return SendwyreCoins.jsonArray.getJSONObject(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Binds one row. A recycled convertView keeps the previous row's visibility, height, alpha
        // and logo, so the first block resets all of these before the entry's kind is chosen.
        ImageView iLogo;
        TextView tName, tPrice, tCrypto, tSymbol, tSymbol2;
        TextView tUSD, textTiny;
        TextView text, textMessage;
        View vWallet, viewMessage, v, vCircle;
        try {
            if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_sendwyre_coins_adapter, parent, false);
            convertView.setEnabled(false);
            iLogo = convertView.findViewById(R.id.iLogo);
            tName = convertView.findViewById(R.id.tName);
            tPrice = convertView.findViewById(R.id.tPrice);
            tCrypto = convertView.findViewById(R.id.tCrypto);
            tSymbol = convertView.findViewById(R.id.tSymbol);
            tSymbol2 = convertView.findViewById(R.id.tSymbol2);
            tUSD = convertView.findViewById(R.id.textUSD);
            text = convertView.findViewById(R.id.text);
            textTiny = convertView.findViewById(R.id.textTiny);
            textMessage = convertView.findViewById(R.id.textMessage);
            viewMessage = convertView.findViewById(R.id.viewMessage);
            vCircle = convertView.findViewById(R.id.vCircle);
            vCircle.setBackgroundResource(R.drawable.view_shadow_circle);
            vWallet = convertView.findViewById(R.id.vWallet);
            v = convertView.findViewById(R.id.root);
            // Clears the logo so title and message rows, and symbols with no matching drawable
            // below, show no stale icon.
            iLogo.setImageResource(0);
            text.setVisibility(View.GONE);
            textTiny.setVisibility(View.GONE);
            viewMessage.setVisibility(View.GONE);
            vWallet.setVisibility(View.VISIBLE);
            // 72 dp is the wallet-card height; the title and message branches override it.
            v.getLayoutParams().height = (int) activity.dpToPx(72);
            tName.setAlpha(1);
            tSymbol.setAlpha(1);
            tPrice.setAlpha(1);
            tCrypto.setAlpha(1);
            tSymbol2.setAlpha(1);
            tUSD.setAlpha(1);
            // A "title" key wins over "message"; an entry with neither is treated as a wallet
            // card.
            boolean isTitle = SendwyreCoins.jsonArray.getJSONObject(position).has("title");
            boolean isMessage = SendwyreCoins.jsonArray.getJSONObject(position).has("message");
            String symbol = "";
            if (isTitle) {
                Log.e("::_", "hasTitle ");
                // Footers use the small text view and take that view's layout height. Any other
                // title type uses the larger text at a fixed 49 dp. Both read text_size as a
                // string parsed to float.
                if (SendwyreCoins.jsonArray.getJSONObject(position).getString("type").equalsIgnoreCase("footer")) {
                    textTiny.setTextColor(Color.parseColor(SendwyreCoins.jsonArray.getJSONObject(position).getString("text_color")));
                    textTiny.setTextSize(Float.parseFloat(SendwyreCoins.jsonArray.getJSONObject(position).getString("text_size")));
                    textTiny.setText(SendwyreCoins.jsonArray.getJSONObject(position).getString("title"));
                    textTiny.setVisibility(View.VISIBLE);
                    vWallet.setVisibility(View.GONE);
                    // The view's layout height, not its measured height, is copied, so this row's
                    // height follows whatever the layout file declares for textTiny.
                    v.getLayoutParams().height = textTiny.getLayoutParams().height;
                } else {
                    text.setTextColor(Color.parseColor(SendwyreCoins.jsonArray.getJSONObject(position).getString("text_color")));
                    text.setTextSize(Float.parseFloat(SendwyreCoins.jsonArray.getJSONObject(position).getString("text_size")));
                    text.setText(SendwyreCoins.jsonArray.getJSONObject(position).getString("title"));
                    text.setVisibility(View.VISIBLE);
                    vWallet.setVisibility(View.GONE);
                    v.getLayoutParams().height = (int) activity.dpToPx(49);
                }
            } else if (isMessage) {
                Log.e("::_", "hasMessage ");
                // Message rows are informational. The wallet card and title text are hidden so
                // only the message box shows.
                convertView.setClickable(false);
                text.setVisibility(View.GONE);
                vWallet.setVisibility(View.GONE);
                viewMessage.setVisibility(View.VISIBLE);
                // The row takes the message box's declared layout height.
                v.getLayoutParams().height = viewMessage.getLayoutParams().height;
                textMessage.setText(SendwyreCoins.jsonArray.getJSONObject(position).getString("message"));
                textMessage.setTextColor(Color.parseColor(SendwyreCoins.jsonArray.getJSONObject(position).getString("text_color")));
                // Unlike the title branch, text_size is read here as an int, so a non-integer
                // value throws and skips the rest of this binding.
                textMessage.setTextSize(SendwyreCoins.jsonArray.getJSONObject(position).getInt("text_size"));
                // Both gradient stops use background_color, so the message box gets a solid fill
                // rather than a visible gradient.
                int[] colors1 = new int[] {
                        Color.parseColor(SendwyreCoins.jsonArray.getJSONObject(position).getString("background_color")),
                        Color.parseColor(SendwyreCoins.jsonArray.getJSONObject(position).getString("background_color"))
                };
                GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors1);
                gd1.setCornerRadius(SendwyreCoins.jsonArray.getJSONObject(position).getInt("radius"));
                // The stroke width is parsed from a string in pixels; for example "2" with stroke
                // "#FFFFFF" draws a 2 px white border around the rounded box.
                gd1.setStroke(Integer.parseInt(getItem(position).getString("stroke_width")),
                        Color.parseColor(SendwyreCoins.jsonArray.getJSONObject(position).getString("stroke")));
                viewMessage.setBackground(gd1);
            } else {
                Log.e("::_", "else ");
                vWallet.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                viewMessage.setVisibility(View.GONE);
                String name = SendwyreCoins.jsonArray.getJSONObject(position).getString("name");
                // Only this branch sets symbol, so the logo checks after the if/else match nothing
                // for title and message rows.
                symbol = SendwyreCoins.jsonArray.getJSONObject(position).getString("symbol");
                String price = SendwyreCoins.jsonArray.getJSONObject(position).getString("price");
                String crypto = SendwyreCoins.jsonArray.getJSONObject(position).getString("crypto");
                String symbolB = SendwyreCoins.jsonArray.getJSONObject(position).getString("symbol");
                String decimals = SendwyreCoins.jsonArray.getJSONObject(position).getString("decimals");
                tName.setText(name);
                tSymbol.setText(symbol);
                // Price is shown with a leading dollar sign. The crypto amount is formatted with
                // the entry's "decimals" value.
                tPrice.setText("$" + Strings.formatDefault(price));
                tCrypto.setText(Strings.cryptoDefault(crypto, decimals));
                tSymbol2.setText(symbolB);
                // One wallet.alpha value is applied to every view in the card, so a value such as
                // "0.4" dims the whole card evenly.
                iLogo.setAlpha(Float.parseFloat(getItem(position).getJSONObject("wallet").getString("alpha")));
                vCircle.setAlpha(Float.parseFloat(getItem(position).getJSONObject("wallet").getString("alpha")));
                tName.setAlpha(Float.parseFloat(getItem(position).getJSONObject("wallet").getString("alpha")));
                tSymbol.setAlpha(Float.parseFloat(getItem(position).getJSONObject("wallet").getString("alpha")));
                tPrice.setAlpha(Float.parseFloat(getItem(position).getJSONObject("wallet").getString("alpha")));
                tCrypto.setAlpha(Float.parseFloat(getItem(position).getJSONObject("wallet").getString("alpha")));
                tSymbol2.setAlpha(Float.parseFloat(getItem(position).getJSONObject("wallet").getString("alpha")));
                tUSD.setAlpha(Float.parseFloat(getItem(position).getJSONObject("wallet").getString("alpha")));
                // The card background is a top-left to bottom-right gradient from
                // wallet.gradient.start to end, with corners rounded by wallet.radius.
                int[] colors = new int[] {
                        Color.parseColor(getItem(position).getJSONObject("wallet").getJSONObject("gradient").getString("start")),
                        Color.parseColor(getItem(position).getJSONObject("wallet").getJSONObject("gradient").getString("end"))
                };
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                gd.setCornerRadius(Float.parseFloat(getItem(position).getJSONObject("wallet").getString("radius")));
                vWallet.setBackground(gd);
            }


            // Each check is independent; at most one can match, and unlisted symbols keep the logo
            // cleared above.
            if (symbol.equalsIgnoreCase("BTC")) iLogo.setImageResource(R.drawable.tiny_btc);
            if (symbol.equalsIgnoreCase("ETH")) iLogo.setImageResource(R.drawable.tiny_eth);
            if (symbol.equalsIgnoreCase("BCH")) iLogo.setImageResource(R.drawable.tiny_bch);
            if (symbol.equalsIgnoreCase("LTC")) iLogo.setImageResource(R.drawable.tiny_ltc);
            if (symbol.equalsIgnoreCase("XLM")) iLogo.setImageResource(R.drawable.tiny_xlm);
            if (symbol.equalsIgnoreCase("DGB")) iLogo.setImageResource(R.drawable.tiny_dgb);
            if (symbol.equalsIgnoreCase("XRP")) iLogo.setImageResource(R.drawable.tiny_xrp);
            if (symbol.equalsIgnoreCase("CEL")) iLogo.setImageResource(R.drawable.tiny_cel);
            if (symbol.equalsIgnoreCase("AAVE")) iLogo.setImageResource(R.drawable.tiny_aave);
        } catch (Exception e) {
            Log.e("::_SendwyreCoins", "adapter getView exception " + e.getMessage());
        }
        return convertView;
    }

    /**
     * The tapped view's parent is taken as the row, and its list position selects the entry. Both
     * actions pass the same ten entry fields plus an "argOption" of BUY or SELL.
     */
    View.OnClickListener onClickListener = v -> {
        int position;
        try {
            position = SendwyreCoins.listView.getPositionForView((View)v.getParent());
            switch (v.getId()) {
                // Buy always opens SendwyreSelection. A missing field in the entry aborts the
                // launch and is only logged.
                case R.id.bBuy:
                    try {
                        Intent intent = new Intent(activity, SendwyreSelection.class);
                        intent.putExtra("argName", getItem(position).getString("name"));
                        intent.putExtra("argSymbol", getItem(position).getString("symbol"));
                        intent.putExtra("argValue", getItem(position).getString("value"));
                        intent.putExtra("argPrice", getItem(position).getString("price"));
                        intent.putExtra("argCrypto", getItem(position).getString("crypto"));
                        intent.putExtra("argToken", getItem(position).getString("token"));
                        intent.putExtra("argContract", getItem(position).getString("contract"));
                        intent.putExtra("argHex", getItem(position).getString("hex"));
                        intent.putExtra("argAvailable", getItem(position).getString("available"));
                        intent.putExtra("argDecimals", getItem(position).getString("decimals"));
                        intent.putExtra("argOption", "BUY");
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Log.e("::_SendwyreCoins", "adapter buy exception " + e.getMessage());
                    }
                    break;
                // Sell branches on whether a user object is stored. With none, it opens
                // SendwyreActivity. With one, it opens SendwyreData only when KYC is not needed
                // and the sendwyre status is APPROVED; otherwise it opens a web page in the
                // browser.
                case R.id.bSell:
                    // Sell intents also carry "argPayment" set to CHECKING.
                    if (Prefs.get(activity, "object_user") == null) {
                        Intent intent1 = new Intent(activity, SendwyreActivity.class);
                        intent1.putExtra("argName", getItem(position).getString("name"));
                        intent1.putExtra("argSymbol", getItem(position).getString("symbol"));
                        intent1.putExtra("argValue", getItem(position).getString("value"));
                        intent1.putExtra("argPrice", getItem(position).getString("price"));
                        intent1.putExtra("argCrypto", getItem(position).getString("crypto"));
                        intent1.putExtra("argToken", getItem(position).getString("token"));
                        intent1.putExtra("argContract", getItem(position).getString("contract"));
                        intent1.putExtra("argHex", getItem(position).getString("hex"));
                        intent1.putExtra("argAvailable", getItem(position).getString("available"));
                        intent1.putExtra("argDecimals", getItem(position).getString("decimals"));
                        intent1.putExtra("argOption", "SELL");
                        intent1.putExtra("argPayment", "CHECKING");
                        activity.startActivity(intent1);
                    } else if (Prefs.get(activity, "object_user") != null) {
                        boolean needKyc = Objects.needKyc(activity);
                        String sendwyreStatus = Objects.sendwyre(activity);
                        if ((!needKyc) && (sendwyreStatus.equalsIgnoreCase("APPROVED"))) {
                            Intent intent1 = new Intent(activity, SendwyreData.class);
                            intent1.putExtra("argName", getItem(position).getString("name"));
                            intent1.putExtra("argSymbol", getItem(position).getString("symbol"));
                            intent1.putExtra("argValue", getItem(position).getString("value"));
                            intent1.putExtra("argPrice", getItem(position).getString("price"));
                            intent1.putExtra("argCrypto", getItem(position).getString("crypto"));
                            intent1.putExtra("argToken", getItem(position).getString("token"));
                            intent1.putExtra("argContract", getItem(position).getString("contract"));
                            intent1.putExtra("argHex", getItem(position).getString("hex"));
                            intent1.putExtra("argAvailable", getItem(position).getString("available"));
                            intent1.putExtra("argDecimals", getItem(position).getString("decimals"));
                            intent1.putExtra("argOption", "SELL");
                            intent1.putExtra("argPayment", "CHECKING");
                            activity.startActivity(intent1);
                        } else {
                            try {
                                Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse("https://user.wallet.example/"));
                                activity.startActivity(intent1);
                            } catch (Exception e) {
                                // Shown when no installed app can handle the VIEW intent.
                                Toast.makeText(
                                        activity, "No application can handle this request."
                                                + " Please install a web browser", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("::_SendwyreCoins", "adapter onClick exception " + e.getMessage());
        }
    };

    /**
     * Holds a row's buy and sell buttons and the sell container.
     */
    public static class ViewHolder {
        public Button bBuy, bSell;
        public View vSell;
    }

}
