/*
 * Matches a view whose class has the named class or interface among its supertypes, itself
 * included. A name that can't be loaded matches nothing.
 */
package unnamed;

import android.view.View;

public final class ClassNameMatcher implements ViewMatcher {
    public final String className;

    public ClassNameMatcher(String className) {
        this.className = className;
    }

    @Override
    public boolean matches(View view) {
        try {
            return Class.forName(className, false, view.getClass().getClassLoader()).isInstance(view);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
