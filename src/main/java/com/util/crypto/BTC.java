/*
 * Wraps Bitcoin wallet support: amount conversion between BTC and satoshis, address checks, fee
 * and change planning, unspent-output lookup and paged transaction history sync. Network calls go
 * through Https.get and turn any failure into null, false or a default value instead of throwing.
 * The transactions method reads one history page, classifies each entry as self, received or sent,
 * and stores it in the database. It then writes a paging summary to preferences, redraws the coin
 * screen and calls itself for the next page. The kill and isTransactions flags are shared across
 * those calls.
 */
package com.util.crypto;

import android.app.Activity;
import android.util.Log;

import com.sf.monarch.java.a.Wallet.WalletCoinActivity.WalletCoinFragment;
import com.sf.monarch.java.x.Database;
import com.sf.monarch.java.x.Objects;
import com.util.classes.Alert;
import com.util.classes.Dates;
import com.util.classes.Https;
import com.util.classes.Prefs;
import com.util.crypto.btc.Address;
import com.util.crypto.btc.BTCUtils;
import com.util.crypto.btc.KeyPair;
import com.util.crypto.btc.Transaction;
import com.util.crypto.btc.UnspentOutputInfo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Sign;

public class BTC {

	/**
	 * Checked at the start of each page fetch, so setting it true stops paging before the next
	 * request; the final catch in transactions resets it to false.
	 */
	public static boolean kill = false;
	/**
	 * Only cleared here, by transactions when paging ends or fails.
	 */
	public static boolean isTransactions = false;
	
	public static class Alerts extends Alert {

		/**
		 * 546 satoshis is the same amount that sendingWithChange treats as the change floor, and
		 * 546 / 100000000 gives the 0.00000546 BTC shown.
		 */
		public static void dust(Activity activity) {
			
			alert(activity, "Invalid Amount", "Please send at least 546 SATOSHIS which is equivalent to:\n\n0.00000546 (BTC).");
			
		}
		
		public static void fee(Activity activity) {
			
			
		}
		
	}
	
	public static class API {
		
		/**
		 * Returns the raw JSON text for one page of the address's history, or null if the request
		 * throws.
		 */
		public static String transactions(String address, int page) {
			
			try {
				
				return Https.get("https://explorer.api.alrozo.com/btc/v1/txs/?address=" + address + "&pageNum=" + page);
				
			} catch (Exception e) {
				
				return null;
				
			}
			
		}
		
	}
	
	public static class Keys {
		
		/**
		 * Both key lookups turn any exception from the stored wallet objects into null, so callers
		 * must check for null.
		 */
		public static String address(Activity activity) {
			
			try {
				
				return Objects.addressBTC(activity);
				
			} catch (Exception e) {
				
				return null;
				
			}
			
		}
		
		public static String privateKey(Activity activity) {
			
			try {
				
				return Objects.privateKeyBTC(activity);
				
			} catch (Exception e) {
				
				return null;
				
			}
			
		}
		
	}
	
	public static class Math extends BigDecimal {

		public Math(String val) {
			
			super(val);
			
		}

		/**
		 * Converts a BTC decimal string to satoshis by multiplying by 10^8; "0.00000546" gives
		 * 546. longValue drops any fraction below one satoshi, and unparsable input returns 0, not
		 * an error.
		 */
		public static long integer(String val) {

			try {

				return new BigDecimal(val).multiply(new BigDecimal("100000000")).longValue();

			} catch (Exception e) {

				return 0;

			}

		}
		
		/**
		 * Dividing by 10^8 always has a finite decimal result, so divide needs no rounding mode
		 * here; 546 gives 0.00000546. Bad input returns null.
		 */
		public static BigDecimal format(String val) {
			
			try {
				
				return new BigDecimal(val).divide(new BigDecimal("100000000"));
				
			} catch (Exception e) {
				
				return null;
				
			}
			
		}

		public static BigDecimal format(long val) {

			try {

				return new BigDecimal(val).divide(new BigDecimal("100000000"));

			} catch (Exception e) {

				return null;

			}

		}

		/**
		 * toPlainString keeps small amounts out of exponent notation, so 546 gives "0.00000546"
		 * rather than "5.46E-6".
		 */
		public static String formatS(String val) {

			try {

				return new BigDecimal(val).divide(new BigDecimal("100000000")).toPlainString();

			} catch (Exception e) {

				return null;

			}

		}

		public static String formatS(long val) {

			try {

				return new BigDecimal(val).divide(new BigDecimal("100000000")).toPlainString();

			} catch (Exception e) {

				return null;

			}

		}

	}
	
	public static class Utils extends Alerts {
		
		/**
		 * The true flag is passed through to Address.verify unchanged; any exception counts as an
		 * invalid address.
		 */
		public static boolean isValid(String address) {
			
			try { 
				
				return Address.verify(address, true);
				
			} catch (Exception e) {
				
				return false;
				
			}
			
		}
		
		/**
		 * All values are in satoshis. dust from 1 to 545 takes the miner fee and a 546 change
		 * output out of sending, and the dust goes into change: sending 5000, miner 1000, dust 100
		 * gives sending 3454, change 646. dust of exactly 546 only takes the fee out and keeps
		 * change at 546. Otherwise, if sending plus fee exceeds inp, everything minus the fee is
		 * sent with no change. If not, change takes the rest: inp 10000, sending 5000, miner 1000
		 * gives change 4000. Returns null only if building the JSON fails.
		 */
		public static JSONObject sendingWithChange(long inp, long sending, long miner, long dust) {
			
			long change = 546;
			
			if(dust >= 1 && dust < 546) {

				sending = sending - miner - change;
				change = change + dust;

			} else if(dust == 546) {
				
				sending -= miner;
				
			} else {

				if((sending + miner) > inp) {
					
					sending = inp - miner;
					change = 0;
					
				} else {
					
					change = inp - sending - miner;
					
				}
			 
			}
		
			try {
				
				JSONObject object = new JSONObject();
				object.put("sending", sending);
				object.put("change", change);
				
				return object;
								
			} catch (Exception e) {
					
				return null;
					
			}
			
		}
		
		/**
		 * Estimates satoshis per byte from the latest block's total fees divided by its size, plus
		 * 5. Fees 200000 over size 10000 gives 20 + 5 = 25, with integer division dropping
		 * remainders. A block reporting zero fees gives 45. If the block request fails, the
		 * fastestFee of a second service is used. Any other failure gives 50.
		 */
		public static long feePerByte() {
		
			try {
				
				String response = Https.get("https://api.blockcypher.com/v1/btc/main");
				
				// An empty response is turned into an exception so the catch returns the default
				// 50.
				if (response == null) throw new Exception(); 
				
				response = Https.get(new JSONObject(response).getString("latest_url"));
					
				if (response == null) {
					
					response = Https.get("https://bitcoinfees.earn.com/api/v1/fees/recommended");
					
					if (response == null) throw new Exception();

					return (new BigDecimal(new JSONObject(response).getString("fastestFee"))).longValue();

				} else {
					
					JSONObject object = new JSONObject(response);
					
					if(object.getString("fees").equalsIgnoreCase("0")) return (new BigDecimal("45")).longValue();

					return (new BigInteger(object.getString("fees")).divide(new BigInteger(object.getString("size")))).add(new BigInteger("5")).longValue();
					
				}
				
			} catch (Exception e) {
			
				return 50; 

			}
			
		}
		
		/**
		 * Only unspent outputs whose locking script equals the script built for fromAddress are
		 * kept, so outputs of other addresses in the array are ignored. Each array entry needs
		 * tx_hash, script, value and tx_output_n.
		 */
		public static String minerFee(Activity activity, String privateKey, String fromAddress, String toAddress, long sending, long change, JSONArray array) {

			try {

				KeyPair keyPair = new KeyPair(BTCUtils.decodePrivateKey(privateKey, false), 1);
				ArrayList<UnspentOutputInfo> list = new ArrayList<>();

				byte[] myScript = Transaction.Script.buildOutput(fromAddress).bytes;

				for(int i = 0; i < array.length(); i ++) {

					JSONObject object = array.getJSONObject(i);
					String hash = object.getString("tx_hash");
					String script = object.getString("script");
					// The hex hash is reversed to get the byte order that UnspentOutputInfo is
					// given.
					byte[] txHash = BTCUtils.reverse(BTCUtils.fromHex(hash));
					byte[] scriptBytes = BTCUtils.fromHex(script);
					Transaction.Script out = new Transaction.Script(scriptBytes);
					
					if(Arrays.equals(myScript, out.bytes)) {
					
						long val = object.getLong("value"); 
						long n = object.getLong("tx_output_n");

						list.add(new UnspentOutputInfo(keyPair,
												       txHash,
													   out,
													   val,
													   (int) n));
						
					}
					
				}

				long fee = BTCUtils.getMinerFee(list, toAddress, keyPair.address.addressString, sending, change, 0);

				return String.valueOf(fee);

			} catch (Exception e) {

				Log.e("::_BTC", "minerFee exception " + e.getMessage());
				
				// An exception without a message is only logged; one with a message is also shown
				// to the user. Both return null.
				if(e.getMessage() == null) return null;
				
				Alerts.alert(activity, "Alert", e.getMessage());
				
				return null;

			}

		}
		
		/**
		 * Returns the unspent_outputs array for the address, in the shape minerFee reads, or null
		 * on any failure.
		 */
		public static JSONArray utxos(String address) {
			
			try {
				
				String response = Https.get("https://blockchain.info/unspent?active=" + address);
				
				if (response == null) throw new Exception();
				
				return (new JSONObject(response)).getJSONArray("unspent_outputs");
				
			} catch (Exception e) {
				
				return null;
				
			}
			
		}
		
		/**
		 * Signs a prefixed message with a key built from the stored BTC private key, recovers the
		 * public key from the signature and logs it in hex.
		 */
		public void signedMessage() {
			
			Credentials keys = Credentials.create(Objects.privateKeyBTC(this));

			String claimAddress = "0x1111111111111111111111111111111111111111";

			String message = "Claim_HEX_to_" + claimAddress;
			
			Sign.SignatureData signature = Sign.signPrefixedMessage(message.getBytes(), keys.getEcKeyPair());

			try {

				BigInteger pubKey = Sign.signedPrefixedMessageToKey(message.getBytes(), signature);
                Log.e("::_MainActivity", "pubKey " + pubKey.toString(16));

			} catch (Exception e) {

                Log.e("::_MainActivity", "signature exception " + e.getMessage());

			}
			
		}
		
		/**
		 * Returns the first output not equal to address, ignoring case; if all match, it falls
		 * back to the first output. An empty list throws IndexOutOfBoundsException.
		 */
		static String firstOther(List<String> outputs, String address) {

			for (String o : outputs) if (!address.equalsIgnoreCase(o)) return o;

			return outputs.get(0);

		}
		
		/**
		 * Paging ends by throwing into the catch, both on errors and when the last page is
		 * reached, so the catch is also the normal exit that clears both flags. Each further page
		 * is a recursive call, so the stack grows by one frame per page.
		 */
		public static void transactions(Activity activity, Database database, int page) {

			try {

				if(kill) throw new Exception();

				String address = Objects.addressBTC(activity);

				if(address == null) throw new Exception();

				String response = API.transactions(address, page);

				if(response == null) throw new Exception();

				JSONObject object = new JSONObject(response);
				int pagesTotal = object.getInt("pagesTotal");
				JSONArray array = object.getJSONArray("txs");

				// A page equal to pagesTotal is past the last page, so the run stops without
				// storing anything.
				if(page == pagesTotal) throw new Exception();

				if(array.length() == 0) throw new Exception();

				for(int i = 0; i < array.length(); i ++) {

					JSONObject obj = new JSONObject(); 
					
					String date = "";
					String timeStamp = "";
					BigDecimal amount = new BigDecimal("0");
					
					// blocktime is preferred; time is used only when blocktime is missing.
					if(array.getJSONObject(i).has("blocktime")) {
						
						date = Dates.btc(array.getJSONObject(i).getString("blocktime"));
						timeStamp = array.getJSONObject(i).getString("blocktime");
						
					} else {
						
						date = Dates.btc(array.getJSONObject(i).getString("time"));
						timeStamp = array.getJSONObject(i).getString("time");
						
					}
					
					String hash = array.getJSONObject(i).getString("txid");
					String fee = array.getJSONObject(i).getString("fees");
					JSONArray arrIn = array.getJSONObject(i).getJSONArray("vin");
					JSONArray arrOut = array.getJSONObject(i).getJSONArray("vout");

					List <String> inputs = new ArrayList<>();
					List <String> amountIn = new ArrayList<>();

					for(int j = 0; j < arrIn.length(); j ++) {

						inputs.add(arrIn.getJSONObject(j).getString("addr"));
						amountIn.add((new BigDecimal(arrIn.getJSONObject(j).getString("value"))).toPlainString());

					}

					List <String> outputs = new ArrayList<>();
					List <String> amountOut = new ArrayList<>();

					for(int f = 0; f < arrOut.length(); f ++) {

						boolean hasAddresses = arrOut.getJSONObject(f).getJSONObject("scriptPubKey").has("addresses");

						// Outputs without an address list get a placeholder, so outputs and
						// amountOut stay index-aligned.
						if(hasAddresses) outputs.add(arrOut.getJSONObject(f).getJSONObject("scriptPubKey").getJSONArray("addresses").get(0).toString());
						else outputs.add("NO_ADDRESS");
						
						amountOut.add((new BigDecimal(arrOut.getJSONObject(f).getString("value"))).toPlainString());

					}

					// The first input and the outputs decide the type. An empty vin or vout
					// throws here and ends the run. For a self transfer, only the fee is recorded
					// as the amount.
					if(address.equalsIgnoreCase(inputs.get(0)) && (address.equalsIgnoreCase(firstOther(outputs, address)))) {

						obj.put("type", "self");
						obj.put("fromAddress", address);
						obj.put("toAddress", address);
						obj.put("amount", fee);
																								 
					} else {

						// Received means the first input is someone else and the address appears
						// in the outputs. The amount is the sum of every output paid to the
						// address.
						if(!address.equalsIgnoreCase(inputs.get(0)) && outputs.contains(address)) {

							for(int b = 0; b < outputs.size(); b ++) {

								if(address.equalsIgnoreCase(outputs.get(b))) amount = amount.add(new BigDecimal(amountOut.get(b)));
								
							}
							
							obj.put("type", "received");
							// A literal "null" input address is stored as an empty string.
							obj.put("fromAddress", inputs.get(0).equalsIgnoreCase("null") ? "" : inputs.get(0) == null ? "" : inputs.get(0));
							obj.put("toAddress", address);
							obj.put("amount", amount);
							
						} else {

							// Sent amount is all outputs not paid back to the address, plus the
							// fee. Outputs [other 0.5, self 0.2] with fee 0.0001 give 0.5001. A
							// single output gives its value plus the fee.
							String listTO = firstOther(outputs, address);
							
							if (amountOut.size() >= 2) {
								
								for (int b = 0; b < outputs.size(); b ++) {
								
									if(!address.equalsIgnoreCase(outputs.get(b))) { // exclude my address
										
										BigDecimal bigDecimal = new BigDecimal(amountOut.get(b));
										amount = amount.add(bigDecimal);
										
									}
									
								}
								
								amount = amount.add(new BigDecimal(fee));
								
							} else if(amountOut.size() == 1) amount = new BigDecimal(amountOut.get(0)).add(new BigDecimal(fee));
							
							obj.put("type", "sent");
							obj.put("fromAddress", address);	
							obj.put("toAddress", listTO);		
							obj.put("amount", amount.toPlainString());
							
						}

					}

					obj.put("hash", hash);
					obj.put("token", "");
					obj.put("contract", "");
					obj.put("date", date);
					obj.put("timestamp", timeStamp);

					database.transactionsInsert(obj, "BTC");

				}

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("symbol", "BTC");
				jsonObject.put("page", page);
				jsonObject.put("pagesTotal", pagesTotal);
				// The summary carries the whole stored BTC list from the database, not just this
				// page.
				jsonObject.put("tx", database.transactions("BTC"));

				int pg = page + 1;
				// Read before Prefs.set overwrites array_tx_BTC, so the page check below uses the
				// earlier state.
				JSONArray stored = Objects.transactions(activity, "BTC");
				JSONArray arr = new JSONArray();
				arr.put(jsonObject);
				Prefs.set(activity, "array_tx_BTC", arr.toString());

				// Waits one second between page requests.
				Thread.sleep(1000);

				if(stored != null) {

					int storedPage = stored.getJSONObject(0).has("page") ? stored.getJSONObject(0).getInt("page") : 0;

					// When the stored page is the one just before pagesTotal, the summary is
					// rewritten with page set to pagesTotal - 1 and paging stops.
					if(storedPage + 1 == pagesTotal) { // last page reached: store final state and stop paging

						JSONObject object_ = Objects.transactions(activity, "BTC").getJSONObject(0);
						object_.put("page", pagesTotal - 1);
						object_.put("pagesTotal", pagesTotal);
						JSONArray array_ = new JSONArray();
						array_.put(object_);
						Prefs.set(activity, "array_tx_BTC", array_.toString());
						WalletCoinFragment.drawLayout("BTC");
						throw new Exception();

					} else {

						WalletCoinFragment.drawLayout("BTC");
						transactions(activity, database, pg);

					}

				} else {

					WalletCoinFragment.drawLayout("BTC");
					transactions(activity, database, pg);

				}

			} catch (Exception e) {

				Log.e("::_BTC", "transactions exception " + e.getMessage());

				kill = false;
				isTransactions = false;

			}

		}
		
	}

}
