/*
 * Test a view must pass for findView to stop at it.
 */
package unnamed;

import android.view.View;

public interface ViewMatcher {
    boolean matches(View view);
}
