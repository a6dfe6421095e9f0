/*
 * Single-method callback; implementers run their own refresh when onParentRefresh is called.
 */
package lib;

public interface ParentRefresh {

    void onParentRefresh();
}
