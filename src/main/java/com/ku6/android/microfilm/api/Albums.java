/*
 * Serializable wrapper for a list of albums; the list stays null until AlbumsBuilder fills it.
 */
package com.ku6.android.microfilm.api;

import java.io.Serializable;
import java.util.ArrayList;

public class Albums implements Serializable {

    private static final long serialVersionUID = -2580876142247109381L;

    public ArrayList<Album> ablums = null;
}
