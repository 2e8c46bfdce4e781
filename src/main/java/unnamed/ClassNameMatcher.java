/*
 * Matches a view whose class, or any of its superclasses, has the given fully qualified name.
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
        for (Class<?> type = view.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
