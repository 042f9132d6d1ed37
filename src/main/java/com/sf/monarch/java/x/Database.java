/*
 * Keeps one SQLite database for the app and offers read and write calls for its tables: wallets,
 * wallet transactions, a portfolio with its trade entries, a cached market list (cmc), news items
 * and exchange trading pairs. The constructor opens one writable handle through the inner
 * SQLiteOpenHelper, and every method uses that shared handle, so a Database has to be built before
 * any call and close() ends it for all of them. Writes copy named keys from JSONObject or
 * JSONArray input into ContentValues, and the batch writes run inside a transaction. Reads walk a
 * Cursor by column name and rebuild JSON with the same keys. Many methods catch their own
 * exceptions and return an empty result, a default string, false or null instead of throwing.
 */
package com.sf.monarch.java.x;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.util.classes.Dates;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class Database {

    /**
     * Set only by the constructor; the helper receives the same object as its Context.
     */
    private Activity activity;
    /**
     * File name the helper opens; a different name opens a separate, empty database rather than
     * the existing one.
     */
    private String dbName = "monarchDB";
    /**
     * Schema version handed to the helper. Raising it runs onUpgrade and lowering it runs
     * onDowngrade; both drop and rebuild wallets, transactions and cmc, so the rows in those three
     * tables are lost on any version change.
     */
    private int dbVersion = 21;

    /**
     * Owns the connection; close() goes through it.
     */
    private sqLiteHelper sqliteHelper;
    /**
     * The one writable handle shared by every method below. It stays null if opening fails in the
     * constructor.
     */
    private SQLiteDatabase sqlDatabase;

    /**
     * Opens the database at once: getWritableDatabase creates the file and runs onCreate,
     * onUpgrade or onDowngrade as the stored version requires, so the first construction can do
     * schema work on the calling thread. Any exception here is only logged, and the fields keep
     * whatever was assigned before it.
     */
    public Database(Activity activity){
        try {
            this.activity = activity;
            // The field initializers for dbName and dbVersion have already run by this point, so
            // the helper constructor reads their set values.
            sqliteHelper = new sqLiteHelper(activity);
            sqlDatabase = sqliteHelper.getWritableDatabase();
        } catch (Exception e){
            Log.e("::_Database", "init exception");
        }
    }

    /**
     * Closing the helper also closes the shared database handle. The sqlDatabase field keeps its
     * reference, so later calls on this instance reach a closed handle.
     */
    public void close(){
        sqliteHelper.close();
    }

    //WALLETS TABLE
    public void deleteWallets(){
        // Removes every wallet row, including rows flagged as removed. There is no try here, so a
        // failure reaches the caller.
        sqlDatabase.delete("wallets",null,null);
    }

    public void deleteWallet(String symbol){
        // Deletes all rows whose symbol matches exactly and case-sensitively. symbol is not
        // unique, so this can remove several rows, for example a coin and a token that share a
        // symbol.
        sqlDatabase.delete("wallets","symbol = ?",new String[] {symbol});
    }

    public void deleteWalletToken(String contract){
        // Removes every row holding this contract, whatever its symbol, with no try around the
        // call.
        sqlDatabase.delete("wallets","contract = ?",new String[] {contract});
    }

    /**
     * The whole array is written in one transaction. Each element needs all fourteen string keys;
     * a missing key makes getString throw, the catch skips setTransactionSuccessful, and
     * endTransaction then rolls back every row of this call, not just the bad element.
     */
    public void insertWallets(JSONArray json){
        // insert with transaction, has rollback
        try{ sqlDatabase.beginTransaction();
            // An empty array runs no iterations and commits an empty transaction without error.
            for (int i = 0; i < json.length(); i++){
                JSONObject obj = json.getJSONObject(i);
                // input
                String ids = obj.getString("ids");
                String name = obj.getString("name");
                String symbol = obj.getString("symbol");
                String value = obj.getString("value");
                String price = obj.getString("price");
                String crypto = obj.getString("crypto");
                String percentage = obj.getString("percentage");
                String token = obj.getString("token");
                // Contracts are stored lower-case. The exact "contract = ?" matches in
                // deleteWalletToken, updateWallet, updateWalletERC20 and updateErcRemoval, and the
                // un-lowered argument in hasIds, therefore need a lower-case value.
                String contract = obj.getString("contract").toLowerCase();
                String hex = obj.getString("hex");
                String available = obj.getString("available");
                String removed = obj.getString("removed");
                String zksync = obj.getString("zksync");
                String decimals = obj.getString("decimals");
                ContentValues newRow = new ContentValues();
                newRow.put("ids",ids);
                newRow.put("name",name);
                newRow.put("symbol",symbol);
                newRow.put("value",value);
                newRow.put("price",price);
                newRow.put("crypto",crypto);
                newRow.put("percentage",percentage);
                newRow.put("token",token);
                newRow.put("contract",contract);
                newRow.put("hex",hex);
                newRow.put("available",available);
                newRow.put("removed",removed);
                newRow.put("zksync",zksync);
                newRow.put("decimals",decimals);
                // replace only overwrites on a key conflict. id is not set here and no other
                // wallets column is unique, so each object adds a new row; calling twice with the
                // same array leaves two rows per wallet.
                sqlDatabase.replace("wallets",null,newRow);
            }
            // Reached only after every element was written. Without it, endTransaction would
            // discard the batch.
            sqlDatabase.setTransactionSuccessful();
        } catch (Exception e){
            Log.e("::_","database insert exception " + e.getMessage());
        } finally {
            Log.e("::_","database insert finally");
            // endTransaction sits in finally so it runs exactly once for the beginTransaction
            // above, committing or rolling back; a missed call would leave the connection inside
            // an open transaction.
            sqlDatabase.endTransaction();
        }
    }

    //all wallets, skipping coins that were removed
    public JSONArray getWallets(){
        // Filled as rows are read. An exception partway through is swallowed, and the rows
        // gathered so far are returned as if they were the full list.
        JSONArray output = new JSONArray();
        Cursor cursor = null;
        // Columns are fetched with getColumnIndex by name in every reader, so the order of columns
        // in the schema does not matter.
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM wallets",null);
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject item = new JSONObject();
                    // The filter runs in Java: any removed value other than "1", such as the
                    // default 0, keeps the row. The column has INTEGER affinity, so a "1" written
                    // as a string reads back as "1".
                    if(!cursor.getString(cursor.getColumnIndex("removed")).equalsIgnoreCase("1")){
                        item.put("id",cursor.getString(cursor.getColumnIndex("id")));
                        item.put("ids",cursor.getString(cursor.getColumnIndex("ids")));
                        item.put("name",cursor.getString(cursor.getColumnIndex("name")));
                        item.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                        // value, price and crypto pass through BigDecimal so that scientific
                        // notation comes back as plain digits: a stored "1.5E-7" is returned as
                        // "0.00000015". A non-numeric value throws NumberFormatException, and the
                        // loop stops there.
                        item.put("value",new BigDecimal(cursor.getString(cursor.getColumnIndex("value"))).toPlainString());
                        // The price column is declared double, so SQLite gives it REAL affinity
                        // and a written "2" is stored as 2.0; it comes back here as "2.0".
                        item.put("price",new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))).toPlainString());
                        item.put("crypto",new BigDecimal(cursor.getString(cursor.getColumnIndex("crypto"))).toPlainString());
                        item.put("percentage",cursor.getString(cursor.getColumnIndex("percentage")));
                        item.put("token",cursor.getString(cursor.getColumnIndex("token")));
                        item.put("contract",cursor.getString(cursor.getColumnIndex("contract")));
                        item.put("hex",cursor.getString(cursor.getColumnIndex("hex")));
                        item.put("available",cursor.getString(cursor.getColumnIndex("available")));
                        item.put("removed",cursor.getString(cursor.getColumnIndex("removed")));
                        item.put("zksync",cursor.getString(cursor.getColumnIndex("zksync")));
                        item.put("decimals",cursor.getString(cursor.getColumnIndex("decimals")));
                        output.put(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return output;
    }

    /**
     * Looks up one wallet by ids and an exact contract. When several rows match, the last row read
     * wins; when none match, an empty JSONObject is returned. A thrown exception also gives an
     * empty object, so callers cannot tell "not found" from "failed".
     */
    public JSONObject wallets(String ids, String contract){
        Cursor cursor = null;
        try{ JSONObject item = new JSONObject();
            cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE ids = ? AND contract = ?",new String[] {ids, contract});
            if(cursor != null && cursor.moveToFirst()){
                // A fresh object for each row drops every key of the row before, so only the last
                // match survives.
                do{ item = new JSONObject();
                    item.put("id",cursor.getString(cursor.getColumnIndex("id")));
                    item.put("ids",cursor.getString(cursor.getColumnIndex("ids")));
                    item.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    item.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    item.put("value",new BigDecimal(cursor.getString(cursor.getColumnIndex("value"))).toPlainString());
                    item.put("price",new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))).toPlainString());
                    item.put("crypto",new BigDecimal(cursor.getString(cursor.getColumnIndex("crypto"))).toPlainString());
                    item.put("percentage",cursor.getString(cursor.getColumnIndex("percentage")));
                    item.put("token",cursor.getString(cursor.getColumnIndex("token")));
                    item.put("contract",cursor.getString(cursor.getColumnIndex("contract")));
                    item.put("hex",cursor.getString(cursor.getColumnIndex("hex")));
                    item.put("available",cursor.getString(cursor.getColumnIndex("available")));
                    item.put("removed",cursor.getString(cursor.getColumnIndex("removed")));
                    item.put("zksync",cursor.getString(cursor.getColumnIndex("zksync")));
                    item.put("decimals",cursor.getString(cursor.getColumnIndex("decimals")));
                } while (cursor.moveToNext());
            }
            // Returning from inside try still runs the finally block, which closes the cursor
            // before the caller gets the object.
            return item;
        } catch (Exception e){
            return new JSONObject();
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    /**
     * Same result shape as wallets() but keyed on symbol and an exact contract. updateErcRemoval
     * uses it to return the row it has just changed.
     */
    public JSONObject getWallet(String symbol, String contract){
        Cursor cursor = null;
        try{ JSONObject output = new JSONObject();
            // Both arguments are bound as parameters and compared exactly; symbol case must match
            // the stored value.
            cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE symbol = ? AND contract = ?",new String[] {symbol, contract});
            if(cursor != null && cursor.moveToFirst()){
                do{
                    output = new JSONObject();
                    output.put("id",cursor.getString(cursor.getColumnIndex("id")));
                    output.put("ids",cursor.getString(cursor.getColumnIndex("ids")));
                    output.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    output.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    output.put("value",new BigDecimal(cursor.getString(cursor.getColumnIndex("value"))).toPlainString());
                    output.put("price",new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))).toPlainString());
                    output.put("crypto",new BigDecimal(cursor.getString(cursor.getColumnIndex("crypto"))).toPlainString());
                    output.put("percentage",cursor.getString(cursor.getColumnIndex("percentage")));
                    output.put("token",cursor.getString(cursor.getColumnIndex("token")));
                    output.put("contract",cursor.getString(cursor.getColumnIndex("contract")));
                    output.put("hex",cursor.getString(cursor.getColumnIndex("hex")));
                    output.put("available",cursor.getString(cursor.getColumnIndex("available")));
                    output.put("removed",cursor.getString(cursor.getColumnIndex("removed")));
                    output.put("zksync",cursor.getString(cursor.getColumnIndex("zksync")));
                    output.put("decimals",cursor.getString(cursor.getColumnIndex("decimals")));
                } while (cursor.moveToNext());
            }
            return output;
        } catch (Exception e){
            return new JSONObject();
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    /**
     * Keyed on exact symbol and token. updateCoinRemoval calls it with an empty token to fetch the
     * row whose token column is empty.
     */
    public JSONObject walletCoin(String symbol,String token){
        Cursor cursor = null;
        try{ JSONObject output = new JSONObject();
            cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE symbol = ? AND token = ?",new String[] {symbol, token});
            if(cursor != null && cursor.moveToFirst()){
                do{
                    output = new JSONObject();
                    output.put("id",cursor.getString(cursor.getColumnIndex("id")));
                    output.put("ids",cursor.getString(cursor.getColumnIndex("ids")));
                    output.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    output.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    output.put("value",new BigDecimal(cursor.getString(cursor.getColumnIndex("value"))).toPlainString());
                    output.put("price",new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))).toPlainString());
                    output.put("crypto",new BigDecimal(cursor.getString(cursor.getColumnIndex("crypto"))).toPlainString());
                    output.put("percentage",cursor.getString(cursor.getColumnIndex("percentage")));
                    output.put("token",cursor.getString(cursor.getColumnIndex("token")));
                    output.put("contract",cursor.getString(cursor.getColumnIndex("contract")));
                    output.put("hex",cursor.getString(cursor.getColumnIndex("hex")));
                    output.put("available",cursor.getString(cursor.getColumnIndex("available")));
                    output.put("removed",cursor.getString(cursor.getColumnIndex("removed")));
                    output.put("zksync",cursor.getString(cursor.getColumnIndex("zksync")));
                    output.put("decimals",cursor.getString(cursor.getColumnIndex("decimals")));
                } while (cursor.moveToNext());
            }
            return output;
        } catch (Exception e){
            return new JSONObject();
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    /**
     * Returns the value column of the last row with this exact symbol, "0" when no row matches,
     * and null when the query throws. The string is returned as stored, without the plain
     * BigDecimal formatting getWallets applies.
     */
    public String getWalletValue(String symbol){
        Cursor cursor = null;
        try{
            String output = "0";
            cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE symbol = ?",new String[] {symbol});
            if(cursor != null && cursor.moveToFirst()){
                do {
                    // Each row overwrites output, so with duplicate symbols only the last one read
                    // counts.
                    output = cursor.getString(cursor.getColumnIndex("value"));
                }
                while (cursor.moveToNext());
            }
            return output;
        } catch (Exception e){
            return null;
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    /**
     * Same lookup as getWalletValue but for the crypto column. output is assigned on both branches
     * so that it is definitely set before the return.
     */
    public String getWalletCrypto(String symbol){
        Cursor cursor = null;
        try{ String output;
            cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE symbol = ?",new String[] {symbol});
            if(cursor != null && cursor.moveToFirst()){
                do {
                    output = cursor.getString(cursor.getColumnIndex("crypto"));
                }
                while (cursor.moveToNext());
            } else {
                output = "0";
            }
            return output;
        } catch (Exception e){
            return null;
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    /**
     * Both sides are lower-cased, so "ETH" and "eth" match. The result is null both when no row
     * matches and when the query throws; otherwise it is the removed flag of the last matching
     * row, for example "1" for a row hidden from getWallets. A null symbol throws inside try and
     * also ends in null.
     */
    public String getWalletRemoval(String symbol){
        Cursor cursor = null;
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE LOWER(symbol) = ?",new String[] {symbol.toLowerCase()});
            String output = null;
            if(cursor != null && cursor.moveToFirst()){
                do {
                    output = cursor.getString(cursor.getColumnIndex("removed"));
                }
                while (cursor.moveToNext());
            }
            return output;
        } catch (Exception e){
            return null;
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    /**
     * Case-insensitive contract lookup. Unlike wallets(), one object is reused across rows, so a
     * later row overwrites the same keys. The result is an empty object when nothing matches and
     * null when anything throws, including a BigDecimal parse failure.
     */
    public JSONObject getWalletERC20(String contract){
        Cursor cursor = null;
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE LOWER(contract) = ?",new String[] {contract.toLowerCase()});
            JSONObject output = new JSONObject();
            if(cursor != null && cursor.moveToFirst()){
                do {
                    output.put("id",cursor.getString(cursor.getColumnIndex("id")));
                    output.put("ids",cursor.getString(cursor.getColumnIndex("ids")));
                    output.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    output.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    output.put("value",new BigDecimal(cursor.getString(cursor.getColumnIndex("value"))).toPlainString());
                    output.put("price",new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))).toPlainString());
                    output.put("crypto",new BigDecimal(cursor.getString(cursor.getColumnIndex("crypto"))).toPlainString());
                    output.put("percentage",cursor.getString(cursor.getColumnIndex("percentage")));
                    output.put("token",cursor.getString(cursor.getColumnIndex("token")));
                    output.put("contract",cursor.getString(cursor.getColumnIndex("contract")));
                    output.put("hex",cursor.getString(cursor.getColumnIndex("hex")));
                    output.put("available",cursor.getString(cursor.getColumnIndex("available")));
                    output.put("removed",cursor.getString(cursor.getColumnIndex("removed")));
                    output.put("zksync",cursor.getString(cursor.getColumnIndex("zksync")));
                    output.put("decimals",cursor.getString(cursor.getColumnIndex("decimals")));
                }
                while (cursor.moveToNext());
            }
            return output;
        } catch (Exception e){
            return null;
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    /**
     * Returns the crypto amount for a contract compared case-insensitively: the last match, "0"
     * when none, and null on error.
     */
    public String getWalletCryptoERC20(String contract){
        Cursor cursor = null;
        try{ String output;
            cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE LOWER(contract) = ?",new String[] {contract.toLowerCase()});
            if(cursor != null && cursor.moveToFirst()){
                do {
                    output = cursor.getString(cursor.getColumnIndex("crypto"));
                }
                while (cursor.moveToNext());
            } else {
                output = "0";
            }
            return output;
        } catch (Exception e){
            return null;
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    public boolean isInWallet(String ticker,String contract){
        // Both sides are lower-cased. contract is NOT NULL, so any matching row makes
        // foundContract non-null and the answer true.
        Cursor cursor = null;
        // ticker.toLowerCase() and contract.toLowerCase() run inside try, so a null argument ends
        // in the catch and the method returns false.
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE LOWER(symbol) = ? AND LOWER(contract) = ?",new String[] {ticker.toLowerCase(), contract.toLowerCase()});
            String foundContract = null;
            if(cursor != null && cursor.moveToFirst()){
                do {
                    foundContract = cursor.getString(cursor.getColumnIndex("contract"));
                }
                while (cursor.moveToNext());
            }
            if(foundContract == null){
                return false;
            } else {
                return true;
            }
        } catch (Exception e){
            return false;
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    /**
     * Case-insensitive contract lookup. It returns true when at least one row matches, and false
     * when none do or when anything throws.
     */
    public boolean isInWalletERC20(String contract){
        Cursor cursor = null;
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE LOWER(contract) = ?",new String[] {contract.toLowerCase()});
            String foundContract = null;
            if(cursor != null && cursor.moveToFirst()){
                do {
                    foundContract = cursor.getString(cursor.getColumnIndex("contract"));
                }
                while (cursor.moveToNext());
            }
            if(foundContract == null){
                return false;
            } else {
                return true;
            }
        } catch (Exception e){
            return false;
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    /**
     * Reports whether the last row whose lower-cased contract equals the argument has a non-empty
     * ids value.
     */
    public boolean hasIds(String contract){
        Cursor cursor = null;
        try{
            cursor = sqlDatabase.rawQuery("SELECT * FROM wallets WHERE LOWER(contract) = ?",new String[] {contract});
            String ids = null;
            if(cursor != null && cursor.moveToFirst()){
                do {
                    ids = cursor.getString(cursor.getColumnIndex("ids"));
                }
                while (cursor.moveToNext());
            }
            // null covers "no row found". A row whose ids is the empty string also gives false, so
            // a row written with ids "" reads as having none.
            if(ids == null || ids.isEmpty()){
                return false;
            }
            else {return true;}
        } catch (Exception e){
            return false;
        } finally {
            if(cursor != null){ cursor.close(); }
        }
    }

    //WALLETS UPDATE
    public void updateWallet(String ids, String contract){
        // Sets ids on every row with this exact contract. Zero matches is not an error; the update
        // just changes nothing.
        try{ ContentValues wallet = new ContentValues();
            wallet.put("ids",ids);
            sqlDatabase.update("wallets",wallet,"contract = ?",new String[] {contract});
        } catch (Exception e){
            Log.e("::_","updateWallet exception " + e.getMessage());
        }
    }

    /**
     * The price argument is stored in the value column of the row with this id; the price, crypto
     * and percentage columns are left as they were.
     */
    public void updateCoinPrice(String id, String price){
        try{ContentValues wallet = new ContentValues();
            wallet.put("value",price);
            sqlDatabase.update("wallets",wallet,"id = ?",new String[] {id});
        } catch (Exception e){
            Log.e("::_Database","updateCoinPrice exception " + e.toString());
        }
    }

    /**
     * Overwrites the four figures of one row chosen by its primary key. ids, contract, removed and
     * the other columns are kept.
     */
    public void updateWalletById(String id, String value, String price, String crypto, String percentage){
        try{ ContentValues wallet = new ContentValues();
            wallet.put("value",value);
            wallet.put("price",price);
            wallet.put("crypto",crypto);
            wallet.put("percentage",percentage);
            sqlDatabase.update("wallets",wallet,"id = ?",new String[] {id});
        } catch (Exception e){
            Log.e("","::_ updateWallet exception " + e.toString());
        }
    }

    /**
     * Writes the string as given into available for one row by id. Exceptions are logged and
     * dropped, so the caller sees no failure.
     */
    public void updateWalletAvailable(String id,String availibility){
        try{ ContentValues wallet = new ContentValues();
            wallet.put("available",availibility);
            sqlDatabase.update("wallets",wallet,"id = ?",new String[] {id});
        } catch (Exception e){
            Log.e("::_","database updateWalletAvailable exception " + e.getMessage());
        }
    }

    /**
     * Same four figures as updateWalletById, but applied to every row with this exact contract;
     * the update changes nothing if the case differs from the stored contract.
     */
    public void updateWalletERC20(String contract, String value, String price, String crypto, String percentage){
        try{ContentValues wallet = new ContentValues();
            wallet.put("value",value);
            wallet.put("price",price);
            wallet.put("crypto",crypto);
            wallet.put("percentage",percentage);
            sqlDatabase.update("wallets",wallet,"contract = ?",new String[]{contract});
        } catch (Exception e){
            Log.e("::_database","updateWallet exception " + e.toString());
        }
    }

    /**
     * Flags one row by id as removed with "1", which getWallets then leaves out. It returns the
     * walletCoin lookup for the symbol with an empty token, which is an empty object when no such
     * row exists; null comes back only if the update itself throws.
     */
    public JSONObject updateCoinRemoval(String id,String symbol){
        try{ ContentValues asset = new ContentValues();
            asset.put("removed","1");
            sqlDatabase.update("wallets",asset,"id = ?",new String[]{id});
            return walletCoin(symbol,"");
        } catch (Exception e){
            Log.e("::_database","updateErcRemoval exception " + e.toString());
            return null;
        }
    }

    /**
     * removal is written as given. Passing "0" makes getWallets list the row again, because only
     * "1" is filtered. The row is then re-read with getWallet under the same symbol and contract.
     */
    public JSONObject updateErcRemoval(String symbol, String contract, String removal){
        try{ContentValues wallet = new ContentValues();
            wallet.put("removed",removal);
            sqlDatabase.update("wallets",wallet,"contract = ?",new String[] {contract});
            return getWallet(symbol,contract);
        } catch (Exception e){
            Log.e("::_database","updateErcRemoval exception " + e.toString());
            return null;
        }
    }

    // MY PORTFOLIO TABLE
    public void portfolioInsert(JSONObject asset){
        // insert with transaction, has rollback
        try{
            // portfolio has only id as a key, so replace adds a new row even when the symbol is
            // already present. portfolioUpdate changes existing rows by symbol instead.
            sqlDatabase.beginTransaction();
            // A missing key throws here, before any write, so the transaction rolls back with
            // nothing inserted and the exception is only logged.
            String name = asset.getString("name");
            String symbol = asset.getString("symbol");
            String quantity = asset.getString("quantity");
            String quantityPrice = asset.getString("quantityPrice");
            String cost = asset.getString("cost");
            String performance = asset.getString("performance");
            ContentValues newRow = new ContentValues();
            newRow.put("name",name);
            newRow.put("symbol",symbol);
            newRow.put("quantity",quantity);
            newRow.put("quantityPrice",quantityPrice);
            newRow.put("cost",cost);
            newRow.put("performance",performance);
            sqlDatabase.replace("portfolio",null,newRow);
            // Marking success before endTransaction is what commits the single row.
            sqlDatabase.setTransactionSuccessful();
        } catch (Exception e){
            Log.e("::_Database","portfolioInsert exception: " + e.toString());
        } finally {
            Log.e("::_Database","portfolioInsert finally ");
            sqlDatabase.endTransaction();
        }
    }

    public void portfolioInsertTx(JSONObject asset){
        // insert with transaction, has rollback
        try{
            // All nine keys must be present. Each call appends one trade entry, and any missing
            // key cancels it.
            sqlDatabase.beginTransaction();
            String name = asset.getString("name");
            String symbol = asset.getString("symbol");
            String quantity = asset.getString("quantity");
            String cost = asset.getString("cost");
            String fee = asset.getString("fee");
            String costTotal = asset.getString("costTotal");
            String performance = asset.getString("performance");
            String date = asset.getString("date");
            String trade = asset.getString("trade");

            ContentValues newRow = new ContentValues();
            newRow.put("name",name);
            newRow.put("symbol",symbol);
            newRow.put("quantity",quantity);
            newRow.put("cost",cost);
            newRow.put("fee",fee);
            newRow.put("costTotal",costTotal);
            newRow.put("performance",performance);
            newRow.put("date",date);
            newRow.put("trade",trade);
            // id is not set, so every call appends a row with the next autoincrement id.
            // portfolioGetTx(symbol, order) later sorts by that id.
            sqlDatabase.replace("portfolioTx",null,newRow);
            sqlDatabase.setTransactionSuccessful();
        } catch (Exception e){
            Log.e("::_Database","portfolioInsert exception: " + e.toString());
        } finally {
            Log.e("::_Database","portfolioInsert finally ");
            sqlDatabase.endTransaction();
        }
    }

    //collect all assets saved to portfolio table
    public JSONArray portfolioGet(){
        // Returns every portfolio row with values passed through as stored strings. Exceptions are
        // swallowed, and any rows read before the failure are still returned.
        JSONArray output = new JSONArray();
        Cursor cursor = null;
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM portfolio",null);
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject asset = new JSONObject();
                    asset.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    asset.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    asset.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    asset.put("quantity",cursor.getString(cursor.getColumnIndex("quantity")));
                    asset.put("quantityPrice",cursor.getString(cursor.getColumnIndex("quantityPrice")));
                    asset.put("cost",cursor.getString(cursor.getColumnIndex("cost")));
                    asset.put("performance",cursor.getString(cursor.getColumnIndex("performance")));
                    output.put(asset);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return output;
    }

    //collect all assets saved to portfolio tx table
    public JSONArray portfolioGetTx(){
        // All trade entries across every symbol, in SQLite's default row order. On failure the
        // error is logged and the rows read so far are returned.
        JSONArray output = new JSONArray();
        Cursor cursor = null;
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM portfolioTx",null);
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject asset = new JSONObject();
                    asset.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    asset.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    asset.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    asset.put("quantity",cursor.getString(cursor.getColumnIndex("quantity")));
                    asset.put("cost",cursor.getString(cursor.getColumnIndex("cost")));
                    asset.put("fee",cursor.getString(cursor.getColumnIndex("fee")));
                    asset.put("costTotal",cursor.getString(cursor.getColumnIndex("costTotal")));
                    asset.put("performance",cursor.getString(cursor.getColumnIndex("performance")));
                    asset.put("date",cursor.getString(cursor.getColumnIndex("date")));
                    asset.put("trade",cursor.getString(cursor.getColumnIndex("trade")));
                    output.put(asset);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Log.e("::_Database","portfolioGetTx exception " + e.toString());
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return output;
    }

    //collect the portfolio tx entries of one symbol
    public JSONArray portfolioGetTx(String symbol,String order){
        // Create list of specific assets
        JSONArray output = new JSONArray();
        Cursor cursor = null;
        // order is placed after ORDER BY id. Ids grow with each insert, so "DESC" lists the newest
        // entry first, while "ASC" or "" lists the oldest first.
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM portfolioTx WHERE symbol = ? ORDER BY id " + order,new String[] {symbol});
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject asset = new JSONObject();
                    asset.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    asset.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    asset.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    asset.put("quantity",cursor.getString(cursor.getColumnIndex("quantity")));
                    asset.put("cost",cursor.getString(cursor.getColumnIndex("cost")));
                    asset.put("fee",cursor.getString(cursor.getColumnIndex("fee")));
                    asset.put("costTotal",cursor.getString(cursor.getColumnIndex("costTotal")));
                    asset.put("performance",cursor.getString(cursor.getColumnIndex("performance")));
                    asset.put("date",cursor.getString(cursor.getColumnIndex("date")));
                    asset.put("trade",cursor.getString(cursor.getColumnIndex("trade")));
                    output.put(asset);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Log.e("::_Database","portfolioGetTx exception " + e.toString());
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return output;
    }

    //check if selected coins ticker exists in portfolio table
    public boolean portfolioExists(String symbol){
        Cursor cursor = null;
        // SQLite compares TEXT with = case-sensitively by default, so only exact matches come
        // back, and the equalsIgnoreCase check then accepts the first row. Returning from inside
        // the loop still runs finally, which closes the cursor.
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM portfolio WHERE symbol = ?",new String[] {symbol});
            if(cursor != null && cursor.moveToFirst()){
                do{
                    String coin = cursor.getString(cursor.getColumnIndex("symbol"));
                    if(symbol.equalsIgnoreCase(coin)){
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        // Reached when no row matched or after a swallowed exception, so a failure reads as "not
        // present".
        return false;
    }

    //update for selected asset in portfolio table
    public void portfolioUpdate(JSONObject asset){
        try{
            // The row is found by the symbol inside the object itself, so this cannot rename a
            // symbol: the new symbol is also the lookup key. Every portfolio row with that symbol
            // gets the same values.
            ContentValues assetNewInfo = new ContentValues();
            assetNewInfo.put("name",asset.getString("name"));
            assetNewInfo.put("symbol",asset.getString("symbol"));
            assetNewInfo.put("quantity",asset.getString("quantity"));
            assetNewInfo.put("quantityPrice",asset.getString("quantityPrice"));
            assetNewInfo.put("cost",asset.getString("cost"));
            assetNewInfo.put("performance",asset.getString("performance"));
            // A symbol with no matching row updates nothing and raises no error; portfolioExists
            // tells the two cases apart.
            sqlDatabase.update("portfolio",assetNewInfo,"symbol = ?",new String[] {asset.getString("symbol")});
        } catch (Exception e){
            Log.e("::_Database","portfolioUpdate exception " + e.toString());
        }
    }

    // update tx fields of one entry, by id
    public void portfolioUpdateTx(JSONObject asset){
        // Keyed by the object's "id", which portfolioGetTx returns. An object read from there,
        // edited and passed back therefore updates exactly that entry; the other fields all have
        // to be present, or getString throws and nothing changes.
        try{
            ContentValues assetNewInfo = new ContentValues();
            assetNewInfo.put("name",asset.getString("name"));
            assetNewInfo.put("symbol",asset.getString("symbol"));
            assetNewInfo.put("quantity",asset.getString("quantity"));
            assetNewInfo.put("cost",asset.getString("cost"));
            assetNewInfo.put("fee",asset.getString("fee"));
            assetNewInfo.put("costTotal",asset.getString("costTotal"));
            assetNewInfo.put("performance",asset.getString("performance"));
            assetNewInfo.put("date",asset.getString("date"));
            assetNewInfo.put("trade",asset.getString("trade"));
            sqlDatabase.update("portfolioTx",assetNewInfo,"id = ?",new String[] {asset.getString("id")});
        } catch (Exception e){
            Log.e("::_Database","portfolioUpdateTx exception " + e.toString());
        }
    }

    public void portfolioDelete(String id){
        // Removes one portfolio row by primary key, with no try, so errors reach the caller; the
        // symbol's trade entries in portfolioTx are left untouched.
        sqlDatabase.delete("portfolio","id = ?",new String[] {id});
    }

    public boolean portfolioTxDelete(String id){
        // true means no exception, not that a row existed: the count returned by delete is
        // discarded.
        try{ sqlDatabase.delete("portfolioTx","id = ?",new String[] {id});
            return true;
        } catch (Exception e){
            return false;
        }
    }

    public boolean portfolioDeleteAll(String symbol){
        // Every portfolio and portfolioTx row for that symbol is removed.
        try{ String portfolioQuery = "DELETE FROM portfolio WHERE symbol = ?";
            String portfolioTxQuery = "DELETE FROM portfolioTx WHERE symbol = ?";
            // the delete statements run when the cursors are moved
            Cursor cursor = sqlDatabase.rawQuery(portfolioQuery,new String[] {symbol});
            // moveToFirst makes the DELETE execute; the cursor itself carries no rows.
            cursor.moveToFirst();
            // Closing each cursor right away releases its statement before the next one runs.
            cursor.close();
            // The two deletes are not wrapped in a transaction. If this second one throws, the
            // portfolio rows are already gone, the portfolioTx rows remain, and the method returns
            // false.
            Cursor cursor1 = sqlDatabase.rawQuery(portfolioTxQuery,new String[] {symbol});
            cursor1.moveToFirst();
            cursor1.close();
            return true;
        } catch (Exception e){
            Log.e("::_database","portfolioDeleteAll exception " + e.toString());
        }
        return false;
    }

    public boolean portfolioDeleteAll(){
        // Empties portfolio but keeps every portfolioTx entry; portfolioTxDeleteAll clears those.
        try{ sqlDatabase.delete("portfolio",null,null);
            return true;
        } catch (Exception e){
            Log.e("::_database","portfolioDeleteAll exception " + e.toString());
        }
        return false;
    }

    public boolean portfolioTxDeleteAll(){
        // Empties portfolioTx only. Failures are logged under the same text as portfolioDeleteAll.
        try{ sqlDatabase.delete("portfolioTx",null,null);
            return true;
        } catch (Exception e){
            Log.e("::_database","portfolioDeleteAll exception " + e.toString());
        }
        return false;
    }

    //TRANSACTIONS TABLE
    public void deleteTransactions(){
        // Empties the whole transaction cache for all symbols, with no try.
        sqlDatabase.delete("transactions",null,null);
    }

    public void transactionsInsert(JSONObject json,String symbol){
        // insert with transaction, has rollback
        try{ sqlDatabase.beginTransaction();
            // symbol is taken from the argument, not the JSON; the other nine keys are read from
            // the object and each is required.
            String type = json.getString("type");
            String fromAddress = json.getString("fromAddress");
            String toAddress = json.getString("toAddress");
            String amount = json.getString("amount");
            String hash = json.getString("hash");
            String token = json.getString("token");
            String contract = json.getString("contract");
            String timestamp = json.getString("timestamp");
            String date = json.getString("date");
            ContentValues newRow = new ContentValues();
            newRow.put("type",type);
            newRow.put("symbol",symbol);
            newRow.put("fromAddress",fromAddress);
            newRow.put("toAddress",toAddress);
            newRow.put("amount",amount);
            newRow.put("hash",hash);
            newRow.put("token",token);
            newRow.put("contract",contract);
            newRow.put("timestamp",timestamp);
            newRow.put("date",date);
            // hash is UNIQUE, so replace deletes an older row with the same hash and inserts this
            // one under a fresh id. Re-inserting a known hash therefore makes it the newest row
            // for getNewestTransaction.
            sqlDatabase.replace("transactions",null,newRow);
            sqlDatabase.setTransactionSuccessful();
        } catch (Exception e){
            Log.e("::_Database","transactionsInsert exception " + e.getMessage());
        } finally {
            sqlDatabase.endTransaction();
        }
    }

    public JSONArray transactions(String symbol){
        JSONArray output = new JSONArray();
        Cursor cursor = null;
        try{
            // timestamp is VARCHAR, so DESC compares text: "999" sorts above "1000", while
            // equal-length numeric strings sort as numbers would.
            cursor = sqlDatabase.rawQuery("SELECT * FROM transactions WHERE symbol = ? ORDER BY timestamp DESC",new String[] {symbol});
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject item = new JSONObject();
                    item.put("id",cursor.getString(cursor.getColumnIndex("id")));
                    item.put("type",cursor.getString(cursor.getColumnIndex("type")));
                    item.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    // The fromAddress and toAddress columns are returned under the keys "from" and
                    // "to".
                    item.put("from",cursor.getString(cursor.getColumnIndex("fromAddress")));
                    item.put("to",cursor.getString(cursor.getColumnIndex("toAddress")));
                    item.put("amount",cursor.getString(cursor.getColumnIndex("amount")));
                    item.put("hash",cursor.getString(cursor.getColumnIndex("hash")));
                    item.put("token",cursor.getString(cursor.getColumnIndex("token")));
                    item.put("contract",cursor.getString(cursor.getColumnIndex("contract")));
                    item.put("timestamp",cursor.getString(cursor.getColumnIndex("timestamp")));
                    item.put("date",cursor.getString(cursor.getColumnIndex("date")));
                    output.put(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Log.e("::_Database","transactions exception " + e.getMessage());
            // Unlike the other list readers, this returns null on failure instead of a partial or
            // empty array.
            return null;
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return output;
    }

    //hash of the last inserted transaction
    public String getNewestTransaction(){
        Cursor cursor = null;
        // hash stays null when the table is empty.
        try{ String hash = null;
            // SQL identifiers are case-insensitive, so ID is the id column. The highest
            // autoincrement id is the most recently inserted row, not the one with the latest
            // timestamp.
            cursor = sqlDatabase.rawQuery("SELECT * FROM transactions ORDER BY " + "ID DESC LIMIT 1",null);
            if(cursor != null && cursor.moveToFirst()){
                hash = cursor.getString(cursor.getColumnIndex("hash"));
            }
            return hash;
        } catch (Exception e){
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return null;
    }

    public boolean transactionExists(String hash){
        Cursor cursor = null;
        // hash is UNIQUE, so at most one row can come back; finding any row means the hash is
        // stored. Any exception gives false.
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM transactions WHERE hash = ?",new String[] {hash});
            if(cursor != null && cursor.moveToFirst()){
                do{
                    String hash2 = cursor.getString(cursor.getColumnIndex("hash"));
                    if(hash.equalsIgnoreCase(hash2)){
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return false;
    }

    //CMC TABLE
    public void deleteCMC(){
        // Empties the market cache, favorites included; insertCMC then falls back to writing the
        // full list.
        sqlDatabase.delete("cmc",null,null);
    }

    /**
     * Two modes, chosen by whether any cmc row has favorites = 1. With none, every input coin is
     * written with favorites 0 and an empty array is returned. With favorites, only input coins
     * whose ids equals a favorite's id (ignoring case) are rewritten, and the whole table is
     * returned from market(). Example: favorites {bitcoin} and input {bitcoin, ethereum} replace
     * only the bitcoin row; ethereum is neither added nor changed.
     */
    public JSONArray insertCMC(JSONArray input){
        // insert with transaction, has rollback
        JSONArray output = new JSONArray();
        try{ sqlDatabase.beginTransaction();
            // Read on the same connection inside the open transaction. If marketFavs returns null,
            // fav.length() throws, and the catch leaves output empty and rolls back.
            JSONArray fav = marketFavs();
            if (fav.length()==0){
                for(int i = 0; i<input.length();i++){
                    JSONObject asset = input.getJSONObject(i);
                    // values
                    String ids = asset.getString("ids");
                    // Symbols are stored upper-case, so marketGet, getCMCPrice and
                    // marketPercentage need upper-case symbols to match.
                    String symbol = asset.getString("symbol").toUpperCase();
                    String name = asset.getString("name");
                    String price = asset.getString("current_price");
                    String marketCap = asset.getString("market_cap");
                    String rank = asset.getString("market_cap_rank");
                    String volume = asset.getString("total_volume");
                    String percentage = asset.getString("market_cap_change_percentage_24h");
                    String circulatingSupply = asset.getString("circulating_supply");
                    String totalSupply = asset.getString("total_supply");
                    String lastUpdate = asset.getString("last_updated");
                    // insert
                    ContentValues newRow = new ContentValues();
                    // The input "ids" becomes the cmc id, the UNIQUE column, so replace overwrites
                    // the earlier row for the same coin instead of adding a duplicate.
                    newRow.put("id",ids);
                    newRow.put("name",name);
                    newRow.put("symbol",symbol);
                    newRow.put("rank",rank);
                    newRow.put("circulating_supply",circulatingSupply);
                    newRow.put("total_supply",totalSupply);
                    // max_supply and the 1h and 7d changes are not in the input. They are stored
                    // as "" to satisfy NOT NULL.
                    newRow.put("max_supply","");
                    newRow.put("price",price);
                    newRow.put("volume_24h",volume);
                    newRow.put("market_cap",marketCap);
                    newRow.put("percent_change_1h","");
                    newRow.put("percent_change_24h",percentage);
                    newRow.put("percent_change_7d","");
                    newRow.put("favorites",0);
                    newRow.put("last_updated",lastUpdate);
                    sqlDatabase.replace("cmc",null,newRow);
                }
            } else {
                // only refresh the coins marked as favorites
                for(int i = 0; i<input.length();i++){
                    JSONObject asset = input.getJSONObject(i);
                    // values
                    String ids = asset.getString("ids");
                    String symbol = asset.getString("symbol").toUpperCase();
                    String name = asset.getString("name");
                    String price = asset.getString("current_price");
                    String marketCap = asset.getString("market_cap");
                    String rank = asset.getString("market_cap_rank");
                    String volume = asset.getString("total_volume");
                    String percentage = asset.getString("market_cap_change_percentage_24h");
                    String circulatingSupply = asset.getString("circulating_supply");
                    String totalSupply = asset.getString("total_supply");
                    String lastUpdate = asset.getString("last_updated");
                    // Each input coin is compared with every favorite, so the work grows as input
                    // size times favorite count.
                    for(int x = 0;x<fav.length();x++){
                        JSONObject obj = fav.getJSONObject(x);
                        if(obj.getString("id").equalsIgnoreCase(asset.getString("ids"))){
                            ContentValues newRow = new ContentValues();
                            newRow.put("id",ids);
                            newRow.put("name",name);
                            newRow.put("symbol",symbol);
                            newRow.put("rank",rank);
                            newRow.put("circulating_supply",circulatingSupply);
                            newRow.put("total_supply",totalSupply);
                            newRow.put("max_supply","");
                            newRow.put("price",price);
                            newRow.put("volume_24h",volume);
                            newRow.put("market_cap",marketCap);
                            newRow.put("percent_change_1h","");
                            newRow.put("percent_change_24h",percentage);
                            newRow.put("percent_change_7d","");
                            // replace rewrites every column, so favorites must be written as 1
                            // again or the coin would stop being a favorite.
                            newRow.put("favorites",1);
                            newRow.put("last_updated",lastUpdate);
                            sqlDatabase.replace("cmc",null,newRow);
                        }
                    }
                }
                // market() begins and ends its own transaction on the same connection, which nests
                // inside this one. The outer commit or rollback below still decides what is kept.
                output = market();
            }
            // Commits every replaced row together; an exception on any coin rolls back the whole
            // refresh.
            sqlDatabase.setTransactionSuccessful();
        } catch (Exception e){
            Log.e("::_Database","insertCMC exception " + e.getMessage());
        } finally {
            sqlDatabase.endTransaction();
        }
        // Empty when there were no favorites or when the refresh failed.
        return output;
    }

    /**
     * Reads the whole cmc table with no ORDER BY, so rows come in SQLite's storage order, not by
     * rank. Returns null on failure.
     */
    public JSONArray market(){
        Cursor cursor = null;
        try{
            JSONArray output = new JSONArray();
            // The read runs inside a transaction that is ended on the success path, or in the
            // catch if still open.
            sqlDatabase.beginTransaction();
            cursor = sqlDatabase.rawQuery("SELECT * FROM cmc",null);
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject json = new JSONObject();
                    json.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    json.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    json.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    json.put("rank",cursor.getString(cursor.getColumnIndex("rank")));
                    json.put("circulating_supply",cursor.getString(cursor.getColumnIndex("circulating_supply")));
                    json.put("total_supply",cursor.getString(cursor.getColumnIndex("total_supply")));
                    json.put("max_supply",cursor.getString(cursor.getColumnIndex("max_supply")));
                    json.put("price",cursor.getString(cursor.getColumnIndex("price")));
                    json.put("volume_24h",cursor.getString(cursor.getColumnIndex("volume_24h")));
                    json.put("market_cap",cursor.getString(cursor.getColumnIndex("market_cap")));
                    json.put("percent_change_1h",cursor.getString(cursor.getColumnIndex("percent_change_1h")));
                    json.put("percent_change_24h",cursor.getString(cursor.getColumnIndex("percent_change_24h")));
                    json.put("percent_change_7d",cursor.getString(cursor.getColumnIndex("percent_change_7d")));
                    // favorites is read as an int, so the JSON holds the numbers 0 or 1 rather
                    // than strings.
                    json.put("favorites",cursor.getInt(cursor.getColumnIndex("favorites")));
                    json.put("last_updated",cursor.getString(cursor.getColumnIndex("last_updated")));
                    output.put(json);
                } while (cursor.moveToNext());
            }
            sqlDatabase.setTransactionSuccessful();
            sqlDatabase.endTransaction();
            return output;
        } catch (Exception e){
            Log.e("","getJSONArray exception " + e.toString());
            // inTransaction is checked so that a transaction already ended on the success path is
            // not ended a second time.
            if(sqlDatabase != null && sqlDatabase.inTransaction()){ sqlDatabase.endTransaction(); }
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return null;
    }

    /**
     * Exact symbol match. Several coins can share a symbol, and because output is reused the
     * fields of the last row read overwrite earlier ones. An empty object means no match or a
     * logged error.
     */
    public JSONObject marketGet(String symbol){
        JSONObject output = new JSONObject();
        Cursor cursor = null;
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM cmc WHERE symbol = ?",new String[] {symbol});
            if(cursor != null && cursor.moveToFirst()){
                do{
                    output.put("id",cursor.getString(cursor.getColumnIndex("id")));
                    output.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    output.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    output.put("rank",cursor.getString(cursor.getColumnIndex("rank")));
                    output.put("circulating_supply",cursor.getString(cursor.getColumnIndex("circulating_supply")));
                    output.put("total_supply",cursor.getString(cursor.getColumnIndex("total_supply")));
                    output.put("max_supply",cursor.getString(cursor.getColumnIndex("max_supply")));
                    output.put("price",cursor.getString(cursor.getColumnIndex("price")));
                    output.put("volume_24h",cursor.getString(cursor.getColumnIndex("volume_24h")));
                    output.put("market_cap",cursor.getString(cursor.getColumnIndex("market_cap")));
                    output.put("percent_change_1h",cursor.getString(cursor.getColumnIndex("percent_change_1h")));
                    output.put("percent_change_24h",cursor.getString(cursor.getColumnIndex("percent_change_24h")));
                    output.put("percent_change_7d",cursor.getString(cursor.getColumnIndex("percent_change_7d")));
                    output.put("favorites",cursor.getInt(cursor.getColumnIndex("favorites")));
                    output.put("last_updated",cursor.getString(cursor.getColumnIndex("last_updated")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Log.e("::_Database","marketGet exception " + e.toString());
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return output;
    }

    /**
     * Returns favorite coins sorted by rank, or null if anything throws.
     */
    public JSONArray marketFavs(){
        Cursor cursor = null;
        try{ JSONArray output = new JSONArray();
            // rank is VARCHAR, so the CAST makes "10" sort after "9"; a plain text sort would put
            // "10" first.
            cursor = sqlDatabase.rawQuery("SELECT * FROM cmc WHERE favorites = 1 ORDER BY CAST(rank AS INTEGER) ASC",null);
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject json = new JSONObject();
                    json.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    json.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    json.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    json.put("rank",cursor.getString(cursor.getColumnIndex("rank")));
                    json.put("circulating_supply",cursor.getString(cursor.getColumnIndex("circulating_supply")));
                    json.put("total_supply",cursor.getString(cursor.getColumnIndex("total_supply")));
                    json.put("max_supply",cursor.getString(cursor.getColumnIndex("max_supply")));
                    json.put("price",cursor.getString(cursor.getColumnIndex("price")));
                    json.put("volume_24h",cursor.getString(cursor.getColumnIndex("volume_24h")));
                    json.put("market_cap",cursor.getString(cursor.getColumnIndex("market_cap")));
                    json.put("percent_change_1h",cursor.getString(cursor.getColumnIndex("percent_change_1h")));
                    json.put("percent_change_24h",cursor.getString(cursor.getColumnIndex("percent_change_24h")));
                    json.put("percent_change_7d",cursor.getString(cursor.getColumnIndex("percent_change_7d")));
                    json.put("favorites",cursor.getInt(cursor.getColumnIndex("favorites")));
                    json.put("last_updated",cursor.getString(cursor.getColumnIndex("last_updated")));
                    output.put(json);
                } while (cursor.moveToNext());
            }
            return output;
        } catch (Exception e){
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return null;
    }

    /**
     * Looks up by the UNIQUE id, so at most one row fills the object; it stays empty when the id
     * is unknown.
     */
    public JSONObject marketCoin(String coin){
        // retrieve correct object from cmc specific to value sent
        JSONObject output = new JSONObject();
        Cursor cursor = null;
        try{ cursor = sqlDatabase.rawQuery("SELECT * FROM cmc WHERE id = ?",new String[] {coin});
            if(cursor != null && cursor.moveToFirst()){
                do{
                    output.put("id",cursor.getString(cursor.getColumnIndex("id")));
                    output.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    output.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    output.put("rank",cursor.getString(cursor.getColumnIndex("rank")));
                    output.put("circulating_supply",cursor.getString(cursor.getColumnIndex("circulating_supply")));
                    output.put("total_supply",cursor.getString(cursor.getColumnIndex("total_supply")));
                    output.put("max_supply",cursor.getString(cursor.getColumnIndex("max_supply")));
                    output.put("price",cursor.getString(cursor.getColumnIndex("price")));
                    output.put("volume_24h",cursor.getString(cursor.getColumnIndex("volume_24h")));
                    output.put("market_cap",cursor.getString(cursor.getColumnIndex("market_cap")));
                    output.put("percent_change_1h",cursor.getString(cursor.getColumnIndex("percent_change_1h")));
                    output.put("percent_change_24h",cursor.getString(cursor.getColumnIndex("percent_change_24h")));
                    output.put("percent_change_7d",cursor.getString(cursor.getColumnIndex("percent_change_7d")));
                    output.put("favorites",cursor.getInt(cursor.getColumnIndex("favorites")));
                    output.put("last_updated",cursor.getString(cursor.getColumnIndex("last_updated")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Log.e("::_Database","marketGet exception " + e.toString());
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return output;
    }

    /**
     * favorites is an Integer compared with == 1 by unboxing. Only the value 1 restricts the
     * search to favorites; any other value searches all coins. At most 100 rows are returned, the
     * lowest numeric ranks first.
     */
    public JSONArray marketSearch(String query,Integer favorites){
        Cursor cursor = null;
        try{ sqlDatabase.beginTransaction();
            JSONArray output = new JSONArray();
            String Query;
            String[] args;
            if(favorites==1){
                // AND binds tighter than OR, so this reads (favorites = '1' AND symbol LIKE ?) OR
                // (favorites = '1' AND name LIKE ?). The quoted '1' is compared against an
                // INTEGER-affinity column, which converts it to the number 1.
                Query = "SELECT * FROM cmc WHERE " + "favorites = " + "'" + favorites + "'"  + " AND symbol LIKE ?" + " OR favorites = " + "'" + favorites + "'" + " AND name LIKE ?" + " ORDER BY CAST(rank AS INTEGER) ASC LIMIT 100";
            }
            else {
                Query = "SELECT * FROM cmc WHERE symbol LIKE ?" + " OR name LIKE ?" + " ORDER BY CAST(rank AS INTEGER) ASC LIMIT 100";
            }
            // Both placeholders get the same pattern: "bit" becomes "%bit%". SQLite LIKE ignores
            // case for ASCII letters by default, and % or _ inside query also act as wildcards.
            args = new String[] {"%" + query + "%", "%" + query + "%"};
            cursor = sqlDatabase.rawQuery(Query,args);
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject json = new JSONObject();
                    json.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    json.put("symbol",cursor.getString(cursor.getColumnIndex("symbol")));
                    json.put("name",cursor.getString(cursor.getColumnIndex("name")));
                    json.put("rank",cursor.getString(cursor.getColumnIndex("rank")));
                    json.put("circulating_supply",cursor.getString(cursor.getColumnIndex("circulating_supply")));
                    json.put("total_supply",cursor.getString(cursor.getColumnIndex("total_supply")));
                    json.put("max_supply",cursor.getString(cursor.getColumnIndex("max_supply")));
                    json.put("price",cursor.getString(cursor.getColumnIndex("price")));
                    json.put("volume_24h",cursor.getString(cursor.getColumnIndex("volume_24h")));
                    json.put("market_cap",cursor.getString(cursor.getColumnIndex("market_cap")));
                    json.put("percent_change_1h",cursor.getString(cursor.getColumnIndex("percent_change_1h")));
                    json.put("percent_change_24h",cursor.getString(cursor.getColumnIndex("percent_change_24h")));
                    json.put("percent_change_7d",cursor.getString(cursor.getColumnIndex("percent_change_7d")));
                    json.put("favorites",cursor.getInt(cursor.getColumnIndex("favorites")));
                    json.put("last_updated",cursor.getString(cursor.getColumnIndex("last_updated")));
                    output.put(json);
                } while (cursor.moveToNext());
            }
            sqlDatabase.setTransactionSuccessful();
            sqlDatabase.endTransaction();
            return output;
        }catch (Exception e){
            Log.e("::_database","marketSearch exception " + e.getMessage());
            if(sqlDatabase != null && sqlDatabase.inTransaction()){ sqlDatabase.endTransaction(); }
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        // A failure gives an empty array, never null.
        return new JSONArray();
    }

    // UPDATE TABLE
    public boolean updateFavs(String id,Integer favorite){
        // Returns true whenever no exception is thrown, even if no coin has that id. Setting 1 on
        // any coin switches insertCMC into refreshing favorites only.
        try{
            ContentValues values = new ContentValues();
            values.put("favorites",favorite);
            sqlDatabase.update("cmc",values,"id = ?",new String[] {id});
            return true;
        } catch (Exception e){
            Log.e("::_Database","updateFavs exception " + e.getMessage());
        }
        return false;
    }

    public String getCMCPrice(String symbol){
        Cursor cursor = null;
        try{
            // rank is VARCHAR and is not cast here, so ordering is textual: "10" comes before "9".
            // The first row's price is returned, null when no row matches, and "0.00" on an
            // exception.
            cursor = sqlDatabase.rawQuery("SELECT * FROM cmc WHERE symbol = ? ORDER by rank ASC",new String[] {symbol});
            if(cursor != null && cursor.moveToFirst()){
                return cursor.getString(cursor.getColumnIndex("price"));
            }
        } catch (Exception e){
            Log.e("","::_ getCMCPrice exception " + e.toString());
            return "0.00";
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return null;
    }

    public String marketPercentage(String symbol){
        String perc = "";
        Cursor cursor = null;
        try{
            // Same textual rank ordering as getCMCPrice.
            cursor = sqlDatabase.rawQuery("SELECT * FROM cmc WHERE symbol = ? ORDER by rank ASC",new String[] {symbol});
            if(cursor != null && cursor.moveToFirst()){
                perc = cursor.getString(cursor.getColumnIndex("percent_change_24h"));
            }
        } catch (Exception e){
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        // "" when no coin matches or the query fails; otherwise the stored 24h change string.
        return perc;
    }

    // NEWS TABLE
    public boolean insertNews(JSONArray data) {
        // All-or-nothing: one bad item rolls back the whole batch and gives false. news is keyed
        // only by id, so each item adds a row and repeating a batch stores it twice.
        try{
            sqlDatabase.beginTransaction();
            for (int i = 0; i<data.length(); i++){
                JSONObject json = data.getJSONObject(i);
                String title = json.getString("title");
                String published = json.getString("published");
                // The image column is declared double and so has REAL affinity; text that does not
                // look like a number is kept as text.
                String image = json.getString("image");
                String href = json.getString("href");
                String origin = json.getString("origin");
                ContentValues newRow = new ContentValues();
                newRow.put("title",title);
                newRow.put("published",published);
                newRow.put("image",image);
                newRow.put("href",href);
                newRow.put("origin",origin);
                sqlDatabase.replace("news",null,newRow);
            }
            sqlDatabase.setTransactionSuccessful();
            sqlDatabase.endTransaction();
            return true;
        } catch (Exception e){
            Log.e("::_News","database insertNews exception " + e.getMessage());
            if(sqlDatabase != null && sqlDatabase.inTransaction()){ sqlDatabase.endTransaction(); }
        }
        return false;
    }

    public JSONArray news(){
        Cursor cursor = null;
        try{
            // The read is wrapped in a transaction ended on success or in the catch. published is
            // returned as stored, unlike searchNews.
            sqlDatabase.beginTransaction();
            JSONArray output = new JSONArray();
            cursor = sqlDatabase.rawQuery("SELECT * FROM news",null);
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject news = new JSONObject();
                    news.put("id",cursor.getString(cursor.getColumnIndex("id")));
                    news.put("title",cursor.getString(cursor.getColumnIndex("title")));
                    news.put("published",cursor.getString(cursor.getColumnIndex("published")));
                    news.put("image",cursor.getString(cursor.getColumnIndex("image")));
                    news.put("href",cursor.getString(cursor.getColumnIndex("href")));
                    news.put("origin",cursor.getString(cursor.getColumnIndex("origin")));
                    output.put(news);
                } while (cursor.moveToNext());
            }
            sqlDatabase.setTransactionSuccessful();
            sqlDatabase.endTransaction();
            return output;
        } catch (Exception e){
            Log.e("::_News","database news exception " + e.getMessage());
            if(sqlDatabase != null && sqlDatabase.inTransaction()){ sqlDatabase.endTransaction(); }
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return new JSONArray();
    }

    public JSONArray searchNews(String query){
        Cursor cursor = null;
        try{
            sqlDatabase.beginTransaction();
            JSONArray output = new JSONArray();
            // Title search wrapped in %, at most 100 rows, with no ORDER BY, so rows come in
            // SQLite's order.
            cursor = sqlDatabase.rawQuery("SELECT * FROM news WHERE title LIKE ? LIMIT 100",new String[] {"%" + query + "%"});
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject news = new JSONObject();
                    news.put("id",cursor.getString(cursor.getColumnIndex("id")));
                    news.put("title",cursor.getString(cursor.getColumnIndex("title")));
                    // published goes through Dates.shortDate here. If that throws, the catch
                    // returns an empty array for the whole search.
                    news.put("published",Dates.shortDate(cursor.getString(cursor.getColumnIndex("published"))));
                    news.put("image",cursor.getString(cursor.getColumnIndex("image")));
                    news.put("href",cursor.getString(cursor.getColumnIndex("href")));
                    news.put("origin",cursor.getString(cursor.getColumnIndex("origin")));
                    output.put(news);
                } while (cursor.moveToNext());
            }
            sqlDatabase.setTransactionSuccessful();
            sqlDatabase.endTransaction();
            return output;
        } catch (Exception e){
            Log.e("::_database","searchNews exception " + e.getMessage());
            if(sqlDatabase != null && sqlDatabase.inTransaction()){ sqlDatabase.endTransaction(); }
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return new JSONArray();
    }

    //BITCOIN EXCHANGE SYMBOLS

    public boolean dropBitcoinExchangeSymbol(){
        // Empties the pair table before a fresh insertBitcoinExchangeSymbol. true means no
        // exception was thrown.
        try{ sqlDatabase.delete("bitcoin_exchange_symbol",null,null);
            return true;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Writes the pairs in one transaction and returns true on commit. A missing key or a
     * non-numeric rate rolls back the whole array and returns false.
     */
    public boolean insertBitcoinExchangeSymbol(JSONArray data) {
        try{
            sqlDatabase.beginTransaction();
            for (int i = 0; i<data.length(); i++){
                JSONObject json = data.getJSONObject(i);
                ContentValues newRow = new ContentValues();
                // The input "id" goes into the pair column; the table's own id is an autoincrement
                // that getBitcoinExchangeSymbol returns separately.
                newRow.put("pair",json.getString("id"));
                newRow.put("baseCurrency",json.getString("baseCurrency"));
                newRow.put("quoteCurrency",json.getString("quoteCurrency"));
                // BigDecimal rewrites exponent forms as plain digits: "1e-8" becomes "0.00000001".
                // quantityIncrement is declared double, so it is stored as a floating value, and
                // the text read back may differ from the plain string written.
                newRow.put("quantityIncrement",new BigDecimal(json.getString("quantityIncrement")).toPlainString());
                newRow.put("tickSize",new BigDecimal(json.getString("tickSize")).toPlainString());
                newRow.put("takeLiquidityRate",new BigDecimal(json.getString("takeLiquidityRate")).toPlainString());
                newRow.put("provideLiquidityRate",new BigDecimal(json.getString("provideLiquidityRate")).toPlainString());
                newRow.put("feeCurrency",json.getString("feeCurrency"));
                // pair is not unique, so replace adds a row each time. Without
                // dropBitcoinExchangeSymbol first, a second load duplicates every pair.
                sqlDatabase.replace("bitcoin_exchange_symbol",null,newRow);
            }
            sqlDatabase.setTransactionSuccessful();
            sqlDatabase.endTransaction();
            return true;
        } catch (Exception e){
            Log.e("::_database","insertBitcoinExchangeSymbol exception " + e.getMessage());
            if(sqlDatabase != null && sqlDatabase.inTransaction()){ sqlDatabase.endTransaction(); }
        }
        return false;
    }

    public JSONArray getBitcoinExchangeSymbol(){
        Cursor cursor = null;
        try{
            JSONArray output = new JSONArray();
            // The read is wrapped in a transaction ended on success or in the catch; null is
            // returned on failure.
            sqlDatabase.beginTransaction();
            cursor = sqlDatabase.rawQuery("SELECT * FROM bitcoin_exchange_symbol",null);
            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject row = new JSONObject();
                    row.put("id",cursor.getString(cursor.getColumnIndex("id")));
                    row.put("pair",cursor.getString(cursor.getColumnIndex("pair")));
                    row.put("baseCurrency",cursor.getString(cursor.getColumnIndex("baseCurrency")));
                    row.put("quoteCurrency",cursor.getString(cursor.getColumnIndex("quoteCurrency")));
                    row.put("quantityIncrement",cursor.getString(cursor.getColumnIndex("quantityIncrement")));
                    row.put("tickSize",cursor.getString(cursor.getColumnIndex("tickSize")));
                    row.put("takeLiquidityRate",cursor.getString(cursor.getColumnIndex("takeLiquidityRate")));
                    row.put("provideLiquidityRate",cursor.getString(cursor.getColumnIndex("provideLiquidityRate")));
                    row.put("feeCurrency",cursor.getString(cursor.getColumnIndex("feeCurrency")));
                    output.put(row);
                } while (cursor.moveToNext());
            }
            sqlDatabase.setTransactionSuccessful();
            sqlDatabase.endTransaction();
            return output;
        } catch (Exception e){
            Log.e("::_database","getBitcoinExchangeSymbol exception " + e.getMessage());
            if(sqlDatabase != null && sqlDatabase.inTransaction()){ sqlDatabase.endTransaction(); }
        } finally {
            if(cursor != null){ cursor.close(); }
        }
        return null;
    }

    /**
     * An inner, non-static class, so it reads dbName and dbVersion from the enclosing Database.
     */
    private class sqLiteHelper extends SQLiteOpenHelper {
        public sqLiteHelper(Context context) {
            // A null CursorFactory means the default cursors.
            super(context, dbName,null, dbVersion);
        }

        /**
         * Runs when the database has no stored version yet, and again from onUpgrade and
         * onDowngrade after their drops. IF NOT EXISTS lets those reruns skip the tables that were
         * not dropped.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Only id is a key in wallets, which is why replace in insertWallets always adds rows.
            // removed defaults to 0, which getWallets treats as visible.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS wallets " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " ids VARCHAR NOT NULL," +
                    " symbol VARCHAR NOT NULL," +
                    " name VARCHAR NOT NULL," +
                    " value VARCHAR NOT NULL," +
                    " price double NOT NULL," +
                    " crypto VARCHAR NOT NULL," +
                    " percentage VARCHAR NOT NULL," +
                    " hex VARCHAR NOT NULL," +
                    " token VARCHAR NOT NULL," +
                    " contract VARCHAR NOT NULL," +
                    " available VARCHAR NOT NULL," +
                    " removed INTEGER DEFAULT 0," +
                    " zksync VARCHAR NOT NULL," +
                    " decimals INTEGER DEFAULT 0" +
                    ");");
            // The UNIQUE hash is what makes replace in transactionsInsert overwrite a transaction
            // already stored.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS transactions " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " type VARCHAR NOT NULL," +
                    " symbol VARCHAR NOT NULL," +
                    " fromAddress VARCHAR NOT NULL," +
                    " toAddress VARCHAR NOT NULL," +
                    " amount VARCHAR NOT NULL," +
                    " hash VARCHAR NOT NULL UNIQUE," +
                    " token VARCHAR NOT NULL," +
                    " contract VARCHAR NOT NULL," +
                    " timestamp VARCHAR NOT NULL," +
                    "date VARCHAR NOT NULL" +
                    "); ");
            // No unique column besides id, so portfolio can hold several rows for one symbol.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS portfolio " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " name VARCHAR NOT NULL," +
                    " symbol VARCHAR NOT NULL," +
                    " quantity VARCHAR NOT NULL," +
                    " quantityPrice VARCHAR NOT NULL," +
                    " cost VARCHAR NOT NULL," +
                    " performance VARCHAR NOT NULL" +
                    ");");
            // One row per trade entry, ordered by the autoincrement id in portfolioGetTx(symbol,
            // order).
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS portfolioTx " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " name VARCHAR NOT NULL," +
                    " symbol VARCHAR NOT NULL," +
                    " quantity VARCHAR NOT NULL," +
                    " cost VARCHAR NOT NULL," +
                    " fee VARCHAR NOT NULL," +
                    " costTotal VARCHAR NOT NULL," +
                    " performance VARCHAR NOT NULL," +
                    " date VARCHAR NOT NULL," +
                    " trade VARCHAR NOT NULL" +
                    ");");
            // cmc has no integer primary key. The UNIQUE text id is the conflict target for
            // replace, and rank is text, which is why readers cast it to sort numerically.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS cmc " +
                    "(id VARCHAR NOT NULL UNIQUE," +
                    " name VARCHAR NOT NULL," +
                    " symbol VARCHAR NOT NULL," +
                    " rank VARCHAR NOT NULL," +
                    " circulating_supply long NOT NULL," +
                    " total_supply VARCHAR NOT NULL," +
                    " max_supply VARCHAR NOT NULL," +
                    " price VARCHAR NOT NULL," +
                    " volume_24h VARCHAR NOT NULL," +
                    " market_cap VARCHAR NOT NULL," +
                    " percent_change_1h VARCHAR NOT NULL," +
                    " percent_change_24h VARCHAR NOT NULL," +
                    " percent_change_7d long NOT NULL," +
                    " favorites INTEGER DEFAULT 0," +
                    " last_updated VARCHAR NOT NULL" +
                    ");");
            // Only id is a key, so news rows are never replaced by title or link.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS news " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " title VARCHAR NOT NULL," +
                    " published VARCHAR NOT NULL," +
                    " image double NOT NULL," +
                    " href VARCHAR NOT NULL," +
                    " origin VARCHAR NOT NULL);");
            // No unique constraint on pair, so clearing before each load keeps one row per pair.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS bitcoin_exchange_symbol " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " pair VARCHAR NOT NULL," +
                    " baseCurrency VARCHAR NOT NULL," +
                    " quoteCurrency VARCHAR NOT NULL," +
                    " quantityIncrement double NOT NULL," +
                    " tickSize VARCHAR NOT NULL," +
                    " takeLiquidityRate VARCHAR NOT NULL," +
                    " provideLiquidityRate VARCHAR NOT NULL," +
                    " feeCurrency VARCHAR NOT NULL);"
            );
        }

        /**
         * Without this override, SQLiteOpenHelper throws on a version decrease. Here a downgrade
         * rebuilds the same three tables as an upgrade.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS wallets");
            db.execSQL("DROP TABLE IF EXISTS transactions");
            db.execSQL("DROP TABLE IF EXISTS cmc");
            onCreate(db);
        }

        /**
         * Only wallets, transactions and cmc are dropped and rebuilt. portfolio, portfolioTx, news
         * and bitcoin_exchange_symbol keep their rows and their existing columns, because CREATE
         * TABLE IF NOT EXISTS leaves a present table as it is; a column added to those four in
         * onCreate reaches only new installs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS wallets");
            db.execSQL("DROP TABLE IF EXISTS transactions");
            db.execSQL("DROP TABLE IF EXISTS cmc");
            onCreate(db);
        }
    }

}
