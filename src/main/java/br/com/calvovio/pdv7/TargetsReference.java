/*
 * Keeps Picasso image targets in a static array keyed by int.
 */
package br.com.calvovio.pdv7;

import android.util.SparseArray;

import com.squareup.picasso.Target;

public class TargetsReference {
    public static final SparseArray<Target> targets = new SparseArray<>();
}
