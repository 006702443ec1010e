// A small replacement for the Paralloid library's Parallaxor interface, with only the members this app calls.
package uk.co.chrisjenx.paralloid;

import android.view.View;

public interface Parallaxor {
    void parallaxViewBy(View view, float factor);
}
