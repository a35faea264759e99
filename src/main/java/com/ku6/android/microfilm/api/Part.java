/*
 * Serializable holder for one part's id and title, both starting as empty strings.
 */
package com.ku6.android.microfilm.api;

import java.io.Serializable;

public class Part implements Serializable {
    private static final long serialVersionUID = 864694793788902529L;
    public String id = "";
    public String title = "";
}
