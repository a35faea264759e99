/*
 * Serializable wrapper for a list of parts; the list stays null until PartsBuilder fills it.
 */
package com.ku6.android.microfilm.api;

import java.io.Serializable;
import java.util.ArrayList;

public class Parts implements Serializable {
    private static final long serialVersionUID = 8902264406294693215L;
    public ArrayList<Part> parts = null;
}
