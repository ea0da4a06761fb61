// Stand-in for androidx.appcompat.R: its two themes map to framework themes of the same kind.
package androidx.appcompat;

public final class R {
    public static final class style {
        public static final int Theme_AppCompat = android.R.style.Theme_Material;
        public static final int Theme_AppCompat_Empty = android.R.style.Theme_Material_NoActionBar;
    }
}
