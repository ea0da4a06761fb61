// Stand-in for androidx.core.os.LocaleListCompat: a framework LocaleList.
package androidx.core.os;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    private final LocaleList list;

    LocaleListCompat(LocaleList list) {
        this.list = list;
    }

    /**
     * Only get is offered in this stub; the library class also has size, isEmpty and other list
     * methods.
     */
    public Locale get(int index) {
        return list.get(index);
    }
}
