/*
 * Returns the platform's Material light alert-dialog theme resource id.
 */
package com.util.classes;

public class Styles {

    public static int alert(){
        return android.R.style.Theme_Material_Light_Dialog_Alert;
    }

}
