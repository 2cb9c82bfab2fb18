/*
 * Holds one app entry for a list: its package name, label and icon, served through the ListItem
 * getters with the package name as the id. Equality and hashing cover all three fields.
 */
package unnamed;

import android.graphics.Bitmap;

public final class AppInfo implements ListItem {

    public final String packageName;
    public final String label;
    public final Bitmap icon;

    public AppInfo(String packageName, String label, Bitmap icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    @Override
    public String getId() {
        // The id is the package name alone, so two entries for one package with different labels
        // share an id but are not equal.
        return packageName;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Bitmap getIcon() {
        return icon;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof AppInfo) {
            AppInfo that = (AppInfo) o;
            // packageName and label are dereferenced directly, so the receiver needs both
            // non-null; the icon goes through Equality.areEqual instead.
            return packageName.equals(that.packageName) && label.equals(that.label) && Equality.areEqual(icon, that.icon);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        int result = packageName.hashCode() * 31;
        result = ArrayHashUtils.combineHash(label, result, 31);
        // A null icon adds 0 instead of throwing.
        result += (icon == null ? 0 : icon.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("App(packageName=");
        builder.append(packageName);
        builder.append(", label=");
        builder.append(label);
        builder.append(", icon=");
        builder.append(icon);
        builder.append(")");
        return builder.toString();
    }
}
