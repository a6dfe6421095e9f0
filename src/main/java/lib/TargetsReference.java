/*
 * Holds one static SparseArray of Picasso Targets keyed by int, shared by all users of the class.
 */
package lib;

import android.util.SparseArray;

import com.squareup.picasso.Target;

public class TargetsReference {
    public static final SparseArray<Target> targets = new SparseArray<>();
}
