package com.sf.monarch.java.a.Wallet.WalletReceiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sf.monarch.R;
import com.sf.monarch.java.a.Wallet.TestPhraseWallet;
import com.sf.monarch.java.x.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** J13: the Bitcoin screen's Receive shows the address and its QR, then a payment request for an amount. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start command's screen
public class ReceiveTest {

    static String qr(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void bitcoinAddressAndPaymentRequestShowAsTextAndQr() throws Exception {
        TestPhraseWallet wallet = new TestPhraseWallet();
        ListView list = wallet.main.findViewById(R.id.listView);
        list.performItemClick(null, 3, 3); // the header, Bitcoin Cash, Ethereum, Bitcoin
        wallet.launcher.settle();
        wallet.tap("WalletCoinFragment", R.id.bReceive);

        TextView address = (TextView) wallet.view("WalletReceiveFragment", R.id.tAddress);
        assertEquals("bitcoin:1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA", address.getText().toString());
        assertEquals(address.getText().toString(), qr((ImageView) wallet.view("WalletReceiveFragment", R.id.iQR)));
        assertEquals(1f, wallet.view("WalletReceiveFragment", R.id.scrollView).getAlpha(), 0f); // faded in once placed
        int top = 0; // the QR, the description, the address and the copy icon whole in the window, in that order
        for (int id : new int[] {R.id.iQR, R.id.tDescription, R.id.tAddress, R.id.iCopy}) {
            View view = wallet.view("WalletReceiveFragment", id);
            Rect seen = new Rect();
            assertTrue(view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight() && seen.top >= top);
            top = seen.bottom;
        }

        wallet.tap("WalletReceiveFragment", R.id.iAdd);
        ((EditText) wallet.view("WalletReceiveFragment", R.id.eAmount)).setText("0.002");
        wallet.tap("WalletReceiveFragment", R.id.bAdd);
        assertEquals("bitcoin:1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA?amount=0.002", address.getText().toString());
        assertEquals(address.getText().toString(), qr((ImageView) wallet.view("WalletReceiveFragment", R.id.iQR)));

        // an amount in dollars asks for the bitcoin it buys
        wallet.tap("WalletReceiveFragment", R.id.iAdd);
        assertTrue(wallet.view("WalletReceiveFragment", R.id.bUSD).isShown());
        wallet.tap("WalletReceiveFragment", R.id.bUSD);
        ((EditText) wallet.view("WalletReceiveFragment", R.id.eAmount)).setText("10");
        wallet.tap("WalletReceiveFragment", R.id.bAdd);
        BigDecimal bitcoin = new BigDecimal("10").divide(new BigDecimal(new Database(wallet.main).getCMCPrice("BTC")), 8, RoundingMode.UP);
        assertEquals("bitcoin:1LqBGSKuX5yYUonjxT5qGfpUsXKYYWeabA?amount=" + bitcoin.toPlainString(), address.getText().toString());
    }
}
