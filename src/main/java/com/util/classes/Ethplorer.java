/*
 * Requests transaction data for one fixed address from the Ethplorer service through Https.get. It
 * returns the response, or null if the call throws.
 */
package com.util.classes;

public class Ethplorer {

    public static class API {
        public static String transactions() {
            try {
                String endpoint = "https://ethplorer.io/service/service.php?data=0x1111111111111111111111111111111111111111&page=pageSize%3D500&showTx=all";
                return Https.get(endpoint);
            } catch (Exception ex) {
            }

            return null;
        }
    }
}
